/*
 * Builds rows of device controls from configured device names and writes operator changes through
 * DIO. The constructor only stacks two empty panels. initBitDevices and initIntegerDevices fill
 * them, and each rebuilds its panel when called again. Each row reads its device once while it is
 * built, and every write goes through set, which enables DIO settings first. read and set catch
 * exceptions and report them through message instead of throwing.
 */
package gov.velvetro.controls.applications.Booster.MCogControl;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.dio.DIO;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Control panel of the magnetic cogging devices: one row per bit device (16 check boxes, each
 * sets or clears its bit and writes the whole word) and one row per integer device (reading and a
 * value to set). The device names come from the application properties
 * applications.Booster.MCogControl.bitDevices and .integerDevices (comma separated). Read and
 * setting errors go to the application's message area.
 */
public class MCogDeviceControlPanel extends JPanel {

    /**
     * Prefix of both device-list property keys, also quoted in the labels shown when a list is
     * empty.
     */
    private static final String PROPERTIES = "applications.Booster.MCogControl.";
    /**
     * Number of check boxes in each bit-device row, for bits 15 down to 0.
     */
    private static final int BITS = 16;

    private final MCogControl application;
    private final List<BitControlDevice> bitDevices = new ArrayList<BitControlDevice>();
    private final JPanel bitPanel = new JPanel();
    private final JPanel integerPanel = new JPanel();

    public MCogDeviceControlPanel(MCogControl application) {
        this.application = application;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        bitPanel.setLayout(new BoxLayout(bitPanel, BoxLayout.Y_AXIS));
        integerPanel.setLayout(new BoxLayout(integerPanel, BoxLayout.Y_AXIS));
        add(bitPanel);
        add(integerPanel);
    }

    /**
     * Returns an empty array when the ApplicationManager is not initialized, or when the property
     * is missing or blank. Otherwise it splits on commas and any surrounding whitespace, so " A ,
     * B,C " gives A, B and C.
     */
    private String[] deviceNames(String key) {
        Properties p = ApplicationManager.isInitialized() ? ApplicationManager.getProperties() : null;
        String list = p == null ? null : p.getProperty(PROPERTIES + key);
        if (list == null || list.trim().length() == 0) {
            return new String[0];
        }
        return list.trim().split("\\s*,\\s*");
    }

    /**
     * Sends the text to both the message area and the status line; with a null application the
     * text is dropped.
     */
    private void message(String text) {
        if (application != null) {
            application.putMessage(text);
            application.putStatus(text);
        }
    }

    /**
     * Any exception becomes a reported message and a null result. Callers treat null as unknown:
     * bit boxes are disabled and integer readings show ----.
     */
    private Double read(String name) {
        try {
            return DIO.getDevice(name).getAnalog();
        } catch (Exception e) {
            message("Cannot read " + name + ": " + e.getMessage());
            return null;
        }
    }

    private void set(String name, double value) {
        try {
            // Called before every write, whatever happened to earlier ones.
            DIO.enableSettings(true, Integer.MAX_VALUE);
            DIO.setDevice(name, value);
            message("Set " + name + " to " + value);
        } catch (Exception e) {
            message("Cannot set " + name + ": " + e.getMessage());
        }
    }

    public void initBitDevices() {
        bitPanel.removeAll();
        String[] names = deviceNames("bitDevices");
        // The label takes the place of the rows, and the loop below then runs zero times.
        if (names.length == 0) {
            bitPanel.add(new JLabel("No bit devices configured (" + PROPERTIES + "bitDevices)."));
        }
        for (String name : names) {
            final BitControlDevice device = new BitControlDevice(name);
            bitDevices.add(device);
            Double value = read(name);
            if (value != null) {
                // The reading is truncated to an int before it seeds the device's word, so 5.9
                // becomes 5.
                device.updateDeviceValue(value.intValue());
            }
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
            row.add(new JLabel(name));
            // Counting down puts bit 15 leftmost, so the row reads like the binary word.
            for (int bit = BITS - 1; bit >= 0; bit--) {
                final int b = bit;
                final JCheckBox box = new JCheckBox(Integer.toString(bit), device.getDeviceBit(bit));
                // Boxes stay disabled when the read failed, so no write is built on an unknown
                // word.
                box.setEnabled(value != null);
                box.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // One click changes one bit in the device's stored word and then writes
                        // the whole word. The other bits go out as they were last read or set
                        // through this row.
                        if (box.isSelected()) {
                            device.setDeviceBit(b);
                        } else {
                            device.clearDeviceBit(b);
                        }
                        set(device.getDeviceName(), device.getDeviceValue());
                    }
                });
                row.add(box);
            }
            bitPanel.add(row);
        }
        // Needed after removeAll and add, so the layout picks up the new rows.
        revalidate();
    }

    public void initIntegerDevices() {
        integerPanel.removeAll();
        String[] names = deviceNames("integerDevices");
        if (names.length == 0) {
            integerPanel.add(new JLabel("No integer devices configured (" + PROPERTIES + "integerDevices)."));
        }
        for (final String name : names) {
            // The reading label and the setting field both start from this one read, or show ----
            // and blank when it fails.
            Double value = read(name);
            final JLabel reading = new JLabel(value == null ? "----" : Integer.toString(value.intValue()));
            final JTextField setting = new JTextField(value == null ? "" : Integer.toString(value.intValue()), 8);
            JButton apply = new JButton("Set");
            apply.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Integer.parseInt rejects blank text and decimals such as 3.5 before anything
                    // is written. After set, the device is read again so the label shows what it
                    // now reports, even when set only reported an error.
                    try {
                        set(name, Integer.parseInt(setting.getText().trim()));
                        Double now = read(name);
                        reading.setText(now == null ? "----" : Integer.toString(now.intValue()));
                    } catch (NumberFormatException ex) {
                        message("Not an integer: " + setting.getText());
                    }
                }
            });
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
            row.add(new JLabel(name));
            row.add(reading);
            row.add(setting);
            row.add(apply);
            integerPanel.add(row);
        }
        revalidate();
    }
}
