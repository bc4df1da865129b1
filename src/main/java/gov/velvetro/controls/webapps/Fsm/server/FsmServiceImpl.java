/*
 * Servlet half of the "Fsm" RPC service. Each method passes its arguments unchanged to one
 * FsmServiceBean and returns the bean's answer, so all behavior lives in that bean.
 */
package gov.velvetro.controls.webapps.Fsm.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import gov.velvetro.controls.webapps.Fsm.client.FsmService;

/**
 * The server side implementation of the RPC service.
 */
public class FsmServiceImpl extends RemoteServiceServlet implements FsmService {

	/**
	 * A single bean per servlet instance serves every concurrent request, so any state it keeps is
	 * shared among them.
	 */
	private FsmServiceBean bean = new FsmServiceBean();

	@Override
	public String[] getFsmHistory (String fsmID) { 
		return bean.getFsmHistory(fsmID);
	}
	
	@Override
	public String[] getFsmTree(String fsmID) {
		return bean.getFsmTree(fsmID);		
	}
	
	@Override
	public String[] getFsmSetup(String fsmID) { 
		return bean.getFsmSetup(fsmID);
	}
	
	@Override
	public String[][] getFsmViews(String fsmID) {
		return bean.getFsmViews(fsmID);
	}
	
	@Override
	public String[][] getFsmData(String fsmID) {
		return bean.getFsmData(fsmID);
	}
	
	@Override
	public String sendUserData(String fsmID, String[] data) {
		return bean.sendUserData(fsmID, data);
	}
	
	@Override
	public String startViews(String fsmID, String[] views) {
		return bean.startViews(fsmID, views);
	}
	
	@Override
	public String stopViews(String fsmID) {
		return bean.stopViews(fsmID);
	}
}
