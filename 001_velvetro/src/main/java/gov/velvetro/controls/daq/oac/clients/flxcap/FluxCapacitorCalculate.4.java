package gov.velvetro.controls.daq.oac.clients.flxcap;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;
import java.text.DateFormat;
import java.util.Date;

/**
 * Reads scope traces and device values, computes the injection flux and phase devices, and can
 * apply phase feedback to D:R1LLPS.
 */
public final class FluxCapacitorCalculate implements DataEventObserver,
		SettingCallback, ReadingCallback,
		DbServer.Constants,
		DigitalStatusCallback {

	/**
	 * This is static, so toggling it turns debug output on or off for every instance.
	 */
	private static boolean classBugs = false;

	private TDS3xxxScopeControl fluxCapacitorScope = null;

	// arrays for trace data obtained from the tds scope
	private double[][] scaledTrace2WaveformDataPoints = null;

	private double[][] scaledTrace3WaveformDataPoints = null;

	private double[][] scaledTrace4WaveformDataPoints = null;

	// GEV8 device data arrays
	private double[] gev8Positions = null;

	private double[] gev8Intensities = null;

	private int[] gev8PositionValidate = null;

	private int[] gev8IntensityValidate = null;

	// For getting FLXPSA correct at start
	private static boolean firstCall = true;

	private double summedTraceTwoValue = 0.0;

	private double rmsPhaseValue = 0.0;

	private double averagePhaseValue = 0.0;

	private double summedTraceThreeValue = 0.0;

	private double time0 = 0.0;

	private double time1 = 0.0;

	private double time2 = 0.0;

	private double flxr2tTime1 = 0.0;

	private double flxr2tTime2 = 0.0;

	private double bunchTrainLengthTime = 0.0;

	private double gapLengthTime = 0.0;

	// For A:APSHOT and A:SHTNUM values
	private double a_shtnum = 0.0;

	private double a_apshot = 0.0;

	private int trailingEdgeLocation = 0;

	private boolean edgeDetected = false;

	/**
	 * Both flags are static, so they are shared by every instance of the class.
	 */
	private static boolean initializingFluxCapScope = false;

	private static boolean fluxing = false;

	private double d_flxedl = 0.02;

	// Phase correction
	private final String[] rfDeviceName = { "D_R1LLPS" };

	private final double[] rfDeviceSettingValue = new double[1];

	/**
	 * The log messages tie these indices to devices: 0 INJPHS, 1 INJFLX, 2 FLX29S, 3 FLXFGN, 4
	 * FLXFDB, 5 FLXPSA, 6 FLXRMS, 7 FLXEDL, 8 FLXPTG, 9 FLXBTL, 10 FLXGAP, 11 FLXBBK, 12 FLXGBK,
	 * 13 FLXR2T.
	 */
	private OpenAccessClientReadingSettingData[] fluxCapacitorAcnetDevices = null;

	// log
	private OpenAccessClientLog clientLog = null;

	/**
	 * Writes four rows, keyed by A:APSHOT and A:SHTNUM, to the position, intensity,
	 * position-validate and intensity-validate tables, in that order. Each row holds exactly 69
	 * values, so each array needs at least 69 entries.
	 */
	public void writeDataBaseRecord() {
		if (classBugs)
			clientLog.updateReport("writeDataBaseRecord() called");

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " writeDataBaseRecord()");

		if (classBugs) {
			if (classBugs)
				System.out.println("Positions" + "\n");
			for (int i = 0; i < gev8Positions.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " " + gev8Positions[i]);
			}

			if (classBugs)
				System.out.println("\n\nIntensities" + "\n");

			for (int i = 0; i < gev8Intensities.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " " + gev8Intensities[i]);
			}

			if (classBugs)
				System.out.println("\n\nPosition Validations" + "\n");
			for (int i = 0; i < gev8PositionValidate.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " "
							+ gev8PositionValidate[i]);
			}

			if (classBugs)
				System.out.println("\n\nIntensity Validations" + "\n");
			for (int i = 0; i < gev8IntensityValidate.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " "
							+ gev8IntensityValidate[i]);
			}
		}

		StringBuffer command = null;
		// gev8_bpm_positions table insert (69 bpms)
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_positions" + " values ( " + (float) a_apshot
				+ ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Positions" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out.println("i = " + i + " " + gev8Positions[i]);

			// Values are narrowed to float in the text of the statement, and a_apshot and a_shtnum
			// are narrowed the same way.
			command.append((float) gev8Positions[i]);

			// No comma after the 69th value, so the count of values matches the columns.
			if (i < 68)
				command.append(", ");
		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ "Database bpm positions table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm positions table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog.updateReport("Error writting database bpm positions");
			// Returning here means the later tables are not written for this shot. Rows already
			// inserted stay in place.
			return;
		}

		// gev8_bpm_intensities table insert
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_intensities" + " values ( " + (float) a_apshot
				+ ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Intensities" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out.println("i = " + i + " " + gev8Intensities[i]);

			command.append((float) gev8Intensities[i]);

			if (i < 68)
				command.append(", ");

		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Database bpm intensities table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm intensities table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog
						.updateReport("Error writting database bpm intensities");
			return;
		}

		// gev8_bpm_pos_validate_all table insert
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_pos_validate_all" + " values ( "
				+ (float) a_apshot + ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Position validate" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out.println("i = " + i + " " + gev8PositionValidate[i]);

			command.append(gev8PositionValidate[i]);

			if (i < 68)
				command.append(", ");
		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Database bpm pos validations table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm pos validations table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog
						.updateReport("Error writting database bpm pos validations");
			return;
		}

		// gev8_bpm_int_validate_all table insert
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_int_validate_all" + " values ( "
				+ (float) a_apshot + ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Intensity validate" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out
						.println("i = " + i + " " + gev8IntensityValidate[i]);

			command.append(gev8IntensityValidate[i]);

			if (i < 68)
				command.append(", ");

		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Database bpm int validations table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm int validations table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog
						.updateReport("Error writting database bpm int validations");
			return;
		}

	}

	/**
	 * Formats the current time in the default locale on each call.
	 */
	public static String timeStamper() {
		Date date = new Date();
		return (DateFormat.getDateTimeInstance()).format(date);

	}

	/**
	 * Reads scope traces two, three and four, then derives the flux, phase, bunch train and gap
	 * values and writes them to the devices. Any read failure or null trace clears the fluxing
	 * flag, restarts scope setup and ends the pass without computing anything.
	 */
	private void doFluxCapacitorCalculatation() {
		// mark the calculation as in progress
		fluxing = true;

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " doFluxCapacitorCalculatation() method called");

		// first get trace two waveform data (500 points from point 1) - on
		// problems re-initialize the scope
		scaledTrace2WaveformDataPoints = null;

		try {
			scaledTrace2WaveformDataPoints = fluxCapacitorScope
					.tds3xxxReadChannel(2, 500, 1, 500);
		} catch (Exception e) {
			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Trouble getting scope trace two data.  An exception occured.  Reintializing the scope.");

			clientLog
					.troubleReport(" Trouble getting scope trace two data."
							+ "  An exception occured.  Reintializing the scope.");

			// The flag is set and fluxing is cleared before reinitializing, so that other code
			// sees the scope as being set up and not mid-calculation.
			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		// short pause between scope reads
		try {
			// Interruption is only printed, and the next read goes ahead anyway.
			Thread.sleep(200L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get trace three waveform data
		scaledTrace3WaveformDataPoints = null;

		try {
			scaledTrace3WaveformDataPoints = fluxCapacitorScope
					.tds3xxxReadChannel(3, 500, 1, 500);
		} catch (Exception e) {
			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Trouble getting scope trace three data.  An exception occured.  Reintializing the scope.");

			clientLog
					.troubleReport(" Trouble getting scope trace three data."
							+ "  An exception occured.  Reintializing the scope.");

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		// short pause between scope reads
		try {
			Thread.sleep(200L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get trace four waveform data
		scaledTrace4WaveformDataPoints = null;

		try {
			scaledTrace4WaveformDataPoints = fluxCapacitorScope
					.tds3xxxReadChannel(4, 500, 1, 500);
		} catch (Exception e) {
			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Trouble getting scope trace four data.  An exception occured.  Reintializing the scope.");

			clientLog
					.troubleReport(" Trouble getting scope trace four data."
							+ "  An exception occured.  Reintializing the scope.");

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		if ((scaledTrace2WaveformDataPoints != null)
				&& (scaledTrace3WaveformDataPoints != null)
				&& (scaledTrace4WaveformDataPoints != null)) {

			if (classBugs)
				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " Scope traces 2, 3 & 4 have been collected "
							+ "with no errors or exceptions");

		}

		// all data must be good to compute the data else set the devices to 0
		if (scaledTrace2WaveformDataPoints == null) {

			clientLog
					.troubleReport("this.scaledTrace2WaveformDataPoints = null");

			try {
				setDevicesToZero();
			} catch (Exception ex) {
				if (classBugs)
					clientLog
							.troubleReport("Time: "
									+ timeStamper()
									+ " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK to 0.0 on null data for trace two ");
			}

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		if (scaledTrace3WaveformDataPoints == null) {

			clientLog
					.troubleReport("this.scaledTrace3WaveformDataPoints = null");

			try {
				setDevicesToZero();
			} catch (Exception ex) {
				if (classBugs)
					clientLog
							.troubleReport("Time: "
									+ timeStamper()
									+ " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK to 0.0 on null data for trace three ");
			}

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		if (scaledTrace4WaveformDataPoints == null) {

			clientLog
					.troubleReport("this.scaledTrace4WaveformDataPoints = null");

			try {
				setDevicesToZero();
			} catch (Exception ex) {
				if (classBugs)
					clientLog
							.troubleReport("Time: "
									+ timeStamper()
									+ " Unable to determine D:FLXR2T because of no trace four data");
			}

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		// get D:FLXEDL else keep the current value
		flxr2tTime1 = 0.0;

		try {
			// If the read fails, the previous threshold is kept. It starts at 0.02.
			d_flxedl = fluxCapacitorAcnetDevices[7].getScaled();
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not get D:FLXEDL value " + ex.toString());

		}

		if (classBugs)
			System.out.println("Time: " + timeStamper() + " this.z_flxedl = "
					+ d_flxedl + "\n");

		// find the time of the first trace four point above D:FLXEDL
		for (int i = 0; i < 500; i++) {

			// Column 0 holds the time in seconds and column 1 holds the value. All loops here
			// assume each trace has at least 500 rows.
			if ((scaledTrace4WaveformDataPoints[i][1] > d_flxedl)) {

				flxr2tTime1 = scaledTrace4WaveformDataPoints[i][0];

				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " flxr2tTime1 = " + flxr2tTime1 + "\n");

				break;
			}
		}

		// determine the bunch train and gap lengths for BPM data attached to
		// trace two
		trailingEdgeLocation = 0;

		summedTraceTwoValue = 0.0;

		edgeDetected = false;

		flxr2tTime2 = 0.0;

		gapLengthTime = 0.0;

		bunchTrainLengthTime = 0.0;

		time2 = 0.0;

		time1 = 0.0;

		time0 = 0.0;

		// only find trace above definition of D:FLXEDL
		for (int i = 0; i < 500; i++) {

			if ((scaledTrace2WaveformDataPoints[i][1] > d_flxedl)) {

				summedTraceTwoValue = summedTraceTwoValue
						+ scaledTrace2WaveformDataPoints[i][1];

				// Only the first point above the threshold sets time0 and D:FLXR2T. Later points
				// only add to the flux sum.
				if (!edgeDetected) {

					edgeDetected = true;

					time0 = scaledTrace2WaveformDataPoints[i][0];

					flxr2tTime2 = time0 - flxr2tTime1;

					flxr2tTime2 = flxr2tTime2 * 1e9;// nsec

					if (classBugs)
						System.out.println("Time: " + timeStamper()
								+ " D_FLXR2T = " + flxr2tTime2 + "\n");

					try {
						// D:FLXR2T in nsec
						fluxCapacitorAcnetDevices[13]
								.putScaled(flxr2tTime2);
					} catch (Exception ex) {
						System.err.println("Time: " + timeStamper()
								+ " Could not set D:FLXR2T value "
								+ ex.toString());

					}
				}
			}

			/*
			 * find the first point below D:FLXEDL after edge detection - its
			 * index is the end time for bunch train - theoretically continuous
			 * signal after first edge beginning with the leading edge of the
			 * scope trace
			 */
			if ((edgeDetected)
					&& (scaledTrace2WaveformDataPoints[i][1] <= d_flxedl)) {

				trailingEdgeLocation = i;
				time1 = scaledTrace2WaveformDataPoints[i][0];

				// seconds
				bunchTrainLengthTime = time1 - time0;

				break;
			}
		}

		// only find trace below the negative of D:FLXEDL
		for (int i = trailingEdgeLocation; i < 500; i++) {

			// find the first point below negative D:FLXEDL after edge detection
			// - its index is the end time for the gap between bunch trains

			if ((edgeDetected)
					&& (scaledTrace2WaveformDataPoints[i][1] <= d_flxedl * -1.)) {

				trailingEdgeLocation = i;
				time2 = scaledTrace2WaveformDataPoints[i][0];

				// seconds
				gapLengthTime = time2 - time1;

				break;
			}
		}

		// When no trailing edge was found, the length stays 0.0 and D:FLXBTL and D:FLXBBK are not
		// written, so they keep their last values. The same holds for the gap devices below.
		if (bunchTrainLengthTime != 0.0) {

			bunchTrainLengthTime = bunchTrainLengthTime * 1e6;// microseconds

			try {
				fluxCapacitorAcnetDevices[9]
						.putScaled(bunchTrainLengthTime);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXBTL value " + ex.toString());
			}

			// length in buckets of 18.83 nsec
			try {
				fluxCapacitorAcnetDevices[11]
						.putScaled((bunchTrainLengthTime * 1000.) / 18.83);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXBBK value " + ex.toString());
			}

		}

		if (gapLengthTime != 0.0) {

			gapLengthTime = gapLengthTime * 1e9;// nanoseconds

			try {
				fluxCapacitorAcnetDevices[10]
						.putScaled(gapLengthTime);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXGAP value " + ex.toString());
			}

			try {
				// The gap is already in nanoseconds here. For example, 250 ns / 18.83 ≈ 13.3
				// buckets.
				fluxCapacitorAcnetDevices[12]
						.putScaled(gapLengthTime / 18.83);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXGBK value " + ex.toString());
			}
		}

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " bunchTrainLengthTime = " + bunchTrainLengthTime + "\n");

		if (classBugs)
			System.out.println("Time: " + timeStamper() + " gapLengthTime = "
					+ gapLengthTime + "\n");

		if (classBugs)
			System.out
					.println("Time: "
							+ timeStamper()
							+ " Bunch Train Length Buckets = "
							+ ((bunchTrainLengthTime * 1000.) / 18.83) + "\n");

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Gap Length Buckets = " + (gapLengthTime / 18.83) + "\n");

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " this.summedTraceTwoValue = " + summedTraceTwoValue
					+ "\n");

		// D:INJFLX
		try {
			fluxCapacitorAcnetDevices[1]
					.putScaled(summedTraceTwoValue);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:INJFLX value " + ex.toString());

		}

		// compute the injected phase
		rmsPhaseValue = 0.0;

		summedTraceThreeValue = 0.0;

		// sum the phase trace
		if (scaledTrace3WaveformDataPoints != null) {
			// This sums from index 0 up to, but not including, the trailing edge. If no edge was
			// found, the range is empty and the sum stays 0.0.
			for (int i = 0; i < trailingEdgeLocation; i++) {

				summedTraceThreeValue = summedTraceThreeValue
						+ scaledTrace3WaveformDataPoints[i][1];
			}
		}

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " this.summedTraceThreeValue = " + summedTraceThreeValue
					+ "\n");

		// compute the variance
		for (int i = 0; i < trailingEdgeLocation; i++) {

			rmsPhaseValue = Math.pow(
					(scaledTrace3WaveformDataPoints[i][1] - summedTraceThreeValue
							/ trailingEdgeLocation), 2.);
		}

		// sqrt of variance is rmsPhaseValue
		rmsPhaseValue = Math.sqrt(rmsPhaseValue);

		// Converted to degrees with the same factor as the injected phase.
		rmsPhaseValue = 57.29577951308232 * Math.atan2(rmsPhaseValue,
				summedTraceTwoValue);

		// Z:FLXRMS
		try {
			fluxCapacitorAcnetDevices[6]
					.putScaled(rmsPhaseValue);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set Z:FLXRMS value " + ex.toString());
		}

		// Z:INJPHS
		double injectedPhase = 57.29577951308232 * Math.atan2(
				summedTraceThreeValue, summedTraceTwoValue);

		// seed the average phase on the first pass
		if (firstCall) {
			averagePhaseValue = injectedPhase;

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " First time through doFluxCapacitorCalculatation() method.  Setting average phase to injected phase");

			firstCall = false;
		}

		try {
			fluxCapacitorAcnetDevices[0]
					.putScaled(injectedPhase);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set Z:INJPHS value " + ex.toString());
		}

		// Z:FLXPSA
		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Calculating average phase = " + summedTraceThreeValue
					+ "\n");

		double numberOf29Events = 0.;
		try {
			numberOf29Events = fluxCapacitorAcnetDevices[2]
					.getScaled();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (numberOf29Events > 0.) {
			// This is a running mean weighted by 1/N. For example, an average of 10, an injected
			// phase of 14 and N = 4 give (14 - 10) / 4 + 10 = 11. A count of zero, or a failed
			// read, leaves the average unchanged.
			averagePhaseValue = (injectedPhase - averagePhaseValue)
					/ numberOf29Events + averagePhaseValue;
		}

		try {
			fluxCapacitorAcnetDevices[5]
					.putScaled(averagePhaseValue);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set Z:FLXPSA value " + ex.toString());
		}

		// a negative event count resets the average
		if (numberOf29Events < 0.0) {
			averagePhaseValue = injectedPhase;

			numberOf29Events = Math.abs(numberOf29Events);

			try {
				fluxCapacitorAcnetDevices[2]
						.putScaled(numberOf29Events);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set new Z:FLX29S value " + ex.toString());
			}

		}

		/*
		 * Get the value of the D:FLXFDB Feedback Enable Flag - if it's 1.0 do
		 * feedback
		 */
		double doFeedback = 0.0;

		try {
			doFeedback = fluxCapacitorAcnetDevices[4]
					.getScaled();
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not get Z:FLXFDB value " + ex.toString());
		}

		// Only an exact 1.0 enables feedback. Any other value, or a failed read, skips it.
		if (doFeedback == 1.0) {

			if (classBugs)
				System.out.println("Time: " + timeStamper() + " doFeedback = "
						+ doFeedback + "\n");

			// Get D:FLXFGN - the filter gain applied to the phase difference

			double filterGain = 0.0;

			try {
				filterGain = fluxCapacitorAcnetDevices[3]
						.getScaled();
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not get Z:FLXFGN value " + ex.toString());
			}

			// A gain outside (0, 1], including the 0.0 left by a failed read, leaves D:R1LLPS
			// unchanged.
			if ((filterGain > 0.0) && (filterGain <= 1.0)) {

				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " filterGain = " + filterGain + "\n");

				// Get D:FLXPTG - the phase target to compute the difference

				double phaseTarget = 0.0;

				// If the read fails, the target stays 0.0.
				try {
					phaseTarget = fluxCapacitorAcnetDevices[8]
							.getScaled();
				} catch (Exception ex) {
					System.err.println("Time: " + timeStamper()
							+ " Could not get Z:FLXPTG value.  Using 0.0 "
							+ ex.toString());
				}

				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " phaseTarget = " + phaseTarget + "\n");

				// The setting builds on its previous value, so each pass moves it by gain times
				// the phase error. For example, 0.0 - 0.5 * (12.0 - 10.0) gives -1.0.
				rfDeviceSettingValue[0] = rfDeviceSettingValue[0]
						- filterGain * (averagePhaseValue - phaseTarget);

				// Set D:R1LLPS
				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " Trying to set D:R1LLPS to = "
							+ rfDeviceSettingValue[0] + "\n");

				setACNETDevices(rfDeviceName, rfDeviceSettingValue,
						"Setting D:R1LLPS");
			}
		}

		// flags back to false
		fluxing = false;

	}

	/**
	 * Closes the scope session if one is still open. The field is nulled so a second call does
	 * nothing.
	 */
	@Override
	protected void finalize() {
		// insure scope session gets closed
		if (fluxCapacitorScope != null) {
			fluxCapacitorScope.onClose();
			fluxCapacitorScope = null;
		}
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean onOff) {
		classBugs = onOff;
	}

	/**
	 * Return the string representation of this object, in the standard format
	 * produced by the default implementation of the <tt>Object.toString</tt>
	 * method: the class name, '@' and the hash code in hex.
	 * 
	 * @return a <tt>String</tt> representation of this object
	 */
	@Override
	public String toString() {
		return this.getClass().getName() + "@" + Integer.toHexString(hashCode());
	}

}
