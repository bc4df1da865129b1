/*
 * Command-line reader that subscribes to the data requests given as arguments and prints every
 * reply for ten minutes.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.HashSet;
import java.util.Set;

public class SimpleReading {
	
	private SimpleReading() {
	}

	public static void main(String[] args) throws Exception {
		
		System.out.println("==" + args.length);
		Set<String> req = new HashSet<>();
		// With no arguments it exits with status -1, and duplicate arguments collapse into one
		// request in the set.
		if (args.length == 0) {
			System.out.println("--- Specify data request");
			System.exit(-1);
		}
		for (String s: args) {
			req.add(s);
		}
		DaqClient daq = new DaqClient();
		KerberosLoginContext ctx = KerberosLoginContext.getInstance();
		ctx.login();
		// The logged-in Kerberos subject is passed to the client before the reading job is
		// created.
		daq.setCredentials(ctx.getSubject());
		ReadingJob job = daq.createReadingJob(req);
		job.addDataCallback(new DataCallback() {
			@Override
			public void dataChanged(String request, DAQData.Reply data) {
				System.out.println(request + "->" + data);
			}
		});
		// Keeps main alive for 600,000 ms so the callback can print, then disposes the client.
		Thread.sleep(10 * 60_000);
		daq.dispose();
	}
}
