/*
 * Supplies the server's default login and authorization steps as static helpers. Account, node and
 * service privileges come from RbacLoader. Setting permission is decided by matching the caller's
 * IP or host name against setting-node rows, which are loaded from the database into a static
 * array when it is null. Kerberos login checks a cached ticket, sets ownership on the node
 * privilege and passes both privileges to establishResponsibility; reloadServerAfterLogin then
 * marks them valid and records ownership. Application names and ids come from the call stack, the
 * application manager or the user record, and are cached in static maps.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.server.RemoteObject;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * This class provides static methods that act as default implementations
 * and minimal security rules for logging into the server.
 */
public class DaqSecurityAdapter implements Serializable, DbServer.Constants
{

	/**
	* static members
	*/
	private static final long serialVersionUID = 324562L;
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.daq.acquire");
	/**
	 * Gates pt: while false, pt prints nothing.
	 */
	private static boolean classBugs = false;
	/**
	 * One row per setting_nodes record, holding the trimmed ip_name and the id as text. Flag "1"
	 * grants and flag "0" on a wildcard entry denies. It stays null until the first
	 * isBelongSettingDomain call fills it.
	 */
	private static String serverSetDomain[][];
    /**
     * Keyed by the trimmed account name followed directly by the node name. getMainClassName
     * writes it when the stack bottom is main and reads it back for JobRecovery callers.
     */
    private static HashMap<String, String>  appNameMap = new HashMap<String, String>();
    /**
     * Keyed by trimmed package name, underscore, trimmed program name. It also stores 0 when
     * add_application returned no row, so that pair is not queried again.
     */
    private static HashMap<String, Integer> currentAppIdMap = new HashMap<String, Integer>();
    
	static transient int numSendMsg = 0;
	private static AcnetConnection acnetConnection = null;

	public static void setClassBugs(boolean f)
	{
		classBugs = f;
	}
	
	public static boolean isClassBugs()
	{
		return classBugs;
	}

	public static void pt(String s)
	{
		if ( classBugs )
			System.out.println("\r\n\t DaqSecurity: " + s);	
	}


	/**
	 * find out what is the default privileges for the given
	 * client node-name and account-name.
	 * @param who, where the client node-name, account-name can be
	 * found in the record.
	 */
	public static void getDefaultPrivileges(DaqWho who)
	{
		pt("1.getDefaultPrivileges()");
		// Both results go into static DaqWho fields rather than onto who, so each call replaces
		// the values for every DaqWho. The node lookup needs the account privilege fetched just
		// before it.
		DaqWho.defaultAccountPrivileges = RbacLoader.getDefaultAccountPrivilege(who.accountName);
		DaqWho.defaultNodePrivileges = RbacLoader.getDefaultNodePrivilege(DaqWho.defaultAccountPrivileges, who.nodeName);

	}


	/**
	 * no default behaviour.
	 * @param who, where the client node-name, account-name can be
	 * found in the record.
	 */
	public static void getPrivileges(DaqWho who)
	{
	}


	/**
	 * @param currentAccountName, the current logging account name
	 * @return privilege for the account.
	 */
	public static Privileges getAccountPrivilege(String currentAccountName)
	{
		pt("7.getAccountPrivilege() " + currentAccountName);
		return RbacLoader.getDefaultAccountPrivilege(currentAccountName);
	}



	/**
	 * @param currentNodeName, the current hosting node name, 
	 * @return privilege for current node.
	 */
	public static Privileges getNodePrivilege(String currentNodeName, String currentAccountName)
	{
		pt("6.getNodePrivilege() " + currentNodeName	+ " account=" + currentAccountName);		
		// For the shared "nobody" account the short node name is folded into the account name. For
		// example, a node "host1" with the site suffix becomes account "nobody-host1", giving each
		// anonymous node its own account privilege.
		if ( currentAccountName.trim().equalsIgnoreCase("nobody") )
		{
			// The index is found in the lowercased copy, which has the same length, so the cut is
			// also correct for mixed-case names.
			if ( currentNodeName.toLowerCase().endsWith(".velvetro.gov") )
				currentNodeName = currentNodeName.substring(0, currentNodeName.toLowerCase().indexOf(".velvetro.gov"));
			currentAccountName = currentAccountName+"-"+currentNodeName;
		}
		// Uses the possibly rewritten account name, so "nobody" callers get the per-node account
		// privilege.
		return RbacLoader.getDefaultNodePrivilege(RbacLoader.getDefaultAccountPrivilege(currentAccountName),currentNodeName);

	}


