/*
 * Declares the synchronous GWT remote service contract, with one call that takes a name and
 * returns a string.
 */
package gov.velvetro.controls.webapps.aclviewer.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("acl")
public interface AclService extends RemoteService 
{
	String aclServer(String name);
}
