/*
 * Runs a relay server for console clients with an HTTP control listener, and also acts as the
 * command-line client for that listener. main either calls start() or, for stop, reload and
 * status, calls sendCommand, which reads the same configuration to find the manager port and sends
 * an HTTP request to localhost. start() reads the configuration, where ConfigHandler sets system
 * properties, reconfigures logging and fills the shared connector pool. It then starts the Manager
 * listener, resolves the allowed manager hosts and blocks accepting client sockets, each handed to
 * a new ConsoleProxySession. stop() undoes this, and Manager requests call it from another thread,
 * where closing the channel ends the accept loop.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.tools.dateUtils.VerbalDateFormat;
import gov.velvetro.controls.tools.version.Version;
import gov.velvetro.controls.tools.webtools.SimpleHttpListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.helpers.DefaultHandler;

/* 
 * Dash Java Server
 * 
 * "Console Proxy" serves Dash console clients and forwards their data to Dash servers taken from a connector pool.
 * 
 * Manager
 * 
 * The server monitoring (Manager) is done through a special HTTP interface (status, reload, stop). Requests are
 * accepted only from trusted hosts.
 * 
 * Client
 * 
 * When client connects (i.e. a socket request is made), an instance of ConsoleProxySession is created to serve the client.
 * Image data in the server replies is collected, compressed with GZIP and sent to the client as compressed data.
 * 
 * */
public class ConsoleProxy {
	
	/**
	 * Reported in the status XML and appended by sessions to the server info text sent to clients.
	 */
	static final String VERSION = Version.get("$Revision: 1.11 $");
	/**
	 * Shared with ConsoleProxySession, which formats each session's creation time the same way:
	 * this absolute form, then DATE_FORMAT2 in parentheses.
	 */
	static final DateFormat DATE_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	static final DateFormat DATE_FORMAT2 = new VerbalDateFormat(); 
	
	/**
	 * The only instance, since the constructor is private; main and the Manager inner class both
	 * work on it.
	 */
	private static final ConsoleProxy INSTANCE = new ConsoleProxy();
	private static final Logger log = Logger.getLogger(ConsoleProxy.class.getName());

	static {
		try {
			// Read back by reportStatistics as the "name" attribute; if the local host can't be
			// resolved, class initialization fails and nothing runs.
			System.setProperty("console.proxy.host-name", InetAddress.getLocalHost().getCanonicalHostName());
		} catch(Exception e) {
			throw new RuntimeException("Can not define local address", e);
		}
	}
	
	/**
	 * example: java ConsoleProxy [start|stop|reload|status]
	 * */
	public static void main(String[] args) {
		try {
			// With no arguments the command is start; an unrecognized command matches no branch
			// and main returns without output.
			String cmd = "start";
			if(args.length > 0)
				cmd = args[0].toLowerCase();
			if("start".equals(cmd)) {
				INSTANCE.start();
				// the thread will be never back from here
			} else if("stop".equals(cmd)) {
				// The methods here must match Manager.processRequest: stop and reload accept only
				// POST, status only GET.
				System.out.println(INSTANCE.sendCommand("stop", "POST"));
			} else if("reload".equals(cmd)) {
				System.out.println(INSTANCE.sendCommand("reload", "POST"));
			} else if("status".equals(cmd)) {
				System.out.println(INSTANCE.sendCommand("status", "GET"));
			}
		} catch(Exception e) {
			// Any failure, including a refused manager connection, prints this banner and the
			// stack trace and exits with status -1.
			System.err.println();
			System.err.println();
			System.err.println("*****************************************************************");
			System.err.println("*                      F A T A L   E R R O R                    *");
			System.err.println("*****************************************************************");
			e.printStackTrace();
			System.exit(-1);
		}
    }

	/**
	 * Opened and bound in start(), closed and nulled in stop(); closing it while accept() blocks
	 * makes the accept loop end with AsynchronousCloseException.
	 */
	private ServerSocketChannel channel;
	private final ConnectorPool pool = new ConnectorPool();
	private final SAXParser parser;
	private final DocumentBuilder docBuilder;
	private final TransformerFactory transformerFactory;
	
	/**
	 * Guards start() and stop(): start() stops a running proxy first, and stop() returns at once
	 * when nothing runs.
	 */
	private boolean running = false;
	/**
	 * Holds numeric address strings, not names, because processRequest compares the caller's
	 * getHostAddress() text against it.
	 */
	private Collection<String> managers = new HashSet<String>();
	private Date startDate = null;
	private Manager manager = null;

