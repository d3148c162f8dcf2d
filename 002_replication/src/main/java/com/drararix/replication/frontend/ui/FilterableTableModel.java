package com.drararix.replication.frontend.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * A FilterableTableModel is a TableModel that provides filtering aka search
 * capability on a specified column of the model (table).
 */
public class FilterableTableModel extends DefaultTableModel
{

    /**
     * Serialization version for this model class.
     */
    private static final long serialVersionUID = -8534972177095026593L;

    /**
     * Patterns which are used in scanning a filter criteria string. 
     */
    private static final String ANYCHAR = "[a-zA-Z0-9\\-_.]";

    /**
     * The "not" prefixes are tested longest first. "!" is a prefix of "! ", so testing it first
     * would leave "! abc" as " abc", with a leading space.
     */
    private static final String NOT_A = "not ";
    private static final String NOT_B = "! ";
    private static final String NOT_C = "!";

    /**
     * A trailing filter criteria marker that requests that selected items are shown as well.
     */
    private static final String DISPLAY_ALL = "*";

    /**
     * Indicates whether the model's content (and filter criteria) should consider the case of the values or make
     * matching decisions in a caseless manner.  Default = true;
     */
    private boolean CASELESS_MATCHING = true;

    /**
     * Index of the column holding the item names (the last column).
     */
    private int tableNameIdx = -1;
    
    /**
     * The authoritative source model this model was built from.
     */
    private DefaultTableModel tableModel = null;
    
    /**
     * A copy of the actual model that may be filtered to a 
     * smaller size set but can also be edited by the user.
     */
    private DefaultTableModel editableModel = null;

    /**
     * A list of items that match the current filtering criteria.
     */
    private List<FilterCandidate> matches = null;
    
    /**
     * The 'publish' state (column 0 value) of the shown items before
     * a selectAll(true) call, so they can be restored by selectAll(false).
     */
    private Boolean[] selections = null;
    
    /**
     * The 'publish' state (column 0 value) of the shown items when the
     * model was last filtered or its selections applied.
     */
    private Boolean[] cleanList = null;
    
    /**
     * Blocks construction without a source model; every instance is built from one.
     */
    private FilterableTableModel()
    {
    }
    
    /**
     * Instances of this class must be constructed with at
     * least a non-null table model.
     * 
     * @param model the table model that will be filtered.
     */
    public FilterableTableModel(DefaultTableModel model) throws Exception
    {
        // DefaultTableModel keeps the data vector it is given, so until the first filterModel()
        // call this model holds the source model's own row vectors.
        super(getData(model), getColumnNames(model));
        tableModel = model;
        // Must follow the super call: copyModel() reads this model's data, which at this point is
        // still the source model's rows.
        editableModel = copyModel(tableModel);
        // The item names are in the last column. The "%" filter that follows has no trailing "*",
        // so rows whose column 0 is true are hidden at first.
        tableNameIdx = tableModel.getColumnCount() - 1;
        
        // start with a match-all filter on the name column
        filterModel(tableNameIdx, "%");
    }
    
    /**
     * Indicates whether list matching is to be done in an caseless manner or not.
     * 
     * @return True if matches are/will be done without regard to case (the default case).
     */
    public boolean isCaselessMatching()
    {
       return CASELESS_MATCHING; 
    }
    
    /**
     * Sets whether matching should be done in a caseless manner or not.
     * This applies to subsequent filterModel() calls.
     * 
     * @param caselessMatching true if case is to be ignored when determining match conditions for filter comparisons.
     */
    public void setCaselessMatching(boolean caselessMatching)
    {
        CASELESS_MATCHING = caselessMatching;
    }

    /**
     * Filter the model results such that the model shows 
     * all items whose value in the specified column match the 
     * specified filter criteria.  This version of the method
     * accepts the column name rather than a 0 based column index.
     * 
     * @param name model column name upon which the supplied filter criteria is to be applied.
     * 
     * @param pattern model filtering criteria to apply.
     */
    public void filterModel(String name, String pattern) throws Exception
    {
        if (name == null || name.isEmpty())
            throw new Exception("FilterableTableModel.filterModel(name, pattern) - name cannot be empty or null.");
        
        int colIdx = -1;
        for (int idx = 0; idx < tableModel.getColumnCount(); idx++)
        {
            if (name.equalsIgnoreCase(tableModel.getColumnName(idx)))
            {
                colIdx = idx;
                break;
            }
        }
        
        if (colIdx == -1)
            throw new Exception("FilterableTableModel.filterModel(name, pattern) - name must match a model column name.");
        
        filterModel(colIdx, pattern);
    }
    
