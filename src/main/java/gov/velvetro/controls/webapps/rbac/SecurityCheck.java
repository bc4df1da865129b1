/*
 * Backs a JSF page that searches nodes by name or IP and users by name, then shows either one
 * user's owned nodes or one node with its owners. Each filter action first calls clearAll, fills
 * one list through the ADBS handle, and raises the matching availability flag, which the page
 * reads through the is- getters. The two select actions read the clicked row from request
 * parameters, set title, and fill selectNodesList. Each node in that list is marked by
 * checkSettingDomain against the setting_nodes table, which is loaded once and kept for the bean's
 * life. Query failures are printed, and the list keeps whatever was built before the failure.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * Implements DbServer.Constants, which supplies the ADBS handle that every query here goes
 * through.
 */
public class SecurityCheck
	implements DbServer.Constants
{
	
	/**
	 * Resets every result list and availability flag so a new filter search shows only its own
	 * results; the select actions do not call this, so search results stay on screen beside a
	 * selection.
	 */
	private void clearAll( ) {
		usersAvailable = false;
		nodesAvailable = false;
		selectAvailable = false;
		nodesList = null;
		usersList = null;
		selectNodesList = null;
		nodeOwners = null;
	}
	
	public void nodeFilterAction(ActionEvent evt) {
		pt("nodeFilterAction");
		clearAll( );
		
		// A null or blank filter adds a page message and returns with all results already cleared;
		// the filter is set to null so the field shows empty.
		if( nodeFilter == null  || nodeFilter.trim().equals("")) {
			FacesMessage msg = new FacesMessage("Node filter is empty, show no nodes.");
			FacesContext.getCurrentInstance().addMessage("nodeFilter empty", msg);
			nodeFilter = null;
			return;
		}
		
		// The flag is raised before the query, so a failing query still shows an empty node table.
		nodesAvailable = true;
		nodesList = new ArrayList();
		try {
			// Matches the filter anywhere in the name, e.g. filter "ab" finds both "lab3" and
			// "abc", sorted by name.
			String sql = "select * from appdb.zyuan.nodes where name like '%" + escapeSql(nodeFilter) + "%' order by name";
			pt("nodefilter sql="+sql);
			CachedResultSet rs = ADBS.executeQuery(sql);
			while( rs.next() ) {
				Node node = new Node(rs.getString("name"),
						rs.getInt("node_id"),
						rs.getInt("console_user_id"),
						rs.getString("start_ip"),
						rs.getString("end_ip"),
						rs.getString("description") );
				nodesList.add(node);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void ipFilterAction(ActionEvent evt) {
		pt("ipFilterAction");
		clearAll( );
		if( ipFilter == null || ipFilter.trim().equals("") ) {
			FacesMessage msg = new FacesMessage("IP filter is, show no nodes. ");
			FacesContext.getCurrentInstance().addMessage("ipfilter empty", msg);
			return;
		}
		nodesAvailable = true;
		nodesList = new ArrayList();
		try {
			// First pass: the filter may appear anywhere in start_ip.
			String sql = "select * from appdb.zyuan.nodes where start_ip like '%" + escapeSql(ipFilter) + "%'";
			CachedResultSet rs = ADBS.executeQuery(sql);
			pt("ip filter sql = '" + sql + "'  rs= "+rs.size() );
			if( rs.size() <= 0 ) { //try partial ip search
				pt("no records, reload");
				StringTokenizer tokens = new StringTokenizer(ipFilter, ".");
				if( tokens.countTokens() >= 3 ) {
					sql = "select * from appdb.zyuan.nodes where start_ip like '" 
						 	+ escapeSql(ipFilter.substring(0, ipFilter.lastIndexOf(".")))
						 	+ "%'";
					rs = ADBS.executeQuery(sql);
				}
			}
			while( rs.next() ) {
				Node node = new Node(rs.getString("name"),
						rs.getInt("node_id"),
						rs.getInt("console_user_id"),
						rs.getString("start_ip"),
						rs.getString("end_ip"),
						rs.getString("description"));
				nodesList.add(node);
			}
			pt("get node "+nodesList.size() );
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void userFilterAction(ActionEvent evt) {
		pt("userFilterAction() userFilter="+userFilter+"");
		clearAll( );
		
		if( userFilter == null  || userFilter.trim( ).equals("") ) {
			FacesMessage msg = new FacesMessage("User Filter is blank, no records present.");
			FacesContext.getCurrentInstance().addMessage("user filter is empty!",msg);
			userFilter = null;
			return;
		}
		
		//get list of valid users whose name matches userfilter
		usersAvailable = true;
		usersList = new ArrayList();
		// valid=1 limits the search to users marked valid; the filter may appear anywhere in the
		// name.
		String sql = "select * from appdb.zyuan.users where valid=1 and name like '%"+escapeSql(userFilter)+"%' order by name";
		pt("load users sql = "+sql);
		try {
			CachedResultSet rs = ADBS.executeQuery(sql);
			while( rs.next() ) {
				User user = new User(rs.getInt("user_id"),
							 		rs.getString("name"),
							 		rs.getString("kerberos_principal"),
							 		rs.getInt("console_user_id"),
							 		rs.getString("badge_id"));
				usersList.add(user);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows the nodes owned by the clicked user, whose id and name arrive as request parameters;
	 * unlike the filter actions it keeps the current search results.
	 */
	public void selectUserAction(ActionEvent evt) {
		pt("selectUserAction()");
		selectAvailable = true;
		selectNodesList = null;
		
		FacesContext context = FacesContext.getCurrentInstance();
		Map param = context.getExternalContext().getRequestParameterMap();
		
		String userid = (String)param.get("userid");
		String userName = (String)param.get("username");
		title = userName;
		String consoleUserId = (String)param.get("console_user_id");
		
		selectNodesList = new ArrayList();
		boolean isSetting = false;
		
		try {
			// parseInt runs inside the try, so a missing or non-numeric userid is caught and
			// leaves the list empty; only ownership rows with valid=1 count.
			String sql = "select n.* from appdb.zyuan.user_node_ownership u, appdb.zyuan.nodes n where user_id="+Integer.parseInt(userid)+" and u.node_id=n.node_id and u.valid=1";
			CachedResultSet rs = ADBS.executeQuery(sql);
			while( rs.next() ) {
				String nname = rs.getString("name");
				String startIp = rs.getString("start_ip");
				String endIp = rs.getString("end_ip");
				String description = rs.getString("description");
				int consoleNodeId = rs.getInt("console_user_id");
				int nodeId = rs.getInt("node_id");
				
				// Each owned node is flagged by matching its start IP or name against the setting
				// domain table.
				isSetting = checkSettingDomain(startIp, nname);
				
				Node node = new Node(nname,nodeId,consoleNodeId,startIp,endIp,description,isSetting);
				
				selectNodesList.add(node);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the first setting_nodes row (highest id first) whose ip_name prefix
	 * starts the ip or name has id 1; no match, or any failure including a table that never
	 * loaded, yields false.
	 */
	private boolean checkSettingDomain(String ip, String name) {
		boolean isSetting = false;
		try {
			getSettingDomainTable( );
			isSetting = false;		
	
			// The cached result set is shared by every call, so it is rewound before each scan.
			rsSettingDomain.beforeFirst();
			while( rsSettingDomain.next() ) {
				String settingName = rsSettingDomain.getString("ip_name");
				if( settingName.indexOf("*") > 0 ) {
					settingName = settingName.substring(0, settingName.indexOf("*") );
				}				
					
				//the syntax is that all name starting with this item is setting
				//startIp or node name match 
				if( ip.indexOf(settingName)==0 || name.indexOf(settingName)==0) {
					int settingId = rsSettingDomain.getInt("id");
					// Only the first match decides, so a match on any id other than 1 ends the
					// scan with false.
					isSetting = (settingId == 1);
					pt("find setting domain for "+ip+" value="+settingId);
					break; //done setting				
				}				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isSetting;
	}
	
	/**
	 * Shows one clicked node, rebuilt from request parameters rather than from the database,
	 * together with its valid owners.
	 */
	public void selectNodeAction( ActionEvent evt ) {
		pt("selectNodeAction()");
		selectNodesList = null;
		selectAvailable = true;
		FacesContext context = FacesContext.getCurrentInstance();
		Map param = context.getExternalContext( ).getRequestParameterMap( );
		String nodeId = (String)param.get("nodeId");
		String nodeName = (String)param.get("nodeName");
		title = nodeName;
		String consoleUserId = (String)param.get("consoleUserId");
		String startIp = (String)param.get("startIp");
		String endIp = (String)param.get("endIp"); 
		String nodeDescription = (String)param.get("nodeDescription");
		
		boolean isSetting = checkSettingDomain( startIp, nodeName );
		
		selectNodesList = new ArrayList( );
		// These parseInt calls are outside the try, so a missing or non-numeric nodeId or
		// consoleUserId throws out of the action before the owner query runs.
		Node node = new Node( nodeName, Integer.parseInt(nodeId), 
							Integer.parseInt(consoleUserId), 
							startIp, endIp, nodeDescription, isSetting );
		selectNodesList.add(node);
		
		//get owner list of this node
		try {
			String sql ="select s.* from appdb.zyuan.user_node_ownership u, appdb.zyuan.users s where node_id="+Integer.parseInt(nodeId)+" and u.user_id=s.user_id and u.valid=1";
			pt("node owner sql = "+sql);
			CachedResultSet rs = ADBS.executeQuery(sql);
			// The owner list is created only after the query returns, so a failing query leaves
			// nodeOwners as it was.
			nodeOwners = new ArrayList( );
			while( rs.next( ) ) {
				User auser = new User(rs.getInt("user_id"), 
									  rs.getString("name"),
									  rs.getString("kerberos_principal"),
									  rs.getInt("console_user_id"),
									  rs.getString("badge_id"));
				nodeOwners.add(auser);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads setting_nodes once, ordered by id descending so checkSettingDomain tries higher ids
	 * first, and later calls reuse it; a failed load leaves the field null, so the next call tries
	 * again.
	 */
	private void getSettingDomainTable( ) {
		if( rsSettingDomain == null  ) {
			String sql = "select * from appdb.zyuan.setting_nodes order by id desc";
			try {
				rsSettingDomain = ADBS.executeQuery(sql);
			} catch(Exception ex) {
				ex.printStackTrace( );
			}
		}
	}
	
	/**
	 * Console trace, printed only while classBugs is true.
	 */
	public static void pt(String msg) {
		if( classBugs ) System.out.println(msg);
	}
	
	//doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value.replace("'", "''");
	}
	
	private static boolean classBugs = true; 
	
	public String getUserFilter( ) {
		return userFilter;
	}
	public void setUserFilter( String value ) {
		this.userFilter = value;
	}
	
	public String getNodeFilter()
	{
		return nodeFilter;
	}

	public void setNodeFilter( String nodeFilter )
	{
		this.nodeFilter = nodeFilter;
	}

	public String getIpFilter() {
		return ipFilter;
	}

	public void setIpFilter( String ipFilter ) {
		this.ipFilter = ipFilter;
	}

	public boolean isUsersAvailable() {
		return usersAvailable;
	}

	public boolean isNodesAvailable()
	{
		return nodesAvailable;
	}
	
	public boolean isSelectAvailable( ) {
		return selectAvailable;
	}
	
	public List getSelectNodesList( ) {
		return selectNodesList;
	}
	
	public List getUsersList( ) {
		return usersList;
	}

	public List getNodesList()
	{
		return nodesList;
	}
	
	public List getNodeOwners( ) {
		return nodeOwners;
	}
	
	public void setSortColumn( String column ) { this.sortColumn = column; }
	public String getSortColumn( ) { return this.sortColumn; }
	public void setSortAscending( boolean ascending ) { this.sortAscending = ascending; }
	public boolean isSortAscending( ) { return this.sortAscending; }
	
	private String userFilter = null;
	private String nodeFilter = null;
	private String ipFilter = null;
	/**
	 * Flags the page reads through the is- getters to decide which result tables to render;
	 * clearAll resets all three.
	 */
	private boolean usersAvailable = false;
	private boolean nodesAvailable = false;
	private boolean selectAvailable = false;
	/**
	 * Lists stay null until an action fills them, and the getters return them as they are.
	 */
	private List usersList=null;
	private List nodesList=null;
	private List selectNodesList=null;
	private List nodeOwners=null;

	String sortColumn;
	boolean sortAscending=true;
	
	/**
	 * Cached setting_nodes rows, filled lazily by getSettingDomainTable.
	 */
	private CachedResultSet rsSettingDomain = null;
	
	/**
	 * Heading for the selection panel, set from the clicked user or node name.
	 */
	String title="";

	public String getTitle( )
	{
		return title;
	}

}
