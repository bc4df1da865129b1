package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Reports the outcome of toggling study pulses on L:BSTUDY. Any error other than the tolerated one
 * stops the parent's set timer.
 */
public class LSDMQBStudySettingsDataCallback extends TimedNumberCallback {

	private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");
	private LinacSteer parent;
	private JProgressBar progressBar;
	private JLabel statusBar;

	public LSDMQBStudySettingsDataCallback(LinacSteer parent) {
		this.parent = parent;
		this.progressBar = parent.getProgressBar();
		this.statusBar = parent.getStatusBar();
		this.statusBar.setForeground(parent.getForeground());
	}

	 /* Reports results of study pulse control (L:BSTUDY) */
    @Override
    public void dataChanged(String dataRequest, TimedNumber tn) {
        // Null requests are ignored.
        if (dataRequest != null) {
			if (parent.isDebug()) {
				logger.info("DataRequest: " + dataRequest + ", DoubleValue: " + tn.doubleValue() + ", StringValue: "
						+ tn.stringValue());
			}
			// Catch any acnet diagnostics from this point on after we know the
			// datarequest is not null.
			if (tn instanceof TimedError) {
				TimedError tErr = (TimedError) tn;
				int errNumb = tErr.getErrorNumber();
				int facilityCode = tErr.getFacilityCode();
				String errorString = tErr.stringValue();
				// Facility 72, error 1 is tolerated (only logged in debug
				// mode); any other error stops the set timer
				if (facilityCode == 72 && errNumb == 1) {
					if (parent.isDebug()) {
						logger.warning("Error trying to control study pulses: " + dataRequest + ", " + facilityCode + " " + errNumb
								+ ", " + errorString);
					}
				} else {
					logger.severe(
							"Error trying to control study pulses: " + dataRequest + ", " + facilityCode + " " + errNumb + ", " + errorString);
					// stop the set timer
					parent.getSetTimer().stop();
					// then report this to the user
					progressBar.setIndeterminate(false);
					statusBar.setForeground(Color.RED);
					statusBar.setText("Unable to control study pulses! Check message window.");
					// Returning keeps the text below from overwriting the red error message.
					return;
				}
			}
            // Check result
            if (dataRequest.contains("L:BSTUDY")) {
    			// Only L:BSTUDY requests update the status bar; others do nothing here beyond the
    			// debug log. A tolerated error also reaches this point, and its text is shown.
    			progressBar.setIndeterminate(false);
    			statusBar.setText("User toggled L:BSTUDY " + tn.stringValue() + ".");            	
            }
        }
    }
}
