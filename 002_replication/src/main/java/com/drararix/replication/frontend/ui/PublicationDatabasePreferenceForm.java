/*
 * Dialog that reads a publication database's cleanup-job schedule from the publication server,
 * lets the user pick a schedule type and its values, and sends the schedule back or removes the
 * job. The constructor builds the widgets, then loadConfiguration asks the server for the current
 * schedule and copies it into the controls. enableFields keeps editable only the inputs the chosen
 * type uses. On save, butSaveActionPerformed checks those inputs and builds a
 * PublicationServerPreference for configureCleanupJob, or calls removeCleanupJob when "no job" is
 * chosen and a job had been loaded. Each server call gets a fresh proxy from host and port, and
 * every failure is shown in a message box.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.utility.PublicationServerPreference;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.quartz.CronExpression;

/**
 * Schedules the job that cleans up the shadow tables of a publication database, or removes it.
 */
public class PublicationDatabasePreferenceForm extends JDialog {
    // Index in the schedule combo box = position in this array.
    private static final RepConstants.JOB_CLEANUP[] TYPES = { RepConstants.JOB_CLEANUP.NO_SELECTEION,
            RepConstants.JOB_CLEANUP.MINUTELY, RepConstants.JOB_CLEANUP.HOURLY, RepConstants.JOB_CLEANUP.DAILY,
            RepConstants.JOB_CLEANUP.WEEKDAY, RepConstants.JOB_CLEANUP.CRON_EXPRESSION };
    /**
     * Combo box texts, in the same length and order as TYPES, because both enableFields and the
     * save handler turn the selected index straight into TYPES[index].
     */
    private static final String[] TYPE_LABELS = { Messages.getString("pub_db_pref_no_job"), Messages.getString("pub_db_pref_minutely"),
            Messages.getString("pub_db_pref_hourly"), Messages.getString("pub_db_pref_daily"), Messages.getString("pub_db_pref_weekly"),
            Messages.getString("pub_db_pref_label_cron") };

    /**
     * Publication server address; the port stays a string and is parsed in getProxy on each call.
     */
    private String host;
    private String port;
    /**
     * pubDBId, dbMode and repGroup only name the database and its group in the proxy calls;
     * repGroup is sent on configure and remove, not on load.
     */
    private long pubDBId;
    private int dbMode;
    private RepConstants.REPLICATION_GROUP repGroup;
    /**
     * Set by loadConfiguration only when the server returned a schedule with a type; it decides
     * whether choosing "no job" must remove an existing job on save.
     */
    private boolean configured = false;

    public PublicationDatabasePreferenceForm(Frame parent, String host, String port, String dbLabel, long pubDBId, int dbMode,
            RepConstants.REPLICATION_GROUP repGroup) {
        // Modal, so the caller's setVisible blocks until the dialog is disposed.
        super(parent, true);
        this.host = host;
        this.port = port;
        this.pubDBId = pubDBId;
        this.dbMode = dbMode;
        this.repGroup = repGroup;
        // The widgets must exist before loadConfiguration writes into them, and the title is set
        // before loading because the error boxes of loadConfiguration use getTitle().
        initComponents();
        setTitle(Messages.getMessage("pub_db_pref_title", new Object[] { dbLabel }));
        setLocationRelativeTo(parent);
        loadConfiguration();
    }

