/*
 * Collects the status buffer for 64 channels and exposes raw values, scaled values and errors. The
 * data comes either live from the front end through OneShot or from a capture stored in Database.
 * populate() reads 512 points per channel plus a state block and a timestamp; populate(int) slices
 * the same layout out of a capture and also picks the selected channel. The public field source
 * records which path filled the buffers (0 for live, capture index plus one otherwise) and drives
 * getTimeStamp and getSource. Both paths put the waveform block first and the state block after
 * it, which getLimits depends on.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.util.Date;

/**
* <P>
* Status.java Sets Up All Status Information
*/
public class Status
{
  public static final int NUM_CHANNELS = 64;

  private DaqUser user = null;
  private Template template = null;
  public Status(DaqUser user, Template template)
  {
    this.user = user;
    this.template = template;
    // Channel 0 starts selected; populate(int) can replace the array.
    selected[0] = true;
  }

  public void pli(String message)
  {
    System.out.println(message);
  }

  public void dbi(String message)
  {
    System.out.println(message);
  }

  private OneShot oneshot = null;
  private double[] raw = null;
  private double[] data = null;
  private int[] errs = null;

  public void updateDaq(DaqUser user)
  {
    this.user = user;
    // A new OneShot is built for the new user so that later reads go through it.
    oneshot = new OneShot(user);
  }

