/*
 * Builds plot series for a set of devices over a time window by merging archived logger data with
 * live periodic readings. The constructor parses the request string array, starts a Logger thread
 * when part of the window lies in the past, and registers a Periodic collection whose callback
 * appends samples when the window reaches now or later. The readings vector is shared by the
 * logger thread, the periodic callback and whoever calls getData, which drains it into float
 * arrays. Logged data is always handed over before any live sample is kept. Failures are recorded
 * in the error string rather than thrown.
 */
package gov.velvetro.controls.webapps.DataPlotter.server;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;

public class Plot {

   // Graph size and margins, in pixels
   public static int GRAPH_WIDTH      = 1000;
   public static int GRAPH_HEIGHT     =  600;
   /**
    * Only mapToPixels reads these. With the defaults the usable area is 900 by 500 pixels, with a
    * 50 pixel margin on each side.
    */
   public static int GRAPH_WIDTH_OFF  =   50;
   public static int GRAPH_HEIGHT_OFF =   50;

   /**
    * Holds one of two entry shapes. While logged data is pending, each entry is {long[] times,
    * double[] values}, one entry per device in device order. Afterwards, each entry is {String
    * time, double[] values}, one entry per poll, holding every device's value. getData tells the
    * shapes apart with isLogged && !logRead.
    */
   protected Vector readings    = new Vector();

   /**
    * Number of unique devices after parsing. It sizes the result of getData.
    */
   private int      nReadings   = 0;
   /**
    * True from setup until the logger thread finishes, whether the fetch succeeded or failed. It
    * is never set for live-only plots.
    */
   private boolean  inProgress = false;
   private boolean  isLogged   = false;
   /**
    * Set once getData has drained the logged entries. Until then, action discards live samples.
    */
   private boolean  logRead    = false;
   /**
    * Empty means no failure. Each later failure replaces the earlier text.
    */
   private String   error      = "";

   private Periodic periodic = null;
   private DaqUser  user     = null;
   private String   who      = "";

   /**
    * Indices used here: 0 is the start in milliseconds (-1 means now), 1 is the end in
    * milliseconds, 2 is the update rate, and 9 is the maximum points per pixel (blank means no
    * limit). From 16 on come pairs of a device list and a logger list.
    */
   private String[] request = null;

   /**
    * Setup runs immediately and never throws. Callers must check inError afterwards.
    */
   public Plot(DaqUser user, String who, String[] request) {
      this.user      = user;
      this.who       = who;
      this.request   = request;

      setupPlot();
   }

   private void setupPlot() {
      try {
         // Returns {logged, live, count} as strings, then the devices, pis, offsets, lengths,
         // numidx values and loggers as parallel arrays.
         Object[] parsed         = parse();
         boolean  logged         = isLogged    = Boolean.parseBoolean((String)parsed[0]);
                  inProgress     =  logged;
         boolean  live           = Boolean.parseBoolean((String)parsed[1]);
                  nReadings      = Integer.parseInt((String)parsed[2]);
         if ( logged ) {
            Logger load  = new Logger((String[])parsed[3],(int[])parsed[4],
                                      (String[])parsed[8]);
            // The fetch runs asynchronously, so getData may run before any logged entry exists.
            load.start();
         }

         if ( live ) {
            // Bridges the Periodic callback to action(). It only needs actionPerformed.
            AbstractAction action = new AbstractAction() {
               public void actionPerformed(ActionEvent event) {
                  action();
               }
            };

            periodic      = new Periodic(user,action);
            // request[2] is the update rate; parsed[5] to [7] are the offsets, lengths and numidx
            // values, handed on as register's offsets, num (the numidx) and types (the lengths).
            periodic.register("Data",Integer.parseInt(request[2]),
                              (String[])parsed[3],(int[])parsed[4],
                              (int[])parsed[5],(int[])parsed[7],(int[])parsed[6]);
          }
      } catch (Exception exception) {
         // Any failure in parsing or registration leaves the plot partly set up, with the error
         // text stored.
         show(exception);
      }
   }

   public boolean inProgress() {
      return inProgress;
   }

   public boolean isDone() {
      // Done once the end time has passed and any logged data has been read. For example, with
      // end=1000 and now=2000, a logged plot stays not done until getData has set logRead.
      return ((System.currentTimeMillis() > Long.parseLong(request[1])) && 
              !(isLogged && !logRead));
   }

   public boolean inError() {
      return !"".equals(error);
   }

