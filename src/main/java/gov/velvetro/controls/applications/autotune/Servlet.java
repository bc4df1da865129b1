/*
 * Client side of an XML-RPC link to the autotune servlet. Outgoing calls go through execute, which
 * adds the user and callback details to the argument table, times the call into per-method
 * statistics, and passes the result to return-value listeners on the AWT event thread. Incoming
 * calls arrive through a handler on a static ClientWebServer that every instance shares. Each
 * message for this beam becomes a MessageServletEvent, and its flags are compared with the cached
 * servlet state, so most listener types hear only of changes. Construction makes a prelogin call,
 * and the map it returns supplies the server parameters that the getters read.
 */
package gov.velvetro.controls.applications.autotune;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * This is an object whose methods comprise the RPC interface to the servlet
 */
public class Servlet {
    
    private static final Logger logger=
        Logger.getLogger(Servlet.class.getName());
    /**
     * Static, so one callback server receives messages for every Servlet in the JVM. Its URL and
     * host name go out with every call made by execute.
     */
    private static ClientWebServer webServer=
        new ClientWebServer();
    
    /**
     * Per-method timing statistics, filled by execute and read through getStatAnalysis.
     */
    private final StatisticsList statisticsList=
        new StatisticsList();
    
    /**
     * Holds each registration as a pair of listener type and listener. The dispatch loops match
     * the type by identity, so a listener is reached only for the interface it was registered
     * under. An object implementing several listener interfaces must be added once per interface.
     */
    private final EventListenerList listenerList=
        new EventListenerList();
    
    /**
     * Target of every outgoing call; a new XmlRpcClient is built on it for each call.
     */
    private final URL servletURL;
    
    /**
     * Parameters from the prelogin reply. Assigned last in the constructor, after the handler is
     * registered, and never changed afterwards.
     */
    private final ServerParams serverParams;
    
    /**
     * Instantiate a servlet interface. Used by other classes.
     */
    public Servlet(final String url) throws XmlRpcException, IOException {
        logger.info("Connecting to: "+url);
        
        // An invalid url makes this throw MalformedURLException, which is an IOException, before
        // any handler is registered.
        servletURL=new URL(url);
        
        // Each new Servlet adds a handler under the same "$default" name on the shared static
        // server, and that handler calls back into this instance.
        webServer.addHandler("$default", new XmlRpcHandler() {
            
            public Object execute(final String method, final Vector p) {
                // Only receiveMessage is served; any other method name is rejected with an
                // exception back to the caller.
                if (!"receiveMessage".equals(method))
                    throw new IllegalArgumentException("Unknown client method: "+method);
                
                // The first parameter must be a Hashtable. A message with no beamName entry is
                // treated as meant for this beam.
                final Object beamName=((Hashtable)p.get(0)).get("beamName");
                // A message naming another beam is logged and not dispatched, and the reply is
                // this client's beam name instead of true. For example, if this beam is A and the
                // message names B, the server gets "A" back.
                if (beamName!=null && !getBeamName().equals(beamName)) {
                    logger.warning("Received message for: "+beamName);
                    return getBeamName();
                } else
                    try {
                        // Failures while building or dispatching the event are logged and
                        // swallowed, so the server still receives true.
                        fireServletReceiveMessage(p);
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Exception dispatching server message", ex);
                    }
                    return true;
            }
        });
        
        // Set some properties.
        serverParams=new ServerParams(execute("prelogin"));
    }
    
    /**
     * Registers listeners for xml update messages
     */
    public void addServletListener(UpdateServletListener listener) {
        // EventListenerList does not check for duplicates. Adding the same listener twice makes it
        // notified twice per event, and each remove drops one registration.
        listenerList.add(UpdateServletListener.class, listener);
    }
    
    /**
     * Registers listeners for servlet shutdown messages.
     */
    public void addServletListener(ShutdownServletListener listener) {
        listenerList.add(ShutdownServletListener.class, listener);
    }
    
    
    /**
     * Registers listeners for DAE shutdown messages.
     */
    public void addServletListener(DaeDownServletListener listener) {
        listenerList.add(DaeDownServletListener.class, listener);
    }
    
    
    /**
     * Registers listeners for control file messages.
     */
    public void addServletListener(ControlFileServletListener listener) {
        listenerList.add(ControlFileServletListener.class, listener);
    }
    
    
    /**
     * Registers listeners for auto mode messages.
     */
    public void addServletListener(AutoModeServletListener listener) {
        listenerList.add(AutoModeServletListener.class, listener);
    }
    