	/**
	 * checks the caller's node and ip against the setting domain list
	 * @param DaqUserInterface dai
	 * @return true if the caller may make settings
	 */
	public static boolean isBelongSettingDomain(DaqUserInterface dai)
	{
		pt("DaqSecurityAdapter: Server, isBelongSettingDomain()");
		String currentIp = "";
		String node = "";
		try {
			node = dai.getUserNode().trim();
			pt("DaqSecurityAdapter isBelongSettingDomain() node = " + node);
			// Cuts at the first occurrence of the suffix only when it is not at position 0. For
			// example, "abc.fnal.gov" becomes "abc".
			if ( node != null && node.toLowerCase().indexOf(".fnal") > 0)
				node = node.substring(0, node.toLowerCase().indexOf(".fnal"));
			try {
				// If the short name does not resolve, the lookup is retried with ".dhcp" appended.
				// If that also fails, the outer catch returns false.
				currentIp = InetAddress.getByName(node).getHostAddress();
			} catch (Exception x) {
				pt("unknow node "+node );
				currentIp = InetAddress.getByName(node+".dhcp").getHostAddress();
			}
			pt("\t\t-----1. node=" + node + " currentIp = " + currentIp);

			if ( serverSetDomain == null )
			{
				pt("rebuild server domain list");
 				String query  = null;
 				CachedResultSet rs = null;
 				query = "select * from ctrluser.setting_nodes";
 				rs = DbServer.getDbServer("adbs").executeQuery(query);
 				// The array is sized from rs.size() and the loop calls next once per row, so every
 				// row is read exactly once.
 				serverSetDomain = new String[rs.size()][2];
 				for ( int i = 0; i < serverSetDomain.length; ++i )
 				{
 					rs.next();
 					serverSetDomain[i][0] = rs.getString("ip_name").trim();
 					serverSetDomain[i][1] = rs.getInt("id")+"";
 				}
			}


			// remote caller: take ip and node from the RMI endpoint
			if ( (dai instanceof RemoteObject ) && !( dai instanceof DaqUser) )
			{
				RemoteObject remoteApplication = (RemoteObject) dai;
				String remoteRef = remoteApplication.getRef().remoteToString();

				pt("\t\tremoteref = " + remoteRef);

				try {
					currentIp = remoteRef.substring(remoteRef.indexOf("endpoint:[")+10, remoteRef.indexOf("](remote)"));
					currentIp = currentIp.substring(0, currentIp.indexOf(":"));

					node = InetAddress.getByName(currentIp).getHostName();
					pt("\t\tcurrentIp = " + currentIp + " node = " + node);
				} catch (Exception ex)
				{
					System.out.println("\t\tuser remote ref = " + remoteRef);
					System.out.println("\t\tcurrentIp = " + currentIp + " node = " + node);
					ex.printStackTrace();
					return false;
				}				

				// Rows are checked in table order, and the first rule that matches decides the
				// result.
				for ( int i = 0; i < serverSetDomain.length; ++i)
				{
 					String tempNode = serverSetDomain[i][0].trim();
 					String tempFlag = serverSetDomain[i][1].trim();
 					// entries are exact ips, or node / ip prefixes ending in '*'
 					if ( tempNode.endsWith("*") && node.toUpperCase().startsWith(tempNode.substring(0, tempNode.indexOf('*')).toUpperCase()) && tempFlag.equals("0"))
 						return false;

 					if ( tempFlag.equals("1") && currentIp.startsWith(tempNode.substring(0, tempNode.lastIndexOf('.')+1)) && tempNode.endsWith("*"))
 					{
 						pt("\t\t--------is setting domain");
 						return true;
 					}

 					// An exact IP match with flag "1" also grants.
 					if ( currentIp.trim().equals(tempNode.trim()) && tempFlag.equals("1") )
 						return true;
				}

				// A remote caller that matches no row is refused.
				return false;
			}
			else
				return true; // local caller
		}
		catch (Exception x)
		{
			// Any lookup, DNS or database failure ends in false.
			x.printStackTrace();
			System.out.println(node + " is not in setting domain: " + x.getMessage() + " ip=" + currentIp);
			return false;
		}
	}


	/**
	 * looks up the privilege for the given service, account and node.
	 */
	public static Privileges getDefaultServicePrivilege(String serviceName, String serviceClass, String userAccount, String currentNode)
	{
		pt("2.getDefaultServicePrivilege() ");
		pt("2.serviceName = " + serviceName);
		pt("2.serviceType = " + serviceClass);
		pt("2.userAccount = " + userAccount);
		pt("2.nodeName    = " + currentNode);
		return RbacLoader.getServicePrivilege(serviceName, serviceClass, userAccount, currentNode);
	}


