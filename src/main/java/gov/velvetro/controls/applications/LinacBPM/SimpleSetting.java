/*
 * Sends setting values to named devices from the command line through the DMQ service. An instance
 * built with initialize set to true creates the DaqClient shared by every instance, sets its
 * credential handler and enables settings for one minute. Instances built with initialize false
 * reuse that client, so one initializing instance must come first. Each instance owns a SettingJob
 * for its device set, and that job prints each reported change to the console. main builds the
 * instances, waits WAIT_TIME milliseconds and then sends the values.
 */
package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShortArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Sets data via DMQ.  The only way to initiate a setting here
 * is to specify a device name and a value.
 */
public class SimpleSetting {

    /**
     * Pause in milliseconds, passed to Thread.sleep in main, between creating the setting jobs and
     * sending the first value.
     */
    private static final long WAIT_TIME = 5000;
    /**
     * Shared by all instances; it is assigned only by a constructor called with initialize true,
     * and stop disposes it for every instance that uses it.
     */
    private static DaqClient daqClient;
    /**
     * Bound to the device set passed to the constructor; setData sends through this job.
     */
    private final SettingJob settingJob;

    /**
     * Prints each device change the job reports, with the device name and the timed value, on its
     * own console line.
     */
    class ConsoleDataCallback extends TimedNumberCallback {
        public void dataChanged(String device, TimedNumber result) {
            System.out.println("\n\t>>> " + device + "\t" + result);
        }
    }

    /**
     * Defaults to creating and initializing a new shared client.
     */
    SimpleSetting(Set<String> devices) throws Exception {
        this(devices, true);
    }
    /**
     * Steps run in this order: create the client, create the job from it, attach the callback,
     * then enable settings. Enabling comes after the job exists.
     */
    SimpleSetting(Set<String> devices, boolean initialize) throws Exception {
        // Only checked when the JVM runs with assertions enabled.
        assert devices != null;
        if (initialize) {
            daqClient = new DaqClient();
            daqClient.setCredentialHandler(new DefaultCredentialHandler());
        }
        settingJob = daqClient.createSettingJob(devices);
        // add a callback to listen for the changes
        settingJob.addDataCallback(new ConsoleDataCallback());
        if(initialize){
            // Settings are enabled on the shared client for one minute, and only by the instance
            // that created it.
            daqClient.enableSetting(1, TimeUnit.MINUTES);
            System.out.println("Done initializing.  Settings enabled for one minute.");
        }
    }

    /**
     * Each dispose has its own try block, so a failure disposing the job still lets the client be
     * disposed and the goodbye line print. Exceptions are discarded without a message.
     */
    public void stop() {
        try {
            settingJob.dispose();
        } catch(Exception e) {}
        try {
            daqClient.dispose();
        } catch(Exception e) {}
            System.out.println("\nBye.");
    }

    /**
     * A fill-in-the-blank method to set a register value.
     * @param deviceName
     */
    public void setData(String deviceName, double value)
    throws JobException {
        // Wraps the value as a TimedDouble, converts it to a protocol reply and sends that through
        // the job. The console line names both the target device and the job.
        TimedNumber tn = new TimedDouble(value);
        DAQData.Reply message = TimedNumberFactory.toProto(tn);
        settingJob.setData(deviceName, message);
        System.out.println("setRegister(): Sent a new setting, [" + tn
                + "], to " + deviceName + " via " + settingJob);
    }

    /**
     * A fill-in-the-blank method to set a register value.
     * @param deviceName
     */
    public void setData(String deviceName, short[] newReplyValue)
    throws JobException {
        // Same path as the double overload but wraps a TimedShortArray, and prints nothing after
        // sending.
        TimedNumber tn = new TimedShortArray(newReplyValue);
        DAQData.Reply message = TimedNumberFactory.toProto(tn);
        settingJob.setData(deviceName, message);
    }


    /**
     * Registered as a JVM shutdown hook so the instance's job and the shared client are disposed
     * when the process exits.
     */
    private static class ShutdownHookImpl extends Thread {
        final SimpleSetting instance;
        ShutdownHookImpl(SimpleSetting instance) {
            assert instance != null;
            this.instance= instance;
        }
        public void run() {
            instance.stop();
        }
    }

    /**
     * Stores one SimpleSetting's information so that the settings
     * can be made at one point in time.
     */
    private static class Holder {
        public String device;
        public SimpleSetting ssimpleSetting;
        public short setting;
        /**
         * Pairs a device name, the instance whose job will send to it, and one short value, so
         * every instance can be built first and all values sent after a single wait.
         */
        public Holder(String device, SimpleSetting ssimpleSetting, short setting) {
            this.device = device;
            this.ssimpleSetting = ssimpleSetting;
            this.setting = setting;
        }
    }

