/*
 * A font-preferences dialog in which the user picks a font family, a size and bold or italic, sees
 * the result on a preview label, and on OK has the font saved through Main.saveFontSetting. The
 * constructor first builds the widgets with placeholder list models, then replaces them with the
 * real family names and sizes and preselects the current UI font, then positions and packs the
 * dialog; this order matters because initCustomUI reads components that initComponents creates.
 * List-selection and checkbox listeners all route into updatePreview, which rebuilds a Font from
 * the current selections. The OK handler builds the font the same way, shows a restart notice when
 * it differs from the current UI font, saves it and closes.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.commons.i18n.I18NUtils;
import com.drararix.replication.common.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FontPreferencesDialog extends JDialog
{

    public FontPreferencesDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        initCustomUI();
        centerDialog();
        pack();
    }

    /**
     * A parent that is not showing, such as the hidden shared owner of a dialog made with a null
     * parent, has no location on screen: the dialog is then centred on the screen.
     */
    private void centerDialog()
    {
        // For a dialog made with a null parent, getParent still returns a component, so parent is
        // not null here.
        Component parent = this.getParent();
        if (!parent.isShowing())
        {
            this.setLocationRelativeTo(null);
            return;
        }
        Point parentLoc = parent.getLocationOnScreen();

        Dimension parentD = parent.getSize();
        Dimension dialogD = this.getSize();

        // Centres over the parent using the size left by the pack() at the end of initComponents;
        // e.g. parent at x=100 and 800 wide with a 400-wide dialog gives x = 100 + (800 - 400) / 2
        // = 300, and a dialog wider than its parent gets an x left of the parent's edge.
        int x = parentLoc.x + ((parentD.width - dialogD.width) / 2);
        int y = parentLoc.y + ((parentD.height - dialogD.height) / 2);

        this.setLocation(x, y);
    }

    /**
     * The OK button stands in for the look of the whole UI, so this is the reference for
     * preselection, for the size fallback and for the restart check in the OK handler.
     */
    private Font getSystemFont()
    {
        // the font currently used in the UI, taken from the OK button
        return btnFontOk.getFont();
    }

    private void initCustomUI()
    {
        Font currentFont = getSystemFont();

        // Replaces the placeholder model set in initComponents, so this must run after it.
        lstName.setModel(new javax.swing.AbstractListModel()
        {
            // These field initialisers run once when the model is created, so the family list is a
            // snapshot and does not change while the dialog is open.
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            String[] allFonts = ge.getAvailableFontFamilyNames();

            public int getSize()
            {
                return allFonts.length;
            }

            public Object getElementAt(int i)
            {
                return allFonts[i];
            }
        });
        // If the current font's name is not among the family names, nothing gets selected and
        // getSelectedValue stays null until the user picks one.
        lstName.setSelectedValue(currentFont.getName(), true);
        lstSize.setModel(new javax.swing.AbstractListModel()
        {
            String[] fontSizes = {"8", "9", "10", "11", "12", "14"};

            public int getSize()
            {
                return fontSizes.length;
            }

            public Object getElementAt(int i)
            {
                return fontSizes[i];
            }
        });
        // The size is matched as a string; a current size missing from the list, such as 13,
        // leaves no size selected, and updatePreview and the OK handler then fall back to 13 from
        // the current font.
        lstSize.setSelectedValue(currentFont.getSize() + "", true);

        // Shrinks both lists to three visible rows when the current font is larger than 12, e.g.
        // 16, which lowers the lists' preferred height.
        if (currentFont.getSize() > 12)
        {
            lstSize.setVisibleRowCount(3);
            lstName.setVisibleRowCount(3);
        }

        // Exceptions from updatePreview are caught here, so a failing preview does not escape the
        // selection event; the checkbox listener below has no such guard.
        ListSelectionListener listSelectListener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                try
                {
                    updatePreview();
                }
                catch (Exception exp)
                {
                    // the preview is not essential, so only report the problem on the console
                    System.out.println(exp.getMessage());
                }
            }
        };
        // The listeners are added after the initial selections above, so those selections do not
        // trigger a preview and the preview label keeps its default font until the first change.
        lstName.addListSelectionListener(listSelectListener);
        lstSize.addListSelectionListener(listSelectListener);

        // The text fields are filled here by hand because no preview ran for the initial
        // selection; with no matching entry they receive null and show empty.
        txtFontName.setText((String) lstName.getSelectedValue());
        txtSize.setText((String) lstSize.getSelectedValue());

        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updatePreview();
            }
        };

        cbxBold.addActionListener(actionListener);
        cbxItalic.addActionListener(actionListener);

        // Mirrors the current font's style in the checkboxes; this happens after the action
        // listener is added, but setSelected does not fire an action event, so no preview runs
        // yet.
        if (currentFont.isBold())
        {
            cbxBold.setSelected(true);
        }
        if (currentFont.isItalic())
        {
            cbxItalic.setSelected(true);
        }

        // Reflects whether the current font can show Chinese, as reported by
        // I18NUtils.supportsChinese; the box is disabled in initComponents, so it only displays
        // this state.
        if (I18NUtils.supportsChinese(currentFont))
        {
            cbxChinese1.setSelected(true);
        }
        else
        {
            cbxChinese1.setSelected(false);
        }
    }

    /**
     * Rebuilds the preview font from the current selections. While no size is selected, the
     * current font's size is used.
     */
    private void updatePreview()
    {
        String name = (String) lstName.getSelectedValue();
        int size = lstSize.getSelectedValue() == null ? getSystemFont().getSize() : Integer.parseInt((String) lstSize.getSelectedValue());

        // Only a positive size reaches the Font constructor; with the fixed size list and a
        // positive current font size this return is a guard, not a normal path.
        if (size <= 0)
        {
            return;
        }

        txtFontName.setText(name);
        txtSize.setText(size + "");

        // The style flags combine bitwise: PLAIN is 0, BOLD 1 and ITALIC 2, so both boxes checked
        // give 3.
        int style = Font.PLAIN;
        if (cbxBold.isSelected())
        {
            style |= Font.BOLD;
        }
        if (cbxItalic.isSelected())
        {
            style |= Font.ITALIC;
        }

        Font font = new Font(name, style, size);

        // Recomputed for every preview, so the disabled checkbox always tracks the font currently
        // shown.
        if (I18NUtils.supportsChinese(font))
        {
            cbxChinese1.setSelected(true);
        }
        else
        {
            cbxChinese1.setSelected(false);
        }

        lblPreview.setFont(font);
        lblPreview.repaint();
    }

    private void closeDialog()
    {
        // Hiding before dispose releases the window's resources; a modal dialog's setVisible(true)
        // call returns at this point.
        setVisible(false);
        dispose();
    }

    /**
     * Builds every widget and its layout with placeholder list contents; initCustomUI must run
     * afterwards to install the real models and selections.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        pnlFont = new JPanel();
        txtFontName = new JTextField();
        jspNames = new JScrollPane();
        lstName = new JList<>();
        jspSize = new JScrollPane();
        lstSize = new JList<>();
        txtSize = new JTextField();
        pnlEffects = new JPanel();
        cbxBold = new JCheckBox();
        cbxItalic = new JCheckBox();
        pnlPreview = new JPanel();
        lblPreview = new JLabel();
        pnlSettings = new JPanel();
        cbxChinese1 = new JCheckBox();
        btnFontOk = new JButton();
        btnFontCamcel = new JButton();
        
        // Closing through the window frame disposes the dialog without saving, the same result as
        // Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.getString("dlg.preferences.title"));
        pnlFont.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("dlg.preferences.font.label"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
        // Both text fields are read-only echoes of the list selections, written only by
        // initCustomUI, updatePreview and the OK handler.
        txtFontName.setEditable(false);
        lstName.setModel(new AbstractListModel()
        {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        lstName.setVisibleRowCount(4);
        jspNames.setViewportView(lstName);

        lstSize.setModel(new AbstractListModel()
        {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        lstSize.setVisibleRowCount(4);
        jspSize.setViewportView(lstSize);

        txtSize.setEditable(false);

        GroupLayout pnlFontLayout = new GroupLayout(pnlFont);
        pnlFont.setLayout(pnlFontLayout);
        pnlFontLayout.setHorizontalGroup(
            pnlFontLayout.createParallelGroup(GroupLayout.LEADING).add(pnlFontLayout.createSequentialGroup().add(pnlFontLayout.createParallelGroup(GroupLayout.LEADING).add(jspNames, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE).add(2, txtFontName, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(pnlFontLayout.createParallelGroup(GroupLayout.LEADING).add(jspSize, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE).add(txtSize, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE))));
        pnlFontLayout.setVerticalGroup(
            pnlFontLayout.createParallelGroup(GroupLayout.LEADING).add(pnlFontLayout.createSequentialGroup().add(pnlFontLayout.createParallelGroup(GroupLayout.BASELINE).add(txtFontName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(txtSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(pnlFontLayout.createParallelGroup(GroupLayout.LEADING).add(jspNames, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE).add(jspSize, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE))));
        pnlEffects.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), Messages.getString("dlg.preferences.effects.label"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
        cbxBold.setText(Messages.getString("dlg.preferences.bold"));
        cbxBold.setActionCommand("jCheckBox1");
        cbxBold.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cbxItalic.setText(Messages.getString("dlg.preferences.italic"));
        cbxItalic.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout pnlEffectsLayout = new GroupLayout(pnlEffects);
        pnlEffects.setLayout(pnlEffectsLayout);
        pnlEffectsLayout.setHorizontalGroup(
            pnlEffectsLayout.createParallelGroup(GroupLayout.LEADING).add(pnlEffectsLayout.createSequentialGroup().addContainerGap().add(cbxBold, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).add(19, 19, 19).add(cbxItalic, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addContainerGap(158, Short.MAX_VALUE)));
        pnlEffectsLayout.setVerticalGroup(
            pnlEffectsLayout.createParallelGroup(GroupLayout.LEADING).add(pnlEffectsLayout.createSequentialGroup().add(pnlEffectsLayout.createParallelGroup(GroupLayout.BASELINE  ).add(cbxBold).add(cbxItalic)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pnlPreview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), Messages.getString("dlg.preferences.preview.label")));
        pnlPreview.setDoubleBuffered(false);
        lblPreview.setBackground(Color.white);
        lblPreview.setHorizontalAlignment(SwingConstants.CENTER);
        lblPreview.setText(Messages.getString("dlg.preferences.preview.label.text"));

        GroupLayout pnlPreviewLayout = new GroupLayout(pnlPreview);
        pnlPreview.setLayout(pnlPreviewLayout);
        pnlPreviewLayout.setHorizontalGroup(
            pnlPreviewLayout.createParallelGroup(GroupLayout.LEADING).add(pnlPreviewLayout.createSequentialGroup().addContainerGap().add(lblPreview, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE).addContainerGap(56, Short.MAX_VALUE)));
        pnlPreviewLayout.setVerticalGroup(
            pnlPreviewLayout.createParallelGroup(GroupLayout.LEADING).add(lblPreview, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE));
        pnlSettings.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), Messages.getString("dlg.preferences.settings.label"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
        cbxChinese1.setText(Messages.getString("dlg.preferences.support.chinese"));
        cbxChinese1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Disabled, so the user cannot toggle it and its empty action handler is never reached by
        // a click.
        cbxChinese1.setEnabled(false);
        cbxChinese1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cbxChinese1ActionPerformed(evt);
            }
        });

        GroupLayout pnlSettingsLayout = new GroupLayout(pnlSettings);
        pnlSettings.setLayout(pnlSettingsLayout);
        pnlSettingsLayout.setHorizontalGroup(
            pnlSettingsLayout.createParallelGroup(GroupLayout.LEADING).add(pnlSettingsLayout.createSequentialGroup().add(cbxChinese1, GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE).add(24, 24, 24)));
        pnlSettingsLayout.setVerticalGroup(
            pnlSettingsLayout.createParallelGroup(GroupLayout.LEADING).add(cbxChinese1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE));
        btnFontOk.setMnemonic('O');
        btnFontOk.setText(Messages.getString("dlg.generic.ok"));
        btnFontOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnFontOkActionPerformed(evt);
            }
        });

        btnFontCamcel.setMnemonic('C');
        btnFontCamcel.setText(Messages.getString("dlg.generic.cancel"));
        btnFontCamcel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnFontCamcelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(pnlSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(pnlPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(2, pnlFont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(2, pnlEffects, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(2, layout.createSequentialGroup().add(btnFontOk, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnFontCamcel, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(pnlFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(pnlEffects, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(pnlPreview, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(pnlSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE  ).add(btnFontCamcel).add(btnFontOk)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // This pack gives the dialog the size that centerDialog relies on before the constructor
        // packs again.
        pack();
    }//GEN-END:initComponents

    private void cbxChinese1ActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_cbxChinese1ActionPerformed
    }//GEN-LAST:event_cbxChinese1ActionPerformed

    /**
     * Builds the font the same way as updatePreview() and saves it. Without a selected size, the
     * current font's size is kept.
     */
    private void btnFontOkActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnFontOkActionPerformed

        // Repeats updatePreview's size fallback and positive-size guard, so a non-positive size
        // leaves the dialog open without saving.
        String name = (String) lstName.getSelectedValue();
        int size = lstSize.getSelectedValue() == null ? getSystemFont().getSize() : Integer.parseInt((String) lstSize.getSelectedValue());

        if (size <= 0)
        {
            return;
        }

        txtFontName.setText(name);
        txtSize.setText(size + "");

        int style = Font.PLAIN;
        if (cbxBold.isSelected())
        {
            style |= Font.BOLD;
        }
        if (cbxItalic.isSelected())
        {
            style |= Font.ITALIC;
        }
        Font font = new Font(name, style, size);

        // A change of family, style or size against the current UI font triggers the restart
        // notice; the answer from the option pane is ignored, and saving goes ahead either way.
        Font appFont = getSystemFont();
        // Comparing getName, getStyle and getSize only, so e.g. a font identical to the current
        // one in all three skips the notice but is still saved.
        if ((!font.getName().equals(appFont.getName()))
                || font.getStyle() != appFont.getStyle()
                || font.getSize() != appFont.getSize())
        {
            JOptionPane.showConfirmDialog(this, Messages.getString("dlg.preferences.warn.restart.required"),
                    Messages.getString("dlg.preferences.font.label"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        }

        // Saves whatever font was built, even when it equals the current one, and then closes the
        // dialog.
        Main.saveFontSetting(font);
        closeDialog();
    }//GEN-LAST:event_btnFontOkActionPerformed

    private void btnFontCamcelActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnFontCamcelActionPerformed
        closeDialog();
    }//GEN-LAST:event_btnFontCamcelActionPerformed


    /**
     * Opens the dialog standalone with a null, hidden owner and no modality, so centerDialog
     * places it in the middle of the screen.
     */
    public static void main(String args[])
    {
        new FontPreferencesDialog(null, false).setVisible(true);
    }
    private JButton btnFontCamcel;
    private JButton btnFontOk;
    private JCheckBox cbxBold;
    private JCheckBox cbxChinese1;
    private JCheckBox cbxItalic;
    private JScrollPane jspNames;
    private JScrollPane jspSize;
    private JLabel lblPreview;
    /**
     * Raw JList types: getSelectedValue is cast to String, which holds because both installed
     * models contain only strings.
     */
    private JList lstName;
    private JList lstSize;
    private JPanel pnlEffects;
    private JPanel pnlFont;
    private JPanel pnlPreview;
    private JPanel pnlSettings;
    private JTextField txtFontName;
    private JTextField txtSize;
}
