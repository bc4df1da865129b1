/*
 * Declares the GWT RPC contract served at the relative path "Tlg": each call takes a parameter
 * string, getTimelineFromRepository also takes a name, and every call returns strings.
 */
package gov.velvetro.controls.webapps.Tlg.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("Tlg")
public interface TlgService extends RemoteService {
  
	String[] getRepository(String parms) throws IllegalArgumentException;
	String[] getTimelineFromRepository(String parms,String name) throws IllegalArgumentException;
	String[] getPlayingTimeline(String parms) throws IllegalArgumentException;
	String stopPlayingTimeline(String parms) throws IllegalArgumentException;
	
}
