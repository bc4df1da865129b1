/*
 * Command-line example that reads the channels given as arguments once through a wait callback,
 * prints each returned key with its value, and exits.
 */
package gov.velvetro.controls.service.dmq.example;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberWaitCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SimpleImmediateReading {

    
    private final DaqClient daqClient;
    private final ReadingJob readingJob;
    
    
    SimpleImmediateReading(Set<String> channels) throws Exception {
        assert channels != null;
                
        this.daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());
        this.readingJob = daqClient.createReadingJob(channels);
        
        // The callback is built from the same channel set as the job, and its map is printed one
        // 'key: value' line per entry.
        TimedNumberWaitCallback cb = new TimedNumberWaitCallback(channels);
		readingJob.addDataCallback(cb);
        
        HashMap<String, TimedNumber> data = cb.getData();
        for(String key : data.keySet()) {
            System.out.println(key + ": " + data.get(key));
        }
    }    
        
    public static void main(String[] args) throws Exception {
        
        System.out.println("\nAn example of simple reading via DMQ framework"   
            + "\nby Sample Author <author@mail.example>\n");
        
        // With no arguments, only the usage text is printed and the process exits with status 0.
        if(args.length == 0) {
            System.out.println("Usage:" 
                + "\n    SimpleImmediateReading <data-request> [<data-request> [...]]\n");
            System.exit(0);
       }
        
        System.out.println("Exit with ^C.\n");
        
        // Duplicate arguments collapse into one channel because they go into a set.
        Set<String> channels = new HashSet<String>(Arrays.asList(args));        
        new SimpleImmediateReading(channels);                    

        // System.exit ends the JVM once the data is printed, even if the client leaves other
        // threads running.
        System.exit(0);
    }
}
