/*
 * HTTP GET client for the data logger service. It fetches node lists, the nodes holding a device,
 * and time series for one or several devices. Each call builds a URL on BASE_URL and opens a
 * connection with fixed timeouts, and any status other than 200 becomes an IOException. XML
 * replies go through the shared DOM factory. Text replies are fed line by line into a fresh
 * DataList or DataMap, which keep line-count state. Data replies begin with a start-time line, and
 * each point's time is that start plus an offset in seconds converted to milliseconds.
 */
package gov.velvetro.controls.applications.D44;

import gov.velvetro.controls.tools.drf2.DataLoggerRequest;
import gov.velvetro.controls.tools.drf2.DataRequestParser;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Takes care of forming HTTP requests to the data logger server and parsing
 * replies.
 * <p>
 * All timestamps inside the data reply are encoded as relative offsets to the
 * start time of the entire reply. All returned values are
 * {@link Double doubles}.
 */
public class DataLoggerClient
{
  
  /**
   * Can be overridden with the D44.datalogger system property, which is read once when the class
   * loads.
   */
  private static final String BASE_URL =
    System.getProperty("D44.datalogger", "http://datalogger.example/D44");
  
  /**
   * Milliseconds: up to 20 s to connect and 70 s of silence while reading.
   */
  private static final int HTTP_REQUEST_TIMEOUT = 20 * 1000;
  private static final int HTTP_READ_TIMEOUT = 70 * 1000;
  
  /**
   * SimpleDateFormat is not thread-safe, so both parsers lock on this shared instance before using
   * it.
   */
  private static final DateFormat START_TIME_FORMAT =
    new SimpleDateFormat("'Start time:' MM/dd/yy HH:mm:ss (SSS)");
  
  /**
   * Captures two non-blank tokens, the time offset and then the value; a line with three tokens
   * fails to match.
   */
  private static final Pattern DATA_POINT_PATTERN =
    Pattern.compile("\\s*(\\S+)\\s*(\\S+)\\s*");
  
  /**
   * Shared by all calls; each request makes its own DocumentBuilder from it.
   */
  private static final DocumentBuilderFactory dbf =
    DocumentBuilderFactory.newInstance();
  