    /**
     * Filter the model results such that the model shows 
     * all items whose value in the specified column match the 
     * specified filter criteria.  This version of the method
     * accepts the column index (0 based) to which the "pattern"
     * is to be applied.
     * 
     * @param colIdx the 0 based column index upon which the supplied filter criteria is to be applied.
     * 
     * @param pattern model filtering criteria to apply.
     */
    final void filterModel(final int colIdx, String pattern) throws Exception
    {
        // Valid indexes run from 0 to getColumnCount() - 1.
        if (colIdx < 0 || colIdx >= editableModel.getColumnCount())
            throw new Exception("FilterableTableModel.filterModel(colIdx, pattern) -  colIdx must be > 0 and < number of table columns.");
        
        // create a list of the existing values for the data column that 
        // we want to match on - this list can then be filtered and compared
        // etc.  Also have to remember which rows were 'selected' so that 
        // those can be maintained.
        Vector<Vector> sourceVector = getData(editableModel);
        
        // Candidates are built from the editable copy, not the view, so each rowId is an index
        // into editableModel's rows.
        List<FilterCandidate> candidates = new ArrayList<FilterCandidate>();
        
        int rowId = 0;
        String name;
        for (Vector<Object> row : sourceVector)
        {
            // The filtered column must hold Strings. With caseless matching on, a null value
            // throws NullPointerException.
            name = (String) row.get(colIdx);
            // Column 0 of every row must hold the Boolean 'publish' flag.
            Boolean selected = (Boolean) row.get(0);

            if (CASELESS_MATCHING)
                name = name.toLowerCase();
            
            candidates.add(new FilterCandidate(rowId++, name, selected));
        }
       
        // Lowercasing the pattern also makes the "NOT " and "!" prefixes case-insensitive, but
        // only in caseless mode. A null pattern throws here when caseless matching is on.
        if (CASELESS_MATCHING)
            pattern = pattern.toLowerCase();
        
        // do the actual filtering.
        matches = filterList("name", pattern, candidates);

        // matches now holds the list filterList() returned, in view order. applySelections() pairs
        // matches.get(i) with view row i, so the view must be built from exactly this list.
        Vector<Vector<Object>> filteredVector = new Vector<Vector<Object>>(rowId);
        for (FilterCandidate candidate : matches)
        {
            Vector<Object> source = sourceVector.get(candidate.getRowId());
            // Each shown row gets a new row vector that shares its cell objects. Edits in the view
            // reach editableModel only through applySelections().
            Vector<Object> match = new Vector<Object>(source.size());
            for (Object object : source)
            {
                if (object instanceof Boolean)
                    match.add((Boolean) object);
                else
                    match.add(object);
            }
            filteredVector.add(match);
        }

        // setDataVector also tells listeners that the table structure changed.
        this.setDataVector(filteredVector, getColumnNames(editableModel));

        // Must come after setDataVector so the snapshot has one entry per row now shown.
        buildCleanList();
    }
    
    /**
     * Builds the list of clean (current version) selection values.  This 
     * will be used later to determine what if any changes have 
     * occurred to the table/model.
     */
    private void buildCleanList()
    {
        // cleanList[i] is the column 0 value of view row i at snapshot time.
        Vector<Vector> filteredVector = getDataVector();
        cleanList = new Boolean[filteredVector.size()];
        
        int idx = 0;
        for (Vector<Object> row : filteredVector)
        {
            Boolean selected = (Boolean) row.get(0);
            cleanList[idx++] = selected;
        }
    }
    
    /**
     * Reports whether any shown row's column 0 differs from the last snapshot. Row order must be
     * unchanged since that snapshot.
     */
    public boolean hasChanges()
    {
        Vector<Vector> currentValues = getDataVector();
        
        int idx = 0;
        Boolean currentValue;
        
        // No snapshot, or a different row count, counts as "no changes".
        if (cleanList == null || cleanList.length != currentValues.size())
            return false;
        
        for (Vector<Object> row : currentValues)
        {
            currentValue = (Boolean) row.get(0);
            if (!(currentValue.equals(cleanList[idx++]))) { return true; }
        }
        return false;
    }
    
    /**
     * Describes a given column's content.
     * 
     * @param columnIndex (0 based) the column index of which the caller is requesting column content information.
     */
    public Class<?> getColumnClass(int columnIndex)
    {
        return tableModel.getColumnClass(columnIndex);
    }

    /**
     * Indicates whether the given cell is editable, as decided by the source model.
     * @param row zero based row index.
     * @param column the zero based column index.
     * @return true if the cell at the given location is editable.
     */
    public boolean isCellEditable(int row, int column) 
    {
        return tableModel.isCellEditable(row, column);
    }
    
