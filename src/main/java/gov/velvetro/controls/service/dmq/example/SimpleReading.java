/*
 * Command-line example that subscribes to the channels given as arguments and prints every change
 * through ConsoleDataCallback until the process is stopped. main installs a shutdown hook that
 * disposes the reading job and then the client when the JVM exits, as on ^C.
 */
package gov.velvetro.controls.service.dmq.example;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SimpleReading {

    
    private final DaqClient daqClient;
    private final ReadingJob readingJob;
    
    
    SimpleReading(Set<String> channels) throws Exception {
        assert channels != null;
                
        this.daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());
        this.readingJob = daqClient.createReadingJob(channels);
        
        readingJob.addDataCallback(new ConsoleDataCallback());
    }
    
    /**
     * Stops reading and performs cleanup 
     */
    public void stop() {
        
        // Each dispose has its own try, so a failure disposing the job still lets the client be
        // disposed. The job goes first because the client created it.
        try {
            readingJob.dispose();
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
     * Instance of this class allows graceful shutdown on normal program termination.
     */
    private static class ShutdownHookImpl extends Thread {
        
        final SimpleReading instance;
        
        ShutdownHookImpl(SimpleReading instance) {
            assert instance != null;
            
            this.instance = instance;
        }
        
        public void run() {
            instance.stop();
        }
    }
    
    
    public static void main(String[] args) throws Exception {
        
        System.out.println("\nAn example of simple reading via DMQ framework"   
            + "\nby Sample Author <author@mail.example>\n");
        
        if(args.length == 0) {
            System.out.println("Usage:" 
                + "\n    SimpleReading <data-request> [<data-request> [...]]\n");
            System.exit(0);
       }
        
        System.out.println("Exit with ^C.\n");
        
        // Duplicate arguments collapse into one channel.
        Set<String> channels = new HashSet<String>(Arrays.asList(args));        
        SimpleReading ts = new SimpleReading(channels);              
        
        // main returns right after this, so the process keeps running only while other threads
        // keep the JVM alive.
        Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(ts));
    }
}