    /**
     * Registers listeners for logging messages.
     */
    public void addServletListener(LoggingServletListener listener) {
        listenerList.add(LoggingServletListener.class, listener);
    }
    
    
    /**
     * Registers listeners for reading data messages.
     */
    public void addServletListener(ReadingDataServletListener listener) {
        listenerList.add(ReadingDataServletListener.class, listener);
    }
    
    /**
     * Registers listeners for server alert messages.
     */
    public void addServletListener(ServerAlertServletListener listener) {
    	listenerList.add(ServerAlertServletListener.class, listener);
    }
    
    /**
     * Registers listeners for servlet return value messages. These listeners
     * are notified of the return value of every remote call to the servlet.
     */
    public void addServletListener(ServletReturnValueListener listener) {
        listenerList.add(ServletReturnValueListener.class, listener);
    }
    
    /**
     * Removes update message servlet listeners.
     */
    public void removeServletListener(UpdateServletListener listener) {
        listenerList.remove(UpdateServletListener.class, listener);
    }
    
    
    /**
     * Removes servlet shutdown listeners.
     */
    public void removeServletListener(ShutdownServletListener listener) {
        listenerList.remove(ShutdownServletListener.class, listener);
    }
    
    
    /**
     * Removes DAE shutdown listeners.
     */
    public void removeServletListener(DaeDownServletListener listener) {
        listenerList.remove(DaeDownServletListener.class, listener);
    }
    
    
    /**
     * Removes control file listeners.
     */
    public void removeServletListener(ControlFileServletListener listener) {
        listenerList.remove(ControlFileServletListener.class, listener);
    }
    
    
    /**
     * Removes logging listeners.
     */
    public void removeServletListener(LoggingServletListener listener) {
        listenerList.remove(LoggingServletListener.class, listener);
    }
    
    
    /**
     * Removes reading data listeners.
     */
    public void removeServletListener(ReadingDataServletListener listener) {
        listenerList.remove(ReadingDataServletListener.class, listener);
    }
    
    /**
     * Removes server alert listeners.
     */
    public void removeServletListener(ServerAlertServletListener listener) {
    	listenerList.remove(ServerAlertServletListener.class, listener);
    }
    
    /**
     * Removes auto mode listeners.
     */
    public void removeServletListener(AutoModeServletListener listener) {
        listenerList.remove(AutoModeServletListener.class, listener);
    }
    
    /**
     * Removes servlet return value listeners.
     */
    public void removeServletListener(ServletReturnValueListener listener) {
        listenerList.remove(ServletReturnValueListener.class, listener);
    }
    
