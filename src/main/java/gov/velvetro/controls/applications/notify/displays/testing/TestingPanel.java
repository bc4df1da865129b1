package gov.velvetro.controls.applications.notify.displays.testing;

import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.applications.notify.RunModePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;

/**
 * Run mode display of the testing mode: one row of devices, built like the other run mode
 * displays from the panel configuration named "TestingDevicePanel", on the colours
 * "TestingBGColor" and "TestingFGColor".
 */
public class TestingPanel extends RunModePanel implements DataEventObserver, AcnetErrorCallback {

	private static final long serialVersionUID = 1L;

	DevicePanel devicePanel = null;

	public TestingPanel(AcceleratorDevicesItem deviceItem) {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (Utilities.debug) System.out.println("\tSet panel colors");
		Color bg = Utilities.readPanelColor("TestingBGColor");
		Color fg = Utilities.readPanelColor("TestingFGColor");
		this.setBackground(bg);
		this.setForeground(fg);

		if (Utilities.debug) System.out.println("\tCreate device panel");
		devicePanel = new DevicePanel("TestingDevicePanel", deviceItem, 1, false) {
			private static final long serialVersionUID = 1L;

			public void update(DataEvent obs, DataEvent event) {
				System.out.println("In update for event '" + event + "'");
			}
		};
		this.add(devicePanel);

		// Transparent over the Ch13 plot when it is drawn in the same window, opaque otherwise,
		// as the other run mode displays do.
		boolean opaque = !(Utilities.plotCh13 && (!Utilities.plotOwnWindow));
		this.setOpaque(opaque);
		devicePanel.setOpaque(opaque);
		devicePanel.setPreferredSize(new Dimension(frameWidth, Utilities.appFont.getSize()));
	}

	public void acnetError(Object obs, int status) {
		System.out.println("acneterror on TestingPanel");
	}

	public void changeDisplay(int mode) {
		// Do nothing here
	}

	public void destroy() {
		this.stop();
	}

	public void start() {
		// Do nothing here
	}

	public void stop() {
		// Do nothing here
	}

	public void update(DataEvent obs, DataEvent event) {
		System.out.println("In update for event '" + event + "'");
	}

	public void updateFont(Font f) {
		// Do nothing here
	}
}