    private void initComponents() {
        lblType = new JLabel(Messages.getString("pub_db_pref_label_type"));
        lblTime = new JLabel(Messages.getString("pub_db_pref_label_time"));
        lblDay = new JLabel(Messages.getString("pub_db_pref_label_day"));
        lblCron = new JLabel(Messages.getString("pub_db_pref_label_cron"));
        cmbType = new JComboBox(TYPE_LABELS);
        tfTime = new JTextField();
        cmbDay = new JComboBox();
        // Adds seven day names for days 1 to 7, so combo index i stands for day i + 1;
        // loadConfiguration relies on this when it selects getDayOfWeek() - 1.
        for (int day = 1; day <= 7; day++) cmbDay.addItem(PublicationServerPreference.getDayOfWeek(day));
        tfCron = new JTextField();
        butSave = new JButton(Messages.getString("pubDBAdd_button_save"));
        butCancel = new JButton(Messages.getString("reg_mgmt_button_cancel"));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // A change of schedule type, by the user or by loadConfiguration, re-runs enableFields so
        // the inputs match the new type.
        cmbType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableFields();
            }
        });
        butSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butSaveActionPerformed(evt);
            }
        });
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(lblType)
                            .add(lblTime)
                            .add(lblDay)
                            .add(lblCron))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(cmbType, 0, 250, Short.MAX_VALUE)
                            .add(tfTime, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                            .add(cmbDay, 0, 250, Short.MAX_VALUE)
                            .add(tfCron, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(butSave)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(butCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblType)
                    .add(cmbType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblTime)
                    .add(tfTime, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblDay)
                    .add(cmbDay, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblCron)
                    .add(tfCron, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(butCancel)
                    .add(butSave))
                .addContainerGap())
        );
        // With the first type, "no job", selected, the enableFields call below starts the form
        // with every input disabled.
        pack();
        enableFields();
    }

    /**
     * Time is used by minutely, hourly, daily and weekday schedules, the day only by weekday, the
     * cron text only by cron expression. The save handler reads tfTime.isEnabled() to decide
     * whether to check the time, so these rules also drive validation.
     */
    private void enableFields() {
        RepConstants.JOB_CLEANUP type = TYPES[cmbType.getSelectedIndex()];
        tfTime.setEnabled(type == RepConstants.JOB_CLEANUP.MINUTELY || type == RepConstants.JOB_CLEANUP.HOURLY
                || type == RepConstants.JOB_CLEANUP.DAILY || type == RepConstants.JOB_CLEANUP.WEEKDAY);
        cmbDay.setEnabled(type == RepConstants.JOB_CLEANUP.WEEKDAY);
        tfCron.setEnabled(type == RepConstants.JOB_CLEANUP.CRON_EXPRESSION);
    }

    /**
     * A proxy is looked up for each call rather than kept; a RemoteException from the lookup goes
     * to the caller's catch.
     */
    private PublicationServiceProxy getProxy() throws RemoteException {
        return ServicesProxyFactory.getPublicationServiceProxy(host, Integer.parseInt(port));
    }

    /**
     * Called once, from the constructor, after the widgets exist.
     */
    private void loadConfiguration() {
        try {
            PublicationServerPreference preference = getProxy().getCleanupJobConfiguration(dbMode, pubDBId);
            // No saved schedule, or one without a type, leaves the form at its defaults and
            // configured false, so saving with "no job" then makes no server call.
            if (preference == null || preference.getScheduleType() == null) return;
            configured = true;
            // Finds the combo index by comparing against each TYPES entry; a type not in TYPES
            // leaves the selection at "no job".
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i] == preference.getScheduleType()) cmbType.setSelectedIndex(i);
            }
            // A negative time and a day of 0 or less mean "not set" and leave the field empty or
            // at its first day; a time of 0 is shown.
            if (preference.getTime() >= 0) tfTime.setText(String.valueOf(preference.getTime()));
            if (preference.getDayOfWeek() > 0) cmbDay.setSelectedIndex(preference.getDayOfWeek() - 1);
            if (preference.getCronExpression() != null) tfCron.setText(preference.getCronExpression());
        } catch (RemoteException ex) {
            JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void butSaveActionPerformed(ActionEvent evt) {
        RepConstants.JOB_CLEANUP type = TYPES[cmbType.getSelectedIndex()];
        // Values sent when a field does not apply: time -1, day and cron null. A cron schedule
        // therefore reaches the server with time -1.
        int time = -1;
        String day = null;
        String cron = null;
        if (tfTime.isEnabled()) {
            // Allowed time ranges: minutely 1 to 59, hourly 1 to 12, daily and weekday 0 to 23.
            // Example: hourly with the text "15" parses to 15, above 12, so the range message
            // shows 1 and 12 and nothing is saved.
            int min = type == RepConstants.JOB_CLEANUP.MINUTELY || type == RepConstants.JOB_CLEANUP.HOURLY ? 1 : 0;
            int max = type == RepConstants.JOB_CLEANUP.MINUTELY ? 59 : (type == RepConstants.JOB_CLEANUP.HOURLY ? 12 : 23);
            try {
                time = Integer.parseInt(tfTime.getText().trim());
            } catch (NumberFormatException ex) {
                time = -1;
            }
            if (time < min || time > max) {
                JOptionPane.showMessageDialog(this, Messages.getMessage("pub_db_pref_value_range", new Object[] { min, max }), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The day goes to the server as the name shown in the combo, not as a number.
        if (type == RepConstants.JOB_CLEANUP.WEEKDAY) day = (String) cmbDay.getSelectedItem();
        if (type == RepConstants.JOB_CLEANUP.CRON_EXPRESSION) {
            cron = tfCron.getText().trim();
            // Checked with the Quartz parser before any server call, so an expression it rejects
            // never reaches the server.
            if (!CronExpression.isValidExpression(cron)) {
                JOptionPane.showMessageDialog(this, Messages.getString("pub_db_pref_cron_invalid"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        try {
            // Any real schedule type is sent as the new configuration. "No job" removes the job
            // only when one was loaded; otherwise the dialog closes without a server call.
            if (type != RepConstants.JOB_CLEANUP.NO_SELECTEION) {
                getProxy().configureCleanupJob(dbMode, pubDBId, new PublicationServerPreference(type, day, time, cron), repGroup);
            } else if (configured) {
                getProxy().removeCleanupJob(dbMode, pubDBId, repGroup);
            }
        } catch (RemoteException ex) {
            // A failed call keeps the dialog open with its values so the user can retry or cancel.
            JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after a successful call or when there was nothing to send.
        dispose();
    }

    private JButton butCancel;
    private JButton butSave;
    private JComboBox cmbDay;
    private JComboBox cmbType;
    private JLabel lblCron;
    private JLabel lblDay;
    private JLabel lblTime;
    private JLabel lblType;
    private JTextField tfCron;
    private JTextField tfTime;
}
