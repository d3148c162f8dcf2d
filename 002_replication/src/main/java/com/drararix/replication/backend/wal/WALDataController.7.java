package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.ConflictController;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionException;
import org.apache.cayenne.exp.ExpressionFactory;

public class WALDataController implements Serializable, ILPQConnectionMonitor {

    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());
    /**
     * This map is shared by all instances and keyed by the table filter clause text as configured,
     * before it is rewritten.
     */
    private static Map<String, List> filterJsonPropertyMap = new HashMap<>();

    private final Publication publication;
    /**
     * It is volatile because other controllers check this flag on a target instance.
     */
    private volatile boolean isStreamingInProgress = false;
    private RepConstants.REPLICATION_GROUP repGroup;
    private long dbId;
    private CopyOnWriteArrayList<Long> targetDBList;
    private final ReentrantLock tableFilterClauseCheckLock = new ReentrantLock(true);
    private String filterColumnName, divisor, modValue;

    private class TxQueryVOComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            try {
                if (((Long) o1.getClass().getMethod("getSyncID").invoke(o1) < (Long) o2.getClass().getMethod("getSyncID").invoke(o2))) {
                    return -1;
                } else if (((Long) o1.getClass().getMethod("getSyncID").invoke(o1) > (Long) o2.getClass().getMethod("getSyncID").invoke(o2))) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                // A reflection failure is logged and reported as -2, which sorts as less-than.
                return -2;
            }
        }

    }

    /**
     * Orders transactions by parsed sequence ID, which the binary searches in applyFilterRule
     * depend on.
     */
    private class TxQueryComparator implements Comparator<TxQuery> {

        @Override
        public int compare(TxQuery o1, TxQuery o2) {
            if (o1.getParsedSequenceId() < o2.getParsedSequenceId()) {
                return -1;
            } else if (o1.getParsedSequenceId() > o2.getParsedSequenceId()) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    public void performConflictDetection(List<TxQuery> sourceDBTxList, WALTx[] srcDBWALTxRange, Long targetDBId, PubRepStat pubRepStat) throws RepException {
        List<TxQuery> srcTableTxList, targetTableTxList;
        WALDataController targetDBWALDataController;
        ArrayList<ITable> pubTableList = publication.getTablesList();
        for (ITable table : pubTableList) {
            logger.log(Level.CONFIG,"Loading Tx data by table for source DB with range {0} {1}", new Object[]{srcDBWALTxRange[0]==null?"null":srcDBWALTxRange[0].getXId(), srcDBWALTxRange[1]==null?"null":srcDBWALTxRange[1].getXId()});
            logger.log(Level.CONFIG,"Last WAL Tx for source DB with conflict processed {0}", getLastWALTxWithConflictProcessed()==null?"null":getLastWALTxWithConflictProcessed().getXId());
            // An explicit transaction list takes precedence over loading by WAL range.
            if (sourceDBTxList != null && !sourceDBTxList.isEmpty()) {
                srcTableTxList = loadTxDataByTable(sourceDBTxList, table);
            } else {
                srcTableTxList = loadTxDataByTable(table, srcDBWALTxRange);
            }
            if (!srcTableTxList.isEmpty()) {
                targetDBWALDataController = WALDataController.getInstance(targetDBId, repGroup);
                if (targetDBWALDataController == null) {
                    // With no controller for the target, detection stops for all remaining tables,
                    // not just this one.
                    break;
                }
                // start streaming if not already in progress
                if (!targetDBWALDataController.isStreamingInProgress()) {
                    try {
                        logger.log(Level.INFO, "Starting streaming for target db id {0}", targetDBId);
                        targetDBWALDataController.startStreaming(2000L);
                    } catch (RepException re) {
                        logger.log(Level.WARNING, "Streaming could not be started on target database id {0}. Reason: {1}", new Object[]{targetDBId, re.getMessage()});
                        // If streaming cannot start, detection for this target ends without an
                        // exception and the remaining tables are not checked.
                        return;
                    }
                }
                WALTx[] targetDBWALTxRange = targetDBWALDataController.getTxRange(true);
                logger.log(Level.CONFIG,"Loading Tx data by table for target DB with range {0} {1}", new Object[]{targetDBWALTxRange[0]==null?"null":targetDBWALTxRange[0].getXId(), targetDBWALTxRange[1]==null?"null":targetDBWALTxRange[1].getXId()});
                logger.log(Level.CONFIG,"Last WAL Tx for target DB with conflict processed {0}", targetDBWALDataController.getLastWALTxWithConflictProcessed()==null?"null":targetDBWALDataController.getLastWALTxWithConflictProcessed().getXId());
                targetTableTxList = targetDBWALDataController.loadTxDataByTable(table, targetDBWALTxRange);
                if (!targetTableTxList.isEmpty()) {
                    ConflictController.getInstance().detectWALConflicts(srcTableTxList, targetTableTxList, table, dbId, targetDBId, pubRepStat, targetDBList.size());

                    // Both lists are released after each table so that only one table's
                    // transactions are held at a time.
                    targetTableTxList.clear();
                    targetTableTxList = null;
                }

                srcTableTxList.clear();
                srcTableTxList = null;
            }
        }
    }

    /**
     * Returns null when the table has no filters, and an empty string when it has filters but none
     * apply to this target.
     */
    public String getTableFilterClause(ITable table, ArrayList<TableFilterRule> filterRules, long targetDBID) {
        ArrayList<TableFilter> tableFilterList = table.getTableFilters();
        if (tableFilterList != null && tableFilterList.size() > 0) {
            StringBuilder filterClause = new StringBuilder();
            TableFilter tableFilter;
            for (int i = 0; i < tableFilterList.size(); i++) {
                tableFilter = tableFilterList.get(i);
                if (filterRules.contains(new TableFilterRule(tableFilter.getFilterID(), targetDBID))) {
                    // This check keeps " and " from leading the clause when earlier filters were
                    // not selected. For example, if only B and C of A, B, C apply, the result is
                    // "B and C".
                    if (i > 0 && !filterClause.toString().isEmpty()) {
                        filterClause.append(" and ");
                    }
                    filterClause.append(tableFilter.getFilterClause());
                }
            }
            return filterClause.toString();
        }
        return null;
    }

    ArrayList<TxQuery> applyFilterRule(List<TxQuery> sourceDBTxList, long targetDBID) throws RepException {
        List<TxQuery> srcTableTxList;
        // get all filters for the target
        ArrayList<TableFilterRule> filterRuleList = publication.getFilterRuleList(targetDBID);
        boolean hasFilterRule = (filterRuleList != null && filterRuleList.size() > 0);
        if (!hasFilterRule) {
            // Null means the target has no filter rules. An empty list means rules exist but
            // nothing passed them.
            return null;
        }
        ArrayList<TxQuery> filteredSourceDBTxList = new ArrayList<>();
        ArrayList<Long> filteredSyncIdList = new ArrayList<>();
        ArrayList<Long> oldFilteredVOSyncIdList = new ArrayList<>();
        HashMap<Long, TxQuery.QUERY_TYPE> txUpdateMap = new HashMap<>();
        // loop through each table
        for (ITable table : publication.getTablesList()) {
            if (sourceDBTxList != null && !sourceDBTxList.isEmpty()) {
                srcTableTxList = loadTxDataByTable(sourceDBTxList, table);
            } else {
                srcTableTxList = loadTxDataByTable(table);
            }
            if (srcTableTxList.isEmpty()) {
                continue;
            }
            String tableFilterClause = getTableFilterClause(table, filterRuleList, targetDBID);
            String filterClause = getExpressionCompatibleFilterClause(tableFilterClause);
            // has filter clause
            if (tableFilterClause != null && !tableFilterClause.isEmpty()) {
                try {
                    // Marking filter columns sets state on the shared ITable that the numeric-type
                    // checks below read. The fair lock keeps another caller's marking from
                    // interleaving.
                    Utility.lock(tableFilterClauseCheckLock, "applyFilterRule", "tableFilterClauseCheckLock");
                    // mark columns present in filter clause
                    filterClause = table.markFilterClauseColumns(filterClause);
                    // check whether filter clause has any column of numeric type
                    if (table.filterClauseHasNumColumns()) {
                        // Whole-number columns get an L suffix on integer literals. Float-only
                        // columns get D on both integer and decimal literals. Mixed columns get L
                        // on integers and D on decimals.
                        if (table.filterClauseHasOnlyWholeNumColumns()) {
                            filterClause = castNumberInFilterExpression(filterClause, true, "L");
                        } else if (table.filterClauseHasOnlyFloatNumColumns()) {
                            filterClause = castNumberInFilterExpression(filterClause, true, "D");
                            filterClause = castNumberInFilterExpression(filterClause, false, "D");
                        } else {
                            filterClause = castNumberInFilterExpression(filterClause, true, "L");
                            filterClause = castNumberInFilterExpression(filterClause, false, "D");
                        }
                    }
                } finally {
                    Utility.unLock(tableFilterClauseCheckLock, "applyFilterRule", "tableFilterClauseCheckLock");
                }
                filterClause = removeWhitespaceFromRangeExpression(filterClause);
                List newVOList = new ArrayList();
                List oldVOList = new ArrayList();
                List deleteTxList = new ArrayList();
                for (TxQuery tx : srcTableTxList) {
                    if (tx.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {
                        // DELETEs bypass the filter and are always passed to the target after that
                        // table's filtered rows.
                        deleteTxList.add(tx);
                    } else {
                        // Old-value rows are built only for updates that changed filter-criteria
                        // columns, because only those can move a row into or out of the target's
                        // subset.
                        if (tx.getQueryType() == TxQuery.QUERY_TYPE.UPDATE && tx.isFilterCriteriaModified()) {
                            oldVOList.add(tx.getTableMappedValueObject(true, filterJsonPropertyMap.get(tableFilterClause)));
                        }
                        newVOList.add(tx.getTableMappedValueObject(false, filterJsonPropertyMap.get(tableFilterClause)));
                    }
                }
                List filteredVOList = null;
                List oldValueFilteredVOList = null;
                if (isModFilter(filterClause)) {
                    try {
                        parseTokensForMod(filterClause);
                        filteredVOList = modOperation(newVOList);
                        if (!oldVOList.isEmpty()) {
                            oldValueFilteredVOList = modOperation(oldVOList);
                        }
                    } catch (RepException ex) {
                        String errorMessageTitle = MessageFormat.format("Failed to perform modulo operation based on filter clause {0} for table {1}.", filterClause, table.getFullName());
                        logger.log(Level.SEVERE, errorMessageTitle, ex);
                        throw new RepException("general.error", new Object[]{MessageFormat.format(errorMessageTitle + " Reason: {0}", ex.getMessage())});
                    }
                } else {
                    try {
                        Expression expression = ExpressionFactory.exp(filterClause);
                        WALFilterExpTransformer walFiltExpTrans = new WALFilterExpTransformer(table);
                        Function<Object, Object> walFiltExpTransFunc = (x) -> {
                            return walFiltExpTrans.transform(x);
                        };
                        expression = (Expression) expression.transform(walFiltExpTransFunc);

                        filteredVOList = expression.filterObjects(newVOList);
                        if (!oldVOList.isEmpty()) {
                            oldValueFilteredVOList = expression.filterObjects(oldVOList);
                        }
                    } catch (ExpressionException ee) {
                        String errorMessageTitle = MessageFormat.format("Failed to construct expression based on filter clause {0} for table {1}.", filterClause, table.getFullName());
                        logger.log(Level.SEVERE, errorMessageTitle, ee);
                        throw new RepException("general.error", new Object[]{MessageFormat.format(errorMessageTitle + " Reason: {0}", ee.getMessage())});
                    }
                }
                filteredSyncIdList.clear();
                for (Object vo : filteredVOList) {
                    try {
                        long syncID = (Long) vo.getClass().getMethod("getSyncID").invoke(vo);
                        filteredSyncIdList.add(syncID);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                        Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                oldFilteredVOSyncIdList.clear();
                if (oldValueFilteredVOList != null) {
                    for (Object vo : oldValueFilteredVOList) {
                        try {
                            long syncID = (Long) vo.getClass().getMethod("getSyncID").invoke(vo);
                            oldFilteredVOSyncIdList.add(syncID);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                            Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                // An old value that passed the filter paired with a new value that did not means
                // the row is leaving this target's subset, so the update is recorded as a DELETE.
                for (long syncID : oldFilteredVOSyncIdList) {
                    if (filteredSyncIdList.isEmpty() || !filteredSyncIdList.contains(syncID)) {
                        txUpdateMap.put(syncID, TxQuery.QUERY_TYPE.DELETE);
                    }
                }
                for (Object filterdVO : filteredVOList) {
                    // This binary search assumes oldVOList is in ascending sync ID order, which
                    // holds only if srcTableTxList is. A hit means a new-value row that passed the
                    // filter also has an old-value row. If that old value did not pass, the row is
                    // entering this target's subset, so the update is recorded as an INSERT.
                    int index = Collections.binarySearch(oldVOList, filterdVO, new TxQueryVOComparator());
                    if (index >= 0) {
                        try {
                            long syncId = (Long) oldVOList.get(index).getClass().getMethod("getSyncID").invoke(oldVOList.get(index));
                            if (oldFilteredVOSyncIdList.isEmpty() || !oldFilteredVOSyncIdList.contains(syncId)) {
                                txUpdateMap.put(syncId, TxQuery.QUERY_TYPE.INSERT);
                            }
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                            Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                // VO sync IDs are matched against each TxQuery's parsedSequenceId, so the two must
                // carry the same number for a transaction.
                List<TxQuery> filteredTxList = ExpressionFactory.inExp("parsedSequenceId", filteredSyncIdList).filterObjects(srcTableTxList);
                if (!filteredTxList.isEmpty()) {
                    filteredSourceDBTxList.addAll(filteredTxList);
                }
                if (!deleteTxList.isEmpty()) {
                    filteredSourceDBTxList.addAll(deleteTxList);
                }
                table.resetColumnsFilterCriteriaMembership();
            } else {
                // Tables without a filter clause for this target pass through unchanged.
                filteredSourceDBTxList.addAll(srcTableTxList);
            }
        }
        if (!filteredSourceDBTxList.isEmpty()) {
            // The filtered list is built table by table, with deletes appended after each table.
            // It must be sorted by parsed sequence ID before the binary search further down.
            Collections.sort(filteredSourceDBTxList, new TxQueryComparator());
        }
        if (!txUpdateMap.isEmpty()) {
            Iterator<Long> it = txUpdateMap.keySet().iterator();
            while (it.hasNext()) {
                long id = it.next();
                if (txUpdateMap.get(id) == TxQuery.QUERY_TYPE.DELETE) {
                    // DELETE entries are looked up in sourceDBTxList, not the filtered list,
                    // because their update was dropped when its new value failed the filter. The
                    // search relies on sourceDBTxList being sorted by parsed sequence ID. A clone
                    // turned into a DELETE is appended.
                    int index = Collections.binarySearch(sourceDBTxList, new TxQuery(id), new TxQueryComparator());
                    if (index >= 0) {
                        TxQuery txQuery;
                        try {
                            txQuery = (TxQuery) ((TxQuery) sourceDBTxList.get(index)).clone();
                            txQuery.setQueryType(TxQuery.QUERY_TYPE.DELETE);
                            filteredSourceDBTxList.add(txQuery);
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                } else {
                    int index = Collections.binarySearch(filteredSourceDBTxList, new TxQuery(id), new TxQueryComparator());
                    if (index >= 0) {
                        TxQuery txQuery;
                        try {
                            // The entry is cloned and put back at the same index, so the list
                            // stays sorted and the TxQuery in the source list keeps its query
                            // type.
                            txQuery = (TxQuery) ((TxQuery) filteredSourceDBTxList.remove(index)).clone();
                            txQuery.setQueryType(txUpdateMap.get(id));
                            filteredSourceDBTxList.add(index, txQuery);
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
        // DELETE clones were appended at the end, so the list is sorted again to restore sequence
        // order.
        if (!filteredSourceDBTxList.isEmpty()) {
            Collections.sort(filteredSourceDBTxList, new TxQueryComparator());
        }
        return filteredSourceDBTxList;
    }

    /**
     * The column name is taken from after "@", else after "(", else from the start, up to "%".
     * Closing parentheses are stripped from the divisor and the value. modOperation reads the
     * fields set here, so it must run after this for the same clause.
     */
    private void parseTokensForMod(String filter) {
        if (filter.contains("@")) {
            filterColumnName = filter.substring(filter.indexOf("@") + 1, filter.indexOf("%")).trim();
        } else if (filter.contains("(")) {
            filterColumnName = filter.substring(filter.indexOf("(") + 1, filter.indexOf("%")).trim();
        } else {
            filterColumnName = filter.substring(0, filter.indexOf("%")).trim();
        }
        divisor = filter.substring(filter.indexOf("%") + 1, filter.indexOf("=")).replaceAll("\\)", "").trim();
        // Double.parseDouble accepts a trailing D but not L, so the long suffix on the value is
        // swapped. For example "(@id % 4 = 1L)" gives column "id", divisor "4" and value "1D".
        modValue = filter.substring(filter.indexOf("=") + 1, filter.length()).replaceAll("\\)", "").trim().replace("L", "D");
        logger.log(Level.CONFIG, "filter column name:{0}, divisor:{1}, mod value:{2}", new Object[]{filterColumnName, divisor, modValue});
    }

    private List<TxQuery> modOperation(List VOList) throws RepException {
        List filteredVOList = new ArrayList();
        for (Object VOObject : VOList) {
            try {
                // The getter name is built from the column name, for example "id" becomes getId. A
                // null value or a non-numeric value aborts filtering of the whole table with a
                // RepException.
                double colValue = Double.parseDouble(VOObject.getClass().getMethod("get" + filterColumnName.substring(0, 1).toUpperCase() + filterColumnName.substring(1)).invoke(VOObject).toString());
                double result = (colValue % Double.parseDouble(divisor));
                double expResult = Double.parseDouble(modValue);
                // The absolute remainder is compared, so -7 % 4 gives -3, which is treated as 3.
                // Equality allows a tolerance of 1e-7 for doubles.
                result = Math.abs(result);
                boolean isSame = Math.abs(result - expResult) < 0.0000001;
                if (isSame) {
                    filteredVOList.add(VOObject);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NumberFormatException | NullPointerException ex) {
                throw new RepException(ex);
            }
        }
        return filteredVOList;
    }

    /**
     * Numbers inside quoted literals are skipped, because the lookahead requires an even count of
     * quotes after the match. For example "id > 5 and id < 10" with "L" gives "id > 5L and id <
     * 10L ", including the trailing space.
     */
    private String castNumberInFilterExpression(String inputExpression, boolean parseWholeNumber, String castString) {
        String regExpression;
        // regular expression to represent a whole number or a floating point number
        if (parseWholeNumber) {
            regExpression = "(?<=\\s|^|[>|<|=|,|\\(])[+|-]?\\d+(?=\\s|[>|<|=|,|\\)]|$)";
        } else {
            regExpression = "(?<=\\s|^|[>|<|=|,|\\(])[+|-]?\\d+\\.\\d+(?=\\s|[>|<|=|,|\\)]|$)";
        }
        // regular expression to skip quoted string
        String regExpToSkipQuotedNumber = "\\s*(?=([^']*'[^']*')*[^']*$)";
        // combine two regular expressions
        regExpression += regExpToSkipQuotedNumber;
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(inputExpression);
        StringBuilder modifiedExpression = new StringBuilder();
        String expressionToParse = inputExpression;
        int startIndex = 0;
        while (matcher.find() == true) {
            String matchedString = matcher.group();
            int columnIndex = matcher.start();
            int columnLength = matchedString.length();
            String matchedSubstring = inputExpression.substring(startIndex, columnIndex + columnLength);
            expressionToParse = inputExpression.substring(columnIndex + columnLength);
            // Any whitespace after the number is part of the match, so each cast number is
            // rewritten with exactly one space after the suffix.
            modifiedExpression.append(matchedSubstring.replaceFirst(regExpression, matchedString.trim() + castString + " "));
            startIndex = columnIndex + columnLength;
        }
        if (!expressionToParse.isEmpty()) {
            modifiedExpression.append(expressionToParse);
        }
        return modifiedExpression.toString();
    }

    // removes spaces inside quoted range expressions
    private String removeWhitespaceFromRangeExpression(String expression) {
        // regular expression to accept one or more spaces after '[' and '(' and
        // before ']' and ')' and before and after ','.
        String regExpression = "'\\s*[\\[|\\(]\\s*\\d+\\s*,\\s*\\d+\\s*[\\]|\\)]\\s*'";
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find() == true) {
            String rangeValue = matcher.group();
            // For example "' [ 1 , 5 ) '" becomes "'[1,5)'". Only integer bounds are matched.
            expression = expression.replace(rangeValue, rangeValue.trim().replaceAll("\\s", ""));
        }
        return expression;
    }

    /*
     * below function removes the type cast operator and the specified type name 
     * from the expression. 
     * for e.g. input expression - left_col ilike 'some_value'::text
     * output - left_col ilike 'some_value'
     * input expression - id > 'some_value'::varchar AND @something > '123abc'::integer
     * output - id > 'some_value' AND @something > '123abc'
     */
    private static String removeTypeCastFromExpression(String expression, String... typeNames) {
        assert typeNames.length > 0 : "No type name specified!";
        // regular expression to ignore type cast operator enclosed within quote.
        // here assumption is that single quote can only be escaped by a single
        // quote. so handling it as if it is a string literal.
        String quotePattern = "\\s*(?=([^']*'[^']*')*[^']*$)";
        // regular expression to look for type cast operator followed by
        // supplied list of type names. array types are not handled.
        // construct regular expression using arguments.
        StringBuilder regExpression = new StringBuilder("::(");
        short index = 0;
        // Type names are joined into one alternation, so "text" and "varchar" give
        // "::(text|varchar)". Matching ignores case, and casts inside quotes are skipped.
        for (String typeName : typeNames) {
            if (index > 0) {
                regExpression.append("|");
            }
            regExpression.append(typeName);
            ++index;
        }
        regExpression.append(")");
        regExpression.append(quotePattern);
        // ignore case
        Pattern pattern = Pattern.compile(regExpression.toString(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find() == true) {
            String rangeValue = matcher.group();
            expression = expression.replace(rangeValue, "");
        }
        return expression;
    }

    /*
     * below function replaces the B' prefix of a bit value B'<bit value>'
     * with a plain quote, giving '<bit value>'.
     */
    private static String removeBitPrefixFromExpression(String expression) {
        // The lookahead leaves B'' untouched, and matching ignores case. For example "flags =
        // B'101'" becomes "flags = '101'".
        String regExpression = "B'(?!')";
        Pattern pattern = Pattern.compile(regExpression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find() == true) {
            String rangeValue = matcher.group();
            expression = expression.replace(rangeValue, "'");
        }
        return expression;
    }

    private void setTableRefInTxList(List<TxQuery> pendingTxList) {
        for (TxQuery txQuery : pendingTxList) {
            txQuery.setParentTable(publication.getPubTable(txQuery.getParentTableId()));
        }
    }

    /**
     * Persisted transactions come first and get their parent table set. Current ones are appended
     * as they are, keeping their order.
     */
    private List<TxQuery> mergeOffHeapCurrentTxList(List<TxQuery> persistedPendingTxList, List<TxQuery> currentTxList) {
        List<TxQuery> allTxList = new ArrayList<>();
        for (TxQuery persistedPendingTx : persistedPendingTxList) {
            persistedPendingTx.setParentTable(publication.getPubTable(persistedPendingTx.getParentTableId()));
            allTxList.add(persistedPendingTx);
        }
        allTxList.addAll(currentTxList);
        return allTxList;
    }
}
