/*
 * Runs a scale-factor calibration for the SBD and FBI devices and mirrors settings between pairs
 * of devices. After each repository download it sorts the client entries by property index and
 * then polls C:FILE and C:CASE; some of those readings start `work`. `work` reads limits and flags
 * from T:BMICLF, looks up a stored record in the database, and pulls logged values for a time
 * window. It then filters the values, forms BEAM/SBDTWG and SBD/FBI ratios and, when the limit and
 * scatter tests pass, scales the setting devices, writes a result array and saves an HTML report.
 * Separately, settings seen on property-13 devices are copied into elements of property-12 devices
 * through the `dev2dev` table.
 */
package gov.velvetro.controls.daq.oac.clients.sbdcal;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.ComparableArrayComparator;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.email.TextMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

/**
 * Acts as the open-access client itself, as the periodic reading callback for C:FILE and C:CASE,
 * and as the observer of user settings on property-13 entries.
 */
public class Sbdcal extends OpenAccessClientStub implements DbServer.Constants, ReadingCallback, AfterUserSettingObserver {

  /**
   * Re-entry flag for afterUserSettingData. While one call is running, a nested call returns 0 at
   * once and copies nothing.
   */
  private volatile boolean inside = false;
  
  /**
   * Copies each float of a user setting to its partner element and always returns 0. For each
   * float it looks up [device name, element] in dev2dev and writes the value into the matching
   * rDevs entry at byte offset element*4. For example, a setting of T:SBDRMN element 0 maps to
   * T:BMICLF element 1, which is written at offset 4.
   */
  @Override
  public int afterUserSettingData(final OpenAccessClientData clientData, final WhatDaq whatDaq, final int error,
      final int offset, final byte[] data, Date timeStamp) {
    if(inside) return 0;
    inside = true;
    try{
      String dname = whatDaq.getDeviceName().trim().toUpperCase();
      // The data is packed as 4-byte floats, so byte offset 8 means element 2. Float i of the
      // block then belongs to element el+i.
      int el = offset/4;
      float[] f = ToFromBytes.bytes2floats(data);
      pln(dname+", "+el+", "+f.length+", "+data.length);
      Date cur = new Date();
      for(int i=0; i<f.length; i++){
        // A new key array is built for each lookup, so a match depends on the map's comparator
        // comparing the arrays by content.
        Comparable[] obj = dev2dev.get(new Comparable[]{dname, new Integer(el+i)});
        if(obj != null){
          OpenAccessClientData oacd = rDevs.get(obj[0]);
          // All copied values share the single timestamp taken before the loop.
          if(oacd != null) oacd.setData(false, 0, ((Number) obj[1]).intValue()*4, ToFromBytes.float2bytes(f[i]), cur, false);
        }
      }
    }catch(Throwable ignore){
    }finally{
      // Clearing the flag in finally lets the next setting through even when the copy threw. Any
      // Throwable above is swallowed, including one raised when rDevs is still null before the
      // first download.
      inside = false;
    }
    return 0;
  }

  /**
   * Two-way map from [device, element] to [device, element]. Each pair is entered in both
   * directions, so a change on either side finds its partner. The T:BMICLF and T:BMIRES elements
   * pair with single-element devices, whose element is always 0.
   */
  private static Map<Comparable[], Comparable[]> dev2dev = new TreeMap<Comparable[], Comparable[]>(new ComparableArrayComparator());
  private static Integer zero = new Integer(0);
  private static Integer one = new Integer(1);
  private static Integer two = new Integer(2);
  private static Integer three = new Integer(3);
  private static Integer four = new Integer(4);
  private static Integer five = new Integer(5);
  private static Integer six = new Integer(6);
  private static Integer seven = new Integer(7);
  private static Integer eight = new Integer(8);
  private static Integer nine = new Integer(9); 
  private static Integer ten = new Integer(10);
  private static Integer eleven = new Integer(11);
  
  static{
      // T:BMICLF elements 1 to 4 and 6 to 8 are the limits, change factor, offset and period that
      // work() reads back. Element 5 has no partner here.
      dev2dev.put(new Comparable[]{"T:BMICLF", one}, new Comparable[]{"T:SBDRMN", zero});
      dev2dev.put(new Comparable[]{"T:SBDRMN", zero}, new Comparable[]{"T:BMICLF", one});
      dev2dev.put(new Comparable[]{"T:BMICLF", two}, new Comparable[]{"T:SBDRMX", zero});
      dev2dev.put(new Comparable[]{"T:SBDRMX", zero}, new Comparable[]{"T:BMICLF", two});
      dev2dev.put(new Comparable[]{"T:BMICLF", three}, new Comparable[]{"T:FBIRMN", zero});
      dev2dev.put(new Comparable[]{"T:FBIRMN", zero}, new Comparable[]{"T:BMICLF", three});
      dev2dev.put(new Comparable[]{"T:BMICLF", four}, new Comparable[]{"T:FBIRMX", zero});
      dev2dev.put(new Comparable[]{"T:FBIRMX", zero}, new Comparable[]{"T:BMICLF", four});
      dev2dev.put(new Comparable[]{"T:BMICLF", six}, new Comparable[]{"T:SBDSFF", zero});
      dev2dev.put(new Comparable[]{"T:SBDSFF", zero}, new Comparable[]{"T:BMICLF", six});
      dev2dev.put(new Comparable[]{"T:BMICLF", seven}, new Comparable[]{"T:BMIDEL", zero});
      dev2dev.put(new Comparable[]{"T:BMIDEL", zero}, new Comparable[]{"T:BMICLF", seven});
      dev2dev.put(new Comparable[]{"T:BMICLF", eight}, new Comparable[]{"T:BMINSM", zero});
      dev2dev.put(new Comparable[]{"T:BMINSM", zero}, new Comparable[]{"T:BMICLF", eight});
      
      // T:BMIRES holds the result array that work() writes through T_BMIRES. Elements 0 to 11 are
      // mapped here except 8, so every other result also appears on its own device.
      dev2dev.put(new Comparable[]{"T:BMIRES", zero}, new Comparable[]{"T:SBDTCC", zero});
      dev2dev.put(new Comparable[]{"T:BMIRES", one}, new Comparable[]{"T:SBDTCC", one});
      dev2dev.put(new Comparable[]{"T:SBDTCC", zero}, new Comparable[]{"T:BMIRES", zero});
      dev2dev.put(new Comparable[]{"T:SBDTCC", one}, new Comparable[]{"T:BMIRES", one});
      dev2dev.put(new Comparable[]{"T:BMIRES", two}, new Comparable[]{"C:FBIPCC", zero});
      dev2dev.put(new Comparable[]{"T:BMIRES", three}, new Comparable[]{"C:FBIPCC", one});
      dev2dev.put(new Comparable[]{"C:FBIPCC", zero}, new Comparable[]{"T:BMIRES", two});
      dev2dev.put(new Comparable[]{"C:FBIPCC", one}, new Comparable[]{"T:BMIRES", three});
      dev2dev.put(new Comparable[]{"T:BMIRES", four}, new Comparable[]{"C:FBIACC", zero});
      dev2dev.put(new Comparable[]{"T:BMIRES", five}, new Comparable[]{"C:FBIACC", one});
      dev2dev.put(new Comparable[]{"C:FBIACC", zero}, new Comparable[]{"T:BMIRES", four});
      dev2dev.put(new Comparable[]{"C:FBIACC", one}, new Comparable[]{"T:BMIRES", five});
      
      dev2dev.put(new Comparable[]{"T:BMIRES", six}, new Comparable[]{"T:SBDTCI", zero});
      dev2dev.put(new Comparable[]{"T:SBDTCI", zero}, new Comparable[]{"T:BMIRES", six});
      dev2dev.put(new Comparable[]{"T:BMIRES", seven}, new Comparable[]{"C:FBIPCI", zero});
      dev2dev.put(new Comparable[]{"C:FBIPCI", zero}, new Comparable[]{"T:BMIRES", seven});
      dev2dev.put(new Comparable[]{"T:BMIRES", nine}, new Comparable[]{"T:SBDTCA", zero});
      dev2dev.put(new Comparable[]{"T:SBDTCA", zero}, new Comparable[]{"T:BMIRES", nine});
      dev2dev.put(new Comparable[]{"T:BMIRES", ten}, new Comparable[]{"C:FBIPCA", zero});
      dev2dev.put(new Comparable[]{"C:FBIPCA", zero}, new Comparable[]{"T:BMIRES", ten});
      dev2dev.put(new Comparable[]{"T:BMIRES", eleven}, new Comparable[]{"C:FBIACA", zero});
      dev2dev.put(new Comparable[]{"C:FBIACA", zero}, new Comparable[]{"T:BMIRES", eleven});
  }
  
