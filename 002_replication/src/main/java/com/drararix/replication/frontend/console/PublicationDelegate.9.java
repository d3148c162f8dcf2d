package com.drararix.replication.frontend.console;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PublicationDelegate
{
    private static boolean areTablesValidForPublication (String tables[], String tablesAllowedForPub[][])
    {
        boolean valid = true;
        List<String> tablesAreViewsList = new ArrayList<String>();
        List<String> tableWithoutSchemaQualifiedName = new ArrayList<String>();
        for (String tableName : tables) {
            // A name counts as schema-qualified when splitting on '.' leaves at least two parts.
            // "emp" and "emp." fail because trailing empty parts are dropped, while "a.b.c"
            // passes.
            if (tableName.split("\\.").length < 2) {
                tableWithoutSchemaQualifiedName.add(tableName);
            }
            boolean tableisView = false;
            // Each row of tablesAllowedForPub is {qualified name, type}. The name must match
            // exactly, including case, while the type is compared ignoring case. A name absent
            // from the list is not flagged.
            for (int index = 0; index < tablesAllowedForPub.length; index++) {
                String schemaQualifiedTableName = tablesAllowedForPub[index][0];
                String tableType = tablesAllowedForPub[index][1];
                if (schemaQualifiedTableName.equals(tableName) && tableType.equalsIgnoreCase("VIEW")) {
                    tableisView = true;
                }
            }
            if (tableisView) {
                tablesAreViewsList.add(tableName);
            }
        }
        // Both checks are reported before returning, so the user sees every offending name in one
        // run. An empty tables array is valid.
        if (!tableWithoutSchemaQualifiedName.isEmpty()) {
            valid = false;
            String tableWithoutSchemaQualifiedNameStr = "" + tableWithoutSchemaQualifiedName.toString();
            System.err.println(Messages.getMessage("replci.createpub.error.tables_not_schema_qualified",
                                                    new String[]{tableWithoutSchemaQualifiedNameStr}));
        }
        if (!tablesAreViewsList.isEmpty()) {
            valid = false;
            String tablesAreViewsListStr = "" + tablesAreViewsList.toString();
            System.err.println(Messages.getMessage("repcli.createpub.error.tables_contains_views",
                                                    new String[]{tablesAreViewsListStr}));
        }
        return valid;
    }

    private static boolean areViewsValidForPublication(String[] views, String[][] tablesAllowedForPub)
    {
        boolean valid = true;
        List<String> viewsAreTablesList = new ArrayList<String>();
        List<String> viewWithoutSchemaQualifiedName = new ArrayList<String>();
        for (String tableName : views) {
            boolean tableisView = false;
            if (tableName.split("\\.").length < 2) {
                viewWithoutSchemaQualifiedName.add(tableName);
            }
            // The flag is set when the name is recorded with type TABLE, which is what
            // disqualifies it as a view.
            for (int index = 0; index < tablesAllowedForPub.length; index++) {
                String schemaQualifiedTableName = tablesAllowedForPub[index][0];
                String tableType = tablesAllowedForPub[index][1];
                if (schemaQualifiedTableName.equals(tableName) && tableType.equalsIgnoreCase("TABLE")) {
                    tableisView = true;
                }
            }
            if (tableisView) {
                viewsAreTablesList.add(tableName);
            }
        }
        // As for tables, both kinds of error are printed before returning false.
        if (!viewWithoutSchemaQualifiedName.isEmpty()) {
            valid = false;
            String viewWithoutSchemaQualifiedNameStr = "" + viewWithoutSchemaQualifiedName.toString();
            System.err.println(Messages.getMessage("replci.createpub.error.views_not_schema_qualified",
                                                    new String[]{viewWithoutSchemaQualifiedNameStr}));
        }
        if (!viewsAreTablesList.isEmpty()) {
            valid = false;
            String viewsAreTablesListStr = "" + viewsAreTablesList.toString();
            System.err.println(Messages.getMessage("repcli.createpub.error.views_contains_tables",
                                                    new String[]{viewsAreTablesListStr}));
        }
        return valid;
    }

    private static FilterClausePOJO getFilterClause(String filterClauseStr) {
        // Group 5 is repeated, so it keeps only its last repetition: "1:a:b:x" yields filter name
        // "b" and clause "x". The (?U) flag lets \p{Alpha} match Unicode letters, so non-ASCII
        // schema and table names are accepted.
        Pattern filterPattern = Pattern
                        .compile("((([_0-9]+:){1}|((?U)[\\p{Alpha}_][\\p{Alpha}0-9_$]*+\\.{1}[\\p{Alpha}_][\\p{Alpha}0-9_$]*+:))((?U)[\\p{Alpha}0-9_$]*+:)+((.)*))");
        Matcher filterMatcher = filterPattern.matcher(filterClauseStr);
        int groupCount = 0;
        String indexOrTableName = "";
        String filterName = "";
        String clause = "";
        // find() may match starting after the beginning of the string, and the clause group takes
        // everything after the filter name.
        if (filterMatcher.find()) {
            groupCount = filterMatcher.groupCount();
            indexOrTableName = filterMatcher.group(2);
            filterName = filterMatcher.group(5);
            clause = filterMatcher.group(6);
        }
        // groupCount() reports the pattern's seven groups whenever find() succeeded and stays 0
        // otherwise, so this test rejects input that does not match at all.
        if (groupCount != 7) {
            System.err
                            .println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ". Expected: [index|tableName:filterName:clause]\n");
            return null;
        }
        // Both captures end with the ':' matched by the pattern, which is removed here: "1:f1:id >
        // 5" gives "1", "f1" and clause "id > 5", and "public.emp:f1:x=1" gives "public.emp".
        // Group 5 may match ":" alone, leaving an empty filter name.
        indexOrTableName = indexOrTableName.substring(0, indexOrTableName.length() - 1);
        filterName = filterName.substring(0, filterName.length() - 1);
        if (indexOrTableName.length() < 0) {
            System.err
                            .println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ". Expected: [index|tableName:filterName:clause]\n");
            return null;
        }
        return new FilterClausePOJO(indexOrTableName, filterName, clause);
    }

    /**
     * Immutable holder for one parsed filter clause: a table index or qualified table name, a
     * filter name, and the clause text.
     */
    public static class FilterClausePOJO
    {
        private final String indexorTableName;
        private final String filterName;
        private final String filter;

        public FilterClausePOJO (String indexOrTableName, String filterName, String filter)
        {
            this.indexorTableName = indexOrTableName;
            this.filterName = filterName;
            this.filter = filter;
        }

        public String getIndexorTableName ()
        {
            return indexorTableName;
        }

        public String getFilterName ()
        {
            return filterName;
        }

        public String getFilter ()
        {
            return filter;
        }
    }

    public static boolean isInteger(String str)
    {
        // Accepts an optional '-' and no leading zeros: "-0" and "42" pass, while "007", "+5" and
        // "" fail. The value is not range-checked, so it may exceed long.
        return str.matches("-?(0|[1-9]\\d*)");
    }

    private static Map<String, List<TableFilter>> getFiltersToEnableForSMRCase(String enableFiltersValues[],
            List<TableFilter> filterList, List<String> pubSubNameList)
    {
        Map<String, List<TableFilter>> subscriptionFiltersMap = new HashMap<String, List<TableFilter>>();
        Set<String> filtersForAddedTables = new HashSet<String>();
        for (TableFilter tableFilter : filterList) {
            filtersForAddedTables.add(tableFilter.getFilterName());
        }
        for (int i = 0; i < enableFiltersValues.length; i++) {
            String enableFiltersValue = enableFiltersValues[i];
            // Each value has the form filtername:subscription[,subscription...] or filtername:*. A
            // value with no ':' is rejected before splitting.
            int delimIndex = enableFiltersValue.indexOf(':');
            if (delimIndex == -1) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       One ':' delimiter should be used. Expected: filtername:subscription,subscription2 or filtername:*.\n");
                return null;
            }
            String tokens[] = enableFiltersValue.split(":");
            if (tokens.length > 2) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       More than one ':' delimiters encountered. Expected: filtername:{subscription1,subscription2 or filtername:*.\n");
                return null;
            }
            String filterName = tokens[0];
            String subscsriptions = tokens[1];
            // The filter must belong to one of the tables in filterList.
            if (!filtersForAddedTables.contains(filterName)) {
                System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_invalid_filter",
                        new Object[]{filterName}));
                return null;
            }
            String subscsriptionsToEnableFilter[] ;
            // "*" expands to every subscription in pubSubNameList.
            if ("*".equals(subscsriptions)) {
                subscsriptionsToEnableFilter = pubSubNameList.toArray(new String[pubSubNameList.size()]);
            } else {
                subscsriptionsToEnableFilter = subscsriptions.split(",");
            }
            // All subscriptions in the entry are checked before any is mapped. The first unknown
            // name makes the whole call return null, discarding earlier entries.
            for (String subscsriptionName : subscsriptionsToEnableFilter) {
                if (!pubSubNameList.contains(subscsriptionName)) {
                    System.err
                                    .println(Messages
                                            .getMessage(
                                                    "repcli.addtablestopub_enablefilers_invalid_subscription",
                                                    new Object[]{subscsriptionName}));
                    return null;
                }
            }
            // A filter name can belong to several tables, so every TableFilter carrying that name
            // is added for each subscription. Naming the same filter twice adds it twice.
            for (String subscriptionName : subscsriptionsToEnableFilter) {
                for (TableFilter filter : filterList) {
                    if (filter.getFilterName().equals(filterName)) {
                        List<TableFilter> filtersForSubscription = subscriptionFiltersMap
                                        .get(subscriptionName);
                        if (filtersForSubscription == null) {
                            filtersForSubscription = new ArrayList<TableFilter>();
                            filtersForSubscription.add(filter);
                            subscriptionFiltersMap.put(subscriptionName, filtersForSubscription);
                        } else {
                            filtersForSubscription.add(filter);
                        }
                    }
                }
            }
        }
        return subscriptionFiltersMap;
    }

    private static Map<Long, List<TableFilter>> getFiltersToEnableForMMRCase(String enableFiltersValues[],
            List<TableFilter> filterList, List<Long> allNonMdnDbIdsList)

    {
        Map<Long, List<TableFilter>> dbIdFiltersMap = new HashMap<Long, List<TableFilter>>();
        Set<String> filtersForAddedTables = new HashSet<String>();
        for (TableFilter tableFilter : filterList) {
            filtersForAddedTables.add(tableFilter.getFilterName());
        }
        for (int i = 0; i < enableFiltersValues.length; i++) {
            String enableFiltersValue = enableFiltersValues[i];
            // Each value has the form filtername:dbId[,dbId...] or filtername:*.
            int delimIndex = enableFiltersValue.indexOf(':');
            if (delimIndex == -1) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       One ':' delimiter should be used. Expected: filtername:dbId1,dbId2 or filtername:*.\n");
                return null;
            }
            String tokens[] = enableFiltersValue.split(":");
            if (tokens.length > 2) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       More than one ':' delimiters encountered. Expected: filtername:subscription1,subscription2 or filtername:*.\n");
                return null;
            }
            String filterName = tokens[0];
            String dbIds = tokens[1];
            if (!filtersForAddedTables.contains(filterName)) {
                System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_invalid_filter",
                        new Object[]{filterName}));
                return null;
            }
            Long dbIdsToEnableFilter[];
            // "*" expands to every id in allNonMdnDbIdsList. Listed ids are parsed as Long and
            // then checked against that list.
            if ("*".equals(dbIds)) {
                dbIdsToEnableFilter = allNonMdnDbIdsList.toArray(new Long[allNonMdnDbIdsList
                                .size()]);
            } else {
                tokens = dbIds.split(",");
                dbIdsToEnableFilter = new Long[tokens.length];
                for (int j = 0; j < tokens.length; j++) {
                    dbIdsToEnableFilter[j] = Long.valueOf(tokens[j]);
                }
            }
            for (Long dbId : dbIdsToEnableFilter) {
                // List.contains compares Long values with equals, so ids match by value.
                if (!allNonMdnDbIdsList.contains(dbId)) {
                    System.err.println(Messages.getMessage(
                            "repcli.addtablestopub_enablefilers_invalid_dbid", new Object[]{dbId}));
                    return null;
                }
            }
            // As in the SMR case, every filter with this name is added for each database, and
            // repeated entries produce repeated filters.
            for (Long dbId : dbIdsToEnableFilter) {
                for (TableFilter filter : filterList) {
                    if (filter.getFilterName().equals(filterName)) {
                        List<TableFilter> filtersFordbId = dbIdFiltersMap.get(dbId);
                        if (filtersFordbId == null) {
                            filtersFordbId = new ArrayList<TableFilter>();
                            filtersFordbId.add(filter);
                            dbIdFiltersMap.put(dbId, filtersFordbId);
                        } else {
                            filtersFordbId.add(filter);
                        }
                    }
                }
            }
        }
        return dbIdFiltersMap;
    }

    private static Map<String, List<Long>> convertSubscriptionFiltersMap (
            Map<String, List<TableFilter>> subscriptionFiltersMap, TableFilter allTableFilters[])
    {
        Map<String, List<Long>> subscriptionFilterIdsMap = new HashMap<String, List<Long>>();
        List<TableFilter> allTableFiltersList = Arrays.asList(allTableFilters);
        class FilterComparator implements Comparator<TableFilter>
        {
            @Override
            public int compare(TableFilter filter1, TableFilter filter2)
            {
                String uniqueFilterName1 = filter1.getTableName() + filter1.getFilterName();
                String uniqueFilterName2 = filter2.getTableName() + filter2.getFilterName();
                return uniqueFilterName1.compareTo(uniqueFilterName2);
            }
        }
        // Arrays.asList is a view of the array, so sorting it also reorders the caller's
        // allTableFilters. The binary search below must use this same comparator, or its result is
        // undefined.
        Collections.sort(allTableFiltersList, new FilterComparator());
        for (String subName : subscriptionFiltersMap.keySet()) {
            List<TableFilter> tableFilters = subscriptionFiltersMap.get(subName);
            List<Long> filterIds = new ArrayList<Long>();
            for (TableFilter tableFilter : tableFilters) {

                // A filter is identified by its table name joined with its filter name, not by
                // object identity. Only the filter ID from the sorted list is kept.
                int filterIndex = Collections.binarySearch(allTableFiltersList, tableFilter,
                        new FilterComparator());
                // Any filter that is not found ends the whole process rather than being skipped.
                if (filterIndex < 0) {
                    System.err.println("Invalid filter: (" + tableFilter + ")");
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                } else {
                    filterIds.add(allTableFiltersList.get(filterIndex).getFilterID());
                }
            }
            subscriptionFilterIdsMap.put(subName, filterIds);
        }
        return subscriptionFilterIdsMap;
    }

    private static Map<Long, List<Long>> convertDbIdFiltersMap (
            Map<Long, List<TableFilter>> dbIdFiltersMap, TableFilter allTableFilters[])
    {
        Map<Long, List<Long>> dbIdFilterIdsMap = new HashMap<Long, List<Long>>();
        List<TableFilter> allTableFiltersList = Arrays.asList(allTableFilters);
        class FilterComparator implements Comparator<TableFilter>
        {
            @Override
            public int compare(TableFilter filter1, TableFilter filter2)
            {
                String uniqueFilterName1 = filter1.getTableName() + filter1.getFilterName();
                String uniqueFilterName2 = filter2.getTableName() + filter2.getFilterName();
                return uniqueFilterName1.compareTo(uniqueFilterName2);
            }
        }
        // The array is sorted in place with the same key that the binary search below relies on.
        Collections.sort(allTableFiltersList, new FilterComparator());
        for (Long dbId : dbIdFiltersMap.keySet()) {
            List<TableFilter> tableFilters = dbIdFiltersMap.get(dbId);
            List<Long> filterIds = new ArrayList<Long>();
            for (TableFilter tableFilter : tableFilters) {

                int filterIndex = Collections.binarySearch(allTableFiltersList, tableFilter,
                        new FilterComparator());
                // A filter that is not found ends the process with INVALID_COMMAND.
                if (filterIndex < 0) {
                    System.err.println("Invalid filter: (" + tableFilter + ")");
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                } else {
                    filterIds.add(allTableFiltersList.get(filterIndex).getFilterID());
                }
            }
            dbIdFilterIdsMap.put(dbId, filterIds);
        }
        return dbIdFilterIdsMap;
    }

    public static void printUserColumnMapping (String repsvrfile, String pubName, String subName,
                                               boolean details)
    {
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);
            Map<Integer, List<String>> userColumnMapping = proxy.getUserColumnMapping(pubName, subName, details);
            // Key 0 holds user-defined mappings, key 1 implicit ones, and key 2 internal ones. A
            // missing key is treated as an empty list.
            List<String> userMappings = userColumnMapping.get(Integer.valueOf(0)) != null
                                        ? userColumnMapping.get(Integer.valueOf(0))
                                        : new ArrayList<String>();
            if (!details) {
                printUserMapping(userMappings);
                // The "no mapping" message is printed only after the mapping list has been
                // handled, and only when it was empty.
                if ((userMappings.isEmpty())) {
                    System.out.println(Messages.getString("repcli.print_no_user_column"));
                }
            } else {
                List<String> implicitMappings = userColumnMapping.get(Integer.valueOf(1)) != null
                                                ? userColumnMapping.get(Integer.valueOf(1))
                                                : new ArrayList<String>();
                List<String> internalMappings = userColumnMapping.get(Integer.valueOf(2)) != null
                                                ? userColumnMapping.get(Integer.valueOf(2))
                                                : new ArrayList<String>();
                printDetailUserColumnMapping(userMappings, implicitMappings, internalMappings);
                // In detail mode the "no mapping" message appears only when all three lists are
                // empty.
                if ((userMappings.isEmpty() && implicitMappings.isEmpty() && internalMappings.isEmpty())) {
                    System.out.println(Messages.getString("repcli.print_no_user_column"));
                }
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * A null or empty list prints nothing, not even the heading.
     */
    public static void printUserMapping (List<String> userMappings)
    {
        if (userMappings != null && !userMappings.isEmpty()) {
            System.out.println(Messages.getString("repcli.print_user_column_mappings"));
            for (String userMapping : userMappings) {
                System.out.println(userMapping);
            }
        }
    }

    public static void printDetailUserColumnMapping(List<String> userMappings, List<String> implicitMappings,
            List<String> internalMappings)
    {
        printUserMapping(userMappings);
        // Each extra section is preceded by a blank line. The override hint follows the implicit
        // list only when that list has entries.
        if (implicitMappings != null && !implicitMappings.isEmpty()) {
            System.out.println();
            System.out.println(Messages.getString("repcli.print_implicit_mappings"));
            for (String implicitMapping : implicitMappings) {
                System.out.println(implicitMapping);
            }
            System.out.println(Messages.getString("repcli.print_override_implicit_mapping_message"));
        }
        if (internalMappings != null && !internalMappings.isEmpty()) {
            System.out.println();
            System.out.println(Messages.getString("repcli.print_user_column_internal_mappings"));
            for (String internalMapping : internalMappings) {
                System.out.println(internalMapping);
            }
        }
    }
}
