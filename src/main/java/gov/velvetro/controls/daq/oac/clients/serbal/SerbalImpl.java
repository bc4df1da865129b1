/*
 * Runs a small HTTP server that names the data acquisition engine in a group with the lowest
 * nonzero load, and serves an HTML page of every group's loads. A timer calls updateList at once
 * and then every minute; when the maps are empty or a change flag is set, it reloads the
 * device-to-engine and group-to-engine mappings from the database and restarts a DaqJob that reads
 * each device. Readings arrive through Callback, which stores each value under the engine its
 * device maps to. A listener thread serves one connection at a time, and lock guards the shared
 * maps between the timer, listener and reading threads.
 */
package gov.velvetro.controls.daq.oac.clients.serbal;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerbalImpl implements Runnable
{
  /**
   * Milliseconds between updateList runs.
   */
  private static final int DB_POLL_TIME = 60*1000;
  /**
   * Reading gives up once more than this many characters have gathered without a matching request
   * line.
   */
  private static final int MAX_REQUEST_SIZE = 8192;
  /**
   * Socket read timeout in milliseconds; a client silent for 30 s makes read throw, which
   * processRequest only logs.
   */
  private static final int REQUEST_TIMEOUT = 30*1000;
  /**
   * Counts flagged rows; updateList treats a count of exactly 1 as a change.
   */
  private static final String SQL_CHECK_FLAG = Postgres.DO_POSTGRES    ?
          "SELECT count(*) FROM opsuser.serbal_change WHERE changed='1'"            :
          "SELECT count(*) FROM appdb.opsuser.serbal_change WHERE changed=\"1\"";
  /**
   * Cleared after a successful reload so later polls skip reloading until the flag is set again.
   */
  private static final String SQL_RESET_FLAG = Postgres.DO_POSTGRES ?
          "UPDATE opsuser.serbal_change SET changed='0'" :
          "UPDATE appdb.opsuser.serbal_change SET changed=\"0\"";

  /**
   * Each row gives an engine name, a device and a group, joined through the link table, so one
   * engine can appear in several groups.
   */
  private static final String SQL_SELECT = Postgres.DO_POSTGRES?
          "SELECT d.name, d.device, g.name " +
          "FROM opsuser.serbal_dae d, opsuser.serbal_group g, opsuser.serbal_dae_group x " +
          "WHERE x.dae_id = d.id and x.group_id = g.id" :
          "SELECT d.name, d.device, g.name " +
          "FROM appdb.opsuser.serbal_dae d, appdb.opsuser.serbal_group g, appdb.opsuser.serbal_dae_group x " +
          "WHERE x.dae_id = d.id and x.group_id = g.id";

  /**
   * Background colors by load band; index 0 is for a load of 0, see getColor.
   */
  private static final String[] COLORS = {"#EEEEEE", "#CCFFFF", "#99FFFF", "#66CCFF", "#54A9FF", "#66FF99", "#FFFF99", "#FFCC66", "#FF9966", "#CC6666", "#D14949"};

  /**
   * Group 3 captures the path before any '?' and group 5 the value after '?group='; any other
   * query string fails the match, and MULTILINE lets ^ and $ anchor on the request line inside the
   * growing buffer.
   */
  private final Pattern REQUEST_PATTERN = Pattern.compile("^\\s*(GET|POST)\\s+(([^\\x3F]*)(\\x3Fgroup=(\\S*))?)\\s+HTTP\\S*\\s*$", Pattern.MULTILINE);
  private final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
  private final DateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");

  private final ServerSocket srvSocket;
  private final Timer dbTimer = new Timer();
  /**
   * Device name to engine name, both lower case; rebuilt by updateList and read by Callback.
   */
  private final Map<String, String> deviceMap = new HashMap<String, String>();
  /**
   * Engine name to its latest reading as an int percent; 0 means no reading yet.
   */
  private final Map<String, Integer> timingMap = new HashMap<String, Integer>();
  /**
   * TreeMap and TreeSet keep groups and engines sorted by name, which fixes the page order and
   * tie-breaking in printBestHost.
   */
  private final Map<String, TreeSet<String>> groupMap = new TreeMap<String, TreeSet<String>>();
  /**
   * Cleared by stop; the accept loop and updateList check it.
   */
  private boolean running = true;
  private DaqJob job = null;
  private final DataSource disposition;
  private final Object lock = new Object();
  private final String thisHost;
  /**
   * Refreshed by every reading and used for the Last-Modified header; listUpdate is refreshed by
   * every successful reload.
   */
  private Date loadUpdate = new Date();
  private Date listUpdate = new Date();
  private final DaqUser daqUser;

  /**
   * Starts a standalone server on the same port with no DAQ user, so updateList falls back to a
   * fixed user.
   */
  public static void main(String[] args)
  {
    try
    {
      new SerbalImpl(8228, null);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Binding the socket first means a busy port throws before any thread or timer starts; a later
   * failure calls stop to shut down what was started before rethrowing.
   */
  public SerbalImpl(final int port, final DaqUser user) throws Exception
  {
    daqUser = user;
    srvSocket = new ServerSocket(port);

    disposition = new DelegatingCallbackDisposition(new Callback());

    try
    {
      new Thread(this, "SerbalListener").start();
      // A delay of 0 runs the first load immediately on the timer thread.
      dbTimer.schedule(new TimerTask(){public void run(){updateList();}}, 0, DB_POLL_TIME);
      thisHost = InetAddress.getLocalHost().getCanonicalHostName();
    }
    catch(Exception e)
    {
      stop();
      throw e;
    }
  }

  /**
   * Synchronized with updateList, so a reload in progress finishes before its job is stopped, and
   * the cleared running flag keeps later timer runs from starting a new job. Each step logs its
   * own failure so the remaining steps still run.
   */
  public synchronized void stop()
  {
    running = false;
    try
    {
      dbTimer.cancel();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      // Closing the socket makes a blocked accept throw, after which the listener loop sees
      // running false and ends.
      srvSocket.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    if(job != null)
      try
      {
        job.stop();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
  }

  /**
   * Reads up to 255 bytes at a time, re-matching the whole buffer after each chunk, until a
   * request line appears, the stream ends or the buffer passes MAX_REQUEST_SIZE; headers and body
   * are never parsed.
   */
  private void processRequest(final Socket socket)
  {
    try
    {
      String path = null;
      String argument = null;
      InputStream in = socket.getInputStream();
      StringBuffer buff = new StringBuffer();
      byte[] data = new byte[255];
      int len;
      for(;;)
      {
        len = in.read(data);
        if(len > 0)
        {
          buff.append(new String(data, 0, len));
          Matcher m = REQUEST_PATTERN.matcher(buff);
          if(m.find())
          {
            path = m.group(3);
            argument = m.group(5);
            break;
          }
        }
        if(len < 0) break;
        if(buff.length() > MAX_REQUEST_SIZE) break;
      }
      // Makes /serbal and / equivalent: /serbal becomes the empty path and /serbal/stat becomes
      // /stat.
      if(path.startsWith("/serbal")) path = path.substring(7);
      OutputStream out = socket.getOutputStream();
      PrintWriter pw = new PrintWriter(out);
      // The root path returns the best engine for the given group, or for the group named default
      // when none is given; /stat without a group returns the HTML page; anything else gets a 404
      // status line.
      if("/".equals(path) || "".equals(path))
      {
        printBestHost(pw, (argument == null)?"default":argument);
      }
      else if("/stat".equals(path) && argument == null)
      {
        printStat(pw);
      }
      else
      {
        printError(pw, new Exception("Bad request arguments"));
      }
      // PrintWriter buffers, so the response must be flushed before run shuts down the output.
      pw.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Connections are handled one after another on this thread, so a slow client delays the next one
   * for up to REQUEST_TIMEOUT; finally closes the socket even when handling fails.
   */
  public void run()
  {
    while(running)
    {
      try
      {
        Socket socket = srvSocket.accept();
        try
        {
          socket.setSoTimeout(REQUEST_TIMEOUT);
          processRequest(socket);
          // With no Content-Length header, half-closing the output tells the client the response
          // has ended.
          socket.shutdownOutput();
        }
        finally
        {
          socket.close();
        }
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Stops the old job, rebuilds both maps from SQL_SELECT, drops timings of engines that no device
   * maps to any more, resets the flag and starts a new job over all devices.
   */
  private synchronized void updateList()
  {
    if(!running) return;
    try
    {
      ResultSet rs = null;
      rs = DbServer.getDbServer("adbs").executeQuery(SQL_CHECK_FLAG);
      // Reload only on first run or when the change flag is set
      if(!deviceMap.isEmpty() && !(rs.next() && rs.getInt(1) == 1)) return;
      if(job != null)
      {
        try
        {
          job.stop();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      java.util.Vector<java.io.Serializable> list = new java.util.Vector<java.io.Serializable>();
      rs = null;
      rs = DbServer.getDbServer("adbs").executeQuery(SQL_SELECT);
      // Rebuilding inside lock keeps request handlers from seeing half-built maps.
      synchronized (lock)
      {
        deviceMap.clear();
        groupMap.clear();
        while(rs.next())
        {
          String dae = rs.getString(1).toLowerCase();
          String device = rs.getString(2).toLowerCase();
          String group = rs.getString(3).toLowerCase();
          deviceMap.put(device, dae);
          // Timings of engines still listed are kept, so their loads do not drop back to 0 on a
          // reload.
          if(!timingMap.containsKey(dae)) timingMap.put(dae, new Integer(0));
          if(!groupMap.containsKey(group)) groupMap.put(group, new TreeSet<String>());
          groupMap.get(group).add(dae);
          list.add(new AcceleratorDevice(device, 12, 0, 0));
        }
        // Copying the keys to an array lets entries be removed inside the loop.
        Object[] arr = timingMap.keySet().toArray();
        for(int i = 0, max = arr.length; i < max; i++)
        {
          if(!deviceMap.containsValue(arr[i]))timingMap.remove(arr[i]);
        }
      }
      DbServer.getDbServer("adbs").executeUpdate(SQL_RESET_FLAG);
      // The job reads every listed device and hands each reading to Callback through disposition.
      job = new DaqJob(
          new AcceleratorSource(),
          disposition,
          new AcceleratorDevicesItem(list),
          new DefaultDataEvent(),
          (daqUser != null)?daqUser:new DaqUser("opsuser", "daqhost.example"),
          null
      );
      job.start();
      listUpdate = new Date();
    }
    catch(Exception e)
    {
      // Emptied maps make the next poll retry the whole load regardless of the flag.
      deviceMap.clear();
      groupMap.clear();
      e.printStackTrace();
    }
  }

  /**
   * Picks the engine with the smallest timing that is above 0 and below 100; with timings a=0,
   * b=40, c=25 it returns c. Ties go to the alphabetically first engine because the set is sorted
   * and the comparison is strict. An unknown group or no eligible engine goes to printError.
   */
  private void printBestHost(final PrintWriter pw, final String group)
  {
    try
    {
      String bestDaemon = null;
      synchronized (lock)
      {
        Set<String> daemons = groupMap.get(group);
        if(daemons == null || daemons.isEmpty()) throw new Exception("No such group");
        int min = 100;
        for(String daemon : daemons)
        {
          int timing = timingMap.get(daemon);
          if(timing != 0 && timing < min)
          {
            min = timing;
            bestDaemon = daemon;
          }
        }
      }
      if(bestDaemon != null)
      {
        printHeader(pw, "text/plain");
        pw.print(bestDaemon);
      }
      else
      {
        throw new Exception("No servers available");
      }
    }
    catch(Exception e)
    {
      printError(pw, e);
    }
  }

  /**
   * Writes one table cell per group in name order, holding lock across the whole loop so the maps
   * stay consistent while the page is built.
   */
  private void printStat(final PrintWriter pw)
  {
    printHeader(pw, "text/html");
    pw.println("<html><head>");
    pw.println("<title>DAE Load</title>");
    pw.println("<style>");
    pw.println("body { color: #000000; background-color: #FFFFFF; font-family: tahoma, sans-serif; font-size: 8pt; }");
    pw.println("p { font-family: tahoma, sans-serif; font-size: 8pt; }");
    pw.println("h1 { font-family: tahoma, sans-serif; font-size: 14pt; font-weight: normal; text-decoration: underline; color: #336666; }");
    pw.println("td { font-family: tahoma, sans-serif; font-size: 8pt; }");
    pw.println("</style>");
    pw.println("</head><body>");
    pw.println("<h1>Data Acquisition Engine Load</h1>");
    pw.println("<table cellpadding=\"0\" cellspacing=\"4\" border=\"0\">");
    pw.println("<tr valign=\"top\">");
    synchronized(lock)
    {
      for(Iterator<String> i = groupMap.keySet().iterator(); i.hasNext();)
      {
        pw.println("<td>");
        printStat(pw, i.next());
        pw.println("</td>");
      }
    }
    pw.println("</tr>");
    pw.println("</table>");
    pw.println("<p>");
    pw.println("<img src=\"https://static.example/appix/images/load_colors.gif\" width=\"356\" height=\"29\" border=\"0\" alt=\"Colors\">");
    pw.println("</p>");
    pw.println("<p>Request served by <b>SERBAL</b> OAC running on <b>" + thisHost + "</b>");
    pw.println("<br>Server list updated <b>" + DATE_FORMAT.format(listUpdate) + "</b>");
    pw.println("<br>Load data updated <b>" + DATE_FORMAT.format(loadUpdate) + "</b>");
    pw.println("</p>");
    pw.println("</body></html>");
  }

  /**
   * Called with lock already held by printStat(PrintWriter), so it reads the maps without locking
   * again.
   */
  private void printStat(final PrintWriter pw, final String group)
  {
    pw.println("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
    pw.println("<tr><td bgcolor=\"#999999\">");
    pw.println("<table cellpadding=\"4\" cellspacing=\"1\" border=\"0\">");

    pw.println("<tr>");
    pw.println("<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\">Group: <b>" + group + "</b></td>");
    pw.println("</tr>");
    Set<String> daemons = groupMap.get(group);
    for(String daemon : daemons)
    {
      int timing = timingMap.get(daemon);
      pw.println("<tr>");
      pw.println("<td align=\"left\" bgcolor=\"" + getColor(timing) + "\">" + daemon + "</td>");
      pw.println("<td align=\"right\" bgcolor=\"#FFFFFF\">" + timing + "%</td>");
      pw.println("</tr>");
    }
    pw.println("</table>");
    pw.println("</td></tr></table>");
  }

  private void printHeader(final PrintWriter pw, final String type)
  {
    pw.println("HTTP/1.1 200 OK");
    // Last-Modified follows the latest reading, not the last list reload.
    pw.println("Last-Modified: " + HTTP_DATE_FORMAT.format(loadUpdate));
    pw.println("Date: " + HTTP_DATE_FORMAT.format(new Date()));
    pw.println("Content-Type: " + type);
    pw.println("Server: SERBAL OAC/1.0");
    pw.println();
    if("text/html".equals(type)) pw.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
  }

  /**
   * Sends only a 404 status line with the message as reason phrase, such as "HTTP/1.1 404 No such
   * group", with no headers or body; a null message falls back to the exception class name.
   */
  private void printError(final PrintWriter pw, final Throwable e)
  {
    String message = e.getMessage();
    if(message == null)
      message = e.getClass().getName();
    pw.print("HTTP/1.1 404 " + message + " \r\n");
  }

  /**
   * Maps 0 to the first color and any other value to index val/10 + 1, capped at the last color:
   * 37 gives index 4, 95 gives 10, and 150 also gives 10.
   */
  private String getColor(final int val)
  {
    if(val == 0) return COLORS[0];
    int ind = (val / 10) + 1;
    if(ind < COLORS.length) return COLORS[ind];
    return COLORS[COLORS.length - 1];
  }

  /**
   * Stores each reading, cast to int so 42.9 becomes 42, as the load of the engine its device maps
   * to, and stamps loadUpdate.
   */
  class Callback implements ReadingCallback
  {
    public void reading(WhatDaq item, int eventKind, int eventInfo, Date zero, CollectionContext collectionContext, double message)
    {
      String dae = null;
      synchronized (lock)
      {
        dae = deviceMap.get(item.getDeviceName().toLowerCase());
        timingMap.put(dae, new Integer((int) message));
      }
      loadUpdate = new Date();
    }
  }
}
