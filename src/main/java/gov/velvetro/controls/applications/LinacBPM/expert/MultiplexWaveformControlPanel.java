/*
 * Builds the frame that holds a MultiplexWaveformPanel inside a scroll pane, then sizes and shows
 * it. A background thread waits five seconds and then attaches the DAQ client from ReadDeviceList
 * to the frame's status button. Closing the frame stops the panel before the superclass close
 * runs.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Frame that hosts the MultiplexWaveformPanel.
 */
public class MultiplexWaveformControlPanel extends JControlsFrame 
{
	private static final long serialVersionUID = -3476876042943175213L;
	private MultiplexWaveformPanel status;
	/**
	 * The cast assumes the first child of the "DMQStatusButton" widget is a DmqControlButton; any
	 * other component throws ClassCastException while the frame is being constructed.
	 */
	private DmqControlButton dmqStatusButton = (DmqControlButton)getWidget("DMQStatusButton").getComponents()[0];



	@Override
	protected void jbInit() throws Exception 
	{
		setTitle("Linac BPM Multiplex Waveform Control and Display");
		status = new MultiplexWaveformPanel();
		JPanel mainPanel = new JPanel(new BorderLayout());
		JScrollPane scroller = new JScrollPane(status);
		mainPanel.add(scroller, BorderLayout.CENTER);
		
		setContentPane(mainPanel);
		setSize(1100, 720);
		setVisible(true);
		
		
		// The delay runs off the calling thread, so jbInit returns at once. An interrupt only
		// prints its trace, and the client is attached anyway.
		new Thread() 
		{
			@Override
			public void run() 
			{
				// Wait before attaching the DAQ client to the status button
				try {sleep(5000);} catch (InterruptedException e) { e.printStackTrace(); }
				dmqStatusButton.setClient(ReadDeviceList.getDaqClient());
			}
		}.start();
	}



	@Override
	public void close() 
	{
		status.stop();
		super.close();
	}
	
	public final static void main(String[] args) 
	{
		ApplicationManager.init(args);
		@SuppressWarnings("unused")
		MultiplexWaveformControlPanel dummy = new MultiplexWaveformControlPanel();
	}
}