   public String error() {
      return error;
   }

   /**
    * Live-only or logged plots with a Periodic are unregistered here. For plots without one, the
    * call does nothing.
    */
   public void stopPlot() {
      try {
         if ( periodic != null ) periodic.unregister();
      } catch (Exception exception) {
         show(exception);
      }
   }

   public String[] getRequest() {
      return request;
   }

   ///////////
   //
   //  Logger thread
   //
   ///////////

   public class Logger extends Thread {
      /**
       * Parallel arrays indexed by device, as produced by parse.
       */
      private String[] devices = null;
      private int[]    pis     = null;
      private String[] loggers = null;

      public Logger(String[] devices,int[] pis,String[] loggers) {
         this.devices = devices;
         this.pis     = pis;
         this.loggers = loggers;
      }

      public void run() {
         addLoggedData(devices,pis,loggers);
      }
   }

   ///////////
   //
   //  Add logged data to readings vector.
   //
   ///////////

   private void addLoggedData(String[] devices,int[] pis,String[] loggers) {
   
      Vector allData = new Vector();
   
      try {
         String[] fromProtocol = new String[] { "0", "0", "0" };
         HashMap  loggerBlocks = new HashMap();
         // Groups devices by logger name so each logger is queried once with all its devices.
         // HashMap iteration order is unspecified, so allData has no fixed order across loggers.
         for (int ii=0; ii<nReadings; ii++) {
            Vector v = loggerBlocks.containsKey(loggers[ii]) ?
                       (Vector)loggerBlocks.get(loggers[ii]) : new Vector();
            v.add(new String[] { devices[ii], pis[ii]+"", loggers[ii] });
            loggerBlocks.put(loggers[ii],v);
         }
         Iterator i = loggerBlocks.keySet().iterator();
         for ( int l=0; i.hasNext(); l++ ) {
            String  logger = (String)i.next();
            Vector  v      = (Vector)loggerBlocks.get(logger);
            int     size   = v.size();
            String[] dvs   = new String[size];
            String[] idx   = new String[size];
            Date    start  = new Date(Long.parseLong(request[0]));
            Date    end    = new Date(Long.parseLong(request[1]));

            for ( int v2=0; v2<size; v2++ ) {
               String[] dip = (String[])v.get(v2);
               dvs[v2] = dip[0];
               idx[v2] = dip[1];
            }
    
            // Each element is used below as {String name, long[] dates, double[] values}. The same
            // start and end apply to every logger.
            Vector loggedData = 
            DataLogger.getLoggedData(user,fromProtocol,logger,dvs,idx,
                                     start,end);

            for (int ii=0; ii<loggedData.size(); ii++) {
               allData.add(loggedData.get(ii));
            }
         }

         // Holding the lock keeps getData from draining while the per-device entries are added.
         // Vector's own methods lock the same object, so action's add also waits.
         synchronized(readings) {

            for (int ii=0; ii<nReadings; ii++) {
               String device   = devices[ii];
               Vector forDevice = new Vector();
               for (int jj=0; jj<allData.size(); jj++) {
                  Object[] data = (Object[])allData.get(jj);
                  // Matches by substring. An entry is collected for every device whose name occurs
                  // anywhere in the entry's name.
                  if ( ((String)data[0]).indexOf(device) >= 0 ) {
                     long[]  dates  = (long[])  data[1];
                     double[] values = (double[])data[2];
                     if ( dates == null ) {
                        // Throwing here skips the remaining devices. readings keeps only the
                        // entries added before the failing device.
                        throw new Exception("Device ( "+device+" ) : NO LOGGED DATA");
                     }
                     forDevice.add(new Object[] { dates, values });
                  }
               }
               // One entry per device in device order, which getData relies on to index its
               // result.
               readings.add(order(forDevice));
            }

         }
      }
      catch (Exception exception) {
         show(exception);
      }

      // Reached after both success and the catch, so inProgress always clears.
      inProgress = false;
   }

