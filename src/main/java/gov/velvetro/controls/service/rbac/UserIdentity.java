/*
 * Holds a user's RBAC record, adding a Kerberos principal and a badge id to the inherited identity
 * fields. toString renders all of these, then the roles, as a multi-line text block.
 */
package gov.velvetro.controls.service.rbac;

import java.util.Iterator;

public class UserIdentity extends RbacIdentity 
{
	/**
	 * Marks the identity with type true.
	 */
	public UserIdentity()
	   {
	   type = true;	
	   }
	public String getKerberosPrincipal() {
		return kerberosPrincipal;
	}
	public String getBadgeId() {
		return badgeId;
	}
	/**
	 * Puts each field on its own CRLF-prefixed line, then lists the roles numbered from 1,
	 * skipping them when roles is null.
	 */
	@Override
	public String toString()
	{
	StringBuffer sb =  new StringBuffer("\r\n user identity \t = "	+ name);
	sb.append("\r\n kerberos principal \t ="	+ kerberosPrincipal);
	sb.append("\r\n console_user_id \t = " + consoleUserId);
	sb.append("\r\n entity id \t = " + id);
	sb.append("\r\n classes \t = " + classes);
	sb.append("\r\n permission \t ="+ permission);
	sb.append("\r\n badge id \t = " + badgeId);
	sb.append("\r\n description \t = " + description);
	if (roles != null){int count=0;
		for (Iterator rcl_iter = roles.iterator(); rcl_iter.hasNext();) {
		RbacRole rcl = (RbacRole) rcl_iter.next();
		sb.append("\r\n"+(++count)+" role \t = " + rcl.getName());	
		}
	} 
	return sb.toString();
	}

	/**
	 * These defaults last only until packUser copies in the column values, which may be null.
	 */
	protected String kerberosPrincipal = "";
	protected String badgeId = "";
}
