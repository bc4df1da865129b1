/*
 * Client stub that records device setting events in the v_setsdb table and keeps related tables
 * current. insertDB builds an insert plus an update_last_setting call, chosen by the setting's
 * status. It sends both in one statement, forwards the setting, and for property indices 1 and 5
 * rewrites the bypass-alarm row. Application titles are cached in a static map that a cache-clear
 * state event empties. After the first completed download, a timer runs scheduledCleanDb every 30
 * minutes. Each run logs rows older than dbCleanDays to a file and then deletes them.
 */
package gov.velvetro.controls.daq.oac.clients.setsdb;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OpenAccessClientStub implementation.
 */
public 
class Setsdb extends OpenAccessClientStub implements DbServer.Constants, DataEventObserver {

    /**
     * When true, pt prints debug lines; otherwise pt does nothing.
     */
    static boolean classBugs = false;
    public static void setClassBugs(boolean b){classBugs = b;}
    public static boolean isClassBugs() {return classBugs;}

    /* debug counters */
    static int numReportStatistics = 0;
    /**
     * Counts constructed instances; reportStatistics shows it only when nonzero.
     */
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    /**
     * Incremented by insertDB before the database call, so failed writes are counted too.
     */
    static int numHourlyEntries = 0;
    static Date since;

    /**
     * Each constructor overwrites this, so it points at the most recently built instance.
     */
    static Setsdb thisClient = null;
    OpenAccessClientDataRepository repository = getClientRepository();

    // this is a cache for application id to name conversion
    static HashMap<Integer, String> appIdToNameCache; 
    /**
     * This instance observes this event; update clears the application-name cache when this exact
     * object fires.
     */
    private DataEvent cacheClearEvent;

    /**
     * The value 30*60*1000 is 1,800,000 ms, or 30 minutes, and is used as the period of the
     * cleanup timer.
     */
    long now, then, between = 30*60*1000;
    String nowDate, thenDate;
    SimpleDateFormat formate;
    /**
     * Rows with time_stamp earlier than this many days before the current time are archived and
     * deleted.
     */
    int dbCleanDays = 30;


    /**
     * Debug output is written to standard output with two leading tabs, and only while classBugs
     * is set.
     */
    public static void pt(String s) {
        if(classBugs)
            System.out.println("\t\t" + s);
    }


    public static Setsdb getSetsdb() { 
         pt("create setsdb do_postgres = true");

         return new Setsdb(OpenAccessHost.getClient("SETSDB"));
    }

    boolean initialized = false;

    /**
     * Each new instance replaces the static name cache, so entries cached by an earlier instance
     * are dropped.
     */
    public Setsdb(OpenAccessClient s) {
        super(s);

        thisClient = this;
        numStub++;

        appIdToNameCache = new HashMap<>();
        
        cacheClearEvent = new StateEvent("V:SETSVR", CLEAR_CACHES, 0L, (byte) 1);
        cacheClearEvent.addObserver(this);
    }

    public DataSource getClientDownloadSource() {
        return null;
    }


    /**
       Called when the client download is complete; the first call
       starts the periodic database cleanup.
    */
    public void clientDownloadComplete(boolean downloaded)
    {
        ++numDownloadComplete;

        // Only the first call schedules cleanup and logs settings; later calls only bump the
        // counter and print.
        if (!initialized) {
            /* schedule db cleanup */
            Timer timerSchedule = new Timer();



            // An initial delay of 0 runs the first cleanup immediately, then repeats every
            // 'between' ms. It uses a non-daemon Timer thread.
            timerSchedule.scheduleAtFixedRate(
                new TimerTask() {
                    public void run(){

                        scheduledCleanDb();}
                }, 0, between);

            initialized = true;
            SetsdbReplier.logSettings(repository);
            pt("Setsdb.clientDownloadComplete() done num = " + numDownloadComplete);
        }

        pt("Setsdb download complete " + numDownloadComplete);

    }