   /**
    * Concatenates every matched block's times and values in vector order, without sorting, then
    * thins the result per pixel.
    */
   private Object[] order(Vector points) {
      int size        = points.size();
      int totalPoints = 0;

      for (int ii=0; ii<size; ii++) {
         totalPoints += ((long[])((Object[])points.get(ii))[0]).length;
      }
      long[]   allTimes  = new long[totalPoints];
      double[] allValues = new double[totalPoints];
      int      index     = 0;

      for (int ii=0; ii<size; ii++) {
         Object[] point  = (Object[])points.get(ii);
         long[]   times  = (long[])point[0];
         double[] values = (double[])point[1];

         for (int jj=0; jj<times.length; jj++, index++) {
            allTimes[index] = times[jj];
            allValues[index] = values[jj];
         }
      }
      
      // A blank request[9] gives 0, which keeps every point.
      return pointsPerPixel(new Object[] { allTimes, allValues },
                            "".equals(request[9].trim()) ? 0 : 
                            Integer.parseInt(request[9].trim()));
   }

   /**
    * Maps each point to a pixel and keeps at most maxPerPixel points landing on the same pixel, in
    * input order. For example, with maxPerPixel=2 and three points on pixel 120:300, the first two
    * are kept. The count still rises to 3.
    */
   private Object[] pointsPerPixel(Object[] data,int maxPerPixel) {

      long[]   times      = (long[])data[0];
      double[] values = (double[])data[1];
      double[] points     = new double[2*times.length];
      // Layout is {minTime, minValue, maxTime, maxValue}. It stays all zero for empty input, which
      // then yields empty arrays.
      double[] range      = new double[] { 0, 0, 0, 0 };

      for (int ii=0; ii<times.length; ii++) {
         int jj = 2 * ii;

         points[jj+0] = times[ii];
         points[jj+1] = values[ii];

         range[0] = ii == 0 ? points[jj+0] : Math.min(range[0],points[jj+0]);
         range[1] = ii == 0 ? points[jj+1] : Math.min(range[1],points[jj+1]);
         range[2] = ii == 0 ? points[jj+0] : Math.max(range[2],points[jj+0]);
         range[3] = ii == 0 ? points[jj+1] : Math.max(range[3],points[jj+1]);
      }

      int[] mapped = mapToPixels(points,range);

      int index = 0;
      HashMap pointsPerPixel = new HashMap();
      for (int ii=0; ii<mapped.length/2; ii++) {
         int    jj   = 2 * ii;
         String xy   = mapped[jj] + ":" + mapped[jj+1];
         int    ppxl = pointsPerPixel.containsKey(xy) ?
                       Integer.parseInt((String)pointsPerPixel.get(xy)) : 0;
         if ( maxPerPixel <= 0 || ppxl < maxPerPixel ) {
            // Compacts in place into the caller's arrays. This is sound because index never
            // exceeds ii, so unread points are not overwritten.
            times[index]  = times[ii];
            values[index] = values[ii];
            index++;
         }
         pointsPerPixel.put(xy,""+(ppxl+1));
      }
      // Copies only the kept prefix.
      long[]   nTimes   = new long[index];
      double[] nValues  = new double[index];
      for (int ii=0; ii<nTimes.length; ii++) nTimes[ii] = times[ii];
      for (int ii=0; ii<nValues.length; ii++) nValues[ii] = values[ii];
      return new Object[] { nTimes, nValues };
   }

   /**
    * Scales x linearly from [minTime, maxTime] onto [50, 950] and y from [minValue, maxValue] onto
    * [550, 50]. The y scale is negative, so larger values sit higher on screen. For example, a
    * value halfway between min and max maps to y=300.
    */
   private int[] mapToPixels(double[] points,double[] range) {
      int[] pixels = new int[points.length];
      double[] scale = new double[] { GRAPH_WIDTH-2*GRAPH_WIDTH_OFF, 
                                      -GRAPH_HEIGHT+2*GRAPH_HEIGHT_OFF };
      int[]  offst = new int[] { GRAPH_WIDTH_OFF, GRAPH_HEIGHT-GRAPH_HEIGHT_OFF };

      for (int ii=0; ii<pixels.length; ii++) {
         int xy = ii % 2;
         // When min equals max, the double division is 0/0, giving NaN. The int cast turns NaN
         // into 0, so every such coordinate becomes just the offset.
         pixels[ii] = (int)((scale[xy] * (points[ii]-range[xy+0]))/
                                         (range[xy+2]-range[xy+0])) + offst[xy];
      }
      return pixels;
   }

