package gov.velvetro.controls.webapps.autotune;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

/**
 * XML-RPC servlet providing the read-only methods of the autotune
 * application.
 * <p>
 * XML-RPC methods provided by this servlet:
 * <dl>
 * <dt><code>prelogin</code></dt>
 * <dd>Acquires some parameters before the user has logged in. The response to
 * the caller consists of a structure containing the following items:
 * <dl>
 * <dt><code>admin</code></dt><dd>whether the user has administration
 * privileges.</dd>
 * <dt><code>autotune.beamName</code></dt><dd>name of the beam.</dd>
 * <dt><code>autotune.histSaveTime</code></dt>
 * <dt><code>autotune.titleString</code></dt><dd>title string that the
 * console will display.</dd>
 * <dt><code>autotune.tardyTime</code></dt>
 * <dt><code>autotune.tardyHeartbeat</code></dt>
 * <dt><code>autotune.tardyHeartcheck</code></dt>
 * <dt><code>autotune.tardyBPMHeartbeat</code></dt>
 * <dt><code>autotune.tardyBPMHeartcheck</code></dt>
 * <dt><code>autotune.serverName</code></dt><dd>canonical host name of this
 * server.</dd>
 * <dt><code>autotune.supportsDBImport</code></dt>
 * </dl>
 * The method obtains parameters using calls to
 * {@link Parameters#getBeamName()},{@link Parameters#getHistSaveTime()},
 * {@link Parameters#getTitleString()},{@link Parameters#getTardyTime()},
 * {@link Parameters#getTardyHeartbeat()},{@link Parameters#getTardyHeartcheck
 * ()},{@link Parameters#getTardyBPMHeartbeat()},
 * {@link Parameters#getTardyBPMHeartcheck()} &amp;
 * {@link Parameters#getSupportsDBImport()}</dd>
 * 
 * <dt><code>login</code></dt>
 * <dd>Submits client information for the user.
 * <ul>
 * <li><code>hostName</code> - host to which the notification messages are
 * sent</li>
 * <li><code>url</code> - path for notification messages.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLClientManager#addClient(String, String, String)}. The response to
 * the caller consists of an empty result structure.</dd>
 * 
 * <dt><code>getActiveFile</code></dt>
 * <dd>Acquires the current active settings file.
 * The implementation of this method consists of a call to
 * {@link SCLDb#getActiveFile()}. The response to the caller consists of a
 * structure containing a single item <code>activeFile</code>.</dd>
 * 
 * <dt><code>getControlFileIndex</code></dt>
 * <dd>Acquires an index for the control files.
 * The implementation of this method consists of a call to
 * {@link SCLDb#getIndex()}. The response to the caller consists of a
 * structure containing a single item <code>controlFileIndex</code>.</dd>
 * 
 * <dt><code>getFile</code></dt>
 * <dd>Acquires one control file.
 * <ul>
 * <li><code>fileId</code> -id of the control file.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#getFile(int)}. The response to the caller consists of a
 * structure containing a single item <code>controlFile</code>.</dd>
 * 
 * <dt><code>getHistory</code></dt>
 * <dd>Returns the history data of the auto-tuning process in the
 * <code>historyData</code> item of the response structure. The
 * implementation of this method consists of a call to
 * {@link SCLHistory#getHistory()}.</dd>
 * 
 * <dt><code>getConsoleUserList</code></dt>
 * <dd>Extracts user names with permission to run the console application. The
 * implementation of this method consist of a call to
 * {@link SCLDb#getConsoleUserList()}. The response to the caller contains a
 * structure containing a single item <code>userList</code>.</dd>
 * 
 * <dt><code>getAutotuneUserList</code></dt>
 * <dd>Extracts user names with permission to run the auto-tune application.
 * The implementation of this method consist of a call to
 * {@link SCLDb#getAutotuneUserList()}. The response to the caller contains a
 * structure containing a single item <code>userList</code>.</dd>
 * 
 * <dt><code>getLogFile</code></dt>
 * <dd>Returns the log data of some particular timestamp. The object is
 * returned in the <code>logFile</code> item of the response structure, which
 * is left out when no log data exists.
 * <ul>
 * <li><code>date</code> - time stamp of log file to return.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#getLogFile(long)}.</dd>
 * 
 * <dt><code>getLogFileIndex</code></dt>
 * <dd>Returns an index of the log files.
 * <ul>
 * <li><code>date</code> - time stamp to start from.</li>
 * <li><code>count</code> - number of entries to return.</li>
 * </ul>
 * The response to the caller consists of a structure containing a single item
 * <code>logFileIndex</code>. The implementation of this method consists of
 * a call to {@link SCLDb#getLogFileIndex(long,int)}.</dd>
 * 
 * <dt><code>getLogFileIndexRefresh</code></dt>
 * <dd>Returns a refreshed index of the log files in the
 * <code>logFileIndex</code> item of the response structure.
 * <ul>
 * <li><code>date</code> - time stamp to refresh from.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#getLogFileIndexRefresh(long)}.</dd>
 * 
 * <dt><code>loadHistogramProperties</code></dt>
 * <dd>Loads the histogram properties. The implementation of this method consists
 * of a call to {@link SCLDb#loadHistogramProperties()}</dd>
 * </dl>
 */
