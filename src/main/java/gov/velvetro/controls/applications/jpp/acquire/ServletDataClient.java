/*
 * Polls a server over HTTP for device values and hands them to a data consumer; it only reads and
 * never writes. startJob builds a ServletJob for a consumer, adds the consumer's devices and
 * starts it. The job builds one query URL and schedules itself on its own Timer, and each run
 * parses the reply with that job's DataHandler. After the first parse that succeeds, later
 * requests add "&xmldiff=true". The handler keeps id-to-tag caches between polls so that diff
 * elements can find their tags, and an rjroot element clears those caches.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ServletDataClient extends AbstractDataClient {
	/**
	 * Property key whose value is read once, when the class loads, to give BASE_URL.
	 */
	private static final String KEY = "jpp.readingjob.url";
	private static final String BASE_URL = ApplicationManager.getProperties().getProperty(ServletDataClient.KEY);
	/**
	 * Poll period in milliseconds, passed to Timer.schedule as the delay between runs.
	 */
	private static final int PERIOD = 2500; // 2.5 sec
	
	/**
	 * Map from a level-3 element name to the ci code that deliver switches on; TAG_PI maps the
	 * same names to pi codes. A name is accepted only if TAG_PI has it, and TAG_CI must then hold
	 * it too. Both are filled in the static block at the end.
	 */
	private static Hashtable TAG_CI = new Hashtable();
	private static Hashtable TAG_PI = new Hashtable();
	/**
	 * Property lists indexed by the consumer's unit index, and index 2 is the raw list. Any other
	 * index throws in the ServletJob constructor, and startJob catches that.
	 */
	private static final String[] UNIT_REQUEST = new String[3];
	
	public void init() {
		super.init();
		// Ready at once, since nothing is set up here, and writes are declared impossible.
		setReady(true);
		notifyIsWritable(false);
	}
	
	// gov.velvetro.controls.applications.jpp.acquire.AbstractDataClient
	Object startJob(DataConsumer dataConsumer) {
		log.fine("Start reading job: " + dataConsumer.getPageName());
		try {
			// One job per consumer; on any exception the client is marked failed and null is
			// returned.
			ServletJob job = new ServletJob(dataConsumer, ServletDataClient.PERIOD); 
			for (Iterator it = dataConsumer.getDevices().iterator(); it.hasNext();)
				job.add((DataTag)it.next());
			job.start();
			return job;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error initializing Servlet job", e);
			setFailed(e);
		}
		return null;
	}

	// gov.velvetro.controls.applications.jpp.acquire.AbstractDataClient
	public void setData(DataConsumer dataConsumer, DataTag dataTag, Object data) throws Exception {
		// Nothing, this is a read-only client
	}

	// gov.velvetro.controls.applications.jpp.acquire.AbstractDataClient
	void stopJob(DataConsumer dataConsumer, Object job) {
		log.fine("Stop readingjob: " + dataConsumer.getPageName());
		// job is null when startJob failed.
		if (job != null) {
			((ServletJob)job).stop();
			// A run interrupted by the stop may have left the waiting flag set.
			notifyIsWaiting(job, false);
		}
	}
	
	public String toString() {
		return "Servlet data client";
	}

	/**
	 * The job is a TimerTask scheduled once on its own Timer; the started and stopped flags keep
	 * start from scheduling it a second time.
	 */
	class ServletJob extends TimerTask {
		private final DataHandler handler;
		private final long period;
		private final Timer timer;
		private boolean started = false;
		private boolean stopped = false;
		private HashSet deviceNames = new HashSet();
		private String url;
		/**
		 * True while a parse is running; a run that finds it set logs and returns without asking
		 * again.
		 */
		private boolean flag = false;
		private String request = null;
		/**
		 * Stays true until one parse ends without an exception, so the full document is asked for
		 * until then.
		 */
		private boolean firstData = true;
		private final DataConsumer cons;
		private SAXParser parser;
		
		ServletJob(DataConsumer dataConsumer, long timeout) throws Exception {
			cons = dataConsumer;
			handler = new DataHandler(dataConsumer);
			period = timeout;
			request = UNIT_REQUEST[dataConsumer.getUnitIndex()];
			// create parser
			parser = SAXParserFactory.newInstance().newSAXParser();
			// Namespace processing and validation are off, so the handler matches elements by
			// qName alone.
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
			// do not resolve external entities
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			timer = new Timer();
		}
		
		/**
		 * Devices count only before start; names are upper-cased, so "abc" and "ABC" become one
		 * device.
		 */
		synchronized void add(DataTag tag) {
			if (!started && !stopped) {
				String name = tag.getDeviceName().toUpperCase();
				if (!deviceNames.contains(name))
					deviceNames.add(name);
			}
		}
		
		// java.util.TimerTask
		public void run() {
			if (flag) { // Allow no more than one XML document from the server
				ServletDataClient.this.log.info("Previous request not completed");
				return;
			}
			flag = true; // Allow no more than one XML document from the server
			try {
				ServletDataClient.this.notifyIsWaiting(this, true);
				handler.reset();
				// With url ending in "&devices=A,B&properties=...", the first run fetches that URL
				// and later runs fetch it with "&xmldiff=true" added.
				String newUrl = firstData ? url : url + "&xmldiff=true";
				ServletDataClient.this.log.finer("parsing: `" + newUrl + "`");
				// Fetches the URL and blocks until the whole document has gone through the
				// handler.
				parser.parse(newUrl, handler);
				firstData = false;
				ServletDataClient.this.notifyIsWaiting(this, false);
			} catch (Exception e) {
				ServletDataClient.this.log.warning("Wrong data received: " + e.getMessage());
				// On failure the waiting state stays true until a later run succeeds or the job
				// stops.
				ServletDataClient.this.setFailed(e);
			}
			// Cleared on both paths, because the catch does not rethrow.
			flag = false; // Allow no more than one XML document from the server
		}
		
		synchronized void start() throws Exception {
			if (!started && !stopped) {
				// With no devices nothing is scheduled and started stays false, so stop() later
				// only cancels the timer.
				if (deviceNames.isEmpty())
					return;
				StringBuffer buf = new StringBuffer();
				for (Iterator it = deviceNames.iterator(); it.hasNext();) {
					// Devices are joined with commas in HashSet order, for example "A,B".
					if (buf.length() != 0)
						buf.append(",");
					buf.append((String)it.next());
				}
				// For devices {A,B} and unit 0 the query ends
				// "&devices=A,B&properties=r,s,stat,min,max,nom,tol,aaabort,aabad,aaactive";
				// "&source=<node>" is added only when the consumer is redirected.
				url = BASE_URL + "?evt=default&xml=true&errorAsRaw=true&doNotFormat=true&noask=true" +
							  	 "&devices=" + buf.toString() + 
							  	 "&properties=" + request + 
							  	 (cons.getRedirection().isRedirect() ? "&source=" + cons.getRedirection().getNode() : "");
				// The first run starts at once, then one runs every period milliseconds.
				timer.schedule(this, 0, period);
				started = true;
			}
		}
		
		synchronized void stop() {
			// Stopping twice does nothing. The caches are
			// cleared so that a parse still running delivers nothing new.
			if (!stopped) {
				// cancel does not interrupt a parse already running, so the caches are freed as
				// well.
				timer.cancel();
				handler.free();
				stopped = true;
			}
		}
	}
	
	/**
	 * A SAX handler reused across polls of one job. level tracks depth: level 1 is the root, level
	 * 2 holds data and diff elements, and level 3 holds tag elements inside data. di and ai from a
	 * data element apply to its children, and dataTag is the target that text is gathered for.
	 */
	class DataHandler extends DefaultHandler {
		private final DataConsumer cons;
		private int level = 0;
		private int di = -1;
		private int ai = -1;
		private DataTag dataTag = null;
		private String unit = null;
		private boolean isError = false;
		private Color[] colors = null; 
		/**
		 * tagCache maps element id to DataTag; alarmCache, statusCache and lengthCache are keyed
		 * by DataTag and hold the Alarm being built, the last Status, and raw_length.
		 */
		private Hashtable tagCache = new Hashtable();
		private Hashtable alarmCache = new Hashtable();
		private Hashtable statusCache = new Hashtable();
		private Hashtable lengthCache = new Hashtable();
		private StringBuffer text = null;
		
		DataHandler(DataConsumer dataConsumer) {
			cons = dataConsumer;
		}
		
		void free() {
			dataTag = null;
			tagCache.clear();
			alarmCache.clear();
			statusCache.clear();
			lengthCache.clear();
		}
		
		/**
		 * The caches are kept here, so ids from an earlier full document still resolve in later
		 * diffs.
		 */
		void reset() {
			level = 0;
		    di = -1;
		    ai = -1;
		}
		
		// org.xml.sax.helpers.DefaultHandler
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			try {
				// Classic strategy: one big "if" and many small if-s :)
				level++;
				// Per-element state is cleared on every start tag, so text only gathers for the
				// element just opened.
				dataTag = null;
				isError = false;
				unit = null;
				colors = null;
				text = null;
				if (level == 1) {
					if ("no_changes".equals(qName))
						ServletDataClient.this.log.finer("No changes");
					else if ("rjroot".equals(qName)) {
						ServletDataClient.this.log.finer("New bunch of data");
						tagCache.clear();
						alarmCache.clear();
						statusCache.clear();
						lengthCache.clear();
					}
					else if ("changes".equals(qName))
						ServletDataClient.this.log.finer("Changes");
					else
						ServletDataClient.this.log.warning("Unknown element on level #1:`" + qName + "`");
				}
				else if (level == 2) {
					if ("data".equals(qName)) {
						try {
							// di is required and offset is optional, defaulting to 0. If di is
							// missing or not a number, both become -1, and the children still
							// register tags with di -1.
							di = Integer.parseInt(atts.getValue("di"));
							try {
								ai = Integer.parseInt(atts.getValue("offset"));
							} catch (Exception e) {
								ai = 0;
							}
						} catch (Exception e) {
							di = -1; 
							ai = -1;
							ServletDataClient.this.log.warning("Wrong `di` attribute for `" + atts.getValue("device") + "`");
						}
					}
					else if ("new_content".equals(qName)) {
						// The value comes as an attribute and is fed through characters, so
						// endElement delivers it like element text. An unknown id leaves dataTag
						// null, and nothing is delivered.
						dataTag = (DataTag)tagCache.get(atts.getValue("id"));
						isError = "red".equals(atts.getValue("color"));
						String data = atts.getValue("new_value");
						characters(data.toCharArray(), 0, data.length());
					}
					else if ("new_attr_value".equals(qName)) {
						dataTag = (DataTag)tagCache.get(atts.getValue("id"));
						if ("status_colors".equals(atts.getValue("attr_name"))) {
							try {
								// The "~~~" marker tells deliver to reuse the cached Status and
								// change only its colors. Other attr_name values are ignored.
								colors = parseColors(atts.getValue("new_value"));
								characters("~~~".toCharArray(), 0, 3);
							} catch (Exception e) {
								ServletDataClient.this.log.warning("Wrong `status_colors` attribute for `" + atts.getValue("device") + "`");
							}
						}
					} else
						ServletDataClient.this.log.warning("Unknown element on level #2:`" + qName + "`");
				}
				else if (level == 3) {
					if (TAG_PI.containsKey(qName)) {
						int pi = ((Integer)TAG_PI.get(qName)).intValue();
						int ci = ((Integer)TAG_CI.get(qName)).intValue();
						String id = atts.getValue("id");
						// A new DataTag is made every time the element appears, and it replaces
						// the cache entry for that id.
						tagCache.put(id, new DataTag(di, pi, ai, ci));
						dataTag = (DataTag)tagCache.get(id);
						isError = "red".equals(atts.getValue("color"));
						unit = atts.getValue("units");
						String strLength = atts.getValue("raw_length");
						if (strLength != null) {
							try {
								// raw_length becomes the RowData length in getNumberOrError, which
								// otherwise uses 2.
								lengthCache.put(dataTag, new Integer(strLength));
							} catch (Exception e) {
								ServletDataClient.this.log.warning("Wrong `raw_length` attribute for `" + atts.getValue("device") + "`");
							}
						} 
						try {
							colors = parseColors(atts.getValue("status_colors"));
						} catch (Exception e) {
							ServletDataClient.this.log.warning("Wrong `status_colors` attribute for `" + atts.getValue("device") + "`");
						}
					} else
						ServletDataClient.this.log.warning("Unknown element on level #3 `" + qName + "`");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	
		// org.xml.sax.helpers.DefaultHandler
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Delivery must come before dataTag is cleared, since deliver needs the current tag.
			if (text != null)
				deliver(text.toString());
			text = null;
			dataTag = null;
			// Leaving a data element clears di, ai and colors, so the next data element starts
			// clean.
			if (level == 2 && "data".equals(qName)) {
				di = -1; 
				ai = -1;
				colors = null;
			}
			level--;
		}
	
		// org.xml.sax.helpers.DefaultHandler
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text is kept only while a tag is current. SAX may split text over several calls, so
			// it is appended.
			if (dataTag != null && ch != null) {
				// A value given empty, as new_content can give it, is still delivered.
				if (text == null)
					text = new StringBuffer();
				text.append(ch, start, length);
			}
		}

		private void deliver(String strValue) {
			try {
				if (dataTag == null)
					return;
				Object data = null;
				Alarm alarm = null;
				// Tags with pi 1 (min, max, nom, tol and the aa_ names) use one Alarm per DataTag
				// key, made with default values on first use. Each setter updates it, and the
				// whole Alarm is delivered.
				if (dataTag.getPi() == 1) {
					if (alarmCache.containsKey(dataTag))
						alarm = (Alarm)alarmCache.get(dataTag);
					else {
						alarm = new Alarm(true, false, null, null, null, null, false, false);
						alarmCache.put(dataTag, alarm);
					}
				}
				try {
					// From TAG_CI: 8 is the settings family, 11 nom, 12 tol, 13 min, 14 max, 15
					// aa_active, 16 readings and aa_bad, 999 aa_abort, and 18 Status. Any other
					// code leaves data null.
					switch (dataTag.getCi()) {
						case 8:
							data = getNumberOrError(strValue, null, false);
							break;
						case 11: 
							alarm.setNominal(getNumberOrError(strValue, null, false));
							data = alarm;
							break;
						case 12: 
							alarm.setTolerance(getNumberOrError(strValue, null, false));
							data = alarm;
							break;
						case 13: 
							alarm.setMin(getNumberOrError(strValue, null, false));
							data = alarm;
							break;
						case 14: 
							alarm.setMax(getNumberOrError(strValue, null, false));
							data = alarm;
							break;
						case 15:
							// Any text except "false", including an empty one, counts as true.
							alarm.setAlarmEnabled(!"false".equals(strValue));
							data = alarm;
							break;
						// Readings have pi 12 and so no alarm; they become numbers that always
						// carry a unit. aa_bad has pi 1 and sets a flag.
						case 16:
							if (alarm == null)
								data = getNumberOrError(strValue, unit, true);
							else {
								alarm.setAram(!"false".equals(strValue));
								data = alarm;
							}
							break;
						case 999:
							alarm.setAbort(!"false".equals(strValue));
							data = alarm;
							break;
						case 18:
							if (isError)
								data = null;
							else {
								int rowData = 0;
								String strRepresentation = "";
								// Recolors the cached Status and delivers that same object again.
								// With nothing cached, the cast call throws, and the catch below
								// logs it.
								if ("~~~".equals(strValue)) {
									data = statusCache.get(dataTag);
									((Status)data).setColors(colors);
									break;
								} else if (strValue.startsWith("0x"))
									rowData = Integer.parseInt(strValue.substring(2), 16);
								else
									strRepresentation = strValue;
								data = new Status(rowData, strRepresentation.toCharArray(), colors);
								statusCache.put(dataTag, data);
							}
							break;
					}
				} catch (Exception e) {
					ServletDataClient.this.log.warning("Error parsing value `" + strValue + "`");
					e.printStackTrace();
				}
				// data stays null for an error status, a value that failed to parse, or an unknown
				// ci.
				if (data != null)
					cons.setValue(data, dataTag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * For an error-coloured value it returns an ErrorValue with the integer code, or else with
		 * the text. Otherwise hex text goes through Long.decode and other text through Double.
		 * Unit index 2 or a "HEX" unit gives a RowData; no unit and force false gives a
		 * FormattedNumber; anything else gives a Dimensional with the unit.
		 */
		private Number getNumberOrError(String strValue, String unit, boolean force) {
			if (isError) {
				try {
					return new ErrorValue(Integer.parseInt(strValue));
				} catch (Exception e) {
					return new ErrorValue(strValue);
				}
			} else {
				Number num;
				if (strValue.startsWith("0x")) {
					// For example "0x1234567890" (12 chars) becomes "0x34567890".
					if (strValue.length() > 10) // keep only the lowest 8 hex digits
						strValue = "0x" + strValue.substring(strValue.length() - 8);
					num = Long.decode(strValue);
				} else
					num = new Double(strValue);
				if (cons.getUnitIndex() == 2 || (unit != null && "HEX".equalsIgnoreCase(unit.trim()))) {
					Integer length = (Integer)lengthCache.get(dataTag);
					return new RowData(num.intValue(), length != null ? length.intValue() : 2);
				}
				else if (unit == null && !force)
					return new FormattedNumber(num.doubleValue());
				else
					return new Dimensional(num.doubleValue(), unit);
			}
		}
		
		// org.xml.sax.helpers.DefaultHandler
		public void warning(SAXParseException e) {
			// Parse warnings and errors are only logged, at FINER.
			ServletDataClient.this.log.log(Level.FINER, "Warning parsing device", e);
		}
		
		// org.xml.sax.helpers.DefaultHandler
		public void error(SAXParseException e) {
			ServletDataClient.this.log.log(Level.FINER, "Error parsing device", e);
		}
		
		// org.xml.sax.helpers.DefaultHandler
		public void fatalError(SAXParseException e) {
			ServletDataClient.this.log.log(Level.FINER, "Fatal error parsing device", e);
		}
	}
	
	/**
	 * Parses string into array of colors.
	 * @param strColors Like that: <i>"00FF0,FF6600,null,ffcc40,"</i>
	 * @return Array of Color instances, or null for a null or empty string
	 * @throws Exception if a color is not a valid hex number
	 */
	static Color[] parseColors(String strColors) throws Exception {
		// Tokens are split on ',' or ';', and empty tokens are skipped, so a trailing comma adds
		// nothing. A token longer than six characters keeps its last six, so "FF00FF00" becomes
		// "00FF00". The value is read as a hex RGB value, and "null" gives a null entry.
		if (strColors == null || strColors.length() == 0)
			return null;
		List result = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(strColors, ",;");
		while (tokens.hasMoreTokens()) {
			String color = tokens.nextToken();
			if ("null".equals(color))
				result.add(null);
			else {
				if (color.length() > 6)
					color = color.substring(color.length() - 6);
				result.add(new Color(Integer.parseInt(color, 16)));
			}
		}
		Color[] colors = new Color[result.size()];
		result.toArray(colors);
		return colors;
	}
	
	static {
		// The prim and raw variants map to the same codes as the plain names, so all three unit
		// lists are handled alike.
		TAG_CI.put("readings", new Integer(16));
		TAG_CI.put("primReadings", new Integer(16));
		TAG_CI.put("rawReadings", new Integer(16));
		
		TAG_CI.put("settings", new Integer(8));
		TAG_CI.put("primSettings", new Integer(8));
		TAG_CI.put("rawSettings", new Integer(8));
		
		TAG_CI.put("min", new Integer(13));
		TAG_CI.put("max", new Integer(14));
		TAG_CI.put("nom", new Integer(11));
		TAG_CI.put("tol", new Integer(12));
		
		TAG_CI.put("rmin", new Integer(13));
		TAG_CI.put("rmax", new Integer(14));
		TAG_CI.put("rnom", new Integer(11));
		TAG_CI.put("rtol", new Integer(12));
		
		TAG_CI.put("pmin", new Integer(13));
		TAG_CI.put("pmax", new Integer(14));
		TAG_CI.put("pnom", new Integer(11));
		TAG_CI.put("ptol", new Integer(12));
		
		TAG_CI.put("Status", new Integer(18));
		TAG_CI.put("rawStatus", new Integer(18));
		
		TAG_CI.put("aa_bad", new Integer(16));
		TAG_CI.put("aa_active", new Integer(15));
		TAG_CI.put("aa_abort", new Integer(999));
	
		/////////////////////////////////////////////////////////
		TAG_PI.put("readings", new Integer(12));
		TAG_PI.put("primReadings", new Integer(12));
		TAG_PI.put("rawReadings", new Integer(12));
		
		TAG_PI.put("settings", new Integer(13));
		TAG_PI.put("primSettings", new Integer(13));
		TAG_PI.put("rawSettings", new Integer(13));
		
		TAG_PI.put("min", new Integer(1));
		TAG_PI.put("max", new Integer(1));
		TAG_PI.put("nom", new Integer(1));
		TAG_PI.put("tol", new Integer(1));
		
		TAG_PI.put("pmin", new Integer(1));
		TAG_PI.put("pmax", new Integer(1));
		TAG_PI.put("pnom", new Integer(1));
		TAG_PI.put("ptol", new Integer(1));
		
		TAG_PI.put("rmin", new Integer(1));
		TAG_PI.put("rmax", new Integer(1));
		TAG_PI.put("rnom", new Integer(1));
		TAG_PI.put("rtol", new Integer(1));
		
		TAG_PI.put("Status", new Integer(4));
		TAG_PI.put("rawStatus", new Integer(4));
		
		TAG_PI.put("aa_bad", new Integer(1));
		TAG_PI.put("aa_active", new Integer(1));
		TAG_PI .put("aa_abort", new Integer(1));
	
		////////////////////////////////////////////////////////////////////////
		UNIT_REQUEST[0] = "r,s,stat,min,max,nom,tol,aaabort,aabad,aaactive";
		UNIT_REQUEST[1] = "pr,ps,stat,pmin,pmax,pnom,ptol,aaabort,aabad,aaactive";
		UNIT_REQUEST[2] = "rr,rs,rstat,rmin,rmax,rnom,rtol,aaabort,aabad,aaactive"; // RAW
	}
}