   /**
    * Drains readings into one float array per device: [timeHigh, v0, timeLow, v0, dt1, v1, ...].
    * filt is the minimum spacing in seconds between kept logged points. Entries stay null for
    * devices with nothing to report.
    */
   public float[][] getData(long filt) {

      float[][] newReadings = new float[nReadings][];
      long           filter = 1000L * filt;

      try {
         synchronized(readings) {
            // This local is the count of entries in readings and shadows the device-count field.
            int    nReadings = readings.size();

            if ( isLogged && !logRead ) {

               for (int ii=0; nReadings > 0 && ii<newReadings.length; ii++) {
                  Object[]  reading = (Object[])readings.get(ii);
                  long[]    times   = (long[])reading[0];
                  double[]  values  = (double[])reading[1];
                  int       size    = times.length;
                  long      lastTime = 0;
                  double    time0   = 0;
                  // The first point takes four slots, so 2*size+2 fits every point.
                  float[]   data    = new float[ 2 * size + 2 ];
                  int       points  = 0;

                  for (int yy=0; yy<times.length; yy++) {
                     // Splits the first timestamp so floats stay exact. For example, 1234567890123
                     // ms gives time0=1234567890 s, t0=1234 and t1=567890. Both parts fit within
                     // float's 24-bit mantissa, but the full seconds value would not.
                     if ( points == 0 ) {
                        lastTime           = times[yy];
                        time0           = times[yy]/1000L;
                        long    timel   = (long)time0;
                        float   t0      = timel/1000000L;
                        float   t1      = timel%1000000L;
                        data[0]         = t0;
                        data[1]         = (float)values[0];
                        data[2]         = t1;
                        data[3]         = (float)values[0];
                        points      += 2;
                     } else if ( times[yy] - lastTime >= filter ) {
                        lastTime             = times[yy];
                        // Later times are seconds relative to the first point.
                        data[2*points+0] = (float)(times[yy]/1000L-time0);
                        data[2*points+1] = (float)values[yy];
                        points++;
                     }
                  }

                  // points counts pairs, with the header counted as two, so 2*points floats are
                  // filled.
                  newReadings[ii] = new float[2*points];
                  for (int yy=0; yy<newReadings[ii].length; yy++) {
                     newReadings[ii][yy] = data[yy];
                  }
               }

               // Only marked as read once entries existed. An early call before the logger thread
               // filled readings returns empty arrays and leaves logRead false.
               if ( nReadings > 0 ) logRead = true;

            } else {
               // Live entries are polls. This transposes them so row yy collects device yy's
               // values across polls. Times here are milliseconds.
               double time0 = 0;

               for (int ii=0; ii<nReadings; ii++) {
                  Object[]  reading = (Object[])readings.get(ii);
                  double    time    = Double.parseDouble((String)reading[0]);
                  double[]  values  = (double[])reading[1];

                  for (int yy=0; yy<values.length; yy++) {
                     int jj = 2 * ii;

                     if ( ii == 0 ) {
                        long    timel   = (long)time;
                        float   t0      = timel/1000000L;
                        float   t1      = timel%1000000L;
                        time0           = time;
                        // The row is sized from the first poll: its four header slots plus two per
                        // later poll. For example, 3 polls give 8 floats, with the last poll at
                        // slots 6 and 7.
                        newReadings[yy] = new float[2*nReadings + 2];
                        newReadings[yy][0] = t0;
                        newReadings[yy][1]     = (float)values[yy];
                        newReadings[yy][2]     = t1;
                        newReadings[yy][3]     = (float)values[yy];
                     } else {
                        // Time relative to the first poll of this batch, in milliseconds.
                        newReadings[yy][jj+2] = (float)(time-time0);
                        newReadings[yy][jj+3] = (float)values[yy];
                     }
                  }
               }
            }

            // Both branches drain the vector, so each sample is returned once.
            readings.clear();
         }
      } catch (Exception exception) {
         show(exception);
      }
      return newReadings;
   }