    /**
     * Fires an event after parsing a hashtable received from the server.
     */
    private void fireServletReceiveMessage(final Object o) throws XmlRpcException, IOException, DeviceName.CannotParseException {
        // The event is built once, and the same instance goes to every listener notified for this
        // message.
        final MessageServletEvent servletEvent=
            new MessageServletEvent(this, o);
        
        // Set current
        shutdown=servletEvent.getShutdown();
        // Each old value is kept so the loop below can detect a transition. Down means the message
        // carried a non-null shutdown or lost-connection object.
        final boolean oldServletDown=servletDown;
        servletDown=(shutdown!=null);
        
        daqConnectionLost=servletEvent.getDaqConnectionLost();
        final boolean oldDAEDown=daeDown;
        daeDown=(daqConnectionLost!=null);

        // Compared by reference below, so a different ControlFile instance counts as a change even
        // when its contents match.
        final ControlFile oldControlFile=controlFile;
        controlFile=servletEvent.getControlFile();
        
        final boolean oldAutoMode=autoMode;
        autoMode=servletEvent.isAutoMode();
        
        final boolean oldLogMode=logging;
        logging=servletEvent.isEnableLog();
        
        // Types sit at even indexes and listeners at odd ones. Walking from the end notifies the
        // most recently added listener first. The array is a snapshot, because add and remove
        // replace it rather than change it.
        final Object[] lst=listenerList.getListenerList();
        for (int idx=lst.length-2; idx>=0; idx-=2) {
            // State listeners fire only on a transition. Example: servletDown starts true, so a
            // first message with no shutdown object turns it false and notifies shutdown
            // listeners. Later messages without one notify them no more until a message carries a
            // shutdown object.
            if (daeDown!=oldDAEDown && lst[idx]==DaeDownServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            if (servletDown!=oldServletDown && lst[idx]==ShutdownServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            if (controlFile!=oldControlFile && lst[idx]==ControlFileServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            if (autoMode!=oldAutoMode && lst[idx]==AutoModeServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            if (logging!=oldLogMode && lst[idx]==LoggingServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            // Reading-data and server-alert listeners are notified on every message that carries
            // that payload, whether or not any state changed.
            if (servletEvent.getReadingData()!=null && lst[idx]==ReadingDataServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            if (servletEvent.getServerAlert()!=null && lst[idx]==ServerAlertServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
            // Update listeners receive every message that reaches this method.
            if (lst[idx]==UpdateServletListener.class) {
                invokeServletReceiveMessage(((ServletListener)lst[idx+1]), servletEvent);
            }
        }
    }

    /**
     * Invokes ServletListener interface on the event thread.
     */
    private void invokeServletReceiveMessage(final ServletListener listener, final MessageServletEvent servletEvent) {
        // invokeLater only queues the call, so this catch sees only scheduling failures. An
        // exception thrown by the listener happens later on the event thread and is not caught
        // here.
        try {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    listener.servletReceiveUpdate(servletEvent);
                }
            });
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception dispatching server message", ex);
        }
    }
    
    /**
     * Builds a ValueServletEvent with data fields specified by parameters.
     */
    private ValueServletEvent getServletEvent(final String method, final Object params, final Object value) {
        // Hashtable rejects null values, so the method, params and value must all be non-null.
        final Hashtable h=new Hashtable();
        h.put("remoteMethod", method);
        h.put("servletURL", servletURL.toString());
        h.put("remoteParameters", params);
        h.put("returnValue", value);
        return new ValueServletEvent(this, h);
    }
    
    /**
     * Fires a ValueServletEvent.
     */
    private void fireServletReceiveValue(final String method, final Object params, final Object value) {
        final ValueServletEvent valueServletEvent=
            getServletEvent(method, params, value);
        
        // Only listeners added through the ServletReturnValueListener overload are notified, and
        // each one gets the same event.
        final Object[] lst=listenerList.getListenerList();
        for (int idx=lst.length-2; idx>=0; idx-=2) {
            if (lst[idx]==ServletReturnValueListener.class) {
                invokeServletReceiveValue(((ServletReturnValueListener)lst[idx+1]),
                    valueServletEvent);
            }
        }
    }
    
    /**
     * Invokes ServletReturnValueListener interface on the event thread.
     */
    private void invokeServletReceiveValue(final ServletReturnValueListener listener, final ValueServletEvent valueServletEvent) {
        try {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    listener.servletReceiveValue(valueServletEvent);
                }
            });
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception dispatching server message", ex);
        }
    }
    
    
    /**
     * Execute a function and return result. If log is set to true a statistics
     * message will be sent to the logs. Results are dispatched on the event
     * thread.
     */
    private Object execute(final String method, final Hashtable<Object, Object> args, final boolean log) throws XmlRpcException, IOException {
        // The caller's table is changed in place, so a table passed to commitAuto comes back with
        // userName, url and hostName added. The autotune.user system property must be set, because
        // Hashtable rejects a null value.
        final Hashtable<Object, Object> optionArgs=args;
        optionArgs.put("userName", System.getProperty("autotune.user"));
        optionArgs.put("url", webServer.getURL().toString());
        optionArgs.put("hostName", webServer.getHostName());
        
        // Apache XML-RPC takes positional parameters as a Vector; here the whole argument table is
        // the single parameter.
        final Vector params=new Vector();
        params.add(optionArgs);
        
        // Timing starts after the arguments are built, so the delta covers only the remote call.
        final Duration duration=new Duration();
        // A new client is made for each call. A failure throws here, before any statistics are
        // recorded or listeners notified.
        final Object value=new XmlRpcClient(servletURL).execute(method, params);
        final StatAnalysis analysis=statisticsList.getStatAnalysis(method);
        // Each successful call adds its elapsed milliseconds to the StatAnalysis for its method
        // name, which is created on first use.
        analysis.add(duration.getDelta());
        if (log)
            logger.info(method+": "+duration+" ("+analysis+")");
        
        // Return-value listeners see the full parameter Vector, including the added user and
        // callback entries.
        fireServletReceiveValue(method, params, value);
        return value;
    }
    
    private Object execute(final String method, final Hashtable<Object, Object> args) throws XmlRpcException, IOException {
        return execute(method, args, true);
    }
    
    private Object executeNoLog(final String method, final Hashtable<Object, Object> args) throws XmlRpcException, IOException {
        return execute(method, args, false);
    }
    
    /**
     * Uses a fresh empty table, so no argument entries carry over between calls.
     */
    private Object execute(final String method) throws XmlRpcException, IOException {
        return execute(method, new Hashtable<Object, Object>());
    }
    
    // Current servlet state.
    private boolean servletDown=true;
    /**
     * These fields cache the last state seen in a server message, and fireServletReceiveMessage
     * compares against them. Starting with auto mode and logging true means a first message
     * reporting false notifies those listeners.
     */
    private boolean daeDown=false;
    private ControlFile controlFile=null;
    private boolean autoMode=true;
    private boolean logging=true;
    /**
     * Last shutdown and lost-connection objects taken from a message; non-null means the matching
     * down flag is set.
     */
    private Object shutdown=null;
    private Object daqConnectionLost=null;
    
    public boolean isAdmin() {
    	// False when the key is missing. Boolean.valueOf gives true only for the text "true", in
    	// any letter case.
    	return serverParams.getBoolean("admin");
    }
    
    public int getTardyBPMHeartcheck() {
        // getInt returns -1 for a missing key, so the 5000 ms default applies then, and also when
        // the server itself sends -1.
        final int n=serverParams.getInt("autotune.tardyBPMHeartcheck");
        return (n==-1 ? 5000 : n);
    }
    
    public int getTardyBPMHeartbeat() {
        final int n=serverParams.getInt("autotune.tardyBPMHeartbeat");
        // The default is 10*60*1000 = 600000 ms, which is ten minutes.
        return (n==-1 ? 10*60*1000 : n);
    }
    
    public int getTardyTime() {
        // No default here: a missing key gives -1, and a non-numeric value throws
        // NumberFormatException.
        return serverParams.getInt("autotune.tardyTime");
    }
    
    public int getTardyHeartbeat() {
        return serverParams.getInt("autotune.tardyHeartbeat");
    }
    
    public int getTardyHeartcheck() {
        return serverParams.getInt("autotune.tardyHeartcheck");
    }
    
    public String getTitleString() {
        // Null when the key is missing.
        return serverParams.getString("autotune.titleString");
    }
    
    public int getHistSaveTime() {
        return serverParams.getInt("autotune.histSaveTime");
    }
    
    
    /**
     * Gets the name of this beam.
     */
    public String getBeamName() {
        // Also used by the message handler to filter messages by beam. Null when the key is
        // missing.
        return serverParams.getString("autotune.beamName");
    }
    
    /**
     * Gets the name of this server.
     */
    public String getServerName() {
        return serverParams.getString("autotune.serverName");
    }
    
    public boolean supportsDBImport() {
        return serverParams.getBoolean("autotune.supportsDBImport");
    }
    
    /**
     * Authenticates user with servlet.
     */
    public Object login() throws XmlRpcException, IOException {
        return execute("login");
    }
    
    /**
     * Gets the active ControlFile.
     */
    public Object getActiveFile() throws XmlRpcException, IOException {
        return execute("getActiveFile");
    }
    
    /**
     * Gets a control file index.
     */
    public Object getControlFileIndex() throws XmlRpcException, IOException {
        return execute("getControlFileIndex");
    }
    
    
    /**
     * Loads a given control file by file id.
     */
    public Object loadControlFile(final int fileId) throws XmlRpcException, IOException {
        // XML-RPC structs travel as Hashtables; the id is boxed as an Integer.
        final Hashtable args=new Hashtable();
        args.put("fileId", new Integer(fileId));
        return execute("loadControlFile", args);
    }
    
    /**
     * Undeletes a control file.
     */
    public Object unDeleteControlFile(final int fileId) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("fileId", new Integer(fileId));
        return execute("unDeleteControlFile", args);
    }
    