  // Do not resolve external entities or DTDs in server replies
  static {
    try {
      // Applied once when the class loads, before any builder is created.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (ParserConfigurationException e) {
      // parser does not support these features; keep its defaults
    }
  }
  
  
  /**
   * Retrieves the list of all data logger node names.
   */
  public Collection<String> readLoggerList()
    throws IOException
  {
    StringBuilder url = new StringBuilder(BASE_URL);
    url.append("/DLPNodes");
    // Asks the node service for the plain list of nodes.
    url.append("?node_list=true");
    
    HttpURLConnection con =
      (HttpURLConnection)new URL(url.toString()).openConnection();
    con.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
    con.setReadTimeout(HTTP_READ_TIMEOUT);
    con.connect();
    
    // getResponseCode waits for the reply headers, so a slow server can hit the read timeout here.
    int code = con.getResponseCode();
    if (code != HttpURLConnection.HTTP_OK) {
      throw new IOException("Invalid server response: HTTP " + code);
    }
    
    DocumentBuilder db;
    try {
      db = dbf.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      // A configuration failure is treated as fatal rather than as an I/O problem.
      throw new Error(e);
    }
    
    // A HashSet, so server order is lost and duplicate names collapse.
    Collection<String> result = new HashSet<String>();
    InputStream is = con.getInputStream();
    try {
      Document doc = db.parse(is);
      NodeList nl = doc.getElementsByTagName("node");
      for (int i = 0, n = nl.getLength(); i < n; i++) {
        Element e = (Element)nl.item(i);
        String name = e.getAttribute("name");
        // getAttribute yields an empty string when the attribute is absent, so such nodes are
        // skipped.
        if (name != null && !name.isEmpty()) result.add(name);
      }
    }
    catch (SAXException e) {
      throw new IOException("Cannot parse reply", e);
    }
    finally {
      // Closed even when parsing fails.
      is.close();
    }
    return result;
  }
  
  
  /**
   * Retrieves the list of data logger nodes that have the specified device.
   */
  public Collection<String> readLoggersPerDevice(String device)
    throws IOException
  {
	    StringBuilder url = new StringBuilder(BASE_URL);
	    url.append("/DLPNodes?devInfo=true");
	    // The device name is appended as given, without URL encoding.
	    url.append("&device="+device);
	    
	    HttpURLConnection con =
	      (HttpURLConnection)new URL(url.toString()).openConnection();
	    con.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
	    con.setReadTimeout(HTTP_READ_TIMEOUT);
	    con.connect();
	    
	    int code = con.getResponseCode();
	    if (code != HttpURLConnection.HTTP_OK) {
	      throw new IOException("Invalid server response: HTTP " + code);
	    }
	    
	    DocumentBuilder db;
	    try {
	      db = dbf.newDocumentBuilder();
	    }
	    catch (ParserConfigurationException e) {
	      throw new Error(e);
	    }
	    
	    // Keeps server order while dropping repeated entries.
	    Collection<String> result = new LinkedHashSet<String>();
	    InputStream is = con.getInputStream();
	    try {
	      Document doc = db.parse(is);
	      NodeList nl = doc.getElementsByTagName("dlnode");
	      for (int i = 0, n = nl.getLength(); i < n; i++) {
	        Element e = (Element)nl.item(i);
	        String evnt = e.getAttribute("event");
	        
	        // Events starting with "null", "e," or "client" are not shown
	        if(evnt.startsWith("null") || evnt.startsWith("e,") || evnt.startsWith("client")){
	        	// For example an event of "e,..." is blanked, so only the node name is shown.
	        	evnt = "";
	        }
	        // Each dlnode needs a text first child. A blanked event leaves a trailing space, as in
	        // "NODE ".
	        result.add(e.getFirstChild().getNodeValue() + " " + evnt);	        
	      }
	      
	    }
	    catch (SAXException e) {
	      throw new IOException("Cannot parse reply", e);
	    }
	    finally {
	      is.close();
	    }
	    return result;
  }  
  
