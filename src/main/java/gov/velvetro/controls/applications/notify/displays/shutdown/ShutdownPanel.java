/*
 * Builds the shutdown run-mode display from four ShutdownDevicePanel rows, all fed by the same
 * AcceleratorDevicesItem. The rows are stacked in a one-column grid holder, and that holder is the
 * only child of this panel's vertical box layout. Colors come from the ShutdownBGColor and
 * ShutdownFGColor panel settings. The plotCh13 and plotOwnWindow flags decide whether this panel
 * and its rows paint their backgrounds. The lifecycle hooks start, stop, changeDisplay and
 * updateFont do nothing, destroy only calls stop, and the data and error callbacks only print a
 * message.
 */
package gov.velvetro.controls.applications.notify.displays.shutdown;

import gov.velvetro.controls.applications.notify.RunModePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.applications.notify.tools.DateTimePanel;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ShutdownPanel extends RunModePanel implements DataEventObserver, AcnetErrorCallback {
	
	private static final long serialVersionUID = 1L;
	
	DateTimePanel datetimePanel = null;
	ShutdownDevicePanel device1Panel = null;
	ShutdownDevicePanel device2Panel = null;
	ShutdownDevicePanel device3Panel = null;
	ShutdownDevicePanel device4Panel = null;
	
	/**
	 * Holds the four device rows; its GridLayout(0,1) has zero rows, so each added panel becomes a
	 * new full-width row of equal height.
	 */
	JPanel devicePanelHolder = new JPanel();
	
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
    	
    public ShutdownPanel(AcceleratorDevicesItem deviceItem) {
    	int i =0;
    	gbc.insets = new Insets(0,0,0,0);
    	gbc.gridwidth = 1;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridx = 0;
    	gbc.gridy = i;
    	gbc.fill = gbc.HORIZONTAL;
    	gbc.weightx = 1.;
    	
    	// Y_AXIS stacks children top to bottom; the holder added below is the only child, so the
    	// rows fill the panel's width.
    	this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    	// This opacity is provisional; the plotCh13/plotOwnWindow check further down sets it again
    	// for this panel and all four rows.
    	this.setOpaque(false);
    	if (Utilities.debug) System.out.println("\tSet panel colors");
    	Color bg = Utilities.readPanelColor("ShutdownBGColor");
    	Color fg = Utilities.readPanelColor("ShutdownFGColor");
    	this.setBackground(bg);
    	this.setForeground(fg);
    	
    	// Each add below appends one row.
    	devicePanelHolder.setLayout(new GridLayout(0,1));
    	
    	if (Utilities.debug) System.out.println("\tCreate device panel");
    	// Each row gets its own settings name, ShutdownDevice1Panel through ShutdownDevice4Panel,
    	// but every row shares the one deviceItem.
    	device1Panel = new ShutdownDevicePanel("ShutdownDevice1Panel",deviceItem);
    	gbc.gridy = i;
    	i++;
    	this.devicePanelHolder.add(device1Panel);
    	
    	device2Panel = new ShutdownDevicePanel("ShutdownDevice2Panel",deviceItem);
    	gbc.gridy = i;
    	i++;
    	this.devicePanelHolder.add(device2Panel);
    	
    	device3Panel = new ShutdownDevicePanel("ShutdownDevice3Panel",deviceItem);
    	gbc.gridy = i;
    	i++;
    	this.devicePanelHolder.add(device3Panel);
    	
    	device4Panel = new ShutdownDevicePanel("ShutdownDevice4Panel",deviceItem);
    	gbc.gridy = i;
    	i++;
    	this.devicePanelHolder.add(device4Panel);
    	
    	this.devicePanelHolder.setOpaque(false);
    	this.add(this.devicePanelHolder);
    	
    	// When channel 13 is plotted inside the main window rather than its own window, the panels
    	// stop painting their backgrounds so what is drawn behind them shows through; otherwise
    	// they paint the shutdown background color.
    	if (Utilities.plotCh13 && (!Utilities.plotOwnWindow))  {
    		this.setOpaque(false);
    		device1Panel.setOpaque(false);
        	device2Panel.setOpaque(false);
        	device3Panel.setOpaque(false);
        	device4Panel.setOpaque(false);

    	}
    	else {
    		this.setOpaque(true);
    		device1Panel.setOpaque(true);
        	device2Panel.setOpaque(true);
        	device3Panel.setOpaque(true);
        	device4Panel.setOpaque(true);
    	}
    	// Each row's preferred width is the inherited frameWidth and its height equals the
    	// application font's point size, so a 12-point font gives rows 12 pixels high.
    	device1Panel.setPreferredSize(new Dimension(frameWidth,Utilities.appFont.getSize()));
    	device2Panel.setPreferredSize(new Dimension(frameWidth,Utilities.appFont.getSize()));
    	device3Panel.setPreferredSize(new Dimension(frameWidth,Utilities.appFont.getSize()));
    	device4Panel.setPreferredSize(new Dimension(frameWidth,Utilities.appFont.getSize()));

}

	/**
	 * Only logs; the status code is ignored.
	 */
	public void acnetError(Object obs, int status) {
		System.out.println("acneterror on ColliderPanel");
	}


	public void changeDisplay(int mode) {
		// Do nothing here
		
	}
	
	
	/**
	 * Teardown delegates to stop, which is empty here, so this panel itself releases nothing.
	 */
	public void destroy() {
		this.stop();
	}

	public void start() {
		// Do nothing here
	}
	
	/**
	 * Prints two debug lines and runs nothing between them.
	 */
	public void startDateTime() {
		if (Utilities.debug) System.out.println("In shutdown before call datetime panel run");
		if (Utilities.debug) System.out.println("In shutdown after call datetime panel run");
	}
	
	public void stop() {
		// Do nothing here
	}

	/**
	 * Only logs; data events are not applied to this panel.
	 */
	public void update(DataEvent obs, DataEvent event) {
		System.out.println("In update - don't think I am using this one");
	}


	public void updateFont(Font f) {
		// Do nothing here
	}

	


}
