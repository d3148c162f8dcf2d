/*
 * Drives a modal three-step wizard that builds a replication schedule and sends it to a server.
 * The first step picks the task type (synchronize or snapshot) and the kind of schedule
 * (continuous, daily, weekly, monthly or cron). The second step shows the matching settings card,
 * and the third shows a summary. The Next and Back handlers move between the cards of one
 * CardLayout and track the step in the displayed field. They check the input before the summary is
 * shown. On Finish, submit reads the same widgets again and calls either the publication proxy or
 * the subscription proxy, chosen by isMMR. It disables the window's close button while the remote
 * call runs.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.CardLayout;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultButtonModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.quartz.CronExpression;

/**
 * 
 * This class models on Task Scheduler Wizard.
 * 
 */
@SuppressWarnings("serial")
public class SchedulerWizardForm extends javax.swing.JDialog {

	/**
	 * Creates new form SchedulerWizardForm.
	 * 
	 * @param parent
	 *            JFrame parent.
	 * @param subHost
	 *            Subscriber Database Host.
	 * @param subPort
	 *            Listening Port of Subscriber Database.
	 * @param subId
	 *            Subscription ID
	 * @param repGroup
	 *            Replication Group Enumeration.
	 */
	public SchedulerWizardForm(JFrame parent, String subHost, int subPort,
			String subId, RepConstants.REPLICATION_GROUP repGroup) {
		// Modal dialog: input to the parent frame is blocked while the wizard is open. The host,
		// port and id are stored before initComponents because setReplicationOptions and submit
		// read them later.
		super(parent, true);
		this.subHost = subHost;
		this.subPort = subPort;
		this.id = subId;
		// This flag is fixed for the dialog's lifetime. It selects the publication proxy over the
		// subscription proxy in submit, and it hides the snapshot choice below.
		this.isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
		// All widgets are created here, so this must run before anything touches jrSnap, jrSync or
		// the spinners. Centring comes after it because pack inside initComponents fixes the
		// dialog size the centring uses.
		initComponents();
		this.setLocationRelativeTo(parent);
		if (!this.isMMR) {
			// For non-MMR groups, the server is asked which replication type the subscription has,
			// and the task-type buttons are adjusted to match.
			setReplicationOptions();
		} else {
			// Disable Snapshot option
			jrSnap.setEnabled(false);
			// jrSync is selected by default in initComponents, so with snapshot hidden an MMR
			// wizard keeps synchronize. submit always sends PubSchedulerJobType.synchronize for
			// MMR anyway.
			jrSnap.setVisible(false);
		}
	}