  /**
   * Requests a bunch of data sets from a node. All devices are fetched with
   * a single request.
   */
  public HashMap<String,LinkedList<TimedNumber>> read(HashSet<DataLoggerRequest> requests)
                             throws IllegalArgumentException, IOException
  {
    if (requests == null) throw new NullPointerException();
    StringBuilder url = new StringBuilder(BASE_URL);
    
    int count = 0;
    // HashSet order is unspecified, so times and logger come from an arbitrary request. An empty
    // set throws NoSuchElementException here.
    DataLoggerRequest request = requests.iterator().next();
    
    // The multi-device endpoint takes node and event as separate parameters, split from the logger
    // name by parse.
    url.append("/d44simple");
    url.append("?t0=");
    url.append(request.getStartTime().getTime());
    url.append("&t1=");
    url.append(request.getEndTime().getTime());
    
    // assume all loggers are the same ...
    String[] nodeEventStr = parse(request.getLoggerName().trim());
    
    url.append("&node=");
    url.append(nodeEventStr[0]);
    url.append("&event=");
    url.append(nodeEventStr[1]);

    // combine multiple devices
    url.append("&devs=");
    // Each name is followed by ';', for example "devs=A;B;", trailing semicolon included.
    for (DataLoggerRequest r : requests) {	// for each request/device
      DiscreteRequest item = r.getItem();
      String deviceName = DataRequestParser.getQualifiedDevice(item.getDevice(), item.getProperty());
      url.append(deviceName+";");

      count++;
    }

    HttpURLConnection con =
      (HttpURLConnection)new URL(url.toString()).openConnection();
    con.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
    con.setReadTimeout(HTTP_READ_TIMEOUT);
    con.connect();
    
    int code = con.getResponseCode();
    if (code != HttpURLConnection.HTTP_OK) {
      throw new IOException("Invalid server response: HTTP " + code);
    }
    // A LinkedHashMap, so keys come back in header column order.
    DataMap result;
    InputStream is = con.getInputStream();
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(is));
      try {
        DataMap dm = new DataMap();
        for (String line; (line = in.readLine()) != null; ) {
        dm.parse(line);
        }
        result = dm;
      }
      finally {
        in.close();
      }
    }
    finally {
      is.close();
    }
    return result;
  }
  
  
  // Splits a logger name into node name and lower-case event
  private String[] parse(String node) {
	  // Trace "NODE (abc) EV1": '(' is at 5 and ')' at 9, so nd is "NODE". Splitting on spaces
	  // gives three tokens, so ev is "ev1". With "NODE EV", nd is "NODE" and ev "ev". With a
	  // single token, ev stays empty.
	  String nd = node;
	  String ev = "";
	  try {
		  int[] rptr = {node.indexOf("("), node.indexOf(")")};
		  // The prefix before '(' is used only when both parentheses are present; otherwise the
		  // first space-separated token is the node.
		  if (rptr[0]>=0 && rptr[1]>=0) {
			  nd = node.substring(0, rptr[0]).trim();		
		  }
		  else {
			  nd = node.split(" ")[0].trim();
		  }
		  String s[] = node.split(" ");
		  int len = s.length;
		  if (len > 1) {
			  ev = s[len-1].trim();
		  }
	  } catch (Exception e) {
		  // continue with default values if parsing fails
	  }
	  // The event is lower-cased; the node keeps its case.
	  return new String[] {nd, ev.toLowerCase()};
  }

  
  /**
   * Requests a data set from a node.
   */
  public List<TimedNumber> read(DataLoggerRequest request)
                             throws IllegalArgumentException, IOException
  {
    if (request == null) throw new NullPointerException();
    String logger = request.getLoggerName();
    if (logger == null) {
      // Unlike the multi-device read, the logger name is sent unparsed as the node.
      throw new IllegalArgumentException("Logger name is not provided");
    }
    DiscreteRequest item = request.getItem();
    String device =
      DataRequestParser.getQualifiedDevice(item.getDevice(), item.getProperty());
    
    StringBuilder url = new StringBuilder(BASE_URL);
    
    url.append("/dataLogger");
    url.append("?y0_node=");
    url.append(logger);
    
    url.append("&y0=");
    url.append(device);
    
    url.append("&Y0_event=");
    // The event comes from the request item, not from the logger name.
    url.append(item.getEvent());
    
    url.append("&t0=");
    url.append(request.getStartTime().getTime());
    url.append("&t1=");
    url.append(request.getEndTime().getTime());
    
    HttpURLConnection con =
      (HttpURLConnection)new URL(url.toString()).openConnection();
    con.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
    con.setReadTimeout(HTTP_READ_TIMEOUT);
    con.connect();
    
    int code = con.getResponseCode();
    if (code != HttpURLConnection.HTTP_OK) {
      throw new IOException("Invalid server response: HTTP " + code);
    }
    
    DataList result;
    InputStream is = con.getInputStream();
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(is));
      try {
        // A new list per reply, since its line counter must start at zero.
        DataList dl = new DataList();
        for (String line; (line = in.readLine()) != null; ) {
          dl.parse(line);
        }
        result = dl;
      }
      finally {
        in.close();
      }
    }
    finally {
      is.close();
    }
    return result;
  }

  
  /**
   * Points from a single-device reply; lineCount decides which parser handles each line.
   */
  private static class DataList
	    extends LinkedList<TimedNumber>
	  {
	    
	    long startTime;
	    int lineCount;
	    
	    // Line 1 holds the start time, line 2 is skipped
	    void parse(String line)
	      throws IOException
	    {
	      lineCount++;
	      if (lineCount > 2) {
	        parseDataPoint(line);
	      }
	      else if (lineCount == 1) {
	        parseStartTime(line);
	      }
	    }
	    
	    private void parseStartTime(String line)
	      throws IOException
	    {
	      try {
	        synchronized (START_TIME_FORMAT) {
	          startTime = START_TIME_FORMAT.parse(line).getTime();
	        }
	      }
	      catch (ParseException e) {
	        throw new IOException("Cannot parse start time: " + line, e);
	      }
	    }
	    
	    private void parseDataPoint(String line)
	      throws IOException
	    {
	      if ("No data".equals(line)) {
	        return;
	      }
	      
	      Matcher m = DATA_POINT_PATTERN.matcher(line);
	      if (!m.matches()) {
	        throw new IOException("Invalid data point: " + line);
	      }
	      
	      long time;
	      try {
	        // Seconds to milliseconds: "1.5" gives 1500, so time is start + 1500. The cast
	        // truncates, so 0.0015 s gives 1 ms.
	        double offset = Double.parseDouble(m.group(1)) * 1e3;
	        time = startTime + (long)offset;
	      }
	      catch (NumberFormatException e) {
	        throw new IOException("Invalid time: " + m.group(1));
	      }
	      
	      try {
	        double value = Double.parseDouble(m.group(2));
	        add(new TimedDouble(value, time));
	      }
	      catch (NumberFormatException e) {
	        throw new IOException("Invalid value: " + m.group(2));
	      }
	    }
	    
	  }
	  
	  
	  /**
	   * One list per device, keyed by header column names in insertion order.
	   */
	  private static class DataMap
	    extends LinkedHashMap<String,LinkedList<TimedNumber>>
	  {
	    
	    long startTime;
	    int lineCount;
	    String key;
		

	    void parse(String line)
	      throws IOException
	    {
	      lineCount++;
	      if (lineCount == 1) {
	        parseStartTime(line);
	      }
	      else if (line.startsWith("Time")) {
	        parseDeviceList(line);
	      }
	      else {
	        parseDataPoint(line);
	      }
	    }
	    
	    private void parseStartTime(String line)
	      throws IOException
	    {
	      try {
	        synchronized (START_TIME_FORMAT) {
	          startTime = START_TIME_FORMAT.parse(line).getTime();
	        }
	      }
	      catch (ParseException e) {

	        throw new IOException("Cannot parse start time: " + line, e);
	      }
	    }
	    
	    // 	has a Time column also for each device	
	    private void parseDeviceList(String line)
	      throws IOException
	    {
	      try {
	        // Header "Time\tA\tTime\tB" yields the keys A and B; blank and "Time" columns are
	        // dropped.
	        for (String dn : line.split("\t")) {
	          if (!"".equals(dn.trim()) && !"Time".equals(dn.trim())) {
	            // A repeated header line replaces each device's list with an empty one.
	            put(dn.trim(), new LinkedList<TimedNumber>());
	          }
	        }
	      }
	      catch (Exception e) {
	        throw new IOException("Cannot parse device list: " + line, e);
	      }
	    }
	    
	    // Columns alternate time and value per device; an empty column skips a device
	    private void parseDataPoint(String line)
	      throws IOException
	    {
	      if ("No data".equals(line)) {
	        return;
	      }
	      try {
	        String [] dps = line.split("\t");
	        // Trace with A and B: "0.5\t10\t1.0\t20" puts 10 under A at start + 500 and 20 under B
	        // at start + 1000. "\t1.0\t20" skips A, as its empty field advances tcol by 2, and
	        // puts 20 under B.
	        int tcol = 0;
	        long time = 0l;
	        // Keys in header order, so the column pair tcol/2 maps to the device at that position.
	        Object[] lla = keySet().toArray();
	        for (int i=0; i<dps.length; i++) {
	          String dp = dps[i].trim();
	          if ("".equals(dp)) {
	            tcol += 2;
	          }
	          else if (tcol%2 == 0) {
	            double dblTime = Double.parseDouble(dp);
	            dblTime *= 1e3;
	            time = startTime + (long)dblTime;
	            tcol += 1 ;
	          }
	          else {
	            double value = Double.parseDouble(dp);
	            TimedDouble registerValue = new TimedDouble(value, time);
	            get(lla[tcol/2]).add(registerValue);
	            tcol += 1;
	          }
	        }
	      }
	      catch (Exception e) {
	        // Bad numbers, and columns beyond the last device (index out of range), all surface as
	        // IOException.
	        throw new IOException("Invalid data point: " + line, e);
	      }
	    }
	    
	  }
	  
}
