/*
 * Scrapes a weather web page once a minute and publishes each labelled value as the reading of a
 * G: device. clientDownloadComplete builds a map from page label text to repository entries and
 * scrapes once. After that, each DeltaTimeEvent tick runs update, which scrapes again, marks all
 * devices in error and mails one alert when no good scrape has happened for an hour, and flags
 * devices not set within an hour as stale. scrapeWeatherPage strips the HTML tags and pairs each
 * label with the next numeric fragment.
 */
package gov.velvetro.controls.daq.oac.clients.weathr;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;

/** 
 * Scrapes a weather web page every minute and publishes its values as readings of G: devices.
 */
public class Weathr extends OpenAccessClientStub implements DataEventObserver {
  /**
   * Latest constructed instance; clientDownloadComplete takes its repository from it, and the
   * static dump and debug methods read it.
   */
  static Weathr thisClient = null;
  boolean classBugs = false;
  /**
   * Time of the last scrape that left no label without a value; it is 0 until one succeeds, which
   * makes the hour test in update fail from the start and selects the no-scrapes alert text.
   */
  long lastScrapeTime = 0;
  /**
   * Set after an alert so a long outage sends one mail; cleared once a scrape within the hour is
   * seen.
   */
  boolean alerted = false;
  // scrape once a minute
  DeltaTimeEvent scrapeEvent = new DeltaTimeEvent(60000);
  /**
   * Maps lowercase page label text to its device entry; scrapes, error marking and rebuilds all
   * lock it.
   */
  HashMap<String, OpenAccessClientReadingSettingData> wDevices = new HashMap <String, OpenAccessClientReadingSettingData>(); 
  public Weathr(OpenAccessClient client) { 
    super(client);
    thisClient = this;
    scrapeEvent.addObserver(this);
  }
  public static Weathr getWeathr() { return new Weathr(OpenAccessHost.getClient("WEATHR")); }
  /**
   * Rebuilds the label map on each download, then scrapes at once instead of waiting for the next
   * tick; if that throws, every device gets DAE_SYNCH_PENDING.
   */
  public void clientDownloadComplete(boolean realtime) {
    System.out.println("WEATHR: client download");
    int flag = 12;
    OpenAccessClientDataRepository repository = thisClient.getClientRepository();
    synchronized (wDevices) {
      wDevices.clear();

      // Keys must be lowercase and trimmed to match how scrapeWeatherPage normalises page text.
      wDevices.put("temperature", (OpenAccessClientReadingSettingData)repository.getClientData("G:OUTTMP", flag));
      wDevices.put("wind chill", (OpenAccessClientReadingSettingData)repository.getClientData("G:WCHILL", flag));
      wDevices.put("heat index", (OpenAccessClientReadingSettingData)repository.getClientData("G:HEATIX", flag));
      wDevices.put("dew point", (OpenAccessClientReadingSettingData)repository.getClientData("G:DEWPNT", flag));
      wDevices.put("rel. humidity", (OpenAccessClientReadingSettingData)repository.getClientData("G:HUMID", flag));
      wDevices.put("barometric pressure", (OpenAccessClientReadingSettingData)repository.getClientData("G:BPRESS", flag));
      wDevices.put("wind direction", (OpenAccessClientReadingSettingData)repository.getClientData("G:WINDIR", flag));
      wDevices.put("wind speed", (OpenAccessClientReadingSettingData)repository.getClientData("G:WINDSP", flag));
      wDevices.put("wind gust", (OpenAccessClientReadingSettingData)repository.getClientData("G:WINDGU", flag));
      wDevices.put("solar radiation", (OpenAccessClientReadingSettingData)repository.getClientData("G:SOLRAD", flag));
      wDevices.put("precip. (current hour)", (OpenAccessClientReadingSettingData)repository.getClientData("G:PRECUR", flag));
      wDevices.put("precip. (previous 24)", (OpenAccessClientReadingSettingData)repository.getClientData("G:PREP24", flag));
    }
    
    try {
      scrapeWeatherPage();
    } catch(Exception e) {
      setDevicesToError(AcnetErrors.DAE_SYNCH_PENDING);
      e.printStackTrace();
    }
    
    
  }
 /**
  * A scrape failure is only printed here; the hour test below then decides the error state.
  */
 public void update(DataEvent arg0, DataEvent arg1) {
   System.out.println("WEATHR: update event fired");
   try {
     long curTime = System.currentTimeMillis();
     
     try {
       scrapeWeatherPage();
     } catch (Exception e) {
       e.printStackTrace();
     }
     // No good scrape for over an hour (3,600,000 ms) puts every device in DAE_SYNCH_PENDING. The
     // stale loop runs after, so a device last set over an hour ago ends with OAFC_STALE.
     if(curTime - lastScrapeTime > 3600000) {
       setDevicesToError(AcnetErrors.DAE_SYNCH_PENDING);
       if(!alerted) {
         scrapeFailAlert();
         alerted=true;
       }
     } else {
       alerted = false;
     }
     synchronized (wDevices) {
       // flag devices not set within the last hour
       for(OpenAccessClientReadingSettingData dev: wDevices.values()) {
         if(curTime - dev.getLastSet().getTime() > 3600000) {
           dev.setDeviceError(AcnetErrors.OAFC_STALE);
         }
       }
     }
     
     
   } catch(Exception e) {
     e.printStackTrace();
   }
 }
 /**
  * The message text gives the last good scrape time, or says there were none while lastScrapeTime
  * is 0.
  */
 void scrapeFailAlert() {
   System.out.println("WEATHR: scrape fail alert");
     TextMessage failMessage = new TextMessage("weather-alerts@mail.example");
  failMessage.setSubject(getClient().getServiceClientName() + " Oac Scrape Problems");
  if (lastScrapeTime == 0) {
    failMessage.setMessageText("No successful scapes");
  } else { 
      failMessage.setMessageText("Last succesfull scrape was " + (new Date(lastScrapeTime)));
  }
  failMessage.send();
}
 /**
  * Connect and read each time out after 5 seconds; lines are joined with no separator, using the
  * platform default charset.
  */
 String getContent(URL url) throws IOException {
   StringBuffer res = new StringBuffer(16384);
    URLConnection connection = url.openConnection();
    connection.setConnectTimeout(5000);
    connection.setReadTimeout(5000);
    connection.connect();
    InputStream inputStream = connection.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String inputLine;

    while ((inputLine = reader.readLine()) != null) {
      res.append(inputLine);
    }
    inputStream.close();
    
    return res.toString();
  }
  void setDevicesToError(int errorCode) {
    synchronized(wDevices) {
      for(OpenAccessClientReadingSettingData dev: wDevices.values()) {
        dev.setDeviceError(errorCode);
      }
    }
  }
 /**
  * Pairs each label fragment with the next fragment that parses as a number: "Wind Speed" then
  * "12" puts 12.0 into G:WINDSP, and "1,013" becomes 1013.0 once commas are removed. A fragment
  * that fails to parse keeps the label pending, so later text can supply the value.
  */
 void scrapeWeatherPage() throws Exception {
   System.out.println("WEATHR: Scraping weather page @ " + new Date());
   boolean bad = false;
   NumberFormatException nfe = null;
   OpenAccessClientReadingSettingData curDev = null;
    String html = getContent(new URL("https://weather-station.example/weather.html"));
    // strip the tags; a label text is followed by its value text
    String[] htmlArray = html.split("<[^>]*>", 0);
    
    if(classBugs) System.out.println(html);
    
    synchronized (wDevices) {
      for(int i = 0; i < htmlArray.length; i++) {
        String newTest = htmlArray[i].trim().toLowerCase();
        // A new label while one is pending marks the scrape bad, so lastScrapeTime is not
        // advanced, and the last parse failure, if any, is printed; a label still pending at page
        // end does not.
        if(wDevices.get(newTest) != null) {
          if(curDev != null) {
            // previous label never got a value
            bad = true;
            if(nfe != null) nfe.printStackTrace();
          }
          curDev = wDevices.get(newTest);
        } else if ((!newTest.isEmpty())){
          if(classBugs) System.out.println(newTest);
          
          if(curDev != null ) {
            try {
              String newVal = newTest.replaceAll(",", "");
              // Writes the value with error code 0; clearing curDev means only the first number
              // after a label is taken.
              curDev.putScaledWithErrorCode(new Double(newVal), 0);
              curDev = null;
            } catch(NumberFormatException e) {
              nfe = e;
            }
          }
        }
      }
    }
    if(!bad)
      lastScrapeTime = System.currentTimeMillis();
    System.out.println("WEATHR: Scrape complete @ " + new Date());
  }

  public static String dumpPools(boolean stub, boolean downloadPool, boolean terminationPool, boolean activationPool,
      boolean objs, boolean stats, boolean errors, boolean debug) {
    StringBuffer result = new StringBuffer();
    result.append("OpenAccessClient Weathr[entries][details][stats]:");
    if (stats) {
      result.append("\n" + reportStatistics());
    }
    if (objs && (thisClient != null)) {
      result.append("\n" + thisClient.getClientRepository().listEntries(true, debug, debug, debug));
    }
    result.append("\n");
    return result.toString();
  }
  /**
   * Reports only the last good scrape time; before any success it shows the time for 0
   * milliseconds since the epoch.
   */
  public static String reportStatistics() {
    StringBuffer result = new StringBuffer();
    result.append("Report Statistics:\n\n");
    result.append("Last successful scape: ");
    result.append(new Date(thisClient.lastScrapeTime).toString());
    result.append("\n");
    return result.toString();
  }
  /**
   * classBugs is an instance field, so these static accessors act on the latest constructed
   * client.
   */
  public static boolean isClassBugs() { return thisClient.classBugs; }
  public static void setClassBugs(boolean bugs) { thisClient.classBugs = bugs; }
}
