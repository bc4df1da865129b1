package gov.velvetro.controls.applications.BossOSchedule;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.security.auth.login.LoginException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class BossOSchedule extends JControlsFrame {

	// Access to the Boss-O-Schedule Database Interface
	private BOSDBAccess DBAccess;
	
    // Calendar reflecting the currently selected date
	private Calendar scheduleDate = Calendar.getInstance();

	// Timer driving the automatic schedule refresh
	private BOSScheduleRefreshTimer scheduleRefreshTimer = new BOSScheduleRefreshTimer();

	// Table Reflecting the Schedule of Nonshift Workers in the Department
	private BOSNonShiftScheduleTable nonShiftScheduleTable = new BOSNonShiftScheduleTable();
	
	// Table Reflecting the Schedule of Shift Workers in the Department
	private BOSShiftScheduleTable shiftScheduleTable = new BOSShiftScheduleTable();

	// Progress bar displaying the progress of BOS communication with the DBs
	public JProgressBar progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];

	// Status bar describing the current status of the application
	public JLabel statusBar = (JLabel) getWidget("Status").getComponents()[0];

	// Time at which the latest schedule update was started.
	// Slower workers compare against it and do not execute actions if a later update was started.
	private volatile Date updateTime;

	// Lock serializing the schedule update workers that write the shared arrays
	private final Object scheduleUpdateLock = new Object();

	// TabbedPane addressing the two tabs of BOS... shift schedule and nonshift schedule
	private JTabbedPane tabbedPane;


	


	// Array containing all operators currently in the department
	private Object[][] operatorsArray;

	// Array containing the holidays
	private Object[][] holidaysArray;

	// Array containing all absences mentioned in the shift database
	private Object[][] absencesArray;

	// Array containing all coverage changes mentioned in the shift database
	private Object[][] coveragesArray;
	
	// Array containing all shift comments mentioned in the shift database
	private Object[][] commentsArray;

	// Array containing all temporary crew chief changes mentioned in the shift database
	private Object[][] chiefsArray;

	// Single instance of this class
	public static BossOSchedule main;

	// Name of the current user
	private String userName = "Guest";

	// Privilege levels of the current user
	private int userPermissions = 0;

	// ID Number assigned to this user (like for crew assignments, etc)
	private String userIDNumber;

	// Name of the current user's machine (or "Unknown")
	private String userMachineName = "Unknown";

	// Flag passed to the database interface for table initialization
	private Boolean initDBTables = false;
	
	// Number of weeks for the crew chief rotation pattern
	private int crewChiefRotationWeeks = Constants.WEEKS_IN_CREW_CHIEF_ROTATION;

	// Number of weeks for the operator crew rotation pattern
	private int crewRotationWeeks = Constants.WEEKS_IN_CREW_ROTATION;

	// Main Panel. For use in firing off dialogs which actually center on/relative to a component
	private JPanel mainPane;

	public BossOSchedule() {

		// Initialize the progress bar and status bar
		progressBar.setValue(100);
		progressBar.setIndeterminate(true);
		statusBar.setFont(new Font("Arial", Font.PLAIN, 10));

		// Instantiate the main instance of the BossOSchedule class
		main = this;

		// Set the main panel equal to the content pane for centering of dialogs, etc
		mainPane = (JPanel) getContentPane();

		// Set the location of this frame to the center of the screen
		setLocationRelativeTo(null);

		// Set the title, layout, size, and graphical icon of this program
		setTitle("Boss-O-Schedule");
		setLayout(new BorderLayout(5,5));
		setSize(850, 700);
		setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());

		// Initialize the Tabbed Pane
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		tabbedPane.setFocusable(false);
		tabbedPane.addTab("Shift Schedule", null, shiftScheduleTable, null);
		tabbedPane.addTab("Non-shift Schedule", null, nonShiftScheduleTable, null);
		add(tabbedPane, BorderLayout.CENTER);

		// Setup the frame to be visible (program truly starts here)
		this.setVisible(true);

		// Validate the user, generate the database interface, and validate user permissions
		validateUser(null, null, true);
		validateUserPermissions(getUserName());

		// Update the comment types in BOSShiftCalculator for dictionary purposes
		BOSShiftCalculator.updateCommentTypes();

		// Update the arrays of operators and holidays
		checkForOperators();
		checkForHolidays();

		// Update all of the schedules
		updateSchedules(scheduleDate);

	}

	// Function for updating the schedules displayed in this window; run in a separate thread
	public void updateSchedules(final Calendar targetDate) {

		// Begin running the progress bar
		progressBar.setIndeterminate(true);

		// Get the current time and keep track of it for potential canceling of the worker (e.g., if user clicks next again)
		updateTime = Calendar.getInstance().getTime();

		// Clear the tables and set the progress bar and schedule Calendar
		shiftScheduleTable.clearTable();
		nonShiftScheduleTable.clearTable();
		scheduleDate.set(targetDate.get(Calendar.YEAR), targetDate.get(Calendar.MONTH), targetDate.get(Calendar.DATE), 12, 0, 0);

		// Update the labels for the headers of the SchedulTable
		shiftScheduleTable.setDateLabels(scheduleDate);
		nonShiftScheduleTable.setDateLabels(scheduleDate);

		// Create the worker thread to pull the database entries for the displayed week into the frame
		new SwingWorker<Void, Void>() {

			// Remember start time of this thread
			private Date updateTime = BossOSchedule.this.updateTime;

			public Void doInBackground() throws Exception {

				synchronized (scheduleUpdateLock) {

					// Skip if a newer update was started
					if(updateTime.getTime() != BossOSchedule.this.updateTime.getTime()) {
						return null;
					}

					checkForShiftComments(shiftScheduleTable.scheduleDateLabels[0].getText(), shiftScheduleTable.scheduleDateLabels[6].getText());
					checkForAbsences(shiftScheduleTable.scheduleDateLabels[0].getText(), shiftScheduleTable.scheduleDateLabels[6].getText());
					checkForCrewChiefs(shiftScheduleTable.scheduleDateLabels[0].getText(), shiftScheduleTable.scheduleDateLabels[6].getText());
					checkForShiftCovers(shiftScheduleTable.scheduleDateLabels[0].getText(), shiftScheduleTable.scheduleDateLabels[6].getText());

				}

				return null;

			}

			public void done() {

				// If we have arrived to the current time when this started and we are not canceled, update the table
				if(updateTime.getTime() == BossOSchedule.this.updateTime.getTime()) {

					// Generate the maps of operators
					BOSShiftCalculator.generateOpsDeptMaps();

					// Retrieve changes from all database access objects and reflect them in local data tables
					BOSShiftCalculator.updateDBDataTables();
					
					// Update the labels on the jtable to reflect the shift and crews
					shiftScheduleTable.populateWithOpsDataWeek(BOSShiftCalculator.getWeekStartDate(scheduleDate));

					// Update the nonshift schedule
					updateNonShiftSchedule(scheduleDate);

					// Update the labels of the shifts to reflect crew, shift, comments etc
					shiftScheduleTable.updateShiftLabels();

					// Stop running the progress bar
					progressBar.setIndeterminate(false);

					// Set the status bar to reflect latest time that the update was performed
					statusBar.setText("Last Refreshed: " + Constants.DATE_FORMAT_FINE.format(updateTime) + ",  Schedule Date: "
							+ Constants.DATE_FORMAT_FINE.format(scheduleDate.getTime()));

				// Otherwise, a newer update was started; log and ignore this one
				} else {
					BossOSchedule.reportError(null, "Ignored a schedule update thread done method.", null, true, false);
				}
			}
		}.execute();

	}
	
	// Function for refreshing the nonshift schedule table
	protected void updateNonShiftSchedule(Calendar targetDate) {
		setNonShiftPersonnel();
		nonShiftScheduleTable.repaint();
		nonShiftScheduleTable.validate();
	}
	
	// Function for setting the nonshift table
	private void setNonShiftPersonnel() {
		nonShiftScheduleTable.populateWithOpsDataWeek(BOSShiftCalculator.getWeekStartDate(scheduleDate));
	}
	
	// Get the database access object
	public BOSDBAccess getDBAccess() {
		
		return DBAccess;
		
	}

	public Calendar getScheduleDate() {
		
		return scheduleDate;
		
	}

	// Name of the current user
	public String getUserName() {

		return userName;

	}

	// Name of the current user's machine
	public String getUserMachineName() {

		return userMachineName;

	}

	public Object[][] getOperators() {

		return operatorsArray;

	}

	public Object[][] getHolidays() {

		return holidaysArray;

	}

	public Object[][] getAbsences() {

		return absencesArray;

	}

	public Object[][] getCoverages() {

		return coveragesArray;

	}
	
	public Object[][] getComments() {

		return commentsArray;

	}

	public Object[][] getCrewChiefs() {

		return chiefsArray;

	}
	
	// Get an array of each shift for each day
	private int[] getShiftIndices(Calendar targetDate, int modifier, boolean crewChief) {

		// Create the array holding the shift index of each of the seven days
		int[] shiftIndices = new int[7];

		// If this is not a crew chief requesting the shift calculation, return standard results
		if(!crewChief) {

			for (int i = 0; i < 7; i++) {
				shiftIndices[i] = getShiftIndex(targetDate, (modifier + i), false);
			}

		// If this is a crew chief requesting the shift calculation, return crew chief results
		} else {

			for (int i = 0; i < 7; i++) {
				shiftIndices[i] = getShiftIndex(targetDate, (modifier + i), true);
			}

		}

		// Return the array holding the various indices of the shift in question
		return shiftIndices;

	}

    // Get the index within the rotation period for the given day offset
	private int getShiftIndex(Calendar targetDate, int modifier, boolean crewChief) {

		// Get the start date of this week
		Calendar weekStartDate = getWeekStartDate(targetDate);

		// Total number of days before the shift repeats for a particular operator
		int weekCount = 0;

		// If this is not a crew chief...
		if (!crewChief) {

			// Operator rotation length in days
			weekCount = crewRotationWeeks * 7;

		// If this is a crew chief...
		} else {

			// Crew chief rotation length in days
			weekCount = crewChiefRotationWeeks * 7;

		}

		// Days elapsed since the schedule start date
		double shiftIndex = 0.0;

		try {
			// Get the difference (in days) of the weekStartDate and the initial Schedule Date (from constants.java)
			shiftIndex = (weekStartDate.getTime().getTime() - (Constants.DATE_FORMAT.parse(Constants.START_DATE)).getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
			reportError(e, "", null, true, false);
		};
		
		// Wrap into the rotation period and apply the day offset
		shiftIndex = Math.round((shiftIndex % weekCount)) + modifier;		
		
		if(shiftIndex > (weekCount - 1)){
		
			shiftIndex = shiftIndex - weekCount;
		
		}
		
		return (int)shiftIndex;

	}

	// Get the week start date for the operator SWING shift schedule
	public Calendar getWeekStartDate(Calendar targetDate) {

		// Create a new Calendar object to reflect the weekstartDate
		Calendar weekstartDate = Calendar.getInstance();

		// Set the weekStartDate object equal to the calendar day
		weekstartDate.setTime(targetDate.getTime());

		// Move back to the Monday of this week
		if(weekstartDate.get(Calendar.DAY_OF_WEEK) == 1) {
			weekstartDate.add(Calendar.DATE, -6);
		} else {
			weekstartDate.add(Calendar.DATE, -weekstartDate.get(Calendar.DAY_OF_WEEK) + 2);
		}

		// Return the weekStartDate calendar object
		return weekstartDate;

	}

	/** Custom Generated Getters and Setters **/

	public Component getShiftScheduleTable(){

		return shiftScheduleTable;

	}

    public void checkForOperators() {

    	// Get all of the operators from the current database
    	ResultSet resultSet = getDBAccess().getOperatorEntries();

    	// Create a Vector to store each operator entry
		Vector<Object[]> operatorVector = new Vector<Object[]>();

		// Boolean indicating that all operators have been retrieved without error
		Boolean noError = false;

		try {
			while(resultSet.next()) {
				Object[] temp = new Object[6];
				temp[0] = resultSet.getString("lastName");
				temp[1] = resultSet.getString("firstName");
				temp[2] = resultSet.getString("idNumber");
				temp[3] = resultSet.getString("jobTitle");
				temp[4] = resultSet.getString("crewName");
				temp[5] = resultSet.getString("emailAddress");
				operatorVector.add(temp);
			}
			noError = true;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e, "Could not retrieve all or any operator DB info.", this, true, true);
		}
		
		if(noError) {
			
			operatorsArray = operatorVector.toArray(new Object[operatorVector.size()][]);
			
		} else {
			
			operatorsArray = new Object[0][];
			
		}


    }

    public void checkForHolidays() {

    	// Holidays are not loaded; the array is always empty
    	holidaysArray = new Object[0][];

    }

    // Function for populating the temporary crew chief array
    private void checkForCrewChiefs(String startDate, String endDate) {

    	// Get all of the crew chief entries from the current database
    	ResultSet resultSet = getDBAccess().getChiefEntries(startDate, endDate);

    	// Create a Vector to store each of the days to which this string applies
		Vector<Object[]> crewChiefsVector = new Vector<Object[]>();

		// Boolean indicating that all crewchiefs for the dates in question have been retrieved without error
		Boolean noError = false;

		try {
			while(resultSet.next()) {
				Object[] temp = new Object[4];
				temp[0] = resultSet.getString("idNumber");
				temp[1] = resultSet.getString("shift");
				temp[2] = Constants.DATE_FORMAT.format(Constants.SQL_DATE_FORMAT.parse(resultSet.getString("date")));
				temp[3] = resultSet.getString("chief");
				crewChiefsVector.add(temp);
			}
			noError = true;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e, "Could not retrieve all or any temporary CC DB info.", this, true, true);
		}
		
		if(noError) {
			
			chiefsArray = crewChiefsVector.toArray(new Object[crewChiefsVector.size()][]);
			
		} else {
			
			chiefsArray = new Object[0][];
			
		}

    }

    // Function for populating the absence array
    private void checkForAbsences(String startDate, String endDate) {

    	// Get all of the absences from the current database
    	ResultSet resultSet = getDBAccess().getAbsenceEntries(startDate, endDate);

    	// Create a Vector to store each of the days to which this string applies
		Vector<Object[]> absencesVector = new Vector<Object[]>();

		// Boolean indicating that all absences for the dates in question have been retrieved without error
		Boolean noError = false;

		try {
			while(resultSet.next()) {
				Object[] temp = new Object[5];
				temp[0] = resultSet.getString("idNumber");
				temp[1] = resultSet.getString("shift");
				temp[2] = Constants.DATE_FORMAT.format(Constants.SQL_DATE_FORMAT.parse(resultSet.getString("date")));
				temp[3] = resultSet.getString("absenceType");
				temp[4] = resultSet.getString("approval");
				absencesVector.add(temp);
			}
			noError = true;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e, "Could not retrieve all or any absence DB info.", this, true, true);
		}
		
		if(noError) {
			
			absencesArray = absencesVector.toArray(new Object[absencesVector.size()][]);
			
		} else {
			
			absencesArray = new Object[0][];
			
		}

    }

    // Function for populating the coverage array
    private void checkForShiftCovers(String startDate, String endDate) {

    	// Get all of the coverage entries from the current database
    	ResultSet resultSet = getDBAccess().getCoverageEntries(startDate, endDate);

    	// Create a Vector to store each of the days to which this string applies
		Vector<Object[]> coverageVector = new Vector<Object[]>();

		// Boolean indicating that all covered shifts for the dates in question have been retrieved without error
		Boolean noError = false;

		try {
			while(resultSet.next()) {
				Object[] temp = new Object[3];
				temp[0] = resultSet.getString("idNumber");
				temp[1] = resultSet.getString("shift");
				temp[2] = Constants.DATE_FORMAT.format(Constants.SQL_DATE_FORMAT.parse(resultSet.getString("date")));
				coverageVector.add(temp);
			}
			noError = true;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e, "Could not retrieve all or any shift covers DB info.", this, true, true);
		}
		
		if(noError) {
			
			coveragesArray = coverageVector.toArray(new Object[coverageVector.size()][]);
			
		} else {
			
			coveragesArray = new Object[0][];
			
		}

    }

    // Function for populating the comment object
    private void checkForShiftComments(String startDate, String endDate) {

    	// Get all of the comment entries from the current database
    	ResultSet resultSet = getDBAccess().getCommentEntries(startDate, endDate);

    	// Create a Vector to store each of the days to which this string applies
		Vector<Object[]> commentVector = new Vector<Object[]>();

		// Boolean indicating that all comments for the dates in question have been retrieved without error
		Boolean noError = false;

		try {
			while(resultSet.next()) {
				Object[] temp = new Object[4];
				temp[0] = resultSet.getString("idNumber");
				temp[1] = resultSet.getString("shift");
				temp[2] = Constants.DATE_FORMAT.format(Constants.SQL_DATE_FORMAT.parse(resultSet.getString("date")));
				temp[3] = resultSet.getString("comment");
				commentVector.add(temp);
			}
			noError = true;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e, "Could not retrieve all or any shift comments DB info.", this, true, true);
		}
		
		if(noError) { 
			
			commentsArray = commentVector.toArray(new Object[commentVector.size()][]);
			
		} else {
			
			commentsArray = new Object[0][];
			
		}

    }

    /** Static Utilities Classes **/

	public static void reportError(Exception e, String errorDescription, Component parentComponent, Boolean log, Boolean show) {

		StringBuffer errorString = new StringBuffer();

		if(e != null) {

			// Save the error message of this exception to the error string object
			errorString.append("Error: " + String.valueOf(e.getMessage()).replace("\"", ""));

			// Search through the stack trace array for frames of this application
			for(int ax = 0; ax < e.getStackTrace().length; ax++) {

				// Append the class, method and line of each application frame in the stack trace
				if(e.getStackTrace()[ax].getClassName().contains("gov.velvetro.controls.applications")) {

					errorString.append(", Class: " + e.getStackTrace()[ax].getClassName().replace("\"", "") + ", ");
					errorString.append("Method: " + e.getStackTrace()[ax].getMethodName().replace("\"", "") + ", ");
					errorString.append("Line: " + e.getStackTrace()[ax].getLineNumber());

				}

			}

			// If the description of the error is not null append this to the end of the string
			if (errorDescription != null && errorDescription.length() > 0){

				errorString.append(", Description: " + errorDescription);

			}

		} else {

			// If the description of the error is not null append this to the end of the string
			if (errorDescription != null && errorDescription.length() > 0){

				errorString.append("Description: " + errorDescription);

			}

		}

		// If we indicate to the program that we want to log the error then log it
		if(log) {

			Constants.ERROR_LOGGER.warning(errorString.toString());

		}

		// If we indicate to the program that we want to display the error message through a dialog
		if (show && e != null) {

			// Show dialog with error message info
			JOptionPane.showMessageDialog(parentComponent, errorDescription, "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE, null);

		// If we indicate to the program that we want to display the error message w/out an exception
		} else if (show && e == null) {

			// Show dialog with error message info
			JOptionPane.showMessageDialog(parentComponent, errorDescription, "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE, null);

		}
	}

	// Validate the user on system startup
	public void validateUser(String username, String tempPassword, boolean fromKerb) {

		// If validating from kerberos, get the kerberos username and initialize the kerberos login context
		if(fromKerb) {

			try {

				// Get the name of the current user's machine
				userMachineName = InetAddress.getLocalHost().getHostName();

			} catch (Exception e) {

				// Set the machine name to unknown
				userMachineName = "Unknown";
				e.printStackTrace();

			}

			// Create the KerbersLoginContext
			KerberosLoginContext kerbPass = KerberosLoginContext.getInstance();

			try {

				// Login to the context and get the kerberos name of the user
				kerbPass.login();
				username = kerbPass.getPrincipal().getName().split("@")[0];

				// Print the username reported by Kerberos
				System.out.println("Kerberos Username: " + username);

				// Get the database interface for this session
				DBAccess = new BOSDBAccess(initDBTables);

			// If for some reason the kerberos login failed
			} catch (LoginException e) {

				e.printStackTrace();

				// Report the error
				reportError(e, "No kerberos ticket found. A valid and current @FNAL.GOV ticket is required for DB access.",this, true, true);

				// Close the program
				System.exit(0);

			}

		}

		// Query the database for more information about this user
		ResultSet resultSet = getDBAccess().getUserEntry(username);

		// If the user exists in the database, process the request
		try {

			if(resultSet.next()) {

				// The kerberos user is valid and reliable with the username we got from the context
				if(fromKerb && resultSet.getString("userName").equals(username)) {

					// Alter the log in button to indicate the username and give a log off option
					getWidget("LogIn").setText("Log Out " + username + "...");

					// Add the login entry
					getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), username, userMachineName, "Log In", "Logged in via kerberos");

					// Set the username to the validated username as well as the ID number
					this.userName = username;
					this.userIDNumber = resultSet.getString("idNumber");

				// User is not trustworthy based on kerberos, validate the given password
				} else if(resultSet.getString("passWord").equals(tempPassword)) {

					// Alter the log in button to indicate the username and give a log off option
					getWidget("LogIn").setText("Log Out " + username + "...");

					// Add the login entry
					getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), username, userMachineName, "Log In", "Logged in via user name and password");

					// Set the username to the validated username as well as the id number
					this.userName = username;
					this.userIDNumber = resultSet.getString("idNumber");

				// Password was not entered properly
				} else {

					getWidget("LogIn").setText("Log In...");

					// Add a log entry for an incorrect login attempt
					getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), username, userMachineName, "Log In", "Failed to log in, incorrect password");

					this.userName = "Guest";
					this.userIDNumber = "";

				}

			// User not in database
			} else {

				getWidget("LogIn").setText("Log In...");

				// Only log a failed attempt when not validating through kerberos
				if(!fromKerb) {

					// Add a log entry for an incorrect login attempt
					getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), "Program", userMachineName, "Log In", "Failed log in, user '" + username + "' not recognized");

				}

				this.userName = "Guest";
				this.userIDNumber = "";

			}

		} catch (SQLException e) {

			getWidget("LogIn").setText("Log In...");

			this.userName = "Guest";
			this.userIDNumber = "";

			e.printStackTrace();
			reportError(e, "Could not retrieve all or any user DB info.", this, true, true);

		}

	}

	/** Action Strings Definitions **/

	@Override
	protected void jbInit() throws Exception {

		getActionMap().put("VacationRequest",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Vacation Request Dialog
				new BOSVacationRequestDialog();

			}
		});

		getActionMap().put("ScheduleAutoRefresh",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Run the schedule refresh timer if the auto refresh button is pushed in
				if (getWidget("ScheduleAutoRefresh").isSelected()) {

					// Start the refresh timer
					scheduleRefreshTimer.enableRefreshTimer(true);

				} else {

					// Stop the refresh timer
					scheduleRefreshTimer.enableRefreshTimer(false);

				}

			}
		});

		getActionMap().put("SendEmailGeneral",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the General Email Dialog (choose each individual email)
				new BOSSendEmailDialog();

			}
		});

		getActionMap().put("SendEmailUsers",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for all users
				new BOSSendEmailDialog(6);

			}
		});

		getActionMap().put("SendEmailAll",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for everyone
				new BOSSendEmailDialog(7);

			}
		});

		getActionMap().put("SendEmailBosses",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for all bosses
				new BOSSendEmailDialog(9);

			}
		});

		getActionMap().put("SendEmailSpecialists",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for all specialists
				new BOSSendEmailDialog(8);

			}
		});

		getActionMap().put("SendEmailCrewChiefs",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for all crew chiefs
				new BOSSendEmailDialog(0);

			}
		});

		getActionMap().put("SendEmailCrewA",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for crew A
				new BOSSendEmailDialog(1);

			}
		});

		getActionMap().put("SendEmailCrewB",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for crew B
				new BOSSendEmailDialog(2);

			}
		});

		getActionMap().put("SendEmailCrewC",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for crew C
				new BOSSendEmailDialog(3);

			}
		});

		getActionMap().put("SendEmailCrewD",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for crew D
				new BOSSendEmailDialog(4);

			}
		});

		getActionMap().put("SendEmailCrewE",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Email Dialog for crew E
				new BOSSendEmailDialog(5);

			}
		});

		getActionMap().put("UsersDB",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Database Management Dialog
				new BOSUsersDBDialog();

			}
		});

		getActionMap().put("HolidaysDB",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Holidays Database Dialog
				new BOSHolidayDBDialog();

			}
		});

		getActionMap().put("Reports",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Reports Dialog
				new BOSDBReportsDialog();

			}
		});

		getActionMap().put("ActivityLogDB",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Activity Log Dialog
				new BOSLogDBDialog();

			}
		});

		getActionMap().put("EditOpDB",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Operator Database Edit Dialog
				new BOSEditOpDBDialog();

			}
		});

		getActionMap().put("LogIn",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// If the button prompts for log in, launch the log in dialog
				if (getWidget("LogIn").getText().matches("Log In...")) {

					// Launch the Log In Dialog
					if(getUserName().matches("Guest")) {

						new BOSLogInDialog();

					}

				// Ask and confirm before logging out
				} else {

					// Sanity check for logging off
					final int selection = JOptionPane.showConfirmDialog(BossOSchedule.main, "Really? Log Out?", "Boss-O-Schedule:  Prompt", JOptionPane.YES_NO_CANCEL_OPTION);

					// If user willing to log out then log out and disable menu items
					if (selection == 0) {

						// Reset the log in button
						getWidget("LogIn").setText("Log In...");

						// Disable Menus
						getWidget("DataBase").setVisible(false);
						getWidget("Email").setVisible(false);
						getWidget("Modify").setVisible(false);

						// Reset Username
						userName = "Guest";
						userIDNumber = "";

						// Reset User Permissions
						userPermissions = 0;

						// Get all open windows
						BossOSchedule bos = BossOSchedule.this;
						Window[] windows = bos.getWindows();

						// Close open windows that aren't this BossOSchedule object
						for (int i = 0; i < windows.length; i++) {

							if (windows[i] != BossOSchedule.this) {

								windows[i].dispose();

							}

						}

					}

				}

			}
		});

		// Function for viewing the Tool Bar
		getActionMap().put("ViewToolBar",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// If the view toolbar box is unchecked, hide the toolbar
				if (!getWidget("ViewToolBar").isSelected()) {

					((JToolBar) getWidget("ToolBar").getComponents()[0]).setVisible(false);

				} else {

					((JToolBar) getWidget("ToolBar").getComponents()[0]).setVisible(true);

				}
			}
		});

		// Function for viewing the Status Bar
		getActionMap().put("ViewStatusBar",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// If the view status bar box is unchecked, hide the status bar
				if (!getWidget("ViewStatusBar").isSelected()) {

					((JComponent) getWidget("StatusBar").getComponents()[0]).setVisible(false);

				} else {

					((JComponent) getWidget("StatusBar").getComponents()[0]).setVisible(true);

				}
			}
		});

		getActionMap().put("ViewAbsences",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Show or hide the absences on the shift schedule
				if(!getWidget("ViewAbsences").isSelected()) {

					shiftScheduleTable.hideAbsences();

				} else {

					shiftScheduleTable.showAbsences();

				}

			}
		});

		getActionMap().put("ViewShiftCrew",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Set the crew labels on the shift schedule
				if(!getWidget("ViewShiftCrew").isSelected()) {

					shiftScheduleTable.displayCrewLabels(false);

				} else {

					shiftScheduleTable.displayCrewLabels(true);

				}

			}
		});

		getActionMap().put("ScheduleBack",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Set the schedule date to be 1 week in the past
				Calendar newScheduleDate = Calendar.getInstance();
				newScheduleDate.setTime(scheduleDate.getTime());
				newScheduleDate.add(Calendar.DAY_OF_MONTH, -7);

				// Update the schedule
				updateSchedules(newScheduleDate);

			}
		});

		getActionMap().put("ScheduleHome",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Set the schedule start date to the current date
				Calendar currentDate = Calendar.getInstance();

				// Update the schedule
				updateSchedules(currentDate);

			}
		});

		getActionMap().put("ScheduleRefresh",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				 // Keep the currently selected schedule date
				Calendar present = Calendar.getInstance();
				present.setTime(scheduleDate.getTime());

				// Update the schedules
				updateSchedules(present);

			}
		});

		getActionMap().put("ScheduleForward",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Set the schedule date to be 1 week in the future
				Calendar newScheduleDate = Calendar.getInstance();
				newScheduleDate.setTime(scheduleDate.getTime());
				newScheduleDate.add(Calendar.DAY_OF_MONTH, 7);

				// Update the schedules
				updateSchedules(newScheduleDate);

			}
		});

		getActionMap().put("ScheduleDateChoose",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// The calendar object we will be working with throughout this code
				Calendar dateChosen = Calendar.getInstance();
				dateChosen.setTime(scheduleDate.getTime());

				// Create the BOSDateChooser with the starting date set
				final BOSDateChooser dateChooser = new BOSDateChooser(BossOSchedule.main, BossOSchedule.main, (GregorianCalendar) dateChosen);
				dateChooser.setTitle("Boss-O-Schedule:  Choose Schedule Date");
				dateChooser.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
				dateChooser.setVisible(true);

				Calendar newDateChosen = Calendar.getInstance();
				newDateChosen.setTime(dateChooser.getDate().getTime());

				System.out.println(scheduleDate.getTime());
				System.out.println(newDateChosen.getTime());

				// Only update the schedules if a different date was chosen
				if(newDateChosen.get(Calendar.MONTH) != scheduleDate.get(Calendar.MONTH) || newDateChosen.get(Calendar.DAY_OF_MONTH) !=  scheduleDate.get(Calendar.DAY_OF_MONTH) || newDateChosen.get(Calendar.YEAR) != scheduleDate.get(Calendar.YEAR)) {

					// Update the schedules
					updateSchedules(newDateChosen);

				}

			}
		});

		getActionMap().put("BulkTimeOff",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// Launch the Bulk Time Off Dialog
				new BOSBulkTimeOffDialog(BossOSchedule.main);

			}
		});

		getActionMap().put("ChangeFontSize",new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {

				BOSFontSizeDialog fontDialog = new BOSFontSizeDialog(BossOSchedule.main);

				if(fontDialog.isFontSelected()==true){

					shiftScheduleTable.changeFontSize(fontDialog.getFontSize());

				}

			}
		});

        getActionMap().put("CommentTypes",new AbstractAction() {
            public void actionPerformed(ActionEvent e) {

                new BOSCommentDialog(mainPane);

            }
        });

	}

	public static void main(String[] args) {

		// Set the button selection color and the tabbed pane colors
		UIManager.put("Button.select", Constants.COLOR_HIGHLITE);
		UIManager.put("TabbedPane.tabAreaBackground", new Color(238,238,238));
		UIManager.put("TabbedPane.selected", new Color(238,238,238));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238,238,238));

		// Print version to console for hunting purposes
		System.out.println("new version!!");

		// Initialize the Application Manager
		ApplicationManager.init(args);

		// Begin instantiation of Boss-O-Schedule
		 new BossOSchedule();

	}
	
	// Allow setting the local username to a valid username
	public void setUserName(String name){
		
		userName = name;
		
	}
     
	public int getUserPermissions(){
		
		return userPermissions;
		
	}
	
	// Check the user permissions and set them up as an index
	public void validateUserPermissions(String username){
	
		// Query the database for more information about this user
		ResultSet resultSet = getDBAccess().getUserEntry(username);

		// If the user exists in the database, process the request
		try {

			if(resultSet.next()) {

				// Get the permissions of the specified user from the database
				String permissions = resultSet.getString("permissions");

				// Try and set the permissions to reflect what we ask for

				// None Permissions
				if(permissions.equals("None")) {

					// Disable Email, DB, and Modify Schedule Menus
					getWidget("Email").setVisible(false);
					getWidget("DataBase").setVisible(false);
					getWidget("Modify").setVisible(false);

					userPermissions = 0;

				// Individual Permissions
				} else if(permissions.equals("Individual")) {

					// Allow Email and DB
					getWidget("Email").setVisible(true);
					getWidget("DataBase").setVisible(true);
					getWidget("Modify").setVisible(false);

					userPermissions = 1;

				// Limited Permissions
				} else if(permissions.equals("Limited")) {

					// Allow Email and DB
					getWidget("Email").setVisible(true);
					getWidget("DataBase").setVisible(true);
					getWidget("Modify").setVisible(false);

					userPermissions = 2;

				// All Permissions
				} else if(permissions.equals("All")) {

					// Allow Email, DB, and Modify
					getWidget("Email").setVisible(true);
					getWidget("DataBase").setVisible(true);
					getWidget("Modify").setVisible(true);

					userPermissions = 3;

				}
				System.out.println("User Permissions: " + permissions);

			}

		} catch (SQLException e) {

			userPermissions = 0;

			e.printStackTrace();
			reportError(e, "Could not retrieve all or any user DB info.", this, true, true);

		}
	
	}
	
	// Specify the current user's ID Number (e.g., for purposes of shift coverage)
	public String getUserIDNumber(){
		
		return userIDNumber;
		
	}

}
