package gov.velvetro.controls.applications.pbardtoasem806;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * This class will retrieve previously (i.e. logged) SEM array data, and
 * initial parameter data. It will also set the values in the 'theLoggedData'
 * class, so that they can be displayed, and processed.
 * 
 */
public final class Sem806RetrieveLoggedData extends Thread {

	/**
	 * This flag is static, so setClassBugs switches debug output for every instance at once.
	 */
	private static boolean classBugs = false;

	private Date startTime = null;
	private Date stopTime = null;

	/*
	 * The following objects, will be used to retrieve the logged data from the
	 * database maintained data repository. The D44Variable object is part of the
	 * package gov.velvetro.controls.applications.osda.D44Variable.
	 * 
	 * These objects are described below:
	 * 
	 * d_806ha: This array holds the SEM Horizontal array data values.
	 * 
	 * d_806va: This array holds the SEM Vertical array data values.
	 * 
	 * d_806hs: This array holds the SEM Horizontal signal strength readings.
	 * These values are between 0.0 and 1.0, except when the signal is bad. In
	 * that case the value is between 0.0 and -1.0. Note that these values may
	 * also be displayed with the alarm handler/annunciators framework.
	 * 
	 * d_806vs: This array holds the SEM Vertical signal strength readings. See
	 * comment for d_806hs above for details.
	 * 
	 * d_806hm: This array holds the SEM Horizontal motor readings.
	 * 
	 * d_806vm: This array holds the SEM Vertical motor readings.
	 * 
	 * d_806ha2: This array holds the SEM Horizontal array data, that was used to
	 * 'reads2'. The 'reads2' method will maintain the values from the previous
	 * data collection, rather than reset all values to zero.
	 * 
	 * d_806va2: This array holds the SEM Vertical array data, that was used to
	 * 'reads2'. The 'reads2' method will maintain the values from the previous
	 * data collection, rather than reset all values to zero.
	 * 
	 * d_806hs2: This array holds the SEM Horizontal signal strength readings,
	 * that were used to 'reads2'. The 'reads2' method will maintain the values
	 * from the previous data collection, rather than reset all values to zero.
	 * See comment for d_806hs above for details.
	 * 
	 * d_806vs2: This array holds the SEM Vertical signal strength readings, that
	 * were used to 'reads2'. The 'reads2' method will maintain the values from
	 * the previous data collection, rather than reset all values to zero. See
	 * comment for d_806vs above for details.
	 * 
	 * d_806hwa: This array holds the calculated Horizontal Widths and Amplitudes.
	 * 
	 * d_806vwa: This array holds the calculated Vertical Widths and Amplitudes.
	 */

	private D44Variable d_806ha = new D44Variable();
	private D44Variable d_806va = new D44Variable();
	private D44Variable d_806hs = new D44Variable();
	private D44Variable d_806vs = new D44Variable();
	private D44Variable d_806hm = new D44Variable();
	private D44Variable d_806vm = new D44Variable();

	private D44Variable d_806ha2 = new D44Variable();
	private D44Variable d_806va2 = new D44Variable();
	private D44Variable d_806hs2 = new D44Variable();
	private D44Variable d_806vs2 = new D44Variable();

	private D44Variable d_806hwa = new D44Variable();
	private D44Variable d_806vwa = new D44Variable();

	private Sem806LoggedData theLoggedData = null;

	/**
	 * The same event string is passed to all twelve fetches. Changing it changes the sampling for
	 * every device at once.
	 */
	private String eventString = new String("e,81,e,500");

	private JProgressBar progress = null;
	private JSimpleControlsFrame progressFrame = null;

	/**
	 * Nothing is fetched here. Retrieval happens only when getLoggedSemData is called, and it uses
	 * this start/stop window for all twelve devices.
	 */
	public Sem806RetrieveLoggedData(Date startTime, Date stopTime, Sem806LoggedData theLoggedData) {
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.theLoggedData = theLoggedData;
	}

	/**
	 * This method will retrieve the logged (i.e. previously gathered) data for
	 * the SEM, for the parameters listed here:
	 * 
	 * The logged D:806HA data The logged D:806VA data The logged D:806HS data The
	 * logged D:806VS data The logged D:806HM data The logged D:806VM data The
	 * logged D:806HA2 data The logged D:806VA2 data The logged D:806HS2 data The
	 * logged D:806VS2 data The logged D:806HWA data The logged D:806VWA data
	 * 
	 * @return boolean true = some kind of failure happened, or user decided to
	 *         terminate the processing operation
	 */
	public boolean getLoggedSemData() {
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " getLoggedSemData() method called");
		Sem806.publishMessage("Time: " + Sem806.timeStamper() + " getLoggedSemData() method called");
		if (classBugs)
			System.out.println("Time: " + Sem806.timeStamper() + " getLoggedSemData() method called");

