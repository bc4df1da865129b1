package gov.velvetro.controls.applications.PXIESlitScanner;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Color;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JLabel;

public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants {
    /**
     * Colour used for every valid reading and status.
     */
    public static final Color darkGreen = new Color(0, 100, 0);

    JLabel timeLabel;

    /**
     * SimpleDateFormat is not thread-safe. In this class it is only used by DisplayUpdater.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

    String slidingSlitDevice;

    String slidingSlitCountDownDevice;

    String secondSlitDevice;

    String secondSlitCountDownDevice;

    /**
     * Upper bound for the measurement loop in DisplayUpdater.
     */
    int maxMeasurementDevices;

    String[] measurementDevice;

    boolean[] measurementDeviceFlag;

    String intensityDevice;

    /**
     * Threshold for colouring the intensity reading red. Its direction depends on
     * negativeIntensitySignal.
     */
    double intensitySaturation;

    boolean negativeIntensitySignal;

    String totalBeamCurrentDevice;

    boolean totalBeamCurrentDeviceFlag;

    String monitorDevice;

    boolean monitorFlag;

    String beamOnOffDeviceSet;

    boolean beamOnOffDeviceFlag;

    GuiScanCommunication guiScanCommunication = new GuiScanCommunication();

    JLabelFixedSize slidingSlitBasicStatusBit, slidingSlitBasicStatusHex;
    JLabelFixedSize secondSlitBasicStatusBit, secondSlitBasicStatusHex;
    
	// Refreshes the clock, the latest readings and the basic status labels.
	class DisplayUpdater extends TimerTask {
		public void run() {
			// The flag is set through guiScanCommunication. The timer performs the click and then
			// clears the flag, so each request clicks the button once.
			if (guiScanCommunication.stopButtonDoClick) {
				stopButton.doClick();
				guiScanCommunication.stopButtonDoClick = false;
			}

			DAQDataPoint rP;
			DAQIntegerDataPoint iRP;
			int i;
			
			timeLabel.setText(simpleDateFormat.format(new Date()));
		
			// The lock covers only the lookup. The point's fields are read afterwards without
			// holding the table.
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(slidingSlitDevice);
			}
			// No entry for the device means no reading has arrived yet, shown as orange "NA". A
			// nonzero error code shows as red "Error". Anything else is the formatted reading in
			// dark green.
			if (rP == null) {
				slidingSlitScanDataData.setText("NA");
				slidingSlitScanDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				slidingSlitScanDataData.setText("Error");
				slidingSlitScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				// Only one-character results are padded, so "5" becomes "  5". Longer strings are
				// shown as formatted.
				if (s.length() <= 1)
					s = "  " + s;
				slidingSlitScanDataData.setText(s);
				slidingSlitScanDataData.setForeground(darkGreen);
			}
			
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(slidingSlitCountDownDevice);
			}
			if (rP == null) {
				slidingSlitCountDownDataData.setText("NA");
				slidingSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				slidingSlitCountDownDataData.setText("Error");
				slidingSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)
					s = "  " + s;
				slidingSlitCountDownDataData.setText(s);
				slidingSlitCountDownDataData.setForeground(darkGreen);
			}
			
			
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(secondSlitDevice);
			}
			if (rP == null) {
				secondSlitScanDataData.setText("NA");
				secondSlitScanDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				secondSlitScanDataData.setText("Error");
				secondSlitScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)
					s = "  " + s;
				secondSlitScanDataData.setText(s);
				secondSlitScanDataData.setForeground(darkGreen);
			}		
			
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(secondSlitCountDownDevice);
			}
			if (rP == null) {
				secondSlitCountDownDataData.setText("NA");
				secondSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				secondSlitCountDownDataData.setText("Error");
				secondSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)
					s = "  " + s;
				secondSlitCountDownDataData.setText(s);
				secondSlitCountDownDataData.setForeground(darkGreen);
			}
			
			synchronized (dataBasicStatus) {
				iRP = (DAQIntegerDataPoint) dataBasicStatus.get(slidingSlitDevice);
			}			
			if (iRP == null) {
				slidingSlitBasicStatusBit.setText("NA");
				slidingSlitBasicStatusBit.setForeground(Color.orange);
				slidingSlitBasicStatusHex.setText("NA");
				slidingSlitBasicStatusHex.setForeground(Color.orange);
			} else if (iRP.error !=0 ) {
				slidingSlitBasicStatusBit.setText("Error");
				slidingSlitBasicStatusBit.setForeground(Color.red);
				slidingSlitBasicStatusHex.setText("Error");
				slidingSlitBasicStatusHex.setForeground(Color.red);
			} else {
				// The raw status is shown in hex, padded like the readings, so status 10 shows as
				// "  a".
				String s = Integer.toHexString(iRP.status);
				if (s.length() <= 1)	s = "  " + s;
				slidingSlitBasicStatusHex.setText(s);
				slidingSlitBasicStatusHex.setForeground(darkGreen);
				StringBuffer b = new StringBuffer();
				// Bit 0 is tested inverted: "IB" appears when bit 0 is clear, while the other tags
				// appear when their bit is set. For example, status 0x6 gives "IB LCK PL " with a
				// trailing space.
				if ((iRP.status & (1 << 0)) == 0) b.append("IB ");
				if ((iRP.status & (1 << 1)) != 0) b.append("LCK ");
				if ((iRP.status & (1 << 2)) != 0) b.append("PL ");
				if ((iRP.status & (1 << 3)) != 0) b.append("NL ");
				s = b.toString();
				slidingSlitBasicStatusBit.setText(s);
				slidingSlitBasicStatusBit.setForeground(darkGreen);
			}
	
			synchronized (dataBasicStatus) {
				iRP = (DAQIntegerDataPoint) dataBasicStatus.get(secondSlitDevice);
			}
			if (iRP == null) {
				secondSlitBasicStatusBit.setText("NA");
				secondSlitBasicStatusBit.setForeground(Color.orange);
				secondSlitBasicStatusHex.setText("NA");
				secondSlitBasicStatusHex.setForeground(Color.orange);
			} else if (iRP.error !=0) {
				secondSlitBasicStatusBit.setText("Error");
				secondSlitBasicStatusBit.setForeground(Color.red);
				secondSlitBasicStatusHex.setText("Error");
				secondSlitBasicStatusHex.setForeground(Color.red);
			} else {
				String s = Integer.toHexString(iRP.status);
				if (s.length() <= 1)	s = "  " + s;
				secondSlitBasicStatusHex.setText(s);
				secondSlitBasicStatusHex.setForeground(darkGreen);
				StringBuffer b = new StringBuffer();
				if ((iRP.status & (1 << 0)) == 0) b.append("IB ");
				if ((iRP.status & (1 << 1)) != 0) b.append("LCK ");
				if ((iRP.status & (1 << 2)) != 0) b.append("Pl ");
				if ((iRP.status & (1 << 3)) != 0) b.append("NL ");
				s = b.toString();
				secondSlitBasicStatusBit.setText(s);
				secondSlitBasicStatusBit.setForeground(darkGreen);
			}

			
			// Only flagged slots are read and drawn. measurementDevice, measurementDeviceFlag and
			// measurementScanDataData must each hold at least maxMeasurementDevices entries.
			for (i=0; i<maxMeasurementDevices; ++i) 
				if (measurementDeviceFlag[i]) {
					synchronized (dataReadings) {
						rP = (DAQDataPoint) dataReadings.get(measurementDevice[i]);
					}
					if (rP == null) {
						measurementScanDataData[i].setText("NA");
						measurementScanDataData[i].setForeground(Color.orange);
					} else if (rP.error != 0) {
						measurementScanDataData[i].setText("Error");
						measurementScanDataData[i].setForeground(Color.red);
					} else {
						String s = nf.format(rP.reading);
						if (s.length() <= 1)	s = "  " + s;
						measurementScanDataData[i].setText(s);
						measurementScanDataData[i].setForeground(darkGreen);
					}
				}
			
			
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(slidingSlitCountDownDevice);
			}
			if (rP == null) {
				slidingSlitCountDownDataData.setText("NA");
				slidingSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				slidingSlitCountDownDataData.setText("Error");
				slidingSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)	s = "  " + s;
				slidingSlitCountDownDataData.setText(s);
				slidingSlitCountDownDataData.setForeground(darkGreen);
			}
			
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(secondSlitCountDownDevice);
			}
			if (rP == null) {
				secondSlitCountDownDataData.setText("NA");
				secondSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				secondSlitCountDownDataData.setText("Error");
				secondSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)	s = "  " + s;
				secondSlitCountDownDataData.setText(s);
				secondSlitCountDownDataData.setForeground(darkGreen);
			}
			
			synchronized (dataReadings) {
				rP = (DAQDataPoint) dataReadings.get(intensityDevice);
			}
			if (rP == null) {
				intensityScanDataData.setText("NA");
				intensityScanDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				intensityScanDataData.setText("Error");
				intensityScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)	s = "  " + s;
				intensityScanDataData.setText(s);
				Color c = darkGreen;
				// For a negative signal the saturation test flips, so a reading below the
				// threshold is red. With a saturation of -5, a reading of -6 is red. A reading
				// equal to the threshold stays green in both cases.
				if (negativeIntensitySignal) {
					if (rP.reading < intensitySaturation) c = Color.red;
				} else
					if (rP.reading > intensitySaturation) c = Color.red;
				intensityScanDataData.setForeground(c);
			}

			// When the flag is false, this label is not touched at all.
			if (totalBeamCurrentDeviceFlag) {
				synchronized (dataReadings) {
					rP = (DAQDataPoint) dataReadings.get(totalBeamCurrentDevice);
				}
				if (rP == null) {
					totalBeamCurrentScanDataData.setText("NA");
					totalBeamCurrentScanDataData.setForeground(Color.orange);
				} else if (rP.error != 0) {
					totalBeamCurrentScanDataData.setText("Error");
					totalBeamCurrentScanDataData.setForeground(Color.red);
				} else {
					String s = nf.format(rP.reading);
					if (s.length() <= 1)	s = "  " + s;
					totalBeamCurrentScanDataData.setText(s);
					totalBeamCurrentScanDataData.setForeground(darkGreen);
				}
			}
				
			if (monitorFlag) {
				synchronized (dataReadings) {
					rP = (DAQDataPoint) dataReadings.get(monitorDevice);
				}
				if (rP == null) {
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);
				} else if (rP.error != 0) {
					monitorScanDataData.setText("Error");
					monitorScanDataData.setForeground(Color.red);
				} else {
					String s = nf.format(rP.reading);
					if (s.length() <= 1)	s = "  " + s;
					monitorScanDataData.setText(s);
					monitorScanDataData.setForeground(darkGreen);
				}
			}
			
			if (beamOnOffDeviceFlag) {
				synchronized (dataReadings) {
					rP = (DAQDataPoint) dataReadings.get(beamOnOffDeviceSet);
				}
				if (rP == null) {
					beamOnOffDeviceSetDataData.setText("NA");
					beamOnOffDeviceSetDataData.setForeground(Color.orange);
				} else if (rP.error != 0) {
					beamOnOffDeviceSetDataData.setText("Error");
					beamOnOffDeviceSetDataData.setForeground(Color.red);
				} else {
					String s = nf.format(rP.reading);
					if (s.length() <= 1)	s = "  " + s;
					beamOnOffDeviceSetDataData.setText(s);
					beamOnOffDeviceSetDataData.setForeground(darkGreen);
				}
			}
			

		}
	}

	NumberFormat nf;
	
	JButton stopButton;

	JLabelFixedSize slidingSlitScanDataData;

	JLabelFixedSize secondSlitScanDataData;	
	
	JLabelFixedSize[] measurementScanDataData;
	
	JLabelFixedSize slidingSlitCountDownDataData;

	JLabelFixedSize secondSlitCountDownDataData;
	
	JLabelFixedSize intensityScanDataData;

	JLabelFixedSize totalBeamCurrentScanDataData;
	
	JLabelFixedSize monitorScanDataData;
	
	JLabelFixedSize beamOnOffDeviceSetDataData;	

	/**
	 * Keyed by device name. A device with no entry is displayed as "NA".
	 */
	Hashtable<String, DAQDataPoint> dataReadings = new Hashtable<String, DAQDataPoint>();

	/**
	 * Holds the basic-status words for the two slit devices, keyed by the same names as
	 * dataReadings.
	 */
	Hashtable<String, DAQIntegerDataPoint> dataBasicStatus = new Hashtable<String, DAQIntegerDataPoint>();		

}