    /*
     * Returns the data vector of the given model.
     * NOTE: We had to do this because of Java's initialization rules - e.g. can't
     * use an instance of this class until the 'super(...)' code is done which means
     * we can't reference attributes of THIS prior to being here.
     */
    private static Vector<Vector> getData(DefaultTableModel tableModel)
    {
        return tableModel.getDataVector();
    }
    
    /*
     * Returns the column names of the given model.
     * NOTE: We had to do this because of Java's initialization rules - e.g. can't
     * use an instance of this class until the 'super(...)' code is done which means
     * we can't reference attributes of THIS prior to being here.
     */
    private static Vector<?> getColumnNames(DefaultTableModel tableModel)
    {
        int colCount = tableModel.getColumnCount();
       
        Vector<Object> columnNames = new Vector<Object>(colCount);
        for (int idx = 0; idx < colCount; idx++)
        {
            columnNames.add(tableModel.getColumnName(idx));
        }
        return columnNames;
    }

    /**
     * Filter the content of the given list according to the supplied pattern/criteria.  A leading
     * "not ", "! " or "!" negates the pattern and a trailing "*" includes selected items as well.
     * 
     * @param name the name of the field that is to be compared using the supplied pattern.
     * 
     * @param pattern SQL style pattern, optionally with the prefixes and suffix described above.
     * 
     * @param candidates List of items to filter using the given match criteria.
     * 
     * @return Returns a list of items as per the filter criteria.
     */
    private List<FilterCandidate> filterList(String name, String pattern, List<FilterCandidate> candidates) throws Exception
    {
        boolean not = false;
        boolean showSelected = false;
        
        // look for the "not"/"!" prefixes and the trailing "*" marker.
        if (pattern != null && !pattern.isEmpty())
        {
            // Only one negation prefix is removed. "!abc%*" gives not = true, showSelected = true
            // and pattern "abc%".
            if (pattern.startsWith(NOT_A))
            {
                not = true;
                pattern = pattern.substring(NOT_A.length());
            }
            else if (pattern.startsWith(NOT_B))
            {
                not = true;
                pattern = pattern.substring(NOT_B.length());
            }
            else if (pattern.startsWith(NOT_C))
            {
                not = true;
                pattern = pattern.substring(NOT_C.length());
            }

            // The trailing "*" is stripped after the prefix, so "!*" leaves an empty pattern.
            if (pattern.endsWith(DISPLAY_ALL))
            {
                showSelected = true;
                pattern = pattern.substring(0, pattern.length() - DISPLAY_ALL.length());
            }
        }
        
        return filterList(name, pattern, candidates, not, showSelected);
    }

    /**
     * Filter the content of the given list according to the supplied pattern/criteria.
     * 
     * @param name the name of the field that is to be compared using the supplied pattern.
     * 
     * @param pattern SQL style pattern to use to determine the match state of the object in the returned list.
     * 
     * @param candidates List of items to filter using the given match criteria.
     * 
     * @param not boolean that indicates whether the returned list will be items that do NOT match the supplied pattern. 
     * 
     * @param showSelected boolean that indicates whether the returned list will include any items that are currently
     * selected.
     * 
     * @return Returns a list of items as per the filter criteria.
     */
    private List<FilterCandidate> filterList(String name, String pattern, 
            List<FilterCandidate> candidates, boolean not, boolean showSelected) throws Exception
    {
        // "name" is the property the expression reads from each candidate, not a column name.
        if (name == null || name.isEmpty())
            throw new Exception("Method FilterableList.filterList(name, pattern) must have a non-empty name value.");
        
        // An empty pattern, for example what remains of "*" alone, matches everything.
        if (pattern == null || pattern.isEmpty())
        {
            pattern = "%";
        }
        
        // a "?" in the pattern matches any single name character.
        pattern = pattern.replace("?", ANYCHAR);

        Expression expression;
        if (not)
        {
            expression = ExpressionFactory.notLikeExp(name, pattern);
        }
        else
        {
            expression = ExpressionFactory.likeExp(name, pattern);
        }
        
        // This field is replaced by the caller's assignment, which may be the smaller list built
        // below.
        matches = expression.filterObjects(candidates);
        
        // Without "*", rows whose column 0 is true are left out even when they match. With "not",
        // the result is the unselected rows that do not match.
        if (!showSelected)
        {
            // keep only the matching items that are not selected.
            List<FilterCandidate> show = new ArrayList<FilterCandidate>();
            for (FilterCandidate candidate : matches)
            {
                if (!candidate.isSelected())
                    show.add(candidate);
            }
            return show;
        }
        return matches;
    }
    
    /**
     * Returns the data vector of the authoritative source model.
     */
    public Vector<Vector> getUpdatedDataVector()
    {
        // This is the source model's live vector, not a copy.
        return tableModel.getDataVector();
    }
    
