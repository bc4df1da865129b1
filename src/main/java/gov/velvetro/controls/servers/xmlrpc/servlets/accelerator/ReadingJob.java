package gov.velvetro.controls.servers.xmlrpc.servlets.accelerator;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletRequest;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

/**
 * ReadingJob gets Readings, Settings, and Alarms from devices.
 *
 * Two arguments are passed to the ReadingJob constructor; an XmlRpcServletRequest and
 * a Vector of device names (Strings).
 *
 * ReadingJob keeps one ReadingResults per device name. Results found in the cache
 * are used directly; the remaining devices are read by a single DaqJob.
 */
class ReadingJob implements Serializable
{
    static transient Cache cache = new Cache();    // singleton cache of devices
    private static final long serialVersionUID = 1L;


    transient DaqUser daqUser = null;                // the xmlrpc user
    transient String clientHostName = null;          // xmlrpc client host name
    transient String sessionId = null;               // xmlrpc servlet session id
    transient DaqJob job = null;                     // the job itself
    transient long startTime = 0, endTime = 0;       // job timing
    transient Exception jobException = null;         // exception journal
    transient int cacheHitCount = 0;                 // how many items were satisifed from cache
    transient Vector<ReadingResults> readingResults = new Vector(); // list of results


    /**
     * ReadingJob
     *
     * @param req XmlRpcServletRequest
     * @param deviceNames Vector of device names.
     */
    public ReadingJob(XmlRpcServletRequest req, Vector<String> deviceNames)
    {
        boolean needsJob = false;

        daqUser = req.getDaqUser();
        clientHostName = req.getClientHostName();
        sessionId = req.request.getSession(true).getId();
        startTime = System.currentTimeMillis();

        AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

        /*
        * For the given device names, build an array of ReadingResult objects.
        * See if the Cache already has the data requested.
        */

        for (int i = 0; i < deviceNames.size(); i++)
        {
            String deviceName = deviceNames.get(i);
            ReadingResults results = new ReadingResults (deviceName);
            readingResults.add (results);
            try
            {
                cache.get (sessionId, new DeviceRequest (deviceName), results);
                if (!results.completed())
                {
                    devices.addDevice (new DelegatingAcceleratorDevice (deviceName, results));
                    needsJob = true;
                }
                else
                    cacheHitCount++;
            }
            catch (Exception e)
            {
                results.put ("status", new Integer(-3312));

            } // catch
        } // for

        try
        {
            HostStats.logJob (clientHostName, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } // catch

        if (needsJob)
        {
            job = new DaqJob (new AcceleratorSource(),
                              new DelegatingCallbackDisposition(),
                              devices,
                              new OnceImmediateEvent(),
                              daqUser,
                              new DaqJobControl(null, null, null, true));
            try
            {
                job.start();
                job.waitForCompletion();
            }   // try
            catch (Exception e)
            {
                jobException = e;
                job = null;
                HostStats.logJobError (clientHostName);
            } // catch
        } // if

        endTime = System.currentTimeMillis();

    } // ReadingJob constructor


    /**
     * getResults
     *
     * @return Vector
     */
    public Vector<ReadingResults> getResults()
    {
        return readingResults;
    }


    ///////////////////////////////////////////////////////////////////////
    //////////////////////// inner classes ////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////// ReadingResults ///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * ReadingResult
     */
    class ReadingResults extends Hashtable<String, Object> implements ReadingCallback, ReadingArrayCallback, SettingCallback, SettingArrayCallback,
                                                   DigitalStatusCallback, AnalogAlarmCallback, DigitalAlarmCallback, ReadingObjectCallback
    {
        private static final long serialVersionUID = 1L;

        /**
         * ReadingResults constructor comment.
         */
        public ReadingResults (String deviceName)
        {
            put ("name", deviceName);
        } // ReadingResults


        /**
         * completed
         * @return boolean
         */
        public boolean completed()
        {
            return containsKey ("status");
        } // completed


        /**
         * reading
         * @param daq WhatDaq
         * @param offset int
         * @param status int
         * @param timeStamp Date
         * @param context CollectionContext
         * @param scaled double
         */
        public void reading (WhatDaq daq, int offset, int status, Date timeStamp,
                             CollectionContext context, double scaled)
        {
            put ("status", new Integer (status));
            put ("units", daq.getUnitsString (""));
            if (status == 0)
            {
                put ("scaled", new Double(scaled));

            } // if
        } // reading

		/**
		 * readingObject
		 * @param daq WhatDaq
		 * @param index int
		 * @param status int
		 * @param timeStamp Date
		 * @param context CollectionContext
		 * @param scaled Object
		 */
		public void readingObject(WhatDaq daq, int index, int status,
								  Date timeStamp, CollectionContext context, Object scaled)
		{
			/*
			* I can only handle "String" reads here. All others should be picked up by the other
			* scaling interfaces.
			*/

			if (scaled instanceof String)
			{
				put ("status", new Integer (status));
				put ("units", daq.getUnitsString (""));
				if (status == 0)
				{
					put ("scaled", scaled.toString());
				} // if
			} // if
		} // readingObject


        /**
         * setting
         * @param daq WhatDaq
         * @param offset int
         * @param status int
         * @param timeStamp Date
         * @param context CollectionContext
         * @param scaled double
         */
        public void setting (WhatDaq daq, int offset, int status, Date timeStamp,
                             CollectionContext context, double scaled)
        {
            reading (daq, offset, status, timeStamp, context, scaled);
        } // setting

		/**
		 * readings
		 *
		 * @param daq WhatDaq
		 * @param index int
		 * @param status int
		 * @param timeStamp Date
		 * @param context CollectionContext
		 * @param values double[]
		 */
		public void readings(WhatDaq daq, int index, int status, Date timeStamp,
							 CollectionContext context, double[] values)
		{
			put ("status", new Integer (status));
			put ("units", daq.getUnitsString (""));
			if (status == 0)
			{
				Vector scaledList = new Vector();
				for (int i = 0; i < values.length; i++)
				{
					scaledList.add(new Double(values[i]));
				} // for
				put ("scaled", scaledList);
			} // if

		} // readings


		/**
		 * settings
		 *
		 * @param daq WhatDaq
		 * @param index int
		 * @param status int
		 * @param timeStamp Date
		 * @param context CollectionContext
		 * @param values double[]
		 */
		public void settings(WhatDaq daq, int index, int status, Date timeStamp,
							 CollectionContext context, double[] values)
		{
			readings (daq, index, status, timeStamp, context, values);
		} // settings


        /**
         * digitalStatus
         * @param daq WhatDaq
         * @param offset int
         * @param status int
         * @param timeStamp Date
         * @param context CollectionContext
         * @param scaled Object
         */
        public void digitalStatus (WhatDaq daq, int offset, int status, Date timeStamp,
                                   CollectionContext context, Object scaled)
        {
            put ("status", new Integer (status));

            if (status == 0)
            {
                put ("devicestatus", new Integer (((BasicStatus)scaled).getRawInt()));
            }
        } // digitalStatus

        /**
         * analogAlarm
         * @param daq WhatDaq
         * @param offset int
         * @param status int
         * @param timeStamp Date
         * @param context CollectionContext
         * @param scaled Object
         */
        public void analogAlarm (WhatDaq daq, int offset, int status, Date timeStamp,
                                 CollectionContext context, Object scaled)
        {
            AnalogAlarmScaling alarmScaling = (AnalogAlarmScaling)scaled;
            put ("status", new Integer (status));

            if (status == 0)
            {
                put ("inalarm", new Boolean (alarmScaling.isBadStatus()));
                put ("isenabled", new Boolean (alarmScaling.isActiveStatus()));
                put ("minscaled", new Double (alarmScaling.getMinimumOrNominalScaled()));
                put ("maxscaled", new Double (alarmScaling.getMaximumOrToleranceOrPercentScaled()));
            }
        } // analogAlarm

        /**
         * digitalAlarm
         * @param daq WhatDaq
         * @param offset int
         * @param status int
         * @param timeStamp Date
         * @param context CollectionContext
         * @param scaled Object
         */
        public void digitalAlarm (WhatDaq daq, int offset, int status, Date timeStamp,
                                  CollectionContext context, Object scaled)
        {
            DigitalAlarmScaling alarmScaling = (DigitalAlarmScaling)scaled;
            put ("status", new Integer (status));
            if (status == 0)
            {
                put ("inalarm", new Boolean (alarmScaling.isBadStatus()));
                put ("isenabled", new Boolean (alarmScaling.isActiveStatus()));
            }
        } // digitalAlarm
    } // ReadingResults



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////// HostStats ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * HostStats - for tracking statistics by client host.
     */
    static class HostStats
    {
        static TreeMap<String, HostStats> hostStats = new TreeMap();    // host table.
        String hostName;                                      // client host name
        long jobCount = 0, jobErrorCount= 0, cacheHitCount = 0; // lifetime counts
        LinkedList<ReadingJob> jobList = new LinkedList();
        static SimpleDateFormat dateFormat = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");

        /**
         * HostStats constructor comment.
         */
        public HostStats (String hostName)
        {
            this.hostName = hostName;
        } // HostStats


        /**
         * logJob
         * @param host String
         * @param job ReadingJob
         */
        public static synchronized HostStats logJob (String host, ReadingJob job)
        {
            HostStats stats = hostStats.get (host);
            if (stats == null)
                hostStats.put (host, stats = new HostStats(host));

            try
            {
                stats.jobList.addFirst (job);
                if (stats.jobList.size() > 20) // set maximum job list length...
                    stats.jobList.removeLast();
                stats.jobCount++;
                stats.cacheHitCount += job.cacheHitCount;
            }
            catch (Exception e)
            {
                System.out.println ("Reseting linked list for host " + host);
                stats.jobList = new LinkedList();
                stats.jobList.addFirst (job);
                stats.jobErrorCount++;
            } // catch

            return stats;
        } // logJob

        /**
         * logJobError
         * @param host String
         */
        public static synchronized HostStats logJobError (String host)
        {
            HostStats stats = hostStats.get (host);
            stats.jobErrorCount++;
            return stats;
        } // logJobError

        /**
         * escapeHtml
         * @param o Object
         * @return String
         */
        private static String escapeHtml (Object o)
        {
            return String.valueOf (o).replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;")
                                     .replace ("\"", "&quot;").replace ("'", "&#39;");
        } // escapeHtml

        /**
         * show
         * @param os ServletOutputStream
         * @throws IOException
         */
        public static void show (ServletOutputStream os) throws IOException
        {
            try
            {
                Set set = hostStats.entrySet();
                os.println ("<link rel=\"stylesheet\" type=\"text/css\" href=\"/xmlrpc/xmlrpc.css\">");
                for (Iterator i = set.iterator(); i.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    String key = (String)entry.getKey();
                    HostStats stats = (HostStats)entry.getValue();

                    os.println ("<span class=\"host-header\">" + key + "</span>");
                    os.println ("&nbsp;&nbsp;");
                    os.println ("<span class=\"smaller\">");
                    os.println (stats.jobCount + "&nbsp;job(s)");
                    os.println ("&nbsp;&nbsp;");
                    os.println (stats.jobErrorCount + "&nbsp;error(s)");
                    os.println ("&nbsp;&nbsp;");
                    os.println (stats.cacheHitCount + "&nbsp;cache hit(s)");
                    os.println ("</span>");

                    os.println ("<table cellspacing=\"1\" cellpadding=\"3\" width=\"100%\">");
                    os.println ("<tr class=\"header\">" +
                                "<th>Start</th>" +
                                "<th>Stop</th>" +
                                "<th class=\"number\">Duration (ms)</th>" +
                                "<th class=\"number\">Device Count</th>" +
                                "<th class=\"number\">Cache Hits</th>" +
                                "<th>Devices</th>" +
                                "<th>Error</th>");
                    for (int n = 0; n < stats.jobList.size(); n++)
                    {
                        ReadingJob job = stats.jobList.get(n);
                        os.println ("<tr class=\"" + (((n&1)>0) ? "odd\">" : "even\">"));
                        os.println ("<td class=\"data\">" + dateFormat.format (new Date(job.startTime)) + "</td>");
                        if (job.endTime > 0)
                        {
                            os.println ("<td>" + dateFormat.format (new Date(job.endTime)) + "</td>");
                            os.println ("<td class=\"number\">" + (job.endTime - job.startTime) + "</td>");
                        }
                        else
                        {
                            os.println ("<td class=\"data\">n/a</td>");
                            os.println ("<td class=\"data\">n/a</td>");
                        }
                        os.println ("<td class=\"number\">" + job.readingResults.size() + "</td>");
                        os.println ("<td class=\"number\">" + job.cacheHitCount + "</td>");
                        os.println ("<td>");
                        int count = job.readingResults.size() > 20 ? 20 : job.readingResults.size();
                        for (int j = 0; j < count; j++)
                        {
                            Hashtable table = (Hashtable)job.readingResults.get(j);
                            os.println (escapeHtml (table.get("name")) + " ");
                        } // for
                        if (job.readingResults.size() > 20)
                            os.println (" ...");
                        os.println ("</td>");
                        os.println ("<td>");
                        os.println ((job.jobException != null) ? escapeHtml (job.jobException.getMessage()) : "");
                        os.println ("</td>");
                        os.println ("</tr>");
                    } // for
                    os.println ("</table>");
                    os.println ("<p>");

                } // for

            } // try
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
            catch (Exception e)
            {
                e.printStackTrace (new PrintStream (os));
            } // catch

        } // show
    } // HostStats

} // ReadingJob
