/*
 * Looks up user and node identities with their roles and console privileges, either by querying
 * the "adbs" database server directly or by posting a form to a servlet and reading back one
 * serialized object. The per-instance Access value, set by the constructors, checkAccess or
 * setForcetoHttp, picks the path in each lookup. Any value other than HTTP_ACCESS takes the direct
 * path. On that path packUser fills the identity from its row, packRoles appends roles from the
 * join tables, and packPrivilegesByConsoleId adds console flags as extra roles. getRoles is a
 * separate path: checkCreds finds or creates the user, accessLog records the call, and
 * getUserRoles returns the role names.
 */
package gov.velvetro.controls.service.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.io.DataOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class RbacUtil implements RbacDBInterface
{

	/**
	 * Runs once when the class loads, so the property is set before any instance issues a query.
	 */
	static
	{
		System.setProperty("SuppressClientDatabaseStatistics", "true");
	}
	

    private RbacUtil() 
    {
	checkAccess();
    }
    /**
     * UNKNOWN_ACCESS defers to checkAccess; DMQ_ACCESS or any other value leaves Access at its
     * initial 0, which the lookups treat as direct access.
     */
    private RbacUtil(int AccessMode) 
    {
	switch(AccessMode)
	{
	    case UNKNOWN_ACCESS:
		checkAccess();
		break;
	    case DIRECT_ACCESS:
		Access = this.DIRECT_ACCESS;
		break;
	    case HTTP_ACCESS:
		Access = this.HTTP_ACCESS;
		break;
	    default:
		break;
	}
	serviceName = "";
    }
    /**
     * The namespace ends up as the service column of every rbac_log row that getRoles writes
     * through this instance.
     */
    private RbacUtil(String namespace)
    {
	checkAccess();
	serviceName = namespace;
    }
    public static RbacUtil getInstance()
    {
	return new RbacUtil(UNKNOWN_ACCESS);
    }
    public static RbacUtil getInstanceDirect()
    {

	return new RbacUtil(DIRECT_ACCESS);
    }
    public static RbacUtil getInstanceHttp()
    {
	return new RbacUtil(HTTP_ACCESS);
    }
    public static RbacUtil createUserRolesDB(String namespace)
    {
        return new RbacUtil(namespace);
    }

    // Use direct database access when available, otherwise go through the servlet
    private void checkAccess()
    {
	if (DbServer.ADBS.isDirect())
	    Access = DIRECT_ACCESS;
	else
	    Access = HTTP_ACCESS;
    }

	/**
	 * In HTTP mode this sends id=userName to the servlet. Otherwise it builds the identity in
	 * three steps, each feeding the next. Any exception prints and yields null. An unmatched
	 * account gives back the fresh object unchanged rather than null.
	 */
	@Override
	public UserIdentity getUserIdentityByAccount(String account) 
	{
		try 
		{
				if (Access == HTTP_ACCESS) return 
					(UserIdentity)
						httpQuery("userName",account);
				else
				{ 
			CachedResultSet crs;
			UserIdentity rbid = new UserIdentity();
			String q= "select * from appdb.rbacadm.users where name='" + account + "' and valid=1";			
			// Only this query string is executed, and packUser reads just its first row.
			String z= "select * from rbacadm.users where name= " + Util.pQLQuote(account) + " and valid";			
			rbid = packUser(DbServer.getDbServer("adbs").executeQuery(z) , rbid);
			// Roles are loaded only when packUser found a row and set id.
			if (rbid.id != null)
			{
				q = "select r.* from appdb.rbacadm.user_to_roles u, "
				+	"appdb.rbacadm.roles r where u.user_id="
				+	rbid.id.intValue() + " and u.role_id=r.role_id";
				z = "select r.* from rbacadm.user_to_roles u, "
				+	"rbacadm.roles r where u.user_id="
				+	rbid.id.intValue() + " and u.role_id=r.role_id";
				crs = DbServer.getDbServer("adbs").executeQuery(z) ;
				rbid = (UserIdentity)packRoles(crs , rbid);

			}
			// Console-flag roles are appended after the join-table roles, so the list keeps that
			// order.
			if (rbid.consoleUserId != null)
			{
				rbid = (UserIdentity)packPrivilegesByConsoleId(rbid.consoleUserId.intValue(),rbid);
			}
			return rbid;
				}
		} 
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
		return null;
    }
	
	/**
	 * Copies only the first row; a null or empty result returns rbid untouched. console_user_id is
	 * read with getObject, so an SQL NULL stays null and the caller skips the console privileges.
	 */
	private UserIdentity packUser(CachedResultSet crs, UserIdentity rbid) 
	{
		if (crs!=null)
		if (crs.next()) 
		{
			rbid.kerberosPrincipal = crs.getString("kerberos_principal");
			rbid.consoleUserId = (Integer) crs.getObject("console_user_id");
			rbid.badgeId = crs.getString("badge_id");
			rbid.name = crs.getString("name");
			rbid.id = crs.getInt("user_id");
		}
		return rbid;
	}

	/**
	 * Copies classes and permissions from the first active console row. Each flag column equal to
	 * 1 adds an RbacRole named after that column, with roleId Integer.MIN_VALUE instead of a table
	 * role_id. On an exception the partly filled rbid is still returned.
	 */
	private RbacIdentity packPrivilegesByConsoleId(int id, RbacIdentity rbid) 
	{
		try {
			
		String q = "select * from accdb..console_user_expanded where inactive=0 and console_user_id = "+id;
		String z = "select * from accdb.console_user_expanded where inactive=0 and console_user_id = "+id;
		
		CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery(z) ;

	        if (crs!=null)
        	        if (crs.next())
        	        {
                        	rbid.classes=crs.getInt("classes");
                        	rbid.permission=crs.getInt("permissions");
				// roles is still null when packRoles never ran, because the identity had no id.
				if (rbid.roles==null)
				    rbid.roles=new LinkedList<RbacRole>();
				if ( crs.getInt("Manager")==1 )
				    rbid.roles.add( new RbacRole("Manager",Integer.MIN_VALUE) );
				if ( crs.getInt("MCR")==1 )
				    rbid.roles.add( new RbacRole("MCR",Integer.MIN_VALUE) );
				if ( crs.getInt("RemoteMCR")==1 )
				    rbid.roles.add( new RbacRole("RemoteMCR",Integer.MIN_VALUE) );
				if ( crs.getInt("CHL")==1 )
				    rbid.roles.add( new RbacRole("CHL",Integer.MIN_VALUE) );
				if ( crs.getInt("MCRCC")==1 )
				    rbid.roles.add( new RbacRole("MCRCC",Integer.MIN_VALUE) );
				if ( crs.getInt("DZero")==1 )
				    rbid.roles.add( new RbacRole("DZero",Integer.MIN_VALUE) );
				if ( crs.getInt("CDF")==1 )
				    rbid.roles.add( new RbacRole("CDF",Integer.MIN_VALUE) );
				if ( crs.getInt("WebUser")==1 )
				    rbid.roles.add( new RbacRole("WebUser",Integer.MIN_VALUE) );
				if ( crs.getInt("Minimal")==1 )
				    rbid.roles.add( new RbacRole("Minimal",Integer.MIN_VALUE) );
				if ( crs.getInt("Operations")==1 )
				    rbid.roles.add( new RbacRole("Operations",Integer.MIN_VALUE) );
				if ( crs.getInt("KTeV")==1 )
				    rbid.roles.add( new RbacRole("KTeV",Integer.MIN_VALUE) );
				if ( crs.getInt("AccelPrgmmer")==1 )
				    rbid.roles.add( new RbacRole("AccelPrgmmer",Integer.MIN_VALUE) );
				if ( crs.getInt("Meson")==1 )
				    rbid.roles.add( new RbacRole("Meson",Integer.MIN_VALUE) );
				if ( crs.getInt("Proton")==1 )
				    rbid.roles.add( new RbacRole("Proton",Integer.MIN_VALUE) );
				if ( crs.getInt("CentralOther")==1 )
				    rbid.roles.add( new RbacRole("CentralOther",Integer.MIN_VALUE) );
				if ( crs.getInt("CentralServ")==1 )
				    rbid.roles.add( new RbacRole("CentralServ",Integer.MIN_VALUE) );
				if ( crs.getInt("Pbar")==1 )
				    rbid.roles.add( new RbacRole("Pbar",Integer.MIN_VALUE) );
				if ( crs.getInt("FSWriteOK")==1 )
				    rbid.roles.add( new RbacRole("FSWriteOK",Integer.MIN_VALUE) );
				if ( crs.getInt("Development")==1 )
				    rbid.roles.add( new RbacRole("Development",Integer.MIN_VALUE) );
				if ( crs.getInt("Collider")==1 )
				    rbid.roles.add( new RbacRole("Collider",Integer.MIN_VALUE) );
				if ( crs.getInt("Linac")==1 )
				    rbid.roles.add( new RbacRole("Linac",Integer.MIN_VALUE) );
				if ( crs.getInt("Booster")==1 )
				    rbid.roles.add( new RbacRole("Booster",Integer.MIN_VALUE) );
				if ( crs.getInt("MainInjector")==1 )
				    rbid.roles.add( new RbacRole("MainInjector",Integer.MIN_VALUE) );
				if ( crs.getInt("Switchyard")==1 )
				    rbid.roles.add( new RbacRole("Switchyard",Integer.MIN_VALUE) );
				if ( crs.getInt("Tevatron")==1 )
				    rbid.roles.add( new RbacRole("Tevatron",Integer.MIN_VALUE) );
				if ( crs.getInt("NuMI")==1 )
				    rbid.roles.add( new RbacRole("NuMI",Integer.MIN_VALUE) );
				if ( crs.getInt("BooNE")==1 )
				    rbid.roles.add( new RbacRole("BooNE",Integer.MIN_VALUE) );
				if ( crs.getInt("RF")==1 )
				    rbid.roles.add( new RbacRole("RF",Integer.MIN_VALUE) );
				if ( crs.getInt("Frig")==1 )
				    rbid.roles.add( new RbacRole("Frig",Integer.MIN_VALUE) );
				if ( crs.getInt("RPC")==1 )
				    rbid.roles.add( new RbacRole("RPC",Integer.MIN_VALUE) );
				if ( crs.getInt("RemoteSet")==1 )
				    rbid.roles.add( new RbacRole("RemoteSet",Integer.MIN_VALUE) );
							

        	        }		
		} catch (Exception e) 
                {
               
                        e.printStackTrace();
                }
		return rbid;
	}

    /**
     * Adds one RbacRole per row, taking type from for_user. The list is created lazily, and a null
     * result set leaves roles as it was.
     */
    private RbacIdentity packRoles(CachedResultSet crs, RbacIdentity rbid)
    {

	if (crs!=null)
	{
	    if (rbid.roles==null)
	    {
		rbid.roles = new LinkedList<RbacRole>();
	    }
	    while (crs.next())
	    {
		RbacRole rbrl= new RbacRole();
		rbrl.name = crs.getString("name");
		rbrl.roleId = crs.getInt("role_id");
		rbrl.description = crs.getString("description");
		rbrl.type = crs.getBoolean("for_user");
		rbid.roles.add(rbrl);
	    }
	}
	return rbid;
    }
	/**
	 * Same three steps as the account lookup, but it matches kerberos_principal; in HTTP mode it
	 * sends id=kerberosPrincipal.
	 */
	@Override
	public UserIdentity getUserIdentityByKerberos(String kerberosPrincipal) 
	{
			try
			{
				if (Access == HTTP_ACCESS) return (UserIdentity)httpQuery("kerberosPrincipal",kerberosPrincipal);
				else
				{

			CachedResultSet crs;
			UserIdentity rbid = new UserIdentity();
			String q= "select * from appdb.rbacadm.users where kerberos_principal ='" + kerberosPrincipal +"' and valid=1";
			String z= "select * from rbacadm.users where kerberos_principal = " + Util.pQLQuote(kerberosPrincipal) + " and valid";
			rbid = packUser(DbServer.getDbServer("adbs").executeQuery(z) , rbid);

			if (rbid.id != null)
			{
				 q = "select r.* from appdb.rbacadm.user_to_roles u, "
					+	"appdb.rbacadm.roles r where u.user_id="
					+	rbid.id.intValue() + " and u.role_id=r.role_id";
					z = "select r.* from rbacadm.user_to_roles u, "
					+	"rbacadm.roles r where u.user_id="
					+	rbid.id.intValue() + " and u.role_id=r.role_id";
					crs = DbServer.getDbServer("adbs").executeQuery(z) ;
					rbid = (UserIdentity)packRoles(crs , rbid);
			}
			if (rbid.consoleUserId != null)
			{
				rbid = (UserIdentity)packPrivilegesByConsoleId(rbid.consoleUserId.intValue(),rbid);
			}
			return rbid;
				}
			} 
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
		return null;
    }

	/**
	 * Always queries the database, whatever Access says. Ids of 0 or below return null, which
	 * covers the 0 and -1 that getNodeIDByIP returns when it finds no node.
	 */
	public NodeIdentity getNodeIdentityByInternalID(int id)
	{
		if (id <= 0) return null;

			try
			{
			CachedResultSet crs;
			NodeIdentity rbid = new NodeIdentity();
			String q= "select * from appdb.rbacadm.nodes where node_id=" + id;
			String z= "select * from rbacadm.nodes where node_id=" + id;

			crs = DbServer.getDbServer("adbs").executeQuery(z);
			crs.next();

			rbid.name = crs.getString("name");
			rbid.id = id;
			rbid.consoleUserId = (Integer)crs.getObject("console_user_id");
			rbid.description = crs.getString("description");
			rbid.endIP = crs.getString("end_IP");
			rbid.startIP = crs.getString("start_ip");

			// id was assigned just above, so this block always runs for a positive id.
			if (rbid.id != null)
			{
				 q = "select r.* from appdb.rbacadm.node_to_roles n, "
				+	"appdb.rbacadm.roles r where n.node_id="
				+	rbid.id.intValue() + " and n.role_id=r.role_id";
				z = "select r.* from rbacadm.node_to_roles n, "
					+	"rbacadm.roles r where n.node_id="
					+	rbid.id.intValue() + " and n.role_id=r.role_id";
				crs = DbServer.getDbServer("adbs").executeQuery(z) ;
				rbid = (NodeIdentity)packRoles(crs , rbid);
			}
			if (rbid.consoleUserId != null)
			{
				rbid = (NodeIdentity)packPrivilegesByConsoleId(rbid.consoleUserId.intValue(),rbid);
			}
			return rbid;

			} 
			catch (Exception e)
			{
			e.printStackTrace();}
			return null;
	}

    /**
     * Resolves the name through DNS, then maps the address to a node. For an unknown node
     * getNodeIdentityByInternalID returns null, the field assignment below throws
     * NullPointerException, and the catch turns that into null.
     */
    @Override
    public NodeIdentity getNodeIdentityByName(String nodeName)
	{
	    		try
			{
			if (Access == HTTP_ACCESS) return (NodeIdentity)httpQuery("nodeName",nodeName);
			else
			{
			NodeIdentity NIbyInternerID;
			int internalID = 0;
			String nodeIP = getNodeIPByName(nodeName);
			internalID = getNodeIDByIP(nodeIP);
			NIbyInternerID = getNodeIdentityByInternalID(internalID);
			// The caller's name and resolved address replace the stored name and main IP.
			NIbyInternerID.name = nodeName;
			NIbyInternerID.mainIP = nodeIP;

			return NIbyInternerID;
			}
			}
			catch (Exception e)
			{
			e.printStackTrace();
			}
			return null;
	}

    /**
     * Same chain as the name lookup without the DNS step; an unknown address also ends as null
     * through the caught NullPointerException.
     */
    @Override
    public NodeIdentity getNodeIdentityByIP(String nodeIP)
	{
			try
			{
			if (Access == HTTP_ACCESS) return (NodeIdentity)httpQuery("nodeIp",nodeIP);
			else
			{
			NodeIdentity NIbyInternerID;
			int internalID = 0;
			internalID = getNodeIDByIP(nodeIP);
			NIbyInternerID = getNodeIdentityByInternalID(internalID);
			NIbyInternerID.mainIP = nodeIP;
			return NIbyInternerID;
			}
			}
			catch (Exception e)
			{
			e.printStackTrace();}
			return null;
	}

	/**
	 * InetAddress.getByName accepts a host name or a literal address. A failure returns null,
	 * which getNodeIDByIP maps to 0.
	 */
	public String getNodeIPByName(String name)
	{
		try
		{
			InetAddress ia_nodeId = null;
			ia_nodeId=InetAddress.getByName(name);
			return ia_nodeId.getHostAddress();
			} 
			catch (Exception e)
			{
			e.printStackTrace();}
		return null;
	}

	/**
	 * Returns 0 for a null or blank address or when no candidate rows exist. It returns the
	 * node_id of the first row whose range covers the address. It returns -1 when candidates exist
	 * but none covers the address, or on an error.
	 */
	public int getNodeIDByIP (String nodeIP)
	{
			int ret=0;
			if (nodeIP==null || nodeIP.trim().equals("")) return ret;
			int lastdot = nodeIP.lastIndexOf('.');
			String nodeIPwithoutLastByte = nodeIP.substring(0,lastdot);
			int internalID = 0;
			try {
			CachedResultSet crs;
			String q = "select * from appdb.rbacadm.nodes where valid=1 and start_ip like '" + nodeIPwithoutLastByte+"%'";
			String z = "select * from rbacadm.nodes where valid and start_ip similar to " + Util.pQLQuote(nodeIPwithoutLastByte+".%");
			crs = DbServer.getDbServer("adbs").executeQuery(z);
			pt("get " + crs.size() + " sql="+q);
			if (crs.size() == 0) { return 0; }
			int nodeIParray = Integer.parseInt(nodeIP.substring(nodeIP.lastIndexOf('.')+1));
			while(crs.next())
			{
			 String start_ip = crs.getString("start_ip");
			 String end_ip  = crs.getString("end_ip");
			 internalID =  crs.getInt("node_id");
			 // An exact match on either endpoint returns at once, before any octet parsing.
			 if (start_ip.equals(nodeIP) || end_ip.equals(nodeIP) )  return internalID;
			 int start_ip_lastbyte=Integer.parseInt(start_ip.substring(start_ip.lastIndexOf('.')+1));
			 int end_ip_lastbyte=Integer.parseInt(end_ip.substring(end_ip.lastIndexOf('.')+1));
			 if ((nodeIParray>=start_ip_lastbyte)&&(nodeIParray<=end_ip_lastbyte)) return internalID;
			}	
			return -1;
			}
			catch (Exception e)
			{
			 e.printStackTrace();
			 }
			return -1;
	}
	/**
	 * Overrides whatever the constructor chose; false forces direct access even where checkAccess
	 * picked HTTP.
	 */
	public void setForcetoHttp(boolean b) 
	{
		if (b) Access = HTTP_ACCESS;
		else  Access = DIRECT_ACCESS;
	}

    /**
     * Posts an ISO-8859-1-encoded form id=<str>&value=<val> and reads one serialized object. The
     * filter admits classes from this package, java.lang and java.util, and rejects all others.
     * Errors print and return null, so callers' casts yield null.
     */
    private Object httpQuery(String str,String val)
    {
	pt("http query, id = "+ str + " value="+val);
	Object result=null;
        try
        {
        StringBuffer httpQueryString= new StringBuffer();
        httpQueryString.append(URLEncoder.encode("id", "ISO-8859-1"));
        httpQueryString.append("=");
        httpQueryString.append(URLEncoder.encode(str, "ISO-8859-1"));
        httpQueryString.append("&");
        httpQueryString.append(URLEncoder.encode("value", "ISO-8859-1"));
        httpQueryString.append("=");
        httpQueryString.append(URLEncoder.encode(val, "ISO-8859-1"));
        pt("query = "+httpQueryString.toString());
	// servletUrl is static, so all instances share it, and it is rebuilt on every call.
	servletUrl = new URL(RBAC_SERVLET_URL);	    
	URLConnection servletQuery = servletUrl.openConnection();
	servletQuery.setDoInput(true);
	servletQuery.setDoOutput(true);
	servletQuery.setUseCaches (false);
	servletQuery.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
	// The body must be written and closed before getInputStream, because reading the response
	// sends the request.
	DataOutputStream printout = new DataOutputStream(servletQuery.getOutputStream ());

	printout.writeBytes(httpQueryString.toString());
	printout.flush ();
	printout.close ();
	ObjectInputStream servletResultsBuffer = new ObjectInputStream (servletQuery.getInputStream ());
	servletResultsBuffer.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
		"gov.velvetro.controls.service.rbac.*;java.lang.*;java.util.*;!*"));
	result= servletResultsBuffer.readObject();
	}
        catch(Exception e)
        {
                e.printStackTrace();
        }
	return result;	    
    }
    /**
     * Prints only while classBugs is true, which it is by default.
     */
    public static void pt(String str)
    {
	if (classBugs) System.out.println(str);
    } 

    public static boolean isClassBugs() {
	return classBugs;
    }
    public static void setClassBugs(boolean b) {
	classBugs = b;
    }
	/**
	 * Reports false for every object and principal without any lookup.
	 */
	@Override
	public boolean isOwned(String objectName, String clientPrincipal) {
		return false;
	}

	public String getInfofromCNAS(String hostName) 
	{
		return null;
	}

    /**
     * Writes one rbac_log row with new_password in the fingerprint column. Any error is printed
     * and not rethrown.
     */
    public static void logAuthenticate(int auth_id,String node,String service_name,String princ_name,int user_id,String new_password)
    {
	try {
	String q= "insert into appdb.rbacadm.rbac_log (auth_id, service, address, princ_name, user_id,fingerprint) values (" + auth_id +",'"+ service_name +"','"+ node + "','"+ princ_name + "'," + user_id +",'"+new_password+"')";
	String z= "insert into rbacadm.rbac_log (auth_id, service, address, princ_name, user_id,fingerprint) values (" + auth_id +","+Util.pQLQuote(service_name)+" , "+ Util.pQLQuote(node) +" , "+  Util.pQLQuote(princ_name)  + " ," +  user_id+", "+ Util.pQLQuote(new_password)+")";
	DbServer.getDbServer("adbs").executeQuery(z);
	} catch (Exception e)
	{ e.printStackTrace(); }
    }

	/**
	 * The order matters: checkCreds may create the user and the default roles before the log row
	 * and the role read. Unlike the identity lookups, SQLException propagates to the caller.
	 */
	@Override
	public List<String> getRoles(String kerberosPrinc) throws SQLException 
	{
		int userId = checkCreds(kerberosPrinc);
		accessLog(serviceName, kerberosPrinc, userId);
		return getUserRoles(userId);
	}
	
	private static int checkCreds(String kerberosPrinc) throws SQLException 
	{
		CachedResultSet creds = DbServer.getDbServer("adbs").executeQuery("SELECT user_id FROM rbacadm.users WHERE (kerberos_principal = "
				+ Util.pQLQuote(kerberosPrinc) + " OR (kerberos_principal" + " || " + Util.pQLQuote("@realm.example") + ")::citext = " + Util.pQLQuote(kerberosPrinc) + ") AND valid");
		if (creds.next()) 
		{
			return creds.getInt("user_id");
		}
		else 
		{
			creds = DbServer.getDbServer("adbs").executeQuery("SELECT user_id FROM rbacadm.users WHERE (name = " + Util.pQLQuote(kerberosPrinc)
					+ " OR (name || " + Util.pQLQuote("@realm.example") + ")::citext = " + Util.pQLQuote(kerberosPrinc) + ") AND valid");
			if (creds.next()) 
			{
				int user_id = creds.getInt("user_id");
				addKerberosPrincipal(user_id, kerberosPrinc);
				addDefaultRoles(user_id);
				return user_id;
			}
			else 
			{
				int user_id = addUser(kerberosPrinc);
				addDefaultRoles(user_id);
				return user_id;
			}
		}
	}
	
	private static void addKerberosPrincipal(int userId, String kerberosPrinc) throws SQLException 
	{
		DbServer.getDbServer("adbs").executeUpdate("UPDATE rbacadm.users SET kerberos_principal = "
				+ Util.pQLQuote(kerberosPrinc) + " WHERE user_id = " + userId);
	}
	
	/**
	 * The insert and SELECT lastval() run as one statement text. lastval() is the session's latest
	 * sequence value, which is returned as the new user_id.
	 */
	private static int addUser(String kerberosPrinc) throws SQLException 
	{
		CachedResultSet user = DbServer.getDbServer("adbs").executeQuery("INSERT INTO rbacadm.users(name," + " kerberos_principal)" 
				+ " VALUES (" + Util.pQLQuote(trimDomain(kerberosPrinc)) + ", " + Util.pQLQuote(kerberosPrinc) + ");" 
				+ "SELECT lastval()");
		user.next();
		return user.getInt(1);
	}

	private static String trimDomain(String kerberosPrinc) 
	{
		return kerberosPrinc.contains("@") ? kerberosPrinc.substring(0, kerberosPrinc.indexOf("@")) : kerberosPrinc;
	}

	/**
	 * Each insert looks up role_id by role name in a scalar subquery and links it to the user.
	 */
	private static void addDefaultRoles(int userId) throws SQLException 
	{
		DbServer.getDbServer("adbs").executeUpdate("INSERT INTO rbacadm.user_to_roles " + "SELECT " + userId + ", (SELECT role_id FROM rbacadm.roles WHERE name = " + Util.pQLQuote("CONNECT") + " )");
		DbServer.getDbServer("adbs").executeUpdate("INSERT INTO rbacadm.user_to_roles " + "SELECT " + userId + ", (SELECT role_id FROM rbacadm.roles WHERE name = " + Util.pQLQuote("public") + ") ");
	}
	/**
	 * auth_id is fixed at 2, and no address is recorded.
	 */
	private static void accessLog(String nameSpace, String principal, int userId) throws SQLException
	{		 
		DbServer.getDbServer("adbs").executeUpdate("INSERT INTO rbacadm.rbac_log( auth_id, service, princ_name, user_id) "
				+ "VALUES( 2, " + Util.pQLQuote(nameSpace) + ", " + Util.pQLQuote(principal) + ", " + userId + ")");

	}
	/**
	 * Returns only roles flagged for_user, with names trimmed. If there are none, it stores the
	 * default links and returns CONNECT and public without querying again.
	 */
	private static List<String> getUserRoles(int userId) throws SQLException 
	{
		CachedResultSet rolesDB = DbServer.getDbServer("adbs").executeQuery("SELECT b.name FROM rbacadm.user_to_roles a "
				+ "INNER JOIN rbacadm.roles b ON a.role_id = b.role_id WHERE a.user_id=" + userId + " AND b.for_user");
		List<String> roles = new LinkedList<String>();
		while(rolesDB.next()) 
		{
			roles.add(rolesDB.getString("name").trim());
		}
		if (rolesDB == null || rolesDB.size() == 0 || roles.size() == 0) {
			addDefaultRoles(userId);
			roles.add("CONNECT");
			roles.add("public");
		}
		return roles;
	}
    /**
     * Static and public, so one setting controls pt output for every instance.
     */
    public static boolean classBugs = true;
    public static final int UNKNOWN_ACCESS=0;
    public static final int DIRECT_ACCESS=1;
    public static final int HTTP_ACCESS=2;
    public static final int DMQ_ACCESS=5;
    /**
     * Starts at 0, the UNKNOWN_ACCESS value; lookups treat it as direct access.
     */
    private int Access = 0;
    private static String RBAC_SERVLET_URL = "http://rbac-service.example/rbac/servlet";
    private static URL servletUrl;
    /**
     * Empty unless the instance came from createUserRolesDB.
     */
    String serviceName = "";
}