		// The bar and its frame must exist before the first fetch. Every exit path below calls
		// progressFrame.dispose(), and each step calls progress.setValue().
		createProgressBar(0, 100, "Retrieving Logged Data...  Please Wait", false); // Note, this
																																								// is
																																								// not
																																								// indeterminate
																																								// progress

		/* Get logged D:806HA data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806HA data retrieval");
			d_806ha.fetchOnLineData(startTime, stopTime, "D:806HA", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806ha.getError().getACNetError());
			// continueOptionDialog returns true only for "No". The frame is then closed and true
			// is returned, so theLoggedData keeps whatever the earlier steps copied into it. On
			// "Yes", execution falls through to the copy below, using whatever d_806ha holds after
			// the failed fetch.
			if (continueOptionDialog(d_806ha.getError().getACNetError())) { // Should
																																			// we
																																			// continue
																																			// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806HA data retrieval");
		theLoggedData.d_806haCount = d_806ha.getNumberOfValues();
		theLoggedData.d_806ha = d_806ha.getAllValues();
		// Only the D:806HA sample times are stored, and in a static field, so they are shared by
		// every Sem806LoggedData instance. The plots look up the time of sample N in any array
		// through this row, which ties every array to the HA time axis by index.
		Sem806LoggedData.d_806haTimes = d_806ha.getAllTimes();
		// Used only by the debug output below.
		SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806haCount; inx++) {
				// Scalar devices keep their samples in row 0, indexed [row][sample].
				System.out.println("D:806HA Value: " + inx + " = " + Sem806LoggedData.d_806haTimes[0][inx]);
				// The times are in seconds and are scaled to milliseconds for Date. The 1000L
				// literal makes the product long. For example, 1,200,000,000 s becomes
				// 1,200,000,000,000 ms, which would overflow int arithmetic.
				System.out.println(timeFormat.format(new Date(Sem806LoggedData.d_806haTimes[0][inx] * 1000L)));
			}
		}

		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806haCount; inx++)
				System.out.println("D:806HA Value: " + inx + " = " + theLoggedData.d_806ha[0][inx]);
		}

		// Each of the twelve devices advances the bar by 8. The last step sets 96, so the bar
		// never shows 100 before the frame is disposed.
		progress.setValue(8);

		/* Get logged D:806VA data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806VA data retrieval");
			d_806va.fetchOnLineData(startTime, stopTime, "D:806VA", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806va.getError().getACNetError());
			if (continueOptionDialog(d_806va.getError().getACNetError())) { // Should
																																			// we
																																			// continue
																																			// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806VA data retrieval");
		theLoggedData.d_806vaCount = d_806va.getNumberOfValues();
		theLoggedData.d_806va = d_806va.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806vaCount; inx++)
				System.out.println("D:806VA Value: " + inx + " = " + theLoggedData.d_806va[0][inx]);
		}

		progress.setValue(16);

		/* Get logged D:806HS data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806HS data retrieval");
			d_806hs.fetchOnLineData(startTime, stopTime, "D:806HS", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806hs.getError().getACNetError());
			if (continueOptionDialog(d_806hs.getError().getACNetError())) { // Should
																																			// we
																																			// continue
																																			// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806HS data retrieval");
		theLoggedData.d_806hsCount = d_806hs.getNumberOfValues();
		theLoggedData.d_806hs = d_806hs.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806hsCount; inx++)
				System.out.println("D:806HS Value: " + inx + " = " + theLoggedData.d_806hs[0][inx]);
		}

		progress.setValue(24);

		/* Get logged D:806VS data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806VS data retrieval");
			d_806vs.fetchOnLineData(startTime, stopTime, "D:806VS", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806vs.getError().getACNetError());
			if (continueOptionDialog(d_806vs.getError().getACNetError())) { // Should
																																			// we
																																			// continue
																																			// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806VS data retrieval");
		theLoggedData.d_806vsCount = d_806vs.getNumberOfValues();
		theLoggedData.d_806vs = d_806vs.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806vsCount; inx++)
				System.out.println("D:806VS Value: " + inx + " = " + theLoggedData.d_806vs[0][inx]);
		}

		progress.setValue(32);

		/* Get logged D:806HM data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806HM data retrieval");
			d_806hm.fetchOnLineData(startTime, stopTime, "D:806HM", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806hm.getError().getACNetError());
			if (continueOptionDialog(d_806hm.getError().getACNetError())) { // Should
																																			// we
																																			// continue
																																			// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806HM data retrieval");
		theLoggedData.d_806hmCount = d_806hm.getNumberOfValues();
		theLoggedData.d_806hm = d_806hm.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806hmCount; inx++)
				System.out.println("D:806HM Value: " + inx + " = " + theLoggedData.d_806hm[0][inx]);
		}

		progress.setValue(40);

		/* Get logged D:806VM data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806VM data retrieval");
			d_806vm.fetchOnLineData(startTime, stopTime, "D:806VM", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806vm.getError().getACNetError());
			if (continueOptionDialog(d_806vm.getError().getACNetError())) { // Should
																																			// we
																																			// continue
																																			// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806VM data retrieval");
		theLoggedData.d_806vmCount = d_806vm.getNumberOfValues();
		theLoggedData.d_806vm = d_806vm.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806vmCount; inx++)
				System.out.println("D:806VM Value: " + inx + " = " + theLoggedData.d_806vm[0][inx]);
		}

		progress.setValue(48);

		/* Get logged D:806HA2 data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806HA2 data retrieval");
			d_806ha2.fetchOnLineData(startTime, stopTime, "D:806HA2", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806ha2.getError().getACNetError());
			if (continueOptionDialog(d_806ha2.getError().getACNetError())) { // Should
																																				// we
																																				// continue
																																				// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806HA2 data retrieval");
		theLoggedData.d_806ha2Count = d_806ha2.getNumberOfValues();
		theLoggedData.d_806ha2 = d_806ha2.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806ha2Count; inx++)
				System.out.println("D:806HA2 Value: " + inx + " = " + theLoggedData.d_806ha2[0][inx]);
		}

		progress.setValue(56);

		/* Get logged D:806VA2 data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806VA2 data retrieval");
			d_806va2.fetchOnLineData(startTime, stopTime, "D:806VA2", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806va2.getError().getACNetError());
			if (continueOptionDialog(d_806va2.getError().getACNetError())) { // Should
																																				// we
																																				// continue
																																				// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806VA2 data retrieval");
		theLoggedData.d_806va2Count = d_806va2.getNumberOfValues();
		theLoggedData.d_806va2 = d_806va2.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806va2Count; inx++)
				System.out.println("D:806VA2 Value: " + inx + " = " + theLoggedData.d_806va2[0][inx]);
		}

		progress.setValue(64);

		/* Get logged D:806HS2 data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806HS2 data retrieval");
			d_806hs2.fetchOnLineData(startTime, stopTime, "D:806HS2", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806hs2.getError().getACNetError());
			if (continueOptionDialog(d_806hs2.getError().getACNetError())) { // Should
																																				// we
																																				// continue
																																				// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806HS2 data retrieval");
		theLoggedData.d_806hs2Count = d_806hs2.getNumberOfValues();
		theLoggedData.d_806hs2 = d_806hs2.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806hs2Count; inx++)
				System.out.println("D:806HS2 Value: " + inx + " = " + theLoggedData.d_806hs2[0][inx]);
		}

		progress.setValue(72);

		/* Get logged D:806VS2 data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806VS2 data retrieval");
			d_806vs2.fetchOnLineData(startTime, stopTime, "D:806VS2", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806vs2.getError().getACNetError());
			if (continueOptionDialog(d_806vs2.getError().getACNetError())) { // Should
																																				// we
																																				// continue
																																				// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806VS2 data retrieval");
		theLoggedData.d_806vs2Count = d_806vs2.getNumberOfValues();
		theLoggedData.d_806vs2 = d_806vs2.getAllValues();
		if (classBugs) {
			for (int inx = 0; inx < theLoggedData.d_806vs2Count; inx++)
				System.out.println("D:806VS2 Value: " + inx + " = " + theLoggedData.d_806vs2[0][inx]);
		}

		progress.setValue(80);

		/* Get logged D:806HWA data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806HWA[0:29] data retrieval");
			// "[0:29]" requests elements 0 through 29. That is 30 rows in getAllValues(), which is
			// why the debug loops run valuesInx from 0 to 29.
			d_806hwa.fetchOnLineData(startTime, stopTime, "D:806HWA[0:29]", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806hwa.getError().getACNetError());
			if (continueOptionDialog(d_806hwa.getError().getACNetError())) { // Should
																																				// we
																																				// continue
																																				// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806HWA[0:29] data retrieval");
		// The count is taken from element 0 only. The debug loop below applies it to all 30
		// elements, so it assumes every element returned the same number of samples.
		theLoggedData.d_806hwaCount = d_806hwa.getNumberOfValues(0);
		theLoggedData.d_806hwa = d_806hwa.getAllValues();
		if (classBugs) {
			for (int valuesInx = 0; valuesInx < 30; valuesInx++) {
				for (int inx = 0; inx < theLoggedData.d_806hwaCount; inx++) {
					// The > 0.0 test skips negative values as well as zeros.
					if (theLoggedData.d_806hwa[valuesInx][inx] > 0.0) { // Don't print out
																															// array element
																															// values of
																															// zero
						System.out.println("D:806HWA[ " + valuesInx + " ][ " + inx + " ] Value: = "
								+ theLoggedData.d_806hwa[valuesInx][inx]);
					}
				}
			}
		}

		progress.setValue(88);

		/* Get logged D:806VWA data */
		try {
			Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Start D:806VWA[0:29] data retrieval");
			d_806vwa.fetchOnLineData(startTime, stopTime, "D:806VWA[0:29]", "RunCo", eventString);
		} catch (Exception ex) {
			if (classBugs)
				System.out.println(d_806vwa.getError().getACNetError());
			if (continueOptionDialog(d_806vwa.getError().getACNetError())) { // Should
																																				// we
																																				// continue
																																				// ?
				progressFrame.dispose();
				return true;
			}
		}
		Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Finished D:806VWA[0:29] data retrieval");
		theLoggedData.d_806vwaCount = d_806vwa.getNumberOfValues(0);
		theLoggedData.d_806vwa = d_806vwa.getAllValues();
		if (classBugs) {
			for (int valuesInx = 0; valuesInx < 30; valuesInx++) {
				for (int inx = 0; inx < theLoggedData.d_806vwaCount; inx++) {
					if (theLoggedData.d_806vwa[valuesInx][inx] > 0.0) { // Don't print out
																																// array element values
																																// of zero
						System.out.println("D:806VWA[ " + valuesInx + " ][ " + inx + " ] Value: = "
								+ theLoggedData.d_806vwa[valuesInx][inx]);
					}
				}
			}
		}

