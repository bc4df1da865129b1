package gov.velvetro.controls.servers.xmlrpc.servlets.datalogger;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * LoggerDataJob is used to service xmlrpc client requests for logger data.
 *
 */
class LoggerDataJob implements PlotCallback, DaqJobCompletion
{
    static transient int nextJobId = 1;
    transient int jobId;                  // unique identification
    transient String callbackMethod;      // client method name to call back

    transient Hashtable<String, Object> userReq = new Hashtable(); // data of user request, which is returned at callBack
    transient DaqUser daqUser = null;     // the xmlrpc user (the function caller)
    transient DaqJob job = null;          // the job itself
    transient XmlRpcClient callback;      // callback rpc client
    transient int totalPoints = 0;        // total number of points to receive from task.
    transient long jobStartTime;          // for logging:


	/**
	 * LoggerData constructor comment.
     *
     * @param user DaqUser
	 * @param collection String
	 * @param device String
     * @param startTime Date
     * @param endTime Date
     * @param callbackUrl String
     * @param callbackMethod String
     * @throws Exception
	 */
    public LoggerDataJob (DaqUser user, String collection, String device, Date startTime, Date endTime,
                        String callbackUrl, String callbackMethod) throws Exception
    {
        // Obtain a job number
        synchronized (LoggerDataJob.class)
        {
            jobId = nextJobId++;
            if (nextJobId <= 0)
                nextJobId = 1;
        } // synchronized

        userReq.put ("Name", collection);
        userReq.put ("Logger", device);
        userReq.put ("T1", startTime);
        userReq.put ("T2", endTime);
        userReq.put ("Url", callbackUrl);
        userReq.put ("Method", callbackMethod);
        this.callbackMethod = callbackMethod;

        System.out.println ("elapsed call time = " + (System.currentTimeMillis() - endTime.getTime()));

        long now = System.currentTimeMillis();
       System.out.println ("daqUser time - " + (System.currentTimeMillis() - now));

        now = System.currentTimeMillis();
        this.callback = new XmlRpcClient (callbackUrl);
       System.out.println ("XmlRpcClient time - " + (System.currentTimeMillis() - now));

        now = System.currentTimeMillis();
       job = new DaqJob (DataLoggerSource.get(device),
                           new DelegatingCallbackDisposition(this),     // forwards callbacks to this
                           new DataLoggerPlotRequest(collection, null),
                           new DeltaTimeEvent(startTime, endTime),
                           user,
                           new DaqJobControl (this, null, null, true));
       System.out.println ("job creation time - " + (System.currentTimeMillis() - now));

        try
        {
            System.out.println ("LoggerDataJob: starting job");
            now = System.currentTimeMillis();
           job.start();
           System.out.println ("job start time - " + (System.currentTimeMillis() - now));
            jobStartTime = System.currentTimeMillis(); // restart start time
            System.out.println ("LoggerDataJob: job started successfully");
        }   // try
        catch (Exception e)
        {
            System.out.println ("DataLoggerXmlRpcHandler.GetLoggerData job.start() failed");
            e.printStackTrace();
            throw e;
        } // catch

    } // LoggerData constructor


    /**
     * getJobId
     *
     * @return int
     */
    public int getJobId()
    {
        return jobId;
    } // getJobId



    ///////////////////////////////////////////////////////////////////////
    //////////////////////// callback interface ///////////////////////////
    ///////////////////////////////////////////////////////////////////////

	/**
	 * plotData
	 *
	 * @param source Object
	 * @param timeStamp Date
	 * @param ctx CollectionContext
	 * @param index int
	 * @param count int
	 * @param dateValues long[]
	 * @param flags short[]
	 * @param data double[]
	 */
	public void plotData(Object source, Date timeStamp, CollectionContext ctx, int index,
                        int count, long[] dateValues, short[] flags, double[] data)
	{
        Vector args = new Vector();
        args.add (new Integer(index));
        args.add (new Integer(count));

        Vector dates = new Vector();
        for (int i = 0; i < count; i++)
            dates.add (new Double (dateValues[i]));
        args.add (dates);

        Vector values = new Vector();
        for (int i = 0; i < count; i++)
            values.add (new Double (data[i]));
        args.add (values);

        args.add (userReq);
        try
        {
            try
            {
                callback.execute (callbackMethod, args);
                System.out.print (".");
            } // try
            catch (Exception e)
            {
                System.out.println ("LoggerDataJob: callback exception - " + e);
                job.stop();
            } // catch
        } // try
        catch (Exception e)
        {
            System.out.println ("LoggerDataJob: exception - " + e);
        } // catch

	} // plotData


	/**
	 * jobCompleted
	 * @param job DaqJob
	 * @param status int
	 */
	public void jobCompleted(final DaqJob job, final int status)
	{
        Vector args = new Vector();
        args.add (new Integer(0));
        args.add (new Integer(-1));
        System.out.println();
        System.out.println ("total logger transfer time: " + (System.currentTimeMillis() - jobStartTime));
        try
        {
            callback.execute (callbackMethod, args);
            System.out.println ("LoggerDataJob: job completed");
        } // try
        catch (Exception e)
        {
            System.out.println ("LoggerDataJob: callback exception - " + e);
        } // catch
	} // jobCompleted

} // LoggerDataJob