	/**
	 * when client try to login, see if they have kerberos ticket.
	 * ownership is granted only if the ticket principal matches the account.
	 */
	public static Privileges[] loginByKerberos(DataAcquisitionInterface dai, Privileges node, Privileges account)
	{
		pt("3.loginByKerberos()");
		// The account privilege must carry a person with a non-null account name.
		String accountName = account.getPerson().getAccountName().trim();
		boolean isOwnership    = false;
		boolean kerberosLogged = false;
		String userName = "";
		Privileges[] privileges = null;

		System.out.println("System is looking for cached tickets, please wait ...... ");
		KerberosLoginContext klc = KerberosLoginContext.getInstance();
		try
		{
			// Reads the cached ticket. The inner finally logs out even when reading the principal
			// fails.
			klc.login();
			try
			{
				userName = klc.getPrincipal().getName();
				// strip the @REALM suffix
				if(userName.indexOf('@')>0)
					userName = userName.substring(0,userName.indexOf('@'));

				kerberosLogged = true;
				System.out.println("Authentication succeeded! Find cached Kerberos ticket.");

				// The principal's realm has already been removed, so "user1@REALM" matches the
				// account "USER1" without regard to case.
				if ( userName.equalsIgnoreCase(accountName) )
					isOwnership = true;					
				else
					isOwnership = false;					
			} finally
			{
				klc.logout();
			}
		} catch (Exception e)
		{
			System.out.println("Warning! Cached kerberos tickets did not exist. " + e.getMessage());
			kerberosLogged = false;
			logger.info("new security login fail, userName: " + userName);
		}

		// With no usable ticket, this disconnects all users and terminates the JVM with status 0,
		// so the null return is never reached.
		if ( !kerberosLogged )
		{
			System.out.println("\t\tCAN NOT FIND VALID KERBEROS TICKETS.");
			System.out.println("\t\tTRY AGAIN AFTER KERBEROS LOGIN OR CALL JANE DOE AT 555-0100.");
			DaqUser.disconnectAll();
			System.exit(0);
			return null;				
		}

		// Ownership is 1 when the ticket matches the account and 2 otherwise.
		// reloadServerAfterLogin records ownership only for 1.
		node.setOwnership( (isOwnership)? 1: 2 );
		node.getPerson().setKerberosName(userName);
		node.getPerson().setAccountName(account.getPerson().getAccountName());
		
		try
		{
			// Any failure of this call returns null. On success the logs below read index 0 as the
			// node privilege and index 1 as the account privilege.
			privileges = dai.establishResponsibility(node, account);
		} catch (Exception x)
		{
			x.printStackTrace();
			return null;
		}
		pt("3.get return node = " + privileges[0].toString());
		pt("3.get return account = " + privileges[1].toString());
		return privileges;
	}


	/**
	* marks both privileges valid and records ownership when owned.
	*/
	public static Privileges[] reloadServerAfterLogin(Privileges node, Privileges account)
	{
		pt("4.reloadServerAfterLogin() server");
		node.setValid(true);
		account.setValid(true);
		int accountId = account.getEntityId();
		int nodeId    = node.getEntityId();

		// update ownership table
		if ( accountId > 0 && nodeId > 0 && ( node.getOwnership() == 1 ) )
		{
			// Runs only for positive entity ids and ownership 1. The node then copies the
			// account's unlock settings.
			RbacLoader.insertOwnership(accountId, nodeId);
			node.setAllowUnlock(account.isAllowUnlock());

			node.setCurrentUnlocked(account.isCurrentUnlocked());
			node.setDefaultUnlocked(account.isDefaultUnlocked());
			node.setUnlockTime(account.getUnlockTime());			
		}
		// Returns node then account, the same order that loginByKerberos reads from
		// establishResponsibility.
		Privileges[] privileges = new Privileges[2];
		privileges[0] = node;
		privileges[1] = account;

		return privileges;
	}


	public static String getMainClassName(DaqWho who)
	{
		pt("5.getMainClassName()");
		String className = "unknow";
		// The last element of a fresh stack trace is the thread's entry frame. When it is main,
		// its class is taken as the application name and remembered for this account and node.
		StackTraceElement[] elements = (new Exception()).getStackTrace();
		if ( elements.length > 0 && elements[elements.length-1].getMethodName().equalsIgnoreCase("main") )
		{
			className = elements[elements.length-1].getClassName();
			appNameMap.put(who.accountName.trim() + who.nodeName, className);
		}
		else if ( elements.length > 0 && elements[elements.length-1].getClassName().indexOf("JobRecovery") > 0)
		{
			// A JobRecovery caller, whose class name contains "JobRecovery" after position 0,
			// reuses the name recorded for the same account and node. For example, "pkg.Tool"
			// becomes "JobRecovery_pkg.Tool", and the result is "unknow" when nothing is recorded.
			String appName = appNameMap.get(who.accountName.trim() + who.nodeName);
			if ( appName == null)
				className = "unknow";
			else
				className = "JobRecovery_" + appName;
		}
		return className;
	}