    private DefaultTableModel copyModel(DefaultTableModel model)
    {
        // Reads this model's rows rather than the argument's; only the column names come from
        // model.
        Vector<Vector> sourceVector = getData(this);
        Vector<Vector<Object>> targetVector = new Vector<Vector<Object>>(sourceVector.size());
        
        // Each row vector is new, but its cell objects are shared with the source.
        for (Vector<Object> row : sourceVector)
        {
            Vector<Object> newRow = new Vector<Object>(row.size());
            for (Object col : row)
            {
                if (col instanceof Boolean)
                    newRow.add((Boolean) col);
                else
                    newRow.add(col);
            }
            targetVector.add(newRow);
        }
        
        return new DefaultTableModel(targetVector, getColumnNames(model));
    }
    
    /**
     * Copies the selection changes made in the filtered view back into the
     * editable copy of the full model.
     */
    public void applySelections() throws Exception
    {
        Vector<Vector> targetVector = getData(editableModel);
        Vector<Vector> sourceVector = getData(this);
        
        int selIdx = 0;
        boolean sourceModelUpdated = false;
        
        // Each view row must still be at the index it had when filterModel() built matches.
        // Adding, removing or reordering view rows breaks the pairing.
        for (FilterCandidate candidate : matches)
        {
            // get the source attrs
            Vector<Object> source = sourceVector.get(selIdx++);
            
            // make sure that the item we're looking at is the
            // original item that was cached in the beginning.
            Vector<Object> target = targetVector.get(candidate.getRowId());
            
            // Column 1 is used as an identity check between the view row and the editable row,
            // ignoring case.
            if (((String) source.get(1)).equalsIgnoreCase((String) target.get(1)))
            {
                if (!((Boolean) source.get(0)).equals((Boolean) target.get(0)))
                {
                    // Stores the view's own row vector. From then on, edits in the view to that
                    // row reach editableModel directly.
                    targetVector.setElementAt(source, candidate.getRowId());
                    sourceModelUpdated = true;
                }
                continue;
            }
            throw new Exception("FilterableTableModel.applySelections() Failed to match specific item.");
        }
        
        // The applied state becomes the new baseline for hasChanges().
        buildCleanList();

        if (sourceModelUpdated)
        {
            // Discards the selectAll(true) snapshot once edited values have been applied.
            selections = null;
            editableModel.fireTableDataChanged();
        }
            
    }
    
    /**
     * Pushes column 0 values from the editable copy into the source model. Rows are matched by
     * index, and their last-column names must be equal, case-sensitively.
     */
    public void updateSourceModel() throws Exception
    {
        // Must run first, so that edits still held only in the view reach editableModel.
        applySelections();
        
        Vector<Vector> from = editableModel.getDataVector();
        Vector<Vector> to = tableModel.getDataVector();
        
        int idx = 0;
        String fromName;
        String toName;
        Boolean fromPublished;
        Boolean toPublished;

        Vector<Object> fromRow, toRow;
        
        // Walks every source row. editableModel must have at least as many rows in the same order,
        // or from.get() throws.
        for( ; idx < to.size();)
        {
            fromRow = from.get(idx);
            toRow = to.get(idx);
            
            fromName = (String) fromRow.get(fromRow.size() - 1);
            toName = (String) toRow.get(toRow.size() - 1);

            if (fromName == null || !fromName.equals(toName))
                throw new Exception("FilterableTableModel.updateSourceModel() Failed to match specific item.");

            fromPublished = (Boolean) fromRow.get(0);
            toPublished = (Boolean) toRow.get(0);
            
            // Only changed flags are written, and only column 0; each change fires a single-cell
            // update.
            if (!fromPublished.equals(toPublished))
            {
                toRow.set(0, fromPublished);
                tableModel.fireTableCellUpdated(idx, 0);
            }
            idx++;
        }
    }
    
    /**
     * true records the shown rows' column 0 values, then sets them all to true. false restores the
     * recorded values.
     */
    public void selectAll(boolean selected)
    {
        Vector<Vector> items = getData(this);
        
        // A second selectAll(true) replaces the snapshot with values that are already all true.
        // selectAll(false) needs a snapshot covering the same shown rows.
        selections = selected ? new Boolean[items.size()] : selections;
        int idx = 0;
        for (Vector<Object> item : items)
        {
            if (selected)
            {
                selections[idx++] = (Boolean) item.get(0);
                item.set(0, true);
            }
            else
                item.set(0, selections[idx++]);
        }
        
        // Writing row vectors directly bypasses setValueAt, so no events fire until this call.
        fireTableDataChanged();
    }
}
