/*
 * Opens a periodic reading job for two devices and registers an Example2DmqCallback on it; main
 * returns right after registering it, with no wait or shutdown step of its own.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.Arrays;
import java.util.HashSet;

public class DmqReadingRepetitiveExample {
	private static String[] devices = {"M:OUTTMP@p,2000","G:HUMID@p,2000"};
	
	public static void main(String[] args) {		
		HashSet<String> wavedevs = new HashSet<String>(Arrays.asList(devices));		
                DaqClient daqClient = new DaqClient();
                daqClient.setCredentialHandler(new DefaultCredentialHandler());
		ReadingJob dmqJob = daqClient.createReadingJob(wavedevs);
		dmqJob.addDataCallback(new Example2DmqCallback());
	}
}
