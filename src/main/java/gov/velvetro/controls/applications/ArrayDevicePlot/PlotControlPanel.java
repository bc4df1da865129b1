/*
 * Builds a four-row Swing form in which each row picks a device, one of three properties, an
 * offset, an element count, a min/max range and a plot colour, and keeps each row as a
 * seven-string record. Records are held in two maps: currentMap, keyed by row index and handed to
 * the PlotSurface, and historyMap, keyed by device name and used to fill the device drop-downs.
 * initValue restores both maps and the widgets from Preferences before any listener is attached.
 * actionPerformed then rebuilds the changed row's record from its widgets, clamps offset and
 * element count to the device property's size, and updatePreference writes everything back. Record
 * slots are: 0 device name, 1 property code, 2 offset, 3 element count, 4 min, 5 max, 6 colour
 * index.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.UnitDevice;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PlotControlPanel extends JPanel implements ADPConstant, ActionListener {

    /**
     * Leaves arrayDevicePlot and plotSurface null, so init skips loading saved values and
     * registers currentMap with no surface.
     */
    public PlotControlPanel() {
        super();
        init();
    }

    /**
     * Both references must be set before init, which uses them to restore saved rows and to
     * register currentMap with the surface.
     */
    public PlotControlPanel(ArrayDevicePlot arrayDevicePlot, PlotSurface plotSurface) {
        super();
        this.arrayDevicePlot = arrayDevicePlot;
        this.plotSurface = plotSurface;
        init();
    }

    /**
     * Lays out a 5 x 7 grid: one header row of labels, then one row of seven controls per plot
     * slot, added left to right in the same order as the labels.
     */
    private void init() {

        setPreferredSize(new Dimension(500, 110));
        setLayout(new GridLayout(5, 7));

        tf_dn = new JComboBox[4];
        tf_property = new JComboBox[4];
        tf_offset = new JFormattedTextField[4];
        tf_element = new JFormattedTextField[4];
        tf_min = new JFormattedTextField[4];
        tf_max = new JFormattedTextField[4];
        mb = new JMenuBar[4];
        mu = new JMenu[4];
        m_item = new JMenuItem[8];

        historyMap = new HashMap<String, String[]>(10);
        currentMap = new HashMap<Integer, String[]>(4);

        final Dimension DIMENSION = new Dimension(40, 18);

        /*
         ********   create the input panel **********
         */
        for (int i = 0; i < 4; i++) {

            tf_dn[i] = new JComboBox();
            tf_dn[i].setEditable(true);
            tf_dn[i].setPreferredSize(DIMENSION);
            tf_dn[i].setMaximumRowCount(10);
            tf_dn[i].setLightWeightPopupEnabled(true);
            // Every control's action command starts with its row index and a ';', followed by a
            // key naming the field; actionPerformed splits on ';' to recover both, e.g.
            // "2;tf_offset" is row 2's offset field.
            tf_dn[i].setActionCommand(i + ";" + "tf_dn" + ";");

            tf_property[i] = new JComboBox();
            tf_property[i].setPreferredSize(DIMENSION);
            // Three property choices; actionPerformed maps selected index 0, 1 and 2 to property
            // codes 12, 13 and 4.
            tf_property[i].addItem(PLOT_PROPERTY[0]);
            tf_property[i].addItem(PLOT_PROPERTY[1]);
            tf_property[i].addItem(PLOT_PROPERTY[2]);
            tf_property[i].setActionCommand(i + ";" + "tf_property");
            tf_property[i].setMaximumRowCount(10);
            tf_property[i].setPreferredSize(DIMENSION);
            tf_property[i].setLightWeightPopupEnabled(true);

            // decimalFormat is already set here because field initializers run before the
            // constructor body.
            tf_offset[i] = new JFormattedTextField(decimalFormat);
            tf_offset[i].setPreferredSize(DIMENSION);
            tf_offset[i].setActionCommand(i + ";" + "tf_offset");

            tf_element[i] = new JFormattedTextField(decimalFormat);
            tf_element[i].setPreferredSize(DIMENSION);
            tf_element[i].setActionCommand(i + ";" + "tf_element");

            tf_min[i] = new JFormattedTextField(decimalFormat);
            tf_min[i].setPreferredSize(DIMENSION);
            tf_min[i].setActionCommand(i + ";" + "tf_min");

            tf_max[i] = new JFormattedTextField(decimalFormat);
            tf_max[i].setPreferredSize(DIMENSION);
            tf_max[i].setActionCommand(i + ";" + "tf_max");

            //create the color JMenuBar and JMenu for this row
            mb[i] = new JMenuBar();
            // Each row's colour menu starts on the colour whose index equals the row, so rows 0 to
            // 3 start with different colours.
            mu[i] = mb[i].add(new JMenu(COLOR_NAME[i]));
            mu[i].setIcon(new ColorSquare(COLORS[i]));
            mu[i].setBackground(UIManager.getColor("Button.backgound"));
            // The same eight-slot m_item array is refilled for every row, so after the loop it
            // holds row 3's items, while listeners stay attached to every row's items.
            for (int j = 0; j < m_item.length; j++) {
                m_item[j] = mu[i].add(new JMenuItem(COLOR_NAME[j]));
                m_item[j].setIcon(new ColorSquare(COLORS[j]));
                m_item[j].addActionListener(this);
                // Menu items use "row;colourIndex", e.g. "1;5" picks colour 5 for row 1;
                // actionPerformed tells these apart from field commands because the event source
                // is a JMenuItem.
                m_item[j].setActionCommand("" + i + ";" + j);
            }
        }
        lb_dn = new JLabel("Device", JLabel.CENTER);
        lb_offset = new JLabel("Offset", JLabel.CENTER);
        lb_element = new JLabel("Elements", JLabel.CENTER);
        lb_min = new JLabel("Min", JLabel.CENTER);
        lb_max = new JLabel("Max", JLabel.CENTER);
        lb_property = new JLabel("Property", JLabel.CENTER);
        lb_color = new JLabel("Plot Color", JLabel.CENTER);

        lb_dn.setPreferredSize(DIMENSION);
        lb_offset.setPreferredSize(DIMENSION);
        lb_element.setPreferredSize(DIMENSION);
        lb_min.setPreferredSize(DIMENSION);
        lb_max.setPreferredSize(DIMENSION);
        lb_property.setPreferredSize(DIMENSION);
        lb_color.setPreferredSize(DIMENSION);

        add(lb_dn);
        add(lb_property);
        add(lb_offset);
        add(lb_element);
        add(lb_min);
        add(lb_max);
        add(lb_color);

        // Saved values are loaded before any listener is added below, so filling combo boxes and
        // text fields here does not fire actionPerformed and rewrite preferences.
        if (arrayDevicePlot != null) {
            initValue();
        }

        for (int i = 0; i < 4; i++) {
            add(tf_dn[i]);
            add(tf_property[i]);
            add(tf_offset[i]);
            add(tf_element[i]);
            add(tf_min[i]);
            add(tf_max[i]);
            add(mb[i]);
            tf_dn[i].addActionListener(this);
            tf_property[i].addActionListener(this);
            tf_offset[i].addActionListener(this);
            tf_element[i].addActionListener(this);
            tf_min[i].addActionListener(this);
            tf_max[i].addActionListener(this);
        }

        // Registers currentMap, possibly already filled by initValue, with the surface.
        if (plotSurface != null) {
            plotSurface.setPlotParameter(currentMap);
        }

    }

    /*
     * get the default value in preference and set to JTextfield and JLabel.
     */
    public void initValue() {
        pt("\r\n\r\nset init value");
        userPrefs = arrayDevicePlot.getPrefs();
        if (userPrefs == null) {
            return;
        }
        String value = null;
        String[] temp = new String[7];
        // HISTORY_MAP holds records separated by '|', each with up to seven ';'-separated fields
        // as written by updatePreference; e.g. "A;12;0;10;0.0;5.0;2;|" gives the record [A, 12, 0,
        // 10, 0.0, 5.0, 2] keyed by "A".
        String lp = userPrefs.get("HISTORY_MAP", null);

        /*
         * init history_map, get history data from preference and set to history_map
         */
        if (lp == null || lp.trim().equals("")) {
            // With no history nothing else is restored either, since the DEFAULT_DEVICE_ entries
            // below are only looked up in historyMap.
            pt("\r\n\r\nno history list in preference....");
            return;
        }
        StringTokenizer st0 = new StringTokenizer(lp, "|");
        while (st0.hasMoreTokens()) {
            String str = st0.nextToken();
            StringTokenizer st1 = new StringTokenizer(str, ";");
            // A fresh array per record is needed because historyMap stores the array itself;
            // fields beyond the seventh are dropped and missing ones stay null. StringTokenizer
            // skips empty tokens, so the trailing '|' adds no empty record.
            temp = new String[7];
            for (int j = 0; st1.hasMoreTokens() && j < temp.length; j++) {
                temp[j] = st1.nextToken();
            }
            // A later record with the same device name replaces an earlier one.
            historyMap.put(temp[0], temp);

        }
        // fill the device name combo boxes
        // key set is current history_map device name
        Set keySet = historyMap.keySet();
        // The leading empty item lets a row show no device.
        tf_dn[0].addItem("");
        tf_dn[1].addItem("");
        tf_dn[2].addItem("");
        tf_dn[3].addItem("");

        for (Object ele : keySet) {
            tf_dn[0].addItem(ele);
            tf_dn[1].addItem(ele);
            tf_dn[2].addItem(ele);
            tf_dn[3].addItem(ele);
        }

        // init default device values to current rows
        String key;
        for (int i = 0; i < 4; i++) {
            // Each row remembers its device name under DEFAULT_DEVICE_<row>; a name with no
            // history record is skipped, leaving the row blank.
            key = userPrefs.get("DEFAULT_DEVICE_" + i, null);
            if (key == null || key.trim().equals("")) {
                continue;
            }
            temp = historyMap.get(key);
            if (temp != null) {
                // The row and historyMap share the same array object, so in-place edits to it show
                // in both maps.
                currentMap.put(new Integer(i), temp);
                tf_dn[i].setSelectedItem(key);
                // Only codes 12 and 13 move the selection; any other code leaves the combo on its
                // current item.
                if (temp[1].equals("12")) {
                    tf_property[i].setSelectedIndex(0);
                } else if (temp[1].equals("13")) {
                    tf_property[i].setSelectedIndex(1);
                }
                tf_offset[i].setText(temp[2]);
                tf_element[i].setText(temp[3]);
                tf_min[i].setText(temp[4]);
                tf_max[i].setText(temp[5]);

                // An empty or missing colour slot falls back to colour 0.
                int colorIndex = temp[6] == null || temp[6].equals("") ? 0 : Integer.parseInt(temp[6]);
                mu[i].setText(COLOR_NAME[colorIndex]);
                mu[i].setIcon(new ColorSquare(COLORS[colorIndex]));

                device[i] = new UnitDevice(key);
                replaceTooltip(i);
            }
        }
        pt("end initValue()\r\n\r\n");
    }

    /**
     * Prints only messages whose level is at least bugLevel; with bugLevel at 1, the one-argument
     * form (level 0) prints nothing.
     */
    static void pt(String s, int level) {
        if (level >= bugLevel) {
            System.out.println("\t---- plotControlPanel: " + s);
        }
    }

    static void pt(String s) {
        pt(s, 0);
    }

    /**
     * Saves preferences first, then returns the row-index map itself.
     */
    public HashMap getInput() {
        updatePreference();
        return currentMap;
    }

    public UnitDevice[] getDevices() {
        return device;
    }

    /**
     * Each event rebuilds the whole record of the row named in the action command from that row's
     * widgets, stores it in both maps, then handles the one field that changed.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        String command = ae.getActionCommand();
        pt("actionPerformed = " + command, 1);
        // Falls back to the surface held by the owning ArrayDevicePlot when none was passed in.
        if (plotSurface == null) {
            plotSurface = arrayDevicePlot.mainPane.plotSurface;
        }
        // An editable JComboBox fires "comboBoxEdited" when its editor text is committed; that
        // command carries no row index, so the event is dropped and only events with the row's own
        // command are handled.
        if (command.equals("comboBoxEdited")) {
            pt("action tf_dn edited...");
            return;
        }
        StringTokenizer st = new StringTokenizer(command, ";");
        String index = st.nextToken();
        String key = st.nextToken();
        int i = Integer.parseInt(index);
        String[] subs = currentMap.get(new Integer(i));
        if (subs == null) {
            subs = new String[7];
        }
        // Cloning keeps the array still stored in historyMap under the previous device name
        // unchanged when this row is edited or renamed.
        subs = subs.clone();
        String previousName = subs[0];
        // The editor's text is read rather than the selected item, so a typed but not yet selected
        // name is picked up.
        subs[0] = (String) tf_dn[i].getEditor().getItem();
        subs[1] = "" + PROPERTY_INDEX[tf_property[i].getSelectedIndex()];
        subs[2] = tf_offset[i].getText().trim();
        subs[3] = tf_element[i].getText().trim();
        subs[4] = tf_min[i].getText().trim();
        subs[5] = tf_max[i].getText().trim();

        String str = mu[i].getText();
        // The colour slot is recovered by matching the menu's displayed name; if no name matches,
        // the slot keeps its previous value.
        for (int k = 0; k < COLOR_NAME.length; k++) {
            if (str.equals(COLOR_NAME[k])) {
                subs[6] = "" + k;
                break;
            }
        }

        // The same array goes into both maps, so the per-field branches below, which assign into
        // subs, update both at once.
        currentMap.put(new Integer(i), subs);  //update  currentMap
        historyMap.put(subs[0], subs);   //update  historyMap

        if (source instanceof JMenuItem) {  //for the menu change
            pt("action perform: menu item " + command);
            // For menu items the second token is the colour index, not a field key.
            int i2 = Integer.parseInt(key);
            mu[i].setIcon(new ColorSquare(COLORS[i2]));
            mu[i].setText(COLOR_NAME[i2]);
            subs[6] = "" + i2;
            // Colour changes are saved but not passed to setPlotParameter.
            updatePreference();
            return;
        }

        float data = 0;
        /*
         * for "tf_property" change.
         * change the property, keep the element count and offset inside the new property's range.
         */
        if (key.equals("tf_property")) {
            // data holds the property code: selected index 0, 1, 2 becomes 12, 13, 4.
            data = tf_property[i].getSelectedIndex();
            if (data == 0) {
                data = 12;
            } else if (data == 1) {
                data = 13;
            } else if (data == 2) {
                data = 4;
            }
            pt("data=" + data + " index=" + i + " device[index]=" + device[i], 1);
            pt("sub[0] = " + subs[0]);

            if (device[i] == null) {
                device[i] = new UnitDevice(subs[0]);
            }
            // This is the property just selected, whose size bounds the element count and offset
            // below.
            DeviceProperty oldDp = device[i].getTheProperty((int) data);
            String str1 = tf_element[i].getText().trim();
            String str2 = tf_offset[i].getText().trim();

            // Empty fields count as 0.
            if (str1 == null || str1.equals("")) {
                str1 = "0";
            }
            if (str2 == null || str2.equals("")) {
                str2 = "0";
            }
            int n_elemnt = oldDp.getSize();
            int n_atomic = oldDp.getAtomicSize();
            pt("n_elemnt=" + n_elemnt + "\tn_atomic=" + n_atomic, 1);
            try {
                // Clamps the element count to what fits in the property; e.g. size 100, atomic
                // size 4 and 30 elements needs 120, so the field becomes 25.
                if (n_elemnt < Float.parseFloat(str1) * n_atomic) {
                    tf_element[i].setText("" + n_elemnt / n_atomic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An offset at or beyond the number of whole elements, 25 in that example, resets
                // to 0.
                if (((int) Float.parseFloat(str2) >= n_elemnt / n_atomic)) {
                    tf_offset[i].setText("0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Needs device[i], which the null check above has set.
            replaceTooltip(i);
            subs[1] = "" + (int) data;
            plotSurface.setPlotParameter(currentMap);
            updatePreference();
            return;
        } /*
         * for "tf_offset" change.
         */ else if (key.equals("tf_offset")) {
            // Fractional input is truncated toward zero; empty input leaves data at 0.
            String str0 = tf_offset[i].getText();
            if (!str0.equals("")) {
                data = (int) Float.parseFloat(str0);
            }
            try {
                // device[i] is still null for a row with no device chosen; the resulting exception
                // is caught below and the entered offset is stored as it is.
                int n_atomic = device[i].getTheProperty(
                        Integer.parseInt(subs[1])).getAtomicSize();

                /*
                 * check the offset whether is out of properties range. if true, set to zero.
                 */
                if (data > device[i].getTheProperty(Integer.parseInt(subs[1])).getSize()) {
                    // An offset past the property's size resets to 0.
                    data = 0;
                    tf_offset[i].setText("0");
                }

                /*
                 * check the offset whether is matched with the properties atomicSize, if not, convert.
                 */
                if (data % n_atomic != 0) {
                    // Rounds down to a multiple of the atomic size, e.g. offset 10 with atomic
                    // size 4 becomes 8.
                    data -= data % n_atomic;
                    tf_offset[i].setText("" + data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // data is a float, so the stored text looks like "8.0".
            subs[2] = "" + data;
            plotSurface.setPlotParameter(currentMap);
            updatePreference();
            return;
        } /*
         * for "tf_element" change.
         */ else if (key.equals("tf_element")) {
            String str0 = tf_element[i].getText();
            if (!str0.equals("")) {
                data = (int) Float.parseFloat(str0);
            }
            try {
                int n_elemnt = device[i].getTheProperty(
                        Integer.parseInt(subs[1])).getSize();
                int n_atomic = device[i].getTheProperty(
                        Integer.parseInt(subs[1])).getAtomicSize();

                /*
                 * check the element whether is out of properties range or zero. if true, set to the maximum.
                 */
                if (data * n_atomic > n_elemnt || data == 0) {
                    // Zero or too many elements become the maximum; e.g. size 100 and atomic size
                    // 4 give 25, so 0 or 30 both become 25 while 10 is kept.
                    data = n_elemnt / n_atomic;
                    tf_element[i].setText("" + data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            subs[3] = "" + data;
            plotSurface.setPlotParameter(currentMap);
            updatePreference();
            return;
        } // for "tf_min" change.
        else if (key.equals("tf_min")) {
            // Empty text stores 0.0; any number is accepted as typed.
            String str0 = tf_min[i].getText();
            if (!str0.equals("")) {
                data = Float.parseFloat(str0);
            }
            subs[4] = "" + data;
            plotSurface.setPlotParameter(currentMap);
            updatePreference();
            return;
        } // for "tf_max" change.
        else if (key.equals("tf_max")) {
            String str0 = tf_max[i].getText();
            if (!str0.equals("")) {
                data = Float.parseFloat(str0);
            }
            subs[5] = "" + data;
            plotSurface.setPlotParameter(currentMap);
            updatePreference();
            return;
        } // for "tf_dn" change.
        else if (key.equals("tf_dn")) {
            /*
             * ignore the event when the device name is empty or unchanged.
             */
            String newDeviceName = (String) tf_dn[i].getEditor().getItem();
            // Re-selecting the same name, or clearing the field, changes nothing further.
            if (newDeviceName == null || newDeviceName.trim().equals("") || newDeviceName.equals(previousName)) {//for "select" operation
                pt("tf_dn action , nothing change", 1);
                return;
            }
            // The name must resolve to a device that is valid and not broken, deleted or obsolete;
            // otherwise the method returns before device[i] is replaced or preferences are saved.
            UnitDevice ud = new UnitDevice(newDeviceName);
            if (!ud.isValid() || ud.isBroken() || ud.isDeleted() || ud.isObsolete()) {//check device name validation
                pt("new name " + newDeviceName + " is not valid device", 1);
                return;
            }
            // A device name change is saved but not passed to setPlotParameter here.
            device[i] = ud;
            subs[0] = newDeviceName.trim();
            // Keyed by the untrimmed name, while subs[0] holds the trimmed one. The drop-downs are
            // filled only in initValue, so the new name does not appear in them now.
            historyMap.put(newDeviceName, subs);   //for the input device name
            updatePreference();  //store the preference

            replaceTooltip(i);
            return;
        }
    }

    /*
     * replace the tooltip with the current device context.
     */
    private void replaceTooltip(int i) {
        int index = PROPERTY_INDEX[tf_property[i].getSelectedIndex()];
        DeviceProperty dp = device[i].getTheProperty(index);
        String tooltip = device[i].getDeviceName() + " di=" + device[i].getDi()
                + " maximum_Size=" + dp.getSize() + " atomic_size=" + dp.getAtomicSize();
        tf_element[i].setToolTipText(tooltip);
        tf_property[i].setToolTipText(tooltip);
        tf_offset[i].setToolTipText(tooltip);
        tf_min[i].setToolTipText(tooltip);
        tf_max[i].setToolTipText(tooltip);
        tf_dn[i].setToolTipText(tooltip);
    }

    /*
     * clear the tooltip used.
     */
    private void clearTooltip(int i) {
        tf_element[i].setToolTipText(null);
        tf_dn[i].setToolTipText(null);
        tf_offset[i].setToolTipText(null);
        tf_property[i].setToolTipText(null);
        tf_min[i].setToolTipText(null);
        tf_max[i].setToolTipText(null);
    }

    /**
     * Debug dump of both maps through pt at level 0, so nothing prints while bugLevel is 1; an
     * empty history map stops before the current map is shown.
     */
    public void showMap() {
        pt("\n\r\n\rshow map:  ");

        if (historyMap == null || historyMap.isEmpty()) {
            pt("history map is empty ");
            return;
        }
        if (currentMap == null || currentMap.isEmpty()) {
            pt("current map is empty");
            return;
        }
        pt("1.dump history map: " + historyMap.size());
        Set set = historyMap.entrySet();
        String[] sub = null;
        String key = null;
        int i = 0;
        for (Object obj : set) {
            key = (String) ((Map.Entry) obj).getKey();
            sub = (String[]) ((Map.Entry) obj).getValue();
            if (sub != null) {
                pt(i + " historyMap=" + key + "\tsub[0]=" + sub[0] + "\tsub[1]=" + sub[1]);
            } else {
                pt("sub " + i + " key=" + obj + " is " + sub);
            }
            i++;
        }
        pt("2.dump current map: " + currentMap.size());
        set = currentMap.entrySet();
        int j = 0;
        for (Object obj : set) {
            sub = (String[]) ((Map.Entry) obj).getValue();
            if (sub != null) {
                pt(j + " currentMap=" + obj + "\tsub[0]=" + sub[0] + "\tsub[1]=" + sub[1]);
            } else {
                pt("sub " + j + " key=" + obj + " is " + sub);
            }
            j++;
        }

    }

    /**
     * Writes each row's device name to DEFAULT_DEVICE_<row>, removing the key for rows with no
     * record, then serialises every history record into HISTORY_MAP in the format initValue reads,
     * and syncs.
     */
    private void updatePreference() {
        pt("upadate Preference: ");
        if (userPrefs == null) {
            userPrefs = arrayDevicePlot.getPrefs();
        }

        String value = null;
        for (int i = 0; i < 4; i++) {

            Object obj = currentMap.get(new Integer(i));
            if (obj == null) {
                userPrefs.remove("DEFAULT_DEVICE_" + i);
            } else {
                String[] temp = (String[]) obj;
                userPrefs.put("DEFAULT_DEVICE_" + i, temp[0]);
            }
        }
        String lp = "";
        Collection cols = historyMap.values();
        for (String[] temp : (Collection<String[]>) cols) {
            for (int j = 0; j < temp.length; j++) {
                // Null or empty fields are written as "0.0", so a record reads back with seven
                // filled slots; e.g. [A, 12, 0, 10, null, 5.0, 2] becomes "A;12;0;10;0.0;5.0;2;|".
                if (temp[j] == null || temp[j].equals("")) {
                    value = lp + "0.0";
                } else {
                    value = lp + temp[j].trim();
                }
                lp = value + ";";
            }
            lp += "|";
        }
        pt("longParameter = " + lp);

        userPrefs.put("HISTORY_MAP", lp.trim());

        savePrefs();
    }

    /**
     * Pushes pending preference changes to the backing store; a failure is only printed.
     */
    public void savePrefs() {

        if (userPrefs == null) {
            userPrefs = arrayDevicePlot.getPrefs();
        }

        try {
            userPrefs.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        pt("finalize()");
        updatePreference();
        savePrefs();
        pt("end finalize()");
    }


    /**
     * Formats numbers with at most two fraction digits and no grouping.
     */
    DecimalFormat decimalFormat = new DecimalFormat("########.##");

    JComboBox[] tf_dn;
    JComboBox[] tf_property;
    JFormattedTextField[] tf_offset;
    JFormattedTextField[] tf_element;
    JFormattedTextField[] tf_min;
    JFormattedTextField[] tf_max;
    JLabel lb_dn;
    JLabel lb_offset;
    JLabel lb_element;
    JLabel lb_min;
    JLabel lb_max;
    JLabel lb_property;
    JLabel lb_color;
    JMenuBar[] mb;
    JMenu[] mu;
    JMenuItem[] m_item;

    private ArrayDevicePlot arrayDevicePlot;
    private Preferences userPrefs;
    private PlotSurface plotSurface;
    /**
     * Device name to its latest seven-slot record, for every device entered; serialised into
     * HISTORY_MAP.
     */
    private HashMap<String, String[]> historyMap;
    /**
     * Row index 0 to 3 to that row's current record; rows without a record are absent.
     */
    private HashMap<Integer, String[]> currentMap;

    /**
     * Threshold for pt; messages with a lower level are not printed.
     */
    private static int bugLevel = 1;

    /**
     * Device object per row, set by initValue, by a device-name change, or by a property change
     * while still null.
     */
    UnitDevice[] device = new UnitDevice[4];

    final private static long serialVersionUID = 342522;
}
