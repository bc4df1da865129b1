/*
 * Runs a timed sequence of device settings read from a text file, then restores the devices to the
 * values they had before the run. selectFile picks a file, and parseFile turns it into a
 * time-sorted map of rows with relative delays. The Run toggle calls startStop. Its run method
 * starts a worker thread that reads current values with DirectReading and stores them as the last
 * row. The worker then waits for and sets each row with DirectSetting. hibernate does the waiting
 * on that thread and reacts to interrupts from handlePause and stop, which share the thread field
 * and the pausePressed flag.
 */
package gov.velvetro.controls.applications.thinlet.ecool;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JThinletFrame;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ScheduledSettings extends CommonThinlet {

   private static final long serialVersionUID = 1L;

   public ScheduledSettings(){
      try{
         add(parse("ScheduledSettings.xml"));
      } catch(Exception exc){
         exc.printStackTrace();
         // Without its layout the window cannot work, so a load failure ends the process.
         System.exit(1);
      }
   }

   public static void main(String[] args) {
      try {
         Class.forName("gov.velvetro.controls.framework.ApplicationManager");
         // A failed framework init is only printed, and the window still opens.
         ApplicationManager.init(args);
      } catch (Exception exc) {
         exc.printStackTrace();
      }
      ScheduledSettings th = new ScheduledSettings();
      JThinletFrame jtf = new JThinletFrame();
      jtf.setTitle("ECool Scheduled Settings");
      jtf.setContentPane(th);
   }


   private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy");
   private JFileChooser chooser = null;

   public void selectFile() {
        if (chooser == null) {
           chooser = new JFileChooser();
           chooser.setFileFilter(this.datFilter);
        }
        // 0 is JFileChooser.APPROVE_OPTION, so only a confirmed choice is parsed.
        if (0 == this.chooser.showOpenDialog(getTheFrame())) {
           parseFile(chooser.getSelectedFile().getAbsolutePath());
        }
   }

   /**
    * Each message goes both to standard output with a time stamp and to the end of the output text
    * area.
    */
   public void pln(Object o) {
      System.out.println(this.sdf.format(new Date()) + " " + o.toString());
      setString(
            this.find("output"), "text",
           this.getString(this.find("output"), "text") + o.toString() + "\n");
   }

    /**
     * Rows keyed by their first column; after parsing, that column holds the delay in seconds
     * since the previous row, and run adds a +infinity row holding the values to restore.
     */
    private SortedMap<Double, double[]> sm = new TreeMap<Double, double[]>();
    /**
     * Header tokens: the first names the time column, and the rest are device names in column
     * order.
     */
    private String[] devices;

    private void parseFile(String filename) {
      sm.clear();
      try {
         LineNumberReader lnr = new LineNumberReader(new FileReader(filename));
         boolean header = true;
         while (true) {
            String line = lnr.readLine();
            if (line == null) {
               lnr.close();
               break;
            } else {
               line = line.trim();
               // Comment lines and lines shorter than three characters are echoed to the output
               // rather than parsed.
               if (line.startsWith("#") || line.length() < 3) {
                  pln(line);
               } else if (header) {
                  header = false;
                  devices = line.split("\\s+");
               } else {

                  String[] vals = line.split("\\s+");
                  double[] dvals = new double[vals.length];
                  for (int i = 0; i < dvals.length; i++) {
                     try {
                        dvals[i] = Double.parseDouble(vals[i]);
                     } catch (Exception exc) {
                        pln("exception - cannot parse " + vals[i]);
                        // An unreadable number becomes NaN, so the row keeps its column positions.
                        dvals[i] = Double.NaN;
                     }
                  }
                  // A later row with the same time replaces the earlier one.
                  sm.put(new Double(dvals[0]), dvals);
               }
            }
         }
      } catch (Exception exc) {
         exc.printStackTrace();
         return;
      }
      double prev = 0;
      // Absolute times become delays as a running difference in key order: times 0, 10 and 25 give
      // 0, 10 and 15.
      for (double[] vals : sm.values()) {
          double tmp = vals[0];
          vals[0] -= prev;
          prev = tmp;
          System.out.println(Arrays.toString(vals));
      }
      if (sm.size() > 0) {
         setBoolean(find("run"), "enabled", true);
      }
   }
   private Thread th = null;
   protected static FileFilter datFilter = new FileFilter() {

      public final boolean accept(File f) {
         return f.isDirectory() || f.getName().endsWith(".txt");
      }

      public final String getDescription() {
         return "Data files";
      }
   };
    /**
     * Runs the code
     */
    public void run() {
       pln("2. updated --- main run() ");
        // The toggle is reset so the button doesn't stay in its Stop state.
        if (sm.size() == 0) {
           setString(find("run"), "text", "Start");
           setBoolean(find("run"), "selected", false);
            pln("Can't run - empty schedule!");
            return;
        }
        setString(find("run"), "text", "Stop");
        th = new Thread() {

            public void run() {
               boolean doSettings = true; // if everything goes as expected - true
               // devs keeps the header names for setting, while sdevs puts an underscore in place
               // of the second character for reading, so "Z:ABC" becomes "Z_ABC".
               String[] devs = new String[devices.length - 1];
                System.arraycopy(devices, 1, devs, 0, devs.length);
                String[] sdevs = new String[devices.length - 1];
                System.arraycopy(devices, 1, sdevs, 0, sdevs.length);
                for (int i = 0; i < sdevs.length; i++) {
                    sdevs[i] = sdevs[i].charAt(0) + "_" + sdevs[i].substring(2);
                }
                pln("Reading data");
                try {
                    if (directReading == null) {

                        directReading = new DirectReading();
                        directReading.init();
                    }
                    double[] rvals = new double[devices.length];
                    directReading.inputDevicesArray(sdevs);
                    HashMap<String, Double> values = directReading.getReadings();
                    double[] vals = new double[sdevs.length];
                    for (int i = 0; i < sdevs.length; i++) {
                        // Every device needs a reading in the map; a missing one raises an
                        // exception, and then all settings are skipped.
                        vals[i] = values.get(sdevs[i]).doubleValue();
                    }
                    rvals[0] = Double.POSITIVE_INFINITY;
                    System.arraycopy(vals, 0, rvals, 1, vals.length);
                    // Keying the current values at +infinity makes them sort after every scheduled
                    // row, so the loop below meets them last.
                    sm.put(Double.POSITIVE_INFINITY, rvals);
                } catch (Exception je) {
                    je.printStackTrace();
                    pln("Cannot create reading job");
                    doSettings = false;
                }
                pln("Data read!");

                double prev = 0;
                boolean justRestore = false;
                if (doSettings) {
                    try {
                        for (double[] vals : sm.values()) {
                            // Reaching the restore row means every scheduled row has been applied.
                            if (Double.isInfinite(vals[0])) {
                                break; // done if last record to restore
                            }
                            if (justRestore) {
                                // we only record final settings for restoring
                                // (last record)
                                continue;
                            }
                            try {
                                // Delays in the file are seconds, so 1.5 becomes 1500 ms.
                                long delay = (long) (vals[0] * 1000);
                                pln("delay for " + delay + " ms");
                                hibernate(delay);
                            } //returned from hibernation
                            catch (InterruptedException ie) { // or User Stopped
                                // hibernate throws only when the interrupt was not a pause, which
                                // here means Stop; the loop ends and the finally block still
                                // restores.
                                pln("Stop button seems to be pressed!");
                                justRestore = true;
                                break; // for(double[] vals : sm.values()) loop
                            }

                            // Making a setting...
                            pln("Making settings!");
                            double[] sVals = new double[vals.length - 1];
                            System.arraycopy(vals, 1, sVals, 0, Math.min(vals.length - 1, sVals.length));
                            try {
                                if (directSetting == null) {
                                    directSetting = new DirectSetting();
                                    directSetting.init();
                                }
                                // A short row sets only the first devices in header order: with
                                // three devices, a two-value row sets just the first two.
                                if (devs.length > sVals.length) {
                                    String[] devs2 = new String[sVals.length];
                                    System.arraycopy(devs, 0, devs2, 0, devs2.length);
                                    directSetting.inputDevices(devs2, sVals);
                                    pln("\t\t set " + Arrays.toString(devs2) + " to " + Arrays.toString(sVals));
                                } else {
                                    directSetting.inputDevices(devs, sVals);
                                    pln("Setting devices " + Arrays.toString(devs) + " to values " + Arrays.toString(sVals));
                                }
                            } catch (Exception je) {
                                je.printStackTrace();
                                pln("1.Cannot make settings?\nTime expired?\nStopping the job!\n");
                                doSettings = false;
                                break;
                            }
                        }
                    } finally {
                        // Restoring runs after a normal finish and after Stop; after a failed
                        // setting it is skipped.
                        if (doSettings) {
                            pln("Preparing to restore devices");
                            double[] vals = sm.get(Double.POSITIVE_INFINITY);

                            double[] sVals = new double[devs.length];
                            System.arraycopy(vals, 1, sVals, 0, Math.min(vals.length - 1, sVals.length));
                            try {
                                directSetting.inputDevices(devs, sVals);
                                pln("Restoring devices " + Arrays.toString(devs) + " to values " + Arrays.toString(sVals));
                            } catch (Exception je) {
                                je.printStackTrace();
                                pln("2.Cannot make settings?\nTime expired?\nStopping the job!\n");
                                doSettings = false;
                            }
                        } else {
                            pln("3.Cannot make settings?\nTime expired?\nStopping the job!\n");
                        }
                    }
                }
                // Clearing th means a later stop() finds no worker to interrupt, and the button is
                // reset for the next run.
                th = null;
                setString(
                        find("run"), "text", "Start");
                setBoolean(find("run"), "selected", false);
                pln("done!");
            }
        };
        pln("Starting the settings process");
        th.start();
    }
    void hibernate(long delay)
        throws InterruptedException {
        // Zero or negative delays return at once, so the pause button is never enabled for them.
        if (delay <= 0) {   // do not sleep for negative duration and to avoid
            return;          // recursive hibernation

        }
        // Clearing the flag first means only a pause pressed during this wait counts.
        pausePressed = false; //eliminate random clicks

        setBoolean(find("pause"), "enabled", true);
        setString(find("pause"), "text", "Pause");
        try {

            // th.sleep is the static Thread.sleep, so it sleeps the calling thread, which is the
            // worker.
            th.sleep(delay);
        } catch (InterruptedException ie) {
            this.th.interrupted(); //clear interrupt flag

            // A pause interrupt freezes the schedule, and the worker sleeps in 10-second steps
            // until the next interrupt. If that interrupt comes from Unfreeze, the method returns
            // and the row is set without waiting out the rest of its delay. If it comes from Stop,
            // the exception is rethrown.
            if (pausePressed) {
                messageBox("Settings are frozen.\nClick 'Unfreeze' to unfreeze!\nClick 'Stop' to terminate!");
                setString(find("pause"), "text", "Unfreeze");
                pausePressed = false;
                // just forever hibernation
                try {
                    while (true) {
                        th.sleep(10000);
                    }
                } catch (InterruptedException ie1) {
                    th.interrupted();
                    if (pausePressed) {
                        return;
                    }
                    throw ie1;
                }
            } else {
                throw ie;
            }
        } finally {
            // Whatever the outcome, the pause button ends up disabled and relabelled, so it can be
            // used only during a wait.
            pausePressed = false;
            setBoolean(find("pause"), "enabled", false);
            setString(find("pause"), "text", "Pause");
        }
    }
    boolean pausePressed = false;

    /**
     * The Pause and Unfreeze labels share this handler; the flag tells hibernate that the
     * interrupt came from this button rather than from Stop.
     */
    public void handlePause() {
        pausePressed = true;
        try {
           th.interrupt();
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }
    /**
     * Stops processing thread
     */
    public void stop() {
        if (th != null) {
           try {
              th.interrupt(); // it will interrupt the delay or hibernation, if needed
           } catch (Exception exc) {
              exc.printStackTrace();
           }
        }
    }

    /**
     * Start/stop actions
     */
    public void startStop(boolean what) {
        // what is the new toggle state: true starts a run, and false stops the current one.
        if (!what) { //stop
           stop();
        } else {
           run();
        }
    }

  public void clearOutput(){
    setString(find("output"),"text","");
  }

    private DirectSetting directSetting = null;
    private DirectReading directReading = null;

}
