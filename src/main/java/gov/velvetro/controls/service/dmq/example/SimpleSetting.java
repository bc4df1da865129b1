/*
 * Interactive command-line example that opens a setting job for the channels given as arguments
 * and echoes returned data through ConsoleDataCallback. main loops on the console, asking for a
 * number and then a target channel, and converts each number into a protocol reply that it passes
 * to the job. A shutdown hook disposes the job and then the client when the JVM exits.
 */
package gov.velvetro.controls.service.dmq.example;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.io.Console;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SimpleSetting {

    
    private final DaqClient daqClient;
    private final SettingJob settingJob;
    
    
    SimpleSetting(Set<String> channels) throws Exception {
        assert channels != null;
                
        this.daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());
        
        this.settingJob = daqClient.createSettingJob(channels);
        
        settingJob.addDataCallback(new ConsoleDataCallback());
		// Called after the callback is attached, with a span of one minute.
		daqClient.enableSetting(1L, TimeUnit.MINUTES);
    }
    
    /**
     * Stops setting and performs cleanup 
     * 
     */
    public void stop() {
        
        // Separate try blocks, so a failing job dispose does not skip the client dispose.
        try {
            settingJob.dispose();
        } 
        catch(Exception e) {
            // unfortunate
        }
        try {
            daqClient.dispose();
        } 
        catch(Exception e) {
            // unfortunate
        }
       
        System.out.println("\nBye.");   
    }

    /** 
     * Sets double data on the given channel
     * @param channel Name of the channel
     * @param value Value to set
     * 
     */
    public void setData(String channel, double value) throws JobException {
        
        // The double is wrapped as a TimedDouble and converted to a DAQData.Reply. A JobException
        // from the job goes up to the console loop, which prints its message.
        TimedDouble data = new TimedDouble(value);
        DAQData.Reply proto = TimedNumberFactory.toProto(data);
        settingJob.setData(channel, proto);        
    }
    
    
    /**
     * Instance of this class allows graceful shutdown on normal program termination.
     */
    private static class ShutdownHookImpl extends Thread {
        
        final SimpleSetting instance;
        
        ShutdownHookImpl(SimpleSetting instance) {
            assert instance != null;
            
            this.instance = instance;
        }
        
        public void run() {
            instance.stop();
        }
    }
    
    
    public static void main(String[] args) throws Exception {
        
        System.out.println("\nAn example of simple setting via DMQ framework"   
            + "\nby Sample Author <author@mail.example>\n");
        
        if(args.length == 0) {
            System.out.println("Usage:" 
                + "\n    SimpleSetting <data-request> [<data-request> [...]]\n");
            System.exit(0);
       }
        
        System.out.println("Exit with ^C.\n");
        
        Set<String> channels = new HashSet<String>(Arrays.asList(args));        
        SimpleSetting ts = new SimpleSetting(channels);              
        
        Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(ts));
        
        Console console = System.console();
        // System.console() is null when there is no interactive console, such as with redirected
        // input, and the program then stops with an Error.
        if(console == null)
            throw new Error("Console is not available");
        
        // Starts as the first element returned by the set's iterator, which for a HashSet follows
        // no defined order.
        String defaultChannel = channels.isEmpty() ? "" : channels.iterator().next();
        for(;;) {
            try {
                String line;
                line = console.readLine("Value: ");
                // Null means end of input, which ends the loop and returns from main.
                if(line == null) // End Of Input
                    break;
                line = line.trim();
                // Blank lines are skipped without asking for a channel.
                if(line.isEmpty())
                    continue;
                
                // Accepts any Double.parseDouble syntax, so '1e3' sets 1000.0. Anything else goes
                // to the NumberFormatException handler, and the loop asks again.
                double value = Double.parseDouble(line.trim());                    

                line = console.readLine("Set %s to [%s]: ", value, defaultChannel);
                if(line == null) // End Of Input
                    break;
                // An empty answer keeps the channel shown in brackets. A non-empty one is used now
                // and becomes the default for later values, so typing 'X' once makes later prompts
                // show [X].
                if(!line.isEmpty())
                    defaultChannel = line;

                ts.setData(defaultChannel, value);
                
            } 
            catch(NumberFormatException e) {
                console.format("*** Illegal Number Format\n");                                
            }
            catch(JobException e) {
                console.format("*** %s\n", e.getMessage());                                
            }
        }
    }
}
