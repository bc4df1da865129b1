/*
 * GWT RPC contract that the browser client calls at the relative path "Fsm". Every method is keyed
 * by an fsmID string and answers with strings or string arrays, so each result reaches the client
 * as plain text.
 */
package gov.velvetro.controls.webapps.Fsm.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("Fsm")
public interface FsmService extends RemoteService {

	/**
	 * Each method returns an array or matrix of strings whose layout the server decides, so client
	 * and server must agree on the order of entries.
	 */
	String[] getFsmHistory(String fsmID);

    String[] getFsmTree(String fsmID);

    String[] getFsmSetup(String fsmID);

    String[][] getFsmViews(String fsmID);

    String[][] getFsmData(String fsmID);

    String sendUserData(String fsmID, String[] data);

	String startViews(String fsmID, String[] params);

	String stopViews(String fsmID);

}
