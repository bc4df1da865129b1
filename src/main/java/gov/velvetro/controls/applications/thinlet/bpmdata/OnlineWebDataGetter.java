/*
 * Gets scaled BPM readings over HTTP. It posts an XML request naming each cortege's device,
 * together with times and freq. It then parses the gzip XML reply through Thinlet's parseXML,
 * whose startElement and endElement calls rebuild the list. The input list is emptied before
 * parsing and reused for the new corteges, so a failure leaves it unchanged before that point and
 * partial after it.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import thinlet.Thinlet;

public class OnlineWebDataGetter extends Thinlet implements DataGetter {

	private String WebServer;
	private int times = 1;
	private float freq = 0.0f;
	
	public OnlineWebDataGetter(String WebServer, int times, float frequency) {
		this.WebServer = WebServer;
		this.times = times;
		this.freq = frequency;
	}

	private Integer onlineCounter = null;
	
	public void getScaledData(List corteges) {
		// The list must not be empty, because its first entry is read outside the try block.
		String devName = (String) ((Object[]) corteges.get(0))[0];

		try {

			// Slot 1 of the first cortege becomes slots 1 and 2 of every returned cortege.
			onlineCounter =  (Integer) ((Object[]) corteges.get(0))[1];
			URL url = new URL(WebServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pw.print("<bpm_scaled_request zip='true' times='");
			pw.print(times);
			pw.print("' freq='");
			pw.print(freq);
			pw.println("'>");

			Object[] arr;

			//loop on cortegies

			for(Iterator iter = corteges.iterator(); iter.hasNext(); ) {
				arr = (Object[]) iter.next();
				pw.print("<cortege devname='");
				// & is escaped first so the entities added for < and ' are not escaped again.
				pw.print(String.valueOf(arr[0]).replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;"));
				pw.println("'/>");
			}

			pw.println("</bpm_scaled_request>");

			try {
				// Closing flushes the request body before the response is read.
				pw.close();
			} catch (Exception ignore) {
			}

			corteges.clear();
			
			this.corts = corteges;
			
			// The reply is read as gzip because the request asked for zip='true'.
			InputStream is = new GZIPInputStream(conn.getInputStream());
			parseXML(is);
			
			try {
				is.close();
			} catch (Exception ignore) {
			}
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	private int count;
	private String key;
	private Map mp;
	private List corts;
	private static final Integer zero = new Integer(0);
	public void startElement(String name, Hashtable attributes) {
		if ("cortege".equals(name)) {
			// count tracks nesting: cortege sets 1, data sets 2, and endElement steps it down, so
			// closing a cortege drops mp and later data elements are skipped.
			count = 1;
			
			// new cortege; its data map is filled by the following data elements
			Object[] arr = new Object[] {
					(String) attributes.get("devName"),
					onlineCounter, onlineCounter,
					new Integer((String) attributes.get("sa")), 
					zero, 
					new Integer((String) attributes.get("sa")), 
					zero, zero, 
					mp = (Map) new TreeMap(),
					new Date(Long.parseLong((String) attributes.get("ts"))),
					(String) attributes.get("descr"),
					"Online data"};
			
			corts.add(arr);
			
		} else if ("data".equals(name)) {
			count = 2;
			if (mp != null) {
				try {
					// Values are stored as Double when numeric, else as the raw string; counts go
					// under "*" plus the name, in the same way.
					mp.put(((String) attributes.get("name")).toUpperCase().trim(), new Double((String) attributes.get("value")));
				} catch (Exception ignore) {
					mp.put(((String) attributes.get("name")).toUpperCase().trim(), (String) attributes.get("value"));
				}
				try {
					if  (attributes.containsKey("counts"))
						mp.put("*" + ((String) attributes.get("name")).toUpperCase().trim(), new Integer((String) attributes.get("counts")));
				} catch (Exception exc) {
					if  (attributes.containsKey("counts"))
						mp.put("*" + ((String) attributes.get("name")).toUpperCase().trim(), (String) attributes.get("counts"));
				}
			}
			
			
		} else {
			count = 0;
		}
	}
	
	public void endElement() {
		--count;
		if (count == 0 && mp != null) {
			mp = null;
		}
	}
}
