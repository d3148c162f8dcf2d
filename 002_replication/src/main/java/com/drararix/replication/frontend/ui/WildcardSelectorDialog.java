/*
 * Runs a Swing dialog that shows a table list through a filterable wrapper around a caller's
 * DefaultTableModel, lets the user narrow it with a wildcard pattern, mark rows and later push
 * those marks back. Typed pattern characters are screened as they are entered. filterList checks
 * the bracket groups, offers to apply pending marks, then hands the last column index and the
 * pattern to the wrapper's filterModel. A dirty flag is recomputed from tableModel.hasChanges()
 * after every model event and every apply or filter, and it enables the apply button. Done
 * applies, refilters and calls updateSourceModel before closing, while Cancel closes without that
 * step.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The dialog listens to its own table model, so any model event recomputes the dirty state through
 * setDirtySwitch.
 */
@SuppressWarnings("serial")
public class WildcardSelectorDialog extends JDialog implements TableModelListener {
    /**
     * Always refers to this dialog; it is set in setupComponents and lets closeAdapter detach
     * itself from the dialog.
     */
    private JDialog dialog;
    private final Component parent;
    /**
     * All filtering, marking and applying go through this wrapper; the caller's source model is
     * only touched by updateSourceModel on Done.
     */
    private FilterableTableModel tableModel = null;

    private JTable tblFilteredTables;

    /**
     * Mirrors tableModel.hasChanges() as of the last setDirtySwitch; when true, the next
     * filterList asks whether to apply first.
     */
    private boolean dirty = false;