  /**
   * Null recipient list. sendMailIfAnyoneCares skips a null list, so mails addressed here are
   * never sent.
   */
  private static final java.lang.String KEEPER_LIST = null;

  /**
   * Semicolon-separated recipients for run-start, out-of-limit, setting and exception mails.
   */
  private static final java.lang.String EMAIL_LIST = "ops1@lab.example;ops2@lab.example;ops3@lab.example;ops4@lab.example";
  private static final java.lang.String EMAIL_ERR_LIST = "ops1@lab.example;ops2@lab.example;ops3@lab.example;ops4@lab.example";

  
  /**
   * Points to the most recently constructed instance. Each constructor call overwrites it.
   */
  static Sbdcal thisClient = null;

  static boolean classBugs = false;

  /**
   * Counters of client lifecycle calls, raised by the matching constructor and callback methods.
   */
  static int numReportStatistics = 0;
  static int numStub = 0;
  static int numDownloadComplete = 0;
  static int numActivation = 0;
  static int numTermination = 0;

  /**
   * The directory is chosen by the os.name property. "Windows" holds "indows" at index 1, which
   * selects the UNC path; other systems get the Unix path.
   */
  private static String theDirectory2SaveReport = System.getProperty("os.name").indexOf("indows") > 0 ? "\\\\fileserver.example\\users\\html_write\\SBDCalibration" : "/export/users/html_write/SBDCalibration";

  /**
   * Each construction also registers itself in thisClient and counts in numStub.
   */
  public Sbdcal(final OpenAccessClient client) {
    super(client);
    thisClient = this;
    numStub++;
  }

