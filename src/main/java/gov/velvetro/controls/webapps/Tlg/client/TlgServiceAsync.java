/*
 * Mirrors TlgService for GWT client code: each method takes the same arguments plus an
 * AsyncCallback that receives the String[] or String result instead of returning it.
 */
package gov.velvetro.controls.webapps.Tlg.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>TlgService</code>.
 */
public interface TlgServiceAsync {
  
	/**
	 * Keep these signatures parallel to TlgService, since GWT pairs the two interfaces by name and
	 * by method.
	 */
	public void getRepository(String parms, AsyncCallback<String[]> callback) throws IllegalArgumentException;
	public void getTimelineFromRepository(String parms,String name, AsyncCallback<String[]> callback) throws IllegalArgumentException;
	public void getPlayingTimeline(String parms,AsyncCallback<String[]> callback) throws IllegalArgumentException;
	public void stopPlayingTimeline(String parms,AsyncCallback<String> callback) throws IllegalArgumentException;
	
}
