/*
 * A frame that shows the register status panel in a scroll pane, with the panel's last-updated
 * label above it. After a 10 second delay, a background thread hands the device-list client to the
 * status button. Closing stops the panel before the frame closes.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LinacRegisterOverview extends JControlsFrame {
	private static final long serialVersionUID = -1252236903817906973L;

	private StatusAndRegisterTogetherPanel status;

	/**
	 * This runs at field initialization, so the widget "DMQStatusButton" must already exist with a
	 * DmqControlButton as its first child.
	 */
	private DmqControlButton dmqStatusButton = (DmqControlButton)getWidget("DMQStatusButton").getComponents()[0];
	
	@Override
	protected void jbInit() throws Exception {
		setTitle("Linac BPM Registers Overview");

		status = new StatusAndRegisterTogetherPanel(false);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(new JScrollPane(status), BorderLayout.CENTER);
		contentPane.add(status.lastUpdated, BorderLayout.NORTH);

		setContentPane(contentPane);

		pack();
		setVisible(true);

		// thread to pass on the dmq button
		new Thread() {
			public void run() {
				try {
					// Waits before fetching the client from ReadDeviceList.
					sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				dmqStatusButton.setClient(ReadDeviceList.getDaqClient());
			}
			
		}.start();
	}

	/**
	 * Stops the status panel before closing
	 */
	public void close() {
		status.stop();
		super.close();
	}

	public static final void main(String[] args) {
		// Framework initialization must run before the frame is built.
		ApplicationManager.init(args);
		new LinacRegisterOverview();
	}
}
