package gov.velvetro.controls.applications.PXIEDifferential;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds the periodic setting and readback tables for correctors, quads and RF cavities, keyed by
 * device name. A setting name is its readback name with '_' as the second character.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {

    StringBuffer dipolef = new StringBuffer();

    StringBuffer Quadsf = new StringBuffer();

    StringBuffer RFCavitiesf = new StringBuffer();

    public static final Color darkGreen = new Color(0, 100, 0);

    boolean qcall1;
    boolean Rqcall1;

    ApplicationMessageWindow messageWindow;

    Hashtable<String, DataPoint> periodicReadings2 = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> periodicReadings2R = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> periodicReadingsQuads = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> periodicReadingsCav = new Hashtable<String, DataPoint>();

    Hashtable<String, DataPoint> QperiodicReading = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> RFperiodicReading = new Hashtable<String, DataPoint>();

    ArrayList<String> dev = new ArrayList<String>();

    ArrayList<String> set_Quads = new ArrayList<String>();

    ArrayList<String> set_Cav = new ArrayList<String>();

    ArrayList<Double> Corsettime = new ArrayList<Double>();

    double inVal[];
    double inValQuad[];
    double inValRF[];

    Double Qsettime[];
    Double RFsettime[];

    String correctors[];
    String Quads[];
    String oQuadnames[];
    String RFCAVs[];
    String oRFnames[];

    int numQuads;
    int numCorrectors;
    int numRFCav;

    /**
     * Prints up to six fraction digits with no trailing zeros and no grouping. For example, 12.5
     * becomes "12.5" and 3.14159265 becomes "3.141593".
     */
    NumberFormat nf = new DecimalFormat("###.######");

    // One periodic reading: error status, value and sample count.
    class DataPoint {

        public int error;

        public double reading;

        public long count;

        DataPoint(int error, double reading, long count) {
            this.error = error;
            this.reading = reading;
            this.count = count;
        }

    }

    /**
     * Appends one CSV row per corrector: name, setting, readback. Each call adds another header to
     * the same buffer, and nothing here clears it.
     */
    public void dipole() {

        dipolef.append("#optiMName,setValues,Readbacks,");

        for (int i = 0; i < numCorrectors; i++) {
            // The newline is written before the lookups, so a device skipped by a continue below
            // still leaves an empty line.
            dipolef.append('\n');

            DataPoint setreading = null;
            synchronized (periodicReadings2) {

                // the setting device name has '_' as its second character
                StringBuffer dev = new StringBuffer(new String(correctors[i]));
                // Needs a name of at least two characters, or this throws
                // StringIndexOutOfBoundsException. For example, "ABCD" becomes "A_CD".
                dev.setCharAt(1, '_');
                String dev1 = dev.toString();

                setreading = periodicReadings2.get(dev1);

            }

            if (setreading == null) {
                System.out.println(" the reading of Correctors is null ");

                continue;
            }

            // A nonzero error only logs here; the row below is still written with this value.
            if (setreading.error != 0) {
                System.out.println(" the reading has some error ");

            } else {
                String stemp = nf.format(setreading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }

            }

            DataPoint reading = null;
            synchronized (periodicReadings2R) {
                reading = periodicReadings2R.get(correctors[i]);
            }

            if (reading == null) {
                System.out.println("the Reading of correctors are null ");

                continue;
            }

            if (reading.error != 0) {
                System.out.println(" the Readings has some error ");

            } else {

                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
            }

            dipolef.append(correctors[i] + ',' + nf.format(setreading.reading) + ','
                    + nf.format(reading.reading));

        }

    }

    /**
     * The row name comes from oQuadnames[i], while the lookups use Quads[i]. Both arrays are
     * indexed in parallel and need at least numQuads entries.
     */
    public void quads() {

        Quadsf.append("#optiMName,setValues,Readbacks,");

        for (int i = 0; i < numQuads; i++) {
            Quadsf.append('\n');

            DataPoint setreading = null;
            synchronized (periodicReadingsQuads) {

                StringBuffer dev = new StringBuffer(new String(Quads[i]));
                dev.setCharAt(1, '_');
                String dev1 = dev.toString();

                setreading = periodicReadingsQuads.get(dev1);

            }

            if (setreading == null) {
                System.out.println(" the reading of Correctors is null ");

                continue;
            }

            if (setreading.error != 0) {
                System.out.println(" the reading has some error ");

            } else {
                String stemp = nf.format(setreading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }

            }

            DataPoint reading = null;
            synchronized (QperiodicReading) {
                reading = QperiodicReading.get(Quads[i]);
            }

            if (reading == null) {
                System.out.println("the Reading of correctors are null ");

                continue;
            }

            if (reading.error != 0) {
                System.out.println(" the Readings has some error ");

            } else {

                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
            }
            Quadsf.append(oQuadnames[i] + ',' + nf.format(setreading.reading) + ','
                    + nf.format(reading.reading));

        }

    }

    /**
     * The row name comes from oRFnames[i], while the lookups use RFCAVs[i]. Both arrays are
     * indexed in parallel and need at least numRFCav entries.
     */
    public void RFcavities() {

        RFCavitiesf.append("#optiMName,setValues,Readbacks,");

        for (int i = 0; i < numRFCav; i++) {
            RFCavitiesf.append('\n');

            DataPoint setreading = null;
            synchronized (periodicReadingsCav) {

                StringBuffer dev = new StringBuffer(new String(RFCAVs[i]));
                dev.setCharAt(1, '_');
                String dev1 = dev.toString();

                setreading = periodicReadingsCav.get(dev1);

            }

            if (setreading == null) {
                System.out.println(" the reading of Correctors is null ");

                continue;
            }

            if (setreading.error != 0) {
                System.out.println(" the reading has some error ");

            } else {
                String stemp = nf.format(setreading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }

            }

            DataPoint reading = null;
            synchronized (RFperiodicReading) {
                reading = RFperiodicReading.get(RFCAVs[i]);
            }

            if (reading == null) {
                System.out.println("the Reading of correctors are null ");

                continue;
            }

            if (reading.error != 0) {
                System.out.println(" the Readings has some error ");

            } else {

                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    stemp = "  " + stemp;
                }
            }
            RFCavitiesf.append(oRFnames[i] + ',' + nf.format(setreading.reading) + ','
                    + nf.format(reading.reading));

        }

    }

    /**
     * Quads are set one at a time. set_Quads, inValQuad and Qsettime are read at the same index. A
     * JobException ends the loop, so the remaining quads are not set and no message is shown.
     */
    public void RestoreQuads() {

        try {

            for (int i = 0; i < numQuads; i++) {

                qcall1 = setQData(set_Quads.get(i), inValQuad[i]);

                // exception for the delay
                try {

                    // Waits this many milliseconds before the next quad. A null entry throws
                    // NullPointerException.
                    Thread.sleep(Qsettime[i].longValue());

                } catch (InterruptedException e) {
                    // An interrupt only cuts this wait short; the loop goes on to the next device.
                    e.printStackTrace();
                }

                if (qcall1) {

                    messageWindow.info("Restored Quads to initial value of " + set_Quads.get(i),
                            darkGreen);

                } else {
                    System.out.println("not done");
                    qcall1 = false;
                }
            }

        } catch (JobException e) {

        }

    }

    /**
     * Cavities are set in order. set_Cav, inValRF and RFsettime share the index, and a
     * JobException stops the remaining ones.
     */
    public void RestoreRFCav() {

        try {

            for (int i = 0; i < numRFCav; i++) {

                Rqcall1 = setRFData(set_Cav.get(i), inValRF[i]);

                // exception for the delay
                try {

                    // intValue truncates the delay, so 1500.9 waits 1500 ms.
                    Thread.sleep(RFsettime[i].intValue());

                } catch (InterruptedException e) {
                }

                if (Rqcall1) {

                    messageWindow.info("Restored RF cavities to initial value of " + set_Cav.get(i),
                            darkGreen);

                } else {
                    System.out.println("not done");
                    qcall1 = false;
                }
            }

        } catch (JobException e) {

        }

    }

    // to set the correctors back to initial setpoints
    public void RestoreCorrectors() {
        System.out.println("the size of correctors " + dev.size());

        try {

            // Bounded by dev.size(), not numCorrectors. inVal and Corsettime need at least that
            // many entries.
            for (int i = 0; i < dev.size(); i++) {

                // the setting device name has '_' as its second character
                StringBuffer dev2 = new StringBuffer(new String(dev.get(i)));
                // dev holds readback names, and this turns each one into its setting name.
                dev2.setCharAt(1, '_');
                String dev4 = dev2.toString();

                qcall1 = setData(dev4, inVal[i]);

                // exception for the delay
                try {

                    Thread.sleep(Corsettime.get(i).longValue());

                } catch (InterruptedException e) {
                }

                if (qcall1) {

                    messageWindow.info("Restored correctors to initial value of " + dev4,
                            darkGreen);

                } else {
                    System.out.println("not done");
                    qcall1 = false;
                }
            }

        } catch (JobException e) {

        }

    }

    /**
     * Prints each quad readback. Missing entries are skipped, and errored ones are logged without
     * a value.
     */
    public void displayreadingJob() {

        for (int i = 0; i < numQuads; i++) {

            DataPoint reading = null;
            synchronized (QperiodicReading) {

                String dev = Quads[i];
                reading = QperiodicReading.get(dev);
            }

            if (reading == null) {
                System.out.println(" the reading of quads is null ");

                continue;
            }

            // check for errors
            if (reading.error != 0) {
                System.out.println("there was an error in quad readings ");

            }

            else {
                String stemp = nf.format(reading.reading);
                if (stemp.length() <= 1) {
                    // A one-character result gets two leading spaces, so "5" prints as "  5".
                    stemp = "  " + stemp;
                }
                System.out.println("the value of quad reading is " + stemp);
            }

        }

    }

}
