/*
 * Builds Privileges objects from the adbs database for accounts, nodes and services, joining
 * jdoe.users rows with accdb.console_user rows and inserting or updating user, node and ownership
 * rows when a lookup finds nothing. Account lookup comes first: getDefaultAccountPrivilege fills a
 * privilege through setPrivilegeCommon. getDefaultNodePrivilege then copies that privilege with
 * clonePrivileges, resolves the host to an IP, maps the IP to a node id with getNodeSecurityID and
 * decides unlock rights with isBelongSettingDomain. The setting-domain list is cached in a static
 * array after its first load. Database errors are printed and caught, so callers get a partly
 * filled privilege rather than an exception.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.net.InetAddress;
import java.rmi.server.RemoteServer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

public class RbacLoader implements DbServer.Constants
{
	/**
	 * Prints a trace only while classBugs is set, and it starts off false.
	 */
	public static void pt(String s)
	{
		if (classBugs)
			System.out.println("\r\n rbac: " + s);
	}

	public static void setClassBugs(boolean b)
	{
		classBugs = b;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	/**
	 * Tries three lookups in order: a match on name or Kerberos principal; then the shared
	 * 'nobody' account when the name contains 'nobody' in any case; then a join on matching names,
	 * which creates a temporary users row if none exists. The result starts invalid with ownership
	 * 2, and no branch here marks it valid.
	 */
	public static Privileges getDefaultAccountPrivilege(String accountName)
	{
		pt("1.getDefaultAccountPrivilege() " + accountName);
		Privileges p = new Privileges();
		p.setPrivilegeType(Privileges.PRIVILEGE_ACCOUNT);
		p.setValid(false);
		p.setOwnership(2);

		try
		{
			CachedResultSet rs = null;

			String sql = "select u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
					+ "from jdoe.users u, accdb.console_user c where u.console_user_id=c.console_user_id "
					+ "and (u.name=" + DbServer.PQLQuote(accountName) + " or u.kerberos_principal=" + DbServer.PQLQuote(accountName) + ") "
					+ "and u.valid = TRUE and c.inactive=0";
			// For a principal such as 'ab@REALM', aStr becomes '@REALM', so the query also matches
			// a row whose principal 'ab' joined with that suffix equals the full name.
			if (accountName.contains("@"))
			{
				String aStr = accountName.substring(accountName.indexOf("@"));
				sql = "select u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
						+ "from jdoe.users u, accdb.console_user c where u.console_user_id=c.console_user_id "
						+ "and (u.kerberos_principal=" + DbServer.PQLQuote(accountName) + " or u.kerberos_principal || " + DbServer.PQLQuote(aStr)
						+ " = " + DbServer.PQLQuote(accountName) + ") " + "and u.valid = TRUE and c.inactive=0";
			}

			pt("defaulaccount sql = " + sql);
			rs = null;
			rs = DbServer.getDbServer("adbs").executeQuery(sql);

			if (rs.size() > 0)
			{
				// Only the first row is used when several match.
				rs.next();
				setPrivilegeCommon(p, rs);
				p.getPerson().setAccountName(accountName);
				pt("1. get account entry = " + p.getEntityId() + "");
			}
			else if (accountName.toLowerCase().indexOf("nobody") >= 0)
			{
				// Any name containing 'nobody' is replaced by the plain account, so the returned
				// privilege carries 'nobody' as its account name.
				accountName = "nobody";
				sql = "select u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
						+ "from jdoe.users u, accdb.console_user c where u.console_user_id=c.console_user_id " + "and u.name="
						+ DbServer.PQLQuote(accountName) + " " + "and u.valid = TRUE and c.inactive=0";
				pt("2. check nobody sql=" + sql);
				rs = null;
				rs = DbServer.getDbServer("adbs").executeQuery(sql);

				rs.next();
				setPrivilegeCommon(p, rs);
				p.getPerson().setAccountName(accountName);

			}
			else
			{
				// Drops the realm, so 'ab@REALM' is looked up as 'ab'. This query joins on
				// u.name=c.name instead of console_user_id, which finds users rows whose id link
				// is not yet set.
				if (accountName.contains("@")) accountName = accountName.substring(0,accountName.indexOf("@"));
				sql = "select u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
						+ "from jdoe.users u, accdb.console_user c where u.name=c.name " + "and u.name=" + DbServer.PQLQuote(accountName) + " "
						+ "and u.valid = TRUE and c.inactive=0";
				rs = null;
				rs = DbServer.getDbServer("adbs").executeQuery(sql);

				// if not exist, insert new record into jdoe.users, this just a temporary
				// account
				if (rs.size() == 0)
				{
					// A users row is inserted only when no valid one has this name; if one already
					// exists, cid stays 0 and the class mask and permissions are set to zero
					// below.
					sql = "select * from jdoe.users where name = " + DbServer.PQLQuote(accountName) + " and valid=TRUE";
					CachedResultSet rs0 = DbServer.getDbServer("adbs").executeQuery(sql);
					int cid = 0;
					if (rs0.size() == 0)
					{
						rs0 = null;
						sql = "select * from accdb.console_user where name=" + DbServer.PQLQuote(accountName);

						// Names of the form 'acnet/bd/host.lab.example' are matched against
						// console_user by host part only; 9 is the length of 'acnet/bd/', so
						// 'acnet/bd/abc.lab.example' looks up 'abc'.
						if (accountName.indexOf("acnet/bd/") == 0)
						{
							String tmp = accountName.substring(9, accountName.length());
							if (tmp.endsWith(".lab.example"))
								tmp = tmp.substring(0, tmp.indexOf(".lab.example"));
							sql = "select * from accdb.console_user where name=" + DbServer.PQLQuote(tmp);
						}

						rs0 = DbServer.getDbServer("adbs").executeQuery(sql);

						if (rs0.next())
							cid = rs0.getInt("console_user_id");

						// The new row uses the name as its Kerberos principal and links the
						// console user found above, or 0 when none matched.
						sql = "insert into jdoe.users (name,kerberos_principal,console_user_id) values " + "("
								+ DbServer.PQLQuote(accountName) + "," + DbServer.PQLQuote(accountName) + ", " + cid + ")";
						DbServer.getDbServer("adbs").executeUpdate(sql);
						theLogger.info("insert temporary users account: " + accountName);
					}

					// With no console user the privilege gets zero class mask and permissions, and
					// setPrivilegeCommon is not called, so the entity id is not set here.
					if (cid == 0)
					{
						p.setClassMask(0);
						p.setPermissions(0);
					}

					else
					{
						sql = "select u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
								+ "from jdoe.users u, accdb.console_user c " + "where u.console_user_id=c.console_user_id " + "and u.name="
								+ DbServer.PQLQuote(accountName) + " " + "and u.valid = TRUE and c.inactive=0";
						CachedResultSet rs1 = DbServer.getDbServer("adbs").executeQuery(sql);
						rs1.next();
						setPrivilegeCommon(p, rs1);
					}
					p.getPerson().setAccountName(accountName);

				}
				else
				{ // found record without cid
					// The name join found a row, so its console_user_id is written back to the
					// users row, letting later lookups succeed through the id join.
					rs.next();
					sql = "update jdoe.users set console_user_id=" + rs.getInt("console_user_id") + " where user_id=" + rs.getInt("uuser_id");

					pt("update console_user_id sql=" + sql);
					DbServer.getDbServer("adbs").executeUpdate(sql);
					theLogger.info("update console_user_id on account: " + accountName);
					setPrivilegeCommon(p, rs);
					p.getPerson().setAccountName(accountName);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		pt("1.getDefaultAccountPrivilege() account entry_id=" + p.getEntityId());
		return p;
	}

	/**
	 * Copies person details, entity id, class mask and permissions from the current row. The row
	 * must come from a query that defines the uuser_id alias, as the joined selects in this class
	 * do.
	 */
	public static void setPrivilegeCommon(Privileges p, CachedResultSet rs)
	{
		p.getPerson().setEmailAddress(rs.getString("email"));
		p.getPerson().setFermiId(rs.getString("user_id"));
		p.getPerson().setMailStation(rs.getString("mail_station"));
		p.getPerson().setKerberosName(rs.getString("kerberos_principal"));
		p.getPerson().setPhoneExtension(rs.getString("phone_ext"));
		p.getPerson().setSection(rs.getString("affiliation"));
		p.getPerson().setConsoleUserId(rs.getInt("console_user_id"));
		p.getPerson().setUserFullName(rs.getString("full_name"));

		p.setEntityId(rs.getInt("uuser_id"));
		p.setClassMask(rs.getInt("classes"));
		p.setPermissions(rs.getInt("permissions"));
	}

	/**
	 * Returns a node-type privilege without consulting the database.
	 */
	public static Privileges getDefaultNodePrivilege(String accountName, String nodeName)
	{
		pt("2.getDefaultNodePrivilege()");
		Privileges p = new Privileges();
		p.setPrivilegeType(Privileges.PRIVILEGE_NODE);
		return p;
	}

	/**
	 * Starts from a copy of the account privilege, so the node privilege carries the account's
	 * class mask and permissions. It then resolves the node to a node id and checks ownership
	 * before deciding validity and unlock rights.
	 */
	public static Privileges getDefaultNodePrivilege(Privileges acctP, String nodeName)
	{
		pt("2.1. getDefaultNodePrivilege() account Entry_id=" + acctP.getEntityId() + " nodeName=" + nodeName);
		Privileges nodeP = new Privileges();
		nodeP.setPrivilegeType(Privileges.PRIVILEGE_NODE);
		nodeP.setUserNode(nodeName);
		clonePrivileges(acctP, nodeP);
		int acct_id = acctP.getEntityId();
		// Entity id 0 means no users row was resolved for the account, so no node lookup is
		// attempted.
		if (acct_id == 0)
		{
			nodeP.setValid(false);
			nodeP.setAllowUnlock(false);
			nodeP.setUnlockTime(0);
			pt("2.1.1 return temp nodePrivilege, nodePriv set invalid");
			return nodeP;
		}
		try
		{
			// Cuts the name at '.lab', so 'host.lab.example' resolves as 'host'. The > 0 test
			// leaves a name that starts with '.lab' untouched.
			if (nodeName != null && nodeName.toLowerCase().indexOf(".lab") > 0)
				nodeName = nodeName.substring(0, nodeName.toLowerCase().indexOf(".lab"));

			int node_id = 0;
			CachedResultSet rs = null;
			String nodeAddress = "";
			try
			{
				nodeAddress = InetAddress.getByName(nodeName).getHostAddress();
			}
			catch (Exception ex)
			{
				pt("can not look up node " + nodeName);
				// Retries with a '.dhcp' suffix. If that also fails, the outer catch returns nodeP
				// holding the account copy and node name, without the validity, unlock and
				// ownership settings below.
				nodeAddress = InetAddress.getByName(nodeName + ".dhcp").getHostAddress();
			}

			node_id = getNodeSecurityID(nodeAddress);

			nodeP.setEntityId(node_id);
			String sql = "select * from jdoe.user_node_ownership where valid=TRUE and user_id=" + acct_id + " and node_id=" + node_id;
			rs = null;
			rs = DbServer.getDbServer("adbs").executeQuery(sql);
			pt("2.1 get " + rs.size() + " sql=" + sql);
			// Without an ownership row, the node is still accepted when the RMI caller's host
			// equals this server's local address. getClientHost throws outside an RMI call, and
			// the fallback to the local address then also accepts it.
			if (rs.size() == 0)
			{ // no ownership record for this user and node
				String client = "";
				String cip = InetAddress.getLocalHost().getHostAddress();
				try
				{
					client = RemoteServer.getClientHost();
				}
				catch (Exception ex1)
				{
					client = cip;
				}

				boolean valNode = false;
				if (cip.trim().equals(client.trim()))
				{
					valNode = true;
					theLogger.info("connect new SCF user name=" + acctP.getPerson().getAccountName() + " id=" + acct_id + " node=" + nodeName);// ok
																																				// connected
																																				// from
																																				// local
																																				// machine
				}
				// connected from a remote machine: node privilege is invalid
				if (!valNode)
				{
					nodeP.setValid(false);
					nodeP.setClassMask(0);
					nodeP.setAllowUnlock(false);
					nodeP.setUnlockTime(0);
					nodeP.setPermissions(0);
					pt("2.1.2 return invalid nodeP");
					return nodeP;
				}
			}

			// Reached when an ownership row exists or the caller is local.
			nodeP.setValid(true);

			// Unlock is allowed for offsite-allowed privileges or for addresses in a setting
			// domain; otherwise unlock is refused and the unlock time cleared.
			if (nodeP.isOffsiteAllowed())
			{
				nodeP.setAllowUnlock(true);
				System.out.println("-----  offsite allowejd,user_id = " + acct_id);
			}
			else if (isBelongSettingDomain(nodeAddress))
			{
				nodeP.setAllowUnlock(true);
			}
			else
			{
				nodeP.setAllowUnlock(false);
				nodeP.setUnlockTime(0);
			}

			nodeP.setOwnership(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nodeP;
	}

	public static int getNodeSecurityID(String nodeAddress)
	{
		int id = 0;// return zero, marks a non valid node
		if (nodeAddress == null || nodeAddress.trim().equals(""))
			return id;
		// Requires a dotted address, since this substring runs before the try below.
		String main = nodeAddress.substring(0, nodeAddress.lastIndexOf('.'));
		try
		{
			CachedResultSet rs = null;

			String sql = "select * from jdoe.nodes where " + "valid=TRUE and start_ip similar to " + DbServer.PQLQuote(main + ".%");
			rs = null;
			rs = DbServer.getDbServer("adbs").executeQuery(sql);
			pt("get " + rs.size() + " sql=" + sql);
			String startIp;
			int start, X;
			int end;
			X = Integer.parseInt(nodeAddress.substring(nodeAddress.lastIndexOf('.') + 1));
			boolean inRange = false;
			while (rs.next() && !inRange)
			{
				startIp = rs.getString("start_ip");
				// The labeled block is left on an exact start or end match or a last-octet range
				// hit, and each of these falls through to mark the match; a miss continues with
				// the next row.
				End: {
					String endIp = rs.getString("end_ip");
					// id is read before the tests, so after a match it holds that row's node_id.
					id = rs.getInt("node_id");
					if (startIp.equals(nodeAddress))
					{
						break End;
					} else
					{
						if (endIp.equals(nodeAddress))
							break End;
					}
					start = Integer.parseInt(startIp.substring(startIp.lastIndexOf('.') + 1).trim());
					end = Integer.parseInt(endIp.substring(endIp.lastIndexOf('.') + 1).trim());
					if (X >= start && X <= end)
					{
						break End;
					} else/* record not containing, go to next round */
					{
						continue;
					}
				}
				// reach here : the address matches or lies within the current record
				inRange = true;
				break;
			}
			if (!inRange)
			{
				// Clears the id left from the last non-matching row. The re-select by start_ip
				// reads back the id of the newly inserted row.
				id = 0;
				theLogger.info("try to insert nodes, ip=" + nodeAddress);
				sql = "insert into jdoe.nodes (name,start_ip,end_ip,description) values (" + DbServer.PQLQuote(nodeAddress) + ","
						+ DbServer.PQLQuote(nodeAddress) + "," + DbServer.PQLQuote(nodeAddress) + ",'auto insert')";
				DbServer.getDbServer("adbs").executeUpdate(sql);
				sql = "select * from jdoe.nodes where valid=TRUE and start_ip=" + DbServer.PQLQuote(nodeAddress);
				rs = DbServer.getDbServer("adbs").executeQuery(sql);
				if (rs.next())
				{
					id = rs.getInt("node_id");
					inRange = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			id = 0;
		}
		return id;
	}

	// checks whether the node belongs to a setting domain listed in jdoe.setting_nodes
	public static boolean isBelongSettingDomain(String node)
	{
		// Rows are checked in table order and the first rule that fires decides. A '*' pattern
		// with id 0 that prefixes the node case-insensitively gives false. A '*' pattern with id 1
		// whose text up to its last dot prefixes the IP gives true, e.g. '10.1.*' for 10.1.3.4. An
		// exact IP match with id 1 also gives true.
		pt("3.isBelongSettingDomain() node=" + node);
		String info = "";
		try
		{
			// setting_nodes is read once and cached in clientSetDomain for the life of the class,
			// so later table changes are not seen here.
			if (clientSetDomain == null)
			{
				pt("rebuild client domain list");
				CachedResultSet rs = null;
				String sql = "select * from jdoe.setting_nodes";
				rs = DbServer.getDbServer("adbs").executeQuery(sql);
				clientSetDomain = new String[rs.size()][2];
				for (int i = 0; i < clientSetDomain.length; i++)
				{
					rs.next();
					clientSetDomain[i][0] = rs.getString("ip_name").trim();
					// The id is kept as text and compared below with '0' and '1'.
					clientSetDomain[i][1] = rs.getInt("id") + "";
				}
			}
			if (node != null && node.toLowerCase().indexOf(".lab") > 0)
				node = node.substring(0, node.toLowerCase().indexOf(".lab"));
			// A null node throws here and ends in the catch, which returns false.
			info = InetAddress.getByName(node.trim()).getHostAddress();
			for (int i = 0; i < clientSetDomain.length; i++)
			{
				String domain = clientSetDomain[i][0].trim();
				String yom = clientSetDomain[i][1].trim();

				if (domain.endsWith("*")
						&& (node.toUpperCase().startsWith(domain.substring(0, domain.indexOf('*')).toUpperCase()) && yom.equals("0")))
				{
					// TODO this return will make all following "*" expression unfunctional!
					pt("1.---------return false " + info);
					return false;
				}

				if (yom.equals("1") && info.startsWith(domain.substring(0, domain.lastIndexOf('.') + 1)) && domain.endsWith("*"))
				{
					pt("\t\t2.--------is setting domain");
					return true;
				}

				if ((info.trim().equals(domain.trim())) && yom.equals("1"))
				{
					return true;
				}
			}
			pt("3.---------return false " + info);
			return false;
		}
		catch (Exception gExp)
		{
			gExp.printStackTrace();
			System.out.println(node + " is not in setting domain: " + gExp.getMessage() + " ip=" + info);
		}
		return false;
	}

	/**
	 * Copies the account-level fields and person details, but not validity, unlock settings,
	 * privilege type or user node, so callers set those on dest themselves. A null src leaves dest
	 * unchanged.
	 */
	public static void clonePrivileges(Privileges src, Privileges dest)
	{

		if (src == null)
			return;
		dest.setClassMask(src.getClassMask());
		dest.setEntityId(src.getEntityId());
		dest.setOwnership(src.getOwnership());
		dest.setPermissions(src.getPermissions());

		dest.getPerson().setAccountName(src.getPerson().getAccountName());
		dest.getPerson().setConsoleUserId(src.getPerson().getConsoleUserId());
		dest.getPerson().setEmailAddress(src.getPerson().getEmailAddress());
		dest.getPerson().setFermiId(src.getPerson().getFermiId());
		dest.getPerson().setKerberosName(src.getPerson().getKerberosName());
		dest.getPerson().setMailStation(src.getPerson().getMailStation());
		dest.getPerson().setPhoneExtension(src.getPerson().getPhoneExtension());
		dest.getPerson().setSection(src.getPerson().getSection());
		dest.getPerson().setUserFullName(src.getPerson().getUserFullName());
	}

	/**
	 * Service accounts are users rows named service-account with the realm dropped, e.g. 'svc' and
	 * 'ab@REALM' give 'svc-ab'. A missing row is inserted and the select repeated. The right join
	 * keeps the user row even without a console user. Valid is set true before the lookup and
	 * stays true even if no row is found.
	 */
	public static Privileges getServicePrivilege(String serviceName, String privilegeType, String accountName, String userNode)
	{
		pt("4.getServicePrivilege");
		if (accountName.contains("@"))
			accountName = accountName.substring(0, accountName.indexOf("@"));

		CachedResultSet rs = null;
		String sql = "SELECT u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
				+ "FROM accdb.console_user c RIGHT JOIN jdoe.users u " + "  ON u.console_user_id = c.console_user_id "
				+ "WHERE u.name=" + DbServer.PQLQuote(serviceName + "-" + accountName) + "  AND valid=TRUE";
		pt("4.select sql = " + sql);
		// try select
		// if not exist, insert new record into jdoe.users
		Privileges serviceP = new Privileges();
		serviceP.setValid(true);
		serviceP.setPrivilegeType(privilegeType);
		serviceP.setUserNode(userNode);

		try
		{
			rs = DbServer.getDbServer("adbs").executeQuery(sql);
			if (rs.size() == 0)
			{
				insertServicePrivilege(serviceName, privilegeType, accountName, userNode);
				rs = DbServer.getDbServer("adbs").executeQuery(sql);
			}

			if (rs.next())
			{
				setPrivilegeCommon(serviceP, rs);
				serviceP.setOwnership(1);
				serviceP.setAllowUnlock(true);
				// Overrides the Kerberos name with the service name and the account name with the
				// stripped account.
				serviceP.getPerson().setKerberosName(serviceName);
				serviceP.getPerson().setAccountName(accountName);
				// Engine-startup and OAC privileges start unlocked with an unlock time of FOREVER.
				if (privilegeType.equals(Privileges.PRIVILEGE_ENGINE_STARTUP) || privilegeType.equals(Privileges.PRIVILEGE_OAC))
				{
					serviceP.setAllowUnlock(true);
					serviceP.setDefaultUnlocked(true);
					serviceP.setUnlockTime(FOREVER);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serviceP;
	}

	public static void insertServicePrivilege(String serviceName, String privilegeType, String accountName, String userNode)
	{

		pt("5.insertServicePrivilege()");
		// The new service row is linked to the account's console user, or to 0 when none is found;
		// 'nobody' uses the fixed id 512 without a query.
		int cid = 0;
		String sql0 = "select console_user_id from accdb.console_user where name=" + DbServer.PQLQuote(accountName);

		try
		{
			// get console_user_id from console_user table
			// insert new record
			if (accountName != null && accountName.equals("nobody"))
			{
				cid = 512;
			}
			else
			{
				CachedResultSet rs0 = DbServer.getDbServer("adbs").executeQuery(sql0);
				if (rs0.next())
					cid = rs0.getInt("console_user_id");
			}
			pt("insert service sql=" + sql0);
			String sql = "insert into jdoe.users (name,console_user_id,kerberos_principal) values " + "("
					+ DbServer.PQLQuote(serviceName + "-" + accountName) + "," + cid + "," + DbServer.PQLQuote(accountName) + ")";
			DbServer.getDbServer("adbs").executeUpdate(sql);
			theLogger.info("new insert service account, serviceName: " + serviceName + "-" + accountName + ", console_user_id: " + cid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void insertOwnership(int appID, int ipAddress)
	{

		try
		{
			CachedResultSet rs = null;
			// Re-validates an existing ownership row or inserts a new one, with the second
			// parameter written as node_id.
			String sql = "select * from jdoe.user_node_ownership where user_id=" + appID + " and node_id=" + ipAddress;
			rs = DbServer.getDbServer("adbs").executeQuery(sql);

			if (rs.size() > 0)
			{
				// already inserted: update
				sql = "update jdoe.user_node_ownership set valid=TRUE,description='auto update' " + "where user_id=" + appID + " and node_id="
						+ ipAddress;
				DbServer.getDbServer("adbs").executeUpdate(sql);
				theLogger.info("new update ownership, user_id: " + appID + ", node_id: " + ipAddress);
			}
			else
			{
				theLogger.info("NEW insertOwnerShip user_id = " + appID + ", node_id=" + ipAddress);
				sql = "insert into jdoe.user_node_ownership (user_id,node_id,description) values " + "(" + appID + "," + ipAddress
						+ ",'auto insert')";
				DbServer.getDbServer("adbs").executeUpdate(sql);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void reloadConnectedUsers(LinkedList<DaqUser> lcu)
	{
		// Refreshes each connected user's account privilege by name or user id, then copies the
		// new class mask and permissions into the node privilege. Users with no matching row keep
		// their old values. The catch sits outside the loop, so one failing query stops the
		// remaining users.
		if (lcu == null || lcu.size() == 0)
		{
			pt("DaqUser.reloadConnectionUsers() is null ");
			return;
		}
		pt("DaqUser.reloadConnectionUsers()" + lcu.size());

		Iterator itr = lcu.iterator();
		DaqUser temp_du;
		String sql = "";
		int userId;
		String username;
		try
		{
			CachedResultSet rs = null;

			while (itr.hasNext())
			{
				temp_du = (DaqUser) itr.next();
				userId = temp_du.getUserWho().getAccountPrivileges().getEntityId();
				username = temp_du.getUserWho().getAccountPrivileges().getPerson().getAccountName();
				pt("userId=" + userId + " username=" + username);
				sql = "select u.name as uname, u.user_id as uuser_id, u.kerberos_principal, c.* "
						+ "from jdoe.users u, accdb.console_user c where u.console_user_id=c.console_user_id "
						+ "and (u.name=" + DbServer.PQLQuote(username) + " " + "or u.user_id=" + userId + ") "
						+ "and u.valid=TRUE and c.inactive=0";
				pt("load sql = " + sql);
				rs = DbServer.getDbServer("adbs").executeQuery(sql);

				if (rs.next())
				{
					setPrivilegeCommon(temp_du.getUserWho().getAccountPrivileges(), rs);
					temp_du.getUserWho().getNodePrivileges().setClassMask(temp_du.getUserWho().getAccountPrivileges().getClassMask());
					temp_du.getUserWho().getNodePrivileges().setPermissions(temp_du.getUserWho().getAccountPrivileges().getPermissions());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Logger theLogger = Logger.getLogger("gov.velvetro.controls.daq.acquire");

	private static boolean classBugs = false;
	/**
	 * Setting_nodes rows held as {ip_name, id} pairs; null until isBelongSettingDomain first loads
	 * it.
	 */
	private static String[][] clientSetDomain;
	public final static int FOREVER = 2147483647;// max int
}