   /**
    * Validates the window and device list and returns the parallel arrays used by setup. It also
    * rewrites request[0] from -1 to the current time so later readers see a real start.
    */
   private Object[] parse() throws Exception {
      Object o = null;

      try {
         long    now       = System.currentTimeMillis();
         long    startDate = Long.parseLong(request[0]);
         long    endDate   = Long.parseLong(request[1]);
         // For example, start=-1 gives live only. A start and end both in the past give logged
         // only. A past start with a future end gives both.
         boolean logged    = startDate != -1 && startDate < now;
         boolean live      = startDate == -1 || endDate > now;
         int     logCount  = 0;
         Vector  devsIdx   = new Vector();

         request[0] = startDate == -1 ? ""+System.currentTimeMillis() :
                      request[0];

         for (int ii=16; ii<request.length; ii+=2) {
            logCount += "".equals(request[ii]) ? 0 : 1;
         }

         // Walks (devices, loggers) pairs from index 16. A trailing unpaired element is ignored by
         // the integer division.
         for (int ii=0; ii<(request.length-16)/2; ii++) {
            String s       = request[16+2*ii+0].trim();
            String[] devs    = s.split(" ");
            String[] loggers = loggers(request[16+2*ii+1]);
            int      index   = 0;
            for (int jj=0; !"".equals(s) && jj<devs.length; jj++) {
               // Only tokens containing ':', '_' or '#' are treated as devices. Others are
               // silently dropped.
               boolean periodic = 
                       devs[jj].indexOf(":") >= 0 || devs[jj].indexOf("_") >= 0 ||
                       devs[jj].indexOf("#") >= 0;
               if ( periodic ) {
                  // The k-th kept token takes the k-th logger, and surplus tokens reuse the last
                  // one. For example, "A:X A:Y A:Z" with "L1,L2" gives L1, L2 and L2.
                  devsIdx.add(parse(devs[jj],loggers[Math.min(index++,
                              loggers.length-1)]));
               }
            }
         }

         // Duplicates are removed before validation, so counts and arrays reflect unique devices
         // only.
         devsIdx        = unique(devsIdx);
         int    size    = devsIdx.size();
         String[] devices = new String[size];
         String[] loggers = new String[size];
         int[]    pis      = new int[size];
         int[]    indices  = new int[size];
         int[]    groups   = new int[size];
         int[]    bits     = new int[size];
         for (int ii=0; ii<size; ii++) {
            String[] dipIdx = (String[])devsIdx.get(ii);
            // One unknown name aborts the whole request.
            if ( DeviceNameIndex.deviceNameToIndex(dipIdx[0].trim()) == -1 ) {
               throw new Exception("Invalid Device ( "+dipIdx[0].trim()+" )");
            }
            devices[ii] = dipIdx[0];
            pis[ii]     = Integer.parseInt(dipIdx[1]);
            indices[ii] = Integer.parseInt(dipIdx[2]);
            groups[ii]  = Integer.parseInt(dipIdx[3]);
            bits[ii]    = Integer.parseInt(dipIdx[4]);
            loggers[ii] = dipIdx[5];
         }

         return new Object[] { ""+logged, ""+live,""+size,devices,pis,
                               indices, groups,bits,loggers};
      } catch (Exception exception) {
         throw exception;
      }
   }

   /**
    * Splits a comma list, dropping blank items and trimming the rest. If nothing remains, it
    * returns {" "} so index lookups by the caller never hit an empty array.
    */
   private String[] loggers(String s) {
      String[] loggers = s.split(",");
      int      size    = 0;

      for (int ii=0; ii<loggers.length; ii++) {
         if ( !"".equals(loggers[ii].trim()) ) loggers[size++] = loggers[ii].trim();
      }
      String[] loggers2 = new String[size];

      for (int ii=0; ii<size; ii++) {
         loggers2[ii] = loggers[ii];
      }
      return size == 0 ? new String[] { " " } : loggers2;
   }


   /**
    * Keeps the first occurrence of each name, pi, offset and length. Entries differing only in
    * numidx or logger collapse into the first one.
    */
   private Vector unique(Vector devsIdx) {
      Vector  unique = new Vector();
      HashMap h      = new HashMap();
      for (int ii=0; ii<devsIdx.size(); ii++) {
         String[] dipIdx = (String[])devsIdx.get(ii);
         String   key = dipIdx[0].trim()+":"+dipIdx[1].trim()+":"+
                        dipIdx[2].trim()+":"+dipIdx[3].trim();
         if ( !h.containsKey(key) ) {
            h.put(key,"yes");
            unique.add(dipIdx);
         }
      }

      return unique;
   }

 
   /**
    * Parses one device token. For "M_OUT[2],O4,L8" it yields name "M:OUT", pi "1", offset "4",
    * length "8", numidx "-3" and the given logger. The name ends at the first '[', ",O", ",L" or
    * space.
    */
   private String[] parse(String devAll,String logger) throws Exception {
      String[] rv = new String[] { "G:SCTIME", "0", "0", "0", "1", "" };
      try {
         int[]  index = new int[] { devAll.indexOf("["), devAll.indexOf(",O"), 
                                    devAll.indexOf(",L"), devAll.indexOf(" ") };
         String dev   = devAll.substring(0,end(0,index,devAll.length()));
         rv[0] = dev.replace("_",":").replace("#",":");
         // '#' is checked first, so a token containing both '#' and '_' gets -1. The fallback -2
         // cannot arise from parse() because tokens without ':', '_' or '#' are filtered out.
         rv[1] = dev.indexOf("#") >= 0 ? "-1" : 
                 dev.indexOf("_") >= 0 ? "1"  :
                 dev.indexOf(":") >= 0 ? "0"  : "-2";
         rv[2] = offset(devAll);
         rv[3] = length(devAll);
         rv[4] = numidx(devAll);
         rv[5] = logger;
 
      } catch (Exception exception) {
         throw exception;
      }
      return rv;
   }

