/*
 * Holds one 64-channel snapshot in `data`: 512 scaled samples per channel, followed by a low/high
 * limit pair per channel. The snapshot comes either from a stored capture in Database or from a
 * live read through OneShotReading, and limits from the active mode template are then laid over
 * it. Channel names, devices and property codes all come from the limit-mapping strings, which
 * resolve splits into index, flag, name, device and access fields. A populate call must run before
 * any getter, limit check or `data()` call, since those index the arrays it builds. The source
 * list from setupSources fixes the numbering: 0 and 1 are live and 2 onward are stored captures.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.Database;
import gov.velvetro.controls.applications.PelletronModeController.Template;
import gov.velvetro.controls.daq.acquire.DaqUser;

import java.util.Date;
import java.util.StringTokenizer;

public class IrmAccess
{
    /**
     * Channel count used to size the mapping rows, the property and device arrays, and the
     * selection masks.
     */
    public static final int NUM_CHANNELS = 64;

    /**
     * Starts with only channel 0 selected; the reader is created lazily by the populate paths
     * unless updateDaq supplies one first.
     */
    public IrmAccess(DaqUser user, Setup setup) 
	{
	this.user = user;
	this.setup = setup;
        selected[0] = true;
	}

    public void pli(String text)
	{
	System.out.println(text);
	}

    public void dbi(String text)
	{
	System.out.println(text);
	}

    /**
     * Replaces both the user and the reader, so later reads go through the new user.
     */
    public void updateDaq(DaqUser user)
	{
	this.user = user;
	oneshot = new OneShotReading(user);
	}

    /**
     * RECALL reloads only the limits into the existing arrays, and RETRIEVE does a live read. Any
     * other value is used directly as an index into Database.getCaptureTimes(). Sources and limit
     * mapping are refreshed first because the properties and devices used for scaling are built
     * from limitMapping.
     */
    public void populate(int source) throws Exception
	{ 
        try
	    {
            setupSources();
            setupLimitMapping();
            if(source == RECALL)
                { populateLimits(); return; }
            if(source == RETRIEVE)
                { populate(); return; }

            oneshot = (oneshot != null) ? oneshot : new OneShotReading(user);
            int[] pis = getChannelProperties();
            int[] captures = getCaptures();
            // raw keeps the whole stored capture, but only its first 32768 + 128 entries are
            // scaled below.
            raw = Database.getCapture(captures[source]);

            // Stored capture holds 64 channels of 512 samples followed by 64 low/high limit pairs
	    double [] draw = new double[512 * 64];
            for(int ii = 0; ii < draw.length; ii++)
		draw[ii] = raw[ii];
	    // Limit pairs start at 512 * 64 = 32768, so channel n's low limit is raw[32768 + 2n] and
	    // its high limit is raw[32768 + 2n + 1].
	    double [] lraw = new double[2 * 64];
            for(int ii = 0; ii < lraw.length; ii++)
		lraw[ii] = raw[32768 + ii];

	    double [] ddata = oneshot.retrieveScaledData(512, getChannelDevices(), pis, draw);
	    double [] ldata = oneshot.retrieveScaledData(2, getChannelDevices(), pis, lraw);

	    data = new double[ddata.length + ldata.length];
	    // Stored captures carry no read status, so every entry stays zero; 65 entries leave room
	    // for populateLimits to write its status from offset 64.
	    errs = new int[65];
            for(int ii = 0; ii < data.length; ii++)
		data[ii] = (ii < ddata.length) ? ddata[ii] : ldata[ii - ddata.length];

	    // Template limits overwrite the scaled ones, so this must run after data is filled.
	    populateSpecialLimits();
	    }
        catch(Exception exception)
	    { throw exception; }
	}

    /**
     * Reads the timestamp first, then the sample blocks, then the limit block; without a DaqUser
     * it falls back to capture index 0.
     */
    private void populate() throws Exception
	{ 
        try
	    {
            oneshot = (oneshot != null) ? oneshot : new OneShotReading(user);
            if(user == null)
                { populate(0); return; }

            timeStamp();
            int[] dis = new int[64];
            int[] pis = new int[64];
            int[] off = new int[64];
            int[] len = new int[64];
            int[] num = new int[64];
            // Channel ii asks for 512 values in 1024 bytes starting at byte offset 4 * ii of the
            // same device, with property 0 for every channel.
            for(int ii = 0; ii < dis.length; ii++) 
                {
                dis[ii] = 0x2F8FE;
                pis[ii] = 0x0;
                off[ii] = 4 * ii;
                len[ii] = 1024;
                num[ii] = 512;
                }

            Object[] dstat = oneshot.retrieveOneShotData(dis, pis, off, len, num);
            
            // The limit block is a single read of 128 values in 256 bytes at offset 0, which is
            // the 64 low/high pairs.
            dis = new int[1]; num = new int[1]; dis[0] = 0x2F8FF; off[0] = 0; len[0] = 256; num[0] = 128;
            Object[] lstat = oneshot.retrieveOneShotData(dis, pis, off, len, num);
            
            // The raw reads used property 0, but scaling uses each channel's mapped property (12
            // for access "r", 13 otherwise).
            pis = getChannelProperties();
            double [] draw = (double [])dstat[0];
            double [] lraw = (double [])lstat[0];
            int    [] derr = (int    [])dstat[1];
            int    [] lerr = (int    [])lstat[1];
	    double [] ddata = oneshot.retrieveScaledData(512, getChannelDevices(), pis, draw);
	    double [] ldata = oneshot.retrieveScaledData(2, getChannelDevices(), pis, lraw);

	    raw = new double[draw.length + lraw.length];
	    data = new double[ddata.length + ldata.length];
	    errs = new int[derr.length + lerr.length];
            // Samples come first and limits after, so the limits land at index 32768 just as on
            // the capture path.
            for(int ii = 0; ii < raw.length; ii++)
		raw[ii] = (ii < draw.length) ? draw[ii] : lraw[ii - draw.length];
            for(int ii = 0; ii < errs.length; ii++)
		errs[ii] = (ii < derr.length) ? derr[ii] : lerr[ii - derr.length];
            for(int ii = 0; ii < data.length; ii++)
		data[ii] = (ii < ddata.length) ? ddata[ii] : ldata[ii - ddata.length];

	    populateSpecialLimits();
	    }
        catch(Exception exception)
	    { throw exception; }
	}

    /**
     * Needs an earlier populate, because it writes into existing raw, errs and data arrays and
     * uses the existing reader. It overwrites only the tail from 32768 and the error entries from
     * 64.
     */
    public void populateLimits() throws Exception
	{
        try
	    {
            int[] dis = new int[1]; dis[0] = 0x2F8FF; int[] pis = new int[1]; pis[0] = 0; int[] off = new int[1]; off[0] = 0; int[] len = new int[1]; len[0] = 256; int[] num = new int[1]; num[0] = 128;
            Object[] lstat = oneshot.retrieveOneShotData(dis, pis, off, len, num);

            double [] lraw = (double [])lstat[0];
            int    [] lerr = (int    [])lstat[1];

	    double [] ldata = oneshot.retrieveScaledData(2, getChannelDevices(), getChannelProperties(), lraw);

            for(int ii = 0; ii < lraw.length; ii++)
		raw[ii + 32768] = lraw[ii];
            for(int ii = 0; ii < lerr.length; ii++)
		errs[ii + 64] = lerr[ii];
            for(int ii = 0; ii < ldata.length; ii++)
		data[ii + 32768] = ldata[ii];

            populateSpecialLimits();
	    }
        catch(Exception exception)
	    { throw exception; }
	}

    /**
     * A mode of 256 or more packs the state in its high byte and the template in its low byte, so
     * 515 gives state 2 and template 3. Below 256 the mode is the state and the template comes
     * from the database. Clamping the mode to at least 1 keeps STATES[staID - 1] in range.
     */
    private void populateSpecialLimits() throws Exception
	{ 
        try
	    {
    
            int mode  = Math.max(Database.getMode(), 1);
            int staID = mode < 256 ? mode          : mode / 256; 
            int tmpID = mode < 256 ? Database.getTemplateActivity(staID) : mode % 256; 
            Template template = new Template (Database.STATES[staID - 1], staID, tmpID);
            String [][] value = template.get(false);

	    // Only command-7 rows change anything. dd[0] picks a name from the active-channel list,
	    // and dd[1] and dd[2] become that channel's scaled low and high limits. Rows whose name
	    // matches no setup entry are skipped.
	    for(int ii = 0; ii < value.length; ii++) 
	        {
		int cmdID = Integer.parseInt(value[ii][1]);
		double [] dd = Template.getData(value[ii]);
		int index = (cmdID == 7) ? getChannelIndex(getChannelNames(true)[(int)dd[0]]) : -1;
		if(index != -1) data[32768 + 2 * index + 0] = dd[1];
		if(index != -1) data[32768 + 2 * index + 1] = dd[2];
		}
	    }
        catch(Exception exception)
	    { throw exception; }
	}


     /**
      * Scans the setup entries in order and stops at the first type-1 entry whose id occurs inside
      * text; returns that entry's channel, or -1 if none matches.
      */
     private int getChannelIndex(String text)
	  {
	  int index = -1;
	  boolean found = false;
	  for(int ii = 0; !found && ii < setup.getNentries(); ii++)
	      {
	      found = ((setup.getType(ii) == 1) && (text.indexOf(Setup.getId(setup.getKeyList()[ii])) >= 0));
	      index = found ? setup.getChannel(ii) : index;
	      }
	  return index;
	  }  


    /**
     * Set by setupLimitMapping; keeps its previous value when the database read throws.
     */
    private String[] limitMapping = null;
    private void setupLimitMapping()
        {
        try 
            { limitMapping = Database.getLimitMapping(); }
        catch (Exception exception)
            { ; }
        }

    /**
     * Builds one row per channel and uses the first mapping entry whose index field equals that
     * channel. Channels without an entry get a default row whose flag is "0", which marks them
     * inactive. Any exception ends the build and returns the array as filled so far.
     */
    private String[] getLimitMapping()
	{
	String[] data = new String[0];
	try
	    {
            String[] limits = limitMapping;
	    data = new String[NUM_CHANNELS];
	    for(int ii = 0; ii < data.length; ii++)
		{
		String text = ii + " @ 0 @ Channel " + ii + " **EMPTY ** @ null @ r";
		boolean found = false;
		for(int jj = 0; !found && jj < limits.length; jj++)
		    {
    	            String[] find = resolve(limits[jj]);
		    found = Integer.parseInt(find[0]) == ii;
		    text = found ? find[0] + "@" + find[1] + "@" + find[2] + "@" + find[3] + "@" + find[4] : text;
		    }
		data[ii] = text;
		}
	    }
	catch(Exception exception)
	    { ; }
	return data;
	}

    /**
     * Any failure yields a shorter or empty array rather than an exception.
     */
    private int[] getChannelProperties()
	{
	int[] pis = new int[0];
	try
	    {
            String[] data = getLimitMapping();
	    pis = new int[data.length];
	    for(int ii = 0; ii < data.length; ii++)
		{
                String pi = resolve(data[ii])[4];
		pis[ii] = pi.equals("r") ? 12 : 13;
		}
	    }
	catch(Exception exception)
	    { ; }
	return pis;
	}
      
    private String[] getChannelDevices()
	{
	String[] dev = new String[0];
	try
	    {
            String[] data = getLimitMapping();
	    dev = new String[data.length];
	    for(int ii = 0; ii < dev.length; ii++)
		dev[ii] = resolve(data[ii])[3];
	    }
	catch(Exception exception)             
	    { ; }
	return dev;
	}      

    /**
     * With all set this is always 64; otherwise it counts the rows whose flag field is not "0".
     */
    public int getChannelLength(boolean all)
	{ 
	int length = all ? NUM_CHANNELS : 0;
	String[] data = getLimitMapping();
	for(int ii = 0; !all && ii < data.length; ii++)
	    length += "0".equals(resolve(data[ii])[1]) ? 0 : 1;
	return length;
	}

    /**
     * Uses the same filter as getChannelLength, so the array is filled exactly, in ascending
     * channel order.
     */
    public int[] getChannelIndices(boolean all)
	{ 
	int[] indices = new int[getChannelLength(all)];
	String[] data = getLimitMapping();
	for(int ii = 0, jj = 0; ii < data.length; ii++)
	    if (all || !"0".equals(resolve(data[ii])[1])) indices[jj++] = ii;
	return indices;
	}                                           

    /**
     * names[k] is the name of the k-th active channel, which is the list that template rows index
     * in populateSpecialLimits.
     */
    public String[] getChannelNames(boolean all)
	{
	String[] names = new String[getChannelLength(all)];
	String[] data = getLimitMapping();
	int[] indices = getChannelIndices(all);
	for(int ii = 0; ii < names.length; ii++)
	    names[ii] = resolve(data[indices[ii]])[2];
	return names;
	}

    /**
     * Splits on '@' and trims each token; missing fields keep their defaults, so "5@1@Foo" gives
     * {"5","1","Foo","null","r"}. A sixth token throws inside the try, and the fields parsed so
     * far are kept.
     */
    private String[] resolve(String text) 
	{ 
	String[] result = new String[] { "0", "0", "Empty", "null", "r" };
	try 
	    {
	    StringTokenizer nzer = new StringTokenizer(text, "@");
	    for (int nn = 0; nzer.hasMoreTokens(); nn++)
		result[nn] = nzer.nextToken().trim();
	    } 
	catch (Exception e) 
	    { e.printStackTrace(); }
	return result;
	}


    /**
     * Filled only by timeStamp(); each value holds two BCD bytes.
     */
    private double[] timeStamp = null;
    private void timeStamp() throws Exception
	{ 
        try
	    {
            oneshot = (oneshot != null) ? oneshot : new OneShotReading(user);
            int[] dis = new int[1]; dis[0] = 0x2F900; int[] pis = new int[1]; pis[0] = 0; int[] off = new int[1]; off[0] = 0; int[] len = new int[1]; len[0] = 8; int[] num = new int[1]; num[0] = 4;
            Object[] status = oneshot.retrieveOneShotData(dis, pis, off, len, num);
            timeStamp = (double [])status[0];
	    }
        catch(Exception exception)
	    { throw exception; }
	}

    /**
     * Sources above 1 are stored captures, returned as capture seconds times 1000 using index
     * source - 2, matching setupSources. Otherwise the live timestamp is unpacked into
     * year-since-2000, month, day, hour, minute and second. An epoch value is computed by hand,
     * and the result of GenericPanel.parse on the formatted text replaces it when parsing
     * succeeds.
     */
    public long getTimeStamp(int source)
	{ 
	if(source > 1) return 1000L * getCaptures()[source - 2];
	int[] date = new int[8];
        for(int ii = 0; ii < timeStamp.length; ii++)
	    {
            // A word of 0x1203 splits into bytes 0x12 and 0x03, giving 12 and 3.
            date[2 * ii + 0] = toHex((int)timeStamp[ii] / 256);
            date[2 * ii + 1] = toHex((int)timeStamp[ii] % 256);
	    }
 	
        long sec = 1000;
        long min = 60 * sec;
        long hr  = 60 * min;
        long day = 24 * hr;

	long[] days = new long[] { 0, 31, ((2000 + date[0]) % 4 == 0) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
 	long mth = day * date[2];
	for(int ii = 0; ii < date[1]; ii++)
	    mth += days[ii] * day;

	long yr = 0;
	for(int ii = 0; ii < 30 + date[0]; ii++)
	    {
	    long y = 1970 + ii;
	    long leap = (y % 4 == 0) ? 366 : 365;
	    yr += leap * day;
	    }

	long time = yr + mth + hr * date[3] + min * date[4] + sec * date[5] - 19 * hr;
	try 
	    {
	    String dat = monthAbbrev(date[1]) + " " + dayText(date[2]) + ", " + (2000 + date[0]) + 
			 " " + hour12(date[3]) + ":" + twoDigits(date[4]) + ":" + twoDigits(date[5]) + " " + meridiem(date[3]);
	    time = GenericPanel.parse(1, dat);
	    } 
        catch(Exception e) 
	    { e.printStackTrace(); }
	return time;
	}

    private String dayText(int d) { return  "" + d; }
    private String twoDigits(int d) { return (d < 10) ? "0" + d : "" + d; }
    private String hour12(int d) { return (d < 13) ? "0" + d : "" + (d - 12); }
    private String meridiem(int d) { return (d < 12) ? "AM" : "PM"; }
    private String monthAbbrev(int d) 
	{ 
	final String[] mths = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	return mths[d - 1];
	 }
    /**
     * Reads a byte as two decimal digits: 0x25 = 37 gives 10 * 2 + 5 = 25.
     */
    private int toHex(int n) { return 10 * (n / 16) + n % 16; }

    /**
     * Negative so they can never clash with a capture index.
     */
    private static final int RETRIEVE = -1;
    private static final int RECALL   = -2;

    private OneShotReading oneshot = null;
    private double [] raw  = null;
    private double [] data = null;
    private int    [] errs = null;

    public double [] getData() { return data; }
    public double [] getRaw()  { return raw; }
    public int    [] getErrors()   { return errs; }

    /**
     * n counts limit slots, so 2 * channel is a low limit and 2 * channel + 1 is a high limit.
     */
    public double getLimits(int n) { return data[32768 + n]; }

    public double [] getLimits() 
        {
        double [] limits = new double[128];
        for (int ii = 0; ii < limits.length; ii++)
            limits[ii] = data[32768 + ii];
        return limits;
        }
  
    public double [] getRawLimits() 
        {
        double [] limits = new double[128];
        for (int ii = 0; ii < limits.length; ii++)
            limits[ii] = raw[32768 + ii];
        return limits;
        }


    private boolean[] selected = new boolean[NUM_CHANNELS];
    public boolean[] getSelected() { return selected; }
    public void setSelected(boolean sel[]) { selected = sel; }

    public void setSelected(int channel) 
        { selected = new boolean[NUM_CHANNELS]; if (channel >= 0) selected[channel] = true; }

    private String sources[] = null;
    public String[] getSources()  { return sources; }

    /**
     * Entries from index 2 follow the order of the capture times, and captures whose who-value is
     * 0 get a " **" suffix.
     */
    public void setupSources()
	{
	int times[] = getCaptures();
	int whos[]  = getCaptureWhos();
	sources = new String[times.length + 2];	
	sources[0] = "Real Time";
	sources[1] = "IRM FrontEnd";
	for(int ii = 2; ii < sources.length; ii++)
            {
            String add = whos[ii - 2] == 0 ? " **" : "";
	    sources[ii] = GenericPanel.date(-1, new Date(1000L * times[ii - 2])) + add;
            }
	}

    /**
     * Refreshed on each getCaptures call; keeps its prior value if the read fails, or stays null
     * if no read has succeeded yet.
     */
    private int[] captures = null;

    public int[] getCaptures()
	{
        try 
            { captures = Database.getCaptureTimes(); }
        catch (Exception exception)
            { exception.printStackTrace(); }

        return captures;
        }

    public int[] getCaptureWhos()
	{
        int [] whos = new int[0];
        try 
            { whos = Database.getCaptureWho(); }
        catch (Exception exception)
            { exception.printStackTrace(); }

        return whos;
        }


    /**
     * True only when time matches none of the stored capture times.
     */
    public boolean isNewCapture(int time)
	{
	boolean isNew = true;
	int[] times = getCaptures();
	for(int ii = 0; isNew && ii < times.length; ii++)
	    {
	    isNew = (time != times[ii]);
	    }
	return isNew;
	}

    public String retrieveCommonUnits(String name, int pi)
        {
        return oneshot.retrieveCommonUnits (name, pi);
	}

   /**
    * Raw limits spanning the full signed 16-bit range.
    */
   public boolean isWideOpen(int channel)
       {
       return raw[32768 + 2 * channel + 0] == -32768 && raw[32768 + 2 * channel + 1] == 32767;
       }

   /**
    * Moves each limit inward by threshold times its magnitude: with low 10, high 100 and threshold
    * 0.1, a warning starts at 11 or below, or at 90 or above.
    */
   public boolean isInWarning(int nn, double value)
       {
       double low  = data[32768 + 2 * nn + 0] + Math.abs(data[32768 + 2 * nn + 0] * setup.threshold);
       double high = data[32768 + 2 * nn + 1] - Math.abs(data[32768 + 2 * nn + 1] * setup.threshold);
       boolean isWarned = (value <= low)  || (value >= high);
       return isWarned;
       }

   /**
    * Values equal to a limit also count.
    */
   public boolean isInError(int nn, double value)
       {
       double low  = data[32768 + 2 * nn + 0];
       double high = data[32768 + 2 * nn + 1];
       boolean isWarned = (value <= low)  || (value >= high);
       return isWarned;
       }


  /**
   * Each setup entry gives a start slot (prm[0]), a count (prm[1]) and a channel (prm[3]), and its
   * count slots are filled with data(channel). Entries with an empty channel leave zeros. The last
   * slot takes raw[32896], the first value after the limit block, or -1 if raw is shorter.
   */
  public double[] data()
      {
      String[] keys = setup.getKeyList();
      int sum = 0;
      for(int ii = 0; ii < keys.length; ii++)
          {
          String[] prm = (String[])setup.mapList.get(keys[ii]);
          int cnt = Integer.parseInt(prm[1]);
          sum += cnt;
          }
      double[] found = new double[sum + 1];
      for(int ii = 0; ii < keys.length; ii++)
          {
          String[] prm = (String[])setup.mapList.get(keys[ii]);
          int idx = Integer.parseInt(prm[0]);
          int cnt = Integer.parseInt(prm[1]);
          int cha = "".equals(prm[3]) ? -1 : Integer.parseInt(prm[3]);
          double fnd = (cha == -1) ? 0 : data(cha);
          for(int jj = 0; (cha != -1) && (jj < cnt); jj++)
              found[idx + jj] = fnd;
          }
      found[sum] = (raw.length >= 0x8081) ? raw[0x8081 - 1] : -1;
      return found;
      }


  /**
   * Returns the first of the channel's 512 samples that is at or beyond either limit, or the
   * middle sample otherwise. Channel 2, for example, scans data[1024..1535] and defaults to
   * data[1280].
   */
  public double data(int channel)
      {  
      int start = 512 * channel;
      int end = start + 512;
      double value = data[start + 256];
      boolean found = false;
      for(int ii = start; !found && ii < end; ii++)
          {
	  found = ((data[ii] <= data[32768 + 2 * channel + 0]) || (data[ii] >= data[32768 + 2 * channel + 1]));
          value = found ? data[ii] : value;
          }
      return value;
      }


    private DaqUser user = null;
    private Setup setup = null;
    }
