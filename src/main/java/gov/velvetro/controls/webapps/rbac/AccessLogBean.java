/*
 * Backs a filtered view of the access log. Setters store the user, service, principal, auth type,
 * address and time filters. Each getWholeLog call first runs checkLogCondition to rebuild the SQL
 * from those fields, then runs it through ADBS. Each row becomes a LogEntry, with the numeric
 * auth_id turned back into its name. The unfiltered result is kept in wholeLog and reused until a
 * filter is set or clearAction empties it.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

public class AccessLogBean implements  DbServer.Constants {
	/**
	 * A public static flag, so one assignment switches pt console output on or off for every
	 * instance.
	 */
	public static boolean classBugs = true;
	String user;
	String ip;
	String accessTime;
	String principal;
	String service;
	String authId;
	/**
	 * Cached rows from the last query; null forces getWholeLog to query again.
	 */
	List wholeLog = null;
	// The first column's auth_id should conform to the real type of that column.
	// For example PASSWORD=1, KERBEROS=2,ADDRESS=3, X509 = 4.
	static final String AUTH_ID_1 = "PASSWORD", AUTH_ID_2="KERBEROS", AUTH_ID_3="ADDRESS", AUTH_ID_4="X509";

	/**
	 * Sort state is only stored and returned here; the row order always comes from the fixed order
	 * by clause in the SQL.
	 */
	boolean sortAscending=false;
	String sortColumn = null; 
	String logCondition = null;
	String sql = null;
	public void setWholeLog(List wl) {
		wholeLog = wl;
	}
	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(String c) {
		sortColumn = c;
		pt("set sort column = " + c);
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean b) {
		sortAscending = b;
	}

	/**
	 * Each filter clause ends in " and " so that the join condition appended last completes the
	 * WHERE clause. For example, user "bob" alone gives " u.name like '%bob%' and ", and the query
	 * becomes "... where  u.name like '%bob%' and  l.user_id *= u.user_id ...".
	 */
	private void checkLogCondition() {
		pt("checkLogCondition()"); 
		pt("user = " + user);
		pt("service = " + service);
		pt("ip = " + ip);
		pt("authid = " + authId);
		pt("principal = " + principal);
		logCondition= "";
		// Default query when no filter is set: the last 50 days with no row limit. The *= operator
		// is the legacy outer join, so log rows without a matching user still appear with a null
		// name.
		sql = "select l.*,u.name from appdb.rbacadm.rbac_log l, appdb.rbacadm.users u where instant>=dateadd(day,-50,getdate()) and l.user_id*=u.user_id order by instant desc ";
		// Single quotes are doubled so the values stay inside their SQL literals.
		if (user != null && user.trim().length() > 0) {
			logCondition += " u.name like '%" + user.replace("'", "''") + "%' and ";
		}
		if (service != null && service.trim().length() > 0) {
			logCondition += " service like '%"+ service.replace("'", "''") + "%' and ";
		}
		if (principal != null && principal.trim().length() > 0) {
			logCondition += " princ_name like '%" + principal.replace("'", "''") + "%' and ";
		}
		// Text other than the four known names leaves k at 0, so the clause becomes auth_id=0.
		if (authId != null && authId.trim().length() > 0) {
			int k=0;
			if (authId.equals(AUTH_ID_1)) {
				k=1;
			} else if (authId.equals(AUTH_ID_2)) {
				k=2;
			} else if (authId.equals(AUTH_ID_3)) {
				k=3;
			}else if (authId.equals(AUTH_ID_4)) {
				k=4;
			}
			logCondition += " auth_id=" + k + " and ";
			
		}
		if (ip != null && ip.trim().length() > 0) {
			pt("ip not null = " + ip);
			logCondition += " address like '%" + ip.replace("'", "''") + "%' and "; 
		}
		// The time is passed as a quoted string and compared by the database, so its format must
		// be one the database can convert.
		if (accessTime != null && accessTime.trim().length() > 0) {
			logCondition += " instant > '" + accessTime.replace("'", "''") + "' and ";
		}
		// A filtered search drops the 50-day window and instead caps the result at 300 rows.
		if (logCondition.length()>0) {
			sql = "select top 300 l.*,u.name from appdb.rbacadm.rbac_log l, appdb.rbacadm.users u where " + logCondition + " l.user_id *= u.user_id order by l.instant desc";
		}
		pt("logCondition = " + logCondition);
	}
	/**
	 * Dropping wholeLog as well as the filters makes the next getWholeLog rerun the default query.
	 */
	public void clearAction(ActionEvent evnt) {
		pt("clearAction");
		logCondition = null;
		ip = null;
		user = null;
		service = null;
		principal = null;
		authId = null;
		accessTime = null;
		wholeLog = null;
	}
	public List getWholeLog() {
		pt("new accessLogBean.getWholeLog() begin");
		checkLogCondition();
		// checkLogCondition has just set logCondition to a string, so the cache is used only when
		// that string is empty, meaning no filter is set.
		if (wholeLog != null && (logCondition == null || logCondition.length()==0) ) {
			return wholeLog;
		}
		// The list is replaced before the query runs. If the query fails, the caller gets whatever
		// rows were read before the failure, possibly none, and that list stays cached.
		wholeLog = new ArrayList();
		String authName="";
		pt("getWholeLog sql = " + sql);
		CachedResultSet rs = null;
	       
		try {
			rs = ADBS.executeQuery(sql);
			while (rs.next()) {
				int auth_id = rs.getInt("auth_id");
				// Any auth_id outside 1 to 4 gives an empty auth name.
				switch (auth_id) {
				case 1:
					authName = AUTH_ID_1;
					break;
				case 2:
					authName = AUTH_ID_2;
					break;
				case 3:
					authName = AUTH_ID_3;
					break;
				case 4:
					authName = AUTH_ID_4;
					break;
				default:
					authName = "";
					break;
					
				}
				String   serviceName = rs.getString("service");
			
				String  addressText = rs.getString("address");
			
				String  principalName = rs.getString("princ_name");
			
				String userName = rs.getString("name");
				
				String instantText = rs.getString("instant");

				// The fingerprint column is passed in the constructor's last slot, which LogEntry
				// stores as its comment.
				String  fingerprint=rs.getString("fingerprint");
				
				
	
				wholeLog.add(new LogEntry(authName,serviceName,addressText,principalName,userName,instantText,fingerprint));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		pt("accessLogBean.getWholeLog() end log.size=" + wholeLog.size());
	
		return wholeLog;
	}
	public void setUser(String n) { user = n;}
	public String getUser() {return user;}
	public void setIp(String n) {pt("set ip = " + n);ip = n;}
	public String getIp() {return ip;}
	public void setAccessTime(String n) {pt("set time = " + n);accessTime = n;}
	public String getAccessTime() {return accessTime;}
	public void setPrincipal(String pri) {pt("setPrincial = " + pri);principal=pri;}
	public String getPrincipal() {return principal;}
	public void setService(String s) {pt("setServie " + s);service = s;}
	public String getService() {return service;}
	public void setAuthId(String a) {pt("setAuthId " + a);authId = a;}
	public String getAuthId() {return authId;}
	/**
	 * Writes a trace line to standard output only while classBugs is true.
	 */
	public static void pt(String s) {
		if (classBugs) {
			System.out.println(s);
		}
	}
  
}
