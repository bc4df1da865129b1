/*
 * Top-level anti-proton load display: it stacks a date/time panel above an
 * AntiProtonLoadDevicePanel, both built in the constructor with configured colors. start begins
 * the device panel's data observation and then the clock; stop reverses that order, and destroy
 * simply calls stop. The remaining callbacks only log or do nothing.
 */
package gov.velvetro.controls.applications.notify.displays.antiprotonload;

import gov.velvetro.controls.applications.notify.RunModePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.applications.notify.tools.DateTimePanel;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;

public class AntiProtonLoadPanel extends RunModePanel implements DataEventObserver, AcnetErrorCallback {
    private static final long serialVersionUID = 1L;

    DateTimePanel 			datetimePanel = null;
    AntiProtonLoadDevicePanel	devicePanel = null;

    /**
     * The devices item is passed through so the device panel registers its entries with the
     * caller's collection.
     */
    public AntiProtonLoadPanel(AcceleratorDevicesItem devices) {
	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	this.setOpaque(false);

	Color bg = Utilities.readPanelColor("AntiProtonLoadPanelBGColor");
	Color fg = Utilities.readPanelColor("AntiProtonLoadPanelFGColor");
	this.setBackground(bg);
	this.setForeground(fg);

	if (Utilities.debug) System.out.println("\tInitialize date time panel");
	datetimePanel = new DateTimePanel();
	this.add(datetimePanel);

	if (Utilities.debug) System.out.println("\tInitialize device panel");
	devicePanel = new AntiProtonLoadDevicePanel(devices);
	this.add(devicePanel);
    }

    public void changeDisplay(int type) {
    }

    public void newSuperCycleLength(double cycleLen, boolean force) {
    }

    public void update (DataEvent e, DataEvent e2) {
	System.out.println("In update");
    }

    /**
     * The device panel starts first; the clock is started by calling run directly on the caller's
     * thread.
     */
    public void start() {
	devicePanel.startEDI();
	startDateTime();
    }

    public void startDateTime() {
	if (Utilities.debug) System.out.println("Starting datetime panel");
	datetimePanel.run();
	if (Utilities.debug) System.out.println("After datetime started");
    }

    /**
     * Stops in the reverse order of start.
     */
    public void stop() {
	datetimePanel.stop();
	devicePanel.stopEDI();
    }


    public void destroy() {
	stop();
    }

    /**
     * Only logs the event.
     */
    public void acnetError (Object evt, int status) {
	System.out.println("in acnetError '" + evt + "'");
    }

    public void updateFont (Font appFont) {
    }
}
