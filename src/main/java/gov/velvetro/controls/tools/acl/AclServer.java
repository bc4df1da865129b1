/*
 * Serves remote calls over Java RMI on port 2005. create binds one instance as "aclserver", and
 * connect or reconnect look it up from a client, keeping the node name in a static field. Each
 * reading method builds a data event and a request item, then hands them to a Job with the chosen
 * data source and returns the Job's deviceValue. The wait methods block the caller on a lock
 * object that an observer notifies when its event fires, or until the timeout passes. The error
 * helpers convert between AcnetError tokens, codes and texts, and the channel 13 methods query
 * notices.v_notify and turn each row into a message string.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerFoundLoggedDevice;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DownloadSource;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Extending UnicastRemoteObject exports each new instance for remote calls as soon as it is
 * constructed, which is why the constructor can throw RemoteException.
 */
public class AclServer extends UnicastRemoteObject implements AclInterface, DbServer.Constants {
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned inside the rebind argument in create, so it holds the new server even when binding
	 * then fails; it stays null only if the constructor throws.
	 */
	static AclServer instance;
	/**
	 * One DaqUser, named "acluser", is passed to every Job and wait job that this server starts.
	 */
	DaqUser daqUser = DaqUser.get("acluser");
	/**
	 * Static, so it is shared by every caller in the JVM; reconnect uses the last node that
	 * connect looked up successfully, and before any connect it builds the URL
	 * "//null:2005/aclserver".
	 */
	static String currentNodeName = null;
	/**
	 * Filled together with loggerNodes by readLoggerNamesAndNodes; index i in both arrays
	 * describes the same logger source.
	 */
	String[] loggerNames = null;
	String[] loggerNodes = null;
	
    SimpleDateFormat channel13DateFormat = new SimpleDateFormat ("dd MMM yyyy HH:mm:ss"); 			 // to be used only for time in notify database format of some messages in db //
	/**
	 * Each row's url_location is appended directly to this prefix with no separator, so
	 * url_location must begin with its own path.
	 */
	String channel13Host = "http://notify.example";
	
	public AclServer() throws RemoteException { super(); }
	
	/**
	 * The node name is stored only after Naming.lookup returns, so a failed lookup leaves the
	 * previous node in place for reconnect.
	 */
	public static AclInterface connect(String nodeName) throws MalformedURLException, RemoteException, NotBoundException {
		String url = "//" + nodeName + ":2005/aclserver";
		AclInterface a = (AclInterface)Naming.lookup(url);
		currentNodeName = nodeName;
		return a;
	}
	
	public static AclInterface reconnect() throws MalformedURLException, RemoteException, NotBoundException {
		return connect(currentNodeName);
	}

