/*
 * Builds a panel of accelerator device readouts from per-panel settings read through Utilities,
 * laying each configured entry out as a title, value and units group in a GridBagLayout. The
 * constructor first reads colours and the border style, then getDevicesAndPut creates a DeviceItem
 * for each entry, then createStateChangedInfo registers an optional panel-level state device. "V:"
 * devices and the panel state device become StateEvents on the shared EventDataItem, which only
 * delivers data after startEDI and stops in stopEDI or destroy; other devices are handed to the
 * AcceleratorDevicesItem. The devices map is the index through which later value, font, unit and
 * display-mode updates reach the items.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.applications.notify.tools.DateTimePanel;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public abstract class DevicePanel extends JPanel implements DataEventObserver, AcnetErrorCallback {
    /**
     * Keyed by device name; a second entry with the same name replaces the first here, so only the
     * later item gets setDeviceValue, font, unit, display-mode and destroy calls, although both
     * stay on the panel.
     */
    public Hashtable<String, DeviceItem> devices = new Hashtable<String, DeviceItem>();
    /**
     * Receives each entry that is not a "V:" device, "empty" or "datetime", as getDevicesAndPut
     * adds it.
     */
    AcceleratorDevicesItem devicesItem = null;
    /**
     * Static, so the constructor's assignment from Utilities.appFont changes the font seen by
     * every DevicePanel, not only this one.
     */
    public static Font font = new Font("Helvetica", Font.BOLD, 12);
    public TitledBorder titledBorder;
    GridBagLayout gridbag;
    GridBagConstraints gbc;
    String panelName;
    public Color bg = Color.white;
    Color fg = Color.black;
    /**
     * Holds the StateEvents for "V:" devices and for the panel state device; nothing is observed
     * until startEDI.
     */
    EventDataItem edi = new EventDataItem();
    String ext = null;
    /**
     * Grid step per entry: layout 0 gives xinc 0 and yinc 1 (one entry per row), any other layout
     * gives xinc 1 and yinc 0 (entries side by side, three columns each).
     */
    int xinc = 0;
    int yinc = 1;
    DateTimePanel datetimePanel = null;

    /**
     * Delegates with vertical layout and a titled border; the applet argument is not kept.
     */
    public DevicePanel(MainApplet applet, String panelName, AcceleratorDevicesItem devicesItem) {
        this(panelName, devicesItem, 0);
    }

    /**
     * Also vertical with a titled border; neither the applet nor the extras string is kept.
     */
    public DevicePanel(MainApplet applet, String panelName, AcceleratorDevicesItem devicesItem, String extras) {
        this(panelName, devicesItem, 0, true);
    }

    public DevicePanel(String panelName, AcceleratorDevicesItem devicesItem) {
        this(panelName, devicesItem, 0, true);
    }

    public DevicePanel(String panelName, AcceleratorDevicesItem devicesItem, int layout) {
        this(panelName, devicesItem, layout, true);
    }

    /**
     * Colour keys are built from the panel name: a panel named "Linac" reads "LinacBGColor",
     * "LinacFGColor" and "LinacTitleColor". border true gives a lowered bevel titled with the
     * panel name; false gives an untitled etched border.
     */
    public DevicePanel(String panelName, AcceleratorDevicesItem devicesItem, int layout, boolean border) {
        this.panelName = panelName;
        this.devicesItem = devicesItem;
        if (layout == 0) {
            xinc = 0;
            yinc = 1;
        } else {
            xinc = 1;
            yinc = 0;
        }
        gridbag = new GridBagLayout();
        gbc = new GridBagConstraints();
        this.setLayout(gridbag);

        font = Utilities.appFont;

        bg = Utilities.readPanelColor(this.panelName + "BGColor");
        fg = Utilities.readPanelColor(this.panelName + "FGColor");
        this.setBackground(bg);
        this.setForeground(fg);

        // The title colour and its brighter shade also draw the bevel or etched edge.
        Color color = Utilities.readPanelColor(this.panelName + "TitleColor");

        if (border) {
            titledBorder = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, color, color.brighter()),
                            this.panelName);

            if (Utilities.smallTitles) {
                titledBorder.setTitleFont(Utilities.titleFont);
            } else {
                titledBorder.setTitleFont(font);
            }

            titledBorder.setTitleColor(color);
            this.setBorder(titledBorder);
        } else {
            this.setBorder(new EtchedBorder(color.brighter(), color));
        }

        // Must run after gbc, the layout and fg exist, since building the rows uses all three (fg
        // becomes each item's normal value colour).
        getDevicesAndPut();
        createStateChangedInfo();

        setSize(300, 200);
        // This first call is always replaced by the if/else: plotCh13 true with plotOwnWindow
        // false leaves the panel transparent, every other combination makes it opaque so bg is
        // painted.
        setOpaque(false);
        if ((Utilities.plotCh13 && !(Utilities.plotOwnWindow)))
            setOpaque(false);
        else
            setOpaque(true);
    }

    public void acnetError(Object obj, int status) {
        System.out.println("acneterror on devicePanel");
    }

    /**
     * Boxes the mode once and passes it to each registered DeviceItem; "empty" and "datetime"
     * entries are not in devices and are unaffected.
     */
    public void changeDeviceDisplayMode(int mode) {
        if (Utilities.debug) {
            System.out.println("\t\tIn devicepanel changeDeviceDisplayMode");
        }
        Integer state = new Integer(mode);
        Iterator<DeviceItem> ix = devices.values().iterator();
        while (ix.hasNext()) {
            if (Utilities.debug) {
                System.out.println("\t\tupdate state display for a deviceitem");
            }
            DeviceItem item = ix.next();
            item.updateStateDisplay(state);
        }
    }

    /**
     * Reads "<panelName>STATE"; an empty value means no panel-level state device. Otherwise a
     * StateEvent with argument 4 is added with this panel as observer and error callback, so its
     * data arrives here once startEDI runs.
     */
    public void createStateChangedInfo() {
        String deviceName = Utilities.readPanelState(panelName + "STATE");
        if (deviceName.equals("")) return;
        if (Utilities.debug) {
            System.out.println("\t\tstate device for panel is '" + deviceName + "'");
        }
        StateEvent se = new StateEvent(deviceName, (byte) 4);
        edi.add(se, this, this, this);
    }

    /**
     * Destroys every item in the map before stopping the event item; the date/time panel is
     * stopped only by stopEDI.
     */
    public void destroy() {
        Iterator<DeviceItem> ix = devices.values().iterator();
        while (ix.hasNext()) {
            DeviceItem item = ix.next();
            item.destroy();
        }
        edi.stopObserving();
    }

    /**
     * The loop index i, not a count of added entries, gives the grid position, so a malformed
     * entry still uses up its row or column group. Vertical at i = 2: gridy 2, gridx 0. Horizontal
     * at i = 2: gridy 0, with title, value and units at gridx 6, 7 and 8.
     */
    private void getDevicesAndPut() {
        int j = 0;
        ArrayList<String> al = Utilities.readPanelInfo(panelName);
        String str = null;
        DeviceItem item = null;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0.33;
        gbc.ipady = 0;
        Insets zeroInset = new Insets(0, 0, 0, 0);
        Insets leftInset = new Insets(0, 5, 0, 0);
        for (int i = 0; i < al.size(); i++) {
            // Each line starts with the panel name plus one separator character, which this strips
            // before splitting on ";".
            str = al.get(i).toString().substring(panelName.length() + 1);
            ArrayList<String> l = Utilities.splitString(str, ";");
            // After the panel name each entry has device, title, units, precision, status and
            // change, i.e. the list should have six (6) fields
            if (l.size() != 6) {
                System.out.println("Don't have right amount of information for the device '" + al.get(i).toString());
            } else {
                // A "V:" name is shown as one value label spanning all three columns and is
                // monitored through its own StateEvent, not through devicesItem.
                if (l.get(0).toString().startsWith("V:")) {
                    item = new DeviceItem(l, font);
                    item.setOkValueColor(fg);
                    // Make up a required StateEvent from the device's name
                    if (Utilities.debug) {
                        System.out.println("Creating state event for '" + l.get(0).toString() + "'");
                    }
                    StateEvent sevent = new StateEvent(l.get(0).toString(), (byte) 4);
                    // tell the edi to add this deviceItem to list of things to monitor.
                    edi.add(sevent, item, item, item);
                    System.out.println("After add device '" + l.get(0).toString() + "' to edi");

                    gbc.gridy = (i * yinc);
                    gbc.gridx = (i * 3 * xinc);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.weightx = 0;
                    gbc.gridwidth = 3;
                    // We use deviceValue for the whole display
                    add(item.deviceValue, gbc);
                    devices.put(item.deviceName, item);
                } else if (l.get(0).toString().equalsIgnoreCase("empty")) {
                    gbc.gridy = (i * yinc);
                    // Set gridwidth to 1 - deviceValue might have been set to 3 for a "V:"!!
                    gbc.gridwidth = 1;
                    gbc.gridx = (i * 3 * xinc);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.weightx = 0;
                    JLabel tempLabel = new JLabel(l.get(2).toString());
                    // Compares against the Color.black constant itself: a black foreground gets a
                    // lighter dark grey, any other gets light grey.
                    if (fg == Color.black)
                        tempLabel.setForeground(Color.darkGray.brighter());
                    else
                        tempLabel.setForeground(Color.lightGray);
                    tempLabel.setFont(font);
                    add(tempLabel, gbc);
                    gbc.ipadx = 0;
                    gbc.gridx = (i * 3 * xinc + 1);
                    gbc.anchor = GridBagConstraints.EAST;
                    gbc.weightx = 1;
                    add(new JLabel(""), gbc);
                    gbc.gridx = (i * 3 * xinc + 2);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.weightx = 0;
                    add(new JLabel(""), gbc);
                    // ipadx carries into the next entry's first component, so in horizontal layout
                    // each later group's leftmost label is 10 pixels wider, separating it from the
                    // previous group; vertical layout gives 0.
                    gbc.ipadx = 10 * xinc;
                } else if (l.get(0).toString().equalsIgnoreCase("datetime")) {
                    // Added without gbc, so GridBagLayout places it with default constraints;
                    // started here, stopped in stopEDI.
                    datetimePanel = new DateTimePanel();
                    add(datetimePanel);
                    datetimePanel.run();
                } else {
                    // g:mesmod and l:source, matched ignoring case, use the DeviceItem constructor
                    // with the extra byte 4 argument.
                    if (l.get(0).toString().equalsIgnoreCase("g:mesmod") || l.get(0).toString().equalsIgnoreCase("l:source")) {
                        System.out.println("Doing a STATUS");
                        item = new DeviceItem(l, (byte) 4, font);
                    } else {
                        item = new DeviceItem(l, font);
                    }
                    item.setOkValueColor(fg);
                    devicesItem.addDevice(item);
                    // Units are wrapped in parentheses, e.g. "mA" becomes "(mA)".
                    String units = "(" + Utilities.lookupUnits(item.deviceName) + ")";
                    item.setUnits(units);
                    gbc.gridy = (i * yinc);
                    gbc.gridwidth = 1;
                    // Title and units get a 5 pixel left inset, the value none; the value column's
                    // weightx 1 takes spare width and its east anchor keeps the number against its
                    // units.
                    gbc.insets = leftInset;
                    gbc.gridx = (i * 3 * xinc);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.weightx = 0;
                    add(item.deviceTitle, gbc);
                    gbc.insets = zeroInset;
                    gbc.ipadx = 0;
                    gbc.gridx = (i * 3 * xinc + 1);
                    gbc.anchor = GridBagConstraints.EAST;
                    gbc.weightx = 1;
                    add(item.deviceValue, gbc);
                    gbc.insets = leftInset;
                    gbc.gridx = (i * 3 * xinc + 2);
                    gbc.anchor = GridBagConstraints.EAST;
                    gbc.weightx = 0;
                    add(item.deviceUnits, gbc);
                    gbc.insets = zeroInset;
                    gbc.ipadx = 10 * xinc;
                    devices.put(item.deviceName, item);
                }
            }
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    /**
     * Always colours the value black.
     */
    public void setDeviceValue(String deviceName, String deviceValue, boolean updateMode) {
        setDeviceValue(deviceName, deviceValue, Color.black, updateMode);
    }

    /**
     * Unknown names are only logged; nothing is added to the panel.
     */
    public void setDeviceValue(String deviceName, String deviceValue, Color c, boolean updateMode) {
        DeviceItem obj = devices.get(deviceName);
        if (obj != null) {
            obj.deviceValue.setForeground(c);
            obj.deviceValue.setText(deviceValue);
            obj.setUpdateMode(updateMode);
        } else {
            System.out.println("Couldn't find device object for " + deviceName);
        }
    }

    public void startEDI() {
        edi.startObserving(new AcceleratorSource(), 0L);
    }

    public void stopEDI() {
        edi.stopObserving();
        if (datetimePanel != null)
            datetimePanel.stop();
    }

    /**
     * Changes the border title and every item, but not the static font field.
     */
    public void updateFont(Font font) {
        titledBorder.setTitleFont(font);
        updateDeviceFont(font);
    }

    private void updateDeviceFont(Font font) {
        Iterator<DeviceItem> it = devices.values().iterator();
        while (it.hasNext()) {
            DeviceItem deviceItem = it.next();
            deviceItem.updateFont(font);
        }

    }

    /**
     * Each item re-reads its own units through readAndSetUnits.
     */
    public void updateDeviceUnits() {
        Iterator<DeviceItem> it = devices.values().iterator();
        while (it.hasNext()) {
            DeviceItem deviceItem = it.next();
            deviceItem.readAndSetUnits();
        }

    }

    public static void main(String[] args) {
    }
}
