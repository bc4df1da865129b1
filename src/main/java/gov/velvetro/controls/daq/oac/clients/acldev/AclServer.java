/*
 * Tracks ACL requests sent over ACNET, grouped into four numbered selects, each with its own map
 * of claimed slots and a map of per-slot reply text. sendRequest claims the slot, logs the start
 * and hands an AclTask to a cached thread pool. The task writes its progress and result into the
 * select's reply map, which getReply reads back. completeRequest and cancelRequest release the
 * slot, the reply and the task entry, and cancelAllRequests does this for every task of one ACL
 * id. Each shared map is locked on itself, and a TimeoutTask holding the slot, reply and task maps
 * runs once a minute.
 */
package gov.velvetro.controls.daq.oac.clients.acldev;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AclServer
{
  /**
   * Upper bound for select numbers; every public entry point that range-checks a select accepts
   * only 1 to MAX_SELECT.
   */
  public static final int MAX_SELECT = 4;
  public static final int MAX_SLOTS = 255;
  /**
   * Divisor in getReply that turns a slot number into a reply-map key and a buffer offset.
   */
  public static final int SLOT_SIZE = 8;
  /**
   * Chunk size for reply text: getReply skips offset * BUFFER_SIZE characters, and AclTask counts
   * its reply in chunks of this size.
   */
  public static final int BUFFER_SIZE = 4096;
  public static final int LOG_SIZE = 4096;
  public static final int LOG_START_REQUEST = 1;
  public static final int LOG_COMPLETE_REQUEST = 2;
  public static final int LOG_CANCEL_REQUEST = 3;
  public static final int LOG_MAX_ENTRIES = 4096;
//
//***************************************************************************
  protected final HashMap<String, Long> selected_slots_01 = new HashMap<String, Long>();
  protected final HashMap<String, Long> selected_slots_02 = new HashMap<String, Long>();
  protected final HashMap<String, Long> selected_slots_03 = new HashMap<String, Long>();
  protected final HashMap<String, Long> selected_slots_04 = new HashMap<String, Long>();
  /**
   * One map per select, index select - 1, from slot number as a decimal string to the time in ms
   * at which addSlot claimed it.
   */
  protected final List<HashMap<String, Long>> slots  = new LinkedList<HashMap<String, Long>>();

  /**
   * Reply text per slot. addSlot seeds an entry with "" and AclTask overwrites it with status,
   * error or data text.
   */
  protected final HashMap<String, String> selected_reply_01 = new HashMap<String, String>();
  protected final HashMap<String, String> selected_reply_02 = new HashMap<String, String>();
  protected final HashMap<String, String> selected_reply_03 = new HashMap<String, String>();
  protected final HashMap<String, String> selected_reply_04 = new HashMap<String, String>();
  /**
   * Parallel to slots: element select - 1 is the reply map of that select, and the same map object
   * is handed to each AclTask.
   */
  protected final List<HashMap<String, String>> replies = new LinkedList<HashMap<String, String>>();

  /**
   * ACNET connection per requestor name, opened on first use by sendRequest and reused afterwards.
   */
  protected final HashMap<String, AcnetConnection> connections = new HashMap<String, AcnetConnection>();
  /**
   * ACL id to a map from "select:slot" to the running task, so one request or all requests of an
   * id can be cancelled.
   */
  protected final HashMap<String, HashMap<String, AclTask>> taskGroup = new HashMap<String, HashMap<String, AclTask>>(0);
  /**
   * Holds three kinds of key: start-time strings to record arrays, "TIMES" to the start times in
   * order, and "LAST" to a map from "aclID:select:slot" to the start time.
   */
  protected final HashMap logMap = new HashMap();
  //
  private final TimeoutTask timeoutTask = new TimeoutTask(slots, replies, taskGroup);
  private final ExecutorService exec = Executors.newCachedThreadPool();
  private final ScheduledExecutorService work = Executors.newSingleThreadScheduledExecutor();
  /**
   * Select numbers as strings, recorded once each by addSelect; only their count is used, in
   * getConfiguration.
   */
  private final List<String> selects = new LinkedList<String>();
//
//***************************************************************************
  public AclServer()
  {
    slots.add(selected_slots_01);
    slots.add(selected_slots_02);
    slots.add(selected_slots_03);
    slots.add(selected_slots_04);
    replies.add(selected_reply_01);
    replies.add(selected_reply_02);
    replies.add(selected_reply_03);
    replies.add(selected_reply_04);
    // Starts only after the four maps are in both lists, because the timeout task receives these
    // lists.
    startTimeoutTask();
  }
//
//***************************************************************************
  public int getNextSlot(int select_)
  {
    try
    {
      // An out-of-range select returns -1. A full select also gives -1, because picking from an
      // empty list throws and the exception is caught.
      if ((select_ < 1) || (select_ > MAX_SELECT)) return -1;
      return getNextSlot(slots.get(select_ - 1));
    } catch (Exception e)
    {
// Exception: Not able to assign slot.
    }
    return -1;
  }
//
//***************************************************************************
  public void sendRequest(int select_, int slot_, AclRequest aclRequest_) throws Exception
  {
    try
    {
      String subSystem = aclRequest_.header.requestorName;
      AcnetConnection connection = null;
      // The cache lookup and the put are not atomic together, so two concurrent first calls for
      // one requestor can each open a connection, and the later put wins.
      if (connections.containsKey(subSystem))
      {
        connection = connections.get(subSystem);
      }
      else
      {
        connection = AcnetInterface.connect(subSystem);
      }
//
      if(!connections.containsKey(subSystem)) connections.put(subSystem, connection);
//
      addSlot(select_, slot_);
      // Runs only after addSlot succeeds; a taken slot throws before anything is logged or
      // started.
      logRequest(
        LOG_START_REQUEST
      ,select_+":"+slot_
      ,aclRequest_.aclID
      ,""+System.currentTimeMillis()
      ,"-1"
      ,"-1"
      ,aclRequest_.toString().replace("\n",";")
      );
      // Registers the task under its ACL id before submitting it, so cancelRequest can reach it at
      // once.
      startTask(connection, select_, slot_, aclRequest_);
    } catch (Exception e)
    {
      throw e;
    }
  }
//
//***************************************************************************
  public void completeRequest(String aclID_, int select_, int slot_) throws Exception
  {
    try
    {
      String rem_slot = "" + slot_;
      // Out-of-range selects return silently, without touching any map or logging.
      if ((select_ < 1) || (select_ > MAX_SELECT)) return;

      HashMap selected = slots.get(select_ - 1);
      synchronized (selected)
      {
        selected.remove(rem_slot);
      }

      selected = replies.get(select_ - 1);
      synchronized (selected)
      {
        selected.remove(rem_slot);
      }

      synchronized (taskGroup)
      {
        // The group lookup is locked on taskGroup, and the removal is locked on the group itself,
        // which tasks of the same id also use.
        selected = taskGroup.get(aclID_);
      }
      if (selected != null)
      {
        synchronized (selected)
        {
          selected.remove(select_+":"+slot_);
        }
      }

      logRequest(LOG_COMPLETE_REQUEST, select_+":"+slot_, aclID_, "-1","" + System.currentTimeMillis(), "-1", "");
    }
    catch (Exception e)
    {
      throw e;
    }
  }
//
// ***************************************************************************
  public void cancelRequest(String aclID_, int select_, int slot_) throws Exception
  {
    try
    {
      HashMap selected;
      String  mapkey = select_+":"+slot_;
      synchronized (taskGroup)
      {
        selected = taskGroup.get(aclID_);
      }

      if (selected != null)
      {
        synchronized (selected)
        {
          // The entry is only cancelled here; completeRequest, called below, removes it from the
          // group.
          if (selected.containsKey(mapkey))
          {
            ((AclTask) selected.get(mapkey)).cancel();
          }
        }
      }

      // Logged before completeRequest. The cancel entry clears the LAST index, so the completion
      // log that follows finds no record and leaves this one unchanged.
      logRequest(LOG_CANCEL_REQUEST, select_+":"+slot_, aclID_,  "-1","-1" ,"" + System.currentTimeMillis(), "");
      completeRequest(aclID_, select_, slot_);
    }
    catch (Exception e)
    {
      throw e;
    }
  }
//
// **************************************************************************
  public void cancelAllRequests(String aclID_) throws Exception
  {
    try
    {
      HashMap selected;
      synchronized (taskGroup)
      {
        selected = taskGroup.get(aclID_);
      }
      if (selected != null)
      {
        // Keys are copied under the lock and cancelled outside it, because cancelRequest removes
        // entries from this same map through completeRequest.
        List aList = new LinkedList();
        synchronized (selected)
        {
          for (String key : (Set<String>)selected.keySet())
          {
            aList.add(key);
          }
        }
        for (String key : (List<String>)aList)
        {
          // Keys have the form "select:slot", e.g. "2:17" gives select 2, slot 17.
          String ts[] = key.split(":");
          int select=Integer.parseInt(ts[0].trim());
          int slot  =Integer.parseInt(ts[1].trim());

          cancelRequest(aclID_,select, slot);
        }
      }
      synchronized (taskGroup)
      {
        // The group is dropped only when empty, so tasks added by a concurrent sendRequest keep
        // their group.
        if ((taskGroup.get(aclID_) != null) && (taskGroup.get(aclID_).isEmpty()))
          taskGroup.remove(aclID_);
      }
    } catch (Exception e)
    {
      throw e;
    }
  }
//
//***************************************************************************
  public String getReply(int select_, int slot_)
  {
    // Slot 19 gives index 2 and offset 3, so the text of reply key "2" is returned from character
    // 3 * 4096 = 12288 on. A text shorter than that throws, and the exception text is returned
    // instead.
    int index = slot_ / SLOT_SIZE;
    int offset = slot_ % SLOT_SIZE;
    String reply = "";
    String mapkey = "" + index;

    try
    {
      if ((select_ < 1) || (select_ > MAX_SELECT)) return reply;

      HashMap selected = replies.get(select_ - 1);
      synchronized (selected)
      {
        String rpy = (String) selected.get(mapkey);
        reply = (rpy == null ? "" : rpy.substring(offset * BUFFER_SIZE));
      }
    }
    catch (Exception e)
    {
      reply = e.toString();
    }
    return reply;
  }
//
//***************************************************************************
  public void addSelect(int select_)
  {
    String mapkey = "" + select_;
    // Duplicates are ignored, so getConfiguration counts distinct selects.
    if (!selects.contains(mapkey)) selects.add(mapkey);
  }
//
//***************************************************************************
  public int getConfiguration()
  {
    // For example, two selects give 4096 * 2 + 255 = 8447.
    return BUFFER_SIZE * selects.size() + MAX_SLOTS;
  }
//
//***************************************************************************
  public void reset()
  {
  }
//

  protected void logRequest(
    int logState_, String slot_, String aclID_, String lsize_, String rsize_, String tMillis_,
    String request_
  )
  {
    // Key of the LAST map, e.g. "ABC:2:17", which links a completion or cancel back to its start
    // record.
    String mapkey = aclID_ + ":"+slot_;
    try
    {
      switch (logState_)
      {
        case LOG_START_REQUEST:
          synchronized (logMap)
          {
            // Fields are ACL id, start time, completion time, cancel time and request text; the
            // two later times start as "-1".
            String logBuffer[] =
            {
              aclID_, lsize_, rsize_, tMillis_, request_
            };
            // On a start the lsize_ argument carries the start time in ms, so records are keyed by
            // that time string.
            logMap.put(lsize_, logBuffer);
//
            if (logMap.size() == 1)
            {
              List tMillis = new LinkedList();
              HashMap map = new HashMap();
              tMillis.add(lsize_);
              map.put(mapkey, lsize_);
              logMap.put("TIMES", tMillis);
              logMap.put("LAST", map);
            } else
            {
              List tMillis = (List) logMap.get("TIMES");
              HashMap map = (HashMap) logMap.get("LAST");
              tMillis.add(lsize_);
              map.put(mapkey, lsize_);
              // Once the map grows past LOG_MAX_ENTRIES, the oldest start time is dropped from the
              // order list, from the records and from the LAST index.
              if (logMap.size() > LOG_MAX_ENTRIES)
              {
                Object oldest = tMillis.remove(0);
                logMap.remove(oldest);
                map.values().remove(oldest);
              }
            }
          }
          break;

        case LOG_COMPLETE_REQUEST:
        case LOG_CANCEL_REQUEST:
          synchronized (logMap)
          {
            HashMap map = (HashMap) logMap.get("LAST");
            // With no LAST map, the lookup key is "" and no record is found, so nothing is
            // updated.
            String idx = (map == null ? "" : (String) map.get(mapkey));
            String logBuffer[] = (String[]) logMap.get(idx);
            if (logBuffer != null)
            {
              // Slot 2 gets the completion time and slot 3 the cancel time, since each caller
              // passes "-1" for the time it does not set.
              logBuffer[2] = rsize_;
              logBuffer[3] = tMillis_;
              // The record is also stored under the ACL id, but getLog walks only "TIMES", so the
              // output lists it only once.
              logMap.put(aclID_, logBuffer);
              map.remove(mapkey);
            }
          }
          break;
      }
    } catch (Exception e)
    {
    }
  }
//
//***************************************************************************
  public String getLog()
  {
    StringBuilder logBuffer = new StringBuilder();
    try
    {
      synchronized (logMap)
      {
        List tMillis = (List) logMap.get("TIMES");
        if (tMillis != null)
        {
          // Walks the start times from newest to oldest, writing each record as tab-separated
          // fields on its own line.
          for (int i = tMillis.size() - 1; i >= 0; i--)
          {
            String idx = (String) tMillis.get(i);
            String logBuffer_[] = (String[]) logMap.get(idx);
            for (String subStr : logBuffer_)
            {
              logBuffer.append(subStr).append("\t");
            }
            logBuffer.append("\n");
          }
        }
      }
    } catch (Exception e)
    {
    }
    return logBuffer.toString();
  }
//
//***************************************************************************
  private int getNextSlot(HashMap<String, Long> selected_) throws Exception
  {
    List list = new LinkedList();
    // Candidate slots are "1" to "255" as strings, matching the key format of the slot maps.
    for (int i = 1; i <= MAX_SLOTS; i++)
      list.add(""+i);
    synchronized (selected_)
    {
      for (String key : selected_.keySet())
      {
        list.remove(key);
      }
    }
    // A uniformly random free slot; for example, with 253 free slots the index is in 0 to 252.
    double dXdY = Math.random() * list.size();
    String idx = (String) list.get((int) dXdY);
    return Integer.parseInt(idx);
  }
//
//***************************************************************************
  private void addSlot(int select_, int slot_) throws Exception
  {
    String rem_slot = "" + slot_;
    boolean retVal = false;
    long millis = System.currentTimeMillis();
    try
    {
      // A select outside 1 to 4 leaves retVal false, so it is reported as an unavailable slot.
      if ((select_ >= 1) && (select_ <= 4))
      {
        HashMap selected = slots.get(select_ - 1);
        HashMap replied = replies.get(select_ - 1);
//
        synchronized (selected)
        {
          // The check and the claim happen under the select's lock, so two callers cannot claim
          // the same slot.
          retVal = !(selected.containsKey(rem_slot));
          if (retVal)
            selected.put(rem_slot, millis);
        }

        if (retVal)
        {
          synchronized (replied)
          {
            // Clears any earlier reply text so getReply shows nothing stale for the new request.
            replied.put(rem_slot, "");
          }
        }
      }
    }
    catch (Exception e)
    {
      throw e;
    }

    if (!retVal)
    {
      throw new Exception("Slot " + slot_ + " is unavailable");
    }
  }
//
//***************************************************************************
  private void startTimeoutTask()
  {
    try
    {
      // First run one minute after construction, then every minute. A scheduling failure is
      // swallowed, and the server then runs without it.
      work.scheduleAtFixedRate(timeoutTask, 1, 1, TimeUnit.MINUTES);
    } catch (Exception e)
    {
    }
  }
//
//***************************************************************************
  private void startTask(AcnetConnection connection_, int select_, int slot_, AclRequest aclRequest_) throws Exception
  {
    try
    {
      if ((select_ < 1) || (select_ > 4))
        return;

      String mapkey = select_ + ":"+slot_;
      HashMap taskList;

      AclTask aclTask = new AclTask(
        connection_
      , slot_
      , aclRequest_
      , slots.get(select_ - 1)
      , replies.get(select_ - 1)
      );
//
      synchronized (taskGroup)
      {
        taskList = (taskGroup.containsKey(aclRequest_.aclID) ? taskGroup.get(aclRequest_.aclID) : new HashMap<String, AclTask>());
        if (!taskGroup.containsKey(aclRequest_.aclID))
          taskGroup.put(aclRequest_.aclID, taskList);
      }
//
      synchronized (taskList)
      {
        taskList.put(mapkey, aclTask);
      }
      exec.submit(aclTask);
    } catch (Exception e)
    {
      throw e;
    }
  }
}
