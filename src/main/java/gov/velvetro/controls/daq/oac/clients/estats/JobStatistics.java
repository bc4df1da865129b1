/*
 * Decodes job-statistics records into plain strings and counts, either from an ACNET message whose
 * layout depends on a type code or from a database row. Records of type 3 also feed two static
 * maps keyed by the concatenated connection fields: one covers the current hour and one the
 * current day. Each map entry counts the jobs seen from that connection and keeps the latest job's
 * scheduler, source, disposition, item and event. onTheHour writes both maps to report files
 * sorted by count, highest first. It empties the hourly map on every call and the daily map only
 * when the hour is 0.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class JobStatistics
{

    // Statics
    private static boolean classBugs = false;
    private static HashMap<String,JobCountKey> JobCountKeysToday = new HashMap<String,JobCountKey>();
    private static HashMap<String,JobCountKey> JobCountKeys = new HashMap<String,JobCountKey>();

    // Instance section
    protected int typecode = 0;
    protected int version = 0;
    protected String engine = null;
    protected String loginName = null;
    protected String ipName = null;
    protected String serviceName = null;
    protected String name = null;
    protected String scheduler = null;
    protected String source = null;
    protected String disposition = null;
    protected String item = null;
    protected String event = null;
    protected int jobsStarted = 0;
    protected int jobsEnded = 0;
    protected Date jobStartTime;

    /**
     * Reads fields in the sender's order: two ints, then five strings through getNextIntString.
     * Types 3, 4 and 5 add five more strings and a long used as epoch milliseconds for
     * jobStartTime. A decode failure is printed and leaves the remaining fields at their defaults,
     * and the object is still built. For type 3, tracking is skipped if the failure came first.
     */
    public JobStatistics(int typ, int vr, AcnetMessage message)
    {
        typecode = typ;
        version = vr;
        try {
            jobsStarted = message.getNextInt();
            jobsEnded = message.getNextInt();
            engine = message.getNextIntString();
            loginName = message.getNextIntString();
            ipName = message.getNextIntString();
            serviceName = message.getNextIntString();
            name = message.getNextIntString();
            // Other type codes leave these fields and jobStartTime null, so getJobKeyString works
            // only on types 3 to 5.
            if ((typecode == 3) || (typecode == 4) || (typecode == 5)) {
                scheduler = message.getNextIntString();
                source = message.getNextIntString();
                disposition = message.getNextIntString();
                item = message.getNextIntString();
                event = message.getNextIntString();
                jobStartTime = new Date(message.getNextLong());
            }
            // Only type 3 records are counted toward the hourly and daily reports.
            if (typecode == 3) {
                trackFrequentJobs();
            }
            if (classBugs && ((typecode == 3) || (typecode == 4) || (typecode == 5)))
                System.out.println(getJobKeyString());
        }catch(Exception e) {
            System.out.println("JobStatistics " + e + "\r\n" + message);
            e.printStackTrace();
        }
        if (classBugs)
            System.out.println(toString());
    }

    /**
     * Columns 1 to 12 must come in this order from the query. Type code and version become 0 and
     * jobStartTime stays null, so getJobKeyString cannot be used on these objects.
     */
    public JobStatistics(ResultSet rs)
    {
        typecode = 0;
        version = 0;
        try {
            engine = rs.getString(1);
            loginName = rs.getString(2);
            ipName = rs.getString(3);
            serviceName = rs.getString(4);
            name = rs.getString(5);
            scheduler = rs.getString(6);
            source = rs.getString(7);
            disposition = rs.getString(8);
            item = rs.getString(9);
            event = rs.getString(10);
            jobsStarted = rs.getInt(11);
            jobsEnded = rs.getInt(12);
        }catch(Exception e) {
            System.out.println("JobStatistics " + e);
            e.printStackTrace();
        }
    }

    /**
     * Plain concatenation with no separator, and null fields appear as "null". Different splits
     * can give the same key: engine "ab" with login "c" matches engine "a" with login "bc".
     */
    public String getConnectionKeyString()
    {
        return (engine + loginName + ipName + serviceName + name);
    }
    /**
     * Adds source, item, event and the start time in milliseconds to the connection key, so
     * jobStartTime must be set.
     */
    public String getJobKeyString()
    {
        return (getConnectionKeyString() + source + item + event + jobStartTime.getTime());
    }
    public String toString()
    {
        return "JobStatistics, engine: " + engine
                + ", tc: " + typecode
                + ", vr: " + version
                + ", js: " + jobsStarted
                + ", je: " + jobsEnded
                + ", " + loginName
                + ";" + ipName
                + ";" + serviceName
                + ";" + name
                + "\r\n\t" + scheduler
                + ";" + source
                + ";" + disposition
                + ";" + item
                + ";" + event;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }
    public static void setClassBugs(boolean bugs) {
        classBugs = bugs;
    }

    /**
     * The first job seen for a connection key creates an entry with count 1, inserted while
     * holding that map's lock. Each later job calls lastJob, which increments the count and
     * records that job's details. The hourly map and the daily map are updated the same way, one
     * after the other.
     */
    public void trackFrequentJobs()
    {
        // For last hour
        String key = getConnectionKeyString();
        JobCountKey jobCountKey = JobCountKeys.get(key);
        if (jobCountKey == null) {
            jobCountKey = new JobCountKey(key, this);
            synchronized (JobCountKeys) 
            {
                JobCountKeys.put(key, jobCountKey);
            }
        } else {
            jobCountKey.lastJob(this);
        }
        // For today
        jobCountKey = JobCountKeysToday.get(key);
        if (jobCountKey == null) {
            jobCountKey = new JobCountKey(key, this);
            synchronized (JobCountKeysToday) {
                JobCountKeysToday.put(key, jobCountKey);
            }
        } else {
            jobCountKey.lastJob(this);
        }
    }

    /**
     * Inner class holding one connection's running count and the details of its most recent job;
     * it reads the outer classBugs flag.
     */
    private class JobCountKey {
        private String serviceName = null;
        private String name = null;
        private String loginName = null;
        private String engine = null;
        private String ipName = null;
        private String scheduler = null;
        private String source = null;
        private String disposition = null;
        private String item = null;
        private String event = null;

        private int count;

        /**
         * Copies only the connection fields, so scheduler through event stay null until a later
         * job calls lastJob. The name is looked up with InetAddress and replaced by the host name
         * when the lookup succeeds; otherwise it is kept as given.
         */
        public JobCountKey(String key, JobStatistics jobStats)
        {
            engine = jobStats.engine;
            loginName = jobStats.loginName;
            ipName = jobStats.ipName;
            serviceName = jobStats.serviceName;
            name = jobStats.name;
            count = 1;
            try {
                InetAddress inetAddress = InetAddress.getByName(name);
                if (inetAddress != null) {
                    name = inetAddress.getHostName();
                }
            }catch(Exception e) {
                // keep the name as given
            }
        }
        public void lastJob(JobStatistics jobStats) {
            scheduler = jobStats.scheduler;
            source = jobStats.source;
            disposition = jobStats.disposition;
            item = jobStats.item;
            event = jobStats.event;
            count++;
            if (classBugs)
                System.out.println(this);
        }

        /**
         * One report entry: the count and connection fields on the first line, then each
         * latest-job field on its own tab-indented line.
         */
        public String toString()
        {
            return Integer.toString(count) + ";" + serviceName + ";" + name + ";" + loginName
                    + ";" + engine + ";" + ipName + "\r\n\t" + scheduler + "\r\n\t" + source
                    + "\r\n\t" + disposition + "\r\n\t" + item + "\r\n\t" + event;
        }
    }
    /**
     * The parameters are swapped so that higher counts sort first. compare(x with count 5, y with
     * count 2) returns 2 - 5 = -3, which places x before y.
     */
    static class JobCountKeyComparator implements Comparator<JobCountKey> {

        public int compare(JobCountKey b, JobCountKey a)
        {
            return a.count - b.count;
        }
    }
    public static void onTheHour(int hour)
    {
        // At hour 0 the daily file holds the finished previous day, labelled "Yesterday", and the
        // map is then emptied. At any other hour the file labelled "Daily" shows the running day
        // so far.
        String periodName = "Daily";
        if (hour == 0)
            periodName = "Yesterday";
        synchronized (JobCountKeysToday) {
            PrintWriter periodicReport = Monitor.daePrintWriter("periodicReports",
                                                                "Jobs_" + periodName + "_Statistics",
                                                                "_Report",
                                                                1,
                                                                60);
            periodicReport.println("Report begin: " + new Date());
            // The values are copied into a list so they can be sorted without touching the map.
            // The lock keeps trackFrequentJobs from inserting new keys while the copy is made.
            List<JobCountKey> jobKeys = new LinkedList<JobCountKey>(JobCountKeysToday.values());
            Collections.sort(jobKeys, new JobCountKeyComparator());
            for (Object key : jobKeys)
                periodicReport.println(key);
            periodicReport.println("\r\n");
            periodicReport.flush();
            periodicReport.close();
            if (hour == 0)
                JobCountKeysToday.clear();
        }
        synchronized (JobCountKeys) {
            synchronized (JobCountKeys) {
                PrintWriter hourlyReport = Monitor.daePrintWriter("periodicReports",
                                                                  "Jobs_LastHour_Statistics",
                                                                  "_Report",
                                                                  1,
                                                                  60);
                hourlyReport.println("Report begin: " + new Date());
                hourlyReport.println("Last hour\'s(cleared on the hour) jobs: ");
                List<JobCountKey> jobKeys = new LinkedList<JobCountKey>(JobCountKeys.values());
                Collections.sort(jobKeys, new JobCountKeyComparator());
                for (Object key : jobKeys)
                    hourlyReport.println(key);
                hourlyReport.println("\r\n");
                hourlyReport.flush();
                hourlyReport.close();
                // Cleared on every call, so each hourly report covers only the jobs seen since the
                // previous call.
                JobCountKeys.clear();
            }
        }
    }
}
