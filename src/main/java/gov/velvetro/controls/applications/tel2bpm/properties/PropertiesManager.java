/*
 * Holds the program's settings as two Properties tables: a built-in default table filled once at
 * construction and a current table read from and written to a fixed file on disk. Lookups try the
 * current table first and fall back to the default table for a missing key, so an unreadable or
 * partial file still yields a value for every default key. The single shared instance is created
 * when the class initializes. Every method that touches the current table is synchronized on it,
 * so a reader never sees a reload half-done.
 */
package gov.velvetro.controls.applications.tel2bpm.properties;

import gov.velvetro.controls.applications.tel2bpm.constants.PropertiesConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

public class PropertiesManager {

    private static PropertiesManager ourInstance = new PropertiesManager();
    private Properties currentProperties = null;
    private Properties defaultProperties = null;

    public static PropertiesManager getInstance() {
        return ourInstance;
    }

    private PropertiesManager() {
        fillDefaultProperties();
        loadSavedProperties();
    }

    /**
     * Replaces the current table with a fresh one before loading, so values set through
     * setCurrentProperty and not yet saved are dropped. If the file cannot be read, a warning
     * dialog is shown and lookups use the defaults for any key not loaded.
     */
    public synchronized void loadSavedProperties() {
        currentProperties = new Properties();

        try {
            FileInputStream in = new FileInputStream("C:\\TEL2BPM\\TEL2BPM.props");
            currentProperties.load(in);
            in.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Cannot load default properties", "Read warning",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Writes only the current table, so keys that exist only as defaults are not written to the
     * file.
     */
    public synchronized void saveCurrentProperties() {
        try {
            FileOutputStream out = new FileOutputStream("C:\\TEL2BPM\\TEL2BPM.props");
            currentProperties.store(out, "---No Comment---");
            out.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Cannot save default properties", "Write warning",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    public void applyDefaultProperties() {

    }

    /**
     * Builds keys by appending a suffix to each of the three particle prefixes, e.g. "Protons" +
     * "TimeScale" gives "ProtonsTimeScale". The inner loop reads the first four entries of each
     * constant array, one per BPM.
     */
    protected synchronized void fillDefaultProperties() {
        defaultProperties = new Properties();
        String[] particleKeys = {"Protons", "Antiprotons", "Electrons"};
        for (String p : particleKeys) {
            defaultProperties.setProperty(p + "TimeScale", "2E-9");
            defaultProperties.setProperty(p + "VoltageScale", "5");
            for (int i = 0; i < 4; i++) {
                defaultProperties.setProperty(p + PropertiesConstants.DELAY_KEYS[i], PropertiesConstants.DELAYS[i]);
                defaultProperties.setProperty(p + PropertiesConstants.START_INDEX_KEYS[i], PropertiesConstants.START_INDEXES[i]);
                defaultProperties.setProperty(p + PropertiesConstants.STOP_INDEX_KEYS[i], PropertiesConstants.STOP_INDEXES[i]);
            }
        }
        // K0 and K1 are the offset and slope the position panels apply as k0 + k1 * signal
        // difference.
        defaultProperties.setProperty("ProtonsK0", "0");
        defaultProperties.setProperty("ProtonsK1", "-19.9");
        defaultProperties.setProperty("AntiprotonsK0", "0");
        defaultProperties.setProperty("AntiprotonsK1", "-19.9");
        defaultProperties.setProperty("ElectronsK0", "0");
        defaultProperties.setProperty("ElectronsK1", "-19.3");
    }

    /**
     * Returns null only when the key is in neither table.
     */
    public synchronized String getCurrentProperty(String key) {
        return currentProperties.getProperty(key, defaultProperties.getProperty(key));
    }

    public synchronized void setCurrentProperty(String key, String value) {
        currentProperties.setProperty(key, value);
    }
}
