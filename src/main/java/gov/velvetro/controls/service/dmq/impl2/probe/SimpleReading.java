/*
 * A command-line reader that prints the argument count and the configuration names, then
 * subscribes to the given requests through DaqClient2 and prints each value change as
 * request=data.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.service.dmq.ConfigurationLoader;
import gov.velvetro.controls.service.dmq.DaqClient2;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashSet;
import java.util.Set;

public class SimpleReading {
	private SimpleReading() {}

	public static void main(String[] args) throws Exception {
		System.out.println("=="+args.length);
		Set<String> set = new HashSet<String>();
		// With no arguments it reads two default requests; otherwise it reads exactly the
		// arguments, with duplicates collapsed by the set.
		if (args.length == 0) {
			set.add("m:outtmp");
			set.add("m:outhum");
		}
		for (String r : args) {
			set.add(r);
		}
		
		System.out.println(">>"+ConfigurationLoader.getConfigNames());
		
		new DaqClient2().createReadingJob(set).addDataCallback(
				new TimedNumberCallback() {
					@Override
					public void dataChanged(String request, TimedNumber data) {
						System.out.println(request + "=" + data);
					}
				});
		
	}
}
