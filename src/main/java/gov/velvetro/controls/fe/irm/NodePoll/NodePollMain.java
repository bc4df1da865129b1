/*
 * Entry point: main initializes the application framework with the command-line arguments and
 * builds the NodePollFrame, while the constructor, which main does not call, starts a
 * DataServerThread.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.fe.irm.DataServer.DataServerThread;
import gov.velvetro.controls.framework.ApplicationManager;

public class NodePollMain {

	public NodePollMain() {

		DataServerThread DataServer = new DataServerThread(null);
		
		DataServer.start();
	}

	public static void main(String args[])
	{	
		ApplicationManager.init( args );
		@SuppressWarnings("unused")
		NodePollFrame NP = new NodePollFrame();
	}
}