    // logs settings older than dbCleanDays to a file, then deletes them from the table
    private void scheduledCleanDb(){

        // The timestamp text built here is what is quoted into the select and the default delete.
        java.text.DateFormat dateformat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = new GregorianCalendar();

        // The cutoff moves back dbCleanDays, 30 by default, calendar days from the current moment.
        calendar.add(Calendar.DAY_OF_MONTH, -dbCleanDays);



        String  sql = null;
        String date = dateformat.format(calendar.getTime());
        // Oldest rows come first and a run is capped at 50000 rows, so a large backlog is drained
        // over several periods.
        sql =
          "select * from zyuan.v_setsdb where time_stamp < " +
           DbServer.PQLQuote(date) +  " order by time_stamp LIMIT 50000";
        pt("setsdb clean db start at: " + new java.util.Date() + " logtime till:" + date);
        pt("sql = " + sql);

         CachedResultSet crset = null;
         try {
          try {
            Timestamp lastRowStamp = null;
            crset = DbServer.getDbServer("adbs").executeQuery(sql);  	
            // A full batch of exactly 50000 rows means older rows may remain. The last row's stamp
            // is kept so the delete stops there, and the cursor is rewound so the logging loop
            // sees every row.
            if (crset != null && crset.size() == 50000){
                crset.last();
                lastRowStamp = crset.getTimestamp("time_stamp");
                crset.beforeFirst();
            }


         if (crset != null) {

              // This name appears only in the debug line; the writer gets its own prefix and date
              // arguments.
              String logfile = "newSetsdb_" + date;
              // The substring(0, 10) call takes the "yyyy-MM-dd" part of the cutoff text as the
              // date argument.
              PrintWriter pw = Monitor.daePrintWriter(
                        "test/security",
                        "newSetdb_",
                        date.substring(0, 10),
                        30,
                        30,
                        true);
             pt("log file = " + logfile);

             pw.println("till " + date);

             // Each row becomes one tab-separated line, with columns in a fixed order from
             // time_stamp to status.
             while(crset.next()) {
                  pw.print(crset.getTimestamp("time_stamp").toString());
                  pw.print("\t");
                  pw.print(crset.getString("di"));
                  pw.print("\t");
                  pw.print(crset.getString("pi"));
                  pw.print("\t");
                  pw.print(crset.getString("console"));
                  pw.print("\t");
                  pw.print(crset.getString("index_page"));

                  pw.print("\t");
                  pw.print(crset.getString("application_id"));
                  pw.print("\t");
                  // A null name is printed as an empty field; otherwise padding is trimmed.
                  // desktop_name below gets the same treatment.
                  String name = crset.getString("engine_node");
                  if (name == null)
                    name = "";
                  else
                    name = name.trim();
                  pw.print(name);
                  pw.print("\t");
                  name = crset.getString("desktop_name");
                  if (name == null)
                    name = "";
                  else
                    name = name.trim();
                  pw.print(name);

                  pw.print("\t");
                  pw.print(crset.getString("console_user_id"));
                  pw.print("\t");

                  pw.print(crset.getString("user_local_account_name"));
                  pw.print("\t");
                  pw.print(crset.getString("task"));
                  pw.print("\t");
                  pw.print(crset.getString("data_length"));
                  pw.print("\t");
                  pw.print(crset.getString("data_offset"));
                  pw.print("\t");
                  pw.print(crset.getString("data"));
                  pw.print("\t");
                  pw.println(crset.getString("status"));

            }

         pw.flush();
         pw.close();
         pt("file closed");
         // delete db
         String deleteString;
         // With under 50000 rows everything before the cutoff was logged, so the delete uses the
         // cutoff. With a full batch it deletes only up to the last logged stamp.
         if(lastRowStamp == null)
            deleteString = "delete from zyuan.v_setsdb where time_stamp <= " + DbServer.PQLQuote(date); 
         else
             deleteString = "delete from zyuan.v_setsdb where time_stamp <= " + DbServer.PQLQuote(lastRowStamp.toString());
         DbServer.getDbServer("adbs").executeUpdate(deleteString);

       }

          } finally {
            // The result set is closed whether or not logging or deletion failed. The outer catch
            // prints the error, and the next timer run tries again.
            if (crset != null)
               crset.close(); }
       } catch (Exception e) {
            e.printStackTrace();
       }


    }

    public void clientActivation() {
        ++numActivation;
    }


    public void clientTermination() {
        ++numTermination;
    }

    /**
     * Delegates to the static report, so every instance reports the same class-wide counters.
     */
    public String clientStatistics() {
        return reportStatistics();
    }




