package gov.velvetro.controls.applications.dash.swing;

import gov.velvetro.controls.applications.dash.net.Connector;
import gov.velvetro.controls.applications.dash.net.DataListener;
import gov.velvetro.controls.applications.dash.net.TCPConnector;
import gov.velvetro.controls.applications.dash.net.UDPConnector;

import java.awt.Desktop;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Routes server frames to up to 32 console windows and owns the single connector shared by them.
 */
public class FrameDispatcher implements DataListener, Typecodes
{
	private static final Logger log = Logger.getLogger(FrameDispatcher.class.getName());
    private static final boolean AUTO_CONNECT = true;
    /**
     * "host:6802/udp" gives server "host:6802" and protocol "udp". The host part may not contain a
     * colon, and anything else throws.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^([^:]+:\\d+)/(tcp|udp)$");
    /**
     * Milliseconds after a mouse release during which show-window requests for graph pages are
     * ignored.
     */
    private static final long MOUSE_FRAME_DELAY = 1500L;

    /** Opened console frames, indexed by the lower 5 bits of the page ID */
    private final DashFrame[] consoles = new DashFrame[32];
    /** The start time */    
    private final Date startTime = new Date();
    /** Communication boundary layer */
    private final Connector connector;
    /** Whether the JVM exits when the last console is closed */
    private final boolean exitOnClose;
    /** A user friendly name of the server we are connected to */
    private final String server;
    /** The text info from the server */
    private String serverInfo = "";
    /** The time when the real connection has been established */
    private Date connectTime = null;
    /** Becomes true as soon as the first connection attempt has started */
    private boolean attempted = false;
    /** True while a connection request is running */
    private boolean pending = false;
    /** The Thread that runs the pending connection request */  
    private Thread connectThread = null;
    /** The system time of the last dispatched mouse event */
    private long lastMouseEvent = 0L;
    
    /**
     * Creates FrameDispatcher from String specification. It uses an internal pattern
     * to match the specified string. The string must look like:
     * <pre>
     * &lt;server&gt;:&lt;port&gt;/udp
     * </pre>
     * @param connString the connection string
     * @param window true if the application exits when the last console is closed
     */    
    public FrameDispatcher(String connString, boolean window)
    {
        Matcher m = NAME_PATTERN.matcher(connString);
        if (!m.matches())
        {
        	throw new IllegalArgumentException("Invalid connection string '" + connString +
        			"'; must be  '<server>:<port>/(udp|tcp)'.");
        }
        String server = m.group(1);
        String protocol = m.group(2);
        
        this.server = server;
        
        if ("udp".equals(protocol))
        {
        	connector = new UDPConnector(server);
        }
        else if ("tcp".equals(protocol))
        {
        	connector = new TCPConnector(server);
        }
        else
        {
        	throw new IllegalArgumentException("Unsupported protocol: " + protocol);
        }
        // The receiver is set before the first console is raised, so status and data from the
        // connector reach this dispatcher.
        connector.setDataReceiver(this);
        exitOnClose = window;
        
        if (AUTO_CONNECT)
        {
            raiseConsole((byte)0); // this will automatically connect
        }
    }

    /**
     * @return the time when this application has been started
     */
    Date getStartTime()
    {
    	// Returns a copy so callers cannot change the stored time.
    	return (Date)startTime.clone();
    }
    
    /**
     * @return the time when we connect to the server for the last time
     */
    Date getConnectTime()
    {
		return connectTime == null ? null : (Date)connectTime.clone();
    }
    
    /**
     * @return the short description of the server we are connected to 
     */
    String getServerInfo()
    {
    	return serverInfo;
    }
    
    /**
     * @return the server name we try connect to
     */
    String getServer()
    {
    	return server;
    }
    
    /**
     * @return true if the connection is active
     */
    boolean isConnected()
    {
    	return connector.isConnected();
    }
    
    /**
     * @return true if the connection is pending (waiting or being established)
     */
    boolean isPending()
    {
    	return pending;
    }
    
    /**
     * Sends the given data to the ACNET server
     * @param typeCode the operation code
     * @param data the byte array buffer
     */
    void sendData(byte typeCode, byte[] data)
    {
    	if (typeCode == TC_MOUSE_RELEASED)
    	{
    		// Remembered for the graph-page filter in receiveData.
    		lastMouseEvent = System.currentTimeMillis();
    	}
    	connector.sendData(typeCode, data);
    }
    
    /**
     * Transitions the connection to the CONNECTING state. Any console window
     * can call this method regardless of the current state.
     */
    synchronized void connect()
    {
    	// Together with synchronized, this allows at most one connection thread at a time. The
    	// thread itself clears the flag.
    	if (isPending()) return;
    	pending = true;
    	
    	connectThread = new Thread()
    	{
    		@Override
    		public void run() 
    		{
    			connectInternal();
    		}
    	};
    	// A daemon thread does not keep the JVM alive while the connect call blocks.
    	connectThread.setDaemon(true);
    	connectThread.start();
    }

