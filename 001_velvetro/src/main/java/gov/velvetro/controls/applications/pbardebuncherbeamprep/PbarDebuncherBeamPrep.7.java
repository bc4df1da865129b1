package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Main frame that drives the debuncher beam-preparation actions. It sends ACNET settings and
 * readings, then moves to each next step from the reading, status and setting callbacks.
 */
public final class PbarDebuncherBeamPrep extends JControlsFrame implements ReadingCallback, SettingCallback,
        SettingCompleteCallback, ActionListener, DigitalStatusCallback, DataEventObserver {

	private DaqUser user;

	/**
	 * Static and false, so the System.out echoes of status messages stay off unless this is
	 * changed.
	 */
	private static boolean classBugs = false;

	private JSimpleControlsFrame testingProgressFrame = null;

	// Check boxes for the action selections.  Each one is de-selected once its
	// action has been completed successfully.
	private JCheckBox cb2;
	private JCheckBox cb3;
	private JCheckBox cb8;
	private JCheckBox cb9;
	private JCheckBox cb12;
	private JCheckBox cb13;
	private JCheckBox cb14;

	private static Color checkBoxBackground;

	// Flags for the actions selected by the user ("actionsToTakeBitSet") and for the
	// sub-steps taken within those actions ("actionsSubStepsBitSet").
	private static BitSet actionsToTakeBitSet = null;
	private static BitSet actionsSubStepsBitSet = null;

	private String[] acnetDAQDevices = null;
	private double[] acnetDAQDeviceValuesToSet = null;

	private static JTextArea actionResultsText;

	// The method to add data to the actionsResults text window is an add function which saves the
	// strings in a vector and prints them to the actionResultsText pane when a panel is opened.
	private static Vector<String> basicSetupTextVector = new Vector<String>(10, 10);
	// The variable below is used to number and store the vector values sequentially.
	private static int vectorIncrementer = 0;

	/**
	 * Both frequencies are written to D:R3LLFR times four, for example 4 × 590029.0 = 2360116.0 Hz
	 * when bunching.
	 */
	private double bunchBeamFrequency = 590029.0;
	private double momentumScrapeFrequency = 590000.0;

	/**
	 * Target position for scraper D:RJ410, logged in mm.
	 */
	private double xMomentumScrape = 10.0;

	// Values set on or read from the monitored beamline devices.  They start at -1 and
	// are assigned the appropriate value during the course of the program run.

	private double D_R3LLFS = -1.0;
	private double D_R3LLFR = -1.0;
	private double D_R3LLAS = -1.0;
	private double D_R3LLAM = -1.0;
	private double D_RJ410 = -1.0;

	/**
	 * -1 until the first D:R3HLSC status arrives, then 1 for on and 0 for off.
	 */
	private int D_R3HLSC = -1;

	private BasicStatus d_varevtStatus = null;

	private PbarDebuncherBeamPrepStepMotor steppingMotorToMove = null;


	private double initialMotorPosition = 0.0;

	private BasicStatus motorBasicStatus = null;

	/**
	 * This method is sent by ACNET when settings are complete.
	 *
	 * @param aDevice   The ACNET device generating this callback.
	 * @param aElement  The element of the device.
	 * @param aError    The error status of the setting; 0 means success.
	 * @param aStamp    Time stamp of the setting.
	 * @param aContext  Collection context of the setting.
	 *
	 */
	@Override
	public void settingComplete(final WhatDaq aDevice, final int aElement, int aError, final Date aStamp,
			final CollectionContext aContext) {

		// The error and success branches cover every code, but a setting error only logs; it does
		// not stop or roll back the action sequence.
		if (aError != 0) {
			// Error occurred during ACNET parameter setting
			displaySomeStatus("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + aDevice);
			publishMessage("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + aDevice);

			if (classBugs == true) {
				System.out.println("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + aDevice);
			}

		}

		if (aError == 0) {
			// Setting accepted by ACNET
			displaySomeStatus("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + aDevice);
			publishMessage("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + aDevice);

			if (classBugs == true) {
				System.out.println("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + aDevice);
			}
		}
	}

	/**
	 * This method is sent by ACNET for digital status readings.  It processes the data
	 * sent by ACNET and takes the appropriate actions.
	 *
	 * @param aDevice         The ACNET device generating this callback.
	 * @param aElement        The element of the device.
	 * @param aError          The error status of the reading; 0 means success.
	 * @param aStamp          Time stamp of the reading.
	 * @param aContext        Collection context of the reading.
	 * @param aDigitalStatus  The digital status, a BasicStatus.
	 *
	 */
	@Override
	public void digitalStatus(final WhatDaq aDevice, final int aElement, int aError, final Date aStamp,
			final CollectionContext aContext, final Object aDigitalStatus) {

		String deviceNameBeingExecuted = aDevice.getDeviceName();

		// Status reports with a non-zero error are dropped without any message, so a step waiting
		// on that device keeps waiting.
		if (aError == 0) {

			// The following Bit Set check is to determine if we are currently
			// waiting for the results of this particular device.
			if (actionsSubStepsBitSet.get(1)) {
				if (classBugs == true) {
					// aDigitalStatus is cast to BasicStatus everywhere here; any other type throws
					// ClassCastException inside the callback.
					System.out.println("Time: " + timeStamper() + " Device Name: " + deviceNameBeingExecuted + " Value = " + ((BasicStatus)aDigitalStatus).isOn());
				}

				// Continue with the bunching only once D:R3HLSC reports "on".

				if (deviceNameBeingExecuted.compareTo("D:R3HLSC") == 0 && ((BasicStatus)aDigitalStatus).isOn()) {
					// D:R3HLSC is on.  We can continue.
					stopAcnetReadingJob("Clock event action.  Reading D:R3HLSC status");

					D_R3HLSC = 1;

					// Bit 1 is cleared before part 3 starts, so a repeated "on" report cannot run
					// part 3 a second time.
					actionsSubStepsBitSet.set(1, false);

					bunchBeamWithDRF3(3);

				}

				if (deviceNameBeingExecuted.compareTo("D:R3HLSC") == 0 && ((BasicStatus)aDigitalStatus).isOn()== false) {
					// D:R3HLSC is off.
					D_R3HLSC = 0;

					((BasicStatus)aDigitalStatus).setOn(true);

				}

			}

			if (actionsSubStepsBitSet.get(8)) {
				// Check device for the correct status.
				if (deviceNameBeingExecuted.compareTo("D:RJ410F") == 0 && ((BasicStatus)aDigitalStatus).isReady() == false) {
					// Check status D:RJ410 scraper to see if it at its limit.

					stopAcnetReadingJob("Retract Momentum Scraper.  Reading D:RJ410F status for limit");

					// Actions 2 and 13 share sub-steps 8 and 9. If both are selected, both check
					// boxes are cleared and the completion line is logged twice.
					if (actionsToTakeBitSet.get(2)) {
						cb3.setSelected(false);
						cb3.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(8, false);

						actionsSubStepsBitSet.set(9, true);

						addActionResultsText("Time: " + timeStamper() + " Retract momentum scraper complete\n");
					}

					if (actionsToTakeBitSet.get(13)) {
						cb14.setSelected(false);
						cb14.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(8, false);

						actionsSubStepsBitSet.set(9, true);

						addActionResultsText("Time: " + timeStamper() + " Retract momentum scraper complete\n");
					}
				}
			}


			if (actionsSubStepsBitSet.get(30)) {
				// Check device for the correct status.
				if (deviceNameBeingExecuted.compareTo("D:TJ308F") == 0 && ((BasicStatus)aDigitalStatus).isReady() == false) {
					// Check status D:TJ308 scraper to see if it at its limit.

					stopAcnetReadingJob("Retract Vertical Scraper.  Reading D:TJ308F status");

					// Actions 7 and 11 share sub-steps 30 and 31 in the same way as the momentum
					// scraper above.
					if (actionsToTakeBitSet.get(7)) {
						cb8.setSelected(false);
						cb8.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(30, false);

						actionsSubStepsBitSet.set(31, true);

						addActionResultsText("Time: " + timeStamper() + " Retract vertical scraper complete\n");
					}

					if (actionsToTakeBitSet.get(11)) {
						cb12.setSelected(false);
						cb12.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(30, false);

						actionsSubStepsBitSet.set(31, true);

						addActionResultsText("Time: " + timeStamper() + " Retract vertical scraper complete\n");
					}
				}
			}
			if (actionsSubStepsBitSet.get(32)) {
				// Check device for the correct status.
				if (deviceNameBeingExecuted.compareTo("D:RJ306F") == 0 && ((BasicStatus)aDigitalStatus).isReady() == false) {
					// Check status D:RJ306 scraper to see if it at its limit.

					stopAcnetReadingJob("Retract Horizontal Scraper.  Reading D:RJ306F status");

					// Actions 8 and 12 share sub-steps 32 and 33 in the same way.
					if (actionsToTakeBitSet.get(8)) {
						cb9.setSelected(false);
						cb9.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(32, false);

						actionsSubStepsBitSet.set(33, true);

						addActionResultsText("Time: " + timeStamper() + " Retract horizontal scraper complete\n");
					}

					if (actionsToTakeBitSet.get(12)) {
						cb13.setSelected(false);
						cb13.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(32, false);

						actionsSubStepsBitSet.set(33, true);

						addActionResultsText("Time: " + timeStamper() + " Retract horizontal scraper complete\n");
					}
				}
			}

			// This is gated on the action bit rather than a sub-step bit, so every D:VAREVT report
			// while action 10 is selected starts another D:IBEAM read.
			if (actionsToTakeBitSet.get(10)) {
				if (deviceNameBeingExecuted.compareTo("D:VAREVT") == 0) {
					// Keep the D:VAREVT status and go on to read D:IBEAM.

					stopAcnetReadingJob("Clock event action.  Reading D:VAREVT status");

					d_varevtStatus = (BasicStatus)aDigitalStatus;

					addActionResultsText("Time: " + timeStamper() + " Setting up to read D:IBEAM\n");

					String[] clockEventReading = { "D:IBEAM" };
					acnetDAQDevices = clockEventReading;

					readACNETDevices(clockEventReading, "Clock event action.  Reading D:IBEAM");

					addActionResultsText("Time: " + timeStamper() + " Waiting for D:IBEAM reading\n");

					actionsSubStepsBitSet.set(42, true);

				}
			}
		}
	}

	public static void main(String[] args) {
		ApplicationManager.init(args);
		new PbarDebuncherBeamPrep();
	}

	/**
	 * Opens a new results window each time it is called. It moves all saved lines into that window
	 * and then empties the buffer.
	 */
	private void prepareActionResultsText() {
		displaySomeStatus("Time: " + timeStamper() + " prepareActionResultsText()");
		publishMessage("Time: " + timeStamper() + " prepareActionResultsText()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " prepareActionResultsText()");
		}

		JSimpleControlsFrame actionResultsTextFrame = new JSimpleControlsFrame();

		actionResultsText = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(actionResultsText);
		actionResultsText.setEditable(false);

		// The first saved string replaces the text area's contents, the others are appended.
		for (int i = 0; i < vectorIncrementer; i++) {
			if (i == 0) {
				actionResultsText.setText(basicSetupTextVector.get(i).toString());
			}
			else {
				actionResultsText.append(basicSetupTextVector.get(i).toString());
			}

		}

		// Clean up the text vector and reset the incrementer.
		basicSetupTextVector.clear();
		// This must be reset together with clear(). add(index, ...) at a stale index larger than
		// the vector's size throws ArrayIndexOutOfBoundsException.
		vectorIncrementer = 0;

		actionResultsTextFrame.getContentPane().setLayout(new GridLayout( 1, 1 ));
		actionResultsTextFrame.setSize( 500, 400 );
		actionResultsTextFrame.setTitle( "Actions Sequence Results" );
		actionResultsTextFrame.getContentPane().add(scrollPane);

		actionResultsTextFrame.setVisible(true);
		// A null argument centers the window on the screen.
		actionResultsTextFrame.setLocationRelativeTo(null);

		pack();

	}

	/**
	 * Buffers a line until the next prepareActionResultsText(). Callers supply their own trailing
	 * "\n".
	 */
	private void addActionResultsText(String addText) {
		displaySomeStatus("Time: " + timeStamper() + " addActionResultsText()");
		publishMessage("Time: " + timeStamper() + " addActionResultsText()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " addActionResultsText()");
		}

		// vectorIncrementer always equals the vector size here, so this is an append.
		basicSetupTextVector.add(vectorIncrementer++, addText);
	}

	/**
	 * In every sign case the result equals desPos - curPos. For example, cur 5 and des -3 give -8,
	 * and cur -4 and des -1 give 3. If either position is exactly 0.0, no branch applies and the
	 * movement is 0.0.
	 */
	private double calculateScraperMovement(double curPos, double desPos) {

		double scraperMovementValue = 0.0;

		// The signed distance between the two positions is scaled by 3.0 / scrapeMotionVelocityDivisor.
		final double scrapeMotionVelocityDivisor = 2.0;

		if (curPos > 0.0 && desPos > 0.0) {
			scraperMovementValue = desPos - curPos;
		}

		if (curPos < 0.0 && desPos < 0.0) {
			scraperMovementValue = Math.abs(curPos) - Math.abs(desPos);
		}

		if (curPos > 0.0 && desPos < 0.0) {
			scraperMovementValue = -1.0 * (curPos + Math.abs(desPos));
		}

		if (curPos < 0.0 && desPos > 0.0) {
			scraperMovementValue = Math.abs(curPos) + desPos;
		}

		// Multiplies by 3.0 / 2.0 = 1.5, so a distance of -8 returns -12.0.
		return (scraperMovementValue * 3.0 / scrapeMotionVelocityDivisor);
	}

	/**
	 * Returns a JOptionPane code: YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is
	 * closed.
	 */
	private int dialogWindow(String motorName, String statusError) {
		int returnedValue = JOptionPane.showConfirmDialog(null,statusError + "\n Select Yes to change status or" + "\n No to skip this motor movement.                    ","Basic Status error for stepping motor: " + motorName, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);


		return returnedValue;
	}

	/**
	 * Runs on the java.util.Timer thread, not the Swing event thread. Part 7 is sent to each of
	 * the vertical and horizontal heating actions that is selected, and to both if both are.
	 */
	class HeatBeamTimer extends TimerTask {
		@Override
		public void run() {
			// Beam heating has timed out: stop it and continue with the selected actions.
			addActionResultsText("Time: " + timeStamper() + " Beam heating has timed out for one minute!\n");

			addActionResultsText("Time: " + timeStamper() + " Terminating beam heating\n");

			if (actionsToTakeBitSet.get(5)) {
				heatBeamVert(7);
			}
			if (actionsToTakeBitSet.get(6)) {
				heatBeamHoriz(7);
			}

		}

	}

	private void bunchBeamWithDRF3(int whichPart) {
		displaySomeStatus("Time: " + timeStamper() + " bunchBeamWithDRF3()");
		publishMessage("Time: " + timeStamper() + " bunchBeamWithDRF3()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " bunchBeamWithDRF3()");
		}

		// Part 1 sends the settings. Part 2 waits for D:R3HLSC. Part 3 is started only from
		// digitalStatus() once D:R3HLSC reports on.
		if (whichPart == 1) {
			createProgressBar(0, 100, "Bunching Beam With DRF3", true);

			// Action part: Bunch the beam.  Four settings which set the instruments for
			// bunching beam using DRF3.  First the instrument, then the value.
			// D:R3LLFS  > set for 25.0
			// D:R3LLFR  > set for 4 * "beam bunched frequency"
			// D:R3LLAS  > set for 1.0
			// D:R3LLAM  > set for 0

			actionsSubStepsBitSet.set(0, true);

			addActionResultsText("Time: " + timeStamper() + " Begin bunching beam with DRF3\n");

			String[] bunchBeamWithDRF3DeviceNamesSettingsPartA = {"D:R3LLFS", "D:R3LLFR", "D:R3LLAS", "D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesSettingsPartA;

			// D:R3LLFR gets 4 × 590029.0 = 2360116.0.
			double[] bunchBeamWithDRF3DeviceSettingsValuesPartA = {25.0, 4.0 * bunchBeamFrequency, 1.0, 0.0};
			acnetDAQDeviceValuesToSet = bunchBeamWithDRF3DeviceSettingsValuesPartA;

			D_R3LLFS = 25.0;
			D_R3LLFR = 4.0 * bunchBeamFrequency;
			D_R3LLAS = 1.0;
			D_R3LLAM = 0.0;

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Bunching Beam With DRF3 part A.  Setting D_R3LLFS, D_R3LLFR, D_R3LLAS and D_R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFS value to 25.0 Hz/Sec.\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFR value to " + (4.0 * bunchBeamFrequency) + "\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAS value to 1.0 mS/B\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAM value to 0 Bits\n");

			// Only D:R3LLFR and D:R3LLAM of the four set devices are read back.
			String[] bunchBeamWithDRF3DeviceNamesReadingsPartA = {"D:R3LLFR", "D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesReadingsPartA;
			readACNETDevices(acnetDAQDevices, "Bunching Beam With DRF3 part A.  Reading D:R3LLFR and D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Waiting for above settings to complete\n");
		}
		if (whichPart == 2) {
			// Action part: Bunch the beam.  Read the status of D:R3HLSC; the action sequence
			// continues from the status callback once D:R3HLSC has come back "on".

			// Set the bit for the D:R3HLSC status request.
			actionsSubStepsBitSet.set(1, true);

			addActionResultsText("Time: " + timeStamper() + " Checking D:R3HLSC for \"on\" state\n");

			String[] bunchBeamWithDRF3DeviceNamePartB = {"D|R3HLSC"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamePartB;

			readACNETDevices(acnetDAQDevices, "Bunching Beam With DRF3 part B.  Reading D:R3HLSC status for \"on\"");

			addActionResultsText("Time: " + timeStamper() + " Waiting for callback on D:R3HLSC status\n");
		}
		if (whichPart == 3) {
			// Action part: Bunch the beam.  Set the values of D_R3LLFS, D_R3LLAS and D_R3LLAM
			// to 1.0, 10.0 and 2450 respectively.

			actionsSubStepsBitSet.set(2, true);

			String[] bunchBeamWithDRF3DeviceNamesSettingsPartC = {"D:R3LLFS", "D:R3LLAS", "D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesSettingsPartC;

			double[] bunchBeamWithDRF3DeviceSettingsValuesPartC = {1.0, 10.0, 2450.0};
			acnetDAQDeviceValuesToSet = bunchBeamWithDRF3DeviceSettingsValuesPartC;

			D_R3LLFS = 1.0;
			D_R3LLAS = 10.0;
			D_R3LLAM = 2450.0;

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Bunching Beam With DRF3 part C.  Setting D:R3LLFS, D:R3LLAS and D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFS value to 1.0 Hz/Sec.\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAS value to 10.0 mS/B\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAM value to 2450 Bits\n");

			String[] bunchBeamWithDRF3DeviceNamesReadingsPartC = {"D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesReadingsPartC;

			readACNETDevices(acnetDAQDevices, "Bunching Beam With DRF3 part C.  Reading D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Waiting for above settings to complete\n");
		}
	}

	private void momentumScrapeBeam(int whichPart) {
		displaySomeStatus("Time: " + timeStamper() + " momentumScrapeBeam()");
		publishMessage("Time: " + timeStamper() + " momentumScrapeBeam()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " momentumScrapeBeam()");
		}

		if (whichPart == 1) {
			createProgressBar(0, 100, "Momentum Scrape Beam", true);

			// Action part: Momentum Scrape Beam.  Set D:R3LLFR to 4 times the momentum
			// scrape frequency and read it back.

			actionsSubStepsBitSet.set(4, true);

			addActionResultsText("Time: " + timeStamper() + " Begin momentum beam scraping\n");

			String[] momentumScrapeBeamDeviceNamesSettingsPartA = {"D:R3LLFR"};
			acnetDAQDevices = momentumScrapeBeamDeviceNamesSettingsPartA;

			// 4 × 590000.0 = 2360000.0 Hz, which is 116 Hz below the bunching setting.
			double[] momentumScrapeBeamDeviceSettingsValuesPartA = {4.0 * momentumScrapeFrequency};
			acnetDAQDeviceValuesToSet = momentumScrapeBeamDeviceSettingsValuesPartA;

			D_R3LLFR = 4.0 * momentumScrapeFrequency;

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Momentum Scrape Beam part A.  Setting D:R3LLFR");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFR value to " + D_R3LLFR + " Hz\n");

			String[] momentumScrapeBeamDeviceNamesReadingsPartA = {"D:R3LLFR"};
			acnetDAQDevices = momentumScrapeBeamDeviceNamesReadingsPartA;
			readACNETDevices(acnetDAQDevices, "Momentum Scrape Beam part A.  Reading D:R3LLFR");

			addActionResultsText("Time: " + timeStamper() + " Waiting for D:R3LLFR setting to complete\n");
		}
		if (whichPart == 2) {
			// Action part: Momentum Scrape Beam.  Move scraper D:RJ410 to the position xMomentumScrape.
			// First read the position and basic status of the scraper.

			try {

				ReadSetScaling motorDeviceInfo = new ReadSetScaling("D:RJ410F", 13);
				steppingMotorToMove = new PbarDebuncherBeamPrepStepMotor("D:RJ410F", motorDeviceInfo.getPrimaryIndex(), user);

				addActionResultsText("Time: " + timeStamper() + " Finding current D:RJ410 scraper location\n");
				// The position before the move is kept so it can be logged next to the final one.
				initialMotorPosition = steppingMotorToMove.getMotorPosition();
				// The pattern pads to two integer digits and three decimals, so 5.2 prints as
				// "05.200" and 10.0 as "10.000".
				DecimalFormat df = new DecimalFormat("00.000");
				addActionResultsText("Time: " + timeStamper() + " D:RJ410 Initial scraper position = " + df.format(initialMotorPosition) + " mm");

				if (classBugs == true) {
					System.out.println("Time: " + timeStamper() + " D:RJ410 Initial scraper position = " + df.format(initialMotorPosition) + " mm");
				}

				// Check the basic status of the stepping motor D:RJ410.
				addActionResultsText("Time: " + timeStamper() + " Checking D:RJ410 scraper basic status for \"on\"\n");

				motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();

				addActionResultsText("Time: " + timeStamper() + " " + " D:RJ410 scraper basic status on = " + motorBasicStatus.isOn());

				if (classBugs == true) {
					System.out.println("Time: " + timeStamper() + " " + " D:RJ410 scraper basic status on = " + motorBasicStatus.isOn());
				}

				if (motorBasicStatus.isOn() == false) {
					// Motor is not turned on, error!
					int dialogReturnValue = -1;
					dialogReturnValue = dialogWindow("D:RJ410","Stepping motor is off!");
					// Only NO_OPTION cancels. Closing the dialog falls through to the Yes branch.
					if (dialogReturnValue == JOptionPane.NO_OPTION) {
						// Cancel job.  Stop and get out.
						return;
					} else {
						// User has selected "Yes", so we just turn on the stepping motor
						// and continue on with the job.
						motorBasicStatus.setOn(true);
					}

				}

				addActionResultsText("Time: " + timeStamper() + " Begin moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm\n");

				createProgressBar(0, 100, "Moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm.  Please wait...", true);

				displaySomeStatus("Time: " + timeStamper() + " Moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");
				publishMessage("Time: " + timeStamper() + " Moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");

				// Now move the motor to the correct position.
				steppingMotorToMove.moveSteppingMotorToLocation(xMomentumScrape);
				// The position is read back after the move, so the logged final location can
				// differ from xMomentumScrape.
				D_RJ410 = steppingMotorToMove.getMotorPosition();

				addActionResultsText("Time: " + timeStamper() + " Done moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm\n");

				displaySomeStatus("Time: " + timeStamper() + " Done moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");
				publishMessage("Time: " + timeStamper() + " Done moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");

				addActionResultsText("Time: " + timeStamper() + " Scraper D:RJ410 final location is: " + df.format(D_RJ410) + " mm\n");

				// The motor object is dropped here; part 2 creates a new one on every run.
				steppingMotorToMove = null;

				// Clear the momentum scrape selection.  We are finished with
				// that action.
				cb2.setSelected(false);
				cb2.setBackground(checkBoxBackground);

				// Sub-step 7 is set only on this success path.
				actionsSubStepsBitSet.set(7, true);

				testingProgressFrame.dispose();

			} catch(Exception ex) {
				ex.printStackTrace();
				postErrorMessage(ex.toString());
			}
		}
	}



}
