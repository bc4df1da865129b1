package gov.velvetro.controls.applications.PXIESlitScanner;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants {
	public final static Color darkGreen = new Color(0, 100, 0);

	/**
	 * Used as the parent of the file chooser and the comment dialog; while null, those dialogs
	 * have no owner frame.
	 */
	public static JFrame jFrame = null;

	ApplicationMessageWindow messageWindow;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"EEE d-MMM-yyyy HH:mm:ss");

	int daqClockEvent;
	boolean testScan;

	// sliding slit
	String slidingSlitDevice;
	double slidingSlitStart;
	double slidingSlitStop;
	double slidingSlitSpeed;
	// scan
	boolean twoWayScan;
	String secondSlitDevice;
	double secondSlitStart;
	double secondSlitStop;
	double secondSlitStepSize;
	// measurement channels
	String[] measurementDevice;
	// intensity channel
	String intensityDevice;
	double intensityMin;
	double intensityMax;
	double intensitySaturation;
	double intensityInitial;
	boolean negativeIntensitySignal;
	// total beam current
	String totalBeamCurrentDevice;
	// monitor channel
	String monitorDevice;
	double monitorMin;
	double monitorMax;
	boolean restoreInitialCompletion;

	BeamOnOff beamOnOff = null;

	final DaqClient daqClient;
	ReadingJob readingReadingJob = null;
	ReadingJob readingPeriodicReadingJob = null;
	ReadingJob basicStatusReadingJob = null;
	SettingJob scanDeviceSettingJob = null;

	File lastDir = null;
	/**
	 * This is the name suggested in the save dialog. It is replaced by the last name saved.
	 */
	String fileName = "PIP2ITSlitScanner.csv";


	/**
	 * Jobs are disposed before the client that owns them. Any exception from disposing the client
	 * is swallowed so that writeDB and the superclass close still run.
	 */
	protected void safeClose() {
		if (scanDeviceSettingJob != null) scanDeviceSettingJob.dispose();
		if (readingReadingJob != null) readingReadingJob.dispose();
		if (readingPeriodicReadingJob != null) readingPeriodicReadingJob.dispose();
		if (basicStatusReadingJob != null) basicStatusReadingJob.dispose();
		try {
			daqClient.dispose();
		} catch(Exception ex) {}
		writeDB(1, "Last Exit", false);
		System.out.println("PIP2IT Slit Scanner safe close");
		super.safeClose();
	}

	/**
	 * Returns 0 whenever the device cannot be resolved, whether from an SQL error or an unknown
	 * name, and reports the reason in the message window. Callers must treat 0 as failure.
	 */
	public int nameToDi(String deviceName) {
		// Surrounding whitespace is trimmed so the name matches the name column exactly.
		String name = new String(deviceName).trim();

		CachedResultSet set;
		// The name is quoted through DbServer.PQLQuote rather than inserted raw into the query
		// text.
		String query = "SELECT di FROM accdb.device WHERE name = "
				+ DbServer.PQLQuote(name);

		try {
			set = DbServer.getDbServer("adbs").executeQuery(query);
		} catch (SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			String errorString = "   " + e.getMessage();
			messageWindow.severe(errorString, Color.red);
			return 0;
		}
		if (set.size() < 1) {
			String warningMessage = name + " is a Bad device";
			messageWindow.severe(warningMessage, Color.red);
			return 0;
		}
		// Only the first matching row is used.
		set.first();
		return set.getInt(1);
	}
	
	/**
	 * Returns null on every failure: a lookup exception, no scaling, or a scaling that is not a
	 * ReadSetScaling. Each case is reported in the message window first.
	 */
	public ReadSetScaling getReadSetScaling(String deviceName, int di, int index) {
		// get the scaling object
		Scalable scaling;
		try {
			scaling = ScalingFactory.getScaling(di, index);
		} catch (AcnetException ex) {
			messageWindow.severe("Error getting device Scaling " + deviceName, Color.red);
			messageWindow.severe(ex.toString(), Color.red);
			return null;
		}
		if (scaling == null) {
			String warningMessage = "Bad Motor Control Device " + deviceName;
			messageWindow.severe(warningMessage, Color.red);
			return null;
		} else {
			// Only read/set scaling is accepted; any other Scalable is reported as a bad device.
			if (!(scaling instanceof ReadSetScaling)) {
				String warningMessage = "Bad Motor Control Device " + deviceName;
				messageWindow.severe(warningMessage, Color.red);
				return null;
			} else {
				return (ReadSetScaling) scaling;
			}
		}
	}

	void retractSlits() {
		// The beam is switched off before anything else is reported.
		if (beamOnOff != null) beamOnOff.off();
		messageWindow.info("Retract Slits not implemented", darkGreen);
		if (testScan) return;
	}
	
	/**
	 * Write csv file.
	 * 
	 * @param scan        the scan data results
	 * @param interactive ask the user for the file and a comment
	 * @param timestamps  write time stamps
	 */
	public void writeCsvFile(
			DoScan scan,      // the scan data results
			boolean interactive,  // ask the user for the file and a comment
			boolean timestamps)   // write time stamps
	{
		String message = "";
		if (scan == null) {
			messageWindow.severe("Nothing to Write", Color.red);
			return;
		}
		// Writing is refused while a scan is running, so the data list is not read while it can
		// still change.
		if (scan.getScanning()) {
			messageWindow.severe("Cannot write data while doing a Scan", Color.red);
			return;
		}
		// check that we have data
		// get the data
		ArrayList dataAL = scan.getData();
		if (dataAL == null) {
			messageWindow.severe("No Data to Write", Color.red);
			return;
		}
		// An empty data list is treated the same as no data, so no file is opened.
		if (dataAL.size() <= 0) {
			messageWindow.severe("No Data to Write", Color.red);
			return;
		}
		// select file
		ArrayList devicesAL = scan.getDataDevices();
		File selectedFile = null;
		JFileChooser chooser = null;
		// Only the interactive path can produce a file, because the non-interactive branch reports
		// and returns. Everything after this block therefore runs with selectedFile set.
		if (interactive) {
			chooser = new JFileChooser(lastDir);
			File file = new File(lastDir, fileName);
			chooser.setSelectedFile(file);
			// Any result other than approval, such as cancel or a dialog error, saves nothing.
			int chooserReturn = chooser.showSaveDialog(jFrame);
			if (chooserReturn != JFileChooser.APPROVE_OPTION) {
				if (messageWindow != null) messageWindow.info("Nothing Saved",
						darkGreen);
				return;
			}
			selectedFile = chooser.getSelectedFile();

			// A directory chosen as the target is rejected rather than written into.
			if (selectedFile.isDirectory()) {
				if (messageWindow != null) messageWindow.info("No File Selected",
						Color.red);
				return;
			}
			// An existing file is never overwritten; the user must pick a new name.
			if (selectedFile.isFile()) {
				if (messageWindow != null) messageWindow.info("File already exists",
						Color.red);
				return;
			}
			// selected file is a new file
			// retain information for next chooser invocation
			lastDir = selectedFile.getParentFile();
			fileName = selectedFile.getName();
		} else {
			messageWindow.severe("Auto Write not implemented", Color.red);
			return;
		}

		// get file details
		File file = selectedFile.getParentFile();
		String filename = selectedFile.getName();
		// open the file
		FileWriter output = null;
		try {
			output = new FileWriter(selectedFile);
		} catch (IOException ex) {
			String messageString = "File Open error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			return;
		}
		// write a header
		StringBuffer buffer = new StringBuffer();
		// This first line names the file format and its version. Readers of the file can check it
		// before parsing the rows that follow.
		buffer.append("PIP2IT Slit Scanner,Version,1\n");
		// Every write failure reports the error, closes the file and returns. A partly written
		// file with only the sections before the failure is left on disk.
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		String miscString = "Comment";
		String miscString1 = "";
		// The comment and date rows appear only for interactive saves. If the input dialog is
		// cancelled it returns null, and string concatenation writes "null" as the comment.
		if (interactive) {
			miscString1 = JOptionPane.showInputDialog(
					jFrame, "Enter Comment:");
			// comment
			buffer = new StringBuffer();
			buffer.append(miscString + "," + miscString1);
			buffer.append("\n");
			try {
				output.write(buffer.toString());
			} catch (java.io.IOException ex) {
				String messageString = "File Write error ";
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				messageString = "   " + ex.getMessage();
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				try {
					output.close();
				} catch (java.io.IOException exc) {}
				return;
			}
			// write the current date/time
			buffer = new StringBuffer();
			buffer.append("Date" + "," + simpleDateFormat.format(new Date()));
			buffer.append("\n");
			try {
				output.write(buffer.toString());
			} catch (java.io.IOException ex) {
				String messageString = "File Write error ";
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				messageString = "   " + ex.getMessage();
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				try {
					output.close();
				} catch (java.io.IOException exc) {}
				return;
			}
		}
		// sliding slit header
		buffer = new StringBuffer();
		buffer.append("Sliding Slit Label,Device,Start,Stop,Motor Speed\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// sliding slit data
		String slidingSlitDevice = scan.getSlidingSlitDevice(); 
		double slidingSlitStart = scan.getSlidingSlitStart(); 
		double slidingSlitStop = scan.getSlidingSlitStop(); 
		double slidingSlitSpeed = scan.getSlidingSlitSpeed();
		buffer = new StringBuffer();
		buffer.append("Sliding Slit Data" + "," + slidingSlitDevice + "," + slidingSlitStart + ",");
		buffer.append(slidingSlitStop + "," + slidingSlitSpeed + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// second slit header
		buffer = new StringBuffer();
		buffer.append("Second Slit Label,Device,Start,Stop,Step Size\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// second slit data
		String secondSlitDevice = scan.getSecondSlitDevice(); 
		double secondSlitStart = scan.getSecondSlitStart(); 
		double secondSlitStop = scan.getSecondSlitStop(); 
		double secondSlitStepSize = scan.getSecondSlitStepSize();
		buffer = new StringBuffer();
		buffer.append("Second Slit Data" + "," + secondSlitDevice + "," + secondSlitStart + ",");
		buffer.append(secondSlitStop + "," + secondSlitStepSize + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// intensity channel header
		buffer = new StringBuffer();
		buffer.append("Intensity Label,Device,Min,Max,Saturation,Plot Initial,Negative\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// intensity channel data
		String intensityDevice = scan.getIntensityDevice();
		double intensityMin = scan.getIntensityMin();
		double intensityMax = scan.getIntensityMax();
		double intensitySaturation = scan.getIntensitySaturation();
		double intensityInitial = scan.getIntensityInitial();
		boolean negative = scan.getNegativeIntensitySignal();
		buffer = new StringBuffer();
		buffer.append("Intensity Data" + "," + intensityDevice + "," + intensityMin + ",");
		buffer.append(intensityMax + "," + intensitySaturation + "," + intensityInitial + "," + negative + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Scan description header
		buffer = new StringBuffer();
		buffer.append("Scan Definition Label,Clock Event,Two Way Scan,Restore Initial\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Scan description data
		int clockEvent = scan.getDaqClockEvent();
		boolean isTwoWayScan = scan.getTwoWayScan();
		boolean isRestoreInitial = scan.getRestoreInitialCompletion();
		buffer = new StringBuffer();
		String clkEventStr = Integer.toHexString(clockEvent);
		// Pads the hex clock event to at least two digits, so 15 gives "0f" while 0x8F stays "8f".
		if (clkEventStr.length() == 1) clkEventStr = "0" + clkEventStr;
		buffer.append("Scan Defintion Data" + "," + clkEventStr + "," + isTwoWayScan + ",");
		buffer.append(isRestoreInitial + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Beam current and measurement devices header
		String measurementLabel = "Measurement Label";
		String beamCurrentLabel = "Total Beam Current";
		// get device names
		String tbcDevice = scan.getTotalBeamCurrentDevice();
		String measurements[] = scan.getMeasurementDevice();
		// write measurement header
		buffer = new StringBuffer();
		buffer.append(measurementLabel + "," + beamCurrentLabel);
		// The measurement columns are numbered from 0, so three devices give "Measurement 0" to
		// "Measurement 2".
		for (int i = 0; i < measurements.length; i++) buffer.append(",Measurement " + i);
		buffer.append("\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// write measurement information
		buffer = new StringBuffer();
		buffer.append("Measurement Data" + "," + tbcDevice);
		for (int i = 0; i < measurements.length; i++) buffer.append("," +measurements[i]);
		buffer.append("\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// monitor channel header
		buffer = new StringBuffer();
		buffer.append("Monitor Label,Device,Min,Max\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// monitor channel data
		String monitorDevice = scan.getMonitorDevice();
		double monitorMin = scan.getMonitorMin();
		double monitorMax = scan.getMonitorMax();
		buffer = new StringBuffer();
		buffer.append("Monitor Data" + "," + monitorDevice + "," + monitorMin + ",");
		buffer.append(monitorMax + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// add saturation count
		buffer = new StringBuffer();
		// The saturation count comes from the scan itself, not from the intensity settings written
		// above.
		buffer.append("Intensity Saturation Count" + "," + scan.getIntensitySaturationCount() + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// write first data line - device labels
		buffer = new StringBuffer();
		buffer.append("Data Label,");
		// There is one column per data device, followed by a timestamp column for it when
		// timestamps are requested. The data rows below must follow this same order.
		for (int i = 0; i < devicesAL.size(); i++) {
			buffer.append((String) devicesAL.get(i));
			buffer.append(",");
			if (timestamps) {
				buffer.append(((String) devicesAL.get(i)) + " Timestamp");
				buffer.append(",");
			}
		}
		// Each device label, and each timestamp label, ends with a comma, so removing the last
		// character leaves no empty column at the end. With no devices the row is just "Data
		// Label".
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Each element of the data list is one slit movement holding one Hashtable per point. Each
		// Hashtable is keyed by device name and holds DAQDataPoint readings. The "End Slit
		// Movement" and "End Data" lines mark where each movement and the whole data block stop.
		for (int i = 0; i < dataAL.size(); i++) {
			ArrayList slitListAL = (ArrayList) dataAL.get(i);
			for (int j = 0; j < slitListAL.size(); j++) {
				Hashtable ht = (Hashtable) slitListAL.get(j);
				buffer = new StringBuffer();
				buffer.append("Data" + ",");
				for (int k = 0; k < devicesAL.size(); k++) {
					// extract reading for this data point
					DAQDataPoint reading = (DAQDataPoint) ht.get(
							devicesAL.get(k));
					if (reading == null) {
						buffer.append(",");
						if (timestamps) buffer.append(",");
						continue;
					}
					// A reading with a non-zero error code is written as empty cells, the same as
					// a device with no reading at that point.
					if (reading.error != 0) {
						buffer.append(",");
						if (timestamps) buffer.append(",");
						continue;
					}
					buffer.append(reading.reading + ",");
					if (timestamps) buffer.append(reading.timeStamp + ",");
				}
				// Every device appended a trailing comma, so dropping the last character closes
				// the row. A missing or errored reading still writes its empty cell, and its empty
				// timestamp cell when timestamps are on, which keeps each value under its header
				// column.
				buffer.deleteCharAt(buffer.length() - 1);
				buffer.append("\n");
				try {
					output.write(buffer.toString());
				} catch (java.io.IOException ex) {
					String messageString = "File Write error ";
					if (messageWindow != null) messageWindow.severe(messageString, Color.red);
					messageString = "   " + ex.getMessage();
					if (messageWindow != null) messageWindow.severe(messageString, Color.red);
					try {
						output.close();
					} catch (java.io.IOException exc) {}
					return;
				}
			}
			try {
				output.write("End Slit Movement\n");
			} catch (java.io.IOException ex) {
				String messageString = "File Write error ";
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				messageString = "   " + ex.getMessage();
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				try {
					output.close();
				} catch (java.io.IOException exc) {}
				return;
			}
		}
		try {
			output.write("End Data\n");
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// If closing fails, the method returns without the success message, even though every
		// write succeeded.
		try {
			output.close();
		} catch (java.io.IOException exc) {
			return;
		}
		// The success message reports the file name together with its parent directory.
		String messageString = filename + " successfully written to " + file;
		if (messageWindow != null) messageWindow.info(messageString, darkGreen);
	}
}
