/*
 * Client-side asynchronous form of the acl service: the string result is delivered to the callback
 * rather than returned.
 */
package gov.velvetro.controls.webapps.aclviewer.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface AclServiceAsync 
{
	void aclServer(String name, AsyncCallback<String> callback)	throws IllegalArgumentException;

}
