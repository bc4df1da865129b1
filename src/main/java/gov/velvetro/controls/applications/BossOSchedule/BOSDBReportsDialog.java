/*
 * Opens a non-modal dialog that shows four report panels in tabs: Absences, Coverages, Crew Chiefs
 * and Comments. Above the tabs sits a toolbar with a search button and start and end date text
 * fields. The date range starts as the week holding the main window's schedule date, running from
 * that week's start to six days later. On search, validateDates parses both fields back into the
 * shared startDate and endDate calendars, then each panel's table is rebuilt on a SwingWorker
 * thread. The getters return those same calendar objects, so anything holding them sees each newly
 * parsed range.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import static gov.velvetro.controls.applications.BossOSchedule.BossOSchedule.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

/**
 * This class presents the user with tabbed DB reports dialog.
 * 
 */
@SuppressWarnings({ "serial" })
public class BOSDBReportsDialog extends JDialog implements ActionListener {
	
	// Class Wide Data Members
	private BOSDBAbsenceReportPanel absenceReportPanel;
	// Overwritten in the constructor and on every validation; getStartDate hands out this object
	// itself, not a copy.
	private Calendar startDate = Calendar.getInstance();
	private Calendar endDate;
	private BOSDBCrewChiefReportPanel chiefReportPanel;
	private BOSDBCoverageReportPanel coverageReportPanel;
	private BOSDBCommentReportPanel commentReportPanel;
	private JTextField startDateTextField;
	private JTextField endDateTextField;
	
	/**
	 * Constructor.  Sets up and draws UI.
	 */
	public BOSDBReportsDialog() {
		// We start the report with the current schedule date
		startDate.setTime(main.getWeekStartDate(main.getScheduleDate()).getTime());
		// endDate is derived from startDate. Calendar.add rolls across months, so a week start on
		// the 28th of a 30-day month gives an end date of the 4th of the next month.
		endDate = Calendar.getInstance();
		endDate.setTime(startDate.getTime());
		endDate.add(Calendar.DATE, 6);
		
		// General Dialog Preferences
		this.setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(650, 500);
		this.setResizable(true);
		this.setLayout(new BorderLayout(5, 5));
		this.setTitle("Boss-O-Schedule:  DB Reports");
		// Centred over the main application frame; setModal(false) below lets that frame stay
		// usable while the reports are open.
		this.setLocationRelativeTo(main);
		this.setModal(false);
		
		// The ToolBar
		JToolBar toolBar = new JToolBar();
		// Only the height is matched to the main window's toolbar; the width of 20 does not hold,
		// because BorderLayout.NORTH stretches the toolbar across the dialog.
		toolBar.setPreferredSize(new Dimension(20, ((JToolBar)main.getWidget("ToolBar").getComponents()[0]).getHeight()));
		toolBar.setFloatable(false);
		
		this.add(toolBar, BorderLayout.NORTH);
		
		// Search button
		JButton searchButton = new JButton();
		searchButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Search24.gif")));
		searchButton.setToolTipText("Search");
		searchButton.setSize(24, 24);
		searchButton.setFocusable(false);
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		searchButton.setActionCommand("SEARCH");
		searchButton.addActionListener(this);
		toolBar.add(searchButton);
		
		// Separator
		toolBar.addSeparator(new Dimension(10, 0));
		
		// Start date text field
		startDateTextField = new JTextField();
		startDateTextField.setHorizontalAlignment(JTextField.CENTER);
		// Filled with Constants.DATE_FORMAT so that validateDates can parse the text back with the
		// same format.
		startDateTextField.setText(Constants.DATE_FORMAT.format(startDate.getTime()));
		toolBar.add(startDateTextField);
		
		// Start date button (not added to the toolbar)
		JButton startDateButton = new JButton();
		startDateButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Calendar24.jpeg")));
		startDateButton.setToolTipText("Choose Start Date");
		startDateButton.setSize(24, 24);
		startDateButton.setFocusable(false);
		startDateButton.setMargin(new Insets(0, 0, 0, 0));
		startDateButton.setActionCommand("START_DATE");
		startDateButton.addActionListener(this);

		// Separator
		toolBar.addSeparator(new Dimension(5, 0));
		
		// End date text field
		endDateTextField = new JTextField();
		endDateTextField.setHorizontalAlignment(JTextField.CENTER);
		endDateTextField.setText(Constants.DATE_FORMAT.format(endDate.getTime()));
		toolBar.add(endDateTextField);
		
		// End date button (not added to the toolbar)
		JButton endDateButton = new JButton();
		endDateButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Calendar24.jpeg")));
		endDateButton.setToolTipText("Choose End Date");
		endDateButton.setSize(24, 24);
		endDateButton.setFocusable(false);
		endDateButton.setMargin(new Insets(0, 0, 0, 0));
		endDateButton.setActionCommand("END_DATE");
		endDateButton.addActionListener(this);

		// Add the tabbed panes
		absenceReportPanel = new BOSDBAbsenceReportPanel(this);
		coverageReportPanel = new BOSDBCoverageReportPanel(this);
		chiefReportPanel = new BOSDBCrewChiefReportPanel(this);
		commentReportPanel = new BOSDBCommentReportPanel(this);
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		tabbedPane.setFocusable(false);
		tabbedPane.addTab("Absences", null, absenceReportPanel, null);
		tabbedPane.addTab("Coverages", null, coverageReportPanel, null);
		tabbedPane.addTab("Crew Chiefs", null, chiefReportPanel, null);
		tabbedPane.addTab("Comments", null, commentReportPanel, null);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		
		// Add the panel representing the whole UI to the dialog
		this.add(mainPanel);
		
		// Present to the user
		this.setVisible(true);
	}
	