	private ConsoleProxy() {
		try {
			SAXParserFactory pf = SAXParserFactory.newInstance();
			pf.setValidating(false);
			pf.setNamespaceAware(false);
			// External general and parameter entities are turned off, so entity references in the
			// configuration are not loaded from outside the document.
			pf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			pf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = pf.newSAXParser();
			DocumentBuilderFactory f1 = DocumentBuilderFactory.newInstance();
	        f1.setValidating(false);
	        f1.setNamespaceAware(false);
	        docBuilder = f1.newDocumentBuilder();
	        transformerFactory = TransformerFactory.newInstance();
		} catch(Exception e) {
			throw new RuntimeException("Can not initialize Console Proxy", e);
		}
	}
	
	/**
	 * Returns only after the channel is closed by stop() from another thread; any other failure
	 * stops the proxy and is rethrown wrapped.
	 */
	public void start() throws Exception {
		if(running)
			stop();
		running = true;
		startDate = new Date();
		log.info("STARTING CONSOLE PROXY VER. " + VERSION);
		try {
			// Must run before new Manager(), because the Manager constructor reads
			// console.proxy.manager-port, which a property element in the configuration may set.
			config();
			manager = new Manager();
			// Cleared so that hosts resolved in an earlier run are dropped when reload calls
			// start() again.
			managers.clear();
			manager.startManager();

			// define trusted hosts
			String txt = System.getProperty("console.proxy.managers", "");
			for(StringTokenizer st = new StringTokenizer(txt, ",; "); st.hasMoreTokens();) {
				String host = st.nextToken();
				try {
					host = InetAddress.getByName(host).getHostAddress(); 	
					managers.add(host);
				} catch(Exception e) {
					log.config("TRUSTED HOST `" + host + "` NOT FOUND");
				}
			}

			// start client port
			int port;
			try {
				// A missing property makes parseInt see null and throw, as does a non-numeric
				// value; both become the "Client port not defined" error.
				port = Integer.parseInt(System.getProperty("console.proxy.client-port"));
				log.config("CLIENT PORT IS " + port);
			} catch(Exception e) {
				throw new Exception("Client port not defined");
			}
			channel = ServerSocketChannel.open();
			channel.socket().bind(new InetSocketAddress(port));
			// 1024 * 160 = 163840 bytes.
			channel.socket().setReceiveBufferSize(1024 * 160);
	  		log.info("CONSOLE PROXY STARTED");
			// start listening
	  		try {
				while(true) {
		  			// Blocks until a client connects; every accepted socket gets its own session
		  			// thread, and all sessions share this one pool.
		  			new ConsoleProxySession(channel.accept(), pool).start();
				}
	  		} catch(AsynchronousCloseException e) {
	  		} catch(Exception e) {
	  			throw e;
	  		}
		} catch(Exception e) {
			log.log(Level.SEVERE, "CAN NOT START CONSOLE PROXY", e);
			// Tears down whatever part was already started before the wrapped exception is
			// rethrown.
			stop();
			throw new Exception("Can not start Console Proxy", e);
		}
	}

	/**
	 * Stops the Manager first, then closes the client channel, then resets the pool; the next
	 * start() calls config() again, which adds connectors to this pool.
	 */
	private void stop() {
		if(! running)
			return;
		running = false;
		log.info("STOPPING CONSOLE PROXY");
		if(manager != null)
			manager.stopManager();
		try {
			if(channel != null)
				channel.close();
		} catch(Exception e) {
		}
		channel = null;
  		pool.reset();
		log.info("CONSOLE PROXY STOPPED");
	}
	
	public boolean isRunning() {
		return running;
	}

	/**
	 * Adds "s" unless the count is exactly 1: ago(1, "minute") gives "1 minute ago", ago(3,
	 * "hour") gives "3 hours ago", ago(0, "day") gives "0 days ago".
	 */
	public String ago(long i, String unit) {
		return String.valueOf(i) + " " + unit + (i == 1 ? "" : "s") + " ago";
	}
	
