/*
 * Fetches logged time series for one device over a time window and stores them in three parallel
 * arrays: epoch-millisecond times, fractional day numbers offset by matlabDateOffset, and one row
 * of values per time. The DLP path first parses a device request. It then picks a logger node,
 * using getLoggerNodes for the list and pickLoggerNode to choose, posts an XML request, and
 * streams the gzipped XML reply through a SAX handler whose endDocument hands per-element lists to
 * putData. The ACL path reads plain text lines and groups them by time stamp itself. Each fetch
 * overwrites the instance fields, so read the getters before starting the next fetch.
 */
package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.naming.ContextFactory;
import gov.velvetro.controls.tools.drf2.ClockEvent;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DeviceParser;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;
import gov.velvetro.controls.tools.drf2.EventFormatException;
import gov.velvetro.controls.tools.drf2.PeriodicEvent;
import gov.velvetro.controls.tools.drf2.Property;
import gov.velvetro.controls.tools.drf2.TimeFreq;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MatlabLogger {
 
	/**
	 * Request state set by each fetch: the device text with any [start:stop] range, the logger
	 * node name and the data event; MyHandler and putData read these after the fetch method has
	 * set them.
	 */
	private String device;
	private String logger;
	private String event;
	/**
	 * anArray makes MyHandler read an index attribute for each value; qray makes putData split a
	 * single list into readings by runs of equal time stamps.
	 */
	private boolean anArray;
	private boolean qray;
	/**
	 * Results: row k of values belongs to times[k] and javaTimes[k]; all three stay null until a
	 * fetch has run.
	 */
	private double [] times;
	private long [] javaTimes;
	private double [][] values;
	/**
	 * Set while parsing: startIndex is the first index of the range and is subtracted from each
	 * value's index to pick its list; numElements is the number of elements per reading.
	 */
	int startIndex;
	int numElements;
	int numValues;
	
	/**
	 * Running minimum and maximum of received time stamps, written by MyHandler and used by
	 * putData to bound its time walk; firstTime starts above the current time so the first stamp
	 * received replaces it.
	 */
	private long firstTime = System.currentTimeMillis() + 1000000;
	private long lastTime = 0L;
	
	/**
	 * Static formatters and calendar shared by every instance; df and dfr parse in the JVM default
	 * zone, while cal fixes the zone used to turn epoch milliseconds into local day numbers.
	 */
	private static DateFormat 	 df  = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");
	private static DateFormat  	dfr = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss.SSS");
	
	private static DateFormat acldf = new SimpleDateFormat ("dd-MMM-yyyy-HH:mm:ss");
	
	private static Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("CST"), Locale.US);
	
	private static String urlRoot = "https://acl-host.example/cgi-bin/acl.pl?acl=logger_get_array/node=";
	private static String urlArrayRoot = "https://acl-host.example/cgi-bin/acl.pl?acl=logger_get_array/node=";
	
	private static String D44URL = "https://datalogger-host.example/D44/api";
	private static String D44NodeURL = "https://datalogger-host.example/D44/DLPNodes?devInfo=true&device=";
	
	/**
	 * Parses the value token of ACL text lines, in plain or exponent form.
	 */
	private static DecimalFormat decFormat = new DecimalFormat("0.000E0");
	
	private static long matlabDateOffset =  719529;// matlab day number of 00:00 1/1/1970 