	/**
	 * This method is executed when the form opens up, Application goes into Non
	 * UI mode to determine the replication option of specified subscription.
	 */
	private void setReplicationOptions() {

		// The lookup is placed in the doNonUILogic hook of a SwingWorkerThread built around this
		// dialog. All reactions, including the error dialogs and dispose, also happen inside that
		// hook, because doUIUpdateLogic is empty.
		SwingWorkerThread swt = new SwingWorkerThread(this) {

			// Gets the subscription proxy for subHost and subPort and asks it for the replication
			// type of id. The result decides between three outcomes: snapshot only, leave the
			// defaults, or abort the wizard.
			protected void doNonUILogic() throws RuntimeException {
				try {
					String replicationType = ServicesProxyFactory
							.getSubscriptionServiceProxy(subHost, subPort)
							.getReplicationTypeFor(id);
					if (replicationType != null) {
						// "S" forces the snapshot choice. Selecting jrSnap in typeButtonGroup
						// clears jrSync, and disabling jrSync stops the user from switching back,
						// so jobType in submit becomes snapshot.
						if (replicationType.equals("S")) {
							jrSnap.setSelected(true);
							// Disable synchronize option, In case of scheduled
							// replication snapshot is the only option.
							jrSync.setEnabled(false);
						} else if (!replicationType
								.equals("T")) {
							// The same error message is used for an unknown code and for a null
							// code in the else branch below.
							JOptionPane.showMessageDialog(SchedulerWizardForm.this,
									Messages
											.getString("subscription.replication_type_error"),
									SchedulerWizardForm.this.getTitle(),
									JOptionPane.ERROR_MESSAGE);
							// The wizard cannot build a valid schedule for an unrecognised type,
							// so it closes instead of letting the user continue.
							SchedulerWizardForm.this.dispose();
						}
					} else {
						// Show error message
						JOptionPane.showMessageDialog(SchedulerWizardForm.this,
								Messages
										.getString("subscription.replication_type_error"),
								SchedulerWizardForm.this.getTitle(),
								JOptionPane.ERROR_MESSAGE);
						// A null type also ends the wizard, after the same message as an unknown
						// code.
						SchedulerWizardForm.this.dispose();
					}
				} catch (java.rmi.RemoteException ex) {
					// A remote failure shows the fixed GE036 message rather than the exception
					// text, and then closes the wizard.
					JOptionPane.showMessageDialog(SchedulerWizardForm.this,
							Messages.getString("GE036"), SchedulerWizardForm.this
									.getTitle(), JOptionPane.ERROR_MESSAGE);
					SchedulerWizardForm.this.dispose();
				} catch (RepException ex) {
					// Only the no-subscription error code shows the server's own message. Every
					// other RepException gets the generic scheduler-initialisation message. Both
					// paths fall through to the dispose below.
					if (ex.getErrorCode().equals(
							"subscription.no_subscription"))
						JOptionPane.showMessageDialog(SchedulerWizardForm.this,
								ex.getMessage(), SchedulerWizardForm.this
										.getTitle(), JOptionPane.ERROR_MESSAGE);
					else
						JOptionPane
								.showMessageDialog(
										SchedulerWizardForm.this,
										Messages
												.getString("subscription.scheduler_initialization_error"),
										SchedulerWizardForm.this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
					// The dispose follows the if/else, so the wizard closes whichever message was
					// shown.
					SchedulerWizardForm.this.dispose();
				}
			}

			// Left empty because all UI work for this lookup is done directly in doNonUILogic.
			@Override
			protected void doUIUpdateLogic() throws RuntimeException {

			}
		};
		swt.start();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The two button groups are created first so the radio buttons can be added to them below.
        // isSelected depends on every radio button having a group.
        typeButtonGroup = new javax.swing.ButtonGroup();
        performButtonGroup = new javax.swing.ButtonGroup();
        cards = new javax.swing.JPanel();
        mainPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jrSync = new javax.swing.JRadioButton();
        jrSnap = new javax.swing.JRadioButton();
        jLabel2 = new javax.swing.JLabel();
        jrDaily = new javax.swing.JRadioButton();
        jrWeekly = new javax.swing.JRadioButton();
        jrMonthly = new javax.swing.JRadioButton();
        jrCron = new javax.swing.JRadioButton();
        jrContinously = new javax.swing.JRadioButton();
        jSeparator2 = new javax.swing.JSeparator();
        continouslyPanel = new javax.swing.JPanel();
        secondsSpinner = new javax.swing.JSpinner();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextArea2 = new javax.swing.JTextArea();
        dailyPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        spinner = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        weeklyPanel = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        spinner1 = new javax.swing.JSpinner();
        jLabel9 = new javax.swing.JLabel();
        cbMonday = new javax.swing.JCheckBox();
        cbTuesday = new javax.swing.JCheckBox();
        cbWednesday = new javax.swing.JCheckBox();
        cbThursday = new javax.swing.JCheckBox();
        cbFriday = new javax.swing.JCheckBox();
        cbSaturday = new javax.swing.JCheckBox();
        cbSunday = new javax.swing.JCheckBox();
        jLabel10 = new javax.swing.JLabel();
        monthlyPanel = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        spinner2 = new javax.swing.JSpinner();
        daySpinner = new javax.swing.JSpinner();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        cbJan = new javax.swing.JCheckBox();
        cbFeb = new javax.swing.JCheckBox();
        cbMar = new javax.swing.JCheckBox();
        cbApr = new javax.swing.JCheckBox();
        cbMay = new javax.swing.JCheckBox();
        cbJun = new javax.swing.JCheckBox();
        cbJul = new javax.swing.JCheckBox();
        cbAug = new javax.swing.JCheckBox();
        cbSep = new javax.swing.JCheckBox();
        cbOct = new javax.swing.JCheckBox();
        cbNov = new javax.swing.JCheckBox();
        cbDec = new javax.swing.JCheckBox();
        cronPanel = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        cronTextField = new javax.swing.JTextField();
        jsCron = new javax.swing.JScrollPane();
        jTableCron = new javax.swing.JTable();
        finishPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        summaryTextArea = new javax.swing.JTextArea();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();

        // DISPOSE_ON_CLOSE is the starting close operation. setCloseOpertion later switches
        // between this and DO_NOTHING_ON_CLOSE, and formWindowClosing checks which one is in
        // force.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.getString("sch_wizard_title"));
        setResizable(false);
        // Routes the window's close button through formWindowClosing, so the close operation set
        // by setCloseOpertion is honoured.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The cards panel holds seven named cards: main, continously, daily, weekly, monthly, cron
        // and finish. The Back and Next handlers switch between them using exactly these names.
        cards.setLayout(new java.awt.CardLayout());

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_schedule_cat")));
        jLabel1.setText(Messages.getString("sch_wizard_label_type_task"));

        // jrSync and jrSnap share typeButtonGroup, so at most one task type is selected. jrSync
        // starts selected, so a task type is set even before the server answers.
        typeButtonGroup.add(jrSync);
        jrSync.setSelected(true);
        jrSync.setText(Messages.getString("sch_wizard_label_syncronize"));
        jrSync.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        typeButtonGroup.add(jrSnap);
        jrSnap.setText(Messages.getString("sch_wizard_label_snapshot"));
        jrSnap.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        jLabel2.setText(Messages.getString("sch_wizard_label_peform_task"));

        // The five schedule buttons share performButtonGroup. The Next, Back, submit and
        // getSummary code all branch on which of them is selected.
        performButtonGroup.add(jrDaily);
        jrDaily.setText(Messages.getString("sch_wizard_label_daily"));
        jrDaily.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        performButtonGroup.add(jrWeekly);
        jrWeekly.setText(Messages.getString("sch_wizard_label_weekly"));
        jrWeekly.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        performButtonGroup.add(jrMonthly);
        jrMonthly.setText(Messages.getString("sch_wizard_label_monthly"));
        jrMonthly.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        performButtonGroup.add(jrCron);
        jrCron.setText(Messages.getString("sch_wizard_label_corn_exp"));
        jrCron.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        performButtonGroup.add(jrContinously);
        // Continuous is the default schedule, so the summary built during initComponents describes
        // a continuous task at the spinner's starting interval.
        jrContinously.setSelected(true);
        jrContinously.setText(Messages.getString("sch_wizard_label_continous"));
        jrContinously.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Uses the swing-layout GroupLayout from org.jdesktop.layout rather than the one in
        // javax.swing. The task-type buttons sit on one row above the separator, and the five
        // schedule buttons are stacked below it.
        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jrDaily)
                            .add(jrWeekly)
                            .add(jrMonthly)
                            .add(jrCron)
                            .add(jrContinously)))
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jrSync)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jrSnap))
                    .add(jLabel1)
                    .add(jLabel2))
                .addContainerGap(334, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jrSync)
                    .add(jrSnap))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel2)
                .add(14, 14, 14)
                .add(jrContinously)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jrDaily)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jrWeekly)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jrMonthly)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jrCron)
                .addContainerGap(19, Short.MAX_VALUE))
        );
        // main is the first card added, and CardLayout shows its first card at start. This matches
        // displayed starting at SELECT_TYPE.
        cards.add(mainPanel, "main");

        continouslyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_cont_task")));
        secondsSpinner.setFont(new java.awt.Font("Tahoma", 0, 11));
        // Interval in seconds: starts at 10, minimum 1, no upper bound (null maximum), step 1.
        secondsSpinner.setModel(new javax.swing.SpinnerNumberModel(new Integer(10), new Integer(1), null, new Integer(1)));
        // Reaches into the spinner's default editor to get the formatter of its text field. The
        // cast assumes the editor a JSpinner creates for a number model, which is a DefaultEditor
        // subclass.
        javax.swing.JSpinner.DefaultEditor editor = (javax.swing.JSpinner.DefaultEditor)secondsSpinner.getEditor();
        javax.swing.JFormattedTextField ftf = editor.getTextField();
        javax.swing.JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
        javax.swing.text.DefaultFormatter df = (javax.swing.text.DefaultFormatter)formatter;
        // With allowsInvalid false, an edit that leaves the text unparseable is refused as it is
        // typed, not only when it is committed.
        df.setAllowsInvalid(false);

        jLabel17.setText(Messages.getString("sch_wizard_label_inteval"));
        jScrollPane3.setBorder(null);
        jScrollPane3.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // The info text is shown in a read-only, word-wrapped text area with the dialog's
        // background and font, so it reads like a multi-line label. Its scroll pane has both
        // scroll bars disabled.
        jTextArea2.setBackground(getBackground());
        jTextArea2.setColumns(23);
        jTextArea2.setEditable(false);
        jTextArea2.setFont(getFont());
        jTextArea2.setLineWrap(true);
        jTextArea2.setRows(5);
        jTextArea2.setText(Messages.getString("sch_wizard_inteval_info"));
        jTextArea2.setWrapStyleWord(true);
        jScrollPane3.setViewportView(jTextArea2);

        org.jdesktop.layout.GroupLayout continouslyPanelLayout = new org.jdesktop.layout.GroupLayout(continouslyPanel);
        continouslyPanel.setLayout(continouslyPanelLayout);
        continouslyPanelLayout.setHorizontalGroup(
            continouslyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(continouslyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(continouslyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, continouslyPanelLayout.createSequentialGroup()
                        .add(jLabel17)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(secondsSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 78, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(continouslyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel18)
                    .add(jLabel19)))
        );
        continouslyPanelLayout.setVerticalGroup(
            continouslyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(continouslyPanelLayout.createSequentialGroup()
                .add(39, 39, 39)
                .add(continouslyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(secondsSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(continouslyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(continouslyPanelLayout.createSequentialGroup()
                        .add(67, 67, 67)
                        .add(jLabel18)
                        .add(106, 106, 106)
                        .add(jLabel19)
                        .add(14, 14, 14))
                    .add(continouslyPanelLayout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                        .addContainerGap()))
            )
        );
        // The continuous card is the one Next opens when jrContinously is selected.
        cards.add(continouslyPanel, "continously");

        dailyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_daily_task")));
        jLabel3.setText(Messages.getString("sch_wizard_label_time"));

        jLabel4.setText(Messages.getString("sch_wizard_lable_start_time"));
        // Starts at the current date and time. The editor shows only hour, minute and AM/PM.
        // submit later reads just HOUR_OF_DAY and MINUTE, so the date part carried by the value is
        // ignored.
        spinner.setModel(new javax.swing.SpinnerDateModel());
        spinner.setValue(new java.util.Date());
        // "hh:mm a" is a 12-hour clock. For example, 02:30 PM shown here becomes HOUR_OF_DAY 14
        // and MINUTE 30 when submit reads it through Calendar.
        spinner.setEditor(new javax.swing.JSpinner.DateEditor(spinner, "hh:mm a"));
        jLabel5.setText(Messages.getString("sch_wizard_lable_info"));

        org.jdesktop.layout.GroupLayout dailyPanelLayout = new org.jdesktop.layout.GroupLayout(dailyPanel);
        dailyPanel.setLayout(dailyPanelLayout);
        dailyPanelLayout.setHorizontalGroup(
            dailyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dailyPanelLayout.createSequentialGroup()
                .add(dailyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(dailyPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(dailyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel3)
                            .add(dailyPanelLayout.createSequentialGroup()
                                .add(jLabel4)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(spinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                    .add(dailyPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel5)))
                .addContainerGap(210, Short.MAX_VALUE))
        );
        dailyPanelLayout.setVerticalGroup(
            dailyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dailyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dailyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(spinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(21, 21, 21)
                .add(jLabel5)
                .addContainerGap(107, Short.MAX_VALUE))
        );
        // The daily card has only the start-time spinner, so Next performs no extra check for it.
        cards.add(dailyPanel, "daily");

        weeklyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_weekly_task")));
        jLabel6.setText(Messages.getString("sch_wizard_label_weekly_time"));

        jLabel8.setText(Messages.getString("sch_wizard_lable_weekly_start_time"));
        // The weekly start time works the same way as the daily spinner: now by default, shown as
        // "hh:mm a", only hour and minute used.
        spinner1.setModel(new javax.swing.SpinnerDateModel());
        spinner1.setValue(new java.util.Date());
        spinner1.setEditor(new javax.swing.JSpinner.DateEditor(spinner1, "hh:mm a"));
        jLabel9.setText(Messages.getString("sch_wizard_lable_weekly_days"));
        // The checkbox labels are fixed English text. getSummary appends its own literal day names
        // in the same Monday-to-Sunday order.
        cbMonday.setText("Monday");
        cbMonday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbTuesday.setText("Tuesday");
        cbTuesday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbWednesday.setText("Wednesday");
        cbWednesday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbThursday.setText("Thursday");
        cbThursday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbFriday.setText("Friday");
        cbFriday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbSaturday.setText("Saturday");
        cbSaturday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbSunday.setText("Sunday");
        cbSunday.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        jLabel10.setText(Messages.getString("sch_wizard_lable_weekly_info"));

        org.jdesktop.layout.GroupLayout weeklyPanelLayout = new org.jdesktop.layout.GroupLayout(weeklyPanel);
        weeklyPanel.setLayout(weeklyPanelLayout);
        weeklyPanelLayout.setHorizontalGroup(
            weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(weeklyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel6)
                    .add(weeklyPanelLayout.createSequentialGroup()
                        .add(jLabel8)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spinner1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(weeklyPanelLayout.createSequentialGroup()
                        .add(weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbMonday)
                            .add(cbTuesday)
                            .add(cbWednesday))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbFriday)
                            .add(cbSaturday)
                            .add(cbSunday)
                            .add(cbThursday)))
                    .add(jLabel9)
                    .add(jLabel10))
                .addContainerGap(69, Short.MAX_VALUE))
        );
        weeklyPanelLayout.setVerticalGroup(
            weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(weeklyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(spinner1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(19, 19, 19)
                .add(jLabel9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(weeklyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(weeklyPanelLayout.createSequentialGroup()
                        .add(cbMonday)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbTuesday)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbWednesday))
                    .add(weeklyPanelLayout.createSequentialGroup()
                        .add(cbThursday)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbFriday)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbSaturday)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbSunday)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel10)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The weekly card is validated on Next: at least one day must be ticked.
        cards.add(weeklyPanel, "weekly");

        monthlyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_monthly_task")));
        jLabel11.setText(Messages.getString("sch_wizard_label_monthly_time"));

        jLabel12.setText(Messages.getString("sch_wizard_lable_monthly_start_time"));
        // No setValue call here. A default SpinnerDateModel already starts at the current date and
        // time.
        spinner2.setModel(new javax.swing.SpinnerDateModel());
        spinner2.setEditor(new javax.swing.JSpinner.DateEditor(spinner2, "hh:mm a"));
        daySpinner.setFont(new java.awt.Font("Tahoma", 0, 11));
        // Day of month from 1 to 31, starting at today's day. For example, opening the wizard on
        // the 31st starts at 31, which submit rejects if February, April, June, September or
        // November is ticked.
        daySpinner.setModel(new javax.swing.SpinnerNumberModel(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 1, 31, 1));
        jLabel13.setText(Messages.getString("sch_wizard_lable_monthly_days"));

        jLabel14.setText(Messages.getString("sch_wizard_lable_monthly_months"));
        cbJan.setText("January");
        cbJan.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbFeb.setText("February");
        cbFeb.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbMar.setText("March");
        cbMar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbApr.setText("April");
        cbApr.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbMay.setText("May");
        cbMay.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbJun.setText("June");
        cbJun.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbJul.setText("July");
        cbJul.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbAug.setText("August");
        cbAug.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbSep.setText("September");
        cbSep.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbOct.setText("October");
        cbOct.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbNov.setText("November");
        cbNov.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbDec.setText("December");
        cbDec.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout monthlyPanelLayout = new org.jdesktop.layout.GroupLayout(monthlyPanel);
        monthlyPanel.setLayout(monthlyPanelLayout);
        monthlyPanelLayout.setHorizontalGroup(
            monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(monthlyPanelLayout.createSequentialGroup()
                .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(monthlyPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbJan)
                            .add(cbFeb)
                            .add(cbMar))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbApr)
                            .add(cbMay)
                            .add(cbJun))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbJul)
                            .add(cbAug)
                            .add(cbSep))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbOct)
                            .add(cbNov)
                            .add(cbDec)))
                    .add(monthlyPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jLabel14))
                    .add(monthlyPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jLabel11))
                    .add(monthlyPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel12)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spinner2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(monthlyPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel13)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(daySpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(165, Short.MAX_VALUE))
        );
        // Gives all twelve month checkboxes one width, so the four columns of three months line
        // up.
        monthlyPanelLayout.linkSize(new java.awt.Component[] {cbApr, cbAug, cbDec, cbFeb, cbJan, cbJul, cbJun, cbMar, cbMay, cbNov, cbOct, cbSep}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        monthlyPanelLayout.setVerticalGroup(
            monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(monthlyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel11)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel12)
                    .add(spinner2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel13)
                    .add(daySpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(10, 10, 10)
                .add(jLabel14)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbJan)
                    .add(cbApr)
                    .add(cbJul)
                    .add(cbOct))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbFeb)
                    .add(cbMay)
                    .add(cbAug)
                    .add(cbNov))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(monthlyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbMar)
                    .add(cbJun)
                    .add(cbSep)
                    .add(cbDec))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The monthly card is validated in two places. Next requires at least one month, and
        // submit checks the day against the length of each chosen month.
        cards.add(monthlyPanel, "monthly");

        cronPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_cron_task")));
        jLabel15.setText(Messages.getString("sch_wizard_label_cron_expr"));

        jsCron.setBorder(null);
        // A read-only help table of sample Quartz cron expressions and their meanings. The fields
        // run seconds, minutes, hours, day-of-month, month, day-of-week and an optional year.
        jTableCron.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"0 0 12 * * ?", "Fire at 12pm (noon) every day."},
                {"0 15 10 * * ? 2005", "Fire at 10:15am every day during the year 2005."},
                {"0 0-5 14 * * ?", "Fire every minute starting at 2pm and ending at 2:05pm, every day."},
                {"0 10,44 14 ? 3 WED", "Fire at 2:10pm and at 2:44pm every Wednesday in the month of March."},
                {"0 15 10 ? * MON-FRI", "Fire at 10:15am every Monday, Tuesday, Wednesday, Thursday and Friday."},
                {"0 15 10 15 * ?", "Fire at 10:15am on the 15th day of every month."}
            },
            new String []{
                "Expression", "Meaning"
            }
        ) {
            // Both columns report String as their class, so the default text renderer is used. The
            // array is indexed by column, so it must match the two column names.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            // Every cell returns false from isCellEditable, so the examples cannot be changed in
            // place.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // With auto-resize off, the preferred widths set next are kept as they are instead of
        // being squeezed into the viewport. Wide rows can then be scrolled horizontally.
        jTableCron.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Must run after the model is set, because it measures the rendered width of every
        // existing row.
        adjustTableColumnWidth();
        // Column reordering is disabled, so the expression column stays first.
        jTableCron.getTableHeader().setReorderingAllowed(false);
        jsCron.setViewportView(jTableCron);

        org.jdesktop.layout.GroupLayout cronPanelLayout = new org.jdesktop.layout.GroupLayout(cronPanel);
        cronPanel.setLayout(cronPanelLayout);
        cronPanelLayout.setHorizontalGroup(
            cronPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(cronPanelLayout.createSequentialGroup()
                .add(jLabel15)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cronTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE))
            .add(cronPanelLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jsCron, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
                .add(10, 10, 10))
        );
        cronPanelLayout.setVerticalGroup(
            cronPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(cronPanelLayout.createSequentialGroup()
                .add(cronPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel15)
                    .add(cronTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jsCron, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The cron card is validated on Next: the text must be non-blank and accepted by Quartz's
        // CronExpression parser.
        cards.add(cronPanel, "cron");

        finishPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sch_wizard_label_finish_summary")));
        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        summaryTextArea.setBackground(getBackground());
        summaryTextArea.setColumns(20);
        summaryTextArea.setEditable(false);
        summaryTextArea.setFont(getFont());
        summaryTextArea.setLineWrap(true);
        summaryTextArea.setRows(5);
        // Fills the summary from the default selections. getSummary reads jrSnap, jrSync, the
        // schedule buttons and secondsSpinner, which are all created and configured earlier in
        // this method. Next rebuilds the text before the finish card is shown.
        summaryTextArea.setText(getSummary());
        summaryTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(summaryTextArea);

        org.jdesktop.layout.GroupLayout finishPanelLayout = new org.jdesktop.layout.GroupLayout(finishPanel);
        finishPanel.setLayout(finishPanelLayout);
        finishPanelLayout.setHorizontalGroup(
            finishPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(finishPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 505, Short.MAX_VALUE)
                .addContainerGap())
        );
        finishPanelLayout.setVerticalGroup(
            finishPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)
        );
        // The finish card holds only the summary. Next relabels itself Finish when this card is
        // shown.
        cards.add(finishPanel, "finish");

        backButton.setText(Messages.getString("sch_wizard_button_back"));
        // Back starts disabled because the first step has nothing before it. Next enables it on
        // the first move forward, and Back disables it again on returning.
        backButton.setEnabled(false);
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });

        nextButton.setText(Messages.getString("sch_wizard_button_next"));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        jButton3.setText(Messages.getString("sch_wizard_button_Cancel"));
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(cards, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 597, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(296, Short.MAX_VALUE)
                .add(backButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(nextButton)
                .add(14, 14, 14)
                .add(jButton3)
                .addContainerGap())
        );

        // Back, Next and Cancel are linked to one width, so relabelling Next does not change the
        // row's layout.
        layout.linkSize(new java.awt.Component[] {backButton, jButton3, nextButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(cards, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 244, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButton3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(backButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(nextButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // pack computes the dialog size from the layouts. The constructor centres the dialog only
        // after this call.
        pack();
    }//GEN-END:initComponents

	/**
	 * Disposes only when the close operation is not DO_NOTHING_ON_CLOSE, so the close button does
	 * nothing while submit has set it that way. Otherwise the explicit dispose repeats what
	 * DISPOSE_ON_CLOSE already does.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		if (this.getDefaultCloseOperation() != JFrame.DO_NOTHING_ON_CLOSE) {
			this.dispose();
		}
	}// GEN-LAST:event_formWindowClosing

	/**
	 * Cancel closes the dialog at any step without saving. It does not consult the close operation
	 * that setCloseOpertion sets.
	 */
	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButton3ActionPerformed
		this.dispose();
	}// GEN-LAST:event_jButton3ActionPerformed

	/**
	 * Steps back through the three-step state held in displayed. On the first step it does
	 * nothing. From the settings card it returns to main and disables Back. From the summary it
	 * reopens the settings card for the chosen schedule.
	 */
	private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_backButtonActionPerformed
		CardLayout cl = (CardLayout) (cards.getLayout());
		if (displayed == SELECT_TYPE) {

		} else if (displayed == SET_SCHEDULER) {
			cl.show(cards, "main");
			backButton.setEnabled(false);
			displayed = SELECT_TYPE;

		} else if (displayed == SHOW_SUMMARY) {

			// jrDaily.isSelected() and the isSelected helper read the same state here, because the
			// buttons belong to performButtonGroup.
			if (jrDaily.isSelected()) {
				cl.show(cards, "daily");
			} else if (jrWeekly.isSelected()) {
				cl.show(cards, "weekly");
			} else if (jrMonthly.isSelected()) {
				cl.show(cards, "monthly");
			} else if (isSelected(jrCron)) {
				cl.show(cards, "cron");
			} else if (isSelected(jrContinously)) {
				cl.show(cards, "continously");
			}
			// Restores the label that the forward move to the summary replaced with Finish, so the
			// next press validates again instead of submitting.
			nextButton.setText("Next >");
			displayed = SET_SCHEDULER;
		}
	}// GEN-LAST:event_backButtonActionPerformed

	/**
	 * Steps forward through the same three-step state. From main it opens the settings card for
	 * the chosen schedule. From settings it validates and shows the summary. From the summary it
	 * submits.
	 */
	private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_nextButtonActionPerformed
		CardLayout cl = (CardLayout) (cards.getLayout());
		// Exactly one schedule button is selected, because jrContinously starts selected within
		// its group. One card is therefore always shown.
		if (displayed == SELECT_TYPE) {
			if (isSelected(jrDaily)) {
				cl.show(cards, "daily");
			} else if (isSelected(jrWeekly)) {
				cl.show(cards, "weekly");
			} else if (isSelected(jrMonthly)) {
				cl.show(cards, "monthly");
			} else if (isSelected(jrCron)) {
				cl.show(cards, "cron");
			} else if (isSelected(jrContinously)) {
				cl.show(cards, "continously");
			}
			// Back is enabled once the wizard leaves the first card, and it stays enabled until
			// Back returns to main.
			backButton.setEnabled(true);
			displayed = SET_SCHEDULER;
		} else if (displayed == SET_SCHEDULER) {

			// The monthly check only proves that at least one month is ticked. It builds the same
			// comma list as submit and tests whether it is empty. For example, with no month
			// ticked, monthString stays "" and the error is shown.
			if (isSelected(jrMonthly)) {
				Date date = (Date) spinner2.getValue();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				String[] months = new String[12];
				Integer dayOfMonth = (Integer) daySpinner.getValue();
				if (cbJan.isSelected()) {
					months[0] = "JAN";
				}
				if (cbFeb.isSelected()) {
					months[1] = "FEB";
				}
				if (cbMar.isSelected()) {
					months[2] = "MAR";
				}
				if (cbApr.isSelected()) {
					months[3] = "APR";
				}
				if (cbMay.isSelected()) {
					months[4] = "MAY";
				}
				if (cbJun.isSelected()) {
					months[5] = "JUN";
				}
				if (cbJul.isSelected()) {
					months[6] = "JUL";
				}
				if (cbAug.isSelected()) {
					months[7] = "AUG";
				}
				if (cbSep.isSelected()) {
					months[8] = "SEP";
				}
				if (cbOct.isSelected()) {
					months[9] = "OCT";
				}
				if (cbNov.isSelected()) {
					months[10] = "NOV";
				}
				if (cbDec.isSelected()) {
					months[11] = "DEC";
				}
				String monthString = "";
				// Selected months are joined in calendar order, each followed by a comma. For
				// example, January and July give "JAN,JUL,".
				for (int i = 0; i < months.length; i++) {
					if (months[i] != null) {
						monthString += months[i] + ",";
					}
				}
				if (monthString.length() == 0) {
					JOptionPane.showMessageDialog(this, Messages
							.getString("sch_wizard_month_req"), this.getTitle(),
							JOptionPane.ERROR_MESSAGE);
					// Re-enables the close button and returns, leaving the wizard on the monthly
					// card so the user can tick a month.
					setCloseOpertion(true);
					return;
				}
			} else if (isSelected(jrWeekly)) {

				// The weekly check mirrors the monthly one. A day list is built only to reject an
				// empty selection.
				Date date = (Date) spinner1.getValue();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				String[] days = new String[7];
				if (cbMonday.isSelected()) {
					days[0] = "MON";
				}
				if (cbTuesday.isSelected()) {
					days[1] = "TUE";
				}
				if (cbWednesday.isSelected()) {
					days[2] = "WED";
				}
				if (cbThursday.isSelected()) {
					days[3] = "THU";
				}
				if (cbFriday.isSelected()) {
					days[4] = "FRI";
				}
				if (cbSaturday.isSelected()) {
					days[5] = "SAT";
				}
				if (cbSunday.isSelected()) {
					days[6] = "SUN";
				}
				String dayString = "";
				// Ticked days are joined Monday first. For example, Monday and Friday give
				// "MON,FRI,", and nothing ticked gives "".
				for (int i = 0; i < days.length; i++) {
					if (days[i] != null) {
						dayString += days[i] + ",";
					}
				}
				if (dayString.length() == 0) {
					JOptionPane.showMessageDialog(this, Messages
							.getString("sch_wizard_day_req"), this.getTitle(),
							JOptionPane.ERROR_MESSAGE);
					// On an empty day list, the close button is re-enabled and the wizard stays on
					// the weekly card.
					setCloseOpertion(true);
					return;
				}
			}

			// The cron text is checked twice. A blank entry is refused, and then Quartz's
			// CronExpression constructor parses the trimmed text. The object is thrown away; only
			// the ParseException matters.
			if (isSelected(jrCron)) {
				if (this.cronTextField.getText().trim().length() <= 0) {
					JOptionPane.showMessageDialog(this, Messages
							.getString("sch_wizard_cron_expr_req"), this
							.getTitle(), JOptionPane.ERROR_MESSAGE);
					// moveCaretPosition moves the caret to the start while keeping the mark. This
					// selects the text between the old caret and position 0, so the user can
					// retype it.
					cronTextField.moveCaretPosition(0);
					return;
				} else {
					try {
						new CronExpression(cronTextField.getText().trim());
					} catch (ParseException ex) {

						JOptionPane.showMessageDialog(this, Messages
								.getString("sch_wizard_cron_expr_invalid"), this
								.getTitle(), JOptionPane.ERROR_MESSAGE);
						cronTextField.moveCaretPosition(0);
						return;
					}
				}
			} else if (isSelected(jrContinously)) {
				try {
					// commitEdit pushes the text typed in the spinner's field into its model, so
					// getSummary and submit read the value the user sees. It throws ParseException
					// when the text cannot be turned into a valid value.
					secondsSpinner.commitEdit();
				} catch (ParseException ex) {
					JOptionPane.showMessageDialog(this, Messages
							.getString("sch_wizard_sec_val_invalid"), this
							.getTitle(), JOptionPane.ERROR_MESSAGE);
					Integer oldValue = (Integer) secondsSpinner.getValue();
					// reset the value to avoid commit again
					JComponent editor = secondsSpinner.getEditor();
					if (editor instanceof JSpinner.DefaultEditor) {
						((JSpinner.DefaultEditor) editor).getTextField()
								.setValue(secondsSpinner.getValue());
					}
					// Stays on the continuous card after a bad interval, without changing
					// displayed.
					return;
				}
			}
			// The summary is rebuilt on every forward move, because Back may have changed any
			// setting. Setting the caret to 0 scrolls the text area back to its first line.
			summaryTextArea.setText(getSummary());
			summaryTextArea.setCaretPosition(0);
			cl.show(cards, "finish");
			// The relabelled button now means submit. Back restores the Next label.
			nextButton.setText("Finish");
			displayed = SHOW_SUMMARY;
		} else if (displayed == SHOW_SUMMARY) {

			// Finish hands the remote calls in submit to a SwingWorkerThread. submit itself
			// disposes the dialog on success and shows errors otherwise. displayed stays at
			// SHOW_SUMMARY, so pressing Finish again submits again.
			SwingWorkerThread swt = new SwingWorkerThread(this) {

				@Override
				protected void doNonUILogic() throws RuntimeException {
					submit();
				}

				@Override
				protected void doUIUpdateLogic() throws RuntimeException {

				}
			};
			swt.start();
		}
	}// GEN-LAST:event_nextButtonActionPerformed

	// Enables / Disables 'X' button on window.
	private void setCloseOpertion(boolean enabled) {
		// true selects DISPOSE_ON_CLOSE and false selects DO_NOTHING_ON_CLOSE. formWindowClosing
		// tests for the second value to decide whether the close button does anything.
		this.setDefaultCloseOperation(enabled == true ? JFrame.DISPOSE_ON_CLOSE
				: JFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * This method submits the current scheduling settings to server.
	 */
	private void submit() {

		// The close button is disabled while remote calls are in progress. It is re-enabled on
		// every early return and after the try block, whether the call succeeded or failed.
		setCloseOpertion(false);

		try {

			PublicationServiceProxy publicationServer = null;
			SubscriptionServiceProxy subscriberServer = null;

			// Exactly one proxy is created. MMR uses the publication service and every other group
			// uses the subscription service. Each branch below calls only the matching one, so the
			// other stays null.
			if (isMMR) {
				publicationServer = ServicesProxyFactory
						.getPublicationServiceProxy(subHost, subPort);
			} else {
				subscriberServer = ServicesProxyFactory
						.getSubscriptionServiceProxy(subHost, subPort);
			}

			// jobType comes from the task-type group and is passed only to subscription calls. MMR
			// calls always use PubSchedulerJobType.synchronize together with
			// REPLICATION_GROUP.MMR.
			RepConstants.JobType jobType = null;
			if (isSelected(jrSnap)) {
				jobType = RepConstants.JobType.snapshot;
			} else if (isSelected(jrSync)) {
				jobType = RepConstants.JobType.synchronize;
			}

			if (isSelected(jrContinously)) {
				// The interval in seconds. The Next handler has already committed it, so the value
				// is at least the model's minimum of 1.
				Integer repeat = (Integer) secondsSpinner.getValue();
				if (isMMR) {
					publicationServer
							.createRealtimeSchedule(
									id,
									RepConstants.PubSchedulerJobType.synchronize,
									repeat,
									RepConstants.REPLICATION_GROUP.MMR);
				} else {
					subscriberServer.createRealtimeSchedule(id, jobType,
							repeat);
				}
			} else if (isSelected(jrDaily)) {
				// Only the time of day is used. For example, a spinner showing 09:05 PM gives
				// MINUTE 5 and HOUR_OF_DAY 21.
				Date date = (Date) spinner.getValue();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// The daily calls pass minute before hour, while the weekly and monthly calls
				// below pass hour before minute. This order has to be kept for each method.
				if (isMMR) {
					publicationServer
							.createDailySchedule(
									id,
									RepConstants.PubSchedulerJobType.synchronize,
									cal
											.get(Calendar.MINUTE),
									cal
											.get(Calendar.HOUR_OF_DAY),
									RepConstants.REPLICATION_GROUP.MMR);
				} else {
					subscriberServer
							.createDailySchedule(
									id,
									jobType,
									cal
											.get(Calendar.MINUTE),
									cal
											.get(Calendar.HOUR_OF_DAY));
				}

			} else if (isSelected(jrWeekly)) {

				Date date = (Date) spinner1.getValue();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				// Rebuilds the same day list as the Next check. Ticking Tuesday and Sunday gives
				// "TUE,SUN," before the trailing comma is removed.
				String[] days = new String[7];
				if (cbMonday.isSelected()) {
					days[0] = "MON";
				}
				if (cbTuesday.isSelected()) {
					days[1] = "TUE";
				}
				if (cbWednesday.isSelected()) {
					days[2] = "WED";
				}
				if (cbThursday.isSelected()) {
					days[3] = "THU";
				}
				if (cbFriday.isSelected()) {
					days[4] = "FRI";
				}
				if (cbSaturday.isSelected()) {
					days[5] = "SAT";
				}
				if (cbSunday.isSelected()) {
					days[6] = "SUN";
				}
				String dayString = "";
				for (int i = 0; i < days.length; i++) {
					if (days[i] != null) {
						dayString += days[i] + ",";
					}
				}
				// Removes the trailing comma, for example "TUE,SUN," becomes "TUE,SUN". This
				// depends on the Next check having ensured at least one day is ticked. With none,
				// lastIndexOf returns -1 and substring would throw.
				dayString = dayString.substring(0, dayString.lastIndexOf(','));

				if (isMMR) {
					publicationServer
							.createWeeklySchedule(
									id,
									RepConstants.PubSchedulerJobType.synchronize,
									cal
											.get(Calendar.HOUR_OF_DAY),
									cal
											.get(Calendar.MINUTE),
									dayString,
									RepConstants.REPLICATION_GROUP.MMR);
				} else {
					subscriberServer.createWeeklySchedule(id, jobType, cal
							.get(Calendar.HOUR_OF_DAY), cal
							.get(Calendar.MINUTE), dayString);
				}

			} else if (isSelected(jrMonthly)) {

				Date date = (Date) spinner2.getValue();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				String[] months = new String[12];
				// The day of month is checked here against the length of each ticked month. Each
				// failure shows the month's label and the day, re-enables the close button and
				// returns without calling the server, so the wizard stays on the summary card.
				Integer dayOfMonth = (Integer) daySpinner.getValue();
				if (cbJan.isSelected()) {
					months[0] = "JAN";
				}
				if (cbFeb.isSelected()) {
					months[1] = "FEB";
					// February allows at most 29, so day 30 or 31 with February ticked is refused.
					// For example, day 30 fails here even if other ticked months have 31 days.
					if (dayOfMonth > 29) {
						// Feb month can have max 29 days.
						JOptionPane
								.showMessageDialog(
										this,
										Messages
												.getMessage(
														"pub_db_schedulder_month_max_day",
														new Object[] { cbFeb.getText(),
														dayOfMonth }),
										this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
						setCloseOpertion(true);
						return;
					}
				}
				if (cbMar.isSelected()) {
					months[2] = "MAR";
				}
				if (cbApr.isSelected()) {
					months[3] = "APR";
					// April allows at most 30. Only day 31 is refused, for example day 31 with
					// April ticked.
					if (dayOfMonth > 30) {
						// Apr month can have max 30 days.
						JOptionPane
								.showMessageDialog(
										this,
										Messages
												.getMessage(
														"pub_db_schedulder_month_max_day",
														new Object[] { cbApr.getText(),
														dayOfMonth }),
										this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
						setCloseOpertion(true);
						return;
					}
				}
				if (cbMay.isSelected()) {
					months[4] = "MAY";
				}
				if (cbJun.isSelected()) {
					months[5] = "JUN";
					// June allows at most 30, with the same refusal of day 31 as April.
					if (dayOfMonth > 30) {
						// Jun month can have max 30 days.
						JOptionPane
								.showMessageDialog(
										this,
										Messages
												.getMessage(
														"pub_db_schedulder_month_max_day",
														new Object[] { cbJun.getText(),
														dayOfMonth }),
										this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
						setCloseOpertion(true);
						return;
					}
				}
				if (cbJul.isSelected()) {
					months[6] = "JUL";
				}
				if (cbAug.isSelected()) {
					months[7] = "AUG";
				}
				if (cbSep.isSelected()) {
					months[8] = "SEP";
					// September allows at most 30, with the same refusal of day 31.
					if (dayOfMonth > 30) {
						// Sep month can have max 30 days.
						JOptionPane
								.showMessageDialog(
										this,
										Messages
												.getMessage(
														"pub_db_schedulder_month_max_day",
														new Object[] { cbSep.getText(),
														dayOfMonth }),
										this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
						setCloseOpertion(true);
						return;
					}
				}
				if (cbOct.isSelected()) {
					months[9] = "OCT";
				}
				if (cbNov.isSelected()) {
					months[10] = "NOV";
					// November allows at most 30, with the same refusal of day 31. January, March,
					// May, July, August, October and December have no check because the spinner's
					// maximum of 31 already fits them.
					if (dayOfMonth > 30) {
						// Nov month can have max 30 days.
						JOptionPane
								.showMessageDialog(
										this,
										Messages
												.getMessage(
														"pub_db_schedulder_month_max_day",
														new Object[] { cbNov.getText(),
														dayOfMonth }),
										this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
						setCloseOpertion(true);
						return;
					}
				}
				if (cbDec.isSelected()) {
					months[11] = "DEC";
				}
				String monthString = "";
				for (int i = 0; i < months.length; i++) {
					if (months[i] != null) {
						monthString += months[i] + ",";
					}
				}
				// Removes the trailing comma, for example "MAR,JUN," becomes "MAR,JUN". The Next
				// check ensured the list is not empty.
				monthString = monthString.substring(0, monthString
						.lastIndexOf(','));

				if (isMMR) {
					publicationServer
							.createMonthlySchedule(
									id,
									RepConstants.PubSchedulerJobType.synchronize,
									cal
											.get(Calendar.HOUR_OF_DAY),
									cal
											.get(Calendar.MINUTE),
									dayOfMonth,
									monthString,
									RepConstants.REPLICATION_GROUP.MMR);
				} else {
					// Sends hour, minute, the day of month and the month list, in that order.
					subscriberServer.createMonthlySchedule(id, jobType, cal
							.get(Calendar.HOUR_OF_DAY), cal
							.get(Calendar.MINUTE), dayOfMonth, monthString);
				}

			} else if (isSelected(jrCron)) {
				// The text is sent as it is in the field, including any surrounding spaces. Only
				// the blank test trims it. Next has already checked that the trimmed text parses.
				String cronExp = cronTextField.getText();

				if (cronExp.trim().length() == 0) {
					JOptionPane.showMessageDialog(this,
							Messages.getString("sch_wizard_cron_expr_req"),
							this.getTitle(), JOptionPane.ERROR_MESSAGE);
					// A blank cron text here re-enables the close button and returns without a
					// server call.
					setCloseOpertion(true);
					return;
				}

				if (isMMR) {
					publicationServer.createCronSchedule(id,
							RepConstants.PubSchedulerJobType.synchronize, cronExp,
							RepConstants.REPLICATION_GROUP.MMR);
				} else {
					subscriberServer.createCronSchedule(id, jobType,
							cronExp);
				}

			}
			// Reached only when the remote call for the selected schedule returned normally. A
			// thrown exception skips the dispose and keeps the wizard open.
			dispose();
		} catch (java.rmi.RemoteException ex) {

			// A remote failure shows the exception's own message after a fixed prefix. The wizard
			// stays on the summary card, so the user can press Finish again or cancel.
			JOptionPane.showMessageDialog(this,
					"Remote Exception occured.\nReason:" + ex.getMessage(),
					this.getTitle(), JOptionPane.ERROR_MESSAGE);
		} catch (com.drararix.replication.common.RepException re) {
			// Server-side RepException messages are shown unchanged.
			JOptionPane.showMessageDialog(this, re.getMessage(), this
					.getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		// Runs after success and after both catches, so the close button is always re-enabled
		// unless an early return already did it.
		setCloseOpertion(true);
	}

	/**
	 * This method gets summary of current scheduling settings.
	 * 
	 * @return Summary of current scheduling settings.
	 */
	private String getSummary() {
		// Builds the summary as "Task " plus the task type, then a blank line and a localised
		// sentence for the selected schedule. Weekly and monthly schedules add one line for each
		// ticked day or month, in calendar order. For example, weekly with Monday and Thursday
		// ticked ends with "Monday\nThursday\n".
		StringBuffer sb = new StringBuffer();
		sb.append("Task ");
		// The type is read from typeButtonGroup. If neither button were selected, only "Task "
		// would be written.
		if (isSelected(jrSnap)) {
			sb.append("Snapshot");
		} else if (isSelected(jrSync)) {
			sb.append("Synchronize");
		}
		if (isSelected(jrContinously)) {
			sb.append("\n\n");
			// Inserts the current spinner value into the continuous message, for example 10 for
			// the default interval.
			sb.append(Messages.getMessage("sch_wizard_sec_sch_info",
					new Object[] { secondsSpinner.getValue() }));
		} else if (isSelected(jrDaily)) {
			Date date = (Date) spinner.getValue();
			// The time is formatted with the same "hh:mm a" pattern as the spinner editor, so the
			// summary matches what the user saw.
			sb.append("\n\n").append(
					Messages.getMessage("sch_wizard_hr_sch_info",
							new Object[] { new SimpleDateFormat("hh:mm a").format(date) }));
		} else if (isSelected(jrWeekly)) {
			Date date = (Date) spinner1.getValue();
			sb.append("\n\n").append(
					Messages.getMessage("sch_wizard_day_sch_info",
							new Object[] { new SimpleDateFormat("hh:mm a").format(date) }));
			if (cbMonday.isSelected()) {
				sb.append("Monday\n");
			}
			if (cbTuesday.isSelected()) {
				sb.append("Tuesday\n");
			}
			if (cbWednesday.isSelected()) {
				sb.append("Wednesday\n");
			}
			if (cbThursday.isSelected()) {
				sb.append("Thursday\n");
			}
			if (cbFriday.isSelected()) {
				sb.append("Friday\n");
			}
			if (cbSaturday.isSelected()) {
				sb.append("Saturday\n");
			}
			if (cbSunday.isSelected()) {
				sb.append("Sunday\n");
			}
		} else if (isSelected(jrMonthly)) {
			Date date = (Date) spinner2.getValue();
			// The monthly sentence receives two arguments: the formatted time and the day-of-month
			// spinner value. The month names are appended after it.
			sb
					.append("\n\n")
					.append(Messages
							.getMessage(
									"sch_wizard_day_mon_sch_info",
									new Object[] { new SimpleDateFormat("hh:mm a")
											.format(date), daySpinner
											.getValue() }));

			if (cbJan.isSelected()) {
				sb.append("January\n");
			}
			if (cbFeb.isSelected()) {
				sb.append("February\n");
			}
			if (cbMar.isSelected()) {
				sb.append("March\n");
			}
			if (cbApr.isSelected()) {
				sb.append("April\n");
			}
			if (cbMay.isSelected()) {
				sb.append("May\n");
			}
			if (cbJun.isSelected()) {
				sb.append("June\n");
			}
			if (cbJul.isSelected()) {
				sb.append("July\n");
			}
			if (cbAug.isSelected()) {
				sb.append("August\n");
			}
			if (cbSep.isSelected()) {
				sb.append("September\n");
			}
			if (cbOct.isSelected()) {
				sb.append("October\n");
			}
			if (cbNov.isSelected()) {
				sb.append("November\n");
			}
			if (cbDec.isSelected()) {
				sb.append("December\n");
			}
		} else if (isSelected(jrCron)) {
			// The cron text is shown as typed, untrimmed, matching what submit sends.
			sb.append("\n\n").append(
					Messages.getMessage("sch_wizard_cron_sch_info",
							new String[] { cronTextField.getText() }));
		}
		return sb.toString();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton backButton;
	/**
	 * Parent of the seven wizard cards. Its layout is cast to CardLayout in both navigation
	 * handlers.
	 */
	private javax.swing.JPanel cards;
	private javax.swing.JCheckBox cbApr;
	private javax.swing.JCheckBox cbAug;
	private javax.swing.JCheckBox cbDec;
	private javax.swing.JCheckBox cbFeb;
	private javax.swing.JCheckBox cbFriday;
	private javax.swing.JCheckBox cbJan;
	private javax.swing.JCheckBox cbJul;
	private javax.swing.JCheckBox cbJun;
	private javax.swing.JCheckBox cbMar;
	private javax.swing.JCheckBox cbMay;
	private javax.swing.JCheckBox cbMonday;
	private javax.swing.JCheckBox cbNov;
	private javax.swing.JCheckBox cbOct;
	private javax.swing.JCheckBox cbSaturday;
	private javax.swing.JCheckBox cbSep;
	private javax.swing.JCheckBox cbSunday;
	private javax.swing.JCheckBox cbThursday;
	private javax.swing.JCheckBox cbTuesday;
	private javax.swing.JCheckBox cbWednesday;
	private javax.swing.JPanel continouslyPanel;
	private javax.swing.JPanel cronPanel;
	/**
	 * Source of the cron expression. It is validated on Next and read again in submit and
	 * getSummary.
	 */
	private javax.swing.JTextField cronTextField;
	private javax.swing.JPanel dailyPanel;
	/**
	 * Day of month for monthly schedules, from 1 to 31. submit checks it against each ticked
	 * month.
	 */
	private javax.swing.JSpinner daySpinner;
	private javax.swing.JPanel finishPanel;
	private javax.swing.JButton jButton3;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel18;
	private javax.swing.JLabel jLabel19;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JTable jTableCron;
	private javax.swing.JTextArea jTextArea2;
	private javax.swing.JRadioButton jrContinously;
	private javax.swing.JRadioButton jrCron;
	private javax.swing.JRadioButton jrDaily;
	private javax.swing.JRadioButton jrMonthly;
	private javax.swing.JRadioButton jrSnap;
	private javax.swing.JRadioButton jrSync;
	private javax.swing.JRadioButton jrWeekly;
	private javax.swing.JScrollPane jsCron;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel monthlyPanel;
	private javax.swing.JButton nextButton;
	/**
	 * Groups the five schedule radio buttons. isSelected queries this group for each of them.
	 */
	private javax.swing.ButtonGroup performButtonGroup;
	/**
	 * Interval in seconds for continuous schedules. It is committed on Next before being read.
	 */
	private javax.swing.JSpinner secondsSpinner;
	private javax.swing.JSpinner spinner;
	private javax.swing.JSpinner spinner1;
	private javax.swing.JSpinner spinner2;
	private javax.swing.JTextArea summaryTextArea;
	/**
	 * Groups jrSync and jrSnap. The answer from the server may select jrSnap and disable jrSync.
	 */
	private javax.swing.ButtonGroup typeButtonGroup;
	private javax.swing.JPanel weeklyPanel;
	// End of variables declaration//GEN-END:variables

	private final static int SELECT_TYPE = 0, SET_SCHEDULER = 1,
			SHOW_SUMMARY = 2;

	/**
	 * The current step: SELECT_TYPE, SET_SCHEDULER or SHOW_SUMMARY. It starts at SELECT_TYPE to
	 * match the main card shown first. Only the Back and Next handlers change it, and each always
	 * shows the card that matches the new value.
	 */
	private int displayed = 0;

	/**
	 * Subscription id passed to the replication-type lookup and to every schedule call, on both
	 * the subscription and the publication path.
	 */
	private String id;

	/**
	 * Host of the server reached through ServicesProxyFactory. It is used with subPort for both
	 * proxy kinds.
	 */
	private String subHost;

	private int subPort;

	/**
	 * True when the constructor received REPLICATION_GROUP.MMR. It decides the proxy used, the
	 * job-type argument and whether snapshot is offered.
	 */
	private boolean isMMR;

	/**
	 * Asks the button's ButtonGroup whether that button's model is the selected one. This requires
	 * the model to be a DefaultButtonModel with a group set. Every radio button passed to it is
	 * added to a group in initComponents.
	 */
	private static boolean isSelected(JRadioButton btn) {
		DefaultButtonModel model = (DefaultButtonModel) btn.getModel();
		return model.getGroup().isSelected(model);
	}

	/**
	 * Sizes each cron-table column to its widest rendered cell. For each column it asks the
	 * renderer for every row's preferred width, takes the largest, adds 7 pixels of padding and
	 * sets that as the preferred width. For example, a widest cell of 180 gives 187. Header text
	 * is not measured.
	 */
	private void adjustTableColumnWidth() {
		int width = 0;
		int cc = jTableCron.getColumnCount();
		int rc = jTableCron.getRowCount();
		for (int c = 0; c < cc; c++) {
			int maxcw = 0;
			for (int r = 0; r < rc; r++) {
				// prepareRenderer returns the renderer component configured for that cell, so the
				// measured width reflects the cell's actual text and font.
				Component compo = jTableCron
						.prepareRenderer(jTableCron.getCellRenderer(r, c), r, c);
				int w = compo.getPreferredSize().width;
				if (w > maxcw) {
					maxcw = w;
				}
			}
			maxcw += 7;
			jTableCron.getColumn(jTableCron.getColumnName(c))
					.setPreferredWidth(maxcw);
			width += maxcw;
		}
		int height = (jTableCron.getRowCount() + 1)
				* jTableCron.getRowHeight();
	}
}
