/*
 * Polls a sensor's HTTP status page and publishes its temperature, humidity and air-flow numbers
 * to device readings. The constructor makes the instance observe a DeltaTimeEvent(30000L). On the
 * first download-complete call the URL is built and mapDevices binds pool entries to nine value
 * slots plus an elapsed-seconds reading. Each timer update fetches the page, scrapes labelled
 * values with getValFromHtml and hands them to putValues, which writes every bound reading. The
 * dval and nbad arrays share one index per measurement, and nbad counts consecutive failures so
 * that a slot is reported as an error once it exceeds retries.
 */
package gov.velvetro.controls.daq.oac.clients.crtemp;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;

/** Crtemp - Read in slow monitoring measurements from a Netbotz thermometer

This client collects temperature, humidity and air flow readings
via a http request to a Netbotz thermometer.
*/

public class Crtemp extends OpenAccessClientStub implements DataEventObserver,
  AfterUserSettingObserver
{
  static boolean classBugs = false;
  /**
   * Upper bound on read passes per poll in update: jj runs from 1 to 20, so at most 20 blocks are
   * read before giving up.
   */
  static int MAX_BLOCK = 20;
  /**
   * Length of dval and nbad; for the nine measurements the slot index is ssdn[4] minus one.
   */
  static int NUM_DEVICES = 9;

  /**
   * Static, so these count across all instances; reportStatistics prints only the nonzero ones.
   */
  static int numReportStatistics, numStub, numDownloadComplete,
             numActivation, numTermination;

  /**
   * Set by every constructor call; mapDevices and dumpPools reach the repository of the most
   * recently built instance through it.
   */
  static Crtemp thisClient = null;
  /**
   * Search start for getValFromHtml, shared by every caller; update resets it to 0 before each
   * scan of freshly read text.
   */
  static int sindex = 0;
  OpenAccessClientLog clientLog = null;
  URL netbotzURL = null;
  HttpURLConnection netbotzURLConnection = null;
  boolean shutdownInProgress = false;
  /**
   * Timer that drives polling; update ignores any event that is not this object.
   */
  DataEvent collectionEvent = new DeltaTimeEvent(30000L);

  OpenAccessClientReadingSettingData tempRR48Reading     = null;
  OpenAccessClientReadingSettingData tempAH1RetReading   = null;
  OpenAccessClientReadingSettingData tempAH1OutReading   = null;
  OpenAccessClientReadingSettingData tempRR6AReading     = null;
  OpenAccessClientReadingSettingData tempRR55Reading     = null;
  OpenAccessClientReadingSettingData tempWS22Reading     = null;
  OpenAccessClientReadingSettingData tempXGC108Reading   = null;
  OpenAccessClientReadingSettingData humidityReading     = null;
  OpenAccessClientReadingSettingData airFlowReading      = null;
  OpenAccessClientReadingSettingData deltaSecondsReading = null;

  /**
   * Latest value per slot; null until mapDevices allocates it, and putSingleValue overwrites a
   * slot with -1 once it goes stale.
   */
  Double dval[];
  /**
   * Consecutive failed reads per slot; mapDevices starts bound slots at 5, above retries, so they
   * report an error until the first good parse.
   */
  int    nbad[];
  /**
   * Time of the last good air-flow parse, or of binding the elapsed-seconds reading; putTimeValue
   * measures from here.
   */
  long   timeOfLastRead = 0L;

  /**
   * A slot is flagged once nbad exceeds this, which takes 5 failed reads in a row starting from 0.
   */
  private static final int retries = 4;

  static
  {
    numReportStatistics = numStub = numDownloadComplete =
      numActivation = numTermination = 0;
  }

  /**
   * Registers this instance as an observer of collectionEvent and turns off terminal echo on the
   * client log.
   */
  public Crtemp(OpenAccessClient client)
  {
    super(client);
    thisClient = this;
    numStub++;

    clientLog = getClientLogFile();
    clientLog.setTerminalEcho(false);
    collectionEvent.addObserver(this);
  }

  public static Crtemp getCrtemp()
  {
    return new Crtemp(OpenAccessHost.getClient("CRTEMP"));
  }

  public DataSource getClientDownloadSource()
  {
    return null;
  }

  /**
   * Only the first call across all instances, counted by the static numDownloadComplete, builds
   * the URL and maps devices; later calls only bump the counter.
   */
  public void clientDownloadComplete(boolean isDatabaseDownload)
  {
    // The device pool has been downloaded from the device database.

    if (numDownloadComplete++ == 0)
    {
      try
      {
        String host = "http://" + "203.0.113.37" + "/" + "status.html";
        netbotzURL = new URL(host);
      }

      catch (MalformedURLException e)
      {
        System.out.println("MalformedURLException " + e);
        // A null URL makes update skip polling entirely, though devices are still mapped below.
        netbotzURL  = null;
      }

      // Determine which devices in the device pool are accessed by this OAC.

      mapDevices();
    }
  }


  /**
   * Allocates the value arrays and binds each reading/setting entry whose SSDN bytes 2 and 3 are 1
   * and 0 to the slot chosen by ssdn[4]: values 1 to 9 map to slots 0 to 8, and 127 maps to the
   * elapsed-seconds reading. The first entry for a slot wins and later duplicates are skipped. Any
   * other ssdn[4] is collected as a complaint and reported after the initial putValues.
   */
  public void mapDevices()
  {
    dval = new Double[NUM_DEVICES];
    nbad = new    int[NUM_DEVICES];

    StringBuffer complaints = new StringBuffer();

    if (classBugs) {System.out.println("mapDevices: " + toString());}

    Iterator<OpenAccessClientData> allDev =
      thisClient.getClientRepository().getClientDataEntries();

    OpenAccessClientData next = null;

    while (allDev.hasNext())
    {
      next = allDev.next();
      // Only reading/setting entries can receive values, so other entry types are passed over.
      if (!(next instanceof OpenAccessClientReadingSettingData))
      {
        continue;
      }
      // The SSDN must have at least five bytes, since bytes 2 to 4 are read.
      byte[] ssdn = next.getDevice().getSSDN();

      // Only devices with this SSDN signature are handled; ssdn[4] selects the reading

      if (ssdn[2] == 1 && ssdn[3] == 0)
      {
        if (ssdn[4] == 1)
        {
          if (tempRR48Reading != null)    {continue;}
          dval[0]          = new Double(0.0);
          nbad[0]          = 5;
          tempRR48Reading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempRR48Reading);}
        }
        else if (ssdn[4] == 2)
        {
          if (tempAH1RetReading != null)    {continue;}
          dval[1]            = new Double(0.0);
          nbad[1]            = 5;
          tempAH1RetReading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempAH1RetReading);}
        }
        else if (ssdn[4] == 3)
        {
          if (tempAH1OutReading != null)    {continue;}
          dval[2]            = new Double(0.0);
          nbad[2]            = 5;
          tempAH1OutReading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempAH1OutReading);}
        }
        else if (ssdn[4] == 4)
        {
          if (tempRR6AReading != null)    {continue;}
          dval[3]          = new Double(0.0);
          nbad[3]          = 5;
          tempRR6AReading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempRR6AReading);}
        }
        else if (ssdn[4] == 5)
        {
          if (tempRR55Reading != null)    {continue;}
          dval[4]          = new Double(0.0);
          nbad[4]          = 5;
          tempRR55Reading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempRR55Reading);}
        }
        else if (ssdn[4] == 6)
        {
          // ssdn[4] value 6 fills slot 5 and value 9 fills slot 8, keeping slot = ssdn[4] - 1 even
          // though the field order differs.
          if (tempXGC108Reading != null)    {continue;}
          dval[5]            = new Double(0.0);
          nbad[5]            = 5;
          tempXGC108Reading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempXGC108Reading);}
        }
        else if (ssdn[4] == 7)
        {
          if (humidityReading != null)    {continue;}
          dval[6]           = new Double(0.0);
          nbad[6]           = 5;
          humidityReading  = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            humidityReading);}
        }
        else if (ssdn[4] == 8)
        {
          if (airFlowReading != null)    {continue;}
          dval[7]           = new Double(0.0);
          nbad[7]           = 5;
          airFlowReading  = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            airFlowReading);}
        }
        else if (ssdn[4] == 9)
        {
          if (tempWS22Reading != null)    {continue;}
          dval[8]           = new Double(0.0);
          nbad[8]           = 5;
          tempWS22Reading  = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            tempWS22Reading);}
        }
        else if (ssdn[4] == 127)
        {
          if (deltaSecondsReading != null)    {continue;}
          // Starting the clock at mapping time makes the elapsed-seconds reading count from now
          // until the first good air-flow read.
          timeOfLastRead     = System.currentTimeMillis();
          deltaSecondsReading = (OpenAccessClientReadingSettingData)next;
          if (classBugs) {System.out.println("mapDevices adding " +
            deltaSecondsReading);}
        }
        else
        {
          complaints.append("invalid index in SSDN " + next);
        }
      }
    }

    // Publishes the initial state: bound slots go out as -1 with DAE_SYNCH_PENDING because nbad
    // starts at 5.
    putValues();

    if (complaints.length() != 0)
    {
      System.out.println(this + complaints.toString());
      clientLog.initialReport(complaints.toString());
    }
  }


  /**
   * Finds key at or after sindex, then the next 'color=', the next '>' after that and the next '<'
   * after that, and parses the text between '>' and '<' as a Double. Example: from sindex 0 in
   * 'Humidity <font color=x>45.2</font>' it returns 45.2 and moves sindex to the '<' of '</font>'.
   * Any miss, a null string or an unparsable number returns -1 and leaves sindex unchanged.
   */
  static Double getValFromHtml(String html, String key)
  {
    Double dval, errval;
    String sval;
    int i, j;

    errval = new Double(-1.0);

    // Locate the index of the supplied key string.

    try{i = html.indexOf(key, sindex);}
    catch(NullPointerException e)
    {
      System.out.println("getValFromHtml error " + e);
      return errval;
    }
    if(i < 0)  {return errval;}

    // Locate the following 'color=" flag.

    try{j = html.indexOf("color=", i);}
    catch(NullPointerException e)
    {
      System.out.println("getValFromHtml error " + e);
      return errval;
    }
    if(j < 0)  {return errval;}

    // Locate the following '>' flag.

    try{i = html.indexOf(">", j);}
    catch(NullPointerException e)
    {
      System.out.println("getValFromHtml error " + e);
      return errval;
    }
    if(i < 0)  {return errval;}

    // Locate the '<' flag following the numerical value.

    try{j = html.indexOf("<", i);}
    catch(NullPointerException e)
    {
      System.out.println("getValFromHtml error " + e);
      return errval;
    }
    if(j < 0)  {return errval;}

    // Extract the numerical value and convert to a Double.

    i++;
    try{sval = html.substring(i, j);}
    catch(IndexOutOfBoundsException e)
    {
      System.out.println("getValFromHtml error" + e);
      return errval;
    }
    try{dval = new Double(sval);}
    catch(NumberFormatException e)
    {
      System.out.println("getValFromHtml error" + e);
      return errval;
    }
    // Advancing the shared cursor means later lookups only see text after this value.
    sindex = j;
    return dval;
  }

  /**
   * On each collectionEvent tick with a URL set, opens the connection and reads blocks until the
   * 'Air Flow' value parses or MAX_BLOCK passes are used. It then scrapes the other labels from
   * the accumulated text and publishes everything.
   */
  public void update(DataEvent userEvent, DataEvent currentEvent)
  {

    // Catch event from a periodic poll timer.

    if (userEvent == collectionEvent && netbotzURL != null)
    {
      Object obj  = null;
      int jj = 0, code = 0;

      try
      {
        netbotzURLConnection = (HttpURLConnection)netbotzURL.openConnection();
      }

      catch (IOException e)
      {
        // Failed to open an HTTP connection

        System.out.println("openConnection failure " + e);
        netbotzURLConnection = null;
      }

      // Open and connect failures only refresh the elapsed-seconds reading; nbad is not advanced
      // and putValues is not called.
      if (netbotzURLConnection == null)
      {
        putTimeValue();
        return;
      }

      try
      {
        netbotzURLConnection.connect();
      }
      catch (IOException e)
      {
        // Failed to make an HTTP connection

        putTimeValue();
        System.out.println("Connect failure " + e);
        return;
      }

      // See if the connection was successful

      try
      {
        // If getResponseCode throws, code stays 0 and the poll is handled as a non-200 failure.
        code = netbotzURLConnection.getResponseCode();
        if (classBugs) {System.out.println("Response code = " + code);}
        if (code != 200)
        {
          try
          {
            String str = netbotzURLConnection.getResponseMessage();
            System.out.println("Response message = " + str);
          }
          catch (IOException e)
          {System.out.println("Response message error " + e);}
        }
      }
      catch (IOException e)
      {System.out.println("Response code error " + e);}

      // A non-200 answer counts one failure for every slot, bound or not, and publishes; five such
      // polls in a row from nbad 0 flag every bound reading.
      if (code != 200)
      {
        // Count a failed read for every reading
        for(int i=0; i<NUM_DEVICES; i++)
        {
          nbad[i]++;
        }
        netbotzURLConnection.disconnect();
        putValues();
        return;
      }

      jj = 1;
      byte[] buf = new byte[9000];
      String sbuf = new String("");
      while (jj > 0)
      {
        try
        {
          obj = netbotzURLConnection.getContent();
        }
        catch (IOException e)
        {
          System.out.println("getContent error " + e);
          obj = null;
        }

        // Now try to extract the temperatures and humidity

        if (obj != null && obj instanceof FilterInputStream)
        {
          FilterInputStream fis = (FilterInputStream)obj;
          String sbuf2;
          try
          {
            // Each pass reads at most 9000 bytes from whatever getContent returned and appends
            // them to sbuf. A zero or negative count appends the text EMPTY instead, and an
            // IOException appends ERROR.
            int i = fis.read(buf, 0, 9000);
            if(classBugs)
            {
              System.out.println("Number of available bytes in block " +
                jj + " = " + i);
            }
            if(i > 0)  {sbuf2 = new String(buf, 0, i);}
            else       {sbuf2 = new String("EMPTY");}
          }
          catch (IOException e)
          {
            System.out.println("FilterInputStream error " + e);
            sbuf2 = new String("ERROR");
          }
          sbuf = sbuf.concat(sbuf2);

          // Look for the "Air Flow" measurement and use that
          // to determine when we have a complete webpage.

          sindex = 0;
          // The whole accumulated text is rescanned from the start on each pass; a parseable Air
          // Flow value is what ends the loop, by setting jj to 0.
          Double dval2 = getValFromHtml(sbuf, "Air Flow");
          if(dval2.floatValue() >= 0.0)
          {
            if(classBugs)  {System.out.println("Air Flow (ft/min) is " +
              dval2);}
            jj = 0;
            dval[7] = dval2;
            nbad[7] = 0;
            timeOfLastRead = System.currentTimeMillis();
          }
          else
          {
            // Every block that still lacks the value counts a failure; a later success in the same
            // poll resets the count to 0.
            nbad[7]++;
            // Because jj starts at 1, the loop gives up after at most 20 passes.
            if(++jj > MAX_BLOCK)  {jj = 0;}
          }
        }
        else
        {
          // No readable content; give up after MAX_BLOCK attempts
          if(++jj > MAX_BLOCK)  {jj = 0;}
        }
      }
      // Closes the object returned by the last getContent call.
      if (obj instanceof FilterInputStream)
      {
        try {((FilterInputStream)obj).close();}
        catch (IOException e) {System.out.println("close error " + e);}
      }
      netbotzURLConnection.disconnect();

      // Now look for the rest of the measurements

      sindex = 0;
      // After this reset, each search starts where the previous successful one ended, so these
      // labels must appear in the page in the order they are requested here. A failed lookup
      // leaves the cursor where it was for the next label.
      Double dval2 = getValFromHtml(sbuf, "Temp (RR#48)");
      // Any negative parsed value is treated the same as the -1 failure result and counts as a
      // failed read.
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (RR48) is " + dval2);}
        dval[0] = dval2;
        nbad[0] = 0;
      }
      else  {nbad[0]++;}

      dval2 = getValFromHtml(sbuf, "Temp (AH#1 Return)");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (AH#1 Return) is " +
          dval2);}
        dval[1] = dval2;
        nbad[1] = 0;
      }
      else  {nbad[1]++;}

      dval2 = getValFromHtml(sbuf, "Temp (AH#1 Outlet)");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (AH#1 Outlet) is " +
          dval2);}
        dval[2] = dval2;
        nbad[2] = 0;
      }
      else  {nbad[2]++;}

      dval2 = getValFromHtml(sbuf, "Temp (RR#6A)");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (RR#6A) is " + dval2);}
        dval[3] = dval2;
        nbad[3] = 0;
      }
      else  {nbad[3]++;}

      dval2 = getValFromHtml(sbuf, "Temp (RR#55)");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (RR#55) is " + dval2);}
        dval[4] = dval2;
        nbad[4] = 0;
      }
      else  {nbad[4]++;}

      // WorkStation#22 goes into slot 8 but is requested before XGC-108 (slot 5), so its label
      // must come first in the page text.
      dval2 = getValFromHtml(sbuf, "Temp (WorkStation#22)");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (WS#22) is " + dval2);}
        dval[8] = dval2;
        nbad[8] = 0;
      }
      else  {nbad[8]++;}

      dval2 = getValFromHtml(sbuf, "Temp (XGC-108 Floor)");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Temp (XGC-108 Floor) is " +
          dval2);}
        dval[5] = dval2;
        nbad[5] = 0;
      }
      else  {nbad[5]++;}

      dval2 = getValFromHtml(sbuf, "Humidity");
      if(dval2.floatValue() >= 0.0)
      {
        if(classBugs)  {System.out.println("Humidity (%) is " +
          dval2);}
        dval[6] = dval2;
        nbad[6] = 0;
      }
      else  {nbad[6]++;}

      putValues();
    }
  }


  /**
   * Writes the slots to their bound readings in slot order and then the elapsed seconds;
   * putSingleValue skips slots with no bound reading.
   */
  public void putValues()
  {
    // Put the latest temperature/humidity values to the readings.

    putSingleValue(tempRR48Reading,   0);
    putSingleValue(tempAH1RetReading, 1);
    putSingleValue(tempAH1OutReading, 2);
    putSingleValue(tempRR6AReading,   3);
    putSingleValue(tempRR55Reading,   4);
    putSingleValue(tempXGC108Reading, 5);
    putSingleValue(humidityReading,   6);
    putSingleValue(airFlowReading,    7);
    putSingleValue(tempWS22Reading,   8);
    putTimeValue();
  }


  /**
   * Once nbad[idx] exceeds retries, the stored value is replaced with -1 and sent with
   * DAE_SYNCH_PENDING; otherwise the last value goes out with error 0. For example, nbad 4 sends
   * the old value and nbad 5 sends -1. Exceptions from the put are printed, not rethrown.
   */
  public void putSingleValue(OpenAccessClientReadingSettingData item, int idx)
  {
    Double errval = new Double(-1.0);

    if(item != null)
    {
      int error = 0;
      if(nbad[idx] > retries)
      {
        dval[idx] = errval;
        error = AcnetErrors.DAE_SYNCH_PENDING;
      }
      try
      {
        item.putScaledWithErrorCode(dval[idx], error);
      }
      catch (Exception e)
      {
        System.out.println(this + ", " + e);
      }
    }
  }


  public void putTimeValue()
  {
    // Put the number of seconds elapsed since the last good
    // air flow reading to the delta time reading.

    if(deltaSecondsReading != null)
    {
      // Whole seconds, truncated: 95700 ms since timeOfLastRead gives 95.
      long delta = (System.currentTimeMillis() - timeOfLastRead) / 1000L;
      Double dsecs = new Double(delta);
      try
      {
        deltaSecondsReading.putScaledWithErrorCode(dsecs, 0);
      }
      catch (Exception e)
      {
        System.out.println(this + ", " + e);
      }
    }
  }


  // Handle activation and shutdown

  public void clientActivation ()
  {
    ++numActivation;
  }

  public void clientTermination ()
  {
    ++numTermination;
    shutdownInProgress = true;
  }

  public String clientStatistics()
  {
    return reportStatistics();
  }

  /**
   * The stats flag appends reportStatistics, which itself increments numReportStatistics. The
   * entries flag appends the repository listing of thisClient, passing details for all three
   * detail arguments, and is skipped when no instance has been built.
   */
  public static String dumpPools(boolean ping, boolean clock, boolean periodic,
    boolean empty, boolean entries, boolean stats, boolean troubles,
    boolean details)
  {
    StringBuffer returnBuffer = new StringBuffer();

    returnBuffer.append(
      "OpenAccessClient Crtemp[entries][details][stats][ping][clock][periodic][empty]:");

    if (stats)
    {
      returnBuffer.append("\r\n" + reportStatistics());
    }

    if (entries && thisClient != null)
    {
      returnBuffer.append(
        "\r\n"
        + thisClient.getClientRepository().listEntries(true, details, details,
        details));
    }

    returnBuffer.append("\r\n");
    return returnBuffer.toString();
  }


  /**
   * Increments its own counter first, so the reported numReportStatistics includes this call.
   */
  public static String reportStatistics()
  {
    ++numReportStatistics;
    StringBuffer returnBuffer = new StringBuffer();

    returnBuffer.append("\r\nOpenAccessClientStub Crtemp:");

    if (numStub != 0)
    {
      returnBuffer.append("\r\n\tnumStub: "
      + numStub);
    }

    if (numDownloadComplete != 0)
    {
      returnBuffer.append("\r\n\tnumDownloadComplete: "
      + numDownloadComplete);
    }

    if (numActivation != 0)
    {
      returnBuffer.append(
        "\r\n\tnumActivation: "
        + numActivation);
    }

    if (numTermination != 0)
    {
      returnBuffer.append(
        "\r\n\tnumTermination: "
        + numTermination);
    }

    if (numReportStatistics != 0)
    {
      returnBuffer.append(
        "\r\n\tnumReportStatistics: "
        + numReportStatistics);
    }
    return returnBuffer.toString();
  }

  // Handle writability of data items.

  public int afterUserSettingData(OpenAccessClientData clientData,
    WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp)
  {
    if (classBugs)
    {
      System.out.println("Crtemp after user setting: " + clientData);
    }
    // Returns 0 for every setting and changes no slot state.
    return 0;
  }

  public void shutdown()
  {
    // Writes a closing entry to the client log obtained in the constructor.
    clientLog.finalReport(
      "Crtemp shutting down");
  }

  public static boolean isClassBugs()               {return classBugs;}
  public static void    setClassBugs(boolean onOff) {classBugs = onOff;}
}