  public void populate() throws Exception
  {
    try
    {
      source = 0;

      oneshot = oneshot != null ? oneshot : new OneShot(user);

      // Without a DAQ user the buffers are filled from the first stored capture instead.
      if (user == null)
      {
        populate(0);
        return;
      }

      timeStamp();

      int[] indexes = new int[NUM_CHANNELS];
      int[] properties = new int[indexes.length];
      int[] offsets = new int[indexes.length];
      int[] fetches = new int[indexes.length];
      int[] pushes = new int[indexes.length];
      for (int ii = 0; ii < indexes.length; ii++)
      {
        indexes[ii] = 0x2F8FE;
        properties[ii] = 0;
        // Channels are read at a 4-byte step on the same device, so offsets run 0, 4, ..., 252.
        offsets[ii] = ii * 4;
        fetches[ii] = 1024;
        pushes[ii] = 512;
      }
      Object[] oneshotData = oneshot.retrieveOneShotData(indexes, properties, offsets, fetches, pushes);

      indexes = new int[1];
      pushes = new int[1];
      indexes[0] = 0x2F8FF;
      offsets[0] = 0;
      fetches[0] = 256;
      pushes[0] = 128;
      Object[] stateData = oneshot.retrieveOneShotData(indexes, properties, offsets, fetches, pushes);

      properties = template.getChannelProperties();

      double[] datums = (double[]) oneshotData[0];
      double[] states = (double[]) stateData[0];
      int[] errors = (int[]) oneshotData[1];
      int[] stateErrors = (int[]) stateData[1];
      double[] scaled = oneshot.retrieveScaledData(512, template.getChannelDevices(), properties, datums);
      double[] stateScaled = oneshot.retrieveScaledData(2, template.getChannelDevices(), properties, states);

      // After concatenation the waveform values come first and the state values follow; errs keeps
      // the same order.
      raw = new double[datums.length + states.length];
      data = new double[scaled.length + stateScaled.length];
      errs = new int[errors.length + stateErrors.length];

      for (int ii = 0; ii < raw.length; ii++)
        raw[ii] = ii < datums.length ? datums[ii] : states[ii - datums.length];

      for (int ii = 0; ii < errs.length; ii++)
        errs[ii] = ii < errors.length ? errors[ii] : stateErrors[ii - errors.length];

      for (int ii = 0; ii < data.length; ii++)
        data[ii] = ii < scaled.length ? scaled[ii] : stateScaled[ii - scaled.length];

    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public void populate(int idx) throws Exception
  {
    try
    {
      oneshot = oneshot != null ? oneshot : new OneShot(user);

      int[] properties = template.getChannelProperties();

      int[] captures = getCaptures();

      // Shifted by one so that source 0 stays reserved for live data in getSource and
      // getTimeStamp.
      source = idx + 1;

      raw = Database.getCapture(captures[idx]);

      // The capture holds 64*512 = 32768 waveform values, then 64*2 = 128 state values, then a
      // channel marker at 64*514 = 32896.
      double[] datums = new double[NUM_CHANNELS * 512];
      for (int ii = 0; ii < datums.length; ii++)
        datums[ii] = raw[ii];

      double[] states = new double[NUM_CHANNELS * 2];
      for (int ii = 0; ii < states.length; ii++)
        states[ii] = raw[ii + (NUM_CHANNELS * 512)];

      double[] scaled = oneshot.retrieveScaledData(512, template.getChannelDevices(), properties, datums);
      double[] stateScaled = oneshot.retrieveScaledData(2, template.getChannelDevices(), properties, states);

      data = new double[scaled.length + stateScaled.length];
      // Captures carry no error codes, so all 65 entries stay 0.
      errs = new int[NUM_CHANNELS + 1];

      for (int ii = 0; ii < data.length; ii++)
        data[ii] = ii < scaled.length ? scaled[ii] : stateScaled[ii - scaled.length];

      if (raw[NUM_CHANNELS * 514] > 0)
      {
        // The marker minus 256, clamped to 0..63, picks the one selected channel; e.g. a marker of
        // 260 selects channel 4 and 200 selects channel 0.
        int channel = (int) Math.min(Math.max(raw[NUM_CHANNELS * 514] - 256, 0), NUM_CHANNELS - 1);
        selected = new boolean[NUM_CHANNELS];
        selected[channel] = true;
      }
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private double[] timeStamp = null;
  public void timeStamp() throws Exception
  {
    try
    {
      oneshot = oneshot != null ? oneshot : new OneShot(user);

      int[] indexes = { 0x2F900 };
      int[] properties = { 0 };
      int[] offsets = { 0 };
      int[] fetches = { 8 };
      int[] pushes = { 4 };
      Object[] oneshotData = oneshot.retrieveOneShotData(indexes, properties, offsets, fetches, pushes);
      timeStamp = (double[]) oneshotData[0];
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public long getTimeStamp()
  {
    // Capture times are stored in seconds and converted to milliseconds.
    if (source > 0)
      return getCaptures()[source - 1] * 1000L;

    int[] date = new int[8];
    // Each word is split into a high and a low byte, each read as two decimal digits by toHex,
    // giving year (from 2000), month, day, hour, minute and second in date[0..5].
    for (int ii = 0; ii < timeStamp.length; ii++)
    {
      date[(2 * ii) + 0] = toHex((int) timeStamp[ii] / 256);
      date[(2 * ii) + 1] = toHex((int) timeStamp[ii] % 256);
    }

    long sec = 1000;
    long min = 60 * sec;
    long hr = 60 * min;
    long day = 24 * hr;
    long time = 0;
    long[] days = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    long month = day * date[2];
    // Adds the days of every month before the current one; e.g. month 3 adds 0 + 31 + 28 = 59
    // days.
    for (int ii = 0; ii < date[1]; ii++)
      month += days[ii] * day;

    long year = 0;
    for (int ii = 0; ii < 30 + date[0]; ii++)
    {
      long yy = 1970 + ii;
      long daysInYear = yy % 4 == 0 ? 366 : 365;
      year += daysInYear * day;
    }

    // This estimate is returned only if parsing the formatted date below throws; otherwise the
    // result of GenericPanel.parse replaces it.
    time = year + month + (hr * date[3]) + (min * date[4]) + (sec * date[5]);

    time -= hr * 19;

    try
    {
      String dat = mt(date[1]) + " " + d1(date[2]) + ", " + (2000 + date[0]) + " " + t2(date[3]) + ":" + d2(date[4]) + ":" + d2(date[5]) + " "
          + am(date[3]);
      time = GenericPanel.parse(1, dat);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return time;
  }

  private String d1(int num)
  {
    return "" + num;
  }

  private String d2(int num)
  {
    return num < 10 ? "0" + num : "" + num;
  }

  private String t2(int num)
  {
    // Hours below 13 get a leading zero (9 gives "09"); later hours drop 12 (15 gives "3").
    return num < 13 ? "0" + num : "" + (num - 12);
  }

  private String am(int num)
  {
    return num < 12 ? "AM" : "PM";
  }

  private String mt(int num)
  {
    String[] ms = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    return ms[num - 1];
  }

  /**
   * Reads a byte as two decimal digits, e.g. 0x25 (37) gives 2*10 + 5 = 25.
   */
  private int toHex(int num)
  {
    return (10 * (num / 16)) + (num % 16);
  }

  public double[] getData()
  {
    return data;
  }

  public double[] getRaw()
  {
    return raw;
  }

  public int[] getErrors()
  {
    return errs;
  }

  /**
   * Returns the scaled state value at that position, just past the 32768 scaled waveform values.
   */
  public double getLimits(int index)
  {
    return data[(NUM_CHANNELS * 512) + index];
  }

  private boolean[] selected = new boolean[NUM_CHANNELS];

  public boolean[] getSelected()
  {
    return selected;
  }

  public void setSelected(boolean[] selected)
  {
    this.selected = selected;
  }

  public int source = 0;
  public String getSource()
  {
    return getSources()[source];
  }

  /**
   * Entry 0 is the live front end; entry i is the date of capture i-1, marked " **" when its who
   * value is 0.
   */
  public String[] getSources()
  {
    int[] captures = getCaptures();
    int[] who = getCaptureWhos();
    String[] source = new String[captures.length + 1];

    source[0] = "IRM FrontEnd";
    for (int ii = 1; ii < source.length; ii++)
    {
      String add = who[ii - 1] == 0 ? " **" : "";
      source[ii] = GenericPanel.date(-1, new Date(captures[ii - 1] * 1000L)) + add;
    }

    return source;
  }

  private int[] captures = null;
  /**
   * Re-reads the capture list on each call; on failure the previously read array is returned,
   * which is null before any successful read.
   */
  public int[] getCaptures()
  {
    try
    {
      captures = Database.getCaptureTimes();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return captures;
  }

  /**
   * Returns an empty array if the database read fails.
   */
  public int[] getCaptureWhos()
  {
    int[] who = new int[0];
    try
    {
      who = Database.getCaptureWho();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return who;
  }

  /**
   * True when time matches no stored capture time; the loop stops at the first match.
   */
  public boolean isNewCapture(int time)
  {
    boolean ii = true;
    int[] captures = getCaptures();
    for (int jj = 0; ii && jj < captures.length; jj++)
      ii = time != captures[jj];

    return ii;
  }

  public String retrieveCommonUnits(String arrayname, int propertyIndex)
  {
    // Needs oneshot to exist, which is the case after updateDaq or any populate or timeStamp call.
    return oneshot.retrieveCommonUnits(arrayname, propertyIndex);
  }
}
