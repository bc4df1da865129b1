/*
 * Opens a resizable 700 by 500 window titled Operations GISMO with Run enabled. jbInit stores a
 * Run and a Stop action in the action map. Run calls OperationsGISMO.initJob, Stop calls stop on
 * OperationsGISMO.Job, and each swaps which of the two widgets is enabled.
 */
package gov.velvetro.controls.applications.OperationsGISMO;

import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

/**
 * The main frame for Operations GISMO.
 * 
 * 
 */
public class GISMOFrame extends JControlsFrame {
	public GISMOFrame() {

		this.setSize(700, 500);
		this.setTitle("Operations GISMO");
		this.setResizable(true);
		this.setLayout( new BorderLayout(0, 0));
		this.setVisible( true );
		
		// initialize the buttons
		getWidget("Run").setEnabled( true );
	
	}

	@Override
	protected void jbInit() throws Exception {
		
	AbstractAction Run = new AbstractAction() { 
		@Override
		public void actionPerformed(ActionEvent ay) {
			
			//Button run
			System.out.println("Run");
			OperationsGISMO.initJob();
			// Run is disabled once the job is started, and only Stop enables it again.
			getWidget("Run").setEnabled(false);
			getWidget("Stop").setEnabled(true);
			System.gc();

		}
	};
	
	AbstractAction Stop = new AbstractAction() { 
		@Override
		public void actionPerformed(ActionEvent ay) {
			
			//Stop Button
			System.out.println("Stop");
			try {
				// A failed stop is only printed. The buttons below are swapped either way, so Run
				// is enabled again.
				OperationsGISMO.Job.stop();
			} catch (AcnetException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			getWidget("Run").setEnabled(true);
			getWidget("Stop").setEnabled(false);
	    	System.gc();
		}
	};

	getActionMap().put("RunAction", Run);
	getActionMap().put("StopAction", Stop);
	
	}

}
