/*
 * Node identity that adds main, start and end IP strings, each defaulting to empty, to the
 * inherited RBAC fields. toString writes every field as a labelled line, with lines separated by
 * CRLF.
 */
package gov.velvetro.controls.service.rbac;

import java.util.Iterator;

public class NodeIdentity extends RbacIdentity {

	
	public NodeIdentity()
	{
		super();
		// false marks a node, so isUser returns false and equals never matches this to a user
		// identity.
		type = false; // node
	}
	
	public String getStartIP()
	{
		return startIP;
	}

	public String getEndIP()
	{
		return endIP;
	}
	
	public String getMainIP()
	{
		return mainIP;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("\r\n node identity \t = "+name);
		buffer.append("\r\n main IP \t ="+mainIP);
		buffer.append("\r\n start IP \t = "+startIP);
		buffer.append("\r\n end IP \t = "+endIP);
		buffer.append("\r\n classes \t = "+classes);
		buffer.append("\r\n permission \t ="+permission);
		buffer.append("\r\n console_user_id \t = "+consoleUserId);
		buffer.append("\r\n entity id \t = "+id);
		buffer.append("\r\n description \t = "+description);
		
		if(roles!=null)
		{
			// Roles are numbered from 1 in list order, and a null list prints no role lines.
			int i=0;
			Iterator<RbacRole> iterator = roles.iterator();
			while(iterator.hasNext())
			{
				RbacRole role = iterator.next();
				buffer.append("\r\n"+(++i)+" role \t = "+role.getName());
			}
		}
		return buffer.toString();
	}
	

  protected String startIP="";
  protected String endIP="";
  protected String mainIP="";
}
