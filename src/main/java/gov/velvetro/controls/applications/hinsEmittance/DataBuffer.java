/*
 * Holds the shared state of an emittance scan: scan settings, per-wire slice readings and their
 * averages, wire centers, slit pot and location readings, beam values, and the scanning, paused
 * and aborted flags. Every field is static, so all DataBuffer instances read and write one common
 * store, and constructing a new instance resets the settings and slit values. Setters copy the
 * arrays they are given, and most getters return copies. updatePlotsData needs settings[2] and
 * settings[4] to be set first, since they decide how a flat reading array is cut into slices.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import java.util.Arrays;

public class DataBuffer {

   /**
    * Indexed by position: updatePlotsData reads settings[2] as the steps per slice and settings[4]
    * as the slice count, and getSlitStepSize reads settings[9] and settings[12] for planes 0 and
    * 1.
    */
   private static double[] settings = new double[15];
   /**
    * Laid out as plots[wire][slice][step]: three wires, up to 20 slices of up to 400 steps;
    * updatePlotsData replaces slice rows whole.
    */
   private static double[][][] plots = new double[3][20][400];
   /**
    * Laid out as avgs[wire][type][slice]; setAvgs replaces each row whole.
    */
   private static double[][][] avgs = new double[3][3][20];
   /**
    * The first index is the plane, 0 or 1, as passed to the setters and getters below.
    */
   private static double[][] slitPotReadings = new double[2][400];
   private static double[][] slitLocations = new double[2][400];
   private static double[] slitPot = new double[2];
   private static double[] slitLoc = new double[2];
   private static double[] potReadings = new double[400];
   private static double[] locations = new double[400];
   private static double slitReading;
   private static double slitLocation;
   private static double[] centers = new double[3];
   private static boolean scanningH, scanningV;
   /**
    * Marked volatile so that a pause set by one thread is seen by another thread polling
    * isScanPaused.
    */
   private static volatile boolean scanPaused = false;
   private static int pausedStep = 0;
   private static boolean scanAborted = false;
   private static boolean wireScanning;
   private static double wireStatus;
   private static double hSlitStatus, vSlitStatus;
   private static double[] beam = new double[400];

   /**
    * Locks on this instance, while the static getters below lock on DataBuffer.class.
    */
   public synchronized double[] getSettings() {
      double[] values = Arrays.copyOf(settings, settings.length);
      return values;
   }

   public void setSettings(int index, double setting) {
      settings[index] = setting;
   }

   /**
    * Only planes 0 and 1 are stored and any other value is ignored, yet getSlitStatus returns the
    * vertical value for every plane except 0.
    */
   public void setSlitStatus(int plane, double status) {
      if (plane == 0)
         hSlitStatus = status;
      if (plane == 1)
         vSlitStatus = status;
   }

   public double getSlitStatus(int plane) {
      if (plane == 0)
         return hSlitStatus;
      else
         return vSlitStatus;
   }

   /**
    * Any plane other than 0 sets the vertical flag.
    */
   public void setScanStatus(int plane, boolean stat) {
      if (plane == 0)
         scanningH = stat;
      else
         scanningV = stat;
   }

   public boolean getScanStatus(int plane) {
      if (plane == 0)
         return scanningH;
      else
         return scanningV;
   }

   public void setWireScanning(boolean status) {
      wireScanning = status;
   }

   public boolean getWireScanning() {
      return wireScanning;
   }

   public boolean isScanning() {
      if (scanningH || scanningV)
         return true;
      else
         return false;
   }

   /**
    * Arrays.copyOf copies only the outer array, so the three per-wire arrays are the stored ones
    * and slices that updatePlotsData replaces later appear through an earlier result.
    */
   public static double[][][] getPlotsData() {
      synchronized (DataBuffer.class) {
         double[][][] values = Arrays.copyOf(plots, plots.length);
         return values;
      }
   }

   /**
    * Index order is plots[wire][slice]; only that one slice is copied.
    */
   public synchronized double[] getSingleSlicePlotData(int slice, int wire) {
      double[] values = Arrays
            .copyOf(plots[wire][slice], plots[wire][slice].length);
      return values;
   }

   /**
    * Copies only the outer array, like getPlotsData, so rows that setAvgs replaces later appear
    * through the returned per-wire arrays.
    */
   public static double[][][] getAvgData() {
      synchronized (DataBuffer.class) {
         double[][][] values = Arrays.copyOf(avgs, avgs.length);
         return values;
      }
   }

   public static double getCenter(int wire) {
      synchronized (DataBuffer.class) {
         double values = centers[wire];
         return values;
      }
   }

   public void setCenter(int wire, double data) {
      centers[wire] = data;
   }

   public void setAvgs(int wire, int type, double[] data) {
      avgs[wire][type] = Arrays.copyOf(data, data.length);
   }

   public void setSlitPotReadings(int hv, double[] data) {
      slitPotReadings[hv] = Arrays.copyOf(data, data.length);
   }

   public double[] getSlitPotReadings(int hv) {
      return Arrays.copyOf(slitPotReadings[hv], slitPotReadings[hv].length);
   }

   public void setSlitLocations(int hv, double[] data) {
      slitLocations[hv] = Arrays.copyOf(data, data.length);
   }

   public double[] getSlitLocations(int hv) {
      return Arrays.copyOf(slitLocations[hv], slitLocations[hv].length);
   }

   public void setSlitMPos(int hv, double data) {
      slitPot[hv] = data;
   }

   public void setSlitMLoc(int hv, double data) {
      slitLoc[hv] = data;
   }

   public static double getSlitPot(int hv) {
      return slitPot[hv];
   }

   public static double getSlitLoc(int hv) {
      return slitLoc[hv];
   }

   public void setPotReadings(double[] data) {
      potReadings = Arrays.copyOf(data, data.length);
   }

   public static double[] getPotReadings() {
      synchronized (DataBuffer.class) {
         double[] values = Arrays.copyOf(potReadings, potReadings.length);
         return values;
      }
   }

   public void setLocations(double[] data) {
      locations = Arrays.copyOf(data, data.length);
   }

   public static double[] getLocations() {
      double[] values = Arrays.copyOf(locations, locations.length);
      return values;
   }

   /**
    * Cuts a flat array into consecutive slices of settings[2] steps for settings[4] slices; with 3
    * slices of 100 steps, slice 0 gets data[0..99], slice 1 data[100..199] and slice 2
    * data[200..299]. intValue truncates, so 2.9 slices counts as 2. If data is shorter than slices
    * times steps, copyOfRange pads the end of a slice with zeros, and it throws if a slice starts
    * beyond the end of data.
    */
   public void updatePlotsData(int wire, double[] data) {
      int steps = 0;
      int slices = new Double(settings[4]).intValue();
      // With zero or negative slices the loop does not run, so the step count is only read when it
      // is used.
      if (slices > 0)
         steps = new Double(settings[2]).intValue();
      for (int i = 0; i < slices; i++) {
         plots[wire][i] = Arrays.copyOfRange(data, i * steps, (i * steps)
               + steps);
      }
   }

   public double getSlitPos() {
      return slitReading;
   }

   public void setSlitPos(double val) {
      slitReading = val;
   }

   public void setBeamData(double[] vals) {
      beam = Arrays.copyOf(vals, vals.length);
   }

   public static double[] getBeamData() {
      synchronized (DataBuffer.class) {
         double[] values = Arrays.copyOf(beam, beam.length);
         return values;
      }
   }

   /**
    * Plane 0 reads settings[9]; every other plane reads settings[12].
    */
   public synchronized double getSlitStepSize(int plane) {
      if (plane == 0)
         return settings[9];
      else
         return settings[12];
   }

   /**
    * Because the fields are static, this reset reaches every existing instance: all settings
    * become 1 before settings[14] is overwritten, the slit reading becomes 1 and the slit location
    * 2.
    */
   public DataBuffer() {
      slitReading = 1;
      setSlitLocation(2);
      scanningH = false;
      scanningV = false;
      for (int j = 0; j < settings.length; j++) {
         settings[j] = 1;
      }
      settings[14] = 2.3;
   }

   public void setScanPaused(boolean scanPaused) {
      // this.scanPaused names the static field, so pausing through any instance pauses them all.
      this.scanPaused = scanPaused;
   }

   public boolean isScanPaused() {
      return scanPaused;
   }

   public void setPausedStep(int step) {
      pausedStep = step;
   }

   public int getPausedStep() {
      return pausedStep;
   }

   public void setScanAborted(boolean scanAborted) {
      this.scanAborted = scanAborted;

   }

   public boolean isScanAborted() {
      return scanAborted;
   }

   public static void setSlitLocation(double slitLocation) {
      DataBuffer.slitLocation = slitLocation;
   }

   public static double getSlitLocation() {
      return slitLocation;
   }

   /**
    * Returns a copy of all three centers, while getCenter reads a single value under the class
    * lock.
    */
   public static double[] getCenters() {
      return Arrays.copyOf(centers, centers.length);
   }

   public void setWireStatus(double wireStatus) {
      DataBuffer.wireStatus = wireStatus;
   }

   public double getWireStatus() {
      return wireStatus;
   }

}
