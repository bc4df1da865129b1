/*
 * Reads a set of properties once and returns {double[] value, int[] error code, String[] error
 * text}, each of length one. It opens a client, attaches a TimedNumberWaitCallback to a reading
 * job and takes the callback's result map. The finally block disposes the job, if one was created,
 * and the client, on success or on failure.
 */
package gov.velvetro.controls.applications.settingstester;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberWaitCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DmqOneShot {

	public static Object[] readDevice( String deviceNames[] ) throws Exception{
        return readDevice(new HashSet<String>(Arrays.asList(deviceNames)));
    }

    public static Object[] readDevice( Set<String> properties) throws Exception {
        assert properties != null;

        DaqClient client = new DaqClient();
        ReadingJob job = null;
        try {
        client.setCredentialHandler(new DefaultCredentialHandler());

        job = client.createReadingJob(properties);
        TimedNumberWaitCallback callback = new TimedNumberWaitCallback(
                properties);
        job.addDataCallback(callback);

        HashMap<String, TimedNumber> data = callback.getData();

		double ret[] = new double[] { 0 };
		int error_ret[] = new int[] { 0 };
		String error_text[] = new String[] { "" };

        // Each property writes the same slots, so with several properties the result reflects the
        // last key in HashMap order. A text such as "1.5 mA" yields 1.5, while text whose first
        // token does not parse sets code -3 and stores the whole text.
        for (String p : data.keySet()) {
			String text = "" + data.get(p);
			String tks[] = text.split(" ");
			try{
				System.out.println("split : " + tks[0]);
				ret[0] = Double.parseDouble(tks[0].trim());
			}			
			catch (Exception e){
				error_ret[0] = -3;
				error_text[0] = text;
			}		
            System.out.println(p + ": " + data.get(p));
        }

		return new Object[] { ret, error_ret, error_text };
        } finally {
            if (job != null) {
                job.dispose();
            }
            client.dispose();
        }
    }

}