    /**
     * Deletes a control file.
     */
    public Object deleteControlFile(final int fileId) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("fileId", new Integer(fileId));
        return execute("deleteControlFile", args);
    }
    
    /**
     * Clears the "caution" property for a control file.
     */
    public Object clearCaution(final int fileId) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("fileId", new Integer(fileId));
        return execute("clearCaution", args);
    }
    
    /**
     * Sets the "caution" property for a control file.
     */
    public Object setCaution(final int fileId, final String caution) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("fileId", new Integer(fileId));
        args.put("caution", caution);
        return execute("setCaution", args);
    }
    
    /**
     * Gets a file by file id.
     */
    public Object getFile(final int fileId) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("fileId", new Integer(fileId));
        return execute("getFile", args);
    }
    
    /**
     * Gets the history.
     */
    public Object getHistory() throws XmlRpcException, IOException {
        return execute("getHistory");
    }
    
    public Object saveFile(final Object controlFile, final int prevFile) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("controlFile", controlFile);
        args.put("prevFile", new Integer(prevFile));
        return execute("saveFile", args);
    }
    
    public Object commitAuto(final Hashtable args) throws XmlRpcException, IOException {
        return execute("commitAuto", args);
    }

    public Object enableAutoMode() throws XmlRpcException, IOException {
        // The cached flag is set before the call. A later message reporting auto mode on is then
        // not a change and does not notify auto-mode listeners. The flag stays set even if the
        // call throws.
        autoMode=true;
        return execute("enableAutoMode");
    }
    
    public Object disableAutoMode() throws XmlRpcException, IOException {
        autoMode=false;
        return execute("disableAutoMode");
    }
    
    public Object getConsoleUserList() throws XmlRpcException, IOException {
        return execute("getConsoleUserList");
    }
    
    public Object getAutotuneUserList() throws XmlRpcException, IOException {
        return execute("getAutotuneUserList");
    }
    
    public Object makePeonUsers(final String[] userNames) throws XmlRpcException, IOException {
        final Vector names=new Vector();
        // Apache XML-RPC sends arrays as Vectors, so the names are copied in array order.
        for (final String name : userNames)
            names.add(name);
        
        final Hashtable args=new Hashtable();
        args.put("users", names);
        
        return execute("makePeonUsers", args);
    }
    
    public Object makeAdminUsers(final String[] userNames) throws XmlRpcException, IOException {
        final Vector names=new Vector();
        for (final String name : userNames)
            names.add(name);
        
        final Hashtable args=new Hashtable();
        args.put("users", names);
        
        return execute("makeAdminUsers", args);
    }
    
    public Object getLogFile(final Date date) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        // The time goes as a decimal string of epoch milliseconds; a 32-bit XML-RPC int could not
        // hold that value.
        args.put("date", String.valueOf(date.getTime()));
        return execute("getLogFile", args);
    }
    
    public Object getLogFileIndex(final Date date, final int max) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("date", String.valueOf(date.getTime()));
        args.put("count", new Integer(max));
        return execute("getLogFileIndex", args);
    }
    
    public Object getLogFileIndexRefresh(final Date date) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("date", String.valueOf(date.getTime()));
        return execute("getLogFileIndexRefresh", args);
    }
    
    public Object setBefore(final Date date) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("date", String.valueOf(date.getTime()));
        return execute("setBefore", args);
    }
    
    public Object setAfter(final Date date) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("date", String.valueOf(date.getTime()));
        return execute("setAfter", args);
    }
    
    public Object enableLog() throws XmlRpcException, IOException {
        return execute("enableLog");
    }
    
    public Object disableLog() throws XmlRpcException, IOException {
        return execute("disableLog");
    }
    
    public Object saveHistogramProperties(final Hashtable<Object, Object> defaults, final Hashtable<Object, Object>[] panels) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("defaults", defaults);
        // The panel array is wrapped in a Vector so it is sent as an XML-RPC array.
        args.put("panels", new Vector(Arrays.asList(panels)));
        return execute("saveHistogramProperties", args);
    }
    
    public Object loadHistogramProperties() throws XmlRpcException, IOException {
        return execute("loadHistogramProperties");
    }
    
    public Object getImportFileNames() throws XmlRpcException, IOException {
        return execute("getImportFileNames");
    }
    
    public Object getImportFileMatrix(final String fileNameKey) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("filename", fileNameKey);
        return execute("getImportFileMatrix", args);
    }
    
    public Object setOutOfService(final Vector<?> data) throws XmlRpcException, IOException {
        final Hashtable args=new Hashtable();
        args.put("devices", data);
        return execute("setOutOfService", args);
    }
    
    public Object getOutOfService() throws XmlRpcException, IOException {
        return execute("getOutOfService");
    }
    
    
    /**
     * Gets the statistical analyzer for a given method.
     */
    public StatAnalysis getStatAnalysis(final String method) {
        // For a method that was never called, this creates an empty analysis rather than returning
        // null.
        return statisticsList.getStatAnalysis(method);
    }
    
    /**
     * Measures elapsed time and formats it
     * as a string.
     */
    private static class Duration {
        /**
         * The start time is taken when the Duration is constructed.
         */
        private final long start=System.currentTimeMillis();
        
        public Duration() {}
        
        /**
         * Formats a time interval in milliseconds as a string.
         */
        private static String format(final long delta) {
            final StringBuilder sb=new StringBuilder();
            // Each larger unit appears only once the delta reaches it, and zero parts of larger
            // units still print. Example: 90061001 ms gives 1d, then 3661001 ms gives 1h, then
            // 61001 ms gives 1m, then 1001 ms gives 1.001s, so "1d1h1m1.001s". And 86400000 gives
            // "1d0h0m0s".
            if (delta>=24*60*60*1000)
                sb.append(delta/(24*60*60*1000)+"d");
            if (delta>=60*60*1000)
                sb.append((delta%(24*60*60*1000))/(60*60*1000)+"h");
            if (delta>=60*1000)
                sb.append((delta%(60*60*1000))/(60*1000)+"m");
            // Seconds always appear, with up to three decimals. For example, 1500 ms gives "1.5s".
            sb.append(new DecimalFormat("0.###s")
                .format(((double)(delta%(60*1000)))/1000d));
            return sb.toString();
        }
        
        public long getDelta() {
            return System.currentTimeMillis()-start;
        }
        
        @Override()
        public String toString() {
            // The time is measured again at each call, so this is slightly later than a getDelta
            // taken before it.
            return format(System.currentTimeMillis()-start);
        }
        
    }
    
    /**
     * List of statistical data associated with method calls
     */
    private static class StatisticsList {
        
        private final Map<String, StatAnalysis> map=
            new HashMap<String, StatAnalysis>();
        
        public StatisticsList() {}
        
        /**
         * Gets the statistician associated with a method.
         */
        public StatAnalysis getStatAnalysis(final String method) {
            // Analyses are created lazily and kept for the life of this Servlet.
            StatAnalysis analysis=map.get(method);
            if (analysis==null) {
                analysis=new StatAnalysis();
                map.put(method, analysis);
            }
            return analysis;
        }
    }
    
    /**
     * The Server Parameter class holds Autotune and other
     * user Parameters.
     */
    private static class ServerParams {
        
        private final Map<String, String> map=new HashMap<String, String>();
        
        public ServerParams(final Object o) {
        	// The prelogin reply must be a Map. Null values are skipped, so those keys read as
        	// missing, and every other value is stored as its toString text.
        	final Map m=(Map)o;
        	for (final Object key : m.keySet()) {
        		final Object val=m.get(key);
        		if (val!=null)
        			map.put(key.toString(), val.toString());
        	}
        }
        
        public boolean getBoolean(final String key) {
        	final String value=map.get(key);
        	return value==null ? false : Boolean.valueOf(value);
        }
        
        public int getInt(final String key) {
        	final String value=map.get(key);
        	// Returns -1 when the key is missing. Text that is not an integer throws
        	// NumberFormatException.
        	return value==null ? -1 : Integer.parseInt(value);
        }
        
        public String getString(final String key) {
        	final String value=map.get(key);
        	return value==null ? null : value;
        }
    }
    
}