	/**
	 * checks that the node class mask shares a bit with the
	 * account or the service class mask.
	 * @return true if they match
	 */
	public static boolean checkPrivilegesClass(Privileges node, Privileges account, Privileges service)
	{
		int nodeClass    = node.getClassMask();
		int accountClass = account.getClassMask();
		int serviceClass = service.getClassMask();

		pt("nodeClass = " + Integer.toHexString(nodeClass) +"\taccountClass = " + Integer.toHexString(accountClass)+"\tserviceClass = " + Integer.toHexString(serviceClass) );
		pt("nodeClass  accountClass  serviceClass match = " + ((nodeClass & accountClass) != 0 || (nodeClass & serviceClass) != 0) );

		// The node mask needs a common bit with either of the other masks. For example, node 0x6,
		// account 0x1 and service 0x4 give 0x6 & 0x4 = 4, so the result is true.
		if ( (nodeClass & accountClass) != 0 || (nodeClass & serviceClass) != 0 )
			return true;
		else
			return false;
	}


	/**
	 * looks up the application id for the program and package name
	 * through add_application, cached per package and program name.
	 */
	public static int getCurrentAppId(DaqUser daqUser, String currentNodeName)
	{
	        pt("--------getCurrentAppId " + currentNodeName);
			int currentAppId = 0;
			String packageName = "";
			String progName= "";	
			// Program and package sources are tried in order: the application manager, then a
			// non-blank second argument used as the program name with the user's node as package,
			// then a main frame, then the service privilege's Kerberos name, then the framework
			// service name.
			ApplicationManager am = ApplicationManager.getSharedInstance();
			StackTraceElement[] elements ;
			try {
			    DaqWho who = daqUser.getUserWho();
				if ( am != null )
				{
					progName = am.getMainClass().getName();
					packageName = am.getMainClass().getPackage().getName();
				}
				else if ( currentNodeName != null && currentNodeName.trim().length() > 0)
				{// caller supplied the program name
					progName = currentNodeName;
					packageName = who.getNodeName();
				}
				else if ( (elements = (new Exception()).getStackTrace()).length > 0 && elements[elements.length-1].getMethodName().equalsIgnoreCase("main"))
				{	
					progName = elements[elements.length-1].getFileName();
					packageName = elements[elements.length-1].getClassName();
					// The package is the main class name up to its last dot.
					packageName = packageName.substring(0, packageName.lastIndexOf('.'));
				}
				else if ( who.servicePrivileges != null || who.isWebApplication)
				{// find app name for direct service
					progName = who.getServicePrivileges().getPerson().getKerberosName();
					packageName = who.getNodeName();
				}
				else if ( who.isApplicationFramework)
				{
				    progName = who.getServiceName();				 
				    packageName = who.getNodeName();
				}
				else
				{
				    progName = "";
					packageName = "";
				}
				
				// When both names are blank, 0 is returned without a cache lookup or query.
				if ( (progName.trim().equals(""))  && (packageName.trim().equals("")) )
				{
			  		return currentAppId;
				}

				// Programs containing "gov" and a dot are reduced to the text after the last dot.
				// For example, "gov.a.MyApp" becomes "MyApp" before the cache key is built.
				if ( progName.indexOf("gov") >= 0 && progName.indexOf('.') != -1)
					progName = progName.substring(progName.lastIndexOf('.')+1);

				Integer cachedId = null;
				cachedId = currentAppIdMap.get(packageName.trim()+"_"+progName.trim());
				if ( cachedId != null )
				{
				    pt("--------find cached "+progName);
				    return cachedId.intValue();
				}
				String query  = null;
				CachedResultSet rs = null;
				// add_application is queried with both names quoted by PQLQuote. The app_id is
				// read from the first row, and the id stays 0 when no row comes back.
				query = "SELECT * FROM ctrluser.add_application ( "+DbServer.PQLQuote(progName)+","+DbServer.PQLQuote(packageName)+" ) ";
				
				rs = DbServer.getDbServer("adbs").executeQuery(query);

				if ( rs.next() )
					currentAppId = rs.getInt("app_id");

				currentAppIdMap.put(packageName.trim()+"_"+progName.trim(), new Integer(currentAppId));
				pt("-------get id="+currentAppId + " size="+currentAppIdMap.size()+" key="+packageName.trim()+"_"+progName.trim());
			} catch (Exception se) {  }
			
			// Exceptions are caught without logging, so a failure before the query yields 0.
			return currentAppId;
	}


}