  public static void setClassBugs(final boolean flag) {
    classBugs = flag;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  public static void debug(final java.lang.String s) {
    if (classBugs) pln(s);
  }
  /**
   * Builds a new instance bound to the host client registered as "Sbdcal".
   */
  public static Sbdcal getSbdcal() {
    return new Sbdcal(OpenAccessHost.getClient("Sbdcal"));
  }

  @Override
  public DataSource getClientDownloadSource() {
    return null;
  }

  @Override
  public void clientActivation() {
    numActivation++;
  }

  @Override
  public void clientTermination() {
    numTermination++;
  }

  @Override
  public java.lang.String clientStatistics() {
    // Delegates to reportStatistics inherited from the stub.
    return reportStatistics();
  }

  protected static void pln(final Object s) {
     System.out.println(s);
  }

  /**
   * File value from the latest accepted C:FILE reading. It stays -1 until the second C:FILE
   * reading, because the first is skipped.
   */
  private int curFile = -1;
  /**
   * Becomes true after the first download, so later downloads know that sDevs entries may still
   * carry this observer.
   */
  private boolean localDownloadComplete = false;

  /**
   * Rebuilds both device maps from the repository, then starts a periodic job that reads C:FILE
   * and C:CASE and delivers them to reading(). Each call starts a new job, and the first-reading
   * flags are reset so the first value of the new job is ignored.
   */
  @Override
  public void clientDownloadComplete(final boolean isDatabaseDownload) {
    numDownloadComplete++;
    pln("OAC Sbdcal: downloadComplete, initializing ...");
    java.util.Iterator entries = getClientRepository().getClientDataEntries(); 

    rDevs = new TreeMap<String, OpenAccessClientData>();
    sDevs = new TreeMap<String, OpenAccessClientData>();
    
    while(entries.hasNext()){
     OpenAccessClientData oacd = (OpenAccessClientData) entries.next();
     WhatDaq dev = oacd.getDevice();
     java.lang.String name = dev.getDeviceName().trim().toUpperCase();
     pln(name+" prop "+dev.getPropertyIndex());
     // Property index 12 entries go to rDevs, the targets written by afterUserSettingData. Index
     // 13 entries go to sDevs and get this observer. Entries with any other index are ignored.
     switch(dev.getPropertyIndex()){
       case 12: rDevs.put(name, oacd); break;
       case 13:
         // On a repeat download, the old entry with the same name is detached before its
         // replacement is registered, so a device is not observed twice.
         if( localDownloadComplete && sDevs.containsKey(name)){
           OpenAccessClientData old = sDevs.get(name);
           old.removeObserver(this);
         }
         sDevs.put(name,  oacd);
         oacd.addObserver(this);
         break;
     }
    }
    localDownloadComplete  = true;
    
    DataSource src = new AcceleratorSource();
    DataSource dcd = new DelegatingCallbackDisposition(this, true);
    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        
    addDevices(adi, new String[] {"C:FILE", "C:CASE"});    
    // The job fires on a DeltaTimeEvent of 15000 and delivers readings through
    // DelegatingCallbackDisposition to this object's reading().
    DataEvent event = new DeltaTimeEvent(15000);

    // These flags are set before the job starts, so the first delivery of each device is discarded
    // rather than treated as a new file or case.
    firstCase = true;
    firstFile = true;
    
    DaqUser du = DaqWho.getDaqUser(this);
    DaqJob dj =  new DaqJob(src, dcd, adi, event, du, new DaqJobControl());
    try{
      // A failure to start is only printed. The maps are already rebuilt, so setting mirroring
      // still works without polling.
      dj.start();
    }catch(Exception exc){
      exc.printStackTrace();
    }
  }

  /**
   * Keyed by the upper-cased, trimmed device name. Both maps stay null until the first download
   * completes.
   */
  private Map<String, OpenAccessClientData> rDevs = null;
  private Map<String, OpenAccessClientData> sDevs = null;

  private boolean firstFile = true;
  private boolean firstCase = true;


  /**
   * Offsets and periods are in microseconds: 25,000,000 is 25 s after the start time returned by
   * getFlattopTS.
   */
  private static final long def_offset = 25000000;      // Flattop+25 seconds
  private static final long def_period = 20000000;      // for 20 seconds
  private static final double def_sbdrmin = 0.98;
  private static final double def_sbdrmax = 1.02;
  private static final double def_fbirmin = 0.98;
  private static final double def_fbirmax = 1.02;
  /**
   * Default multiplier in the scatter test. A change is accepted only if the scatter is at most
   * changeFactor times |ratio-1|.
   */
  private static final double def_changeFactor = 2.0;
  /**
   * A value above 1 is read as 1 plus a fraction: filterTheData turns 1.025 into a 2.5% step
   * limit.
   */
  private static final double def_filterPercentage = 1.025;
  /**
   * Plot colours. Upper-case keys are for the devices plot, lower-case keys for the ratio plot.
   */
  private static Map<String, Color> colors = new TreeMap<String, Color>();
  static{
    colors.put("BEAM", Color.green);
    colors.put("SBDTWG", Color.yellow);
    colors.put("SBDPIS", Color.blue);
    colors.put("SBDAIS", Color.red);
    colors.put("FBIPNG", Color.cyan);
    colors.put("FBIANG", Color.lightGray);
      
    colors.put("bmovsbd", Color.green);
    colors.put("psovf", Color.cyan);
    colors.put("asovf", Color.lightGray);
  };

  /**
   * Logged scale factors read back as old values. setDevices multiplies the new ratios by these.
   */
  private static String[] scaleFactors = {"T:SBDCLF", "C:FBIPWS", "C:FBIAWS", "C:FBIPNS", "C:FBIANS"};

  /**
   * Logged devices read for the time window. Element 5 is replaced on every run depending on the
   * shot, so this shared array changes between runs.
   */
  private static String[] devicesToRead = {"C:FBIPNG", "C:FBIANG", "T:SBDPIS", "T:SBDAIS",
                                           "T:BEAM", "Z:SBDTWG"};

    
  /**
   * Starts a calibration from polled values. Each C:FILE reading after the first stores the file
   * value and runs work on the latest matching record with settings allowed. Each C:CASE reading
   * equal to 14 after the first runs work on curFile with settings off. An empty TreeMap is passed
   * as pars, so results are still written to T_BMIRES.
   */
  @Override
  public void reading(final WhatDaq device, final int element, final int error,
                     final Date timestamp, final CollectionContext context, final double reading) {
    if("C:FILE".equalsIgnoreCase(device.getDeviceName().trim())){
      if(firstFile){
        firstFile = false;
        return;
      }
      // The reading is truncated to int, so 123.9 becomes 123.
      curFile = (int) reading;
      work(DaqWho.getDaqUser(this), rDevs, -1, true, new TreeMap(), theDirectory2SaveReport);
    }else if("C:CASE".equalsIgnoreCase(device.getDeviceName().trim()) 
      && reading == 14){
      if(firstCase){
        firstCase = false;
        return;
      }
      // If no C:FILE value has been taken yet, curFile is -1 and work falls back to the latest
      // record.
      work(DaqWho.getDaqUser(this), rDevs, curFile, false, new TreeMap(), theDirectory2SaveReport);
    }
    return;
  }

  /**
   * Convenience overload with null pars, so defaults apply, "set vars" cannot override, and
   * results are never written to T_BMIRES.
   */
  private static void work(DaqUser du, Map rDevs, int shot, boolean setRealVariables, String dir){
    work(du, rDevs, shot, setRealVariables, null, dir);
  }
  
  /**
   * Returns {file_alias, file_index}. A negative shot takes the row with the highest alias among
   * those matching the title filter. Otherwise it takes the row whose alias equals the shot. No
   * row throws a RuntimeException, which makes work abort its calculation.
   */
  private static int[] getFI(int shot) throws SQLException{
    int[] res = new int[2];
    ResultSet rs = null;
    if(shot < 0){
      rs = BDBS.executeQuery("SELECT file_alias, file_index FROM finstrom.save_header WHERE title like '____4_6___01234%' AND owner like 'ColliderShot' ORDER BY file_alias DESC");
            
      if(!(rs.next())) throw new RuntimeException("problem reading last store");
    }else{
      // The shot is concatenated into the SQL; as an int it can only add digits and a sign.
      rs = BDBS.executeQuery("SELECT file_alias, file_index FROM finstrom.save_header WHERE owner like 'ColliderShot' AND file_alias = "+shot);            
      if(!(rs.next())) throw new RuntimeException("problem reading last store");
    }
    res[0] = rs.getInt(1);
    res[1] = rs.getInt(2);
    rs.close(); rs=null;
    return res;
  }
  
  /**
   * Writes the report header and the parameter table. It does nothing when page is null, the case
   * when no report directory was given. Offset and period are shown in seconds by multiplying
   * microseconds by 1e-6, so 25,000,000 shows as 25.0.
   */
  private static void appendParameters(StringBuffer page, int shot, long offset, long period, double sbdrmin, double sbdrmax, double fbirmin, double fbirmax, 
    double changeFactor, double filterPercentage, int setSBD){
  
    if(page != null){
      page.append("<html><head><title>SBD and FBI Calibration for store ").append(shot).append("</title></head>");
      page.append("<body style=\"color:navy;font-size:16;font-weight:bold\">\n");
      page.append("<h3 align=\"center\">SBD and FBI Calibration for store ").append(shot).append("</h3>\n");
      page.append("<h3 align=\"right\">Generated on ").append(new Date()).append("</h3>\n");
      page.append("<h3>Algorithm Parameters</h3>\n");
      page.append("<table border=0><tr bgcolor='#F0F0F8'><th>Parameter</th><th>Value</th><th>Parameter</th><th>Value</th></tr>\n");
      page.append("<tr><td>Offset from beginning of Flattop</td><td>").append(offset*1.e-6).append(" seconds</td>\n");
      page.append("<td>Period</td><td>").append(period*1.e-6).append(" seconds</td></tr>\n");
      page.append("<tr bgcolor='#F0F0F8'><td>SBD Minimum allowed change</td><td>").append(sbdrmin).append("</td>\n");
      page.append("<td>SBD Maximum allowed change</td><td>").append(sbdrmax).append("</td></tr>\n");
      page.append("<tr><td>FBI Minimum allowed change</td><td>").append(fbirmin).append("</td>\n");
      page.append("<td>FBI Maximum allowed change</td><td>").append(fbirmax).append("</td></tr>\n");
      page.append("<tr bgcolor='#F0F0F8'><td>Change Factor (brave factor)</td><td>").append(changeFactor).append("</td>\n");
      page.append("<td>Filter Percentage</td><td>").append(filterPercentage*100d).append(" %</td>\n");
      page.append("<tr><td>set SBD</td><td>").append(setSBD & 0x01).append("</td>\n");
      page.append("<td>set FBI</td><td>").append(setSBD & 0x02).append("</td></tr></table>\n");
    }
      
  }
  
  /**
   * These three helpers return def when the map is null or lacks the key. Otherwise they cast the
   * value to Number, so a non-numeric value throws ClassCastException.
   */
  private static int iGetPar(Map<Comparable, Object> pars, String key, int def){
    return pars == null || !pars.containsKey(key) ? def : ((Number) pars.get(key)).intValue();
  }
  private static long lGetPar(Map<Comparable, Object> pars, String key, long def){
    return pars == null || !pars.containsKey(key) ? def : ((Number) pars.get(key)).longValue();
  }
  private static double dGetPar(Map<Comparable, Object> pars, String key, double def){
    return pars == null || !pars.containsKey(key) ? def : ((Number) pars.get(key)).doubleValue();
  }

  /**
   * Returns the earliest timestamp in milliseconds for the file index and collection alias 10.
   * work converts it to microseconds before adding the offset.
   */
  private static long getFlattopTS(int fi) throws SQLException{
    long ts = -1;          
    ResultSet rs = BDBS.executeQuery("SELECT MIN(timestamp) FROM finstrom.sda_data WHERE file_index = "+fi+" AND collection_alias=10");    
    if(rs.next()){
      ts = rs.getTimestamp(1).getTime();
      rs.close(); rs = null;
    }else throw new RuntimeException("problem reading timestamp of Flattop");
    return ts;
  }
 
  /**
   * Removes spikes in place, walking the one-second buckets in key order. The first bucket is
   * copied as the reference and never filtered. In each later bucket, a value whose relative
   * change from that device's last accepted value exceeds the limit is removed. Otherwise it
   * becomes the new reference. A device absent from the reference is accepted as is.
   */
  private static void filterTheData(Map<Comparable, Object> devdata, double filterPercentage){
  
    Map prevValues = null;
    // A parameter of 1.025 becomes 0.025. A parameter already at or below 1 is used as the
    // fraction directly.
    if(filterPercentage > 1d) filterPercentage -= 1d;
    Iterator iter = devdata.values().iterator();
    while(iter.hasNext()){
      if(prevValues == null){
        prevValues = new TreeMap();
        prevValues.putAll((Map) iter.next());
      }else{
        Map cur = (Map) iter.next();
        Iterator names = cur.keySet().iterator();
        while(names.hasNext()){
          java.lang.String name = (java.lang.String) names.next();
          if(prevValues.containsKey(name)){
            double prevVal = ((Double) prevValues.get(name)).doubleValue();
            double value = ((Double) cur.get(name)).doubleValue();
            // Example with a limit of 0.025: a reference of 100 and a value of 103 give 0.03, so
            // 103 is removed and 100 stays the reference; 102 would be kept and would become the
            // reference.
            if(Math.abs((value-prevVal)/prevVal) > filterPercentage) names.remove();
            else prevValues.put(name, cur.get(name));
          }else prevValues.put(name, cur.get(name));
        }
      }
    }
    if(prevValues != null){
      prevValues.clear(); prevValues = null;
    }
    
  }

  /**
   * Returns the first collection_index for the file and collection alias, or throws when there is
   * none.
   */
  private static int getCaseCI(int fi, int ca) throws SQLException{
    int ci = -1;          
    ResultSet rs = BDBS.executeQuery("SELECT DISTINCT collection_index FROM finstrom.sda_data WHERE file_index = "+fi+" AND collection_alias="+ca);    
    if(rs.next()){
      ci = rs.getInt(1);
      rs.close(); rs = null;
    }else throw new RuntimeException("problem reading collection index of Conditions");
    return ci;
  }
  
  /**
   * Adds each name as a plain device, with no property or element given.
   */
  private static void addDevices(AcceleratorDevicesItem adi, String[] devs){
    for(int i=0; i<devs.length; i++) adi.addDevice(new AcceleratorDevice(devs[i]));
  }
  
  /**
   * Lists the old scale factors from the logger. A missing key is printed as "null" by
   * StringBuffer.append.
   */
  private static void appendScaleFactors(StringBuffer page, Map<Comparable, Object> fbimap){
    if(page != null){
    page.append("<h3>Old scaling factors</h3>\n");
      page.append("<table border=0><tr bgcolor='#F0F0F8'><th>Parameter</th><th>Value</th><th>Parameter</th><th>Value</th></tr>\n");
      page.append("<tr><td>T:SBDCLF</td><td>").append(fbimap.get("T:SBDCLF")).append("</td><td>&nbsp;</td><td>&nbsp;</td></tr>\n");
      page.append("<tr bgcolor='#F0F0F8'><td>C:FBIPWS</td><td>").append(fbimap.get("C:FBIPWS")).append("</td>\n");
      page.append("<td>C:FBIAWS</td><td>").append(fbimap.get("C:FBIAWS")).append("</td></tr>\n");
      page.append("<tr bgcolor='#F0F0F8'><td>C:FBIPNS</td><td>").append(fbimap.get("C:FBIPNS")).append("</td>\n");
      page.append("<td>C:FBIANS</td><td>").append(fbimap.get("C:FBIANS")).append("</td></tr></table>\n");
    }
  }

  /**
   * Asks for settings to be allowed for the given number of minutes. Returns false, after a mail
   * to KEEPER_LIST that is never sent because the list is null, if the returned state still
   * forbids settings. Exceptions from the modify call propagate.
   */
  private static boolean enableSettings(DaqUser du, int minutes) throws Exception{
    DaqWho userWho = du.getUserWho();
    SettingsState newState = new SettingsState(true, minutes);
    SettingsState returnState = userWho.modifySettingsState(newState);
    if(!returnState.isSettingsAllowed()){
      sendMailIfAnyoneCares(KEEPER_LIST, "Cannot enable settings!", "");
      return false;
    }else return true;
  }  
      
  /**
   * Receives logger plot data in one of two modes set by t0. If t0 <= 0, it stores the first
   * finite value per device under the device name. Otherwise it groups points between t0 and t1
   * (microseconds) into buckets keyed by whole seconds since t0, one name-to-value map per bucket.
   */
  private static class LocalPlotCallback implements PlotCallback{
    
    private Map<Comparable, Object> devdata = null;
    private long t0, t1;
    
    LocalPlotCallback(Map<Comparable, Object> devdata, long t0, long t1){
      this.devdata = devdata;
      this.t0 = t0;
      this.t1 = t1;
    }
    @Override
    public void plotData(Object req, Date ts, CollectionContext context, 
        int err, int nPoints, long[] microSecs, short[] nanoSecs, double[] values){
      if(err == 0){
        java.lang.String name = ((DataLoggerPlotRequest)req).getLoggedName().trim().toUpperCase();
        // Used for the scale factors: the data map then holds name to Double, not nested maps. NaN
        // and infinite points are skipped; if all are bad, nothing is stored.
        if(t0 <= 0){ // pick the first valid point and return
          for(int i=0; i<nPoints; i++){
            if(!Double.isNaN(values[i]) && !Double.isInfinite(values[i])){
              devdata.put(name, new Double(values[i]));
              return;
            }
          }
          return;
        }
        for(int i=0; i<nPoints; i++){
          if(microSecs[i] >= t0 && microSecs[i] <= t1){
            // Rounds to the nearest second: a point 2,600,000 µs after t0 lands in bucket 3. Two
            // points in the same second overwrite each other per device.
            Integer key = new Integer((int) Math.round((microSecs[i]-t0)*1.e-6));
            Map<java.lang.String, Double> data = (Map<java.lang.String, Double>) devdata.get(key);
            if(data == null){
              data = new TreeMap<java.lang.String, Double>();
              devdata.put(key, data);
            }
            // T:BEAM is multiplied by 1000 before storage, so its values are on the scale the
            // SBDTWG ratio assumes.
            if("T:BEAM".equals(name)) data.put(name, new Double(values[i]*1000d));
            else data.put(name, new Double(values[i]));
          }
        }
      }
    }
  }

  /**
   * Stores successful readings as Doubles keyed by element-qualified name. Readings with a nonzero
   * error are dropped.
   */
  private static class LocalReadingCallback implements ReadingCallback, ReadingArrayCallback{
    
    private Map<Comparable, Object> map = null;
    
    LocalReadingCallback(Map<Comparable, Object> map){
      this.map = map;
    }
    
    @Override
    public void reading(final WhatDaq device, final int element, final int error,
                     final Date timestamp, final CollectionContext context, final double reading){
      if(error == 0){
        java.lang.String name = getName(device, element);
        map.put(name, new Double(reading));
      }
    }

    @Override
    public void readings(final WhatDaq device, final int element, final int error,
                         final Date timestamp, final CollectionContext context, final double[] reading){
      if(error == 0){
        for(int i=0; i<reading.length; i++){
          java.lang.String name = getName(device, element+i);
          map.put(name, new Double(reading[i]));
        }
      }
    }
    /**
     * Element 0 keeps the plain name, so T:BMICLF element 0 is stored as "T:BMICLF" and element 3
     * as "T:BMICLF[3]". work reads the flags and limits with these exact keys.
     */
    private java.lang.String getName(WhatDaq device, int element){
      java.lang.String acc = device.getDeviceName().trim().toUpperCase();
      int el = device.getArrayElement()+element;
      if(el > 0) return acc+'['+el+']';
      else return acc;
    }
    
  }

  /**
   * Registers one logger plot request per device, all answered by the same callback.
   */
  private static void addPlotDevices(DataLoggerRetrievalItem dlri, PlotCallback dcd, String[] devs){
    for(int i=0; i<devs.length; i++) dlri.add(new DataLoggerPlotRequest(devs[i], dcd));
  }

  /**
   * Sets property 13 of each device and waits for the job to finish. With a scale map, a device is
   * set only if the map has its old value, and the new setting is vals[i] times that value: 1.01
   * times an old 1.5 gives 1.515. With a null map, vals[i] is set directly. If nothing qualifies,
   * no job runs.
   */
  private static void setDevices(DaqUser du, Map<Comparable, Object> fbimap, String[] devs, double[] vals) throws Exception{
    DataSource src = new UserSettingSource();
    DataSource dcd = new AcceleratorDisposition();
    ((AcceleratorDisposition)dcd).enableSettings(true);
    DataEvent de = new OnceImmediateEvent();
    
    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
    int count = 0;
    for(int i=0; i<devs.length; i++){
      if(fbimap != null && fbimap.containsKey(devs[i])){
        adi.addDevice(new AcceleratorDevice(devs[i], 13, 0, 0, new SettingHolder(new Double(vals[i]*((Double) fbimap.get(devs[i])).doubleValue()))));
        count++;
      }else if(fbimap == null){
        adi.addDevice(new AcceleratorDevice(devs[i], 13, 0, 0, new SettingHolder(new Double(vals[i]))));
        count++;
      }
    }

    if(count > 0){
      DaqJob dj =  new DaqJob(src, dcd, adi, de, du, new DaqJobControl());
      dj.start();
      dj.waitForCompletion();
    }
  }
  
  /**
   * Sets each value as its own element device named after dev, with ':' and ';' replaced by '_'.
   * For "T_BMIRES" with start 0 that gives T_BMIRES[0] to T_BMIRES[11]. It waits for the job to
   * finish.
   */
  private static void setArrDevice(DaqUser du, java.lang.String dev, int start, double[] vals) throws Exception{
    DataSource src = new UserSettingSource();
    DataSource dcd = new AcceleratorDisposition();
    ((AcceleratorDisposition)dcd).enableSettings(true);
    DataEvent de = new OnceImmediateEvent();
    
    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
  
    for(int i=0; i<vals.length; i++) adi.addDevice(new AcceleratorDevice(dev.replace(':', '_').replace(';', '_') + "[" + (i+start) + "]", new SettingHolder(new Double(vals[i]))));
    DaqJob dj =  new DaqJob(src, dcd, adi, de, du, new DaqJobControl());
    dj.start();
    dj.waitForCompletion();
  }
   
  /**
   * Returns the square root of the sum of squared deviations from pratav, divided by N; the report
   * labels this dispersion/sqrt(N). For 1.0 and 1.2 around 1.1, the sum is 0.02, its root is
   * 0.1414 and the result is 0.0707. It empties the collection as it goes, and an empty collection
   * gives 0/0 = NaN, which work treats as a failed result.
   */
  private static double dispersion(Collection<Double> psovf, double pratav){
    double sum = 0d;
    double count = 0d;
    Iterator<Double> iter = psovf.iterator();
    while(iter.hasNext()){
      sum += sqr(iter.next().doubleValue()-pratav);
      iter.remove();
      count++;
    }
    return Math.sqrt(sum)/count;
 }

  /**
   * Runs one calibration and returns {sbd ratio, proton ratio, pbar ratio}, each NaN unless its
   * scatter test passed. Settings change only while setRealVariables stays true, and every failed
   * test clears it for the rest of the run. A failed SBD test therefore also blocks the FBI
   * settings. Any exception ends the calculation with a mail, but the report is still written.
   */
  private static double[] work(DaqUser du, Map rDevs, int shot, boolean setRealVariables, Map<Comparable, Object> pars, String dir2savePage){
  System.out.println("SBDCAL: "+shot+" set vars: "+setRealVariables+" dir "+dir2savePage+"\n"+pars);
  // Sent on every run, including computeCoefficients and main.
  sendMailIfAnyoneCares(Sbdcal.EMAIL_LIST, "Starting a calibration run - check reports!", "");
                
    int prevGoodStoreFI = -1;
    int prevGoodStoreFA = -1;
    long flattopTS = -1;
    ResultSet rs = null;
    int conditionsCI = -1;
    StringBuffer page = null;
    StringBuffer dataTable = null;
    if(dir2savePage != null){
      page = new StringBuffer();
      dataTable = new StringBuffer();
    }
    BufferedImage img = null;
    BufferedImage img1 = null;
    // Start-up default for the set flags. When T:BMICLF is read, its element 0 bits replace them.
    boolean setSBD = setRealVariables;
    boolean setFBI = setRealVariables;
    boolean settingsEnabled = false;
    // Stays all NaN if an exception ends the run before a ratio is accepted.
    double[] retval = new double[]{Double.NaN, Double.NaN, Double.NaN};
    if(dir2savePage != null){
          img = new BufferedImage(800, 600, BufferedImage.TYPE_3BYTE_BGR);
          img1 = new BufferedImage(800, 600, BufferedImage.TYPE_3BYTE_BGR);
    }
    try{   
      // Result vector written to T_BMIRES: 0-1 SBD ratio and scatter, 2-3 proton ratio and
      // scatter, 4-5 pbar ratio and scatter. 6 is the SBD status, 7-8 the FBI statuses, each 1
      // when passed, -1 when out of limits and 0 on a scatter or NaN failure. 9 is set to 1 when
      // SBD was set, 10-11 to 1 when FBI was set.
      double[] results = new double[]{0d, 0d, 0d, 0d, 0d, 0d, 1d, 1d, 1d, 0d, 0d, 0d};
      
      long offset = lGetPar(pars, "offset", def_offset);      // Flattop+25 seconds
      long period = lGetPar(pars, "period", def_period);      // for 20 seconds
      double sbdrmin = dGetPar(pars, "sbdrmin", def_sbdrmin);
      double sbdrmax = dGetPar(pars, "sbdrmax", def_sbdrmax);
      double fbirmin = dGetPar(pars, "fbirmin", def_fbirmin);
      double fbirmax = dGetPar(pars, "fbirmax", def_fbirmax);
      double changeFactor = dGetPar(pars, "changeFactor", def_changeFactor);
      double filterPercentage = dGetPar(pars, "filterPercentage", def_filterPercentage);
      
      // An explicit "set vars" value overrides the caller's flag; it must be a Boolean.
      if(pars != null && pars.containsKey("set vars")) 
        setRealVariables = ((Boolean ) pars.get("set vars")).booleanValue();

      // Values read from T:BMICLF override both the defaults and pars. The parameter table is
      // written only in this branch.
      if(pars == null || !pars.containsKey("do not read clf devices")){
        Map<Comparable, Object> clfmap = new TreeMap<Comparable, Object>();
        DataSource src = new AcceleratorSource();
        DataSource dcd = new DelegatingCallbackDisposition(new LocalReadingCallback(clfmap));
        DataEvent de = new OnceImmediateEvent();
      
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        adi.addDevice(new AcceleratorDevice("T:BMICLF[0:8]"));
      
        DaqJob dj =  new DaqJob(src, dcd, adi, de, du, new DaqJobControl());
        dj.start();
        dj.waitForCompletion();
      
        // Each element missing from the reading keeps its previous value.
        sbdrmin = dGetPar(clfmap, "T:BMICLF[1]", sbdrmin);
        sbdrmax = dGetPar(clfmap, "T:BMICLF[2]", sbdrmax);
        fbirmin = dGetPar(clfmap, "T:BMICLF[3]", fbirmin);
        fbirmax = dGetPar(clfmap, "T:BMICLF[4]", fbirmax);
        filterPercentage = dGetPar(clfmap, "T:BMICLF[5]", filterPercentage);
        changeFactor = dGetPar(clfmap, "T:BMICLF[6]", changeFactor);
        long o = lGetPar(clfmap, "T:BMICLF[7]", -1);
        // Elements 7 and 8 are in seconds and are converted to microseconds; a value of 0 or less
        // keeps the earlier offset or period.
        if(o > 0) offset = o*1000000;
        long p = lGetPar(clfmap, "T:BMICLF[8]", -1);
        if(p > 0) period = p*1000000;
        // Bit 0x01 allows the SBD setting and bit 0x02 the FBI settings; a flags value of 3 allows
        // both.
        int flags = iGetPar(clfmap, "T:BMICLF", 0);
      
        setSBD = (flags&0x01) != 0;
        setFBI = (flags&0x02) != 0;
      
        pln("setSBD is "+setSBD);
        pln("setFBI is "+setFBI);
      
        appendParameters(page, shot, offset, period, sbdrmin, sbdrmax, fbirmin, fbirmax,           
            changeFactor, filterPercentage, flags);
      }

      int[] fafi = getFI(shot);
      prevGoodStoreFA = fafi[0];
      prevGoodStoreFI = fafi[1];

      // From here on shot is the resolved alias, so a request for -1 reports and names files after
      // the real store.
      shot = prevGoodStoreFA;
      flattopTS = getFlattopTS(prevGoodStoreFI);
      if(page != null) page.append("<p>Flattop start time: ").append(new Date(flattopTS)).append("</p>\n");

      // extract the device's data 
      SortedMap<Comparable, Object> devdata = new TreeMap<Comparable, Object>();
      SortedMap<Comparable, Object> fbimap = new TreeMap<Comparable, Object>();
      // The start time is in milliseconds, so multiplying by 1000 gives microseconds. With the
      // default offset and period, the window runs from 25 s to 45 s after it.
      long t0 = flattopTS*1000+offset, t1 = t0+period;
      DataEvent de = new LoggerRetrievalEvent(new Date(t0/1000), new Date(t1/1000), false, 0, 0, 0, -1, "p,1000,true");
      DataSource dcd = new DelegatingCallbackDisposition(new LocalPlotCallback(devdata, t0, t1));
      DataSource src = new DataLoggerSource("Inst2");
  
      // Aliases above 3745 read T:SBDTWG, others Z:SBDTWG. The twg variable below makes the same
      // choice, so the lookup key matches.
      devicesToRead[5] = shot > 3745 ? "T:SBDTWG" : "Z:SBDTWG"; 
  
      
      DataLoggerRetrievalItem dlri = new DataLoggerRetrievalItem();
      addPlotDevices(dlri, (PlotCallback) dcd, devicesToRead);
      
      DaqJob dj =  new DaqJob(src, dcd, dlri, de, du, new DaqJobControl());
      dj.start();
      dj.waitForCompletion();
    
      // Must run before the math, so removed spikes are left out of sums, plots and the table.
      filterTheData(devdata, filterPercentage);
    
      conditionsCI = getCaseCI(prevGoodStoreFI, 30);
 
      // Scale factors come from a wider window, 120000 ms on each side. The callback runs in
      // first-valid-point mode because its t0 is 0.
      de = new LoggerRetrievalEvent(new Date(t0/1000-120000), new Date(t1/1000+120000), false, 0, 0, 0, -1, "p,60000,true");
      dcd = new DelegatingCallbackDisposition(new LocalPlotCallback(fbimap, 0, System.currentTimeMillis()*1000));
      src = new DataLoggerSource("Inst1");
    
      dlri = new DataLoggerRetrievalItem();
      addPlotDevices(dlri, (PlotCallback) dcd, scaleFactors);
      dj =  new DaqJob(src, dcd, dlri, de, du, new DaqJobControl());
      dj.start();
      dj.waitForCompletion();
    
      // fbimap now holds the old factors that setDevices multiplies by the new ratios.
      appendScaleFactors(page, fbimap);

      // doing the math
      ArrayList<Double> bmovsbd = new ArrayList<Double>(20);    // beam/sbd
      ArrayList<Double> psovf = new ArrayList<Double>(20);      // sbdp/fbip
      ArrayList<Double> asovf = new ArrayList<Double>(20);      // sbda/fbia
    
      // The ratios use totals, so sbdrat is sum(beam)/sum(sbd), not the mean of the per-second
      // ratios. The per-second ratios are kept only for the scatter.
      double bmtot = 0d;
      double sbdtot = 0d;
      double sbdpsum = 0d;
      double sbdasum = 0d;
      double fbipsum = 0d;
      double fbiasum = 0d;

      double min = Double.POSITIVE_INFINITY;
      double max = Double.NEGATIVE_INFINITY;
    
      Graphics2D g = null;
      if(img != null){
        g = img.createGraphics();
        g.setBackground(Color.black);
        g.clearRect(0, 0, img.getWidth(), img.getHeight());
      }
      Graphics2D plot = null;
      // Both plot areas are 701 by 501 pixels at (95,50), matching the 0..700 and 0..500
      // coordinates from convXF and convYF.
      if(g != null) plot = (Graphics2D) g.create(95, 50, 701, 501);
    
      Graphics2D g1 = null;
      if(img1 != null){
        g1 = img1.createGraphics();
        g.setBackground(Color.black);
        g.clearRect(0, 0, img.getWidth(), img.getHeight());
      }
      Graphics2D plot1 = null;
      if(g1 != null) plot1 = (Graphics2D) g1.create(95, 50, 701, 501);
    
      GlyphVector pl = null;
      GlyphVector x = null;
      if(g != null){
        // '+' and 'X' glyphs mark points: X for BEAM, SBDPIS and SBDAIS, + for the rest and for
        // all ratios.
        pl = g.getFont().createGlyphVector(g.getFontRenderContext(), new char[] {'+'});
        x = g.getFont().createGlyphVector(g.getFontRenderContext(), new char[] {'X'});
      }
      if(plot != null){
        DecimalFormat df = new DecimalFormat("##0.0#");
      
        // first pass to get the min and max
        Iterator<Object> iter = devdata.values().iterator();
        while(iter.hasNext()){
          Map data = (Map) iter.next();
          Iterator iter1 = data.values().iterator();
          while(iter1.hasNext()){
            double val = ((Double) iter1.next()).doubleValue();
            if(val < min) min = val;
            if(val > max) max = val;
          }
        }
        // The padding is applied in order, so max uses the already lowered min. For 0..100, min
        // becomes -10 and max becomes 100 + 0.1*110 = 111.
        min -= 0.1*(max-min);
        max += 0.1*(max-min);

        plot.setColor(Color.white);
        plot1.setColor(Color.white);
      
        Graphics2D xLabels = (Graphics2D) g.create(85, 551, 715, 49);
        Graphics2D xLabels1 = (Graphics2D) g1.create(85, 551, 715, 49);
        Graphics2D yLabels = (Graphics2D) g.create(0, 20, 90, 530);
        Graphics2D yLabels1 = (Graphics2D) g1.create(0, 20, 90, 530);
        // i takes 0, 0.25, 0.5, 0.75 and 1.0, giving five grid lines each way. The 1.1 bound keeps
        // 1.0 in range.
        for(double i=0d; i<1.1d; i+=0.25d){
          plot.draw(new Line2D.Double(i*700, 0, i*700, 500));
          plot1.draw(new Line2D.Double(i*700, 0, i*700, 500));
        
          xLabels.drawString(df.format(i*period*1.e-6), (float) (i*700), 20f);
          xLabels1.drawString(df.format(i*period*1.e-6), (float) (i*700), 20f);
      
          plot.draw(new Line2D.Double(0, i*500, 700, i*500));
          plot1.draw(new Line2D.Double(0, i*500, 700, i*500));
        
          yLabels.drawString(df.format(min+i*(max-min)), 10f, (float) (530-i*500));
          // The ratio plot has a fixed axis from 0.9 to 1.1, so ratios outside it fall off the
          // drawn area.
          yLabels1.drawString(df.format(0.9+i*0.2), 10f, (float) (530-i*500));
        }
        g.setColor(Color.white);
        g1.setColor(Color.white);
      
        g.drawString("Devices: ", 10f, 20f);
        g1.drawString("Ratio: ", 10f, 20f);
      
        g.setColor(colors.get("BEAM"));
        g.drawString("BEAM", 90f, 20f);
      
        g.setColor(colors.get("SBDTWG"));
        g.drawString("SBDTWG", 170f, 20f);
      
        g.setColor(colors.get("SBDPIS"));
        g.drawString("SBDPIS", 260f, 20f);

        g.setColor(colors.get("SBDAIS"));
        g.drawString("SBDAIS", 350f, 20f);

        g.setColor(colors.get("FBIPNG"));
        g.drawString("FBIPNG", 440f, 20f);

        g.setColor(colors.get("FBIANG"));
        g.drawString("FBIANG", 530f, 20f);
      
        g1.setColor(colors.get("bmovsbd"));
        g1.drawString("BEAM/SBDTWG", 90f, 20f);

        g1.setColor(colors.get("psovf"));
        g1.drawString("SBDPIS/FBIPNG", 190f, 20f);

        g1.setColor(colors.get("asovf"));
        g1.drawString("SBDAIS/FBIANG", 290f, 20f);
      }
      if(dataTable != null){
        dataTable.append("<h3>The Points<h3><table><tr bgcolor='#F0F0F8'><th>Beam</th><th>SBDTWG</th><th>bm/sbd</th><th>SBDPIS</th><th>FBIPNG</th><th>P sbd/fbi</th>");
        dataTable.append("<th>SBDAIS</th><th>FBIANG</th><th>Pbar sbd/fbi</th></tr>\n");
      }

      // Alternates the table row shading.
      boolean flag = false;
      java.lang.String twg =  shot > 3745 ? "T:SBDTWG" : "Z:SBDTWG";
      Iterator iter = devdata.entrySet().iterator();
      while(iter.hasNext()){
        Map.Entry me = (Map.Entry) iter.next();
        int curIdx = ((Number) me.getKey()).intValue();
        Map data = (Map) me.getValue();
      
        if(dataTable != null){
          dataTable.append("<tr");
          if(flag) dataTable.append(" bgcolor='#F0F0F8'>");
          else dataTable.append(">");
        }
        // A bucket contributes to the SBD sums only if both signals survived filtering, so totals
        // and ratios stay paired.
        if(data.containsKey("T:BEAM") && data.containsKey(twg)){        
          double bm = ((Double) data.get("T:BEAM")).doubleValue();
          bmtot += bm;
          double sbd = ((Double) data.get(twg)).doubleValue();
          sbdtot += sbd;
          bmovsbd.add(new Double(bm/sbd));
          if(plot != null){
            plot.setColor(colors.get("BEAM"));
            plot.drawGlyphVector(x, convXF(curIdx, period), convYF(bm, min, max));
          
            plot.setColor(colors.get("SBDTWG"));
            plot.drawGlyphVector(pl, convXF(curIdx, period), convYF(sbd, min, max));
          
            plot1.setColor(colors.get("bmovsbd"));
            plot1.drawGlyphVector(pl, convXF(curIdx, period), convYF(bm/sbd, 0.9, 1.1));
          }
          if(dataTable != null) dataTable.append("<td>").append(bm).append("</td><td>").append(sbd).append("</td><td>").append(bm/sbd).append("</td>");
        }else{
          if(dataTable != null) dataTable.append("<td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td>");
        }
      
        // Likewise, all four P and Pbar signals must be present, or the whole bucket is left out
        // of the FBI sums.
        if(data.containsKey("C:FBIPNG") && data.containsKey("C:FBIANG") && data.containsKey("T:SBDPIS") && data.containsKey("T:SBDAIS")){
          double sbdp = ((Double) data.get("T:SBDPIS")).doubleValue();
          sbdpsum += sbdp;
          double sbda = ((Double) data.get("T:SBDAIS")).doubleValue();
          sbdasum += sbda;
          double fbip = ((Double) data.get("C:FBIPNG")).doubleValue();
          fbipsum += fbip;
          double fbia = ((Double) data.get("C:FBIANG")).doubleValue();
          fbiasum += fbia;

          psovf.add(new Double(sbdp/fbip));      
          asovf.add(new Double(sbda/fbia));

          if(plot != null){
            plot.setColor(colors.get("SBDPIS"));
            plot.drawGlyphVector(x, convXF(curIdx, period), convYF(sbdp, min, max));

            plot.setColor(colors.get("SBDAIS"));
            plot.drawGlyphVector(x, convXF(curIdx, period), convYF(sbda, min, max));

            plot.setColor(colors.get("FBIPNG"));
            plot.drawGlyphVector(pl, convXF(curIdx, period), convYF(fbip, min, max));

            plot.setColor(colors.get("FBIANG"));
            plot.drawGlyphVector(pl, convXF(curIdx, period), convYF(fbia, min, max));

            plot1.setColor(colors.get("psovf"));
            plot1.drawGlyphVector(pl, convXF(curIdx, period), convYF(sbdp/fbip, 0.9, 1.1));

            plot1.setColor(colors.get("asovf"));
            plot1.drawGlyphVector(pl, convXF(curIdx, period), convYF(sbda/fbia, 0.9, 1.1));
          }
          if(dataTable != null){
            dataTable.append("<td>").append(sbdp).append("</td><td>").append(fbip).append("</td><td>").append(sbdp/fbip).append("</td>");
            dataTable.append("<td>").append(sbda).append("</td><td>").append(fbia).append("</td><td>").append(sbda/fbia).append("</td>");
          }
        }else{
          if(dataTable != null) dataTable.append("<td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td>");
        }
        if(dataTable != null) dataTable.append("</tr>\n");
        // Clears the bucket once used, emptying the maps held in devdata.
        data.clear();
        flag = !flag;
      }
      if(dataTable != null) dataTable.append("</table>\n");
    
      double sbdrat = bmtot/sbdtot;
      results[0] = sbdrat;
      // With the defaults, a ratio outside 0.98 to 1.02 fails. The mail is sent only if settings
      // were still intended.
      if(sbdrat > sbdrmax || sbdrat < sbdrmin){
        if(setRealVariables) sendMailIfAnyoneCares(Sbdcal.EMAIL_LIST, "Coefficient for sbd is out of limits",
                 "Computation of coefficient of BEAM TOTAL over SBD TOTAL for shot "+prevGoodStoreFA+
         " is "+sbdrat+"\n");
        setRealVariables = false;
        results[6] = -1d;
        if(page != null) page.append("<p><b>Coefficient for sbd is out of limits!</b></p>");
      }
      // dispersion empties bmovsbd here.
      double ratdis = dispersion(bmovsbd, sbdrat);
      results[1] = ratdis;      
      // The change must stand out from the scatter. With changeFactor 2 and sbdrat 1.01 the
      // threshold is 0.02, so a scatter of 0.005 passes; with sbdrat 1.001 the threshold is 0.002
      // and it fails. retval[0] depends only on this test, not on the limits.
      if(ratdis > changeFactor*Math.abs(sbdrat-1d)){
      
        setRealVariables = false;
        results[6] = 0d;
        if(page != null) page.append("<p><b>Change for coefficient for sbd is too small comparing to dispersion!</b></p>");
      }else retval[0] = sbdrat;
    
      if(page != null){
        page.append("<p>Computation of coefficient of BEAM TOTAL over SBD TOTAL for shot ");
        page.append(prevGoodStoreFA).append(" is <br>").append(sbdrat).append(" dispersion/sqrt(N) ").append(ratdis).append("</p>\n");
      }

      // Requested on every run that gets this far, even when nothing will be set; it allows
      // settings for 5 minutes.
      settingsEnabled = enableSettings(du, 5);
                
      // NaN arises from empty sums (0/0) or an empty ratio list, infinity from a zero SBD total.
      if(Double.isNaN(sbdrat) || Double.isInfinite(sbdrat) || Double.isNaN(ratdis) || Double.isInfinite(ratdis)){
        setRealVariables = false;
        if(page != null) page.append("<p><b>Coefficient for sbd is Not a Number or Infinite!</b></p>");
        results[6] = 0d;
      }

      if(setSBD && setRealVariables && settingsEnabled){ 
        // The new T:SBDCLF is sbdrat times its old logged value. Without an old value nothing is
        // set, but the mail and results still report a setting.
        setDevices(du, fbimap, new String[] { "T:SBDCLF" }, new double [] {sbdrat});
        sendMailIfAnyoneCares(Sbdcal.EMAIL_LIST, "Setting SBD scale factor - check reports!",
                 "T:SBDCLF <- "+sbdrat);
        results[9] = 1d;
        if(page != null) page.append("<p><b>Value for T:SBDCLF is set!</b></p> ");
      }else pln("sbdrat "+sbdrat+" dispersion/sqrt(N) "+ratdis);      
    
      double pratav = sbdpsum/fbipsum;
      double aratav = sbdasum/fbiasum;
      results[2] = pratav;
      results[4] = aratav;
      // Both the proton and pbar ratios must lie within the FBI limits; either failing blocks
      // both.
      if(pratav > fbirmax || pratav < fbirmin || aratav > fbirmax || aratav < fbirmin){
      
        if(setRealVariables) sendMailIfAnyoneCares(Sbdcal.EMAIL_LIST, "Coefficient for fbi is out of limits",
                "Computation of coefficient of SBD P/Pbar over FBI P/Pbar for shot "+prevGoodStoreFA+
         "\n proton coefficient is "+pratav+" pbar coefficient is "+aratav+"\n");
        setRealVariables = false;
        if(page != null) page.append("<p><b>Coefficient for fbi is out of limits!</b></p>");
        results[8] = -1d;
        results[7] = -1d;
      }
         
      double pratdis = dispersion(psovf, pratav);
      double aratdis = dispersion(asovf, aratav);
      results[3] = pratdis;
      results[5] = aratdis;
      if(page != null){
        page.append("<p>Computation of coefficient of SBD over FBI TOTAL for shot ");
        page.append(prevGoodStoreFA).append(" are:<br> protons=").append(pratav).append(" dispersion/sqrt(N) ").append(pratdis).append(" <br>");
        page.append("pbars=").append(aratav).append("( dispersion/sqrt(N) ").append(aratdis).append(")</p>\n");
      }
      
      // The same scatter test as for SBD, applied to each beam. Either failing clears both retval
      // entries and both statuses.
      if(pratdis > changeFactor*Math.abs(pratav-1d) || aratdis > changeFactor*Math.abs(aratav-1d)){
        setRealVariables = false;
        if(page != null) page.append("<p><b>Changes for coefficients for sbd over fbi are too small comparing to dispersion!</b></p>");
        results[8] = 0d;
        results[7] = 0d;
      }else{
        retval[1] = pratav;
        retval[2] = aratav;
      }
      if(Double.isNaN(pratav) || Double.isNaN(aratav) || Double.isNaN(pratdis) || Double.isNaN(aratdis) ||
         Double.isInfinite(pratav) || Double.isInfinite(aratav) || Double.isInfinite(pratdis) || Double.isInfinite(aratdis)){
        setRealVariables = false;
        if(page != null) page.append("<p><b>One of coefficients for sbd over fbi is Not a Number or Infinite!</b></p>");
        results[8] = 0d;
        results[7] = 0d;
      }

      if(setFBI && setRealVariables && settingsEnabled){
        // Both WS and NS then scale from the old NS values. For example, an old FBIPNS of 2.0 with
        // sbdrat 1.01 and pratav 0.99 gives about 1.9998 for both C:FBIPWS and C:FBIPNS.
        fbimap.put("C:FBIPWS", fbimap.get("C:FBIPNS"));
        fbimap.put("C:FBIAWS", fbimap.get("C:FBIANS"));
    
        // Each factor gets sbdrat times its own beam ratio, so an accepted SBD correction carries
        // over to the FBI factors.
        setDevices(du, fbimap, new String[] { "C:FBIPWS", "C:FBIPNS", "C:FBIAWS", "C:FBIANS" }, 
          new double [] {sbdrat*pratav, sbdrat*pratav, sbdrat*aratav, sbdrat*aratav});
        sendMailIfAnyoneCares(Sbdcal.EMAIL_LIST, "Setting FBI scale factor - check reports!",
                 "C:FBIPWS (old) = "+fbimap.get("C:FBIPWS") + 
                 " C:FBIPNS (old) = "+fbimap.get("C:FBIPNS") +
                 " C:FBIAWS (old) = "+fbimap.get("C:FBIAWS") +
                 " C:FBIANS (old) = "+fbimap.get("C:FBIANS") +
         "\n" +
         "C:FBIPWS *= "+(sbdrat*pratav)+ " C:FBIPNS *= "+(sbdrat*pratav)+
         " C:FBIAWS *= "+(sbdrat*aratav)+ " C:FBIANS *= "+(sbdrat*aratav));
        results[11] = 1d; results[10] = 1d;
        if(page != null) page.append("<p><b>Values for C:FBIPWS, C:FBIPNS, C:FBIAWS, C:FBIANS are set!</b></p> ");
        if(page != null) {
          page.append("<p><b>New values are:");
          page.append(sbdrat*pratav*dGetPar(fbimap, "C:FBIPWS", 0d)).append(sbdrat*pratav*dGetPar(fbimap, "C:FBIPNS", 0d))
              .append(sbdrat*aratav*dGetPar(fbimap, "C:FBIAWS", 0d)).append(sbdrat*aratav*dGetPar(fbimap, "C:FBIANS", 0d));
          page.append("</b></p> ");
        }
      }else{
        pln("pratav "+pratav+" disp/sqrt(N) "+pratdis);
        pln("aratav "+aratav+" disp/sqrt(N) "+aratdis);
      }
      // Needs non-null pars, so the 5-argument overload, main and computeCoefficients never write
      // results.
      if(pars != null && !pars.containsKey("do not set results variables") && settingsEnabled) 
        setArrDevice(du, "T_BMIRES", 0, results);
    }catch(Exception exc){
      // Any failure from a lookup, logger job or setting ends the calculation here. Values already
      // set stay set.
      exc.printStackTrace();
      if(rs != null){
        try{
          rs.close();
        }catch(Exception ignore){}
        rs = null;
      }
      sendMailIfAnyoneCares(Sbdcal.EMAIL_LIST, "Computing a scale factor generates an exception!", exc.toString());
      if(page != null) page.append("<p><b>Exception occured during computation of scaling coefficients!</b></p>");
    }
    // Writes the report even after an exception, with whatever sections were reached.
    if(page != null) writeHTMLReports(shot, dir2savePage, img, img1, page, dataTable);      
    return retval;
  }
  
  /**
   * Computes coefficients without a report, settings or result writes, but it still mails the run
   * start and asks for settings to be enabled.
   */
  public static double[] computeCoefficients(int shot){
    return work(new DaqUser(), null, shot, false, null, null);
  }
  
  /**
   * Writes devices_<shot>.png, rel_<shot>.png and calibration_<shot>.html into the directory,
   * returning quietly if it does not exist. img and img1 are created together in work, so both are
   * non-null or both null. Failures are printed and mailed to the null keeper list.
   */
  private static void writeHTMLReports(int shot, String dir2savePage, BufferedImage img, BufferedImage img1, StringBuffer page, StringBuffer dataTable){
  
    try{
      File dir = new File(dir2savePage);
      if(!dir.exists() || !dir.isDirectory()) return;
    
      if(img != null){
        img.flush();
        img1.flush();
        // Takes the first PNG writer and reuses it for both images by switching its output.
        ImageWriter iw = ImageIO.getImageWritersBySuffix("png").next();
        FileImageOutputStream fios = new FileImageOutputStream(new File(dir, "devices_"+shot+".png"));
        iw.setOutput(fios);
        iw.write(img);
        fios.close();
        fios = new FileImageOutputStream(new File(dir, "rel_"+shot+".png"));
        iw.setOutput(fios);
        iw.write(img1);
        fios.close();
      }
      page.append("<img src=\"devices_").append(shot).append(".png\"/>\n<br>");
      page.append("<img src=\"rel_").append(shot).append(".png\"/>\n");
      page.append(dataTable.toString());
      page.append("</body></html>");
      // The page is written with the platform default charset.
      FileOutputStream fos = new FileOutputStream(new File(dir, "calibration_"+shot+".html"));
      fos.write(page.toString().getBytes());
      fos.close();
    }catch(Exception exc){
      exc.printStackTrace();
      sendMailIfAnyoneCares(KEEPER_LIST, "Saving a scale factor results page generates an exception!", exc.toString());
    }
  
  }
  
  private static double sqr(double x){
    return x*x;
  }
  
  /**
   * Sends a plain text mail with a sign-off line. Every failure, including bad addresses, is
   * printed and swallowed.
   */
  private static void sendMail(java.lang.String to, java.lang.String subject, java.lang.String msg){
    try{
      TextMessage message = new TextMessage("calibration-oac@lab.example", to);
      message.setSubject(subject);
      message.setMessageText(msg);
      message.addMessageText("Bye, Sincerely yours SBD Calibration OAC.");
      message.send();
    }catch(Throwable th){
      th.printStackTrace();
    }
  }
  /**
   * A null recipient list turns the mail into a no-op.
   */
  private static void sendMailIfAnyoneCares(java.lang.String who, java.lang.String what, java.lang.String body){
    if(who != null) sendMail(who, what, body);
  }

  /**
   * Maps a bucket's second index to a pixel across 700. With a 20,000,000 µs period, second 10
   * maps to 350.
   */
  private static float convXF(int ix, long period){
    return (float) ((ix*700d)/(period*1.e-6));
  }
  
  /**
   * Maps min to pixel 500 (bottom) and max to 0 (top). A ratio of 1.0 on the 0.9..1.1 axis maps to
   * 250.
   */
  private static float convYF(double y, double min, double max){
    return (float) (500d-500d*(y-min)/(max-min));
  }

  /**
   * Runs work once per argument as a store alias, with settings off and no result writes. A
   * non-numeric argument runs the latest record.
   */
  public static void main(java.lang.String[] argv){
    int shot = -1;
    int i = 0;
    DaqUser du = new DaqUser("DCE01");
    do{
      // Always true. With no arguments, argv[0] throws, shot stays -1, and the do-while still
      // makes one run.
      if(i >= 0){ 
        try{ 
          shot = Integer.parseInt(argv[i].trim());
        }catch(Exception exc){
          shot = -1;
        }
      }
      pln("shot is "+shot);
      // An empty TreeMap is passed as rDevs, and pars is null through this overload, so T:BMICLF
      // can change the flags but nothing is set.
      Sbdcal.work(du, new TreeMap(), shot, false, System.getProperty("os.name").indexOf("indows") > 0 ? "\\\\reports.example\\java_users\\html_write\\SBDCalibration"
                                                                         : "/home/calibuser/SBDCalibration");
    }while(++i < argv.length);
    
    // Exits explicitly, so threads left running by the jobs do not keep the JVM alive.
    System.exit(0);
  }
}
