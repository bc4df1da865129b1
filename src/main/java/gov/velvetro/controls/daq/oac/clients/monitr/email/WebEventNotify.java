/*
 * Turns database-defined subscriptions into notifications. When a data event fires or an alarm
 * message arrives, it reads the devices each subscriber asked for and sends the values by mail or
 * as an HTTP GET. reInitialize rebuilds the static pools of WhenWatch triggers, contact types and
 * WebEventNotifyEntry subscriptions. A firing WhenWatch calls getWhenList and then
 * dispatchWhenWatch, while dispatchAeolusRequest matches alarms against OnAlarmEvent device lists.
 * Entries that need acknowledgement start a timer, and it mails their backup contacts unless a
 * reply found by checkEmailForAcks reaches deliverAck first. The constructor must run before any
 * static dispatch, because inner objects are built through thisWebEventNotify.
 */
package gov.velvetro.controls.daq.oac.clients.monitr.email;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.db.DeviceInfo;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.OnceImmediateScalar;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetFormats;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.proto.Dbnews;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class WebEventNotify implements DbServer.Constants, DeviceDatabaseListObserver, DataEventObserver
{
  /**
   * Debug switch read by nearly every method; when true, parsing, dispatch and DAQ steps print
   * their inputs and results to the console.
   */
  private static boolean classBugs = false;

  /**
   * Collects problems found while reInitialize loads the tables, one blank-line-separated
   * paragraph each. At the end of a pass it is mailed through Monitor.alertEngineMail if it is
   * non-empty, and reportStatistics shows it until the next pass or clearStatistics replaces it.
   */
  private static StringBuffer managerComplaints =
    new StringBuffer();

  /**
   * Live subscriptions; a WebEventNotifyEntry adds itself here only when its trigger validated.
   * Adding, clearing and the scans in getWhenList, dispatchAeolusRequest, dumpPools and deliverAck
   * all synchronize on this list itself, because timer, alarm and mail threads reach it
   * concurrently.
   */
  private static LinkedList<WebEventNotifyEntry> webEventNotifyEntries =
    new LinkedList<WebEventNotifyEntry>();

  /**
   * Triggers built by the WhenWatch constructor, which appends only watches whose terse string
   * parsed. It is searched by terse string, by event id and by description, and is emptied in
   * reInitialize after every watch has been cancelled.
   */
  private static LinkedList<WhenWatch> watchedEvents =
    new LinkedList<WhenWatch>();

  /**
   * Filled by the ContactType constructor as reInitialize reads monitor_contact_types; Contact
   * objects resolve their type through getContactType, so this list must be loaded before any
   * entry is built.
   */
  private static LinkedList<ContactType> contactTypes =
    new LinkedList<ContactType>();

  /**
   * Shared by every DAQ job that collectWhat starts; it is static, so the newest constructor call
   * decides which user all entries read as.
   */
  private static DaqUser daqUser;
  /**
   * Marker that emailEventNotification writes before the group id in both subject and body; the
   * mailbox scans look for it to find which group a reply acknowledges.
   */
  private static final String idLabel = "ID:";
  
  private static String fromAddress =
    "notify-service@lab.example";

  private static String smtpHost =
    "smtp.lab.example";

  private static String fromName =
    "WebEventNotify";

  /**
   * Timer firing at a 60000 ms interval; the outer update treats it as the cue to scan the mail
   * spool for acknowledgements.
   */
  private static DeltaTimeEvent monitorEmailEvent =
    new DeltaTimeEvent(60000L);

  /**
   * Diagnostic counters below, each printed by reportStatistics only while non-zero.
   * clearStatistics resets only part of them: numNotifyBackupContacts, the alarm-message,
   * database-delete, missing-index and report counters keep counting across clears.
   */
  private static int numNotifyBackupContacts = 0;
  private static int numIsValidWhenTitle = 0;

  private static int numReInitialize = 0;

  private static int numGetWhenList = 0;

  private static int numDispatchWhenWatch = 0;
  
  private static int numDispatchWhenWatchFirstWhat = 0;

  private static int numDispatchWhenWatchFirstWhatMatch = 0;

  private static int numDispatchWhenWatchElse = 0;

  private static int numWebEventNotifyEntry = 0;

  private static int numWebEventNotifyEntryInvalid = 0;

  private static int numWebEventNotifyEntryCollectWhat = 0;

  private static int numWebEventNotifyEntryCollectWhatSetting = 0;

  private static int numWebEventNotifyEntryCollectWhatError = 0;

  /**
   * Holds an ACNET status: reading stores the failing status here, while setting and the alarm and
   * status callbacks increment it instead. reportStatistics prints its low 16 bits in hex.
   */
  private static int lastWebEventNotifyEntryCollectWhatError = 0;

  private static int numWebEventNotifyEntryCollectWhatAnalogAlarm = 0;

  private static int numWebEventNotifyEntryCollectWhatDigitalAlarm = 0;

  private static int numWebEventNotifyEntryCollectWhatDigitalStatus = 0;

  private static int numWebEventNotifyEntryCollectWhatReading = 0;

  private static int numWebEventNotifyEntryCollectWhatException = 0;

  private static int numWebEventNotifyEntryCollectWhatJobException = 0;

  private static int numWebEventNotifyEntryEmailSent = 0;

  private static int numWebEventNotifyEntryEmailAddressException = 0;

  private static int numWebEventNotifyEntryEmailMessagingException = 0;

  private static int numWebEventNotifyEntryEmailUnsupportedEncodingException = 0;

  private static int numWebEventNotifyEntryCollectWhatJobStop = 0;

  private static int numContactType = 0;

  private static int numWhenWatch = 0;
  private static int numWhenWatchUpdate = 0;
  private static int numWhenWatchCancel = 0;
  private static int numWhenWatchDataEventFactoryException = 0;

  private static int numHttpGetContent = 0;

  private static int numHttpBadReturnCode = 0;

  private static int numHttpException = 0;

  private static int numAeolusUpdate = 0;
  private static int numAeolusUpdateIgnored = 0;
  private static int numAeolusUpdateDispatched = 0;

  /**
   * Failures of the mailbox scan; the first five consecutive failures each send an alert mail.
   * Only a successful IMAP pass resets it to zero.
   */
  private static int numCheckEmailExceptions = 0;
  
  /**
   * Event times of the most recent alarm message seen, ignored for cooldown and dispatched, as set
   * by OnAlarmEvent.queueAeolusUpdate.
   */
  private static Date lastAeolusUpdate = null;
  private static Date lastAeolusUpdateIgnored = null;
  private static Date lastAeolusUpdateDispatched = null;

  private static int numOnAlarmEvent = 0;

  private static int numAeolusMessageInvalidTypecode = 0;

  private static int numAeolusMessageNoDispatch = 0;

  private static int numAddAlarmDatabase = 0;

  private static int numDatabaseDeleteAnalog = 0;
  private static int numDatabaseDeleteDigital = 0;

  private static int numMissingDeviceIndex = 0;
  private static int numMissingPropertyIndex = 0;

  private static int numNotExistDeviceIndex = 0;
  private static int numNotExistPropertyIndex = 0;

  private static int numReportStatistics = 0;

  private static Date lastClearedStatistics = null;

  /**
   * Newest instance, set in the constructor. Static code needs it to create OnAlarmEvent inner
   * objects and to call dispatchWhenWatch, and dispatchAeolusRequest returns at once while it is
   * null.
   */
  private static WebEventNotify thisWebEventNotify = null;

  /**
   * Key set of alarm properties used by loaded subscriptions, filled from WhatDaq.getDiPi with the
   * key stored as its own value. deviceDatabaseListChange looks entries up with the key (property
   * << 24) | device index.
   */
  private static HashMap<Integer, Integer> alarmDatabaseDeleteWatch =
    new HashMap<Integer, Integer>();

  /**
   * Text of the last deleted-device alert mail; an alert goes out only when the new text differs,
   * and a row whose devices all resolve sets this back to null.
   */
  private static String lastDatabaseDeletedComplaint = null;

  /**
   * 300000 ms delay armed by deviceDatabaseListChange after a watched alarm property disappears;
   * when it fires, the outer update reloads everything once.
   */
  private DataEvent databaseDeleteEvent =
    new DeltaTimeEvent(300000L);
  
  /**
   * State event on V:MONITR with state number 4; the outer update reloads the tables when the
   * reported state is 1 or 3.
   */
  private DataEvent eventNotifyStateEvent = new StateEvent("V:MONITR", (byte) 4);

  /**
   * When true, email sends only to one fixed developer address and prints everything else instead
   * of sending it.
   */
  private boolean isUnderTest;

  /**
   * Provides the per-device number format that reading and setting apply to scaled values.
   */
  private final transient ReadSetFormats      rsf = new ReadSetFormats();

  /**
   * Stores du and this instance into statics, so a second instance silently takes over all static
   * dispatch. It registers for database edits, the V:MONITR state event and the mail timer, but
   * loads no subscriptions; reInitialize must be called, or the state event must fire, before
   * anything is watched.
   */
  public WebEventNotify(DaqUser du, boolean isUnderTest)
  {
    daqUser = du;
    thisWebEventNotify = this;
    this.isUnderTest = isUnderTest;
    MulticastNews.addDatabaseEditObserver(this);
    
    eventNotifyStateEvent.addObserver(this);
    monitorEmailEvent.addObserver(this);
  }

  /**
   * Rebuilds all state from four queries in this order: alarm devices by subscription id,
   * monitor_events into WhenWatch objects, contact types, then monitor_what rows into entries.
   * Contact types must precede the entries because each Contact looks up its type while an entry
   * is built. Each query has its own try block, so one failing table still lets the later ones
   * load, but an exception inside a loop drops that table's remaining rows.
   */
  public void reInitialize()
  {
    // The delete watch and its count start empty; the alarm branch below refills them with the
    // properties that still resolve.
    this.alarmDatabaseDeleteWatch.clear();
    this.numAddAlarmDatabase = 0;

    // Shared by every alarm row of this pass and never reset between rows, so the text compared
    // after each row includes the messages from earlier rows.
    StringBuffer devicesNotAdded = new StringBuffer();
    
    /*
    select
      monitor_what_id,
      device 
    from 
      monitor_alarm
    order by 
      monitor_what_id
    */

    HashMap<Integer,LinkedList<String>> alarmDeviceMap =
      new HashMap<Integer,LinkedList<String>>();

    ResultSet alarmRs = null;
    try
    {
      alarmRs = DbServer.getDbServer("adbs").executeQuery("select " +
                                                              "monitor_what_id, " +
                                                              "device " +
                                                            "from " +
                                                              " appowner.monitor_alarm " +
                                                            "order by " +
                                                              "monitor_what_id "
      );
      while(alarmRs.next())
      {
        int monitor_what_id = alarmRs.getInt(1);
        // Names are upper-cased and trimmed so that the built terse string and its device array
        // hold one spelling for each name.
        String device = alarmRs.getString(2).toUpperCase().trim();
        LinkedList<String> deviceList = alarmDeviceMap.get(monitor_what_id);
        if(deviceList == null)
        {
          deviceList = new LinkedList<String>();
          alarmDeviceMap.put(monitor_what_id, deviceList);
        }

        deviceList.add(device);
      }
      alarmRs.close(); alarmRs = null;
    }
    catch(Exception e)
    {
      System.out.println("WebEventNotify, appowner.monitor_alarm " + e);
      e.printStackTrace();
    }
    
    // Reset so the mail sent at the end of this pass reports only this pass.
    this.managerComplaints = new StringBuffer();
    
    ++this.numReInitialize;

    // Cancelling detaches each watch from its DataEvent, so the old events stop calling update
    // before the pool is cleared.
    Iterator<WhenWatch> whenWatchIter = WebEventNotify.watchedEvents.iterator();
    while(whenWatchIter.hasNext())
      whenWatchIter.next().cancel();
    
    while(whenWatchIter.hasNext())
      whenWatchIter.next().cancel();

    // Taken because alarm, timer and mail threads may be iterating the entry list at the same
    // moment.
    synchronized(WebEventNotify.webEventNotifyEntries)
    {
      WebEventNotify.webEventNotifyEntries.clear();
    }
    WebEventNotify.watchedEvents.clear();
    WebEventNotify.contactTypes.clear();

    /* 
    select
      monitor_event_id,
      monitor_event_name,
      monitor_event_string 
    from 
      monitor_events
    */
    int monitor_event_id = 0;
    // Kept outside the try so the catch can name the event row that failed; an exception ends this
    // loop, leaving the remaining monitor_events rows unloaded.
    String monitor_event_name = null;
    String monitor_event_string = null;
    ResultSet eventRs = null;
    try
    {
      eventRs = DbServer.getDbServer("adbs").executeQuery("select monitor_event_id, monitor_event_name, monitor_event_string from appowner.monitor_events");
      while(eventRs.next())
      {
        monitor_event_id = eventRs.getInt(1);
        monitor_event_name = eventRs.getString(2);
        // Lower-cased before use as a terse string. getWhenWatch returns an existing watch with
        // the same terse string, so two rows naming one event share a watch that keeps the first
        // row's id and name.
        monitor_event_string = eventRs.getString(3).toLowerCase();

        getWhenWatch(monitor_event_id,
                     monitor_event_name,
                     monitor_event_string);
      }
      eventRs.close(); eventRs = null;
    }
    catch(Exception e)
    {
      this.managerComplaints.append("bad WhenWatch, id: " + monitor_event_id +
                                    ", name: " + monitor_event_name + ", terseString: " + monitor_event_string + "\n\n");
      System.out.println("WebEventNotify, appowner.monitor_events " + e);
      e.printStackTrace();
    }

    /*
    select
      contact_type_id, 
      contact_type_name,
      text_message 
    from 
      monitor_contact_types
    */
    int contact_type_id = 0;
    String contact_type_name = null;
    boolean text_message = false;
    ResultSet contactTypeRs = null;
    try
    {
      contactTypeRs = DbServer.getDbServer("adbs").executeQuery("select contact_type_id, contact_type_name, text_message from appowner.monitor_contact_types");
      while(contactTypeRs.next())
      {
        contact_type_id = contactTypeRs.getInt(1);
        contact_type_name = contactTypeRs.getString(2);
        // Any non-zero column value means a text-message type.
        text_message = contactTypeRs.getInt(3) != 0;

        // The constructor appends itself to contactTypes, so the result needs no variable.
        new ContactType(contact_type_id,
                        contact_type_name,
                        text_message);
      }
      contactTypeRs.close(); contactTypeRs = null;
    }
    catch(Exception e)
    {
      this.managerComplaints.append("bad ContactType, id: " + contact_type_id +
                                    ", name: " + contact_type_name + ", isTextMessage: " + text_message + "\n\n");
      System.out.println("WebEventNotify, appowner.monitor_contact_types " + e);
      e.printStackTrace();
    }

    /*
    select
      contact_id,
      on_what,
      do_what,
      date_add,
      date_delete,
      suspend,
      monitor_what_id,
      throttle,
      acknowledge,
      ack_time,
      ack_backup,
      group_id
    from 
      monitor_what
    */

    String on_what = null;
    String do_what = null;
    String whenTitle = null;
    Timestamp date_add = null;
    Timestamp date_delete = null;
    int suspend = 0;
    int monitor_what_id = 0;
    int cooldown = 0;
    // Counts down from -1, giving every watch created from an inline Date or raw event string its
    // own negative id.
    int nextTempEvent = -1;
    boolean acknowledge = false;
    int ack_time = 0;
    String ack_backup = null;
    int group_id = 0;
    Contact contact = null;
    ResultSet whatRs = null;
    try
    {
      whatRs = DbServer.getDbServer("adbs").executeQuery("select " +
                                                             "contact_id, " +
                                                             "on_what, " +
                                                             "do_what, " +
                                                             "date_add, " +
                                                             "date_delete, " +
                                                             "suspend, " +
                                                             "monitor_what_id, " + 
                                                             "throttle, " + 
                                                             "acknowledge, " +
                                                             "ack_time, " +
                                                             "ack_backup, " +
                                                             "group_id " +
                                                          "from " +
                                                             "appowner.monitor_what");
      while(whatRs.next())
      {
        // Suspended rows and rows with a delete date are skipped before any Contact queries run.
        date_delete = whatRs.getTimestamp(5);
        suspend = whatRs.getInt(6);
        if(suspend != 0 || date_delete != null)
          continue;

        // Runs two more queries per row, against monitor_contacts and monitor_employee.
        contact = new Contact(whatRs.getInt(1));
        on_what = whatRs.getString(2);
        monitor_what_id = whatRs.getInt(7);
        cooldown = whatRs.getInt(8);
        acknowledge = whatRs.getBoolean(9);
        ack_time = whatRs.getInt(10);
        ack_backup = whatRs.getString(11);
        group_id = whatRs.getInt(12);

        // Default title; the Date, alarm, event-id and raw-string branches below each replace it.
        whenTitle = on_what;
        OnAlarmEvent onAlarmEvent = null;
        boolean validWhat = false;

        // on_what takes four forms, tried in turn: Date(...) schedules, AnalogAlarm or
        // DigitalAlarm device lists, a numeric monitor_events id, and finally a raw event string
        // for DataEventFactory.
        if(!on_what.startsWith("AnalogAlarm") && !on_what.startsWith("DigitalAlarm"))
        {
          // It is an event
          if(on_what.startsWith("Date("))
          {
            try
            {
              // The milliseconds are quoted with ' and the repeat string follows ';'
              StringTokenizer date_token = new StringTokenizer(on_what, "'");
              // For a value such as Date('5000');repeatDaily, splitting on quotes gives Date(,
              // 5000, );repeatDaily, so the second token is the millisecond value; splitting on
              // ';' then gives repeatDaily as the second token.
              date_token.nextToken();
              String dateMs = date_token.nextToken();

              StringTokenizer interval_token = new StringTokenizer(on_what, ";");
              interval_token.nextToken();
              String repeat = interval_token.nextToken();

              Date date = new Date(Long.parseLong(dateMs));
              // A one-shot time that has already passed can never fire, so the row is reported and
              // dropped.
              if(repeat.equals("repeatNone") && date.getTime() < System.currentTimeMillis())
              {
                this.managerComplaints.append("Absolute time has passed and no repeats: " + contact +", " + on_what + "\n" + date.toString() + "\n\n");
                continue;
              }
            
              validWhat = true;
              // The rewritten form, the Date.toString() text plus ';' plus the repeat word,
              // becomes the watch description and the entry title. WhenWatch.update later splits
              // it at ';' to recover the repeat word.
              on_what = date.toString() + ";" + repeat;
              whenTitle = on_what;
              
              // Moves a past start forward to the first repeat after now; times still in the
              // future come back unchanged.
              date = 
                alignAbsoluteTimeEvent(false, date, repeat);
              DataEvent dataEvent = new AbsoluteTimeEvent(date);
              if(classBugs)
                System.out.println("AbsoluteTimeEvent: " + dataEvent);

              if(classBugs)
                System.out.println("terseString: " + dataEvent.toTerseString());
              
              if(classBugs)
                try
                {
                  System.out.println("DEF: " + DataEventFactory.stringToEvent(dataEvent.toTerseString()));
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }

              // The watch's description is the rewritten on_what, and the entry's whenTitle
              // matches it, so isValidWhenTitle accepts the entry.
              getWhenWatch(nextTempEvent--, on_what, dataEvent.toTerseString());
            }
            catch(Exception e)
            {
              // An exception before validWhat is set leaves the row to the numeric and raw-string
              // parsers below.
              e.printStackTrace();
            }
          }
        }
        else // It is an AnalogAlarm or DigitalAlarm
        {
          // data type of the alarm property: 1 analog, 5 digital
          int dtType = 1;
          // The same number serves as the property when probing each device below, so each probe
          // checks the property this subscription will be alerted on.
          if(on_what.startsWith("DigitalAlarm"))
            dtType = 5;
          
          // Builds a terse string from the table's device names; for AnalogAlarm with devices A
          // and B it becomes AnalogAlarm(A,B). The title is fixed as AlarmMonitor for every alarm
          // row.
          StringBuffer db_what = new StringBuffer();
          db_what.append(on_what);
          db_what.append('(');
          whenTitle = "AlarmMonitor";
          
          LinkedList<String> deviceList = alarmDeviceMap.get(monitor_what_id);
          // A subscription with no monitor_alarm rows cannot match any alarm, so it is logged and
          // skipped.
          if(deviceList == null)
          {
            System.out.println("no device names for " + on_what + ", id: " + monitor_what_id);
            continue;
          }

          int devicesRemaining = deviceList.size();

          for(String device : deviceList)
          {
            db_what.append(device);
            
            // Adds a separator after every name but the last.
            if(--devicesRemaining > 0)
              db_what.append(',');

            // A positive index means the name is known; the property is then probed through a
            // one-device DAQ item, and a non-zero error counts as a missing property.
            int diToCheck = DeviceNameIndex.deviceNameToIndex(new DeviceRequest(device).getDeviceName());
            if(diToCheck > 0)
            {
              AcceleratorDevicesItem ads = new AcceleratorDevicesItem();
              ads.addDevice(new AcceleratorDevice(diToCheck, dtType, 0, 0));
              WhatDaq whatDaq = (WhatDaq)ads.whatDaqs(0, null, null).get(0);
              if(whatDaq.getError() != 0)
              {
                ++this.numMissingPropertyIndex;
                String msg = "WebEventNotify, property missing " + on_what +
                             " for device " + device + "(" + contact + ")";
                devicesNotAdded.append(msg + "\n");
              }
              else
              {
                ++WebEventNotify.numAddAlarmDatabase;
                // Remembers the property so that its later removal from the device database
                // triggers a reload.
                this.alarmDatabaseDeleteWatch.put(whatDaq.getDiPi(), whatDaq.getDiPi());
              }
            }
            else
            {
              ++this.numMissingDeviceIndex;
              String msg = "WebEventNotify, device index missing " + on_what +
                           " for device " + device;
              devicesNotAdded.append(msg + "\n");
            }
          }

          // An alert goes out only when the accumulated text differs from the last one mailed, so
          // an unchanged set of missing devices is reported once, across rows and across passes.
          if(devicesNotAdded.length() != 0)
          {
            System.out.println(devicesNotAdded.toString());

            if (lastDatabaseDeletedComplaint == null ||
                !devicesNotAdded.toString().equals(lastDatabaseDeletedComplaint))
            {
              lastDatabaseDeletedComplaint = devicesNotAdded.toString();
              // Goes to a fixed developer recipient list, not to the subscriber.
              TextMessage tm = new TextMessage("developer1@lab.example;developer2@lab.example");
              tm.setSubject("WebEventNotify, deleted devices");
              tm.setMessageText(lastDatabaseDeletedComplaint);
              tm.send();
            }
          }
          else
          {
            lastDatabaseDeletedComplaint = null;
          }
         
          db_what.append(')');
          on_what = db_what.toString();
          try
          {
            // The AnalogAlarm or DigitalAlarm prefix routes the factory to its OnAlarmEvent
            // branch; it returns null if tokenizing fails, and validWhat then stays false.
            onAlarmEvent = (OnAlarmEvent)webDataEventFactoryDotStringToEvent(db_what.toString());
            if(onAlarmEvent != null)
            {
              validWhat = true;
              if(classBugs)
                System.out.println("OnAlarmEvent: " + onAlarmEvent);
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }

        if(!validWhat)
        {
          // Might be a monitor_event
          try
          {
            // Integer.decode accepts decimal, 0x hexadecimal or leading-zero octal. The id must
            // belong to a monitor_events row loaded above, and the entry then takes over that
            // event's terse string and name.
            int eventId = Integer.decode(on_what).intValue();
            WhenWatch event = getWhenWatch(eventId);
            
            if(event != null)
            {
              on_what = event.dataEvent.toTerseString();
              whenTitle = event.description;
              validWhat = true;
            }
            else
            {
              System.out.println("WebEventNotify, cannot find event id " + eventId + " from " + on_what);
              // A null on_what makes the toLowerCase call in the next fallback throw, so the row
              // ends as a Bad data event complaint.
              on_what = null;
              whenTitle = null;
            }
          }
          catch(Exception e)
          {
            // not a numeric event id
          }
        }

        // Last resort: parsing checks that the raw string is a valid event. The watch is then made
        // or reused with the string as both description and terse string, and the title comes from
        // that watch, which may carry an earlier row's description.
        if(!validWhat)
          try
          {
            on_what = on_what.toLowerCase();
            DataEventFactory.stringToEvent(on_what);
            whenTitle = getWhenWatch(nextTempEvent--, on_what, on_what).description;
            validWhat = true;
          }
          catch(Exception e)
          {
            this.managerComplaints.append("Bad data event: " + on_what + ", " + contact + "\n\n");
            continue;
          }

        // Read only after the trigger validated; whatString is the comma-separated list of devices
        // to report.
        do_what = whatRs.getString(3);
        date_add = whatRs.getTimestamp(4);

        if(!validWhat)
        {
          System.out.println("WebEventNotify, bad when: " + on_what + ", contact: " + contact);
          continue;
        }

        // The constructor registers the entry only if it is valid, and it immediately runs a
        // blocking DAQ read of its devices, so loading waits on one read per row.
        new WebEventNotifyEntry(contact,
                                on_what,
                                do_what,
                                whenTitle,
                                date_add,
                                date_delete,
                                onAlarmEvent,
                                cooldown,
                                acknowledge,
                                ack_time,
                                ack_backup,
                                group_id);
      }
      whatRs.close(); whatRs = null;
    }
    catch(Exception e)
    {
      // An exception here drops every monitor_what row after the failing one.
      this.managerComplaints.append("Database problem, see engine log file\n\n");
      System.out.println("WebEventNotify, appowner.monitor_what " + e);
      e.printStackTrace();
    }

    // Problems from all four queries go out in a single mail per pass.
    if(managerComplaints.length() > 0)
      Monitor.alertEngineMail("WebEventNotify", managerComplaints.toString());

    if(WebEventNotify.classBugs)
      System.out.println(WebEventNotify.dumpPools(true,
                                                  true,
                                                  true,
                                                  true,
                                                  true,
                                                  true,
                                                  true,
                                                  true));
  }

  /**
   * Returns an existing watch with an identical terse string, ignoring event_id and when in that
   * case, so rows naming one event share it. A new watch whose string fails to parse is returned
   * but is not added to watchedEvents.
   */
  public WhenWatch getWhenWatch(int event_id,
                                String when,
                                String stringEvent)
  {
    Iterator<WhenWatch> whenWatchIter = null;
    WhenWatch whenWatch = null;
    for(whenWatchIter = WebEventNotify.watchedEvents.iterator();
        whenWatchIter.hasNext();)
    {
      whenWatch = whenWatchIter.next();
      if(whenWatch.dataEvent.toTerseString().equals(stringEvent))
        return whenWatch;
    }

    return new WhenWatch(event_id,
                         when,
                         stringEvent);
  }
  
  /**
   * Steps a past time forward by the repeat interval until it lies strictly after now. With
   * repeatHourly, a start of 08:30 and a current time of 10:15, the steps give 09:30 and then
   * 10:30, which is returned. A future time returns unchanged; repeatNone or an unknown word
   * returns null once stepping is needed. Monthly steps use Calendar rules, so the 31st plus one
   * month becomes the last day of a shorter month, and later steps continue from that day.
   */
  public static Date alignAbsoluteTimeEvent(boolean passAbsolute,
                                            Date absolute,
                                            String repeatString)
  {
    if(absolute.getTime() > System.currentTimeMillis())
      return absolute;
    
    Calendar cal = Calendar.getInstance();
    cal.setTime(absolute);
    Calendar lastCal = cal;

    for(;;)
    {
      if(repeatString.equals("repeatHourly"))
        cal.add(Calendar.HOUR, 1);
      else if(repeatString.equals("repeatDaily"))
        cal.add(Calendar.DAY_OF_MONTH, 1);
      else if(repeatString.equals("repeatWeekly"))
        cal.add(Calendar.DAY_OF_MONTH, 7);
      else if(repeatString.equals("repeatBiWeekly"))
        cal.add(Calendar.DAY_OF_MONTH, 14);
      else if(repeatString.equals("repeatMonthly"))
        cal.add(Calendar.MONTH, 1);
      else if(repeatString.equals("repeatBiMonthly"))
        cal.add(Calendar.MONTH, 2);
      else if(repeatString.equals("repeatNone"))
        return null;
      else
      {
        System.out.println("alignAbsoluteTimeEvent, invalid repeatString: " + repeatString);
        return null;
      }

      if(cal.getTime().getTime() > System.currentTimeMillis())
      {
        if(passAbsolute)
          return lastCal.getTime();
        else
          return cal.getTime();
      }

      lastCal = cal;
    }
  }

  /**
   * Returns entries whose cooldown, in minutes, has run out and whose whenString equals when, or
   * equals the terse string of the watch titled when. With a cooldown of 5 and a last notice 4
   * minutes ago, 240000 ms is not above 300000, so the entry is skipped. A lastNotify of 0 always
   * passes. The caller owns the new list; dispatchWhenWatch empties it.
   */
  public List<WebEventNotifyEntry> getWhenList(String when)
  {
    ++numGetWhenList;
    LinkedList<WebEventNotifyEntry> whenList = new LinkedList<WebEventNotifyEntry>();

    synchronized(WebEventNotify.webEventNotifyEntries)
    {
      for(Iterator<WebEventNotifyEntry> entries =
            WebEventNotify.webEventNotifyEntries.iterator();
          entries.hasNext();)
      {
        WebEventNotifyEntry entry = entries.next();
        // Depends only on when, so each iteration gets the same value.
        String entryWhenTitle = getWhenWatchTerseString(when);
        if(classBugs)
          System.out.println("WebEventNotify, compare " + when + ", " +  entry.whenString + ", or " + entryWhenTitle);

        // Cooldown minutes are converted to milliseconds in double arithmetic; the comparison is
        // strict, so a zero cooldown still needs some time to pass.
        if((System.currentTimeMillis() - entry.lastNotify) >
           entry.cooldown * 60. * 1000.)
        {
          if(entry.whenString.equals(when) ||
             (entryWhenTitle != null && entryWhenTitle.equals(entry.whenString)))
            whenList.add(entry);
        }
        else
          entry.ackCooldownSkip += 1;
      }
    }

    return whenList;
  }

  /**
   * First watch with this id, or null; negative ids belong to watches created from inline Date or
   * raw strings.
   */
  public WhenWatch getWhenWatch(int event_id)
  {
    WhenWatch whenEvent;
    for(Iterator<WhenWatch> whenWatchIter = watchedEvents.iterator();
        whenWatchIter.hasNext();)
    {
      whenEvent = whenWatchIter.next();
      if(whenEvent.eventId == event_id)
        return whenEvent;
    }

    return null;
  }

  /**
   * Terse string of the first watch whose description equals whenTitle, which must not be null;
   * returns null when no watch matches or its event is missing.
   */
  public String getWhenWatchTerseString(String whenTitle)
  {
    WhenWatch whenWatch;
    for(Iterator<WhenWatch> whenWatchIter = watchedEvents.iterator();
        whenWatchIter.hasNext();)
    {
      whenWatch = whenWatchIter.next();
      if(whenTitle.equals(whenWatch.description))
      {
        if(whenWatch.dataEvent != null)
          return whenWatch.dataEvent.toTerseString();
        else
          return null;
      }
    }

    return null;
  }

  /**
   * True if any loaded watch has exactly this description; the entry constructor relies on it for
   * every entry that is not an alarm entry.
   */
  public boolean isValidWhenTitle(String title)
  {
    ++numIsValidWhenTitle;

    WhenWatch whenWatch;
    for(Iterator<WhenWatch> whenWatchIter = watchedEvents.iterator();
        whenWatchIter.hasNext();)
    {
      whenWatch = whenWatchIter.next();
      if(whenWatch.description.equals(title))
        return true;
    }

    return false;
  }

  /**
   * Notifies and removes every entry in the list, so callers must pass a list they own. Each
   * entry's emailCount rises and lastNotify takes the event's date, which restarts its cooldown in
   * getWhenList. The first entry's device list is read once and the result reused for later
   * entries with the same list; other entries read their own. Every mail uses whenWatch as its
   * subject.
   */
  public void dispatchWhenWatch(String whenWatch,
                                DataEvent updateEvent,
                                List<WebEventNotifyEntry>entries,
                                String devNam)
  {
    ++numDispatchWhenWatch;
    String deviceDescription = "";

    if(classBugs)
      System.out.println("WebEventNotify, dispatchWhenWatch, " +
                         whenWatch + ", dataEvent: " + updateEvent +
                         ", deviceName:" + devNam);

    // Alarm dispatch passes the device name and gets a description line from the cache; WhenWatch
    // dispatch passes null and gets none.
    if(devNam != null)
    {
      DeviceInfo devInfo = DeviceInfoCache.get(devNam);
      if(devInfo != null)
        deviceDescription = "Description: " + devInfo.description + "\n";
    }

    String nextWhat = null;
    String results = null;
    WebEventNotifyEntry notifyEntry = null;
    
    if(classBugs)
      System.out.println("WebEventNotify, dispatchWhenWatch, size: " +
                         entries.size());
    
    // The inner iterator removes every entry, so this loop body runs once for a non-empty list and
    // not at all for an empty one.
    for(;entries.size() > 0;)
    {
      nextWhat = null;
      for(Iterator<WebEventNotifyEntry> entryIter = entries.iterator(); entryIter.hasNext();)
      {
        notifyEntry = entryIter.next();
        ++notifyEntry.emailCount;
        // updateEvent must have a date; an OnAlarmEvent built from a message returns its alarm
        // time here.
        notifyEntry.lastNotify = updateEvent.getDate().getTime();

        if(nextWhat == null)
        {
          ++WebEventNotify.numDispatchWhenWatchFirstWhat;
          nextWhat = notifyEntry.whatString;
          if(classBugs)
            System.out.println("WebEventNotify, dispatchWhenWatch, firstWhat: " + 
                               nextWhat);
          
          results = notifyEntry.collectWhat(nextWhat);
        }

        if(notifyEntry.whatString.equals(nextWhat))
        {
          ++WebEventNotify.numDispatchWhenWatchFirstWhatMatch;
          if(classBugs)
            System.out.println("WebEventNotify, dispatchWhenWatch, results:\n" +
                               results + "\n\temail to: " + notifyEntry);

          notifyEntry.emailEventNotification(whenWatch, deviceDescription + results);
        }
        else
        {
          ++WebEventNotify.numDispatchWhenWatchElse;
          String otherResults = notifyEntry.collectWhat(notifyEntry.whatString);
          
          if(classBugs)
            System.out.println("WebEventNotify, dispatchWhenWatch, results:\n" +
                               otherResults + "\n\temail to: " + notifyEntry);

          notifyEntry.emailEventNotification(whenWatch, deviceDescription + otherResults);
        }

        entryIter.remove();
      }
    }
  }

  /**
   * Builds a text dump beginning with a fixed header. When webEventNotifyEntries is set it lists
   * every entry under the list lock and then every watch; when stats is set it adds
   * reportStatistics. Any exception is appended to the text, so a dump is always returned.
   */
  public static String dumpPools(boolean contactTypes,
                                 boolean contacts,
                                 boolean backupContacts,
                                 boolean webEventNotifyEntries,
                                 boolean stats,
                                 boolean whenRequests,
                                 boolean devices,
                                 boolean log)
  {
    StringBuffer buff = new StringBuffer();
    buff.append("WebEventNotify[entries][stats];");
    
    try
    {
      if(webEventNotifyEntries)
      {
        buff.append("\n\tWebEventNotifyEntries:");
        synchronized(WebEventNotify.webEventNotifyEntries)
        {
          for(Iterator<WebEventNotifyEntry> entries =
                WebEventNotify.webEventNotifyEntries.iterator();
              entries.hasNext();)
          {
            buff.append("\n\n\t" + entries.next().toString());
          }
        }
  
        buff.append("\n\n\tWhenWatch entries:");

        for(Iterator<WhenWatch> whenWatchIter = WebEventNotify.watchedEvents.iterator();
              whenWatchIter.hasNext();)
            buff.append("\n\t" + whenWatchIter.next().toString());
      }

      if(stats)
        buff.append(reportStatistics());
    }
    catch(Exception e)
    {
      buff.append("\n\tWebEventNotify.dumpPools: " + e);
    }
    
    return buff.toString();
  }

  /**
   * Prints each non-zero counter, each non-null time and any stored complaints on a tab-indented
   * line; with all of them zero or empty the result is an empty string. The last collect error
   * prints as its low 16 bits in hex, so a status of -5 shows as 0xfffb.
   */
  public static String reportStatistics()
  {
    ++WebEventNotify.numReportStatistics;
    
    StringBuffer buff = new StringBuffer();

    if(WebEventNotify.numNotifyBackupContacts != 0)
      buff.append("\n\tnumNotifyBackupContacts: " + WebEventNotify.numNotifyBackupContacts);

    if(WebEventNotify.numIsValidWhenTitle != 0)
      buff.append("\n\tnumIsValidWhenTitle: " + WebEventNotify.numIsValidWhenTitle);
 
    if(WebEventNotify.numReInitialize != 0)
      buff.append("\n\tnumReInitialize: " + WebEventNotify.numReInitialize);

    if(WebEventNotify.numGetWhenList != 0)
      buff.append("\n\tnumGetWhenList: " + WebEventNotify.numGetWhenList);
 
    if(WebEventNotify.numDispatchWhenWatch != 0)
      buff.append("\n\tnumDispatchWhenWatch: " + WebEventNotify.numDispatchWhenWatch);
 
    if(WebEventNotify.numDispatchWhenWatchFirstWhat != 0)
      buff.append("\n\tnumDispatchWhenWatchFirstWhat: " + WebEventNotify.numDispatchWhenWatchFirstWhat);
 
    if(WebEventNotify.numDispatchWhenWatchFirstWhatMatch != 0)
      buff.append("\n\tnumDispatchWhenWatchFirstWhatMatch: " + WebEventNotify.numDispatchWhenWatchFirstWhatMatch);
 
    if(WebEventNotify.numDispatchWhenWatchElse != 0)
      buff.append("\n\tnumDispatchWhenWatchElse: " + WebEventNotify.numDispatchWhenWatchElse);
 
    if(WebEventNotify.numWebEventNotifyEntry != 0)
      buff.append("\n\tnumWebEventNotifyEntry: " + WebEventNotify.numWebEventNotifyEntry);
 
    if(WebEventNotify.numWebEventNotifyEntryInvalid != 0)
      buff.append("\n\tnumWebEventNotifyEntryInvalid: " + WebEventNotify.numWebEventNotifyEntryInvalid);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhat != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhat: " + WebEventNotify.numWebEventNotifyEntryCollectWhat);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatSetting != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatSetting: " + WebEventNotify.numWebEventNotifyEntryCollectWhatSetting);
 
    if(WebEventNotify.numWebEventNotifyEntryCollectWhatError != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatError: " + WebEventNotify.numWebEventNotifyEntryCollectWhatError);
 
    if(WebEventNotify.lastWebEventNotifyEntryCollectWhatError != 0)
      buff.append("\n\tlastWebEventNotifyEntryCollectWhatError: 0x" + Integer.toHexString(0xFFFF & WebEventNotify.lastWebEventNotifyEntryCollectWhatError));

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatAnalogAlarm != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatAnalogAlarm: " + WebEventNotify.numWebEventNotifyEntryCollectWhatAnalogAlarm);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatDigitalAlarm != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatDigitalAlarm: " + WebEventNotify.numWebEventNotifyEntryCollectWhatDigitalAlarm);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatDigitalStatus != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatDigitalStatus: " + WebEventNotify.numWebEventNotifyEntryCollectWhatDigitalStatus);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatReading != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatReading: " + WebEventNotify.numWebEventNotifyEntryCollectWhatReading);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatException != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatException: " + WebEventNotify.numWebEventNotifyEntryCollectWhatException);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatJobException != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatJobException: " + WebEventNotify.numWebEventNotifyEntryCollectWhatJobException);

    if(WebEventNotify.numWebEventNotifyEntryEmailSent != 0)
      buff.append("\n\tnumWebEventNotifyEntryEmailSent: " + WebEventNotify.numWebEventNotifyEntryEmailSent);

    if(WebEventNotify.numWebEventNotifyEntryEmailAddressException != 0)
      buff.append("\n\tnumWebEventNotifyEntryEmailAddressException: " + WebEventNotify.numWebEventNotifyEntryEmailAddressException);

    if(WebEventNotify.numWebEventNotifyEntryEmailMessagingException != 0)
      buff.append("\n\tnumWebEventNotifyEntryEmailMessagingException: " + WebEventNotify.numWebEventNotifyEntryEmailMessagingException);

    if(WebEventNotify.numWebEventNotifyEntryEmailUnsupportedEncodingException != 0)
      buff.append("\n\tnumWebEventNotifyEntryEmailUnsupportedEncodingException: " + WebEventNotify.numWebEventNotifyEntryEmailUnsupportedEncodingException);

    if(WebEventNotify.numWebEventNotifyEntryCollectWhatJobStop != 0)
      buff.append("\n\tnumWebEventNotifyEntryCollectWhatJobStop: " + WebEventNotify.numWebEventNotifyEntryCollectWhatJobStop);

    if(WebEventNotify.numWhenWatch != 0)
      buff.append("\n\tnumWhenWatch: " + WebEventNotify.numWhenWatch);

    if(WebEventNotify.numWhenWatchUpdate != 0)
      buff.append("\n\tnumWhenWatchUpdate: " + WebEventNotify.numWhenWatchUpdate);

    if(WebEventNotify.numWhenWatchCancel != 0)
      buff.append("\n\tnumWhenWatchCancel: " + WebEventNotify.numWhenWatchCancel);

    if(WebEventNotify.numWhenWatchDataEventFactoryException != 0)
      buff.append("\n\tnumWhenWatchDataEventFactoryException: " + WebEventNotify.numWhenWatchDataEventFactoryException);

    if(managerComplaints.length() != 0)
      buff.append("\n\tmanagerComplaints:\n\n" + WebEventNotify.managerComplaints.toString());

    if(WebEventNotify.numHttpGetContent != 0)
      buff.append("\n\tnumHttpGetContent: " + WebEventNotify.numHttpGetContent);

    if(WebEventNotify.numHttpBadReturnCode != 0)
      buff.append("\n\tnumHttpBadReturnCode: " + WebEventNotify.numHttpBadReturnCode);

    if(WebEventNotify.numHttpException != 0)
      buff.append("\n\tnumHttpException: " + WebEventNotify.numHttpException);

    if(WebEventNotify.numAeolusUpdate != 0)
      buff.append("\n\tnumAeolusUpdate: " + WebEventNotify.numAeolusUpdate);

    if(WebEventNotify.numAeolusUpdateIgnored != 0)
      buff.append("\n\tnumAeolusUpdateIgnored: " + WebEventNotify.numAeolusUpdateIgnored);

    if(WebEventNotify.numAeolusUpdateDispatched != 0)
      buff.append("\n\tnumAeolusUpdateDispatched: " + WebEventNotify.numAeolusUpdateDispatched);

    if(WebEventNotify.lastAeolusUpdate != null)
      buff.append("\n\tlastAeolusUpdate: " + WebEventNotify.lastAeolusUpdate);

    if(WebEventNotify.lastAeolusUpdateIgnored != null)
      buff.append("\n\tlastAeolusUpdateIgnored: " + WebEventNotify.lastAeolusUpdateIgnored);

    if(WebEventNotify.lastAeolusUpdateDispatched != null)
      buff.append("\n\tlastAeolusUpdateDispatched: " + WebEventNotify.lastAeolusUpdateDispatched);

    if(WebEventNotify.numOnAlarmEvent != 0)
      buff.append("\n\tnumOnAlarmEvent: " + WebEventNotify.numOnAlarmEvent);

    if(WebEventNotify.numAeolusMessageInvalidTypecode != 0)
      buff.append("\n\tnumAeolusMessageInvalidTypecode: " + WebEventNotify.numAeolusMessageInvalidTypecode);

    if(WebEventNotify.numAeolusMessageNoDispatch != 0)
      buff.append("\n\tnumAeolusMessageNoDispatch: " + WebEventNotify.numAeolusMessageNoDispatch);

    if(WebEventNotify.numAddAlarmDatabase != 0)
      buff.append("\n\tnumAddAlarmDatabase: " + WebEventNotify.numAddAlarmDatabase);

    if(WebEventNotify.numDatabaseDeleteAnalog != 0)
      buff.append("\n\tnumDatabaseDeleteAnalog: " + WebEventNotify.numDatabaseDeleteAnalog);

    if(WebEventNotify.numDatabaseDeleteDigital != 0)
      buff.append("\n\tnumDatabaseDeleteDigital: " + WebEventNotify.numDatabaseDeleteDigital);

    if(WebEventNotify.numMissingDeviceIndex != 0)
      buff.append("\n\tnumMissingDeviceIndex: " + WebEventNotify.numMissingDeviceIndex);

    if(WebEventNotify.numMissingPropertyIndex != 0)
      buff.append("\n\tnumMissingPropertyIndex: " + WebEventNotify.numMissingPropertyIndex);

    if(WebEventNotify.numNotExistDeviceIndex != 0)
      buff.append("\n\tnumNotExistDeviceIndex: " + WebEventNotify.numNotExistDeviceIndex);

    if(WebEventNotify.numNotExistPropertyIndex != 0)
      buff.append("\n\tnumNotExistPropertyIndex: " + WebEventNotify.numNotExistPropertyIndex);

    if(WebEventNotify.lastClearedStatistics != null)
      buff.append("\n\tlastClearedStatistics: " + WebEventNotify.lastClearedStatistics);

    if(WebEventNotify.numReportStatistics != 0)
      buff.append("\n\tnumReportStatistics: " + WebEventNotify.numReportStatistics);

    return buff.toString();
  }

  /**
   * Stamps the clear time and zeroes the per-entry, watch and HTTP counters. Replacing
   * managerComplaints also hides the last reload's complaints from reportStatistics.
   */
  public static void clearStatistics()
  {
    lastClearedStatistics = new Date();

    numIsValidWhenTitle = 0;

    numReInitialize = 0;

    numGetWhenList = 0;

    numDispatchWhenWatch = 0;

    numDispatchWhenWatchFirstWhat = 0;

    numDispatchWhenWatchFirstWhatMatch = 0;

    numDispatchWhenWatchElse = 0;

    numWebEventNotifyEntry = 0;

    numWebEventNotifyEntryInvalid = 0;

    numWebEventNotifyEntryCollectWhat = 0;

    numWebEventNotifyEntryCollectWhatSetting = 0;

    numWebEventNotifyEntryCollectWhatError = 0;

    lastWebEventNotifyEntryCollectWhatError = 0;

    numWebEventNotifyEntryCollectWhatAnalogAlarm = 0;

    numWebEventNotifyEntryCollectWhatDigitalAlarm = 0;

    numWebEventNotifyEntryCollectWhatDigitalStatus = 0;

    numWebEventNotifyEntryCollectWhatReading = 0;

    numWebEventNotifyEntryCollectWhatException = 0;

    numWebEventNotifyEntryCollectWhatJobException = 0;

    numWebEventNotifyEntryEmailSent = 0;

    numWebEventNotifyEntryEmailAddressException = 0;

    numWebEventNotifyEntryEmailMessagingException = 0;

    numWebEventNotifyEntryEmailUnsupportedEncodingException = 0;

    numWebEventNotifyEntryCollectWhatJobStop = 0;

    numWhenWatch = 0;

    numWhenWatchUpdate = 0;

    numWhenWatchCancel = 0;

    numWhenWatchDataEventFactoryException = 0;

    managerComplaints = new StringBuffer();

    numHttpGetContent = 0;

    numHttpBadReturnCode = 0;

    numHttpException = 0;
  }
  
  public static void setClassBugs(boolean classBugs)
  {
    WebEventNotify.classBugs = classBugs;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  /**
   * A contact type row; constructing one registers it in contactTypes. Its description is compared
   * with Pager when mail is sent.
   */
  class ContactType
  {
    int typeId;
    String description;
    boolean isTextMessage;
    
    public ContactType(int typeId,
                       String description,
                       boolean isTextMessage)
    {
      ++numContactType;
      
      this.typeId = typeId;
      this.description = description;
      this.isTextMessage = isTextMessage;

      contactTypes.add(this);
    }

    public String toString()
    {
      return "ContactType, " +
             description + ", id: " + typeId + ", isTextMessage: " + isTextMessage; 
    }
  }

  /**
   * Linear search by id; returns null for an unknown id, and the Contact then has no type.
   */
  public static ContactType getContactType(int typeId)
  {
    ContactType contactType;
    for(Iterator<ContactType> contactTypeIter = WebEventNotify.contactTypes.iterator();
        contactTypeIter.hasNext();)
    {
      contactType = contactTypeIter.next();
      if(contactType.typeId == typeId)
        return contactType;
    }

    return null;
  }

  /**
   * Loads one subscriber: address and type from monitor_contacts, then last name, default email
   * and extension from monitor_employee. If either query fails the constructor returns early,
   * leaving the later fields at their defaults; email skips any contact whose contactAddress is
   * null.
   */
  class Contact
  {
    ContactType contactType;
    String fnalId;
    String contactAddress;
    String lastName = null;
    String emailAddress = null;
    int telephoneExtension = 0;
    
    public Contact(int contactId)
    {
      int contactTypeId = 0;
      ResultSet rs = null;

      try
      {
        /* 
        select 
          fnal_id,
          contact_address,
          contact_type_id
        from 
          monitor_contacts 
        where 
          contact_id = <contactId>
        */
        rs = DbServer.getDbServer("adbs").executeQuery("select " +
                                                               "fnal_id, " +
                                                               "contact_address, " +
                                                               "contact_type_id " +
                                                            " from " +
                                                               "appowner.monitor_contacts " +
                                                            "where " +
                                                               "contact_id = " + contactId);
        // The result of next is not checked; with no matching row the getString call throws, and
        // the catch returns with every field unset.
        rs.next();
        fnalId = rs.getString(1);
        contactAddress = rs.getString(2);
        contactTypeId = rs.getInt(3);
        rs.close(); rs = null;
      }
      catch(Exception e)
      {
        System.out.println("WebEventNotify, appowner.monitor_contacts " +
                           contactId + ", addr: " + contactAddress + ", " + e);
        e.printStackTrace();
        return;
      }
      
      contactType = WebEventNotify.getContactType(contactTypeId);

      /*
      select
        lname,
        email,
        extension
      from
        monitor_employee
      where
        fnal_id similar to <quoted fnal_id>
      */
      try
      {
        // The stored id is quoted by PQLQuote and compared with SQL similar to, which matches it
        // as a pattern rather than as plain text.
        rs = DbServer.getDbServer("adbs").executeQuery("select " +
                                                               "lname, " + 
                                                               "email, " +
                                                               "extension " +
                                                            "from " +
                                                               "appowner.monitor_employee " +
                                                            "where " +
                                                               "fnal_id similar to " + DbServer.PQLQuote(fnalId));
        rs.next();
        lastName = rs.getString(1);
        emailAddress = rs.getString(2);
        telephoneExtension = rs.getInt(3);
        rs.close(); rs = null;
      }
      catch(Exception e)
      {
        System.out.println("WebEventNotify, appowner.monitor_employee " +
                           fnalId + ", " + e);
        e.printStackTrace();
        return;
      }
    }

    public String toString()
    {
      return "Contact name: " + lastName + ", defaultEmail: " + emailAddress +
             ", ext: " + telephoneExtension + "\n\tcontactAddress: " + contactAddress +
             ", type: " + contactType;
    }
  }

  /**
   * Binds one DataEvent to a description and relays its firings to the entries waiting on that
   * description. It observes the event and joins watchedEvents only when the terse string parses;
   * otherwise isValid is false and dataEvent stays null.
   */
  class WhenWatch implements DataEventObserver
  {
    int eventId;
    String description;
    DataEvent dataEvent = null;
    boolean isValid = true;
    
    Date lastUpdate = null;
    int updateCount = 0;

    public WhenWatch(int event_id,
                     String description,
                     String terseString)
    {
      ++WebEventNotify.numWhenWatch;
      this.eventId = event_id;
      this.description = description;
      try
      {
        this.dataEvent = webDataEventFactoryDotStringToEvent(terseString);
      }
      catch(Exception e)
      {
        ++WebEventNotify.numWhenWatchDataEventFactoryException;
        System.out.println("WebEventNotify, invalid terseString: " +
                           terseString);
        e.printStackTrace();
        isValid = false;
        return;
      }

      this.dataEvent.addObserver(this);
      watchedEvents.add(this);
    }

    /**
     * Counts the firing and dispatches every entry whose cooldown has passed for this description.
     * For an AbsoluteTimeEvent it then schedules the next occurrence: the description's repeat
     * word is re-aligned from the fired time to the first step after now, and the watch observes a
     * new event. repeatNone ends the schedule.
     */
    public void update(DataEvent userEvent, DataEvent updateEvent)
    {
      ++WebEventNotify.numWhenWatchUpdate;
      ++updateCount;
      lastUpdate = new Date();
      
      if(WebEventNotify.classBugs)
        System.out.println("WebEventNotify, update userEvent: " + userEvent +
                           ", updateEvent: " + updateEvent);

      WebEventNotifyEntry entry = null;
      for(Iterator<WebEventNotifyEntry> updateNotifyIter = getWhenList(description).iterator();
          updateNotifyIter.hasNext();)
        entry = updateNotifyIter.next();

      // getWhenList builds a fresh list, which dispatchWhenWatch empties as it goes.
      dispatchWhenWatch(description, updateEvent, getWhenList(description), null);

      if(userEvent instanceof AbsoluteTimeEvent)
      {
        AbsoluteTimeEvent absolute = (AbsoluteTimeEvent)userEvent;

        String repeatString = null;
        try
        {
          // Descriptions of scheduled watches have the form date;repeat, as built in reInitialize,
          // so the second ';' token is the repeat word.
          StringTokenizer st = new StringTokenizer(description, ";");
          st.nextToken();
          repeatString = st.nextToken();

          if(repeatString.equals("repeatNone"))
            return;
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        
        
        // The next time is counted from the fired event's own time, so a late firing does not
        // shift the schedule.
        Date nextTime = alignAbsoluteTimeEvent(false, absolute.getAbsoluteTime(), repeatString);

       
        dataEvent = new AbsoluteTimeEvent(nextTime);
        dataEvent.addObserver(this);
      }
    }

    /**
     * Stops this watch from receiving further updates from its current event; dataEvent must be
     * set, which holds for every watch in watchedEvents.
     */
    public void cancel()
    {
      ++WebEventNotify.numWhenWatchCancel;
      this.dataEvent.deleteObserver(this);
    }

    public String toString()
    {
      return "WebEventNotifyWhenWatch, " + description + ", " + dataEvent +
             ", isValid: " + isValid + ", updateCount: " + updateCount +
             ", lastUpdate: " + lastUpdate;
    }
  }

  /**
   * A DataEvent that never notifies observers, because addObserver and deleteObserver are empty;
   * its callers invoke it directly instead. In subscription form it holds the watched device names
   * with per-device pass and ignore counters. In message form it carries one alarm's time and text
   * into dispatchWhenWatch.
   */
  class OnAlarmEvent extends DataEvent
  {
    private static final long serialVersionUID = 1L;
    boolean isAnalog;
    int numDevices;
    String[] deviceNames;
    String terseString;
    Date lastEventDate = null;
    
    Date[] lastAlarmUpdate = null;
    int[] alarmCount;

    Date[] lastAlarmIgnored;
    int[] alarmCountIgnored;

    /**
     * Subscription form: all four per-device arrays are sized to the device list, so slot ic
     * always belongs to deviceNames[ic].
     */
    public OnAlarmEvent(boolean isAnalog,
                        String[] deviceNames,
                        String terseString)
    {
      ++numOnAlarmEvent;
      this.isAnalog = isAnalog;
      this.deviceNames = deviceNames;
      this.numDevices = deviceNames.length;
      this.terseString = terseString;
      this.lastAlarmUpdate = new Date[numDevices];
      this.alarmCount = new int[numDevices];
      
      this.lastAlarmIgnored = new Date[numDevices];
      this.alarmCountIgnored = new int[numDevices];
    }

    /**
     * Message form: no device list or counters; getDate returns eventDate, and toString prints
     * only the terse string.
     */
    public OnAlarmEvent(boolean isAnalog,
                        Date eventDate,
                        String terseString)
    {
      this.isAnalog = isAnalog;
      this.deviceNames = null;
      this.lastEventDate = eventDate;
      this.numDevices = 1;
      this.terseString = terseString;

      this.lastAlarmUpdate = null;
      this.alarmCount = null;
      
      this.lastAlarmIgnored = null;
      this.alarmCountIgnored = null;
    }
    
    /**
     * Checks each slot whose name matches: the alarm passes if the slot has never passed one or if
     * at least cooldown minutes have gone by since the last one passed, and then the method
     * returns true at once. With a cooldown of 10 and alarms at minutes 0, 6 and 11, the first
     * passes, the second is ignored, and the third passes, since ignored alarms do not move the
     * slot's time. It returns false when no name matches or every matching slot is still cooling
     * down.
     */
    public boolean queueAeolusUpdate(String deviceName,
                                     Date eventDate,
                                     String alarmText,
                                     int cooldown)
    {
      ++numAeolusUpdate;
      lastAeolusUpdate = eventDate;
      if(classBugs)
        System.out.println("WebEventNotify, aeolusUpdate, " + deviceName + ", alarmText: " + alarmText +
                           ", at: " + eventDate);

      for(int ic = 0; ic < numDevices; ++ic)
      {
        if(deviceNames[ic].equals(deviceName))
        {
          if(lastAlarmUpdate[ic] == null ||
             (eventDate.getTime() - lastAlarmUpdate[ic].getTime()) >= (cooldown * 60 * 1000L))
          {
            lastEventDate = eventDate;
            lastAlarmUpdate[ic] = eventDate;
            ++alarmCount[ic];
            ++numAeolusUpdateDispatched;
            lastAeolusUpdateDispatched = eventDate;
            if(classBugs)
              System.out.println("WebEventNotify, pass this alarm along");
            return true;
          }
          else
          {
            ++alarmCountIgnored[ic];
            lastAlarmIgnored[ic] = eventDate;
            ++numAeolusUpdateIgnored;
            lastAeolusUpdateIgnored = eventDate;
          }
        }
      }

      return false;
    }

    /**
     * The terse string followed by one line per device that has passed at least one alarm, adding
     * its ignored count when that is non-zero.
     */
    public String toString()
    {
      StringBuffer buff = new StringBuffer();
      buff.append(terseString);

      for(int ic = 0; ic < numDevices; ++ic)
      {
        if(alarmCount != null && alarmCount[ic] != 0)
        {
          buff.append("\n\t\t" + deviceNames[ic] + ", count: " + alarmCount[ic] +
                      ", last: " + lastAlarmUpdate[ic]);

          if(alarmCountIgnored[ic] != 0)
          {
            buff.append(", ignored: " + alarmCountIgnored[ic] +
                        ", lastIgnored: " + lastAlarmIgnored[ic]);
          }
        }
      }

      return buff.toString();
    }

    public String toTerseString()
    {
      return terseString;
    }

    /**
     * Deliberately empty: alarm matching calls queueAeolusUpdate directly, so no observer is ever
     * stored.
     */
    public void addObserver(DataEventObserver observer)
    {
    }

    public void deleteObserver(DataEventObserver observer)
    {
    }

	/**
	 * The delayed date is the same as the event date.
	 */
	@Override
	public Date getDateDelay(DataEvent de) {
		return getDate();
	}

	/**
	 * In subscription form this stays null until an alarm passes; in message form it is the
	 * alarm's time.
	 */
	@Override
	public Date getDate() {
		return lastEventDate;
	}
  }

  /**
   * One subscription: a contact, a trigger that is either a watch title or an OnAlarmEvent, a
   * comma-separated device list to report, a cooldown and acknowledgement settings. It also serves
   * as the DAQ result sink, whose callbacks append to jobResults, and as the observer of its own
   * acknowledgement timer.
   */
  class WebEventNotifyEntry extends MonitorChangeDisposition implements DataEventObserver
  {
    private static final long serialVersionUID = 1L;
    
    Contact contact;

    String whenString;
    String whenTitle;
    String whatString;
    
    Date addDate;
    Date deleteDate;
    boolean isValid = true;

    /**
     * Notices sent to this entry; dispatchWhenWatch increments it before collecting.
     */
    int emailCount = 0;
    /**
     * Number of times getWhenList skipped this entry because its cooldown had not run out.
     */
    long ackCooldownSkip = 0;
    /**
     * Millisecond time of the last notice; 0 means never, which passes any cooldown.
     */
    long lastNotify = 0;

    DaqJob job = null;
    StringBuffer jobResults =
      new StringBuffer();

    OnAlarmEvent onAlarmEvent = null;
    
    int cooldown;
    boolean ack;
    int ackTime;
    /**
     * Written after the ID: marker in every mail. A reply carrying it acknowledges every waiting
     * entry with the same group id.
     */
    public final int groupId;

    Contact[] backupContacts = null;
    /**
     * Set to the address of each SMTP mail this entry sends, backups included; deliverAck(Address)
     * matches replies against it.
     */
    InternetAddress ackRecipient = null;
    /**
     * Non-null exactly while an acknowledgement is awaited; update and ack both clear it.
     */
    DeltaTimeEvent ackTimer;
    String backupSubject;
    String backupMsg;

    int numSendToBackups = 0;
    
    int numEmailAcksReceived = 0;
    /**
     * When ack is set, backupContacts must be a comma-separated list of plain integer contact ids.
     * A value such as "1, 2" makes parseInt throw out of the constructor, and reInitialize's outer
     * catch then stops loading. Entries that fail validation are still built and still run a
     * device read, but they are never registered.
     */
    public WebEventNotifyEntry(Contact contact,
                               String whenString,
                               String whatString,
                               String whenTitle,
                               Date addDate,
                               Date deleteDate,
                               OnAlarmEvent onAlarmEvent,
                               int cooldown,
                               boolean ack,
                               int ackTime,
                               String backupContacts,
                               int groupId)
    {
      ++WebEventNotify.numWebEventNotifyEntry;
      this.contact = contact;
      this.whenString = whenString;
      this.whatString = whatString;

      this.whenTitle = whenTitle;

      this.addDate = addDate;
      this.deleteDate = deleteDate;

      this.onAlarmEvent = onAlarmEvent;
      this.cooldown = cooldown;

      this.ack = ack;
      this.ackTime = ackTime;
      this.groupId = groupId;

      if(ack)
      {
        if(WebEventNotify.classBugs)
          System.out.println("WebEventNotify, ack needed: " + whenTitle);
        String[] bu = backupContacts == null ? new String[0] : backupContacts.split(",");
        this.backupContacts = new Contact[bu.length];
        for(int ic = 0; ic < bu.length; ++ic)
          this.backupContacts[ic] = new Contact(Integer.parseInt(bu[ic]));
      }

      if(classBugs)
        System.out.println(this.toString());

      // Alarm entries skip the title check because alarm messages reach them through onAlarmEvent;
      // every other entry needs a loaded watch with a matching description.
      if(onAlarmEvent == null && !isValidWhenTitle(this.whenTitle))
      {
        System.out.println("WebEventNotify, bad whenString: " + this.whenString + ", " +
                           this.toString());
        isValid = false;
        ++WebEventNotify.numWebEventNotifyEntryInvalid;
      }

      // Runs a blocking device read at construction; the returned text is discarded, but it stays
      // in jobResults for toString.
      collectWhat(this.whatString);

      if(isValid)
        synchronized(WebEventNotify.webEventNotifyEntries)
        {
          WebEventNotify.webEventNotifyEntries.add(this);
        }
    }

    public String toString()
    {
      StringBuffer buff = new StringBuffer();
      buff.append("WebEventNotifyEntry, contact: " + contact + 
                  "\n\twhen: " + whenString +
                  ", what: " + whatString +
                  ", throttleMin: " + cooldown +
                  "\n\tneedAck: " + ack + ", ackMin: " + ackTime + 
                  "\n\taddDate: " + addDate + ", deleteDate: " + deleteDate + 
                  "\n\tnotifyCount: " + emailCount + 
                  ", lastNotify: " + new Date(lastNotify) + 
                  "\n\tnotifyThrottleSkip: " + ackCooldownSkip +
                  "\n\tsendToBackups: " + numSendToBackups + 
                  ", emailAcksReceived: " + numEmailAcksReceived +
                  "\n\tgroupId: " + groupId +
                  "\n\tjobResults: " + jobResults);
      if(onAlarmEvent != null)
        buff.append("\n\tOnAlarmEvent: " + onAlarmEvent);
      if(ack)
      {
        buff.append("\n\tBackup Contact(s): ");
        for(Contact c :backupContacts)
          if(c != null)
            buff.append(c.lastName).append(' ');
        buff.append("\n");
      }
        
      return buff.toString();
    }

    /**
     * Splits the list on commas and skips blank items. Names DeviceRequest rejects, or that make
     * it throw, are copied into the result as they are. The valid names go into one DAQ item, read
     * once by a single job, and each callback appends NAME: value units followed by a comma. For
     * M:A,BAD the result could read BAD, M:A: 1.5 V after the trailing comma is trimmed.
     */
    public String collectWhat(String devices)
    {
      ++WebEventNotify.numWebEventNotifyEntryCollectWhat;
      AcceleratorDevicesItem ads = new AcceleratorDevicesItem();
      String nextDevice = null;
      // A new buffer per call, so results never carry over from an earlier read.
      jobResults = new StringBuffer();

      boolean didAdd = false;
      
      try
      {
        StringTokenizer st = new StringTokenizer(devices, ",", false);
        while(st.hasMoreTokens())
        {
          nextDevice = st.nextToken();
          if(nextDevice == null || nextDevice.trim().isEmpty())
            continue;

          if(classBugs)
            System.out.println("WebEventNotify, collectWhat, nextDevice: " +
                               nextDevice);

          try
          {
            if(!new DeviceRequest(nextDevice).isValidDevice())
            {
              if(classBugs)
                System.out.println("WebEventNotify, !isValidDevice: " +
                                   nextDevice);
              jobResults.append(nextDevice + ", ");
              continue;
            }
          }
          catch(Exception e)
          {
            if(classBugs)
              System.out.println("WebEventNotify, DeviceRequest: " + nextDevice + "," + e);
            jobResults.append(nextDevice + ", ");
            continue;
          }

          didAdd = true;
          ads.addDevice(nextDevice);
        }
      }
      catch(Exception e)
      {
        System.out.println("WebEventNotify, collectWhat: " + devices);
        e.printStackTrace();
      }
      
      if(didAdd)
      {
        try
        {
          // A job left from an earlier call is stopped before its reference is replaced.
          if(job != null)
          {
            ++WebEventNotify.numWebEventNotifyEntryCollectWhatJobStop;
            job.stop();
          }
          
          AcceleratorSource   webDataSource = new AcceleratorSource();
          WebEventNotifyEntry           dst = this;
          OnceImmediateEvent        profile = new OnceImmediateEvent();
          DaqJobControl             control = new DaqJobControl(null,null,null,true);
       
          job = new DaqJob (webDataSource,dst,ads,profile,daqUser,control);
          job.setLocalJob();
          if(classBugs)
            System.out.println("WebEventNotify, starting job at: " + new Date() +
                               ", " + job);
          job.start ();
          if(classBugs)
            System.out.println("WebEventNotify, waiting on job at " + new Date());
          // Blocks the calling thread, whether reInitialize, a watch update or alarm dispatch,
          // until the one-shot read completes.
          job.waitForCompletion (); 
          if(classBugs)
            System.out.println("WebEventNotify, job completed, at " + new Date());
        }
        catch(Exception e)
        {
          ++WebEventNotify.numWebEventNotifyEntryCollectWhatJobException;
          System.out.println("WebEventNotify job.start failed " + e);
          e.printStackTrace();
        }
      }
      
      String clean = jobResults.toString().trim();
      // Drops the single trailing comma left by the last callback; for "A: 1 V, " trimming gives
      // "A: 1 V," and the cut gives "A: 1 V". Results of one character are left alone.
      if(clean.length() > 1 && clean.lastIndexOf(",") == (clean.length() - 1))
        clean = clean.substring(0, clean.length() - 1);
      jobResults = new StringBuffer(clean);
      return clean;
    }

    /**
     * Rounds to three decimals with Math.round, which rounds halves upward; 1.23456 becomes
     * 1234.56, then 1235, then 1.235.
     */
    double roundedValue(double in)
    {
      long rl = Math.round(in * 1000.);
      double rd = ((double)rl) / 1000.;
      if(classBugs)
        System.out.println("roundedValue in: " + in + ", rL: " + rl + ", rD: " + rd);

      return rd;
    }

    /**
     * A non-zero status adds the device name and ACNET error text and skips formatting. Otherwise
     * the value is formatted with the device's decimal format plus its scaling label. A formatting
     * exception is counted and logged, and that device then has no entry in the results.
     */
    public void reading(WhatDaq whatDaq,
                        int userExtra,
                        int acnetStatus,
                        Date daqTimestamp,
                        CollectionContext collectionContext,
                        double value)
    {
      ++WebEventNotify.numWebEventNotifyEntryCollectWhatReading;
      if(acnetStatus != 0)
      {
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatError;
        WebEventNotify.lastWebEventNotifyEntryCollectWhatError = acnetStatus;
        jobResults.append(whatDaq.getDeviceName() + ": " + 
                          AcnetError.getText(acnetStatus) + ", ");
        return;
      }

      try
      {
        String s = WebEventNotify.this.rsf.getDecimalFormat(whatDaq).format(value);
        jobResults.append(whatDaq.getDeviceName() + ": " + s + " " + whatDaq.getScaling().getLabel() + ", ");
      }
      catch(AcnetException ae)
      {
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatException;
        System.out.println("WebEventNotify.reading: " + ae);
      }
    }

    /**
     * Follows the same path as reading, except that a failure is shown as the item's text and a
     * 16-bit hex status rather than the error text.
     */
    public void setting(WhatDaq whatDaq,
                        int userExtra,
                        int acnetStatus,
                        Date daqTimestamp,
                        CollectionContext collectionContext,
                        double value)
    {
      ++WebEventNotify.numWebEventNotifyEntryCollectWhatSetting;
      if(acnetStatus != 0)
      {
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatError;
        ++WebEventNotify.lastWebEventNotifyEntryCollectWhatError;
        jobResults.append(whatDaq + ", error: 0x" +
                          Integer.toHexString(0xFFFF & acnetStatus) + ", ");
        return;
      }

      try
      {
        String s = WebEventNotify.this.rsf.getDecimalFormat(whatDaq).format(value);
        jobResults.append(whatDaq.getDeviceName()+ ": " + s + " " + whatDaq.getScaling().getLabel() + ", ");
      }
      catch(AcnetException ae)
      {
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatException;
        System.out.println("WebEventNotify.setting: " + ae);
      }
    }

    /**
     * A failed read shows the item and 16-bit hex status; otherwise the alarm block's string form
     * is appended unformatted.
     */
    public void analogAlarm(WhatDaq whatDaq,
                            int userExtra,
                            int acnetStatus,
                            Date daqTimestamp,
                            CollectionContext collectionContext,
                            Object value)
    {
      ++WebEventNotify.numWebEventNotifyEntryCollectWhatAnalogAlarm;
      if(acnetStatus != 0)
      {
        jobResults.append(whatDaq + ", error: 0x" +
                             Integer.toHexString(0xFFFF & acnetStatus) + ", ");
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatError;
        ++WebEventNotify.lastWebEventNotifyEntryCollectWhatError;
        return;
      }

      try
      {
        jobResults.append(whatDaq.getDeviceName() + ": " +
                             value + ", ");
      }
      catch(Exception e)
      {
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatException;
        System.out.println("WebEventNotify.analogAlarm: " + e);
      }
    }

    /**
     * Reports the same way as analogAlarm, appending the digital alarm value's string form.
     */
    public void digitalAlarm(WhatDaq whatDaq,
                             int userExtra,
                             int acnetStatus,
                             Date daqTimestamp,
                             CollectionContext collectionContext,
                             Object value)
    {
      ++WebEventNotify.numWebEventNotifyEntryCollectWhatDigitalAlarm;
      if(acnetStatus != 0)
      {
        jobResults.append(whatDaq + ", error: 0x" + Integer.toHexString(0xFFFF & acnetStatus) + ", ");
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatError;
        ++WebEventNotify.lastWebEventNotifyEntryCollectWhatError;
        return;
      }

      try
      {
        jobResults.append(whatDaq.getDeviceName() + ": " + value + ", ");
      }
      catch(Exception e)
      {
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatException;
        System.out.println("WebEventNotify.analogAlarm: " + e);
      }
    }

    /**
     * Reports the same way, appending the status object's string form.
     */
    public void digitalStatus(WhatDaq whatDaq,
                              int userExtra,
                              int acnetStatus,
                              Date daqTimestamp,
                              CollectionContext collectionContext,
                              Object digitalStatus)
    {
      ++WebEventNotify.numWebEventNotifyEntryCollectWhatDigitalStatus;
      if(acnetStatus != 0)
      {
        jobResults.append(whatDaq + ", error: 0x" + Integer.toHexString(0xFFFF & acnetStatus) + ", ");
        ++WebEventNotify.numWebEventNotifyEntryCollectWhatError;
        ++WebEventNotify.lastWebEventNotifyEntryCollectWhatError;
        return;
      }

      try
      {
        jobResults.append(whatDaq.getDeviceName() + ": " + digitalStatus + ", ");
      }
      catch(Exception e)
      {
        System.out.println("WebEventNotify.analogAlarm: " + e);
      }
    }

    /**
     * Runs when the acknowledgement timer expires with no ack: it detaches and clears the timer,
     * then mails every backup contact with the stored subject and message. Those were saved
     * without the ID: prefix, so backup mails carry no group id. numSendToBackups rises once per
     * expiry, however many backups there are.
     */
    public void update(DataEvent userEvent, DataEvent updateEvent)
    {
      ++WebEventNotify.numNotifyBackupContacts;
      ackTimer.deleteObserver(this);
      ackTimer = null;
      for(Contact c : backupContacts)
        if(c != null)
        {
          System.out.println("WebEventNotify: send to backup contact " + c.contactAddress);
          email(c, backupSubject, backupMsg);
        }
      ++numSendToBackups;
      backupSubject = null;
      backupMsg = null;
    }

    /**
     * True from the first acknowledged notice until ack or the backup mailing clears the timer.
     */
    boolean waitingForAnAck()
    {
      return ackTimer != null;
    }

    /**
     * Requires a running timer, so callers check waitingForAnAck first; ackRecipient is cleared
     * along with it.
     */
    void ack()
    {
      System.out.println("WebEventNotify: received ack for " + this);
      ackTimer.deleteObserver(this);
      ackTimer = null;
      ackRecipient = null;
      ++numEmailAcksReceived;
    }

    /**
     * Adds the group id to both parts; with group 42 and subject AlarmMonitor the mail subject is
     * "AlarmMonitor ID:42" and the body starts with "ID:42" on its own line. The timer starts only
     * when none is running, so repeated notices do not push back the backup deadline; ackTime
     * minutes become milliseconds.
     */
    public void emailEventNotification(String subject, String message)
    {
      String id = Integer.toString(groupId);
      email(contact, subject + " " + idLabel + id, idLabel + id + "\n" + message);
      if(ack && ackTimer == null)
      {
        backupSubject = subject;
        backupMsg = message;
        ackTimer = new DeltaTimeEvent(ackTime * 60 * 1000L);
        ackTimer.addObserver(this);
      }
    }
    
    /**
     * Sends to contact, which may be the entry's own contact or a backup. Addresses starting with
     * url: are sent as an HTTP GET carrying the message; any other address is mailed over SMTP.
     */
    private void email(Contact contact, String subject, String message)
    {
      if(contact.contactAddress == null)
      {
        System.out.println("WebEventNotify, no contact address, not sending: " + subject);
        return;
      }
      String addr = this.contact.contactAddress;
      if(isUnderTest && !addr.equals("developer1@lab.example"))
      {
        System.out.println("WebEventNotify, client under test; not sending: \n\tSubj: " +
                           subject + ", Msg: " + message + " Contact:" + this.contact);
        return;
      }
      
      // Counted before sending, so the total includes sends that fail below.
      ++numWebEventNotifyEntryEmailSent;

      if(!contact.contactAddress.startsWith("url:"))
      {
        java.util.Properties    props = new java.util.Properties();
        props.put("mail.smtp.host", smtpHost);
        // getDefaultInstance hands back the JVM-wide default session, whose properties are fixed
        // when it is first created.
        Session  session = Session.getDefaultInstance(props, null);
        Message     msg = new MimeMessage(session);

        System.out.println("WebEventNotify[emailData, msg: " +
                           message + ", fromAddress: " + fromAddress + ", fromName: " +
                           fromName + ", toAddress: " + contact.contactAddress + "]");

        try
        {
          InternetAddress fromAddr = new InternetAddress(fromAddress);

          try
          {
            fromAddr.setPersonal(fromName);
          }
          catch(UnsupportedEncodingException e)
          {
          }

          msg.setFrom(fromAddr);
          
          // Recorded for every SMTP send, so a reply from a backup contact's address also
          // acknowledges this entry.
          ackRecipient = new InternetAddress(contact.contactAddress);
          
          msg.setRecipient(Message.RecipientType.TO, ackRecipient);

          msg.setSubject(subject);
          
          // Pager contacts get a fixed short body instead of the notice text; the subject still
          // carries the notice and group id.
          if(contact.contactType.description.equals("Pager"))
            msg.setText("5550100");
          else
            msg.setText(message);

          msg.setSentDate(new Date());
          Transport.send(msg);
        }
        catch (AddressException aex)
        {
          ++numWebEventNotifyEntryEmailAddressException;
          aex.printStackTrace();
          return;
        }
        catch (MessagingException mex)
        {
          ++numWebEventNotifyEntryEmailMessagingException;
          mex.printStackTrace();
          return;
        }

        return;
      }

      // Escape the message for use in a URL query
      
      message = message.replaceAll("%", "%25");
      message = message.replaceAll(" ", "%20");
      message = message.replaceAll
        ("\\+", "%2B");
      message = message.replaceAll
        ("\\&", "%26");
      message = message.replaceAll
        ("\\?", "%3F");
      message = message.replaceAll
        ("\n", "%20");
      message = message.replaceAll
        ("\r", "%20");

      // Send the url

      addr = contact.contactAddress.substring(4);

      URL url = null;
      String fullUri = null;
      String uriDetails = null;
      try
      {
        URL check = new URL(addr);
        if(check.getQuery() == null)
          fullUri = addr + "?" + message;
        else
          fullUri = addr + "&" + message;
        url = new URL(fullUri);

        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        String file = url.getFile();
        uriDetails = "protocol: " + protocol + ", host: " + host +
                     ", port: " + port + ", file: " + file;

        // getFile holds both path and query, so the rebuilt URL keeps the appended message.
        url = new URL(protocol, host, port, file);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();

        // getResponseCode sends the request; the body is fetched only for 200, and any other code
        // is counted and logged with the URL parts.
        int returnCode = con.getResponseCode();
        if(returnCode == 200)
        {
          con.getContent();
          ++numHttpGetContent;
        }
        else
        {
          ++numHttpBadReturnCode;
          System.out.println("WebEventNotify, HttpURLConnection returnCode: " +
                             returnCode + ", " + uriDetails);
        }
      }
      catch(Exception e)
      {
        ++numHttpException;
        System.out.println("URL: '" + fullUri + "'");
        System.out.println("u: '" + url + "'");
        System.out.println("Http " + uriDetails);
        e.printStackTrace();
      }
    }
  }

  /**
   * Strings without an AnalogAlarm( or DigitalAlarm( prefix are lower-cased and parsed by
   * DataEventFactory. Alarm strings are split on parentheses and commas, so AnalogAlarm(M:A,M:B)
   * yields the device names M:A and M:B, with their case kept for exact matching later. Any
   * exception while building, including a missing thisWebEventNotify, returns null.
   */
  public static DataEvent webDataEventFactoryDotStringToEvent(String terseString)
    throws ParseException
  {
    if(!terseString.startsWith("AnalogAlarm(") &&
       !terseString.startsWith("DigitalAlarm("))
      return DataEventFactory.stringToEvent(terseString.toLowerCase());

    boolean isAnalog = true;

    if(terseString.startsWith("Digital"))
      isAnalog = false;
    
    LinkedList<String> deviceList = new LinkedList<String>();
    String[] deviceNames = null;

    try
    {
      StringTokenizer st = new StringTokenizer(terseString, "(,)");
      st.nextToken();
      
      while(st.hasMoreTokens())
        deviceList.add(st.nextToken());

      deviceNames = new String[deviceList.size()];
      deviceList.toArray(deviceNames);
      OnAlarmEvent onAlarmEvent = 
        WebEventNotify.thisWebEventNotify.new OnAlarmEvent(isAnalog,
                                                           deviceNames,
                                                           terseString);
      if(classBugs)
        System.out.println("webDataEventFactoryDotStringToEvent: " + onAlarmEvent);
      
      return onAlarmEvent;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    return null;
  }

  /**
   * Reads the device index, the alarm time in seconds and the text length with its bytes; the
   * caller has already taken the type code, 1 for analog and 2 for digital. The device is read
   * again to add its present value to the subject. Entries of the same kind listing the device,
   * whose per-device cooldown has passed, are notified together in one dispatch.
   */
  public static void dispatchAeolusRequest(int typeCode, AcnetMessage message)
  {
    if(WebEventNotify.thisWebEventNotify == null)
      return;
    
    boolean isAnalog = true;
    
    if(typeCode == 1)
      isAnalog = true;
    else if(typeCode == 2)
      isAnalog = false;
    else
    {
      ++numAeolusMessageInvalidTypecode;
      System.out.println("WebEventNotify, invalid Aeolus typecode");
      return;
    }
    
    int di = message.getNextInt();
    String name = DeviceNameIndex.deviceIndexToName(di);
    // A one-shot read made while the message is handled, so the subject shows the present value
    // rather than one carried in the message.
    OnceImmediateScalar dataScalar = new OnceImmediateScalar(name);

    String reading = null;
    
    if(dataScalar.isAnyError())
      reading = ", error: 0x" + Integer.toHexString(0xFFFF & dataScalar.getAnyError());
    else if(isAnalog)
      reading = ", rdng: " + dataScalar.getReadingString();
    else
      reading = ", sts: " + dataScalar.getStatusString().toString();

    int atSec = message.getNextInt();
    // The cast to long comes before the multiplication, so second counts do not overflow int when
    // converted to milliseconds.
    Date atDate = new Date(((long)atSec) * 1000L);
    
    short txtLen = message.getNextShort();

    if(classBugs)
      System.out.println("WebEventNotify, dispatchAeolusRequest, isAnalog " +
                         isAnalog + ", di: " + di + ", name: " + name + ", at: " + atDate +
                         ", txtlen: " + txtLen + ", msglen: " + message.getMessageSize() +
                         ", reading: " + reading);

    if(classBugs)
      System.out.println(message.toString());

    String alarmText = null;
    if(txtLen != 0)
    {
      byte[] msgB = new byte[txtLen];
      message.getNextBytes(msgB, txtLen);
      // Keeps at most the first 25 bytes, decoded with the platform charset and trimmed; the rest
      // of the text is read but not used.
      alarmText = (new String(msgB, 0, txtLen > 25 ? 25 : txtLen)).trim();
    }
    else
      alarmText = new String();

    // An index with no known name is always logged, whatever the debug flag says.
    if(classBugs || name == null)
      System.out.println("WebEventNotify, dispatchAeolusRequest, isAnalog " +
                         isAnalog + ", di: " + di + ", name: " + name + ", at: " + atDate +
                         ", txt: " + alarmText);
    
    OnAlarmEvent onAlarmEvent = 
      WebEventNotify.thisWebEventNotify.new OnAlarmEvent(isAnalog, atDate, name + ", " + alarmText);

    // The subject reads NAME alarming, then the reading or error, then the alarm text when there
    // is any.
    StringBuffer subject = new StringBuffer(name);
    subject.append(" alarming");
    subject.append(reading);
    if(alarmText.length() > 0)
    {
      subject.append(", ");
      subject.append(alarmText);
    }

    LinkedList<WebEventNotifyEntry> weNotifyQueue = new LinkedList<WebEventNotifyEntry>();
    WebEventNotifyEntry webEventNotifyEntry = null;
    // Cooldown checks and queueing happen under the list lock; the dispatch, which runs DAQ reads
    // and sends mail, happens after the lock is released.
    synchronized(WebEventNotify.webEventNotifyEntries)
    {
      for(Iterator<WebEventNotifyEntry> webEventNotifyEntryIterator = WebEventNotify.webEventNotifyEntries.iterator();
          webEventNotifyEntryIterator.hasNext(); )
      {
        webEventNotifyEntry = webEventNotifyEntryIterator.next();
        if(webEventNotifyEntry.onAlarmEvent == null)
          continue;

        if(isAnalog && webEventNotifyEntry.onAlarmEvent.isAnalog)
        {
          if(classBugs)
            System.out.println("WebEventNotify, isAnalog, devices: " + webEventNotifyEntry.onAlarmEvent.numDevices);
          for(int ic = 0; ic < webEventNotifyEntry.onAlarmEvent.numDevices; ++ic)
          {
            if(classBugs)
              System.out.println("WebEventNotify, " + name + ", " + webEventNotifyEntry.onAlarmEvent.deviceNames[ic]);
            if(name.equals(webEventNotifyEntry.onAlarmEvent.deviceNames[ic]))
            {
              if(classBugs)
                System.out.println("WebEventNotify, update: " + webEventNotifyEntry.onAlarmEvent);
              if(webEventNotifyEntry.onAlarmEvent.queueAeolusUpdate(name,
                                                                    atDate,
                                                                    alarmText,
                                                                    webEventNotifyEntry.cooldown))
              {
                if(classBugs)
                  System.out.println("WebEventNotify, queue up an aeolus update for: " + webEventNotifyEntry);
                weNotifyQueue.add(webEventNotifyEntry);
              }
            }
          }

          continue;
        }
        
        if(!isAnalog && !webEventNotifyEntry.onAlarmEvent.isAnalog)
        {
          if(classBugs)
            System.out.println("WebEventNotify, isDigital, devices: " + webEventNotifyEntry.onAlarmEvent.numDevices);
          for(int ic = 0; ic < webEventNotifyEntry.onAlarmEvent.numDevices; ++ic)
          {
            if(classBugs)
              System.out.println("WebEventNotify, " + name + ", " + webEventNotifyEntry.onAlarmEvent.deviceNames[ic]);
            if(name.equals(webEventNotifyEntry.onAlarmEvent.deviceNames[ic]))
            {
              if(classBugs)
                System.out.println("WebEventNotify, update: " + webEventNotifyEntry.onAlarmEvent);
              if(webEventNotifyEntry.onAlarmEvent.queueAeolusUpdate(name,
                                                                    atDate,
                                                                    alarmText,
                                                                    webEventNotifyEntry.cooldown))
              {
                if(classBugs)
                  System.out.println("WebEventNotify, queue up an aeolus update for: " + webEventNotifyEntry);
                weNotifyQueue.add(webEventNotifyEntry);
              }
            }
          }
        }
      }
    }

    if(weNotifyQueue.size() > 0)
      WebEventNotify.thisWebEventNotify.dispatchWhenWatch(subject.toString(),
                                                          onAlarmEvent,
                                                          weNotifyQueue,
                                                          name);
    else
      ++numAeolusMessageNoDispatch;
  }
  
  /**
   * For each changed device, the analog and digital alarm properties are looked up in the delete
   * watch; if a watched one no longer exists, a delayed reload is armed. The key packs the
   * property above the index, so device 1234 with property 1 gives 16778450.
   */
  public void deviceDatabaseListChange(Dbnews.Info[] info)
  {
    boolean addDeleteWatch = false;
    Integer deleteWatch = null;
    
    for(int ic = 0; ic < info.length; ++ic)
    {
      // analog alarm property
      int s = 1;
      int indice = (s << 24) | info[ic].di;
      deleteWatch = alarmDatabaseDeleteWatch.get(indice);

      if(deleteWatch != null && !doesPropertyExist(info[ic].di, s))
      {
        System.out.println("WebEventNotify, database delete AA: " + info[ic].di);
        ++numDatabaseDeleteAnalog;
        addDeleteWatch = true;
      }
      
      // digital alarm property
      s = 5;
      indice = (s << 24) | info[ic].di;
      deleteWatch = alarmDatabaseDeleteWatch.get(indice);

      if(deleteWatch != null && !doesPropertyExist(info[ic].di, s))
      {
        System.out.println("WebEventNotify, database delete DA: " + info[ic].di);
        ++numDatabaseDeleteDigital;
        addDeleteWatch = true;
      }
    }
    
    if(addDeleteWatch)
    {
      // Removing before adding leaves a single registration, even when several changes arrive
      // before the timer fires.
      this.databaseDeleteEvent.deleteObserver(this);
      this.databaseDeleteEvent.addObserver(this);
    }
  }

  /**
   * False for a non-positive index or one with no name, and false when a one-device DAQ item for
   * that property reports an error; true otherwise.
   */
  public static boolean doesPropertyExist(int di, int dtype)
  {
    if(di <= 0|| (DeviceNameIndex.deviceIndexToName(di)) == null)
    {
      ++WebEventNotify.numNotExistDeviceIndex;
      return false;
    }

    AcceleratorDevicesItem ads = new AcceleratorDevicesItem();
    ads.addDevice(new AcceleratorDevice(di, dtype, 0, 0));
    WhatDaq whatDaq = (WhatDaq)ads.whatDaqs(0, null, null).get(0);
    if(whatDaq.getError() != 0)
    {
      ++WebEventNotify.numNotExistPropertyIndex;
      return false;
    }
    else
    {
      return true;
    }
  }
   
  /**
   * Acknowledges every waiting entry whose last recipient equals addr, then every waiting entry
   * sharing a group id with those, so one reply clears the whole group. Entries acknowledged in
   * the first pass are no longer waiting, so the second pass does not count them again.
   */
  void deliverAck(Address addr)
  {
    synchronized(webEventNotifyEntries)
    {
      int count = 0;
      ArrayList<Integer> ids = new ArrayList<Integer>();
      for(WebEventNotifyEntry e : webEventNotifyEntries)
        if(addr.equals(e.ackRecipient) && e.waitingForAnAck())
        {
          e.ack();
          ids.add(e.groupId);
          ++count;
        }
      for(WebEventNotifyEntry e : webEventNotifyEntries)
        if(ids.contains(new Integer(e.groupId)) && e.waitingForAnAck())
        {
          e.ack();
          ++count;
        }
      
      System.out.println("WebEventNotify: delivered " + count + " ack(s) from " + addr);
    }
  }
  
  /**
   * Acknowledges every waiting entry in the group; the count printed may be zero.
   */
  void deliverAck(int groupId)
  {
    synchronized(webEventNotifyEntries)
    {
      int count = 0;
      for(WebEventNotifyEntry e : webEventNotifyEntries)
        if(e.groupId == groupId && e.waitingForAnAck())
        {
          e.ack();
          ++count;
        }
      
      System.out.println("WebEventNotify: delivered " + count + " ack(s) for group id " + groupId);
    }
  }
  
  /**
   * Returns the file's characters with all whitespace removed, wherever it appears.
   */
  String getEmailPassword() throws IOException
  {
    StringBuffer pw = new StringBuffer();
    
    FileReader reader = new FileReader("/export/users/monitr/email.txt");
    int ch;
    while((ch = reader.read()) != -1)
      if(!Character.isWhitespace((char)ch))
        pw.append((char)ch);
    
    return pw.toString();
  }

  /**
   * Parses only the leading digits: "42 thanks" gives 42, while " 42", "" and a digit run too
   * large for int give -1.
   */
  int getGroupId(String text)
  {
    StringBuffer digits = new StringBuffer();
    for(int i = 0; i < text.length(); ++i)
    {
      char ch = text.charAt(i);
      if(!Character.isDigit(ch))
        break;
      digits.append(ch);
    }

    try
    {
      if(digits.length() <= 0)
        return -1;
    
      return Integer.parseInt(digits.toString());
    }
    catch(Exception e)
    {}
    
    return -1;
  }
  
  /**
   * Scans the IMAP inbox over SSL. Each message yields a group id from the subject after ID:, or
   * else from a plain-text body, either after ID: or from its leading digits. With an id the whole
   * group is acknowledged; without one, the sender's address is matched. Every message is flagged
   * deleted and expunged when the folder closes.
   */
  void checkEmailForAcks()
  {
    System.out.println("WebEventNotify: Checking for acknowledgements via email");
    try
    {
      String pw = getEmailPassword();

      // These are the JVM-wide system properties, so the IMAP socket settings also apply to every
      // later session built from them.
      Properties props = System.getProperties();
      props.setProperty("mail.imap.socketFactory.class", 
                        "javax.net.ssl.SSLSocketFactory");
      props.setProperty("mail.imap.socketFactory.fallback", "false");
      
      Session session = Session.getDefaultInstance(props, null);
      Store store = session.getStore("imaps");
      store.connect("mail.lab.example", 993, "notify-service", pw);
      Folder folder = store.getFolder("Inbox");
      folder.open(Folder.READ_WRITE);
      
      Message message[] = folder.getMessages();
      
      for(int i = 0, n = message.length; i < n; i++)
      {
        int id = -1; // error
        String sub = message[i].getSubject();
        System.out.printf("WebEventNotify: %03d- Subject:%s From:%s\n",
                          message[i].getMessageNumber(), sub, message[i].getFrom()[0].toString());

        if(sub != null)
        {
          int index = sub.indexOf(idLabel);
          if(sub != null && index != -1)
            id = getGroupId(sub.substring(index + idLabel.length()));
        }

        // The body is consulted only when the subject gave no id, and only when its content is a
        // plain String.
        if(id == -1 && message[i] instanceof MimeMessage)
        {
          MimeMessage msg = (MimeMessage)message[i];
          Object content = msg.getContent();
          if(content != null && content instanceof String)
          {
            String body = (String)content;
            int index = body.indexOf(idLabel);
            if(index != -1)
            {
              System.out.println("GROUP ID IN BODY");
              id = getGroupId(body.substring(index + idLabel.length()));
              if(id == -1)
                System.out.println("WebEventNotify: message body '" + body +
                                   "' didn't contain a valid id");
            }
            else
            {
              id = getGroupId(body);
              if(id == -1)
                System.out.println("WebEventNotify: message body '" + body +
                                   "' was not a valid id");
            }
          }
        }

        try
        {
          if(id == -1)
            deliverAck(message[i].getFrom()[0]);
          else
            deliverAck(id);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        
        // Flagged whether or not an acknowledgement was delivered, so each message is handled
        // once.
        message[i].setFlag(Flags.Flag.DELETED, true);
      }
      
      folder.close(true);
      store.close();
      // Only a completed pass resets the failure count, re-enabling alert mails.
      numCheckEmailExceptions = 0;
    }
    catch(Exception e)
    {
      if(numCheckEmailExceptions++ < 5)
      {
        TextMessage tm = new TextMessage("developer1@lab.example");
        tm.setSubject("WebEventNotify, email monitor exception");
        tm.setMessageText(e.getMessage());
        tm.send();
      }
      e.printStackTrace();
    }
  }
  
  /**
   * Applies the same subject, body and sender rules to messages from MBox.read(queue). It deletes
   * nothing and never resets the failure count, so after five failures no further alerts are sent.
   */
  void checkEmailForAcks(String queue)
  {
    System.out.println("WebEventNotify: Checking " + queue + " for acknowledgements via email");
    try
    {
      for(MBox.Message message : MBox.read(queue))
      {
        int id = -1;
        
        int index;
        System.out.printf("WebEventNotify: Subject:%s From:%s\n", message.subject(), message.from());
        if((index = message.subject().indexOf(idLabel)) != -1)
          id = getGroupId(message.subject().substring(index + idLabel.length()));

        if(id == -1)
        {
          if((index = message.text().indexOf(idLabel)) != -1)
          {
            id = getGroupId(message.text().substring(index + idLabel.length()));
            if(id == -1)
              System.out.println("WebEventNotify: message body '" + message.text() +
                                 "' didn't contain a valid id");
          }
          else
          {
            id = getGroupId(message.text());
            if(id == -1)
                System.out.println("WebEventNotify: message body '" + message.text() +
                                   "' was not a valid id");
          }
        }

        try
        {
          if(id == -1)
            deliverAck(new InternetAddress(message.from()));
          else
            deliverAck(id);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch(Exception e)
    {
      if(numCheckEmailExceptions++ < 5)
      {
        TextMessage tm = new TextMessage("developer1@lab.example");
        tm.setSubject("WebEventNotify, email monitor exception");
        tm.setMessageText(e.getMessage());
        tm.send();
      }
    }
  }
  

  /**
   * Handles three sources. The database-delete timer is detached so it fires once, then the tables
   * are reloaded and a StatesRequest is made for V:MONITR with state number 4. State 1 or 3 on the
   * state event also reloads. The mail timer scans the spool only while subscriptions exist.
   */
  public void update(DataEvent user, DataEvent updateEvent)
  {
    if(user == databaseDeleteEvent)
    {
      databaseDeleteEvent.deleteObserver(this);
      reInitialize();

      new StatesRequest(DeviceNameIndex.deviceNameToIndex("V:MONITR"), (short) 4);
    }
    else if(user == eventNotifyStateEvent)
    {
      // Only the low 16 bits of the state are compared.
      int state = ((StateEvent) updateEvent).state() & 0xFFFF;
      if(state == 1 || state == 3)
    	  reInitialize();
    }
    else if(user == monitorEmailEvent)
    {
      boolean hasEntries = false;
      // The lock is released before scanning, because deliverAck takes the same lock.
      synchronized(webEventNotifyEntries)
      {
        if(webEventNotifyEntries.size() > 0)
          hasEntries = true;
      }
      if(hasEntries)
        checkEmailForAcks("/var/spool/mail/console");
    }
  }

  /**
   * Builds a message in the layout dispatchAeolusRequest reads: a type short, device index int,
   * seconds int, length short, then the text bytes. The size is 12 plus the text length rounded up
   * to even, so the 15-character text gives 28. Rewinding to index 0 lets the type code be read
   * back as the first short.
   */
  public static void testAeolusRequest()
  {
    try
    {
      System.out.println("..............WebEventNotify.testAeolusRequest()..............");
      String messageText = "Some alarm text";
      AcnetMessage alm = new AcnetMessage(12 + messageText.length() + (messageText.length() % 2));
      alm.putNextShort((short)1);
      alm.putNextInt(27235);
      alm.putNextInt((int)(System.currentTimeMillis()/1000L));
      alm.putNextShort((short)messageText.length());
      alm.putNextBytes(messageText.getBytes(), messageText.length());
      alm.setGetIndex(0);
      WebEventNotify.dispatchAeolusRequest(alm.getNextShort(), alm);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