	/**
	 * Builds a console-proxy element with the pool's and the sessions' reports as children and
	 * writes it to the writer without an XML declaration; transform errors are only logged.
	 */
	public void reportStatistics(Writer writer) {
        Document doc = docBuilder.newDocument();
        Element element = doc.createElement("console-proxy");
        element.setAttribute("version", VERSION);
        element.setAttribute("report-date", DATE_FORMAT1.format(new Date()));
        // The host-name property is set by the static initializer.
        element.setAttribute("name", System.getProperty("console.proxy.host-name").toLowerCase());
        element.setAttribute("client-port", System.getProperty("console.proxy.client-port"));
        element.setAttribute("started", DATE_FORMAT1.format(startDate) + " (" + DATE_FORMAT2.format(startDate) + ")");
        element.appendChild(pool.reportStatistics(doc));
        element.appendChild(ConsoleProxySession.reportStatistics(doc));
		try {
			Transformer ts = transformerFactory.newTransformer();
			ts.setOutputProperty(OutputKeys.METHOD, "xml");
			ts.setOutputProperty(OutputKeys.INDENT, "yes");
			ts.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ts.setOutputProperty(OutputKeys.STANDALONE, "yes");
			ts.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			ts.transform(new DOMSource(element), new StreamResult(writer));
		} catch(Exception e) {
			log.log(Level.SEVERE, "CAN NOT TRANSFORM XML STATISTICS", e);
		}
	}

	/**
	 * The file named by console.proxy.config wins when readable. Otherwise config.xml beside this
	 * class on the classpath is used, e.g. /gov/velvetro/controls/servers/dash/config.xml. A missing
	 * resource surfaces as the wrapped exception below.
	 */
	private void config() throws Exception {
		String src = null;
		try {
			SAXParserFactory pf = SAXParserFactory.newInstance();
			pf.setValidating(false);
			pf.setNamespaceAware(false);
			InputStream in = null;
			src = System.getProperty("console.proxy.config");
			if(src != null) {
				File file = new File(src);
				if(file.canRead())
					in = new FileInputStream(file);
			}
			if(in == null) {
				src = '/' + getClass().getPackage().getName().replace('.', '/') + "/config.xml";
				in = getClass().getResource(src).openStream();
			}
			log.config("CONFIGURATION FILE IS: " + src);
			try {
				// The shared parser does the work in ConfigHandler callbacks, so connectors are
				// added and properties set while the file is being read.
				parser.parse(in, new ConfigHandler());
			} finally {
				// Closed even when parsing fails; the parse error is then wrapped with the file
				// name by the catch below.
				in.close();
			}
		} catch(Exception e) {
			throw new Exception("Error reading configuration file `" + src + "`", e);
		}
	}

	/**
	 * The named class must have a public constructor taking (String, int) and must implement
	 * ProxyConnector, e.g. host "a" with instance 2 calls new X("a", 2); any Throwable is printed
	 * and wrapped.
	 */
	private ProxyConnector createConnector(String className, String host, int policy) throws Exception {
		try {
			return (ProxyConnector) Class.forName(className)
				.getConstructor(new Class[] { String.class, int.class })
				.newInstance(new Object[] { host, new Integer(policy) });
		} catch(Throwable e) {
			e.printStackTrace();
			throw new Exception("Can't create connector " + className, e);
		}
	}
	