	/**
	 * "//:2005/aclserver" names the local host; rebind replaces any earlier binding under that
	 * name. Any failure is printed, and the method still returns instance.
	 */
	public static AclServer create() {
	    try {
	        java.rmi.Naming.rebind("//:2005/aclserver", 
				   instance = new AclServer());
	        System.out.println("ACL server successfully bound");
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return instance;
	}
		
	/**
	 * Blocks until clock event evg fires or timeout milliseconds pass, returning null on the event
	 * and the CLIB_TIMEOUT error otherwise. A timeout of 0 waits with no limit, as Object.wait
	 * does.
	 */
	public ErrorValue eventWait(int evg, long timeout) {
		Object sig = new Object();
		SignaledDataEventObserver observer = new SignaledDataEventObserver(sig);
		(new ClockEvent(evg)).addObserver(observer);
		// The observer is registered before the wait begins, so the event can fire first. The
		// wait is then skipped, because timedOut is already false, and the call returns null.
		synchronized(sig) {
			// A negative timeout or an interrupt is swallowed here; timedOut then stays true
			// unless the observer has already run, so the call reports a timeout.
			try { if (observer.timedOut) sig.wait(timeout); } catch(Exception e) {}
		}
		return observer.timedOut ? getErrorValue("CLIB_TIMEOUT") : null;
	}
	
	/**
	 * Maps edge 0 to 6 onto a one-byte state mask. Edges 3 and 5 reuse the masks of 2 and 4 but
	 * shift the state index: for example, edge 3 with index 7 waits on index 8 with mask 0x10. Any
	 * other edge returns CLIB_TIMEOUT at once, without registering an observer.
	 */
	public ErrorValue stateWait(String device, int index, long offset, int edge, long timeout) throws RemoteException {
		Object sig = new Object();
		SignaledDataEventObserver observer = new SignaledDataEventObserver(sig);
		int bits;
		switch(edge) {
		case 0:
		    bits = 1;
		    break;
		case 1:
		    bits = 0x2;
		    break;
		case 2:
		    bits = 0x10;
		    break;
		case 3:
		    bits = 0x10;
		    index++;
		    break;
		case 4:
		    bits = 0x8;
		    break;
		case 5:
		    bits = 0x8;
		    index--;
		    break;
		case 6:
		    bits = 0x4;
		    break;
		default:
		    return getErrorValue("CLIB_TIMEOUT");
		}
		(new StateEvent(device, index, offset, (byte)bits)).addObserver(observer);
		synchronized(sig) {
			try { if (observer.timedOut) sig.wait(timeout); } catch(Exception e) {}
		}
		return observer.timedOut ? getErrorValue("CLIB_TIMEOUT") : null;
	}
	
	
	/**
	 * timedOut starts true and is cleared only under the signal lock. Because the wait methods
	 * read it while holding the same lock, they see the change. update ignores both event
	 * arguments, so any call counts as the event.
	 */
	class SignaledDataEventObserver implements DataEventObserver {
		Object signal;
		boolean timedOut = true;
		SignaledDataEventObserver(Object signal) { this.signal = signal; }
		public void update(DataEvent e, DataEvent o) {
			synchronized(signal) {
				timedOut = false;
				signal.notify();
			}
		}
	}
	
	/**
	 * DeviceMinMaxWaitJob does the waiting and builds the result; this method only adds the shared
	 * daqUser.
	 */
	public ErrorValue deviceWait(String device, double min, double max, String mode, long timeout) throws RemoteException {
		return (new DeviceMinMaxWaitJob(daqUser, device, min, max, mode)).start(timeout); 
	}

	public ErrorValue deviceCompareWait(String device1, String device2, long timeout) throws RemoteException {
		return (new DeviceCompareWaitJob(daqUser, device1, device2)).start(timeout);
	}


    /**
     * The error value is built from the code that textToErrorCode returns for the token; if that
     * conversion throws, the method returns null.
     */
    public ErrorValue getErrorValue(String token) {
		try {
			int errorCode = AcnetError.textToErrorCode(token);
			return new ErrorValue(null,  new Integer(errorCode), token);
		} catch (Exception e) { return null; }
	}
    
	/**
	 * Zero means no error and gives null. A nonzero code gets its text, or its numeric text form
	 * when the text lookup throws.
	 */
	public ErrorValue getErrorValue(int errorCode) {
		if (errorCode != 0) {
			try { return new ErrorValue(errorCode, AcnetError.errorCodeToText(errorCode)); }
			catch (Exception e) { return new ErrorValue(errorCode, AcnetError.errorCodeToNumericText(errorCode)); }
		}
		return null;
	}
    
	/**
	 * A null event string, or one that DataEventFactory cannot parse, falls back to a single
	 * immediate reading. The result is read from the Job's deviceValue field as soon as its
	 * constructor returns.
	 */
	public DeviceValue getDeviceValueFromAccelerator(DeviceValueParams p) throws RemoteException {
	    DataEvent ev;
		try { ev = ((p.event == null) ? new OnceImmediateEvent() : DataEventFactory.stringToEvent(p.event)); }
		catch (Exception e) { ev = new OnceImmediateEvent(); }
	    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
	    adi.addDevice(p.deviceRequest);
		return (new Job(daqUser, p, new AcceleratorSource(), adi, ev)).deviceValue; 
	}
	
	/**
	 * Identical to getDeviceValueFromAccelerator except that the reading comes from a
	 * DownloadSource.
	 */
	public DeviceValue getDeviceValueFromDatabase(DeviceValueParams p) throws RemoteException {
	    DataEvent ev;
		try { ev = ((p.event == null) ? new OnceImmediateEvent() : DataEventFactory.stringToEvent(p.event)); }
		catch (Exception e) { ev = new OnceImmediateEvent(); }
	    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
	    adi.addDevice(p.deviceRequest);
		return (new Job(daqUser, p, new DownloadSource(), adi, ev)).deviceValue; 
	}
	
	/**
	 * Opens the "SaveFile" saved source at the given timestamp. Any exception while opening it or
	 * running the Job becomes a ReadingValue that carries error code 528 instead of being thrown.
	 */
	public DeviceValue getDeviceValueFromSaveRestoreFile(DeviceValueParams p, int timestamp) throws RemoteException {
	    DataEvent ev;
		try { ev = ((p.event == null) ? new OnceImmediateEvent() : DataEventFactory.stringToEvent(p.event)); }
		catch (Exception e) { ev = new OnceImmediateEvent(); }
	    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
	    adi.addDevice(p.deviceRequest);
		Job j;
		DataSource ds;
		try {
			ds = new SavedDataSource("SaveFile", timestamp, false, true);
			j = new Job(daqUser, p, ds, adi, ev);
			return j.deviceValue;
		}
		catch (Exception e) { return new ReadingValue(null, 0.0, getErrorValue(528)); }
	}
	
	/**
	 * Stores each usage row twice: under name_key as a decimal string and under the lowercased
	 * name, both mapping to the trimmed name. For example, the row (3, "Foo ") gives "3"→"Foo" and
	 * "foo"→"Foo". Later duplicate keys overwrite earlier ones, and the connection is closed in
	 * finally even when the query throws.
	 */
	public Hashtable<String,String> getSdaUsageTable() throws RemoteException, SQLException {
		Hashtable<String,String> ht = new Hashtable<String,String>();
		DbServer dbsrdb = DbServer.getDbServer("srdb");
		Connection conn = dbsrdb.getConnection();
		try {
		    Statement stmt = conn.createStatement();
			String sql = "select distinct * from srdb.usage";
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next()) {
				String i = Integer.toString(rs.getInt("name_key"));
				String s = rs.getString("name").trim();
				ht.put(i, s);
				ht.put(s.toLowerCase(), s);
			}
			return ht;
		}
		finally { conn.close(); }
	}
	
