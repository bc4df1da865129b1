package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * This class implements the DAQ Callback object required by the submitReadingJob DAQ method and handles displaying the
 * data returned in this Callback in the table and chart of this application.
 */

public class LSDMQContinuousReadingsDataCallback extends TimedNumberCallback {

	/** The Logger object */
	private Logger logger;
	/** The Table object from the parent class */
	private LSTable readbacksTable;
	/** The Chart object from the parent class */
	private LSReadbacksChart readbacksChart;
	/** The parent class */
	private LinacSteer parent;
	/** The status bar label for prompting the users */
	private JLabel statusBar;

	/**
	 * Constructor
	 */
	public LSDMQContinuousReadingsDataCallback(LinacSteer parent) {
		this.logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");
		this.parent = parent;
		// The table, chart and status bar are fetched once here, so the parent must have created
		// them before this callback is built. Later replacements in the parent are not seen.
		this.readbacksTable = parent.getReadbacksTable();
		this.readbacksChart = parent.getReadbacksChart();
		this.statusBar = parent.getStatusBar();

	}

	/**
	 * This is the method to retrieve the TimedNumber data returned by the DAQ Reading Job once the data is arrived, and
	 * update the content in table, and stripe chart of LinacSteer
	 * 
	 * @param drf
	 *            The Device Reading Field string, consisting of device name and property name, e.g. D22TMV.READING
	 * @param tn
	 *            The TimedNumber data object
	 */
	@Override
	public void dataChanged(String drf, TimedNumber tn) {
		// A null DRF is ignored. A DRF that matches none of the branches below is also dropped
		// silently.
		if (drf != null) {
			if (parent.isDebug()) {
			}
			// Check if tn is TimedError
			if (tn instanceof TimedError) {
				// Only facility 72, error 1 gets past this block. In that case the TimedError
				// itself goes on to the device branches below, and its values are written to the
				// table and chart like a normal reading.
				TimedError te = (TimedError) tn;
				int errorNumber = te.getErrorNumber();
				int facilityCode = te.getFacilityCode();
				String errorMsgText = te.stringValue();

				// Any error other than facility 72, error 1 aborts the update
				if (facilityCode != 72 || errorNumber != 1) {
					// The return leaves every cell as it was, so the table keeps showing the last
					// good values for this device.
					logger.severe("Error trying to get readbacks: " + drf + ", " + facilityCode + " " + errorNumber
							+ ", " + errorMsgText);
					statusBar.setText("Unable to get readbacks! Check message window.");
					return;
				}

				// The passed-through error is logged only in debug mode.
				if (parent.isDebug()) {
					logger.warning("Error trying to get readbacks: " + drf + ", " + facilityCode + " " + errorNumber
							+ ", " + errorMsgText);
				}
			} // TimedError check

			// Devices are matched by substring of the upper-cased DRF, and the first match wins,
			// so branch order matters. Each device owns a fixed row (0 to 12). Columns are 2
			// minimum, 3 maximum, 4 setting, 5 reading, 6 unit.
			if (drf.toUpperCase().contains("D72TMH")) { // L:D72TMH, row 0
				// The property keywords are searched for anywhere in the whole DRF, including the
				// device name. They are tested in this order, so a DRF holding more than one
				// keyword takes the first branch.
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 0, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 0, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("SETTING")) {
					readbacksTable.setValueAt(tn.doubleValue(), 0, 4); // setting setting value
				} else if (drf.toUpperCase().contains("READING")) {
					// The chart series is keyed by this literal device name, not by the incoming
					// DRF, so every property form of the device feeds one series.
					readbacksChart.addRendererData("L:D72TMH", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 0, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 0, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					// An alarm makes the reading cell (column 5) red and bold. Clearing the alarm
					// restores the table's default foreground and font, not whatever the cell had
					// before.
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(0, 5, Color.RED);
						readbacksTable.setCellFont(0, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(0, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(0, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D72TMH
			// L:D73TMH, row 1
			else if (drf.toUpperCase().contains("D73TMH")) { 
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 1, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 1, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("SETTING")) {
					readbacksTable.setValueAt(tn.doubleValue(), 1, 4); // setting setting value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D73TMH", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 1, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 1, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(1, 5, Color.RED);
						readbacksTable.setCellFont(1, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(1, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(1, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D73TMH
			// L:D72TMV, row 2
			else if (drf.toUpperCase().contains("D72TMV")) {
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 2, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 2, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("SETTING")) {
					readbacksTable.setValueAt(tn.doubleValue(), 2, 4); // setting setting value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D72TMV", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 2, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 2, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(2, 5, Color.RED);
						readbacksTable.setCellFont(2, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(2, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(2, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D72TMV
			// L:D74TMV, row 3
			else if (drf.toUpperCase().contains("D74TMV")) { 
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 3, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 3, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("SETTING")) {
					readbacksTable.setValueAt(tn.doubleValue(), 3, 4); // setting setting value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D74TMV", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 3, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 3, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(3, 5, Color.RED);
						readbacksTable.setCellFont(3, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(3, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(3, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D74TMV
			 // L:D7LMSM, row 4
			else if (drf.toUpperCase().contains("D7LMSM")) {
				// This device has no SETTING branch, so a SETTING value leaves column 4 untouched.
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 4, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 4, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D7LMSM", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 4, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 4, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(4, 5, Color.RED);
						readbacksTable.setCellFont(4, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(4, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(4, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D7LMSM
			 // L:400SCA, row 5
			else if (drf.toUpperCase().contains("400SCA")) {
				// No SETTING branch here either, so column 4 of row 5 is never written.
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 5, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 5, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:400SCA", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 5, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 5, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(5, 5, Color.RED);
						readbacksTable.setCellFont(5, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(5, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(5, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:400SCA
			 // L:D7TOR, row 6
			else if (drf.toUpperCase().contains("D7TOR")) {
				// No SETTING branch, so column 4 of row 6 is never written.
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 6, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 6, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D7TOR", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 6, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 6, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(6, 5, Color.RED);
						readbacksTable.setCellFont(6, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(6, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(6, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D7TOR
			else if (drf.toUpperCase().contains("D74BPH")) { // L:D74BPH, row 7
				// "D74BPH" is tested before "HPQ2" and "D74BPV" before "VPQ2". A DRF containing
				// both strings goes to the earlier row.
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 7, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 7, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D74BPH", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 7, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 7, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(7, 5, Color.RED);
						readbacksTable.setCellFont(7, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(7, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(7, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D74BPH
			 // B:HPQ2, row 8
			else if (drf.toUpperCase().contains("HPQ2")) {
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 8, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 8, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("B:HPQ2", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 8, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 8, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(8, 5, Color.RED);
						readbacksTable.setCellFont(8, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(8, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(8, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // B:HPQ2
			else if (drf.toUpperCase().contains("D74BPV")) { // L:D74BPV, row 9
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 9, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 9, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:D74BPV", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 9, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 9, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(9, 5, Color.RED);
						readbacksTable.setCellFont(9, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(9, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(9, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:D74BPV
			 // B:VPQ2, row 10
			else if (drf.toUpperCase().contains("VPQ2")) {
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 10, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 10, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("B:VPQ2", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 10, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 10, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(10, 5, Color.RED);
						readbacksTable.setCellFont(10, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(10, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(10, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // B:VPQ2
			 // L:TORMD, row 11 (the trailing dot keeps L:TORMDS out of this branch)
			else if (drf.toUpperCase().contains("L:TORMD.")) {
				// "L:TORMD." does not contain "D7TOR", so the row 6 branch above does not capture
				// it.
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 11, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 11, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:TORMD", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 11, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 11, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(11, 5, Color.RED);
						readbacksTable.setCellFont(11, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(11, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(11, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:TORMD
			 // L:TORMDS, row 12
			else if (drf.toUpperCase().contains("L:TORMDS")) {
				if (drf.toUpperCase().contains("MINIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 12, 2); // setting minimum value
				} else if (drf.toUpperCase().contains("MAXIMUM")) {
					readbacksTable.setValueAt(tn.doubleValue(), 12, 3); // setting maximum value
				} else if (drf.toUpperCase().contains("READING")) {
					readbacksChart.addRendererData("L:TORMDS", tn.getTime(), tn.doubleValue());
					readbacksTable.setValueAt(tn.doubleValue(), 12, 5); // setting reading value
					readbacksTable.setValueAt(tn.getUnit(), 12, 6); // setting unit
				} else if (drf.toUpperCase().contains("ALARM_STATUS")) {
					if (tn.booleanValue()) {
						readbacksTable.setCellForeground(12, 5, Color.RED);
						readbacksTable.setCellFont(12, 5, new Font("Arial", Font.BOLD, 12));
					} else {
						readbacksTable.setCellForeground(12, 5, readbacksTable.getForeground());
						readbacksTable.setCellFont(12, 5, readbacksTable.getFont());
					}
				} // different attribute value setting.
			} // L:TORMDS

			// Check if BStudy is enable
			else if ((drf.toUpperCase().contains("L:BSTUDY")) && (drf.toUpperCase().contains("STATUS.ON"))) {
				// Reflect the BStudy state on the GUI button and menu item
				parent.getBStudyButton().setSelected(tn.booleanValue());
				// This branch is reached only when the DRF contains both "L:BSTUDY" and
				// "STATUS.ON". The button and the menu item are always set to the same value.
				parent.getBStudyMenuItem().setSelected(tn.booleanValue());
			} // BStudy

		} // drf check
	}

}
