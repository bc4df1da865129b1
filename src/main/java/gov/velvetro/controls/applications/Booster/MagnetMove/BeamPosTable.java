package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BeamPosTable
{
	// Set this to true to force frame to be displayed in its preferred size.
	private boolean packFrame = false;
	
	/**
	 * Creates the table frame. packFrame is false, so the frame is validated, not packed.
	 */
	public BeamPosTable(String Application,String Status,Vector<String> columnHeader,Vector<Object> tableData)
	{
		BeamPosFrame frame = new BeamPosFrame(Application,Status,columnHeader,tableData);
		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}
	}
	
	class BeamPosFrame extends JSimpleControlsFrame 
	{
		private static final long serialVersionUID = 1L;
		private ControlsWidget statusBar;
		private JPanel contentPane;
		private JScrollPane jScrollPane;
		
		private BorderLayout borderLayout1 = new BorderLayout();
		
		private BeamPosFrame(String Application,String Status,Vector<String> columnHeader,Vector<Object> tableData)
		{
			contentPane = (JPanel)  this.getContentPane();
			contentPane.setLayout(borderLayout1);
			
			jScrollPane=new BeamPosPane(columnHeader,tableData);
			contentPane.add(jScrollPane, BorderLayout.CENTER);
			
			// Get the ControlsWidget name=Status to put text string
			statusBar = getWidget("Status");
			statusBar.setText(Status);
			setTitle(Application+ " Beam Position Table");
		}
	}
}
