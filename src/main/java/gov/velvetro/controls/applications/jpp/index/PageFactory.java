/*
 * Downloads XML descriptions of pages and devices from URLs read from application properties and
 * turns them into IndexItem objects using one shared SAX parser. Each public call creates a fresh
 * PageFactory whose result field is seeded, filled by an inner handler during parsing, and then
 * returned; the lock on the static parser makes parses run one at a time. reloadRoot rebuilds the
 * root page tree on a background thread, stores it and passes it to registered RootListeners.
 * Download and parse errors are shown in a message box instead of being thrown, so callers get
 * whatever result holds then, possibly null.
 */
package gov.velvetro.controls.applications.jpp.index;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsMessageBox;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class PageFactory {
	private static final String KEY_PAGE 	= "jpp.repository.url";
	private static final String KEY_DEVICE	= "jpp.device.url";
	private static Logger log = Logger.getLogger("gov.velvetro.controls.applications.jpp.index");
	/**
	 * Read once when the class loads, so later changes to the properties are not seen here.
	 */
	public static String PAGE_URL = ApplicationManager.getProperties().getProperty(KEY_PAGE);
	public static String DEVICE_URL = ApplicationManager.getProperties().getProperty(KEY_DEVICE);
	/**
	 * One parser for the whole class; SAXParser is not guaranteed to be thread-safe, which is why
	 * every parse holds its lock.
	 */
	private static SAXParser parser = null;
	/**
	 * Written by PageHandler or DeviceHandler during parsing; before a page parse it holds the
	 * seed page passed to getPageInternal.
	 */
	private IndexItem result = null;
	static {
		try {
			// A failure here is only logged.
			parser = SAXParserFactory.newInstance().newSAXParser();
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
			// Do not resolve external entities from downloaded documents
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error initializing Page Factory");
		}
	}
	
	/**
	 * Written by the reload thread and null until the first reload finishes.
	 */
	private static PageItem	root 	= null;
	private static Thread	thread	= null;
	
	private PageFactory() {}

	public static PageItem getRoot() {
		return root;
	}
	
	/**
	 * Returns at once. A request that arrives while a reload thread is still alive is only logged,
	 * so overlapping calls start at most one thread.
	 */
	public static synchronized void reloadRoot() {
		if (thread != null && thread.isAlive())
			log.fine("Root reload in progress");
		else {
			thread = new Thread(new Runnable() {
				public void run() {
					// With no page name, the request URL is the bare PAGE_URL without a query.
					root = new PageFactory().getPageInternal(null, null);
					notifyRootChanged(root);
					thread = null;
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Guarded by its own monitor, so registration can happen while a reload is notifying.
	 */
	private static final List<RootListener>	listeners = new ArrayList<RootListener>();
	
	public static final void addRootListener(RootListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public static final void removeRootListener(RootListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}		
	}
	
	/**
	 * Runs on the reload thread while holding the listener lock. An exception from one listener is
	 * logged and the remaining listeners are still called.
	 */
	private static void notifyRootChanged(PageItem root) {
		synchronized (listeners) {
			Iterator <RootListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				try {
					iter.next().rootChanged(root);					
				} catch (Exception ex) {
					ex.printStackTrace();
					log.log(Level.FINE, "Error calling root listener", ex);			
				}
			}
		}
	}
	
	public static PageItem getPage(String pageName) {
		// A null name is sent as the literal `$$$`; for example, getPage("main") requests
		// PAGE_URL?page=main.
		return new PageFactory().getPageInternal(null, pageName == null ? "$$$" : pageName);
	}
	
	public static PageItem getPage(PageItem page) {
		// Requests by id and passes the page itself as the seed, so the parsed top element fills
		// that same object; id 42 gives page=%2342.
		return new PageFactory().getPageInternal(page, "%23" + Long.toString(page.getId()));
	}
	
	public static DeviceItem getDevice(String device) {
		return new PageFactory().getDeviceInternal(device);
	}
	
	private PageItem getPageInternal(PageItem data, String name) {
		String url = PAGE_URL;
		if (name != null) url += "?page=" + name;
		result = data;
		log.fine("Parsing page `" + name + "`");
		synchronized (parser) {
			try {
				try {
					// The exception type picks the message: FileNotFoundException means no
					// response, SAXParseException means the page was not found, and anything else
					// is a download error.
					parser.parse(url, new PageHandler());
				} catch (FileNotFoundException ex) {
					throw new RuntimeException("Error connecting to JPP server:\nNo response", ex);				
				} catch (SAXParseException ex) {
					throw new RuntimeException("Page `" + name + "` not found", ex);				
				} catch (Exception ex) {	
					throw new RuntimeException("Error downloading page description", ex);
				}
			} catch (RuntimeException ex) {
				// The error is shown instead of rethrown, so the method still returns the current
				// result.
				JControlsMessageBox.showError(ex);
			}
		}	
		log.finer("Page parsing completed");
		return (PageItem) result;
	}

	/**
	 * Accepts an optional array suffix. For example, "abc[3]" requests DEVICE_URL?name=abc and
	 * sets offset 3 on the returned item, while a name without '[' uses offset 0.
	 */
	private DeviceItem getDeviceInternal(String device) {
		String name = device;
		int idx = 0;
		if (name == null)
			throw new RuntimeException("Device is null");
		int i = name.indexOf('[');
		// i > 0, so a '[' in the first position is not read as a suffix and stays part of the
		// name.
		if (i > 0)
			try {
				String s = name.substring(i + 1);					
				int j = s.indexOf(']');
				// j < 1 rejects both a missing ']' (-1) and an empty "[]" (0).
				if (j < 1) throw new RuntimeException("Wrong format of array device");
				try {
					idx = Integer.parseInt(s.substring(0, j).trim());
					// Negative and non-numeric indexes both lead to the same "Wrong array index"
					// message.
					if (idx < 0) throw new Exception();
				} catch (Exception ex) {
					throw new RuntimeException("Wrong array index");
				}
				name = name.substring(0, i).trim();
			} catch (RuntimeException ex) {
				// Format errors are reported here and null is returned without any request.
				JControlsMessageBox.showError(ex);
				return null;
			}
		String url = DEVICE_URL + "?name=" + name;
		log.fine("Parsing device `" + device + "`");
		synchronized (parser) {
			try {
				try {
					parser.parse(url, new DeviceHandler());
				} catch (FileNotFoundException ex) {
					throw new RuntimeException("Error connecting to JPP server:\nNo response", ex);				
				} catch (SAXParseException ex) {
					throw new RuntimeException("Device `" + device + "` not found", ex);				
				} catch (Exception ex) {	
					throw new RuntimeException("Error downloading device description", ex);
				}
			} catch (RuntimeException ex) {
				JControlsMessageBox.showError(ex);
			}
		}	
		log.finer("Device parsing completed");
		// result is never seeded for devices, so it stays null unless a device element was parsed.
		DeviceItem item = (DeviceItem) result;
		if (item != null)
			item.setOffset(idx);
		return item;
	}
	
	/**
	 * Builds the page tree with a stack that mirrors element nesting. Each closing element is
	 * attached to the element below it, and the outermost one becomes result.
	 */
	private class PageHandler extends DefaultHandler {
		private Stack <IndexItem> st = new Stack <IndexItem>();
		private boolean firstPage = true;
	
		public void startElement(String uri, String local, String name, Attributes atts) throws SAXException {
			IndexItem item = null;
			try {
				if (name.equals("page") || name.equals("pages")) { // page
					// Only the first element can reuse the seed page, because firstPage is cleared
					// after the first start tag whatever its name.
					if (firstPage && result != null) {
						item = result;
					} else {
						item = new PageItem();
					}
				} else if (name.equals("device")) { // device
					item = new DeviceItem();
				} else if (name.equals("text")) {
					item = new TextItem();
				} else {
					log.finer("Item `" + name + "` is skipped");					
				}
				if (item != null)
					item.setAttributes(atts);
			} catch (Exception ex) {
				// A SAXException that wraps a bad attribute is not a SAXParseException, so
				// getPageInternal reports it as a download error.
				throw new SAXException(ex);
			}
			firstPage = false;
			// A null is pushed for skipped tags so that pushes and pops stay paired.
			st.push(item);
		}
	
		public void endElement(String uri, String local, String name) throws SAXException {
			if (st.isEmpty()) {
				throw new SAXException("Unexpected end of the component `" + name + "`"); 
			}
			IndexItem item = st.pop();
			if (item == null)
				return;
			
			if (st.isEmpty()) {
				// A top-level element that is not a page, such as a lone device, leaves result
				// null.
				result = (item instanceof PageItem) ? item : null;
			} else {
				// The parent's add enforces the hierarchy; its RuntimeException ends the parse and
				// is reported as a download error.
				st.peek().add(item);
			}
		}
	
		public void characters(char[] buffer, int start, int length) throws SAXException {
			String s = new String(buffer, start, length).trim();
			// Whitespace-only chunks between tags are ignored.
			if (s.length() == 0) return;
			IndexItem item = st.peek();		
			if (item != null && (item instanceof TextItem)) {
				((TextItem) item).setText(s);
			}
		}
		
		/**
		 * These three callbacks only log at FINER and do not throw themselves.
		 */
		public void warning(SAXParseException exception){
			log.log(Level.FINER, "Warning parsing catalog", exception);
		}
	
		public void error(SAXParseException exception){  
			log.log(Level.FINER, "Error parsing catalog", exception);  
		}
	
		public void fatalError(SAXParseException exception){
			log.log(Level.FINER, "Fatal error parsing catalog", exception);  
		}
	}

	/**
	 * Holds only the most recently started device element. Each closing tag copies it into result,
	 * so the last device element started wins.
	 */
	private class DeviceHandler extends DefaultHandler {
		private DeviceItem item = null;
	
		public void startElement(String uri, String local, String name, Attributes atts) throws SAXException {
			try {
				if (name.equals("device")) { 
					item = new DeviceItem();
					item.setAttributes(atts);
				} else {
					log.finer("Item `" + name + "` is skipped");					
				}
			} catch (Exception ex) {
				throw new SAXException(ex);
			}
		}
	
		public void endElement(String uri, String local, String name) throws SAXException {
			result = item;
		}
	
		/**
		 * Text content is ignored for devices.
		 */
		public void characters(char[] buffer, int start, int length) throws SAXException {
			
		}
		
		public void warning(SAXParseException exception) {
			log.log(Level.FINER, "Warning parsing device", exception);
		}
	
		public void error(SAXParseException exception) {
			log.log(Level.FINER, "Error parsing device", exception);  
		}
	
		public void fatalError(SAXParseException exception) {
			log.log(Level.FINER, "Fatal error parsing device", exception);  
		}
	}
}