	/**
	 * Groups cases by lowercased usage name. Inside each group a case is found either by its
	 * lowercased name or by its order_no as text, and both give the order_no. For example, usage
	 * "Beam" with case "Start" and order_no 2 gives ht["beam"] = {"start"→2, "2"→2}.
	 */
	public Hashtable<String,Hashtable<String,Integer>> getSdaCaseTableByUsage() throws RemoteException, SQLException {
		Hashtable<String,Hashtable<String,Integer>> ht = new Hashtable<String,Hashtable<String,Integer>>();
		DbServer dbsrdb = DbServer.getDbServer("srdb");
		Connection conn = dbsrdb.getConnection();
		try {
		    Statement stmt = conn.createStatement();
			String sql = "select C.name as caseName, U.name as usageName, order_no, usage_no, order_no from srdb.case_table as C, srdb.usage as U where C.usage_no=U.name_key";
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next()) {
				String u = rs.getString("usageName").trim().toLowerCase();
				Hashtable<String,Integer> h = ht.get(u);
				// The first row seen for a usage creates that usage's inner table.
				if (h == null) {
					h = new Hashtable<String,Integer>();
					ht.put(u, h);
				}
				Integer caseAlias = new Integer(rs.getInt("order_no"));
				h.put(rs.getString("caseName").trim().toLowerCase(), caseAlias);
				h.put(caseAlias.toString(), caseAlias);
			}
			return ht;
		}
		finally { conn.close(); }
	}

	/**
	 * Selects the saved set with a condition built from the three aliases; for example, 10, 2 and
	 * 1 give "file_alias=10 and collection_alias=2 and set_alias=1". A null result becomes a
	 * ReadingValue with error 528. Job failures are rethrown as RuntimeException wrapping the
	 * cause, whereas the save-file method returns an error value.
	 */
	public DeviceValue getDeviceValueFromSda(DeviceValueParams p, int fileAlias, int collAlias, int set, String source) throws RuntimeException {
		System.out.println(p.deviceRequest + " " + fileAlias + " " + collAlias + " " + set + " " + source);
	    DataEvent ev = new SavedDataEvent("file_alias="+fileAlias+" and collection_alias="+collAlias+" and set_alias="+set, true);
	    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
	    adi.addDevice(p.deviceRequest);
		Job j;
		DataSource ds;
		try {
			ds = new SavedDataSource(source);
			j = new Job(daqUser, p, ds, adi, ev);
			return (j.deviceValue != null) ? j.deviceValue : (new ReadingValue(null, 0.0, getErrorValue(528)));
		}
		catch (Exception e) { throw new RuntimeException("Job error", e); }
	}
	
	/**
	 * With no logger named, uses the source that logs the device at the fastest repeat rate;
	 * otherwise it uses the logger whose node or name matches. No match gives LJ_NO_SUCH.
	 */
	public DeviceValue getDeviceValueFromDataLogger(DeviceValueParams p, java.util.Date t1, String loggerNameOrNode, int timeWindow)
	{
		DataSource ds = null;
		if (loggerNameOrNode == null)
			ds = getFastestLoggingSource(p.deviceRequest);
		else
			ds = getLoggingSource(p.deviceRequest, loggerNameOrNode);
		if (ds == null) {
			return new ReadingValue(null, 0.0, getErrorValue("LJ_NO_SUCH")); 
		}
		DataLoggerPlotRequest dlpr = new DataLoggerPlotRequest(p.deviceRequest, null);
		// The window runs from t1 for timeWindow seconds, or up to now when timeWindow is -1; for
		// example, 60 gives t2 = t1 + 60000 ms. Multiplying by 1000L keeps the product in long
		// arithmetic.
		java.util.Date t2 = (timeWindow == -1) ? (new java.util.Date()) : (new java.util.Date(t1.getTime() + timeWindow * 1000L));
		DeltaTimeEvent ev = new DeltaTimeEvent(t1, t2);
		System.out.println("t1 = " + t1);
		System.out.println("t1 = " + t1.getTime());
		Job j = new Job(daqUser, p, ds, dlpr, ev);
		return j.deviceValue;
	}
	
	/**
	 * Both getters load lazily through the same reader, which fills both arrays; an empty logger
	 * list gives empty arrays, not null, so the read happens only once.
	 */
	public String[] getLoggerNames() {
		if (loggerNames == null)
			readLoggerNamesAndNodes();
		return loggerNames;
	}
	
	public String[] getLoggerNodes() {
		if (loggerNodes == null)
			readLoggerNamesAndNodes();
		return loggerNodes;
	}
	
	void readLoggerNamesAndNodes() {
		// Walks loggerNodesByName and records the node and name of each source at matching
		// positions.
		Iterator it = DataLoggerSource.loggerNodesByName();
		ArrayList<String> nodes = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		while(it.hasNext()) {
			DataLoggerSource ds = (DataLoggerSource)it.next();
			nodes.add(ds.getNodeName());
			names.add(ds.getName());
		}
		loggerNodes = new String[nodes.size()];
		nodes.toArray(loggerNodes);
		loggerNames = new String[names.size()];
		names.toArray(loggerNames);
	}
	
	
	/**
	 * Returns the source for the first search hit whose node name or logger name equals the
	 * argument, ignoring case. If resolving a hit throws, the search moves on to later hits, and
	 * it returns null when none resolves. The argument must not be null.
	 */
	DataSource getLoggingSource(String device, String nodeOrLoggerName) {
		List<DataLoggerFoundLoggedDevice> loggingData = DataLoggerSource.search(device);
		Iterator<DataLoggerFoundLoggedDevice> it = loggingData.iterator();
		AcnetNodeInfo anl = null;
		while(it.hasNext()) {
			DataLoggerFoundLoggedDevice dsfld = it.next();
			if (nodeOrLoggerName.compareToIgnoreCase(dsfld.getNodeName()) == 0 || nodeOrLoggerName.compareToIgnoreCase(dsfld.getLoggerName()) == 0) {
				try {
					anl = dsfld.getNodeInfo();
					return DataLoggerSource.getByNode(anl.getTrunk(), anl.getNode());
				}
				catch(Exception e) { }
			}
		}
		return null;
	}
	
	/**
	 * Considers only hits logged on a repeating DeltaTimeEvent and keeps the one with the smallest
	 * repeat rate; on a tie the earlier hit wins. Hits whose event string fails to parse are
	 * skipped.
	 */
	DataSource getFastestLoggingSource(String device) {
		List<DataLoggerFoundLoggedDevice> loggingData = DataLoggerSource.search(device);
		Iterator<DataLoggerFoundLoggedDevice> it = loggingData.iterator();
		long minPeriod = Long.MAX_VALUE;
		DataLoggerFoundLoggedDevice foundDevice = null;
		while(it.hasNext()) {
			DataLoggerFoundLoggedDevice dsfld = it.next();
			try {
				DataEvent e = DataEventFactory.stringToEvent(dsfld.getEventString());
				if ((e instanceof DeltaTimeEvent) && e.isRepetitive()) {
					long period = ((DeltaTimeEvent)e).getRepeatRate();
					if (period < minPeriod) {
						minPeriod = period;
						foundDevice = dsfld;
					}
				}
			}
			catch(Exception e) { }
		}
		// With no qualifying hit foundDevice is still null, so the exception from it is printed
		// and null is returned.
		try {
			System.out.println("fastest node for " + device + " = " + foundDevice.getNodeName());
			AcnetNodeInfo anl = foundDevice.getNodeInfo();
			return DataLoggerSource.getByNode(anl.getTrunk(), anl.getNode());
		}
		catch(Exception e) { e.printStackTrace(); }
		return null;
	}
	
	public int getErrorCode(int facility, int errorNumber) {
		return AcnetError.facilityErrorToErrorCode(facility, errorNumber);
	}

	/**
	 * An invalid code and a failed lookup both return the CBS_NO_SUCH error value instead of text,
	 * which is why the return type is the common Value type.
	 */
	public Value getErrorText(int errorCode) {
		try { if (AcnetError.validError(errorCode)) return new StringValue(null, AcnetError.errorCodeToText(errorCode));
		}
		catch (Exception e) { }
		return getErrorValue("CBS_NO_SUCH");
	}

	/**
	 * Same contract as getErrorText, but returns the verbose text.
	 */
	public Value getErrorVerboseText(int errorCode) {
		try { if (AcnetError.validError(errorCode)) return new StringValue(null, AcnetError.errorCodeToVerboseText(errorCode));
		}
		catch (Exception e) { }
		return getErrorValue("CBS_NO_SUCH");
	}
	
	/**
	 * Only creates and binds the server; the exported remote object keeps the JVM running after
	 * main returns.
	 */
	public static void main(String[] args) {
		create();
    }
	   
	  // channel 13 message acl methods
	  
	private String ch13DateClause(Date startTime, Date stopTime) {
		// Bounds are inclusive. Only a stop time gives "tod <= x", only a start time gives "tod >=
		// x", and both give the two joined with "and". Each date is formatted with
		// channel13DateFormat and passed through Util.pQLQuote. With neither bound it returns
		// null, and callers then add no date condition.
		String dateClause = null;
		if ((startTime == null) && (stopTime == null))
			return null;
		if ((startTime == null) && (stopTime != null)) {
			dateClause = " tod <= "+ Util.pQLQuote(channel13DateFormat.format(stopTime));
		}
		else if ((startTime != null) && (stopTime == null)) {
			dateClause = " tod >= "+ Util.pQLQuote(channel13DateFormat.format(startTime));
		}
		else {
			dateClause = " tod >= "+ Util.pQLQuote(channel13DateFormat.format(startTime)) + " and tod <= " + Util.pQLQuote(channel13DateFormat.format(stopTime));
		}
		return dateClause;
	}
	
	/**
	 * url_location must not be null, since it is trimmed first. A blank location gives the
	 * formatted tod, a space and the description. Any other location gives the page text from
	 * channel13ReadFile, and description and tod are then ignored.
	 */
	private String ch13GetMessage(String url_location, String description, Date tod) {
		StringBuffer done = new StringBuffer();
		url_location = url_location.trim();
		if(url_location.equals("")) {
			done.append(channel13DateFormat.format(tod));
			done.append(" ");
			done.append(description);
		}
		else {
		    done.append(channel13ReadFile(channel13Host + url_location)); // long text is kept at the url location
		}
		return done.toString();
	}
	
	/**
	 * Returns -1 when the query throws or returns no row; otherwise it returns the count from the
	 * last row read.
	 */
	public int channel13MessageCount(String sourceNode, Date startTime, Date endTime) { 
		int count = -1;
		String countQueryStart = "select count(*) from notices.v_notify where source= "+ Util.pQLQuote(sourceNode);
		String hasDates = "";
		String dateClause = null;
		String channel13MsgCountQuery = null;
		dateClause = ch13DateClause(startTime, endTime);
		if (dateClause == null)	{					// no dates entered		
		  channel13MsgCountQuery = countQueryStart;
		}								
		else {
			hasDates = " and "; // need to include date parameters to query
		  channel13MsgCountQuery = countQueryStart + hasDates + dateClause; 
		}					// end dates exist condition
		try {
			DbServer conn =  DbServer.getDbServer("adbs");
			CachedResultSet rs = conn.executeQuery(channel13MsgCountQuery);
			while(rs.next()) {
			  count = rs.getInt(1);
			}
		}
		catch(SQLException s) { s.printStackTrace(); }
		return(count);
	}
	
	/**
	 * match is wrapped in % on both ends and compared with "similar to", so any other pattern
	 * characters in match keep their pattern meaning. The limit statement, the query and the reset
	 * all run on the same Connection taken from getConnection.
	 */
	public String[] channel13Message(String sourceNode, Date startTime, Date endTime, String match, int maxToShow) {
	    ArrayList<String> descriptions = new ArrayList<String>();
	    String matchAll = "%" + match + "%";
		String countQueryStart = "select url_location, description, tod from notices.v_notify where source="+ Util.pQLQuote(sourceNode) + " and description similar to " +  Util.pQLQuote(matchAll);
		String dateClause = null;
		String channel13MsgCountQuery = countQueryStart;
		dateClause = ch13DateClause(startTime, endTime);
		if (dateClause != null)
		{
			channel13MsgCountQuery = channel13MsgCountQuery + " and " + dateClause; 
		}
		try {
			DbServer conn =  DbServer.getDbServer("adbs");
			Connection con = conn.getConnection();
			try {
				Statement stmt = con.createStatement();
				stmt.executeUpdate("limit " + maxToShow);
				stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(channel13MsgCountQuery);
				while(rs.next()) {
					String url_location = rs.getString("url_location");
					String description = rs.getString("description");
					Date tod = rs.getTimestamp("tod");
					descriptions.add(ch13GetMessage(url_location, description, tod));
				}
				
			}
			finally {
				// The reset runs even when the query throws, and it comes before the connection is
				// closed.
				Statement stmt = con.createStatement();
				stmt.executeUpdate("limit 0"); // reset limit to all 
				con.close();
			}
		}
		catch(SQLException s) { s.printStackTrace(); }
		String[] done = new String[descriptions.size()];
		for(int i=0; i<descriptions.size(); i++)
			done[i] = descriptions.get(i);
		return done;
	}
	
	 /**
	  * Uses "like" instead of "similar to" and sets no row limit. If the query throws partway, the
	  * messages gathered so far are still returned.
	  */
	 public String[] channel13Message(String sourceNode, Date startTime, Date endTime, String match) {
		    ArrayList<String> descriptions = new ArrayList<String>();
		    String matchAll = "%" + match + "%";
			String countQueryStart = "select url_location, description, tod from notices.v_notify where source="+ Util.pQLQuote(sourceNode) + " and description like " +  Util.pQLQuote(matchAll);
			String dateClause = null;
			String channel13MsgCountQuery = countQueryStart;
			
			dateClause = ch13DateClause(startTime, endTime);
			if (dateClause != null)
			{
				channel13MsgCountQuery = channel13MsgCountQuery +" and " + dateClause; 
			}
			try {
			DbServer conn =  DbServer.getDbServer("adbs");
			CachedResultSet rs = conn.executeQuery(channel13MsgCountQuery);
			while(rs.next()) {
				String url_location = rs.getString("url_location");
				String description = rs.getString("description");
				Date tod = rs.getTimestamp("tod");
				descriptions.add(ch13GetMessage(url_location, description, tod));
			}
			}
			catch(SQLException s) { s.printStackTrace(); }
			String[] done = new String[descriptions.size()];
			for(int i=0; i<descriptions.size(); i++)
				done[i] = descriptions.get(i);
			return done;
		}
	
	
	/**
	 * Same limit, query and reset sequence as the match-and-limit overload, without a description
	 * filter.
	 */
	public String[] channel13Message(String sourceNode, Date startTime, Date endTime, int maxToShow) {
		String countQueryStart = "select url_location, description, tod from notices.v_notify where source=" + Util.pQLQuote(sourceNode);
		String dateClause = null;
		String channel13MsgCountQuery = null;
		String url_location = null;
		String description = null;
	    ArrayList<String> descriptions = new ArrayList<String>(); 
		Date tod = null;
		dateClause = ch13DateClause(startTime, endTime);
		if (dateClause == null)	{					// no dates entered		
		  channel13MsgCountQuery = countQueryStart; 
		}								
		else {
		  channel13MsgCountQuery = countQueryStart + " and " + dateClause; // need to include date parameters to query
		}					// end dates exist condition
		System.out.println("In specifiy max show query is '" + channel13MsgCountQuery +"'");

		try {
			Connection con = null;
			DbServer conn =  DbServer.getDbServer("adbs");
			con = conn.getConnection();
			try {
				Statement stmt = con.createStatement();
				stmt.executeUpdate("limit " + maxToShow);
				stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(channel13MsgCountQuery);
				while(rs.next()) {
					url_location = rs.getString("url_location");
					description = rs.getString("description");
					tod = rs.getTimestamp("tod");
					descriptions.add(ch13GetMessage(url_location, description, tod));
				}
			}
			finally {
				Statement stmt = con.createStatement();
				stmt.executeUpdate("limit 0"); // reset limit to all 
				con.close();
			}
		}
		catch(SQLException s) { s.printStackTrace(); }
		String[] done = new String[descriptions.size()];
		for(int i=0; i<descriptions.size(); i++)
			done[i] = descriptions.get(i);
		return done;
	}
	
	/**
	 * No limit and no description filter, so every row within the date bounds is expanded.
	 */
	public String[] channel13Message(String sourceNode, Date startTime, Date endTime) { //returns all messages 
		String countQueryStart = "select url_location, description, tod from notices.v_notify where source=" + Util.pQLQuote(sourceNode);
		String dateClause = null;
		String channel13MsgCountQuery = null;
		String url_location = null;
		String description = null;
	    ArrayList<String> descriptions = new ArrayList<String>(); 
		Date tod = null;
		dateClause = ch13DateClause(startTime, endTime);
		if (dateClause == null)	{					// no dates entered		
		  channel13MsgCountQuery = countQueryStart;
		}								
		else {
			channel13MsgCountQuery = countQueryStart + " and " + dateClause; // need to include date parameters to query
		}									// end dates exist condition

		
		try {
			DbServer conn =  DbServer.getDbServer("adbs");
			CachedResultSet rs = conn.executeQuery(channel13MsgCountQuery);
			while(rs.next()) {
				url_location = rs.getString("url_location");
				description = rs.getString("description");
				tod = rs.getTimestamp("tod");
				descriptions.add(ch13GetMessage(url_location, description, tod));
			}
		}
		catch(SQLException s) { s.printStackTrace(); }
		String[] done = new String[descriptions.size()];
		for(int i=0; i<descriptions.size(); i++)
			done[i] = descriptions.get(i);
		return done;
	}

	public String[] channel13Message(String sourceNode){ //returns last message for this source node 
		String mcr = sourceNode;
		// coalesce turns a source with no rows into row_id 0, so the outer query compares against
		// 0 rather than null.
		String channel13CountStart = "select description,tod,url_location from notices.v_notify where row_id = " + "(select coalesce(max(row_id),0) from notices.v_notify where source = " +  Util.pQLQuote(mcr) + ")"; //matches the most recent mcr from v_notify
		String url_location = null;
		String channelMsgCountQuery = channel13CountStart; // returns most recent message and timestamp from v_notify database
		ArrayList<String> descriptions = new ArrayList<String>();
		try {
			DbServer conn =  DbServer.getDbServer("adbs");
			CachedResultSet rs = conn.executeQuery(channelMsgCountQuery);
			while(rs.next()) {
				String description = rs.getString("description");
				Date tod = rs.getTimestamp("tod");
				url_location = rs.getString("url_location");
				descriptions.add(ch13GetMessage(url_location, description, tod));
			}
		}
		catch(SQLException s) { s.printStackTrace(); }
		String[] done = new String[descriptions.size()];
		for(int i=0; i<descriptions.size(); i++)
			done[i] = descriptions.get(i);
		return done;
	}
	
	 /*
	  *  Reads a page from the given url and returns its title
	  *  and preformatted text.
	  */
	private String channel13ReadFile( String filenametoreadfrom )
	{
	    // A malformed URL or a failed open returns an empty string; a read error keeps the lines
	    // read so far. Each line is rejoined with "\n". When the page has neither tag pair, both
	    // parts are empty and the result is just "\n".
	    StringBuffer fileData = new StringBuffer();
	    URL url = null;
	    InputStream is = null;
	    InputStreamReader isr = null;
	    BufferedReader reader = null;
	    try {
	      url = new URL( filenametoreadfrom );
	    } catch (MalformedURLException me) {
	        me.printStackTrace();
	        return "";
	    }
	    try {
	      is = url.openStream();
	    } catch (IOException ioe) {
	      ioe.printStackTrace();
	      return "";
	    }
	    isr = new InputStreamReader( is );
	    reader = new BufferedReader( isr );
	    String line;
	    try {
	      while ((line = reader.readLine()) != null) {
	        fileData.append(line);
	        fileData.append("\n");
	      }
	      is.close();
	      reader.close();
	    } catch (IOException ioe) {
	          ioe.printStackTrace();
	    }
	    // Takes only the first title and the first pre block, and the tags are matched
	    // case-sensitively.
	    String title = findStringBetween( fileData.toString(), "<title>", "</title>" );
	    String body = findStringBetween( fileData.toString(), "<pre>", "</pre>" );
	    System.out.println("date of is '" + title + "'");
	    System.out.println("and text is '" + body + "'");
	    // the messages servlet writes the title and text HTML-escaped: they are returned as typed
	    title = StringEscapeUtils.unescapeHtml4(title) + "\n" + StringEscapeUtils.unescapeHtml4(body);
	    return title;
	  }
	  
	/**
	 * Returns the text between the first startsWith and the first endsWith. For "a<pre>xy</pre>",
	 * start is 1+5=6 and end is 8, giving "xy". It returns empty when either marker is missing, or
	 * when the end marker occurs before the start marker ends, as in "</pre>x<pre>y".
	 */
	private String findStringBetween( String input, String startsWith,
		      String endsWith )
		  {
		    String returnString = "";
		    int startIndex = 0;
		    int endIndex = 0;

		    startIndex = input.indexOf( startsWith );
		    if ( startIndex < 0 )
		      return returnString;
		    startIndex += startsWith.length();
		    endIndex = input.indexOf( endsWith );
		    if ( startIndex >= 0  &&
		        endIndex <= input.length() &&
		        endIndex > startIndex )
		    {
		      returnString = input.substring( startIndex, endIndex );
		    }

		    return returnString;
		  }
  // end channel 13

}
