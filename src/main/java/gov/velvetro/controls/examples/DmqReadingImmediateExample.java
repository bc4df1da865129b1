/*
 * Reads each listed device once, prints the results and exits. The same request strings serve as
 * the job's request set, as the wait callback's set and as the keys for looking up results, which
 * are printed in array order. Errors print their text, arrays print one formatted element per
 * line, and any other reading prints as a single value with two decimals.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberWaitCallback;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class DmqReadingImmediateExample {
	private static String[] devices = {
	  "M:OUTTMP@I",
	  "G:HUMID@I",
		"Z:ACLTST[0:3]@I",
		"G:NONEXT@I",
	};
        private static NumberFormat nf = new DecimalFormat("#0.00");
	
	public static void main(String[] args) {		
		// Duplicate entries in devices would collapse to one request here, while the print loop
		// below would still visit every array entry.
		HashSet<String> wavedevs = new HashSet<String>(Arrays.asList(devices));		
                DaqClient daqClient = new DaqClient();
                daqClient.setCredentialHandler(new DefaultCredentialHandler());
                ReadingJob job = daqClient.createReadingJob(wavedevs);
		TimedNumberWaitCallback dmqCallback = new TimedNumberWaitCallback(wavedevs);
		job.addDataCallback(dmqCallback);
		HashMap<String, TimedNumber> data = dmqCallback.getData();
		for (int i=0; i<devices.length; i++) {
			TimedNumber wav = data.get(devices[i]);
                        if (wav instanceof TimedError)
                           System.out.println(devices[i] + " error: " + wav.toString());                        
                        else if (wav instanceof TimedDoubleArray) {
                           TimedDoubleArray vals = (TimedDoubleArray)wav;
                           System.out.println(devices[i]);
                           for (double d : vals) {
                              System.out.println("    " + nf.format(d));
                           }                                
                        } else {
			        System.out.println(devices[i] + ": " + nf.format(wav.doubleValue()));
                        }
		}
		// Ends the JVM explicitly once everything has been printed.
		System.exit(0);
	}
}