// note:
// java time(millisec since 1/1/1970) = (matlab time - 719529)*86400 * 1000
	
	private static boolean classBugs = false;
	
	
	/**
	 * Each getLoggerData overload goes to the DLP path, passing null for any logger or event not
	 * given.
	 */
	public void getLoggerData(String device, String start, String end){
		getLoggerDataDLP(device, null, start, end, null);
	}
	
	public void getLoggerData(String device, String logger, String start, String end){
		getLoggerDataDLP(device, logger, start, end, null);
	}
	
	public void getLoggerData(String device, String logger, String start, 
							  String end, String event){
		getLoggerDataDLP(device, logger, start, end, event);
	}
	
	/**
	 * ACL fetch without a data event; the empty string adds no data_event clause to the URL.
	 */
	public void getLoggerDataAcl(String device, String logger, String start, String end){
		getLoggerDataAcl(device, logger, start, end, "");
	}
	
	
	// Method to retrieve data from ACL
	public void getLoggerDataAcl(String device, String logger, String start, 
						   String end, String event){
		
		this.device = device;
		this.logger = logger;

		// anArray is changed here only when the device contains "["; it becomes true when a colon
		// follows the bracket.
		if (device.indexOf("[") > -1)
			anArray = (device.substring(device.indexOf("[")).indexOf(":") > -1);
		
		Date startDate = null;
		Date stopDate = null;
		// A start or end not matching dd-MMM-yyyy HH:mm:ss prints the exception and ends the JVM
		// through System.exit.
		try {
			startDate = df.parse(start);
			stopDate = df.parse(end);
		} catch (Exception e) {
			System.out.println(e);
			System.exit(0);
		}
			
		// The query is a chain of slash-separated clauses: node, start and end (reformatted by
		// acldf with a dash between date and time), optional data_event, then "+" and the device.
		String urlStr = urlRoot + logger;
		if (device.endsWith("]"))
			urlStr = urlArrayRoot + logger;

		String startStr = acldf.format(startDate);
		String stopStr  = acldf.format(stopDate);	
				
		urlStr = urlStr + "/start=" + startStr;
		urlStr = urlStr + "/end=" + stopStr;
		
		if (event!=null && event.length()>0)
			urlStr = urlStr + "/data_event=" + event;
			
		urlStr = urlStr + "+"+device;

		// cv collects the values that share one time stamp; tt, ttx and vx receive one day number,
		// one epoch time and one value row per distinct stamp.
		int cnt = 1;
		int tot = 0;
		Vector vx = new Vector();
		Vector tt = new Vector();
		Vector ttx = new Vector();
		Vector cv = new Vector();
		long lastTime = 0L;
		try {
			if (classBugs) System.out.println(urlStr);
			URL url = new URL(urlStr);

			URLConnection connection = url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			lastTime = 0L;
			String line = reader.readLine();
			if (classBugs) System.out.println("New line 1 "+line);
			// Reading stops at end of stream, at a line starting with "No values", or at a line
			// whose time cannot be parsed; rows built before that point are kept.
			while(line != null){
				tot=tot+line.length();
				if (line.startsWith("No values")) {
					System.out.println(" no data!!! ");
					break;
				}
						
				// Tokens 0 and 1 form the date and the time with milliseconds; the last token is
				// the value.
				String [] sv = line.split(" ");

				int len = sv.length;
				String ds = sv[0] + " " + sv[1];
				
				long l = 0L;
				try {
					l = dfr.parse(ds).getTime();
				} catch (ParseException e){
					System.out.println("Error retrieving data: "+line);
					break;
				}
				
				// detect new time:
				if (l != lastTime) {
					// A changed stamp closes the row gathered for the previous one, so consecutive
					// lines with the same stamp, such as the elements of an array, join one row
					// and rows may differ in length.
					if (cv.size() != 0) {
						cal.setTimeInMillis(lastTime);
						// Same conversion as javaTimeToMatlabTime: local milliseconds from the
						// shared calendar, divided by 86400000, plus matlabDateOffset.
						tt.add((double)(lastTime + cal.get(Calendar.ZONE_OFFSET) + 
								  cal.get(Calendar.DST_OFFSET))/1000.D/24.D/3600.D+matlabDateOffset);
						ttx.add(lastTime);

						double[] ds1 = new double[cv.size()];
						for (int kk=0; kk<ds1.length; kk++)
							ds1[kk] = ((Number)cv.elementAt(kk)).doubleValue();
						vx.add(ds1);
						cv = new Vector();
					}
					lastTime = l;
				} 

				Number value = null;
				// A token starting with "***" is stored as 0, as is any token decFormat cannot
				// parse.
				if (sv[len-1].startsWith("***")) 
					value = decFormat.parse("0.0");
				else {
				try {
					// Dropping the plus sign turns a token such as 1.5E+3 into 1.5E3 before
					// decFormat reads it.
					value = decFormat.parse(sv[len-1].replace("E+", "E"));
				} catch (ParseException e) {
					System.out.println("Error parsing returned number: "+sv[len-1]);
					value = decFormat.parse("0.0");
				}
				}
				cv.add(value);
				line = reader.readLine();
				cnt++;
			}
	// clean up the last value
			if (cv.size() != 0) {
			// The loop only flushes a row when the stamp changes, so the row for the last stamp is
			// added here.
			cal.setTimeInMillis(lastTime);
			tt.add((double)(lastTime + cal.get(Calendar.ZONE_OFFSET) + 
					  cal.get(Calendar.DST_OFFSET))/1000.D/24.D/3600.D+matlabDateOffset);
			ttx.add(lastTime);
			double[] ds1 = new double[cv.size()];
			for (int kk=0; kk<ds1.length; kk++)
				ds1[kk] = ((Number)cv.elementAt(kk)).doubleValue();
			vx.add(ds1);
			}
		} catch (Exception e1) {
			// Any connection or read failure prints the stack trace and ends the JVM.
			System.out.println(e1);
			e1.printStackTrace();			
			System.exit(0);
		}
		
		// got all data, turn into array
		times = new double [tt.size()];
		javaTimes = new long [ttx.size()];
		values = new double [vx.size()][];
		
		// The three vectors gain one entry per flushed row, so their sizes match and one index
		// serves all of them.
		for (int kk=0; kk < vx.size(); kk++) {
			times[kk] = (Double)tt.elementAt(kk);
			javaTimes[kk] = (Long)ttx.elementAt(kk);
			values[kk] = (double[])vx.get(kk);
		}		
	}
	
	/**
	 * Short forms leave the logger and event null, so both are chosen from the device's node list.
	 */
	public void getLoggerDataDLP(String device, String start, String end){
		getLoggerDataDLP(device, null, start, end, null);
	}
	
	public void getLoggerDataDLP(String device, String logger, String start, String end){
		getLoggerDataDLP(device, logger, start, end, null);
	}
	
    /**
     * Retrieves logger data using DLP
     *
	 * @param device Device request string
	 * @param logger  Name of logger source node; null if not specified.
	 * @param start  String Start time for fetch, as dd-mmm-yyyy hh:mm:ss
	 * @param end End time for fetch
	 * @param  event Data event, null if not specified
	 */
	
	public void getLoggerDataDLP(String device, String logger, String start, 
						   String end, String event){
		
		// The device text may carry a property, an index range and an event; the cast requires
		// DataRequest.parse to return a DiscreteRequest for it.
		DiscreteRequest request =  (DiscreteRequest)DataRequest.parse(device); 

		device = request.getDevice();
    	Property property = request.getProperty();
    	Integer startIndex = request.getRange().getStartIndex();
    	Integer stopIndex = request.getRange().getEndIndex();
    
		Event eventObject = request.getEvent();

		// Integer.MIN_VALUE marks a range with no end index, so the end comes from the element
		// count; for example, SIZE 32 and ATOMIC_SIZE 4 give 8 elements, and a start of 0 then
		// gives an end of 7.
		if (stopIndex == Integer.MIN_VALUE) {
			int sz = getNumberElements(device+"."+property.name());
			stopIndex = startIndex + sz - 1;
		}
		
		// An explicit event argument wins; otherwise the request's own event is used unless its
		// text starts with "U", in which case the event stays null and is chosen together with the
		// node.
		this.event = null;
		if (event != null)
			this.event = event;
		else if (!eventObject.toString().startsWith("U"))
			this.event = eventObject.toString();
		
		String qualifiedDevice = device;		
		qualifiedDevice = DeviceParser.getQualifiedDevice(device, property);
		// A range suffix is added unless both ends are 0, so [0:0] leaves the bare device and is
		// read as a single value; for example, start 2 and end 5 give device[2:5].
		if (!(startIndex ==0 && startIndex==stopIndex)) 
			qualifiedDevice = qualifiedDevice + "[" + startIndex + ":" + stopIndex + "]";
		this.device = qualifiedDevice;
		
		if (classBugs) System.out.println("Rebuilt request: "+this.device);
		
		this.logger = logger;
		
		// Logger names starting with Backup or ArkIv skip the node lookup, and any text after "@"
		// replaces the event; for example, "Backup@p,60000,true" gives node Backup and event
		// p,60000,true.
		if (logger != null && (logger.startsWith("Backup") || logger.startsWith("ArkIv"))) {
			String [] sp = logger.split("@");
			this.logger = sp[0];
			if (sp.length > 1)
				this.event = sp[1];
		} else {
			
		// Otherwise the node list decides both names; a picked entry always splits into source and
		// event, because pickLoggerNode only returns entries that split into exactly two parts.
		String[] nodes = getLoggerNodes(this.device);

		if (nodes!=null && nodes.length>0) {
			String node = pickLoggerNode(nodes, logger, this.event);
			if (node != null) {
				String [] sp = node.split("@");
				this.logger = sp[0];
				this.event = sp[1];
			}
		} else {
			// With no nodes and no logger, the results become empty arrays; with no nodes but a
			// named logger, the request still goes out with that logger and the current event.
			if (logger == null) {
				System.out.println("Logger not specified or device not found in logger");
				values = new double[0][];
				times = new double[0];
				javaTimes = new long[0];
				return;
			}
		}
		}
		if (classBugs) System.out.println("Request node@event: "+this.logger+"@"+this.event); 
		
		// Node names beginning with qray, in any letter case, mark data whose elements arrive in
		// one time-stamped list; such data and any ranged device are read as arrays.
		if (this.logger.toLowerCase().startsWith("qray")) {
			qray = true;
		} else {
			qray = false;
		}
		
		if (this.device.indexOf("[") > -1 || qray)
			anArray = true;
		else
			anArray = false; 
			
		Date startDate = null;
		Date stopDate = null;
		try {
			startDate = df.parse(start);
			stopDate = df.parse(end);
		} catch (Exception e) {
			System.out.println(e);
			System.exit(0);
		}
		
		// Resets the time bounds so that MyHandler's minimum and maximum reflect only this fetch.
		firstTime = System.currentTimeMillis() + 1000000;
		lastTime = 0L;
		InputStream is = null;
		
        // Create in-memory buffer for request document
        StringBuffer ffb = new StringBuffer(
         "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
      	"<request" + " type=\"D44\" zip=\"true\">\n"+
          "<start_time>"+startDate.getTime()+"</start_time>\n" +
          "<stop_time>"+stopDate.getTime()+"</stop_time>"
        );


        // Device, node and event are placed in attribute values, so each passes through xmlEscape;
        // start and stop were written above as epoch milliseconds from df's parse.
        ffb.append( "\n<device name=\"" + xmlEscape(this.device) + "\"/>\n");
        ffb.append("<node name=\"" + xmlEscape(this.logger));
        if (this.event != null)
        	ffb.append("\"  event =\"" + xmlEscape(this.event));
        ffb.append("\"/>\n");

        ffb.append("</request>");
        if (classBugs) System.out.println(ffb);

        HttpURLConnection connection;

		try {

        URL url = new URL(D44URL);

			// The request body is written and closed before the reply is read; the reply is
			// gzip-compressed, matching zip="true" in the request, so it is wrapped in
			// GZIPInputStream.
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.connect();

			OutputStream os = connection.getOutputStream();
			// Send request
			os.write(ffb.toString().getBytes());
			// Close output stream
			os.close();
			// Get input stream
			is = new GZIPInputStream(connection.getInputStream());
		} catch (FileNotFoundException ffe) {
			System.out.println("File not found: "+ffe.getMessage());
		} catch (MalformedURLException ffe) {
			System.out.println("Bad URL: "+ffe.getMessage());
		} catch (IOException ffe) {
			System.out.println("IO error: "+ffe.getMessage());
		}
		// When no reply stream was opened, the results are set empty rather than left from an
		// earlier fetch.
		if (is == null) {
			values = new double[0][];
			times = new double[0];
			javaTimes = new long[0];
			return;
		}

		// Create parser/handler
		MyHandler handler = new MyHandler();

        // Parse the document
        try {
			// Parsing fills the result arrays through MyHandler.endDocument and putData; if
			// parsing throws before that point, the message is printed and the result fields keep
			// their prior contents.
			newParserFactory().newSAXParser().parse(is, handler);
	        is.close();
		} catch (IOException e) { System.out.println(e.getMessage());
		} catch (ParserConfigurationException e) { System.out.println(e.getMessage());
		} catch (SAXException e) { System.out.println(e.getMessage());
		}
	}
	
	// Escapes text placed inside an XML attribute value
	private static String xmlEscape(String s) {
		// Null passes through unchanged; "&" is replaced first so the ampersands of the later
		// entities are not escaped a second time.
		if (s == null)
			return s;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	// SAX parser factory with external entities disabled
	private static SAXParserFactory newParserFactory() throws ParserConfigurationException, SAXException {
		// With external general and parameter entities turned off, entity references in a reply
		// are not loaded from external sources.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}
	
    /**
     * A device element sizes the per-element lists, each value element adds one time and value to
     * its element's list, and endDocument passes the lists to putData.
     */
    private class MyHandler extends DefaultHandler {

            /**
             * sb is non-null only between a value start tag and its end tag, so characters
             * collects text only there.
             */
            private StringBuffer sb = null;
            private Long javaTime = null;
    		private int index = -1;
    		private List[] tempTable = null;

            public void characters(char[] ch, int start, int length) {
                if (sb != null) sb.append(ch, start, length);
            }

            public void startElement(String uri, String localName, String qName, Attributes attributes) {

    			// For a ranged non-qray device, the range is read back from the device text; for
    			// example, E:HITGT[0:6] gives startIndex 0 and 7 lists, while any other device
    			// gets a single list.
    			if ("device".equals(qName)) {
    				if (anArray && !qray) {
    					String ss = device.substring(device.indexOf("["));
						int istop = Integer.parseInt(ss.substring(ss.indexOf(":")+1, ss.indexOf("]")));
    					int istart = Integer.parseInt(ss.substring(ss.indexOf("[")+1, ss.indexOf(":")));
    					
    					startIndex = istart;
    					numElements = istop - istart + 1;
    					tempTable = new List[numElements];
    					for (int ii=0; ii < tempTable.length; ii++) tempTable[ii] = new ArrayList();
    				} else {
    					numElements = 1;
    					tempTable = new List[1];
    					tempTable[0] = new ArrayList();
    				}
    			}
    			
    			else if ("value".equals(qName)) {
    				// The ts attribute is read as seconds in a double and scaled to whole
    				// milliseconds, so 1.5 becomes 1500; an unreadable stamp is stored as 0.
    				if (anArray)
    					index = Integer.parseInt(attributes.getValue("index"));
    				else
    					index = 0;
    				
    				try {
    					Double d = Double.parseDouble(attributes.getValue("ts"))*1000;
    					javaTime = new Long((long)(double)d);
    				} catch (NumberFormatException nf) {
    					System.out.println("Found an invalid time stamp, set to 0");
    					javaTime = new Long(0L);
    				}
    				sb = new StringBuffer();    				
    			}  // end of if
            } 

            public void endElement(String uri, String localName, String qName) {
                    if ("value".equals(qName)) {
                    	// Text that is not a number is stored as 0.0 rather than dropped.
                    	String s = sb.toString().trim();
                    	Double d = new Double(0.D);
                    	try {
                    		d = new Double(s);
                        } catch (NumberFormatException nf) {
        					System.out.println("Found an invalid value, set to 0");
                        }
                    	
                    	// These comparisons unbox javaTime, which startElement set for this value.
                    	if (javaTime < firstTime)
                    		firstTime = javaTime;
                    	
                    	if (javaTime > lastTime)
                    		lastTime = javaTime;
                    	
                    	// Array values are filed under index minus startIndex, so with range [2:5]
                    	// an index of 2 goes to list 0.
                    	if (anArray) {
                    		if (index != -1 && javaTime != null && d != null) {
                    			tempTable[index-startIndex].add(new TimeNValue(javaTime, d)); 
                    		}
                    	} else {
                    		if (javaTime != null && d != null) {                    		
                    			tempTable[0].add(new TimeNValue(javaTime, d)); }
                    	}
                	} // end if
                    // Clears the per-value state so that text between value elements is not
                    // collected.
                    sb = null;
                    javaTime = null;
                    index = -1;            	
            }

            public void endDocument() {
            	putData(tempTable);
            }
    }
    
    /**
     * Returns one source@event entry by the priorities below; a non-null logger must equal the
     * source part, and the result is null when nothing qualifies.
     */
    public String pickLoggerNode(String[] nodes, String logger, String event) {
    	// priorities; Specific match logger/event 
    	//             fastest periodic node matching logger
    	//             any clock-generated node matching logger
    	
    	long pollInterval = 10000000L;
    	String aBestNode = null;
    	
    	Event eventObject;
    	String ddSource = null;
    	String loggerSource = null;
    	
    	String clientNode = null;
    	String clockNode = null;
    	
    	// first try specific match:
    	if (event != null) {		
    		
    	// Skips entries that do not split into two parts, Backup or ArkIv sources, and client, snp
    	// or null events; the remaining entries match when both events parse to the same text.
    	for (int kk=0; kk < nodes.length; kk++) {    		
    		String node = nodes[kk];
    		String [] snode = node.split("@");
    		
    		if (snode.length != 2)
    			continue;
    		
    		ddSource = snode[0];
    		loggerSource = snode[1];
    		
    		if (ddSource.startsWith("Backup") || ddSource.startsWith("ArkIv"))
    			continue;
    		
    		if (loggerSource.startsWith("client"))
    			continue;
    		
    		if (loggerSource.indexOf("snp") >= 0 ||
    				loggerSource.indexOf("null") >= 0) continue;
    			
    		
    		try {
				// Compares the text of the parsed events rather than the raw strings; an event
				// that fails to parse is reported and that entry is skipped.
				if (Event.parse(loggerSource).toString().equals(Event.parse(event).toString())) {
					if (logger != null) {
						if (logger != null && logger.equals(ddSource)) {
							return nodes[kk];
						}
					} else {
					return nodes[kk];}
				}
			} catch (EventFormatException efe) {
				System.out.println("Invalid event format: "+efe);
			}    		
    	}
    	}	
    	

    	// try for periodic match
    	for (int kk=0; kk < nodes.length; kk++) {    		
    		String node = nodes[kk];
    		String [] snode = node.split("@");
    		
    		if (snode.length != 2)
    			continue;
    		
    		ddSource = snode[0];
    		loggerSource = snode[1];
    		
    		// This pass also excludes EventV sources and tests by substring; a skipped entry whose
    		// event starts with client is kept as the last resort, and the last such entry wins.
    		if (ddSource.indexOf("Backup") >= 0 || ddSource.indexOf("ArkIv") >= 0 
    				|| ddSource.indexOf("EventV") >= 0
    				|| loggerSource.indexOf("snp") >= 0
    				|| loggerSource.indexOf("client") >= 0
    				|| loggerSource.indexOf("null") >= 0) {
    			// remember a client-generated node as last resort
    			if (loggerSource.startsWith("client"))
    				clientNode = nodes[kk];
    			continue;
    		}
    		
			try {
				eventObject = Event.parse(loggerSource);
			} catch (EventFormatException e1) {
				System.out.println("Bad event format: "+ddSource + " @ " + loggerSource);
				continue;
			}
    		// Among periodic events the shortest period wins, starting from a limit of 10000000
    		// ms; for example, periods of 60000 ms and 1000 ms from the same source give the 1000
    		// ms entry.
    		if (eventObject instanceof PeriodicEvent) {
    			TimeFreq freq = ((PeriodicEvent)eventObject).getPeriodValue();
    			if (freq.getTimeMillis() < pollInterval && (logger == null || ddSource.equals(logger))) {
    				pollInterval = freq.getTimeMillis();
    				if (logger == null)
    					aBestNode = node;
    				else if (logger != null && ddSource.equals(logger))
    					aBestNode = node;
    			}
    		} else if (eventObject instanceof ClockEvent) {
    			// Only the first clock-event entry is kept.
    			if (clockNode==null && (logger==null || logger!=null && ddSource.equals(logger))) {
    				clockNode = node;
    			}
    		}
    	}
    	// Order of preference: fastest periodic entry, then first clock entry, then last client
    	// entry, otherwise null.
    	if (aBestNode != null)
    		return aBestNode;
    	else if (clockNode == null)
    		return clientNode;
    	else
    		return clockNode;
    }
		
	
	/**
	 * Asks the node service which logger sources hold the device and returns them as source@event
	 * strings; a failed connection gives an empty array, and a failed parse returns the entries
	 * read before the failure.
	 */
	public String [] getLoggerNodes(String device) {
		
        InputStream is = null;
        HttpURLConnection con = null;

        try {
        URL url = new URL(D44NodeURL+URLEncoder.encode(String.valueOf(device), "UTF-8"));
        
        con = (HttpURLConnection) url.openConnection();            
        con.setDoInput(true);
        con.connect();
        is = new BufferedInputStream(con.getInputStream());
        } catch (FileNotFoundException ffe) {
            System.out.println("File not found: "+ffe.getMessage());
        } catch (MalformedURLException ffe) {
            System.out.println("Bad URL: "+ffe.getMessage());

        } catch (IOException ffe) {
        	System.out.println("IO error: "+ffe.getMessage());
        }  

        if (is == null)
            return new String[0];
        Vector vt = new Vector();
        // Create parser/handler
    	MyNodeHandler handler = new MyNodeHandler(vt);
    		
        // Parse the document
        try {
        	newParserFactory().newSAXParser().parse(is, handler);
            is.close();
        } catch (IOException e) { System.out.println(e.getMessage());
        } catch (ParserConfigurationException e) { System.out.println(e.getMessage());
        } catch (SAXException e) { System.out.println(e.getMessage());
        }
        
        
        // get nodes into a string array to return.
        String [] sReturn = new String[vt.size()];
        for (int kk=0; kk < vt.size(); kk++)
        	sReturn[kk] = (String)vt.elementAt(kk);        
        
        return sReturn;
	}

	
    /**
     * Adds one source@event string per dlnode element to the caller's vector; a missing event
     * attribute gives the text null after "@", which pickLoggerNode filters out.
     */
    private class MyNodeHandler extends DefaultHandler {

        private String eventString = null;
        private String returnNode = null;

        private Vector<String> vt;
    	
        public MyNodeHandler(Vector<String> vt){
        	this.vt = vt;
        }
        
        // handle start of element
        public void startElement(String uri, String localName, String qName, Attributes attributes) {

			if ("dlnode".equals(qName)) {
				String dd_source = attributes.getValue("logger_source");
				String nodeEvent = attributes.getValue("event");
				vt.add(dd_source.trim() + "@" + nodeEvent);
			}
        } 

        public void endElement(String uri, String localName, String qName){
        }

        public void endDocument() {}
    }
    
    
	/**
	 * Turns the per-element lists into result rows in one of three ways: qray data split by
	 * repeated stamps, single values with repeated stamps dropped, or arrays merged on a common
	 * time axis; an empty first list gives empty results.
	 */
	private void putData(List[] list) {
		
		// A size mismatch is only reported; the lists are still used as they are.
		if (!qray && list.length != numElements)
			System.out.println("Elements requested: "+numElements + " Elements returned: " + list.length);
		
		int cnt = list[0].size();
		if (cnt == 0) {
			values = new double[0][];
			times = new double[0];
			javaTimes = new long[0];
			return;
		}
		
		// A qray list holds each reading's elements in a run sharing one stamp, and the first
		// run's length sets numElements; for example, 12 entries whose first 4 share a stamp give
		// 4 elements and 3 readings, and any remainder is ignored.
		if (qray) {
			
			numElements = 1;
			firstTime = ((TimeNValue)list[0].get(0)).time;
			while (numElements < cnt && ((TimeNValue)list[0].get(numElements)).time == firstTime)
				numElements++;
			
			int nReadings = cnt/numElements;
			
			if (classBugs) System.out.println("nReadings: "+nReadings + " nElements: "+numElements);
			
			javaTimes = new long[nReadings];
			times = new double[nReadings];
			values = new double[nReadings][];
			
			for (int kk=0; kk < values.length; kk++) 
				values[kk] = new double[numElements];			
			
			for (int k=0; k < nReadings; k++) {
				for (int j=0; j < numElements; j++) {
					int ii = k*numElements+j;
					values[k][j] =  ((TimeNValue)list[0].get(ii)).value;
					if (j==0) {
						javaTimes[k] = ((TimeNValue)list[0].get(ii)).time;
						times[k] = javaTimeToMatlabTime(javaTimes[k]);
					}
				}
			}
			return;
		} else if (numElements == 1) {  // single value
						
			// One value per time: an entry with the same stamp as the one kept before it is
			// skipped, kt counts the kept entries, and the arrays are then trimmed to kt.
			long [] ta = new long[cnt];
			double [] tm = new double[cnt];
			double [][] va = new double[cnt][];
			for (int kk=0; kk < va.length; kk++) 
				va[kk] = new double[1];
			
			int kt = 0;
			long lastTime = 0L;
			for (int k=0; k < cnt; k++) {
				long l = ((TimeNValue)list[0].get(k)).time;
				if (l==lastTime) continue;
				ta[kt] = l;
				tm[kt] = javaTimeToMatlabTime(ta[kt]);
				va[kt][0] = ((TimeNValue)list[0].get(k)).value;
				kt++;
				lastTime = l;
			}
			
			javaTimes = new long[kt];
			times = new double[kt];
			System.arraycopy(ta, 0, javaTimes, 0, kt);
			System.arraycopy(tm, 0, times, 0, kt);
			values = new double[kt][];
			
			for (int kk=0; kk < values.length; kk++) {
				values[kk] = new double[1];
				values[kk][0] = va[kk][0];
			}						
			return;
		}

		// Array data: build one time axis from all element time stamps,
		// marking times at which some element has no value
		int [] index = new int[numElements];
		// index[kk] points at the next unread entry of element kk; timeArray and usedValues get
		// one entry per visited time, and each valueArray gets one slot per time.
		ArrayList timeArray = new ArrayList(cnt);
		ArrayList [] valueArray = new ArrayList[numElements];
		ArrayList usedValues = new ArrayList(cnt);
		for (int kk=0; kk < numElements; kk++)
			valueArray[kk] = new ArrayList(1000);
			
		// Walks every distinct stamp from firstTime to lastTime in order; an element contributes
		// its next entry only if that entry has exactly the current stamp, otherwise it gets null
		// and the time is marked as not fully used.
		long javaTime = firstTime;
		int time_index = 0;
		
		long tStep = System.currentTimeMillis()+1000000;		

		while (javaTime <= lastTime) {
			timeArray.ensureCapacity(time_index+1);
			timeArray.add(time_index, new Long(javaTime));
			usedValues.ensureCapacity(time_index+1);
			usedValues.add(time_index, new Boolean(true));
			
			// add all values for this time, if available
			for (int kk=0; kk < numElements; kk++) {
				if (index[kk] < list[kk].size()) {
				long l = ((TimeNValue)list[kk].get(index[kk])).time;
				valueArray[kk].ensureCapacity(time_index+1);
				if (l == javaTime) {
					valueArray[kk].add(time_index, new Double(((TimeNValue)list[kk].get(index[kk])).value));
					index[kk]++;
					} else {
						valueArray[kk].add(time_index, null);
						usedValues.set(time_index, new Boolean(false));
						}
				} else {
					valueArray[kk].add(time_index, null);
					usedValues.set(time_index, new Boolean(false));
				}
			}
			time_index++; 
			  			
			// The next time is the smallest unread stamp after the current one; when no list has
			// entries left, tStep stays past lastTime and the loop ends.
			tStep = System.currentTimeMillis()+1000000;
			for (int kk=0; kk < list.length; kk++) {
				if (index[kk] < list[kk].size()) {
				long l = ((TimeNValue)list[kk].get(index[kk])).time;			
					if (l > javaTime && l < tStep) tStep = l;
				}
			}
			
			javaTime = tStep;
		}
		
		if (classBugs)
			System.out.println("javaTimes length: "+timeArray.size());
		
		// now move to a 2D array
		int kCount = 0;
		// Only times at which every element had a value become rows; for example, element 0 at 10
		// and 20 and element 1 at 10 and 30 keep only time 10.
		for (int k=0; k < usedValues.size(); k++) {
			if (((Boolean)usedValues.get(k)).booleanValue())
				kCount++;
		}
		
		javaTimes = new long[kCount];
		times = new double[kCount];
		values = new double[kCount][];
		for (int kk=0; kk < values.length; kk++) 
			values[kk] = new double[numElements];
		
		int ii = 0;
		for (int k=0; k < timeArray.size(); k++) {
			if (((Boolean)usedValues.get(k)).booleanValue()) {
				javaTimes[ii] = ((Long)timeArray.get(k)).longValue();
				times[ii] = javaTimeToMatlabTime(javaTimes[ii]);
				for (int kk=0; kk < numElements; kk++) {
					values[ii][kk] = ((Double)valueArray[kk].get(k)).doubleValue();
				}
				ii++;
			}
		}		 
	}
	
	
	/**
	 * Row count of the last fetch; times is null until a fetch has run.
	 */
	public int getNReadings(){
		return times.length;
	}
	
	public double [] getTimes() {
		return times;
	}
	
	public long [] getJavaTimes() {
		return javaTimes;
	}
	
	public double [][] getValues() {
		return values;
	}
	
	public double [] getValuesRow(int row) {
		return values[row];
	}
	
	/**
	 * Requires every row to have an entry at column; rows from the ACL path can differ in length.
	 */
	public double [] getValuesColumn(int column) {
		double [] dd = new double[values.length];
		for (int kk=0; kk < dd.length; kk++){
			dd[kk] = values[kk][column];
		}
		return dd;
	}
	
	public double [] getValues(int row) {
		return getValuesRow(row);
	}

	
	/**
	 * Shifts the epoch time into local time using cal's zone and daylight offsets, then converts
	 * milliseconds to days; for example, 0 at a zone offset of -6 hours with no daylight offset
	 * gives -0.25 + 719529 = 719528.75.
	 */
	public double javaTimeToMatlabTime(long javaTime) {
		cal.setTimeInMillis(javaTime);
		return (double)(javaTime + cal.get(Calendar.ZONE_OFFSET) + 
							cal.get(Calendar.DST_OFFSET))/1000.D/24.D/3600.D+matlabDateOffset;
	}
	
	/**
	 * Looks up the device's SIZE and ATOMIC_SIZE through the naming context; the count is SIZE
	 * divided by ATOMIC_SIZE when ATOMIC_SIZE is 1 to 4, and 1 otherwise or when the lookup throws
	 * NamingException.
	 */
	private int getNumberElements(String device) {
		int ss = 1;
	    try {
            final Hashtable ht = new Hashtable();
            ht.put(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
            // Sets the naming context's logger to WARNING so its lower-level messages stay out of
            // the output.
            Logger.getLogger("gov.velvetro.controls.service.naming.WsRootContext").setLevel(Level.WARNING);
    		DirContext context = (DirContext) new InitialDirContext(ht).lookup("device");
			Integer siz = (Integer) context.getAttributes(device).get("SIZE").get();
			Integer siza = (Integer) context.getAttributes(device).get("ATOMIC_SIZE").get();
			if (siza > 0 && siza <= 4) {
				ss = siz/siza;
			} 
		} catch (NamingException ne) {
		}
		return ss;
	}
	
	/**
	 * classBugs is static, so this turns debug printing on or off for every instance.
	 */
	public void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}
	
	
	/*
	 * main test routine
	 */
    public static void main(String[] args) {
    	
    	String device = "N:M1IW1M[10]";
    	device = "E:HITGT[0:6]";
    	String logger = "Backup";
    	String start = "30-Jul-2016 08:00:00";
        String end = "30-Jul-2016 09:00:00";
    	
    	int kread = 0;
    	
    	// Test driver: lists the nodes for one device, tries pickLoggerNode with and without an
    	// event, then times three DLP fetches.
    	MatlabLogger lda = new MatlabLogger();
    	lda.setClassBugs(false);

    	double r;

    	long t0 = System.currentTimeMillis();

    	String [] tt = lda.getLoggerNodes("N:H100");
    	for (int kk=0; kk < tt.length; kk++)
    		System.out.println(tt[kk]);
    	System.out.println("Number of logger sources: "+tt.length);
    	
    	System.out.println("*****************");
    	// With no event the exact-match pass is skipped, so this call exercises the periodic,
    	// clock and client passes; the next call also tries the exact event match.
    	String ss = lda.pickLoggerNode(tt, "EventC", null);
    	System.out.println("picked "+ss);
    	ss = lda.pickLoggerNode(tt, "NML2", "p,60000,true");
    	System.out.println("picked "+ss);

    	lda.getLoggerData("N:H100@p,60000,true", "NML2", "01-May-2019 04:00:00", "02-May-2019 04:00:00");
    	
    	lda.getLoggerData("N:C1IW1M[8]@p,1000,true", "NMLSRF", "19-Feb-2019 16:00:00", "19-Feb-2019 21:00:00");

    	lda.getLoggerData("N:H100@p,60000,true", "NML2", "01-May-2019 04:00:00", "02-May-2019 04:00:00");
    	r = (System.currentTimeMillis()-t0)/1000.;
     	System.out.println("Fetch time: "+r);
    	
     	System.out.println("Number of points fetched: "+lda.getTimes().length);
     	
    	System.exit(0);
    	
    	double [] dlpTimes = lda.getTimes();
    	long [] dlpJavaTimes = lda.getJavaTimes();
    	double [][] dlpValues = lda.getValues();

     	System.out.println("Number of values returned: "+dlpTimes.length);
    	
    	System.exit(0);
    	
    	
    	long [] dlpTimeLong = null;
    	double [][] dlpValuesLong = null;
    	if (dlpJavaTimes != null && dlpJavaTimes.length > 0) {
    		dlpTimeLong = new long[dlpJavaTimes.length];
    		System.arraycopy(dlpJavaTimes, 0, dlpTimeLong, 0, dlpTimes.length);
    		dlpValuesLong = new double[dlpValues.length][];
    		for (int kk=0; kk < dlpValuesLong.length; kk++) {
    			dlpValuesLong[kk] = new double[dlpValues[kk].length];
    			for (int j=0; j < dlpValues[kk].length; j++)
    				dlpValuesLong[kk][j] = dlpValues[kk][kread];
    		}
    		
    		System.out.println("Number of dlp times: "+dlpJavaTimes.length);
    		if (dlpValues != null && dlpValues.length > 0)
    			System.out.println("Number of dlp elements: "+dlpValues[0].length);
    		if (dlpJavaTimes.length > 0) {
    			for (int kk=0; kk < dlpTimes.length; kk++) {
    				if (kk < 5 || kk >= dlpTimes.length-5)
    					System.out.println(dfr.format(dlpJavaTimes[kk]) + " "+dlpJavaTimes[kk] + " " + dlpValuesLong[kk][0]);
    		}
    		}
    	} else {
    		System.out.println("No DLP data");
    	}
    	
    	t0 = System.currentTimeMillis();

    	String logger1 = "EventC";
    	String device1 = "G:EA9SCT";
        String start1 = "29-Jun-2016 08:00:00";
        String end1 = "29-Jun-2016 12:00:00";
    	
    	lda.getLoggerDataAcl(device1, logger1, start1, end1);
    	r = (System.currentTimeMillis()-t0)/1000.;
     	System.out.println("\nFetch time ACL: "+r);
    	
    	double [] aclTimes = lda.getTimes();
    	long [] aclJavaTimes = lda.getJavaTimes();

    	long [] aclTimeLong = null;
    	double [][] aclValuesLong = null;
    	if (aclTimes != null && aclTimes.length > 0) {
    		aclTimeLong = new long[aclJavaTimes.length];
    		System.arraycopy(aclJavaTimes, 0, aclTimeLong, 0, aclTimes.length);
    		double [][] aclValues = lda.getValues();
    		aclValuesLong = new double[aclTimes.length][];
    		for (int kk=0; kk < aclValuesLong.length; kk++) {
    			aclValuesLong[kk] = new double[aclValues[kk].length];
    			for (int j=0; j < aclValues[kk].length; j++)
    				aclValuesLong[kk][j] = aclValues[kk][kread];
    		}
    		
    		System.out.println("Number of acl times: "+aclJavaTimes.length);
    		if (aclValues.length > 0)
    			System.out.println("Number of acl elements: "+aclValues[0].length);
    		for (int kk=0; kk < aclTimes.length; kk++) {
    			if (kk < 5 || kk >= aclTimes.length-5)
    			System.out.println(dfr.format(aclJavaTimes[kk]) + " "+aclJavaTimes[kk] + " " + aclValuesLong[kk][0]);
    		}
    	} else {
    		System.out.println("No ACL data");
    	}
    
    	// Compare results directly:
    	System.out.println("\nCompare times and values for each index\n");
    	if (dlpTimeLong != null && aclTimeLong != null) {
    		if (dlpTimeLong.length != aclTimeLong.length) {
			System.out.println("Mismatched number of points; dlp: " + dlpTimeLong.length + 
					" acl: " + aclTimeLong.length);
    		} else {
    		for (int kk=1; kk < aclTimeLong.length; kk++) {	
    			for (int j=0; j < aclValuesLong[kk].length; j++){
    				
    				if (aclTimeLong[aclTimeLong.length - kk] !=
    					dlpTimeLong[dlpTimeLong.length - kk]) {
    					long del = (aclTimeLong[aclTimeLong.length - kk] -
    							dlpTimeLong[dlpTimeLong.length - kk]);
    					System.out.println("time mismatch " + kk + " short fetch: " + 
    							aclTimeLong[dlpTimeLong.length - kk] +
    							" long: " + dlpTimeLong[dlpTimeLong.length - kk] +
    							" diff: " + (del));
    				}
    				
    				double d = (aclValuesLong[aclValuesLong.length - kk][j] -
    						dlpValuesLong[dlpValuesLong.length - kk][j]);
    				double dx = d/dlpValuesLong[dlpValuesLong.length - kk][j];

    				if (Math.abs(dx) > 1.E-3 && Math.abs(d) > 1.E-3) {
        				System.out.println("value mismatch " + kk + " short fetch: " + 
        						aclValuesLong[dlpValuesLong.length - kk] +
        						" long: " + dlpValuesLong[dlpValuesLong.length - kk] +
        						" diff: " + (dx));    					
    				}				
    			}
    		}
    		}
    	}
    }
}