    /**
     * Removes itself on the first closing event, so later closing events, including the one
     * closeDialog dispatches after dispose, are not handled by it.
     */
    WindowAdapter closeAdapter = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
            dialog.removeWindowListener(closeAdapter);
            super.windowClosing(e);
        }
    };

    /**
     * Last pattern passed to filterModel, with "%" substituted when the field was empty.
     */
    private String currentPattern = null;

    /**
     * setupComponents must run before pack so the layout knows its components, and
     * setLocationRelativeTo runs after pack so the final size is used for centering.
     */
    public WildcardSelectorDialog(Frame parent, boolean modal, DefaultTableModel sourceModel) throws Exception {
        super(parent, modal);
        this.parent = parent;
        this.tableModel = new FilterableTableModel(sourceModel);
        setupComponents();
        pack();
        setLocationRelativeTo(parent);
        this.addWindowListener(closeAdapter);
    }

    private void setupComponents() {
        // Must be set before the window listener is added, because closeAdapter dereferences
        // dialog.
        dialog = this;

        // initComponents creates every widget with English defaults; the localized texts below
        // overwrite them, so they must come after it.
        initComponents();

        lblFilterPattern.setText(Messages.getString("wildcard_sel_label_filter_pattern"));
        lblFilterPattern.setToolTipText(Messages.getString("wildcard_sel_tool_tip_click_for_help"));

        fldFilterPattern.setToolTipText(Messages.getString("wildcard_sel_tool_tip_right_click_for_help"));
        // Screens keystrokes in the pattern field: a rejected character is consumed and never
        // reaches the text, and a beep is sounded.
        fldFilterPattern.addKeyListener(new KeyAdapter() {

            // Set when Enter is pressed so that the following typed
            // character is not checked as a pattern character
            private boolean isEnterKey = false;

            @Override
            public void keyTyped(KeyEvent e) {
                int commandMask;

                // The menu shortcut mask is Ctrl on most platforms and Command on macOS, so the
                // clipboard keys below follow the platform convention.
                commandMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                JTextField field = (JTextField) e.getSource();
                char c = e.getKeyChar();

                // Enter also produces a typed newline that isLegalPatternCharacter would reject
                // with a beep; the flag set in keyPressed skips exactly that one typed event.
                if (isEnterKey) {
                    isEnterKey = false;
                } else {

                    // With the shortcut modifier held, only x, c, v and a are acted on; any other
                    // letter falls through without being consumed or checked.
                    if ((commandMask & e.getModifiers()) != 0) {
                        switch (c) {
                            case 'x':
                            case 'X':
                                field.cut();
                                break;
                            case 'c':
                            case 'C':
                                field.copy();
                                break;
                            case 'v':
                            case 'V':
                                field.paste();
                                break;
                            case 'a':
                            case 'A':
                                field.selectAll();
                                break;
                        }
                    } else {
                        // For example '(' is consumed with a beep, while '%', '_' or '[' are kept.
                        // Text inserted by paste does not pass through this check; only
                        // validateFilterPattern sees it.
                        if (!isLegalPatternCharacter(c)) {
                            e.consume();
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

                // keyPressed fires before keyTyped for the same key, so the flag is already set
                // when the Enter key's typed event arrives.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    isEnterKey = true;
                }
            }
        });

        btnDone.setText(Messages.getString("wildcard_sel_button_done"));
        btnDone.setToolTipText(Messages.getString("wildcard_sel_tool_tip_update_createpublicationform_list_and_return_to_createpublicationform"));

        btnCancel.setText(Messages.getString("wildcard_sel_button_cancel"));
        btnCancel.setToolTipText(Messages.getString("wildcard_sel_tool_tip_cancel_any_changes_and_return_to_createpublicationform"));

        chbSelectAll.setText(Messages.getString("wildcard_sel_label_select_all"));
        chbSelectAll.setToolTipText(Messages.getString("wildcard_sel_tool_tip_mark_all_items_in_displayed_list_as_published"));

        btnApplySelections.setText(Messages.getString("wildcard_sel_button_apply_current_selections_to_publication_list"));
        btnApplySelections.setToolTipText(Messages.getString("wildcard_sel_tool_tip_applies_all_your_current_selections_to_local_copy_of_publication_list"));

        btnFilterList.setText(Messages.getString("wildcard_sel_button_filter_list"));
        btnFilterList.setToolTipText(Messages.getString("wildcard_sel_tool_tip_display_only_the_table_names_that_match_the_filter_pattern"));

        // Runs last because its initial filterList calls setDirtySwitch, which needs
        // btnApplySelections and chbSelectAll to exist.
        setupTable();
    }

    private void setupTable() {
        tblFilteredTables = new JTable();
        // The table displays the filterable wrapper, not the caller's model, so row indexes here
        // are positions in the filtered view.
        tblFilteredTables.setModel(tableModel);
        pnlFilteredTables.setViewportView(tblFilteredTables);
        // Auto resize is off so the widths set by packColumns are kept and the scroll pane can
        // scroll horizontally.
        tblFilteredTables.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblFilteredTables.setSelectionBackground(new Color(204, 204, 255));
        tblFilteredTables.setSelectionForeground(new Color(0, 0, 0));
        tblFilteredTables.getTableHeader().setReorderingAllowed(false);
        // Registered before the first filterList, so model events from that filtering already run
        // through tableChanged.
        tableModel.addTableModelListener(this);
        // Uses the "%" that initComponents put in the field; dirty is still false here, so no
        // apply prompt can appear.
        filterList();

        // The cast requires the header's default renderer to be a DefaultTableCellRenderer; the
        // header text is then centered.
        DefaultTableCellRenderer render = (DefaultTableCellRenderer) tblFilteredTables.getTableHeader().getDefaultRenderer();
        if (render != null) {
            ((DefaultTableCellRenderer) tblFilteredTables.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // Repacked after the first filter so widths reflect the rows actually shown.
        packColumns(tblFilteredTables, 2);

    }

    /**
     * Sets the size of the table column widths based on the widest column
     * content and widens the last column to fill the remaining space
     * 
     * @param table
     * @param margin
     */
    private void packColumns(JTable table, int margin) {
        // Each column is passed a margin of 2, which packColumn doubles to 4 extra pixels.
        for (int c = 0; c < table.getColumnCount(); c++) {
            packColumn(table, c, 2);
        }

        if (table.getColumnCount() > 0) {
            // The table's parent is the scroll pane's viewport, because setupTable installed it
            // with setViewportView.
            int par = table.getParent().getSize().width;
            int twidth = table.getPreferredSize().width;
            int diff = par - twidth;
            // Example: a 600-pixel viewport, a 450-pixel table and a 200-pixel last column give
            // diff 150, so the last column becomes 350 wide and the table fills the view. When the
            // table is already wider, nothing changes.
            if (diff > 0) {
                int lcolw = table.getColumn(table.getColumnName(table.getColumnCount() - 1)).getPreferredWidth();
                table.getColumn(table.getColumnName(table.getColumnCount() - 1)).setPreferredWidth(diff + lcolw);
            }

        }

    }

    /**
     * Sets the size of the column to the widest column content
     * 
     * @param table
     * @param vColIndex
     * @param margin
     */
    private void packColumn(JTable table, int vColIndex, int margin) {
        // JTable builds a DefaultTableColumnModel unless another one is supplied, which this cast
        // depends on.
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
        TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        // The header is measured with its own renderer; the row and column arguments 0, 0 only
        // satisfy the signature.
        Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);
        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for (int r = 0; r < table.getRowCount(); r++) {
            renderer = table.getCellRenderer(r, vColIndex);
            comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2 * margin;

        // Set the width
        col.setPreferredWidth(width);
    }

    private void selectAll(boolean selected) {
        tableModel.selectAll(selected);
    }

    private void applySelections() {
        try {
            // Exceptions are logged and swallowed, so callers such as Done continue;
            // setDirtySwitch is skipped when the apply throws.
            tableModel.applySelections();
            // Recomputes the flag from the model rather than clearing it, so dirty stays true if
            // the model still reports changes.
            setDirtySwitch();
        } catch (Exception ex) {
            Logger.getLogger(WildcardSelectorDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Setup the filter pattern for the display of table list items
     * checks for empty pattern
     * fires off the update of the list
     * 
     */
    private void filterList() {

        // An invalid pattern leaves the model, the current pattern and the dirty flag unchanged.
        if (validateFilterPattern()) {
            try {
                String pattern = fldFilterPattern.getText();
                // if the filter pattern is empty
                // force it back to show all items
                if (pattern == null || pattern.isEmpty()) {
                    // The substituted "%" is also written back into the field, so the field shows
                    // the pattern actually used.
                    pattern = "%";
                    fldFilterPattern.setText(pattern);
                }

                // The prompt runs before the pattern is replaced, so marks made under the old
                // filter can be applied before the view changes.
                checkDirtySwitch();
                currentPattern = pattern;
                // The last column of the wrapper is the one matched against the pattern.
                tableModel.filterModel(tableModel.getColumnCount() - 1, currentPattern);
                setDirtySwitch();
                // Rows change with every filter, so widths are measured again.
                packColumns(tblFilteredTables, 2);
            } catch (Exception ex) {
                Logger.getLogger(WildcardSelectorDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
            // Only a beep and a console line report the rejection; nothing is shown in the dialog.
            System.out.println("Invalid Filter Pattern: '" + fldFilterPattern.getText() + "'");
        }
    }

    /**
     * Loaded once when the class is initialized and reused by every help popup.
     */
    private static final String PATTERN_HELP_TEXT = Messages.getString("wildcard_sel_help_filter_pattern");

    // Variables declaration - do not modify
    private javax.swing.JButton btnApplySelections;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnDone;
    private javax.swing.JButton btnFilterList;
    private javax.swing.JCheckBox chbSelectAll;
    private javax.swing.JTextField fldFilterPattern;
    private javax.swing.JLabel lblFilterPattern;
    private javax.swing.JScrollPane pnlFilteredTables;

    // End of variables declaration

    /**
     * Pop up a dialog with help on the filter pattern
     * 
     */
    private void showPatternHelp() {
        // Passing an options array replaces the buttons YES_NO_OPTION would create, leaving a
        // single OK button.
        String[] options = { "OK" };
        JOptionPane.showOptionDialog(parent, PATTERN_HELP_TEXT, "Filter Pattern Help", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    }

    private void checkDirtySwitch() throws Exception {
        int response;
        // Index 0 ignores and index 1 applies, and apply is the default button. Closing the prompt
        // returns -1, which is treated like ignore.
        String[] options = { Messages.getString("wildcard_sel_dialog_apply_changes_warning_ignore_changes"), Messages.getString("wildcard_sel_dialog_apply_changes_warning_apply_changes") };
        if (dirty) {
            response = JOptionPane.showOptionDialog(parent, Messages.getString("wildcard_sel_dialog_apply_changes_warning"), Messages.getString("wildcard_sel_dialog_apply_changes_warning_title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            if (response == 1) {
                applySelections();
            }
        }
    }

    /**
     * Clears the select-all check whenever nothing is pending, so the box does not stay ticked
     * after an apply.
     */
    private void setDirtySwitch() {
        dirty = tableModel.hasChanges();
        btnApplySelections.setEnabled(dirty);
        if (!dirty)
            chbSelectAll.setSelected(false);
    }

    /**
     * Close the dialog
     */
    private void closeDialog(boolean checkDirtySwitch) {
        // Passing false clears dirty before disposal; passing true leaves the flag as the last
        // setDirtySwitch left it.
        if (!checkDirtySwitch)
            dirty = false;
        this.dispose();
        // The WINDOW_CLOSING event is sent after dispose so the window listeners, including
        // closeAdapter, still see a closing event.
        this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private boolean isLegalPatternCharacter(char c) {
        // accept alphanumerics first
        if (Character.isJavaIdentifierPart(c))
            return true;

        // accept one of the following characters or character classes
        // - . ! % ? \ * [ ] # blank
        if (c == '-' || c == '.' || c == '!' || c == '%' || c == '?' || c == '\\' || c == '*' || c == '[' || c == ']' || c == ' ' || c == '#')
            return true;

        // anything else is illegal
        return false;
    }

    /**
     * Example: "[a-z]" passes; "[z-a]" fails because 'a' (97) is not above 'z' (122); "[-a]" and
     * "[a-]" fail because the dash touches a bracket. An empty pattern has no brackets and passes.
     */
    private boolean validateFilterPattern() {
        String pattern = fldFilterPattern.getText();
        // Validate the brackets in terms of order (left bracket has to be
        // before the right bracket) and that
        // every right bracket exists, one after every left bracket
        if (!validBracketPairs(pattern))
            return false;

        int offset = 0, begin, end, dash, low, high;

        // check pattern between brackets
        while ((begin = pattern.indexOf('[', offset)) != -1) {
            // get next right bracket
            end = pattern.indexOf(']', begin);
            // If there isn't one, the pattern is invalid
            if (end == -1) {
                return false;
            } else
                offset = end;

            // check for a "-"
            dash = pattern.indexOf('-', begin);
            if (dash != -1) {
                // if the dash is less than the right bracket and
                // ascii value of the char before dash
                // is greater than or equal to ascii value of char after dash,
                // not a valid pattern
                if (dash < end) {
                    if (dash <= begin + 1 || dash >= end - 1) {
                        return false;
                    }
                    low = pattern.charAt(dash - 1);
                    high = pattern.charAt(dash + 1);
                    // if the low char >= high char, pattern is invalid
                    if (high <= low) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks the filter pattern for valid square brackets
     * Checks for the order of the brackets and for an equal number of left bracket to right brackets
     * 
     * @param pattern
     *          a String containing the filter pattern
     * @return
     *          true if ok, else false
     */
    private boolean validBracketPairs(String pattern) {
        // Pairs the i-th '[' with the i-th ']' by position. Example: "[a][b]" gives left 0, 3 and
        // right 2, 5, so it passes; "]a[" gives left 2 and right 0, so it fails. "[[a]]" also
        // passes, since 3 > 0 and 4 > 1.
        List<Integer> left = new ArrayList<Integer>();
        List<Integer> right = new ArrayList<Integer>();
        int offset = 0, size = 0;

        while ((offset = pattern.indexOf('[', offset)) != -1) {
            left.add(offset++);
        }
        offset = 0;
        while ((offset = pattern.indexOf(']', offset)) != -1) {
            right.add(offset++);
        }

        // Unequal counts, such as one '[' and two ']', reject the pattern before any pairing is
        // checked.
        if (left.size() != right.size())
            return false;
        size = left.size();

        for (offset = 0; offset < size; offset++) {
            if (right.get(offset) <= left.get(offset))
                return false;
        }
        return true;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Any model event, whether from filtering, marking or applying, recomputes dirty and the
        // apply button's state.
        setDirtySwitch();
    }

    /**
     * Creates the widgets with fixed English texts and wires each event to a private handler; the
     * scroll pane stays empty until setupTable fills it.
     */
    private void initComponents() {

        lblFilterPattern = new javax.swing.JLabel();
        fldFilterPattern = new javax.swing.JTextField();
        btnFilterList = new javax.swing.JButton();
        pnlFilteredTables = new javax.swing.JScrollPane();
        btnDone = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        chbSelectAll = new javax.swing.JCheckBox();
        btnApplySelections = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog without applying marks or updating the
        // source model, the same outcome as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Wildcard Selector");
        setResizable(false);

        lblFilterPattern.setText("Filter Pattern");
        lblFilterPattern.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblFilterPatternMouseClicked(evt);
            }
        });

        // This initial "%" is the pattern the first filterList in setupTable uses.
        fldFilterPattern.setText("%");
        fldFilterPattern.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fldFilterPatternMouseClicked(evt);
            }
        });
        // Enter in the field runs filterList, which is why the keyTyped screen skips the newline
        // that follows Enter.
        fldFilterPattern.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fldFilterPatternActionPerformed(evt);
            }
        });

        btnFilterList.setText("Filter List");
        btnFilterList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFilterListActionPerformed(evt);
            }
        });

        btnDone.setText("Done");
        btnDone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDoneActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        chbSelectAll.setText("Select All");
        chbSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chbSelectAllActionPerformed(evt);
            }
        });

        btnApplySelections.setText("Apply Selections to Local List");
        btnApplySelections.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplySelectionsActionPerformed(evt);
            }
        });

        // Fixed sizes (table 614 by 413, field 421 wide) together with setResizable(false) keep
        // the dialog at one size.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGap(12, 12, 12)
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(pnlFilteredTables, javax.swing.GroupLayout.PREFERRED_SIZE, 614, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(lblFilterPattern)
                                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(fldFilterPattern, javax.swing.GroupLayout.PREFERRED_SIZE, 421, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(btnFilterList))))
                                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                                        layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(btnDone)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(btnCancel)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(chbSelectAll)
                                                .addGap(151, 151, 151)
                                                .addComponent(btnApplySelections)))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblFilterPattern)
                                        .addComponent(fldFilterPattern, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnFilterList))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pnlFilteredTables, javax.swing.GroupLayout.PREFERRED_SIZE, 413, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(chbSelectAll)
                                        .addComponent(btnApplySelections))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnCancel)
                                        .addComponent(btnDone))
                                .addContainerGap())
        );

        // Packing here gives the viewport a real width before packColumns reads it in setupTable.
        pack();
    }

    private void fldFilterPatternActionPerformed(ActionEvent evt) {
        filterList();
    }

    private void btnApplySelectionsActionPerformed(ActionEvent evt) {
        // Applies pending marks first, then refilters with the field's current text; dirty is
        // normally false by then, so no prompt appears.
        applySelections();
        filterList();
    }

    private void btnDoneActionPerformed(ActionEvent evt) {
        // Order matters: marks are applied first, the pattern is replaced and refiltered, and only
        // then are results written back to the caller's model.
        try {
            applySelections();
            // Replaces whatever pattern the user typed before the final filter and source update.
            fldFilterPattern.setText("%*");
            filterList();
            tableModel.updateSourceModel();
        } catch (Exception ex) {
            Logger.getLogger(WildcardSelectorDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Runs even when a step above throws, so the dialog always closes from Done.
        closeDialog(true);
    }

    private void btnFilterListActionPerformed(ActionEvent evt) {
        filterList();

    }

    private void lblFilterPatternMouseClicked(MouseEvent evt) {
        showPatternHelp();
    }

    private void fldFilterPatternMouseClicked(MouseEvent evt) {
        // A left click only places the caret for editing; any other mouse button opens the pattern
        // help.
        if (evt.getButton() != MouseEvent.BUTTON1) {
            showPatternHelp();
        }
    }

    private void chbSelectAllActionPerformed(ActionEvent evt) {
        AbstractButton abstractButton = (AbstractButton) evt.getSource();
        // Reads the checkbox state after the click, so ticking marks and unticking unmarks through
        // the model.
        selectAll(abstractButton.getModel().isSelected());
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        // Closes without updateSourceModel, so the caller's model keeps its state from before the
        // dialog.
        closeDialog(false);
    }

}