    /**
     * Usage: SimpleSetting device setting
     * <br><br>If the setting is "array", a fixed short array is set element by element.
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Prints a banner, then checks that at least two arguments were given.
        System.out.println("\nAn example of simple setting via DMQ framework"
                + "\nby Jan Novak <jnovak@lab.example>; "
                + "modified by Sam Rivers\n");
        
        // With fewer than two arguments, prints the usage line and exits with status 0.
        if (args.length < 2) {
            System.out.println("Usage: SimpleSetting device setting\n");
            System.exit(0);
        }
        
        // collect the specified device name
        Set<String> list = new HashSet<String>();
        // The set holds only args[0], so the deviceName read below is always args[0].
        list.add(args[0]);
        
        // get the actual device name, should be the first element
        String deviceName = (list.isEmpty()) ? "" :  list.iterator().next();    
        
        // simple settings and settings
        List<Holder> holders = new ArrayList<Holder>();
        
        try {
            // The literal argument "array" selects the element-by-element path; any other second
            // argument is parsed as a number below.
            if (args[1].equals("array")) {
                // Holds one element, so the loop below runs once.
                short[] settings = { -26107 };
                
                // give each new "simple setting" a command which will
                // be executed later on within the loop
                for (int i = 0; i < settings.length; i++) {
                    
                    // add this device to the devices
                    list.clear();
                    // Indexes the device name, so an argument "X" becomes "X[0]" when i is 0. Only
                    // the instance for i equal to 0 creates and initializes the shared client.
                    list.add(args[0] + "[" + i + "]");
                    
                    // init simple setting
                    SimpleSetting simple = 
                        new SimpleSetting(list, (i == 0));
                    
                    // store command settings
                    holders.add(
                        new Holder(args[0] + "[" + i + "]", simple, settings[i])
                    );
                    
                }
                
                // sleep so that initializations can take place...
                Thread.sleep(WAIT_TIME);

                // now set data                
                for (Holder h : holders) {
                    // h.setting is a short, which cannot become a short[], so this call resolves
                    // to the double overload and the value is widened and sent as a TimedDouble.
                    h.ssimpleSetting.setData(h.device, h.setting);                
                }
                
            } else {
                // The device set given to the job. The value itself is sent only to deviceName,
                // that is args[0].
                List<String> list2 = Arrays.asList(
                        "L_BP2ORG[40]",
                        "L_BP2ORG[39]",
                        "L_BP2ORG[29]",
                        "L_BP2ORG[6]",
                        "L_BP2ORG[25]",
                        "L_BP2ORG[22]",
                        "L_BP2ORG[44]",
                        "L_BP2ORG[16]",
                        "L_BP2ORG[34]",
                        "L_BP2ORG[47]",
                        "L_BP2ORG[31]",
                        "L_BP2ORG[26]",
                        "L_BP2ORG[5]",
                        "L_BP2ORG[24]",
                        "L_BP2ORG[30]",
                        "L_BP2ORG[37]",
                        "L_BP2ORG[49]",
                        "L_BP2ORG[51]",
                        "L_BP2ORG[48]",
                        "L_BP2ORG[8]",
                        "L_BP2ORG[42]",
                        "L_BP2ORG[28]",
                        "L_BP2ORG[36]",
                        "L_BP2ORG[32]",
                        "L_BP2ORG[1]",
                        "L_BP2ORG[33]",
                        "L_BP2ORG[9]",
                        "L_BP2ORG[43]",
                        "L_BP2ORG[41]",
                        "L_BP2ORG[46]",
                        "L_BP2ORG[4]",
                        "L_BP2ORG[12]",
                        "L_BP2ORG[21]",
                        "L_BP2ORG[14]",
                        "L_BP2ORG[13]",
                        "L_BP2ORG[10]",
                        "L_BP2ORG[35]",
                        "L_BP2ORG[20]",
                        "L_BP2ORG[19]",
                        "L_BP2ORG[7]",
                        "L_BP2ORG[50]",
                        "L_BP2ORG[38]",
                        "L_BP2ORG[27]",
                        "L_BP2ORG[11]",
                        "L_BP2ORG[2]",
                        "L_BP2ORG[17]",
                        "L_BP2ORG[0]",
                        "L_BP2ORG[15]",
                        "L_BP2ORG[23]",
                        "L_BP2ORG[45]",
                        "L_BP2ORG[52]",
                        "L_BP2ORG[3]",
                        "L_BP2ORG[18]");
                // Copies the list into a set, which discards order and would collapse any
                // duplicate names.
                Set<String> list3 = new HashSet<String>(list2);
            
                // Uses the one-argument constructor, so this instance creates the shared client
                // and enables settings.
                SimpleSetting ssetting = new SimpleSetting(list3);
                // setup the shutdown hook
                Runtime.getRuntime().addShutdownHook(
                        new ShutdownHookImpl(ssetting)
                        );
                
                // Waits WAIT_TIME milliseconds before sending. The argument is trimmed and parsed
                // as a double, so an argument " 1.5 " sends 1.5.
                Thread.sleep(WAIT_TIME);
                ssetting.setData(deviceName, Double.parseDouble(args[1].trim()));
            }
        } catch (Exception e) {
            // Any failure, including a NumberFormatException from parsing, is printed as a stack
            // trace and main then returns normally.
            e.printStackTrace();
        }
        
    }
    
}