    /**
       Returns diagnostic statistics.
    */
    public static String reportStatistics() 
    {
        // The counter is bumped before the text is built, so the report includes itself; the first
        // call shows numReportStatistics: 1.
        ++numReportStatistics;
        StringBuffer sb = new StringBuffer();
        sb.append(
            "\r\nOpenAccessClientStub Cache:");
        // Counters that are still zero are left out of the report.
        if (numStub != 0) {
            sb.append(
                "\r\n\tnumStub: " + numStub);
        }
        if (numActivation != 0) {
            sb.append(
                "\r\n\tnumActivation: " + numActivation);
        }
        if (numTermination != 0) {
            sb.append(
                "\r\n\tnumTermination: " + numTermination);
        }
        if (numReportStatistics != 0) {
            sb.append(
                "\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        return sb.toString();
    }

    /**
       gets the application title for an application id from the database (cached),
       if the string cannot be obtained then return "".
    */

    public static String getApplicationName(int appId)
    {
        String retString = null;
        // Application id 0 means no application and returns an empty string without touching the
        // cache or database.
        if (appId == 0) {
            return "";
        }
        else {
            // Only titles that were found are cached. Ids with no row, or whose query fails, are
            // queried again on every call.
            retString = appIdToNameCache.get(new Integer(appId));

            if (retString == null) {

                CachedResultSet crset = null;

                String queryCombo = "select app_title from zyuan.application where app_id=" +
                    appId;

                try {
                    crset = DbServer.getDbServer("adbs").executeQuery(queryCombo);
                    if (crset.next()) {
                        retString = crset.getString("app_title");
                        appIdToNameCache.put(
                            appId,
                            retString);
                    } else {
                        retString = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retString = "";
                }
            }
            return retString;
        }

    }

        // build the setting insert and last-setting update, then execute them
    public static
    void insertDB(SvrSettings s) {

        String insertSql = "";
        String updateSql = "";
        String sql = "";


        // Settings with Java status resolve the application name first. Any whose name starts with
        // AUTOTUNE, in any case, is skipped entirely, with no write, forward or alarm update.
        if (s.getStatus() == SvrSettings.STATUS_FROM_JAVA) {

            int appId = s.getApplicationId();
            String appName = getApplicationName(appId);

            if (appName != null &&
                appName.toUpperCase().startsWith("AUTOTUNE"))
                return;

            // The task column takes the first 20 characters of the desktop name when appId is 0,
            // and of the application name otherwise.
            insertSql =
                "insert into zyuan.v_setsdb" +
                "(time_stamp,di,pi," +
                "application_id," +
                "engine_node," +

                "desktop_name," +
                "console_user_id," +
                "user_local_account_name," +

                "data_length,data_offset,data,status,task)" +
                " values (" +
                DbServer.PQLQuote(s.getTimeStamp()) + "," +
                s.getDeviceIndex() + "," +
                s.getPropertyIndex() + "," +
                s.getApplicationId() + "," +
                DbServer.PQLQuote(s.getEngineNode().trim()) + "," +


                DbServer.PQLQuote(s.getDesktopName().trim()) + "," +
                s.getUserId() + "," +
                DbServer.PQLQuote(s.getUserLocalAccountName().trim()) + "," +

                s.getDataLength() + "," +
                s.getOffset() + "," +
                s.getValue() + "," +
                s.getStatus() + "," +
                // task: desktop name when there is no application id, otherwise the application name
                (appId == 0 ? "substr(" + DbServer.PQLQuote(s.getDesktopName().trim()) + ", 1, 20)"
                 : "substr(" + DbServer.PQLQuote(appName.trim()) +  ", 1, 20)") +
                 ")";




            // update last_setting for each DI PI combination
            updateSql = "select zyuan.update_last_setting(" +

                DbServer.PQLQuote(s.getTimeStamp())  + "," +
                s.getDeviceIndex() + "," +
                s.getPropertyIndex() + "," +
                " '', '', " + // empty console and index_page
                s.getApplicationId() + "," +

                DbServer.PQLQuote(s.getEngineNode().trim()) + "," +
                DbServer.PQLQuote(s.getDesktopName().trim()) + "," +
                s.getUserId() + "," +
                DbServer.PQLQuote(s.getUserLocalAccountName().trim()) + "," +

                (appId == 0 ? "substr(" + DbServer.PQLQuote(s.getDesktopName().trim()) + ", 1, 20)"
                 : "substr(" + DbServer.PQLQuote(appName).trim() +  ", 1, 20)") + "," +
                s.getDataLength() + "," +
                s.getOffset() + "," +
                s.getValue() + "," +
                s.getStatus() + ")";

        } else if (s.getStatus() == SvrSettings.STATUS_FROM_VMS) {


            // Settings with VMS status carry console, task and index page. Their application path
            // is stored in the engine_node column.
            insertSql =
                "insert into zyuan.v_setsdb" +
                "(time_stamp,di,pi," +
                "console,task,index_page," +

                "data_length,data_offset,data," +

                "console_user_id,user_local_account_name,status," +

                "engine_node," +
                "desktop_name)" +

                " values (" +
                DbServer.PQLQuote(s.getTimeStamp()) + "," +
                s.getDeviceIndex() + "," +
                s.getPropertyIndex() + "," +
                DbServer.PQLQuote(String.valueOf(s.getConsole())) + "," +

                "substr(" + DbServer.PQLQuote(s.getTask().trim()) + ", 1, 20)" + "," +
                DbServer.PQLQuote(s.getIndexPage().trim()) + "," +
                s.getDataLength() + "," +

                s.getOffset() + "," +
                s.getValue() + "," +
                s.getUserId() + " , " +

                DbServer.PQLQuote(s.getUserLocalAccountName().trim()) +   "," +
                s.getStatus()  + "," +

                DbServer.PQLQuote(s.getApplicationPath().trim()) + "," +
                DbServer.PQLQuote(s.getDesktopName().trim()) +
                ")";

            // Unlike the Java branch, this update passes the real console and index page, and the
            // account name is quoted without trimming.
            updateSql = "select zyuan.update_last_setting(" +
                DbServer.PQLQuote(s.getTimeStamp())  + "," +
                s.getDeviceIndex() + "," +
                s.getPropertyIndex() + ", " +
                DbServer.PQLQuote(String.valueOf(s.getConsole())) + ", " +
                DbServer.PQLQuote(s.getIndexPage().trim()) +  ", " +

                s.getApplicationId() + "," +
                DbServer.PQLQuote(s.getEngineNode().trim()) + "," +
                DbServer.PQLQuote(s.getDesktopName().trim()) + "," +
                s.getUserId() + "," +
                DbServer.PQLQuote(s.getUserLocalAccountName()) + "," +
                "substr(" + DbServer.PQLQuote(s.getTask().trim()) + ", 1, 20)" + "," +

                s.getDataLength() + "," +
                s.getOffset() + "," +
                s.getValue() + "," +
                s.getStatus()  + ")";
        } else {
            // Any other status writes nothing and is not forwarded.
            return;
        }

        // Both statements go to the database as one string in a single execute call.
        sql = insertSql + "; " + updateSql;



        try {

            ++numHourlyEntries;

            try {
                // A failed write is printed and swallowed, so forwarding and the alarm update
                // still run.
                DbServer.getDbServer("adbs").execute(sql);

            } catch (Exception e) {
                 System.out.println(e);
              }

            // send to mcsets
            s.forwardToMCSETS();

            int propIndex = s.getPropertyIndex();
            int devIndex = s.getDeviceIndex();

            // Only property indices 1 and 5 go through the digital-alarm check, which is fed the
            // setting's value as status bits.
            if (propIndex == 5 ||
                propIndex == 1
                ) {
                DigitalAlarmScaling daScaling = new DigitalAlarmScaling(devIndex, propIndex);

                daScaling.setStatusBits(s.getValue());
                // The delete always runs, so each such setting replaces any earlier bypass rows
                // for that di and pi. A new row is added only when the status is inactive.
                String sql2 = "delete from zyuan.v_bypass_alarms where di=" + devIndex +
                    " and pi=" + propIndex;
                // an inactive status is recorded as a bypassed alarm
                if (!daScaling.isActiveStatus()) {
                    // The node column holds the engine node for Java-status settings and the
                    // application path for the others.
                    String nodeName = "";
                    if (s.getStatus() == SvrSettings.STATUS_FROM_JAVA)
                        nodeName = s.getEngineNode();
                    else
                        nodeName = s.getApplicationPath();

                    sql2 += " ; insert into zyuan.v_bypass_alarms (time_stamp,di,pi,console,index_page," +
                        "application_id,engine_node,desktop_name,console_user_id,user_local_account_name,task," +
                        "data_length,data_offset,data,status) values (" +
                        DbServer.PQLQuote(s.getTimeStamp()) + "," +
                        devIndex + "," +
                        propIndex + "," +

                        DbServer.PQLQuote(String.valueOf(s.getConsole())) + "," +
                        DbServer.PQLQuote(s.getIndexPage().trim()) +  "," +

                        s.getApplicationId() + "," +
                        DbServer.PQLQuote(nodeName.trim()) + "," +
                        DbServer.PQLQuote(s.getDesktopName().trim()) + "," +
                        s.getUserId() + "," +
                        DbServer.PQLQuote(s.getUserLocalAccountName().trim()) + "," +

                        DbServer.PQLQuote(s.getTask().trim()) + "," +
                        s.getDataLength() + "," +
                        s.getOffset() + "," +
                        s.getValue() + "," +
                        s.getStatus()  + ")"
                        ;
                }
                // The delete and the optional insert run together in one update call.
                DbServer.getDbServer("adbs").executeUpdate(sql2);
            }

        }
        catch (Exception e) {
            // Any failure in forwarding or the alarm update lands here, and the combined setting
            // SQL is printed for diagnosis.
            e.printStackTrace();
            System.out.println(e.toString());
            System.out.println(sql);
        }
    }

    /**
     * Passed to the cache-clear StateEvent built in the constructor.
     */
    public static final short CLEAR_CACHES = 1;
    

    /**
     * The event is matched by identity with the instance's own cacheClearEvent. Clearing the
     * static cache makes later name lookups query the database again.
     */
    public void update(DataEvent cmd, DataEvent notused) {
        if (cmd == cacheClearEvent)
            appIdToNameCache.clear();
    }


}
