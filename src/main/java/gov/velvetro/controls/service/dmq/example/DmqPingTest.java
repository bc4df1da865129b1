/*
 * Health check that requests one fixed channel once and, if no data has arrived after the overall
 * wait, sends a timeout notice by mail. The constructor creates the client, the reading job and a
 * wait callback, and stores the callback's result in a static field that main checks afterwards.
 */
package gov.velvetro.controls.service.dmq.example;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberWaitCallback;
import gov.velvetro.controls.tools.email.TextMessage;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DmqPingTest {
    
    private final DaqClient daqClient;
    private final ReadingJob readingJob;
    /**
     * Static so that main can see what the constructor received; it stays null when no data came
     * back.
     */
    private static HashMap<String, TimedNumber> data;
    private static final long dataTimeout = 10;  // time to wait for data
    private static final long globalTimeout = 15;   // overall timeout
    private static final String mailto = "ops1@mail.example;ops2@mail.example;ops3@mail.example";
    
    DmqPingTest(String channel) throws Exception {
        Set<String> channels = new HashSet<String>(Arrays.asList(channel));
        assert channels != null;
 
        daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());
        readingJob = daqClient.createReadingJob(channels);
        TimedNumberWaitCallback cb = new TimedNumberWaitCallback(channels);
		readingJob.addDataCallback(cb);
		data = cb.getDataTimeout(dataTimeout);
		System.out.println(data);
    }
	
    public static void main(String[] args) throws Exception {
        new DmqPingTest("Z:CACHE@I");
		// data is assigned only in the constructor, so this loop either exits after the first
		// one-second sleep or runs all globalTimeout sleeps.
		for (int i = 0; i < globalTimeout; i++) {
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				// do nothing
			}
			// check if data were returned
			if (data != null) {
				System.exit(0);
			}
		}
		/*
		 * global timeout, send email
		 */
		if (data == null) {
			// send the mail in a separate thread
			Thread mailThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
			            String hostname = InetAddress.getLocalHost().getHostName();
						String text = "Dmq acquisition timed out on node " + hostname;
						TextMessage mail = new TextMessage(mailto);
						mail.setSubject("Node " + hostname + " DMQ Test failed " + text);
						mail.setMessageText(text + "\n");
						mail.send();
					}
					catch(Exception me) {
						// A mail failure is only printed, and the process still exits with status
						// 0.
						System.out.println("Exception sending mail: " + me.getMessage());
						me.printStackTrace();                    
					}
				}
			});
			mailThread.start();
			// Joined so that the process does not exit before the mail is sent or its failure is
			// printed.
			mailThread.join();
		}
		else {
			System.out.println(data);
		}
		System.exit(0);
    }
}
