/*
 * Holds one users-table row (id, name, principal, console user id, badge id) as a serializable
 * bean; SecurityCheck and UserEditBean build it straight from result-set columns, and pages read
 * it through the getters.
 */
package gov.velvetro.controls.webapps.rbac;

import java.io.Serializable;

public class User
	implements Serializable
{
	/**
	 * Argument order matches how callers pass the columns: user_id, name, kerberos_principal,
	 * console_user_id, badge_id.
	 */
	public User( int id, String name, String principal, int consoleUserId, String badgeId ) {
		this.userId = id;
		this.name = name;
		this.principal = principal;
		this.consoleUserId = consoleUserId;
		this.badgeId = badgeId;
	}
	
	public int getUserId( ) { return this.userId; }
	public void setUserId(int id) { this.userId=id; }
	public String getName( ) { return this.name; }
	public void setName(String name) { this.name=name; }
	public String getPrincipal( ) { return this.principal; }
	public void setPrincipal(String name) { this.principal=name; }
	public int getConsoleUserId( ) { return this.consoleUserId; }
	public void setConsoleUserId(int id) { this.consoleUserId = id; }
	public String getBadgeId( ) { return this.badgeId; }
	public void setBadgeId( String id ) { this.badgeId = id; }
	
	int userId;
	String name;
	String principal;
	int consoleUserId;
	String badgeId;
	
	private static final long serialVersionUID = 1213L;
	
}