public class XmlRpcServletBase extends AbstractXmlRpcServlet
{
	/**
	 * Constructs an instance of this class.
	 * @param attributes the servlet context attributes
	 */
	public XmlRpcServletBase(ContextAttributes attributes)
	{
		super(attributes);
	}

	@Override
	protected boolean isAdmin(String user)
	{
		// no peon/admins in base class
		return false;
	}
	
	public Object prelogin(Map<?,?> request,String user) throws Exception
	{
		getLogger().info(getLogMessage("Prelogin request",user,request));

		Map<Object,Object> result=new Hashtable<Object,Object>();
		Parameters params=getParameters();
		result.put("admin", isAdmin(user));
		result.put("autotune.beamName",params.getBeamName());
		result.put("autotune.histSaveTime", params.getHistSaveTime());
		result.put("autotune.titleString",params.getTitleString());
		result.put("autotune.tardyTime", params.getTardyTime());
		result.put("autotune.tardyHeartbeat", params.getTardyHeartbeat());
		result.put("autotune.tardyHeartcheck", params.getTardyHeartcheck());
		result.put("autotune.tardyBPMHeartbeat", params.getTardyBPMHeartbeat());
		result.put("autotune.tardyBPMHeartcheck", params.getTardyBPMHeartcheck());
		result.put("autotune.serverName", InetAddress.getLocalHost().getCanonicalHostName());
		result.put("autotune.supportsDBImport", params.getSupportsDBImport());
		return result;
	}
	
	public Object login(Map<?,?> request, String user) throws Exception
	{
		getLogger().info(getLogMessage("Login request",user,request));
		
		getSCLClientManager().addClient(user,(String)request.get("url"),(String)request.get("hostName"));
		return new Hashtable<Object,Object>();
	}
	
	public Object getActiveFile(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Get active file",user,request));
		
		Hashtable<Object,Object> result=new Hashtable<Object,Object>();
		result.put("activeFile",getSCLDb().getActiveFile());
		return result;
	}
	
	public Object getControlFileIndex(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Get control file index",user,request));
		
		Hashtable<Object,Object> result=new Hashtable<Object,Object>();
		result.put("controlFileIndex",getSCLDb().getIndex());
		return result;
	}
	
	public Object getFile(Map<?,?> request,String user) throws SQLException
	{
		int fileId=((Integer)request.get("fileId")).intValue();
		getLogger().info(getLogMessage("Get control file "+fileId,user,request));

		Hashtable<Object,Object> result=new Hashtable<Object,Object>();
		result.put("controlFile",getSCLDb().getFile(fileId));
		return result;
	}
	
	public Object getHistory(Map<?,?> request,String user)
	{
		getLogger().info(getLogMessage("Get history data ",user,request));
		
		Hashtable<Object,Object> result=new Hashtable<Object,Object>();
		result.put("historyData",getSCLHistory().getHistory());

		getLogger().info("Get history data done");

		return result;
	}
	
	public Object getConsoleUserList(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Get console user list",user,request));
		
		Hashtable<Object,Object> result=new Hashtable<Object,Object>();
		result.put("userList",getSCLDb().getConsoleUserList());
		return result;
	}
	
	public Object getAutotuneUserList(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Get autotune user list",user,request));
		
		Hashtable<Object,Object> result=new Hashtable<Object,Object>();
		result.put("userList",getSCLDb().getAutotuneUserList());
		return result;
	}
	
	public Object getLogFile(Map<?,?> request,String user) throws SQLException
	{		
		long date=Long.valueOf((String)request.get("date")).longValue();
		getLogger().info(getLogMessage("Get log file ("+date+")",user,request));
		
		Map<Object,Object> result=new Hashtable<Object,Object>();
		Object logFile=getSCLDb().getLogFile(date);
		if(logFile!=null)
		{
			result.put("logFile",logFile);
		}
		return result;
	}
	
	public Object getLogFileIndex(Map<?,?> request, String user) throws SQLException
	{
		long date=Long.valueOf((String)request.get("date")).longValue();
		int count=((Integer)request.get("count")).intValue();

		getLogger().info(getLogMessage("Get log file index ("+date+", "+count+")",user,request));
		
		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("logFileIndex",getSCLDb().getLogFileIndex(date,count));
		return result;
	}	

	public Object getLogFileIndexRefresh(Map<?,?> request, String user) throws SQLException
	{
		long date=Long.valueOf((String)request.get("date")).longValue();
		
		getLogger().info(getLogMessage("Get log file index resfresh("+date+")",user,request));
		
		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("logFileIndex",getSCLDb().getLogFileIndexRefresh(date));
		return result;
	}
	
	public Object loadHistogramProperties(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Retrieving histogram properties",user,request));
		return getSCLDb().loadHistogramProperties();
	}
}