    /**
     * Attempts to create a connection to the console server.
     * Does not return unless connection has been established or rejected.
     */
	private void connectInternal()
	{
		attempted = true;
		// Consoles are told an attempt is under way, with no info text, before the blocking call.
		statusChanged(connector.isConnected(), null);
		try
		{
			try
			{
				connector.connect(); // connect blocks
			}
			finally
			{
				// Cleared before the failure is reported, so connect() may start again while the
				// error dialog is still open.
				pending = false;
			}
		}
		catch(Exception ex)
		{
			statusChanged(false, "Connection Failed");
			log.log(Level.SEVERE, "Can't open connection", ex);
			String msg = ex.getMessage();
			// With no active console the parent is null, and the dialog is not tied to any frame.
			JOptionPane.showMessageDialog(getActiveConsole(),
					msg != null ? msg : "Connection Failed", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	    
    /**
     * Disconnects forcefully
     */
    void disconnect()
    {
    	log.fine("Server gets disconnected");
		connector.disconnect();
    }
    
    /**
     * Records the specified console frame in the internal array.
     * @param console the newly created console frame
     */
    void consoleCreated(DashFrame console)
    {
    	// On the creation of the new console panel:
    	// add it to the internal array and
    	// send a command to the server
    	byte id = console.getId();
    	log.fine("Console " + id + " opened");
    	// The slot is the lower 5 bits of the ID, so ID 0x25 uses slot 5. A second console in an
    	// occupied slot throws.
    	int idx = id & 0x1f;
    	synchronized (consoles) 
    	{
    		if (consoles[idx] != null)
    		{
    			throw new IllegalStateException("Duplicated console " + id);
    		}
    		consoles[idx] = console;
		}
        // Only the first console opened triggers a connection. Later consoles only announce
        // themselves.
        if (!attempted) connect();
        connector.sendData(TC_WINDOW_OPENED, new byte[]{id});
    }

    /**
     * Removes the specified console frame from the internal array
     * @param console the console frame to be removed
     */
    void consoleClosed(DashFrame console)
    {
    	// 1. Remove the console record from the internal array
    	// 2. Send a closing message to the server
    	byte id = console.getId();
    	log.fine("Console " + id + " closed");
    	int idx = id & 0x1f;
    	synchronized (consoles) 
    	{
			if (consoles[idx] == null)
			{
				return; // this console was closed twice
			}
			consoles[idx] = null; // mark this console as "dead" to avoid double processing
	        // Sent while the lock is held, so the close notice and the slot removal are seen
	        // together.
	        connector.sendData(TC_WINDOW_CLOSED, new byte[]{id});
	        
	        // 3. If no more consoles are left disconnect from the server and possibly exit
	    	boolean shutdown = true;
	    	// Shutdown only when all 32 slots are empty.
	    	for (DashFrame c : consoles)
	    	{
	    		if (c != null)
	    		{
	    			shutdown = false;
	    			break;
	    		}
	    	}
	        if (!shutdown) return;
        
	        disconnect();
	        
	        // close the application
	        // if this dispatcher is using its own JVM
	        
	        if (exitOnClose)
	        {
	        	// Only for a dispatcher created with window set to true.
	        	System.exit(0);
	        }
    	}
    }

    /**
     * Retrieves the console from the internal array and creates it if not found.
     * If the console can't be created this method returns null.
     * According to the protocol the page code is located in the lower bits of the typecode,
     * so the typecode is masked to the range 0..0x1F.
     * 
     * @param typeCode the typecode
     * @return the DashFrame corresponding to this typecode
     */
    private DashFrame getConsole(byte typeCode)
    {
    	DashFrame console = consoles[typeCode & 0x1F];
    	if (console != null)
    	{
    		return console;
    	}
    	try
    	{
    		// Page.get is given the raw typecode. An unknown code throws IllegalArgumentException
    		// and leads to the null return.
    		return new DashFrame(Page.get(typeCode), this);
    	}
    	catch (IllegalStateException ex)
    	{
    		log.log(Level.WARNING, "Can't create console", ex);
    	}
    	catch (IllegalArgumentException ex)
    	{
    		// page code doesn't match and we ignore this
    		// protocol expects that client can skip not included pages
    		log.throwing(getClass().getName(), "getConsole",ex);
    	}
    	return null;
    }
    
    /**
     * Retrieves or creates the console and brings it to the front
     * @param typeCode the typecode
     */
    void raiseConsole(byte typeCode)
    {
    	DashFrame console = getConsole(typeCode);
    	if (console == null)
    	{
    		return;
    	}
    	console.toFront();
    	console.requestFocus();
    }

    /**
     * Disposes all consoles in this server
     */
    public void closeAll()
    {
        for (DashFrame cf : consoles)
        {
        	if (cf != null)
    		{
        		cf.dispose();
    		}
        }
    }

    /**
     * @return the console frame that may be using now by the user.
     * Null is returned if no active console can be found.
     */
    private DashFrame getActiveConsole()
    {
    	for (DashFrame c : consoles)
    	{
    		// Returns the first active console in slot order.
    		if (c != null && c.isActive()) return c;
    	}
    	return null;
    }
    
	@Override
	public void statusChanged(boolean connected, String info)
	{
		// Repeated connected=true updates keep the first connection time. Any disconnect clears
		// it.
		if (connected)
		{
			// record the connection time once while we stay connected
			if (connectTime == null) connectTime = new Date();
		}
		else
		{
			connectTime = null;
		}
		
		// now pass this data to all consoles
		for (DashFrame console : consoles)
		{
			if (console != null) console.statusChanged(connected, info);
		}
	}

    @Override
    public void receiveData(byte typeCode, ByteBuffer buf)
    {
    	// 0xB8 & 0xB0 = 0xB0, so the frame goes to a console. 0xC1 & 0xB0 = 0x80, so it falls to
    	// the switch. For console frames the first payload byte is the target index.
    	if ((typeCode & TC_PANEL_MASK) == TC_PANEL_MASK)
    	{
    		int idx = buf.get() & 0xFF;
    		// The mark sits after the index byte, so each console reads the data from its first
    		// byte.
    		buf.mark();
            if (idx == 0xFF)
            {
            	// the message is addressed to all consoles;
            	// the buffer is reset before it is passed to each of them
            	for (DashFrame console : consoles)
            	{
            		if (console != null)
            		{
            			buf.reset();
            			console.receiveData(typeCode, buf);
            		}
            	}
            }
            else
            {
            	// The index is masked, so 0x25 goes to slot 5.
            	DashFrame console = consoles[idx & 0x1F];
            	if (console != null)
            	{
            		console.receiveData(typeCode, buf);
            	}
            	else
            	{
            		log.finer("Console " + idx + " not found");
            	}
            }
    		return;
    	}
    	
    	switch(typeCode)
    	{
    	case TC_SHOW_WINDOW:
    		// Checks limit, not remaining, so the payload must be exactly one byte.
    		if (buf.limit() != 1)
    		{
    			log.warning(String.format("Typecode 0x%X must have 1 argument", typeCode));
    			break;
    		}
	        try
	        {
	        	byte id = buf.get();
	        	// filter out mouse events on ACNET Graphs
	        	// In any other case we show or raise console window
	        	// according to the typecode
		        Page page = Page.get(id);
	        	// Within 1.5 s of a mouse release, show requests for the A, B and C graph pages
	        	// are dropped. Other pages are raised as usual.
	        	if (System.currentTimeMillis() - lastMouseEvent <= MOUSE_FRAME_DELAY && 
	        		(page == Page.GxPA1 || page == Page.GxPA2 || page == Page.GxPB1 || 
	        		page == Page.GxPB2 || page == Page.GxPC1 || page == Page.GxPC2))
	        	{
	        		return;
	        	}
		        raiseConsole(id);
	        }
	        catch (IllegalArgumentException ex)
	        {
	        	// page code doesn't match and we ignore this
	    		// protocol expects that client can skip not included pages
	        	log.throwing(getClass().getName(), "receiveData", ex);
	        }
	        break;
	        
    	case TC_SERVER_INFO:
    	{
    		byte[] bytes = new byte[buf.remaining()];
    		buf.get(bytes);
    		// Decoded with the platform charset. trim also strips trailing zero bytes.
    		serverInfo = new String(bytes).trim();
    		break;
    	}
    	
    	case TC_PERMISSIONS:
    	{
    		// clear everything first
    		for (Page p : Page.values())
    		{
    			p.enabled = false;
    		}
    		
	        while (buf.remaining() > 0)
	        {
	        	try
	        	{
					// Unknown page IDs are logged and skipped, and the rest are still applied.
					Page.get(buf.get()).enabled = true;
				}
	        	catch (IllegalArgumentException ex)
	        	{
	        		log.throwing(getClass().getName(), "receiveData", ex);
				}
	        }
	        
	        // now notify all consoles about the permissions change.
		    for (DashFrame console : consoles)
		    {
		    	if (console != null) console.checkPermissions();
		    }
	        break;
    	}
    	
    	case TC_OPEN_URL:
    	{
    		byte[] bytes = new byte[buf.remaining()];
    		buf.get(bytes);
    		String url = new String(bytes).trim();
    		openUrl(url);
    		break;
    	}
    	
    	default:
    		log.warning(String.format("Typecode %X not supported", typeCode));
    		break;
    	}
    }
    
    /**
     * Opens the specified URL using the default browser.
     * @param url the url to open
     */
    private void openUrl(String url)
    {
		log.fine("Openning URL: " + url);
    	try
		{
    		URI uri = new URI(url);
    		String scheme = uri.getScheme();
    		// Only http and https addresses reach the browser. Malformed URLs are caught below.
    		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
    		{
    			log.warning("Unsupported URL scheme: " + url);
    			return;
    		}
    		// On platforms without desktop support this throws, and the exception is caught and
    		// logged.
    		Desktop.getDesktop().browse(uri);
		}
    	catch (Exception ex)
    	{
    		log.log(Level.SEVERE, "Can't open browser", ex);
    	}
    }
}