   /**
    * Reads the digits after ",O" up to the first ",L" or space. If ",O" appears after ",L", it is
    * ignored and "0" is returned.
    */
   private String offset(String s) throws Exception {
      String rv = "0";
      try {
         int[] index = new int[] { s.indexOf(",O"), s.indexOf(",L"), s.indexOf(" ") };
         int start   = 1;
         int end     = end(start,index,s.length());
         if ( index[0] >= 0 && index[0] <  end) {
            rv = s.substring(index[0]+2,end);
         }
      } catch (Exception exception) {
         throw exception;
      }

      return rv;
   }

   /**
    * Reads everything after ",L" up to the first space, or up to the end of the token.
    */
   private String length(String s) throws Exception {
      String rv = "0";

      try {
         int[] index = new int[] { s.indexOf(",L"), s.indexOf(" ") };
         int start   = 1;
         int end     = end(start,index,s.length());
         if ( index[0] >= 0 && index[0] < end ) {
            rv = s.substring(index[0]+2,end);
         }
      } catch (Exception exception) {
         throw exception;
      }

      return rv;
   }

   /**
    * "[n]" before the first space gives -n-1, and no brackets give "1". Non-numeric contents throw
    * NumberFormatException, which ends up as the plot's error.
    */
   private String numidx(String s) throws Exception {
      String rv = "1";

      try {
         int[] index = new int[] { s.indexOf("["), s.indexOf("]"), s.indexOf(" ") };
         int start   = 2;
         int end     = end(start,index,s.length());

         if ( index[0] >= 0 && index[0] < end && index[1] >= 0 && index[1] < end ) {
            rv = ""+(-Integer.parseInt(s.substring(index[0]+1,index[1])) - 1);
         }
      } catch (Exception exception) {
         throw exception;
      }

      return rv;
   }

   /**
    * Returns the smallest non-negative position in index from start onward, or max if none is
    * found. A running value of 0 is replaced by the next found position instead of being kept as
    * the minimum.
    */
   private int end(int start,int[] index,int max) {
      int rv = max;
      for (int ii=start; ii<index.length; ii++) {
         rv = index[ii] >= 0 ? (rv == 0 ? index[ii] : Math.min(rv,index[ii])) :
                         rv;
      }
      return rv;
   }

   /**
    * Periodic callback. It stores one {time, values} sample when every status is zero.
    */
   private void action() {
      // Drops live samples until logged data has been drained. This keeps the two entry shapes in
      // readings from mixing.
      if ( isLogged && !logRead ) return;
      try {
         double   time   = System.currentTimeMillis();
         Object[] data   = periodic.get("Data");
         double[] value = data[0] == null ? null : (double[])data[0];
         double[] value1 = new double[value == null ? 0 : value.length];
         for (int ii=0; ii<value1.length; ii++) {value1[ii] = value[ii];}
         int[]    status = (int[])data[1];
         boolean  good   = status != null && value != null &&
                             status.length >= 1 && value.length >= 1;
         // Leaves status[0] as the first nonzero status, stopping once it is nonzero. Status 0 in
         // the first slot therefore means all slots were zero.
         for (int ii=0; good && status[0] == 0 && ii<status.length; ii++) {
            status[0] = status[ii] != 0 ? status[ii] : status[0];
         }
         if ( status[0] == 0 ) readings.add(new Object[] { ""+time,value1 });
      } catch (Exception exception) {
         show(exception);
      }
   }

   /**
    * Keeps only the exception's text. No stack trace is kept.
    */
   private void show(Exception exception) {
      error = ("ERROR: "+exception.toString());
   }

   private void pln(String msg) {
      System.out.println(new Date()+" : "+msg);
   }
}
