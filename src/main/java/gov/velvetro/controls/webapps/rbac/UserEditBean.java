/*
 * Backs a JSF user-maintenance page: it lists valid users, optionally filtered by
 * usernameCondition, lists the roles meant for users, and edits one user through form fields.
 * selectUserAction loads a clicked row into the fields, updateAction inserts or updates from them,
 * and clearAction resets them, with userId 0 marking a new user. After a successful update the
 * cached user list is dropped and the form cleared, so the next getAllUsers call queries again. A
 * new user named "nobody-" plus a host also gets ownership of the node whose IP range contains
 * that host.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class UserEditBean implements DbServer.Constants {
	/**
	 * 0 means no user is loaded: updateAction then inserts, and deleteAction returns at once.
	 */
	int userId=0;
	String userName;
	String kerberosName;
	String badgeId;
	int consoleUserId=0;
	/**
	 * Cached result of getAllUsers; setting it to null forces a reload.
	 */
	List allUsers = null;
	
	int userRoleId=0;
	int newRoleId=0;
	List allRoles = null;
	
	boolean sortAscending=true;
	String sortColumn=null;
	
	public void setUsernameCondition( String condition ) { this.usernameCondition = condition; }
	public String getUsernameCondition( ) { return this.usernameCondition; }
	String usernameCondition = null;
	
	public int getUserId( ) { return this.userId; }
	public void setUserId( int id ) { this.userId = id; }
	public String getUserName( ) { return this.userName; }
	public void setUserName( String name ) { this.userName=name; }
	public String getKerberosName( ) { return this.kerberosName; }
	public void setKerberosName(String name) { this.kerberosName=name; }
	public String getBadgeId( ) { return this.badgeId; }
	public void setBadgeId( String id ) { this.badgeId=id; }
	public int getConsoleUserId( ) { return this.consoleUserId; }
	public void setConsoleUserId( int id ) { this.consoleUserId = id; }
	public int getUserRoleId( ) { return this.userRoleId; }
	public void setUserRoleId(int id) { this.userRoleId=id; }
	public int getNewRoleId( ) { return this.newRoleId; }
	public void setNewRoleId(int id) { this.newRoleId = id; }
	
	public List getAllUsers( )  {
		pt("UserEditBean getAllUsers()...begin");  
		
		// The cache is used only when there is no condition at all; any condition, even a blank
		// one, queries again on every call.
		if( allUsers != null && usernameCondition==null) return allUsers;
		
		String sql;
		// A blank condition or "all" in any letter case lists every valid user; anything else is
		// matched anywhere in the name, e.g. "ann" matches "joann".
		if( usernameCondition == null || usernameCondition.trim( ).equals("")
			|| usernameCondition.trim().toLowerCase( ).equals("all") ) {
			sql = "select * from appdb.zyuan.users where valid=1 order by name";
		} else {
			//filtered username condition
			sql = "select * from appdb.zyuan.users where valid=1 and name like '%"+escapeSql(usernameCondition.trim())+"%' order by name";
		}
		
		try {
			CachedResultSet rs = ADBS.executeQuery(sql);
			// The list is replaced only after the query succeeds, so on failure the previous list,
			// or null, is returned.
			allUsers = new ArrayList( );
			while( rs.next() ) {
				User auser = new User(rs.getInt("user_id"), rs.getString("name"), rs.getString("kerberos_principal"),rs.getInt("console_user_id"),rs.getString("badge_id"));
				allUsers.add(auser);
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return allUsers;
	}
	
	public List getAllRoles( ) {
		// Queries again on every call, listing only roles with for_user=1.
		String sql = "select * from appdb.zyuan.roles where for_user=1 order by name";
		try {
			CachedResultSet rs = ADBS.executeQuery(sql);
			allRoles = new ArrayList( );
			while( rs.next() ) {
				Role role = new Role(rs.getInt("role_id"), rs.getString("name"),
									rs.getString("description"), rs.getBoolean("for_user"), rs.getBoolean("for_node"));
				allRoles.add(role);
			}
		} catch(Exception ex) {
			ex.printStackTrace( );
		}
		return allRoles;
	}
	
	public void updateAction( ActionEvent evnt ) {
		pt("update action ");
		
		//if a new user name starts with "nobody-", the new user automatically gets 
		//ownership of the node whose ip range contains that host
		boolean needOwnership = false;
		
		String sql = "";
		// A blank name aborts without any page message.
		if( userName == null || userName.trim().equals("")) {
			pt("username is empty, update abort.");
			return;
		}
		//user ID to decide whether insert of update
		if( userId == 0 ) {
			sql = "insert into appdb.zyuan.users (name,kerberos_principal,console_user_id,badge_id) values ('"+escapeSql(userName.trim())+"','"+
					escapeSql(kerberosName.trim())+"',"+consoleUserId+",'"+escapeSql(badgeId.trim())+"')";
			// Only inserts check the prefix, so renaming an existing user to a "nobody-" name
			// grants no ownership.
			if( userName.startsWith("nobody-")) {
				needOwnership = true;
			}
		} else {
			sql = "update appdb.zyuan.users set name='"+escapeSql(userName.trim())+"', "
					+" kerberos_principal='"+escapeSql(kerberosName.trim())+"', "
					+" badge_id='"+escapeSql(badgeId.trim())+"', "
					+" console_user_id="+consoleUserId+" where user_id="+userId;
		}
		pt("update sql = "+sql);
		try {
			ADBS.executeUpdate(sql);
			
			if( needOwnership ) {
				pt("begin create ownership for nobody : "+userName);
				// 7 is the length of "nobody-", so "nobody-host5" leaves "host5", which is then
				// resolved to an address.
				String nobodyNode = userName.substring(7);
				
				String ip = InetAddress.getByName(nobodyNode).getHostAddress();
				pt("get new nobody ip="+ip);
				
				String prefix = ip.substring(0, ip.lastIndexOf('.')+1);
				String lastOctetText = ip.substring(ip.lastIndexOf('.')+1);
				int lastOctet = Integer.parseInt(lastOctetText);
				
				String sqlNodes = "select * from appdb.zyuan.nodes where start_ip like '"+prefix+"%'";
				CachedResultSet rs = ADBS.executeQuery(sqlNodes);
				//tokenize nodes to find in which range current given node is
				int nodeId = -1;
				// The first node wins whose start_ip equals the host text, or whose start and end
				// last octets bracket the host's, e.g. 64 to 95 contains 77; no match leaves
				// nodeId at -1, and no ownership is made.
				while( rs.next() ) {
					String startIpValue = rs.getString("start_ip").trim();
					if( startIpValue.equals(nobodyNode) ) {
						nodeId = rs.getInt("node_id");
						break;
					}
					
					String endIpValue = rs.getString("end_ip");
					if( lastOctet >= Integer.parseInt(startIpValue.substring(startIpValue.lastIndexOf('.')+1)) 
							&& 
						lastOctet <= Integer.parseInt(endIpValue.substring(endIpValue.lastIndexOf('.')+1)) 
							) {
						nodeId = rs.getInt("node_id");
						break;
					}
				}
				
				if( nodeId != -1 ) {
					// The new row's user_id is read back by name, from the first row returned.
					sql = "select * from appdb.zyuan.users where name='"+escapeSql(userName)+"'";
					rs = ADBS.executeQuery(sql);
					rs.next();
					
					int ownerUserId = rs.getInt("user_id");
					
					sql = "insert into appdb.zyuan.user_node_ownership (user_id,node_id,description) values ("+ownerUserId+", "+nodeId+", 'auto insert for nobody')";
					ADBS.executeUpdate(sql);
					pt("done auto insert for nobody "+userName+" "+ownerUserId+" , "+nodeId);
				}				
			}
		} catch(Exception ex) { 
			// On any failure it drops the cache, shows an error message and returns before
			// clearAction, so the form keeps its values for correction.
			pt("exception: "+ex.toString());
			allUsers = null; //refresh userList
			FacesContext.getCurrentInstance().addMessage(null,
				new FacesMessage(FacesMessage.SEVERITY_ERROR, "Update failed: "+ex.getMessage(), null));
			return;
		}
		
		allUsers = null; //refresh userList
		
		//clear action
		clearAction(evnt);
	}
	
	public void deleteAction( ActionEvent evnt ) {
		pt("delete action ");	
		if( userId == 0 ) //nothing to delete 
			return;
		
		String sql = "delete from appdb.zyuan.users where user_id="+userId;
		allUsers = null; //refresh list
		clearAction(evnt);
		pt("not delete sql = "+sql);
	}
	
	/**
	 * Returns the form to the new-user state (userId 0); role ids and usernameCondition are kept.
	 */
	public void clearAction( ActionEvent evnt ) {
		pt("clear action ");
		userId=0;
		userName=null;
		kerberosName=null;
		consoleUserId=0;
		badgeId=null;
	}
		
	/**
	 * Copies the clicked row's request parameters into the form so the next updateAction updates
	 * that user; a missing or non-numeric userId or consoleUserId throws NumberFormatException.
	 */
	public void selectUserAction( ActionEvent evt ) {
		FacesContext context = FacesContext.getCurrentInstance( );
		Map param = context.getExternalContext().getRequestParameterMap();
		userId = Integer.parseInt((String)param.get("userId"));
		userName = (String)param.get("userName");
		kerberosName = (String)param.get("kerberosName");
		consoleUserId = Integer.parseInt((String)param.get("consoleUserId"));
		badgeId = (String)param.get("badgeId");
	}
	
	public void setSortColumn( String column ) {
		this.sortColumn = column;
	}
	public String getSortColumn( ) { return this.sortColumn; }
	
	public boolean isSortAscending( ) { return this.sortAscending; } 
	public void setSortAscending( boolean ascending ) { this.sortAscending=ascending; } 
	
	/**
	 * Console trace, printed only while the public flag classBugs is true.
	 */
	public static void pt(String msg) { if(classBugs ) System.out.println(msg); }
	
	//doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) { return value.replace("'", "''"); }
	
	public static boolean classBugs = true;
	

}