	private String sendCommand(String command, String method) throws Exception {
		// Reads the configuration here too because console.proxy.manager-port may only be set by a
		// property element in it.
		config();
		String url = "http://localhost:" + System.getProperty("console.proxy.manager-port") + '/' + command;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.connect();
        final int code = con.getResponseCode();
		// The reply begins with a newline; on HTTP 200 the body follows line by line, otherwise
		// e.g. "Command failed (403)!" and the response message.
		StringBuffer sb = new StringBuffer("\n");
        if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            try {
                for(;;) {
                    String line = reader.readLine();
                	if(line == null)
                		break;
                    sb.append(line);
                    sb.append("\n");
                }
            } finally {
                reader.close();
            }
        } else {
        	sb.append("Command failed (").append(String.valueOf(code)).append(")!\n");
        	sb.append(con.getResponseMessage());
        }
        return sb.toString();
	}
	
	/**
	 * Keeps a stack of open element names to check nesting: console-proxy-config must be outermost
	 * and logging, connector and property must sit directly inside it, so anything deeper is
	 * rejected.
	 */
	private class ConfigHandler extends DefaultHandler {

		private final Stack<String> stack = new Stack<String>();
		private final StringBuffer buffer = new StringBuffer();

		@Override
		public void startDocument() {
			stack.clear();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
			try {
				// <console-proxy-config>
				if(qName.equals("console-proxy-config")) {
					if(! stack.isEmpty())
						throw new SAXException("Element `dash-proxy` not in place");

				// <logging>
				} else if(qName.equals("logging")) {
					if(stack.isEmpty() || ! "console-proxy-config".equals(stack.peek()))
						throw new SAXException("Element `logging` not in place");

				// <connector>
				} else if(qName.equals("connector")) {
					if(stack.isEmpty() || ! "console-proxy-config".equals(stack.peek()))
						throw new SAXException("Element `connector` not in place");
					// Missing or non-numeric instance attributes throw here and are wrapped below
					// into a SAXException, stopping the parse.
					ProxyConnector connector = createConnector(attributes.getValue("class"),
						attributes.getValue("host"), Integer.parseInt(attributes.getValue("instance")));
					pool.add(connector);

				// <property>
				} else if(qName.equals("property")) {
					if(stack.isEmpty() || ! "console-proxy-config".equals(stack.peek()))
						throw new SAXException("Element `property` not in place");
					// The property is set as soon as the element is read, so values read after
					// config(), such as the client and manager ports and the manager hosts, can
					// come from the file.
					System.setProperty(attributes.getValue("name"), attributes.getValue("value"));
				} else
					throw new SAXNotRecognizedException("Element `" + qName + "` not recognized");
			} catch(SAXException e) {
				throw e;
			} catch(Exception e) {
				throw new SAXException(e);
			}
			// Pushed only after all checks pass, so each endElement pop matches an accepted start
			// tag.
			stack.push(qName);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			stack.pop();
			if("logging".equals(qName)) {
				// reconfigure logging system
				try {
					// The buffered text is handed to LogManager as a properties file, e.g.
					// ".level=INFO", replacing the current logging configuration; the bytes use
					// the platform default charset.
					InputStream in = new ByteArrayInputStream(buffer.toString().getBytes());
					try {
						LogManager.getLogManager().readConfiguration(in);
					} finally {
						in.close();
					}
				} catch(IOException e) {
					throw new SAXException(e);
				}
			}
			// Cleared at every end tag, so the logging text is only what was collected since the
			// previous end tag.
			buffer.delete(0, buffer.length());
		}
		
		@Override
		public void characters(char[] chars, int start, int length) throws SAXException {
			buffer.append(new String(chars, start, length));
		}
	}

	/**
	 * HTTP control listener on console.proxy.manager-port serving status, reload and stop,
	 * answering only hosts listed in managers.
	 */
	private class Manager extends SimpleHttpListener {
		
		public Manager() {
			// A missing or non-numeric manager port throws here, which start() turns into a
			// startup failure.
			super(Integer.parseInt(System.getProperty("console.proxy.manager-port")));
		}
		
		void startManager() throws Exception {
			log.info("STARTING MANAGER ON PORT " + getPort());
			super.start(true);
		}

		void stopManager() {
			log.info("STOPPING MANAGER");
			super.stop();
		}
		
		@Override
		protected void processRequest(InetSocketAddress address,
			String method, String uri, Map<String, String[]> params, PrintWriter writer) {
			// Compared as address text, the same form start() stored for each configured manager
			// host.
			final String host = address.getAddress().getHostAddress();
			if(! managers.contains(host)) {
				log.warning("MANAGER REJECTED A REQUEST FROM " + host);
				writeError(writer, HttpURLConnection.HTTP_FORBIDDEN, "FORBIDDEN");
				return;
			}
			if("GET".equals(method) && "/status".equals(uri)) {
				log.fine("STATUS REQUEST RECEIVED FROM " + host);
				writeOkHeader(writer, "text/xml");
				ConsoleProxy.this.reportStatistics(writer);
			} else if("POST".equals(method) && "/reload".equals(uri)) {
				log.fine("RELOAD REQUEST RECEIVED FROM " + host);
				writeOkHeader(writer, "text/plain");
				writer.println("Server is reloading...");
				// stop() closes the old channel, ending the accept loop in the thread that called
				// start(). The new accept loop then runs on a separate thread, so this request
				// returns. Exceptions are dropped because the reply is already written.
				writer.flush();
				new Thread() {
					@Override
					public void run() {
						ConsoleProxy.this.stop();
						try {
							ConsoleProxy.this.start();
						} catch(Exception e) {
						}
					}
				}.start();
			} else if("POST".equals(method) && "/stop".equals(uri)) {
				log.fine("STOP REQUEST RECEIVED FROM " + host);
				writeOkHeader(writer, "text/plain");
				writer.println("Server stopped, have fun.");
				// Shuts the proxy down and then ends the whole process with status 0.
				ConsoleProxy.this.stop();
				System.exit(0);
			} else {
				log.fine("INCORRECT REQUEST RECEIVED FROM " + host);
				// Any other method and path pair, e.g. GET /stop, gets 400.
				writeError(writer, HttpURLConnection.HTTP_BAD_REQUEST, "BAD REQUEST");
			}
		}
		
	}
}
