package gov.velvetro.controls.examples;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This is a simple application that demonstrates the use of the
 * DMQ setting service.
 */
public class DmqSettingExample {
  
    private final DaqClient daqClient;
    private final SettingJob settingJob;
     
    /**
     * The constructor creates a DAQ client, sets up a setting job for the
     *   devices and enables setting for one minute.
     * 
     * @param devices the set of devices to set.
     * @throws java.lang.Exception if the client or the setting job cannot be set up.
     */
    DmqSettingExample(final Set<String> devices) throws Exception {
        // Checked only when assertions are enabled.
        assert devices != null;
        daqClient = new DaqClient();
        daqClient.setCredentialHandler(new DefaultCredentialHandler());
        settingJob = daqClient.createSettingJob(devices);
        settingJob.addDataCallback(new DmqSettingExampleCallback());
        // Settings are enabled for one minute, counted from construction.
        daqClient.enableSetting(1, TimeUnit.MINUTES);
    }
 
    /**
     * Set the device to the supplied value.
     * 
     * @param name the device name to set.
     * @param val the value to set.
     * @throws JobException if the setting fails.
     */
    public void setData(final String name, final double val) throws JobException {
        final DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(val));
        settingJob.setData(name, reply);
    }
	
    /**
     * Run method. The only parameter is the device name to set.
     * 
     * @param args a single string containing the device name.
     */
    public static void main(String[] args) throws Exception {
        // Default device; a first command-line argument replaces it and any further arguments are
        // ignored.
        String[] devices = {"Z_ACLTST"};
        if (args.length > 0) {
                devices[0] = args[0];
        }
        System.out.println("Exit with ^C.\n");
        System.out.println("Setting device: " + devices[0]);
        final Set<String> deviceSet = new HashSet<String>(Arrays.asList(devices));
        final DmqSettingExample sti = new DmqSettingExample(deviceSet);
        String setLine;
        double doubleValue;
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The set always holds exactly one name here, built from devices.
        String devName = deviceSet.isEmpty() ? "" :deviceSet.iterator().next();
        for (;;) {	// Endless loop.
            try {
                System.out.print("Value: ");
                setLine = in.readLine();	// Read line.
                // A null from readLine means end of input, which ends the loop and main.
                if (setLine == null) {   // EOF.
                        break;
                }
                // Only a truly empty line is skipped; a line of spaces reaches parseDouble and is
                // reported as a NumberFormatException.
                if (setLine.isEmpty()) {
                        continue;
                }
                doubleValue = Double.parseDouble(setLine.trim());
                System.out.print("Set [" + devName + "] to " + doubleValue + " (y/n)");
                setLine = in.readLine();    // Read line.
                if (setLine == null) {   // EOF.
                        break;
                }
                // Any answer not starting with y or Y after trimming cancels this value and
                // prompts again.
                if (!setLine.trim().toLowerCase().startsWith("y")) {
                        continue;
                }
                sti.setData(devName, doubleValue);
            } catch (NumberFormatException nfex) {
                System.out.println("NumberFormatException: " + nfex.getMessage()); 
            } catch (JobException jobex) {
                System.out.println("JobException: " + jobex.getMessage());
                jobex.printStackTrace();
            }
        }
    }
}