		progress.setValue(96);

		if (classBugs)
			System.out.println("Time: " + Sem806.timeStamper() + " getLoggedSemData() method completed");

		// This is the success path. Together with the abort returns above, it means the progress
		// frame is closed on every exit.
		progressFrame.dispose();
		return false;
	}

	/**
	 * This method will create a JProgressBar object, called progress, that will
	 * be used to visually inform the user that data processing is happening. The
	 * progress bar will be presented to the user in its own JSimpleControlsFrame,
	 * named progressFrame.
	 * 
	 * @param minimumValue
	 *          int minimum value (usually really zero)
	 * @param maximumValue
	 *          int maximum value (usually really 100)
	 * @param message
	 *          String message to display on JSimpleControlsFrame
	 * @param beIndeterminate
	 *          boolean true = set progress to indeterminate progress.
	 */
	public void createProgressBar(int minimumValue, int maximumValue, String message,
			boolean beIndeterminate) {
		progress = new JProgressBar(minimumValue, maximumValue);

		progress.setIndeterminate(beIndeterminate); // Mostly, this operation will
																								// not be indeterminate
		progress.setEnabled(true);

		progress.setVisible(true);
		// The bar starts empty. getLoggedSemData then raises it in steps of 8.
		progress.setValue(0); // Point progress bar to 0 percent
		progress.setStringPainted(true);

		if (beIndeterminate == false) { // Only display this value if progress is not
																		// indeterminate.
			progress.setStringPainted(true);
		}

		progressFrame = new JSimpleControlsFrame();
		progressFrame.getContentPane().setLayout(new GridLayout(1, 1));
		progressFrame.getContentPane().add(progress);
		progressFrame.setTitle(message);
		progressFrame.setResizable(false);
		progressFrame.setEnabled(true);
		progressFrame.setVisible(true);
		// Fixed size for a single-cell GridLayout holding only the bar.
		progressFrame.setSize(400, 75);
	}

	/**
	 * This dialog displays a choice. Do you want to continue ?
	 * 
	 * If the user selects NO, then data gathering will be terminated.
	 * 
	 * Otherwise the program will continue with the next logged data
	 * retrieval.
	 * 
	 * @param errorString
	 *          String that will display the ACNET error message that was
	 *          generated.
	 * @return boolean (true = terminate process, false = continue process)
	 */
	public boolean continueOptionDialog(String errorString) {

		// A null parent centres the dialog on the screen. The call blocks until the user answers,
		// which pauses retrieval.
		int returnedValue = JOptionPane.showConfirmDialog(null, errorString + "  Do you want to continue?",
				"Logged Data Retreival Error!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		// The value 1 is JOptionPane.NO_OPTION. Closing the dialog returns CLOSED_OPTION (-1), so
		// closing it counts as "continue".
		if (returnedValue == 1) { // User entered 'No'
			return true; // Terminate process
		}
		return false;
	}

	/**
	 * This sets the debug flag for this class.
	 * 
	 * @param onOff
	 *          boolean true = turn debug stuff on, false = turn debug stuff off.
	 */
	public static void setClassBugs(boolean onOff) {
		// This affects all instances, including ones already running.
		classBugs = onOff;
	}

	/**
	 * This routine will simply return the class name, plus the hash code in
	 * hexadecimal.
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// This gives the same form as Object.toString: class name, '@', then the hash code in hex.
		return (getClass().getName() + '@' + Integer.toHexString(hashCode()));
	}
}
