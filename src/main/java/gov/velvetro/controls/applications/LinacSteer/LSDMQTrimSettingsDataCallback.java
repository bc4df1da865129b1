package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Class to listen and manage for collecting settings change actions.
 */
public class LSDMQTrimSettingsDataCallback extends TimedNumberCallback
{
    /**
     * All eight flags start false, so completion needs replies for every trim to reach this same
     * instance.
     */
    private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");

    // Whether or not a setting has been seen for each trim.
    private boolean d72tmhSet = false;
    private boolean d73tmhSet = false;
    private boolean d72tmvSet = false;
    private boolean d74tmvSet = false;

    // Whether or not a nominalize has been seen for each trim.
    private boolean d72tmhNominalized = false;
    private boolean d73tmhNominalized = false;
    private boolean d72tmvNominalized = false;
    private boolean d74tmvNominalized = false;

    // The parent class.
    private LinacSteer parent;

    // UI components.
    private JProgressBar progressBar;
    private JLabel statusBar;

    public LSDMQTrimSettingsDataCallback(LinacSteer parent)
    {
        this.parent = parent;
        this.progressBar = parent.getProgressBar();
        this.statusBar = parent.getStatusBar();

        // Reset the color of the text for the status bar.
        statusBar.setForeground(parent.getForeground());
    }

    /**
     * Replies with a null request string are ignored entirely, even errors. Any error other than
     * facility 72 number 1 ends processing of that reply. That one error is only logged when
     * debugging and then counted below like a normal reply.
     */
    @Override
    public void dataChanged(String dataRequestString, TimedNumber request)
    {
        if (dataRequestString != null)
        {
            // Dump some info if debugging.
            if (parent.isDebug())
            {
                logger.info("DataRequest: " + dataRequestString  + ", DoubleValue: " + request.doubleValue() +
                            ", StringValue: " + request.stringValue());
            }

            // Listen for an error that might have occurred.
            if (request instanceof TimedError)
            {
                TimedError error = (TimedError) request;

                int errorNo = error.getErrorNumber();
                int errorFacility = error.getFacilityCode();
                String errorString = error.stringValue();

                // Manage and log unless it's facility 72 error 1.
                if (errorFacility != 72 || errorNo != 1)
                {
                    logger.severe("Error trying to set dipole trims: " + dataRequestString + ", " +
                                    errorFacility + " " + errorNo + ", " + errorString);
                    // Returning here leaves the flags already seen still set, so later replies to
                    // this instance can still complete the round.
                    parent.getSetTimer().stop();
                    progressBar.setIndeterminate(false);
                    statusBar.setForeground(Color.RED);
                    statusBar.setText("Unable to make settings to trims! Check message window.");
                    return;
                }
                else
                {
                    if (parent.isDebug())
                    {
                        logger.warning("Error trying to set dipole trims: " + dataRequestString + ", " +
                                        errorFacility + " " + errorNo + ", " + errorString);
                    }
                }
            }

            // Keep track of which trims have been set or nominalized.
            if (dataRequestString.contains("L_D72TMH"))
            {
                // Only the first matching pattern counts, so one reply marks at most one flag. A
                // string matching none of the eight marks nothing.
                d72tmhSet = true;
            }
            else if (dataRequestString.contains("L@D72TMH"))
            {
                d72tmhNominalized = true;
            }
            else if (dataRequestString.contains("L_D73TMH"))
            {
                d73tmhSet = true;
            }
            else if (dataRequestString.contains("L@D73TMH"))
            {
                d73tmhNominalized = true;
            }
            else if (dataRequestString.contains("L_D72TMV"))
            {
                d72tmvSet = true;
            }
            else if (dataRequestString.contains("L@D72TMV"))
            {
                d72tmvNominalized = true;
            }
            else if (dataRequestString.contains("L_D74TMV"))
            {
                d74tmvSet = true;
            }
            else if (dataRequestString.contains("L@D74TMV"))
            {
                d74tmvNominalized = true;
            }

            // Only finish once a setting and a nominalize were seen for every trim.
            if (d72tmhSet && d73tmhSet && d72tmvSet && d74tmvSet &&
                d72tmhNominalized && d73tmhNominalized && d72tmvNominalized && d74tmvNominalized)
            {
                // Stop the set timer.
                parent.getSetTimer().stop();

                // Reset.
                d72tmhSet = false;
                // Clearing every flag means a further round must again cover all eight before it
                // reports completion.
                d73tmhSet = false;
                d72tmvSet = false;
                d74tmvSet = false;
                d72tmhNominalized = false;
                d73tmhNominalized = false;
                d72tmvNominalized = false;
                d74tmvNominalized = false;

                // Stop busy.
                progressBar.setIndeterminate(false);
                statusBar.setText("Dipole trim settings set.");
            }
        }
    }
}
