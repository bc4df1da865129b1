package gov.velvetro.controls.applications.PXIEDifferential;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Each device group has its own readings map. A TimedNumberCallback fills the map keyed by device
 * name, and a TimerTask copies it into that group's label array by index.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {

    boolean selectionStatus = false;
    ApplicationMessageWindow messageWindow;

    JLabel timeLabel;

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");


    /**
     * Each map is also the lock for reading and replacing its entries.
     */
    Hashtable<String, DataPoint> periodicReadings1 = new Hashtable<>();
    Hashtable<String, DataPoint> periodicReadings2 = new Hashtable<>();
    Hashtable<String, DataPoint> periodicReadings2R = new Hashtable<>();
    Hashtable<String, DataPoint> periodicReadings3 = new Hashtable<>();

    Hashtable<String, DataPoint> periodicReadingsMonitor = new Hashtable<>();
    Hashtable<String, DataPoint> periodicReadingsQuads = new Hashtable<>();
    Hashtable<String, DataPoint> periodicReadingsCav = new Hashtable<>();
    Hashtable<String, DataPoint> QperiodicReading = new Hashtable<>();
    Hashtable<String, DataPoint> RFperiodicReading = new Hashtable<>();



    ArrayList<String> dev = new ArrayList<String>(); // Used to hold the device names.

    ArrayList<String> cor = new ArrayList<String>();
    ArrayList<Double> dat1 = new ArrayList<Double>();
    double [] Dat2;
    double [] inValdip;
    double [] inValQuad;
    double [] inValRF;


    private int selectionCounter = 0;


    String[] correctors;
    String[] Quads;
    String[] MonitorNames;
    String[] RFCAVs;
    int numQuads;
    int numCorrectors;
    int numRFCav;
    int numMonitorDevices;

    JCheckBox[] Corrcheck;

    JLabelFixedSize[] RFFFields;
    JLabelFixedSize[] RFRFields;
    JLabelFixedSize[] dataFields1;
    JLabelFixedSize[] dataFields2;
    JLabelFixedSize[] MonitorFields;
    JLabelFixedSize[] quadFields;
    JLabelFixedSize[] quadRFields;

    /**
     * Six fraction digits at most. The '#' digits drop trailing zeros.
     */
    NumberFormat nf = new DecimalFormat("###.######"); // This format to chop off precision for display use.

    // character ('@') that ends the device name in a callback tag

    int nameParseSeparator = 0x40;

    /**
     * A reading (or error code) of one device with the number of times it was updated.
     */
    class DataPoint {
        public int error;
        public double reading;
        public long count;

        DataPoint(final int error, final double reading, final long count) {
            this.error = error;
            this.reading = reading;
            this.count = count;
        }
    }

    /**
     * Shows the readings of the names in dev. The label at index i belongs to dev.get(i), so
     * dataFields1 must be at least dev.size() long.
     */
    class DisplayUpdater1 extends TimerTask {

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh-mm-ss");
        String time = dateFormat.format(now);
        File dir1 = new File(time);


        @Override
        public void run() {
            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time
            for (int i = 0; i < dev.size(); i++) {
                DataPoint point;
                synchronized (periodicReadings1) {
                    point = periodicReadings1.get(dev.get(i));
                }
                // "NA" (orange) means no reading has arrived for this name yet. "Error" (red)
                // means the last update was an error.
                if (point == null) {
                    dataFields1[i].setText("NA");
                    dataFields1[i].setForeground(Color.orange);


                } else if (point.error != 0) {
                    dataFields1[i].setText("Error");
                    dataFields1[i].setForeground(Color.red);


                } else {
                    // With pattern "###.######", 3.14159265 shows as "3.141593" and 2.0 as "2".
                    String s = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.
                    // A one-character result is padded with two spaces, so 5 shows as "  5".
                    if (s.length() <= 1) s = "  " + s;
                    dataFields1[i].setText(s);
                    dataFields1[i].setForeground(Color.DARK_GRAY);
                }

            }
        }



    }

    /**
     * Shows corrector readings and keeps their latest values for later use by index.
     */
    class DisplayUpdater2 extends TimerTask {

        @Override
        public void run() {

            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time


            for (int i = 0; i < numCorrectors; i++) {// List of devices that are defined in the array.
                StringBuffer buffer = new StringBuffer(new String(correctors[i]));
                // The readings map is keyed by the name with its second character replaced by '_',
                // so "X:ABC" is looked up as "X_ABC". The callback must deliver that form before
                // the '@'. Every corrector name needs at least two characters, or setCharAt throws
                // IndexOutOfBoundsException.
                buffer.setCharAt(1, '_');
                String s1 = buffer.toString();

                DataPoint point;
                synchronized (periodicReadings2) {
                    point = periodicReadings2.get(s1);
                }

                if (point == null) {
                    dataFields2[i].setText("NA");
                    dataFields2[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    dataFields2[i].setText("Error");
                    dataFields2[i].setForeground(Color.red);


                } else {
                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.

                    if (point.count >= 1) {
                        // Unlike quads and cavities, the corrector value arrays follow every good
                        // reading. inValdip and Dat2 must be at least numCorrectors long.
                        inValdip[i] = point.reading;
                        Dat2[i] = point.reading;
                        selectionStatus = true;
                        // Check boxes are enabled only while selectionCounter is 0. Once it is
                        // non-zero, new readings leave them as they are.
                        if (selectionStatus && selectionCounter == 0) {
                            Corrcheck[i].setEnabled(true);
                        }

                    } else {
                        selectionStatus = false;
                    }

                    if (s2.length() <= 1) s2 = "  " + s2;
                    dataFields2[i].setText(s2);
                    dataFields2[i].setForeground(Color.blue);
                }


            }
        }

    }

    /**
     * Shows monitor readings, indexed like MonitorNames.
     */
    class MonitorDisplayUpdater extends TimerTask {

        @Override
        public void run() {

            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time
            for (int i = 0; i < numMonitorDevices; i++) {

                DataPoint point;
                synchronized (periodicReadingsMonitor) {
                    point = periodicReadingsMonitor.get(MonitorNames[i]);
                }
                if (point == null) {
                    MonitorFields[i].setText("NA");
                    MonitorFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    MonitorFields[i].setText("Error");
                    MonitorFields[i].setForeground(Color.red);


                } else {

                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.


                    if (s2.length() <= 1) s2 = "  " + s2;
                    MonitorFields[i].setText(s2);
                    MonitorFields[i].setForeground(Color.blue);
                }


            }
        }

    }

    /**
     * Shows quad readings and records each quad's first value in inValQuad.
     */
    class QuadsDisplayUpdater extends TimerTask {


        @Override
        public void run() {
            for (int i = 0; i < numQuads; i++) {
                DataPoint point;
                synchronized (periodicReadingsQuads) {
                    // Same key rule as the corrector display: the second character becomes '_'.
                    // QRDisplayUpdater uses the names unchanged, so the two quad maps are keyed
                    // differently.
                    StringBuffer buffer = new StringBuffer(new String(Quads[i]));
                    buffer.setCharAt(1, '_');
                    String s1 = buffer.toString();
                    point = periodicReadingsQuads.get(s1);
                }

                if (point == null) {
                    quadFields[i].setText("NA");
                    quadFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    quadFields[i].setText("Error");
                    quadFields[i].setForeground(Color.red);

                } else {
                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.

                    if (s2.length() <= 1) s2 = "  " + s2;
                    // Only the first reading (count 1) is kept as the quad's starting value. Later
                    // readings update the display but not inValQuad.
                    if (point.count == 1) inValQuad[i] = point.reading;

                    quadFields[i].setText(s2);
                    quadFields[i].setForeground(Color.blue);
                }// end if

            } // end for

        }
    }

    /**
     * Shows the second quad reading set, keyed by the quad names without the '_' substitution.
     */
    class QRDisplayUpdater extends TimerTask {

        @Override
        public void run() {
            for (int i = 0; i < numQuads; i++) {
                DataPoint point;
                synchronized (QperiodicReading) {
                    point = QperiodicReading.get(Quads[i]);
                }
                if (point == null) {
                    quadRFields[i].setText("NA");
                    quadRFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    quadRFields[i].setText("Error");
                    quadRFields[i].setForeground(Color.red);

                } else {
                    String s3 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.
                    if (s3.length() <= 1) s3 = "  " + s3;
                    quadRFields[i].setText(s3);
                    quadRFields[i].setForeground(Color.blue);
                } // end if

            } // end for

        }
    }

    /**
     * Shows cavity readings and records each cavity's first value in inValRF.
     */
    class CavDisplayUpdater extends TimerTask {

        @Override
        public void run() {

            timeLabel.setText(simpleDateFormat.format(new Date()));

            String time = simpleDateFormat.format(new Date()); // Get Time
            for (int i = 0; i < numRFCav; i++) {

                DataPoint point;
                synchronized (periodicReadingsCav) {
                    // Keys in periodicReadingsCav use '_' as the second character.
                    // RFperiodicReading is keyed by the name as given.
                    StringBuffer buffer = new StringBuffer(new String((RFCAVs[i])));
                    buffer.setCharAt(1, '_');
                    String s1 = buffer.toString();
                    point = periodicReadingsCav.get(s1);
                }
                if (point == null) {
                    RFFFields[i].setText("NA");
                    RFFFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    RFFFields[i].setText("Error");
                    RFFFields[i].setForeground(Color.red);


                } else {

                    String s2 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.


                    if (s2.length() <= 1) s2 = "  " + s2;
                    // As for quads, only the first reading is stored as the cavity's starting
                    // value.
                    if (point.count == 1) inValRF[i] = point.reading;
                    RFFFields[i].setText(s2);
                    RFFFields[i].setForeground(Color.blue);
                }


            }
        }

    }


    /**
     * Shows the second cavity reading set, keyed by the cavity names unchanged.
     */
    class RFCavDisplayUpdater extends TimerTask {

        @Override
        public void run() {


            for (int i = 0; i < numRFCav; i++) {
                DataPoint point;
                synchronized (RFperiodicReading) {
                    point = RFperiodicReading.get(RFCAVs[i]);
                }
                if (point == null) {
                    RFRFields[i].setText("NA");
                    RFRFields[i].setForeground(Color.orange);

                } else if (point.error != 0) {
                    RFRFields[i].setText("Error");
                    RFRFields[i].setForeground(Color.red);

                } else {
                    String s3 = nf.format(point.reading); // Use NumberFormat to limit the displayed digits.
                    if (s3.length() <= 1) s3 = "  " + s3;
                    RFRFields[i].setText(s3);
                    RFRFields[i].setForeground(Color.blue);
                } // end if

            } // end for

        }
    }


    /**
     * Stores readings and errors in periodicReadings3 by device name.
     */
    class DeviceReadingCallback3 extends TimedNumberCallback {

        /**
         * first is per callback instance, so each group suppresses its own first error.
         */
        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {
            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }


            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();

            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                // Facility and error number are combined into a single code. Displays only test it
                // against 0.
                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings3) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings3.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings3.remove(cleanName);
                periodicReadings3.put(cleanName,
                        new DataPoint(error, reading, count));
            }
        }
    }

    /**
     * Stores readings and errors in periodicReadings1, which DisplayUpdater1 shows.
     */
    class DeviceReadingCallback extends TimedNumberCallback {

        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {

            cor.add(tag);
            dat1.add(data.doubleValue());


            if (tag == null) return;

            int error = 0;
            double reading = 0;

            // The tag holds the device name followed by '@'. The text before it, trimmed, is the
            // cache key: "X_ABC  @rest" gives "X_ABC". A tag without '@' is reported and dropped,
            // and the cache is left unchanged.
            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }


            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();

            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                // The first error on this callback is not reported if it is facility 72, error
                // number 1. Any other error, or any later one, is shown. first is cleared by any
                // error, not by a good reading.
                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                // reading stays 0 for an error. Displays test error first, so the 0 is never shown
                // as a value.
                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings1) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings1.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                // The count restarts at 1 instead of overflowing to a negative value. A count of 1
                // therefore means the first reading or the first after a wrap.
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                // The entry is replaced, never mutated. A display updater that fetched the old
                // DataPoint under the lock and reads its fields after leaving it still sees one
                // consistent error, reading and count.
                periodicReadings1.remove(cleanName);
                periodicReadings1.put(cleanName,
                        new DataPoint(error, reading, count));
            }
        }
    }

    /**
     * Stores readings and errors in periodicReadings2, which DisplayUpdater2 shows.
     */
    class DeviceReadingCallback1 extends TimedNumberCallback {

        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {
            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }

            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();

            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings2) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings2.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings2.remove(cleanName);
                periodicReadings2.put(cleanName,
                        new DataPoint(error, reading, count));

            }
        }
    }

    /**
     * Stores readings and errors in periodicReadings2R.
     */
    class DeviceReadingCallback1R extends TimedNumberCallback {


        boolean first = true;

        @Override
        public void dataChanged(final String tag, final TimedNumber data) {
            if (tag == null) return;

            int error = 0;
            double reading = 0;

            int seqIndex = tag.indexOf(nameParseSeparator);
            if (seqIndex < 0) {
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + tag, Color.red);
                return;
            }

            String nameKey = tag.substring(0, seqIndex);

            String cleanName = nameKey.trim();


            /** Make sure we handle all TimedErrors */
            if (data instanceof TimedError) {
                TimedError e = (TimedError) data;
                int errno = e.getErrorNumber();
                int facility = e.getFacilityCode();

                if (!(first && facility == 72 && errno == 1)) {
                    messageWindow.severe("Error on Reading " + nameKey + "  " + facility + " " + errno, Color.red);
                    messageWindow.severe("       " + e.getMessage(), Color.red);
                }
                first = false;

                error = AcnetError.facilityErrorToErrorCode(facility, errno); // build code from facility and error number


                /** Otherwise get the value of the reading */
            } else {
                reading = data.doubleValue();
            }
            /** When we get here either we have a reading or an error **/
            /** so put to proper cache */

            synchronized (periodicReadings2R) {


                // now create a new object and stick it in its place
                DataPoint datapoint = periodicReadings2R.get(cleanName);
                long count = datapoint == null ? 0 : datapoint.count;
                if (count == Long.MAX_VALUE) count = 0;
                count++;

                periodicReadings2R.remove(cleanName);
                periodicReadings2R.put(cleanName,
                        new DataPoint(error, reading, count));

            }
        }
    }

}