	/**
	 * Action Listener for the panels' selections.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Only search triggers the background refresh, and only when validateDates returns true
		// for both fields.
		if(event.getActionCommand() == "SEARCH") {
			
			// If search is pressed and the dates are good
			if (validateDates()) {
				// Let the user know something is currently happening
				main.progressBar.setIndeterminate(true);

				// Update the table
				new SwingWorker<Void, Void>() {
					// The four tables update one after another off the event thread; if one
					// throws, the remaining ones are skipped and the exception reaches done().
					@Override
					protected Void doInBackground() throws Exception {
						absenceReportPanel.getTable().updateTable();
						coverageReportPanel.getTable().updateTable();
						chiefReportPanel.getTable().updateTable();
						commentReportPanel.getTable().updateTable();
						return null;
					}
					@Override
					protected void done() {
						// Runs on the event dispatch thread; the progress bar is reset before
						// get(), so it stops even when the update failed.
						main.progressBar.setIndeterminate(false);
						// get() rethrows any exception from doInBackground, wrapped in an
						// ExecutionException, which is reported to the user here.
						try {
							get();
						} catch (Exception e) {
							e.printStackTrace();
							BossOSchedule.reportError(e, "Unable to update report tables.", BOSDBReportsDialog.this, true, true);
						}
					}
				}.execute();
				
			}
			
		} else if (event.getActionCommand() == "START_DATE") {
			// The chooser is seeded with today's date rather than the text field's current value.
			BOSDateChooser dateDialog = new BOSDateChooser(main, this, (GregorianCalendar) Calendar.getInstance());
			dateDialog.setTitle("Boss-O-Schedule:  Choose Report Start Date");
			dateDialog.setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());
			dateDialog.setVisible(true);
			
		} else if (event.getActionCommand() == "END_DATE") {
			
		} else {
			// Any other command just takes the main progress bar out of indeterminate mode.
			main.progressBar.setIndeterminate(false);
		}
	}
	
	/**
	 * Validates dates in date text fields.
	 * 
	 * @return
	 * 		validity of dates
	 */
	private Boolean validateDates() {
		// Both fields are always checked, so a bad start date and a bad end date each get their
		// own error message.
		Boolean valid = true;
		
		// Start date
		try {
			startDate.setTime(Constants.DATE_FORMAT.parse(startDateTextField.getText()));
			// The calendar is set before the year test, so a parsed date from 2010 still sits in
			// startDate even though false is returned; 2011 and later pass.
			if (startDate.get(Calendar.YEAR) < 2011) {
				BossOSchedule.reportError(null, "Start date is before db creation.", this, false, true);
				valid = false;
			}
		} catch (ParseException e) {
			// When parsing fails, setTime is never reached and startDate keeps its previous value.
			e.printStackTrace();
			valid = false;
			BossOSchedule.reportError(e, "Invalid start date.", this, true, true);
		}
		// End date
		try {
			endDate.setTime(Constants.DATE_FORMAT.parse(endDateTextField.getText()));
			if (endDate.get(Calendar.YEAR) < 2011) {
				BossOSchedule.reportError(null, "End date is before db creation.", this, false, true);
				valid = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			valid = false;
			BossOSchedule.reportError(e, "Invalid end date.", this, true, true);
		}
		
		// True only when both dates parsed and neither year is below 2011.
		return valid;
	}
	
	/// Getters and Setters
	public Calendar getStartDate() { return startDate; }
	public Calendar getEndDate() { return endDate; }

}
