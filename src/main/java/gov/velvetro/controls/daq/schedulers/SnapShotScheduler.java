package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.SnapDataItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.PlotClassCode;
import gov.velvetro.controls.daq.snap.SnapShotPool;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/*
    The SnapShotScheduler is given all the SnapRequest objects at once by the SnapDataItem.
*/
//{{
/// This is a DataScheduler that works with SnapShotPool objects to satisfy users requests for device snapshots.
//}}
public class SnapShotScheduler extends DataScheduler implements Serializable, Runnable
{
    private static final long serialVersionUID = 1L;

    /// control the flow of task-based debugging
    private static transient boolean classBugs = false;

    /// the number of instances of this class
    private static transient int     numJobs = 0;
    /// the number of calls to cancelDataCollection that were rejected by waitSetup
    private static transient int     numCancelRejectedWaitSetup = 0;
    /// the number of instances of this class canceled
    private static transient int     numCancel = 0;
    /// the number of SnapShotPool objects canceled
    private static transient int     numCancelPoolProcess = 0;
    /// the number of times cancelDataCollection() was called while snapPools was null
    private static transient int     numCancelNullPool = 0;
    /// the number of getPlotClassCode() calls
    private static transient int     numGetClassCodes = 0;
    /// the number of times the Disposition is told the collection is complete after SnapRequests are processed
    private static transient int     numDispositionComplete = 0;
    /// the number of times the Disposition is told a repetitive collection is complete after SnapRequests are processed
    private static transient int     numDispositionRepetitiveComplete = 0;
    /// the number of SnapRequests that are in error determined after getClassCode
    private static transient int     numRequestInError = 0;
    /// the number of SnapRequests inserted into SnapShotPools
    private static transient int     numPoolInsert = 0;
    /// the number of SnapShotPool objects processed
    private static transient int     numPoolsProcess = 0;

    /// the date statistics were cleared
    private static transient Date    lastClearedStatistics = null;
    private static transient int     numReportStatistics = 0;

    /// all the SnapShotPool understood by this object
    private Vector<SnapShotPool>    snapPools = new Vector<SnapShotPool>();
    /// all the SnapRequests that are in error
    private transient Vector<SnapRequest>   snapErrors = new Vector<SnapRequest>();
    /// all the SnapRequests to be collected
    private transient List<Object>             snapRequests;
    /// the collection priority for this request
    private transient int            priority;

    /// timing tag
    private transient long    t1;
    /// timing tag
    private transient long    t2;
    /// timing tag
    private transient long    t3;
    /// timing tag
    private transient long    t4;
    /// timing tag
    private transient long    t5;

    //{{
    /// Constructor
    /**
     * @param ui   DaqUserInterface.
     * @param dds  DaqDeviceSource.
     * @param idds instrument device source.
     * @param item the data item.
     * @param dispo the disposition.
     * @param who the client information.
     */
    //}}
    public SnapShotScheduler( DaqUserInterface ui, DataSource dds, DataSource idds, SnapDataItem item, DataEvent dispo, DaqWho who)
    {
        // numJobs counts constructions since the last clearStatistics(), and run() uses it in the
        // thread name, so the name is not guaranteed unique.
        super(ui, dds, idds, item, dispo, who);
        numJobs++;
    }

    //{{
    /// Disposition complete - implements the DataScheduler contract.
    /**
     * The Disposition is being told that the data collection has completely finished.
     */
    //}}
    public void dispositionComplete()
    {
        // Wakes a waiter only if one was set up; with no waitSignal this just counts the call.
        numDispositionComplete++;
        if (classBugs)
            System.out.println(this+" disposition complete");
        try
        {
            // only signal if it was not null- otherwise we were not waiting
            if (waitSignal != null)
                waitSignal.signal();
        }
        catch (Exception e)
        {   System.out.println("dispositionComplete signal.signal() "+e);   }
    }

    //{{
    /// The disposition is being told that the repetetive data collection has finished and has not been completed.
    /**
     * The Disposition is being told that the repetetive data collection has finished and has not been completed.
     */
    //}}
    public void dispositionRepetitiveComplete()
    {
        numDispositionRepetitiveComplete++;
        if (classBugs)
            System.out.println(this+" repetitive disposition complete");
    }

    //{{
    /// Cancells the data collection - implements the success return contract of DataScheduler.
    /**
     * Cancels the user requests in every SnapShotPool used by this scheduler.
     * @param force passed on to the pools when cancelling.
     * @param delay the delay tolerance prior to acting.
     */
    //}}
    public boolean cancelDataCollection( boolean force, int delay)
    {
        if (classBugs)
            System.out.println(this+" cancelling");

        // if we can not process the cancellation we must let the DataItem release resources
        if (!waitSetup())
        {
            numCancelRejectedWaitSetup++;
            return false;
        }

        // will be null if already canceled
        if (snapPools == null)
        {
            numCancelNullPool++;
            return false;
        }

        // cancel the pools
        for (int i = 0; i < snapPools.size() ; i++ )
        {
            // For each pool, lastCall comes before cancelUserRequest.
            SnapShotPool pool = snapPools.elementAt(i);
            pool.lastCall(this);
            pool.cancelUserRequest(this, force, delay);
            numCancelPoolProcess++;
        }

        // Clearing these lists is what marks this scheduler as cancelled for any later
        // cancelDataCollection call.
        snapPools = null;
        // cancel the requests
        snapRequests = null;
        snapErrors = null;
        if (classBugs)
            System.out.println(this+" canceled");
        // Signals any waiter just as a normal completion would.
        dispositionComplete();
        return true;
    }

    //{{
    /// The thread entry point.
    //}}
    public void run()
    {
        Thread.currentThread().setName("SnapShotScheduler_"+numJobs);

        SnapShotPool sp = null; // current pool

        // Read once, so every request from this job is inserted at the same priority.
        priority = item.getCollectionPriority();

        t1 = System.currentTimeMillis();
        // get the SnapRequest objects
        snapRequests = ((SnapDataItem)item).getPlotRequests();
        t2 = System.currentTimeMillis();

        // there must be SnapRequests, but just in case
        int nSnapRequests = 0;
        if (snapRequests != null)
            nSnapRequests = snapRequests.size();

        // the user may have set the plot ClassCode - if they did not we need to get it
        boolean getCodes = false;
        boolean rearm = false;
        for ( int i = 0 ; i < nSnapRequests ; i++ )
        {
            SnapRequest rq = (SnapRequest)snapRequests.get(i);
            // register the callback and request ID with the DAE
            rq.getDevice().setScheduler(this);
            // The completion ID is the request's index in snapRequests, so results map back by
            // position.
            rq.setCompletionParameterId(i);
            if (rq.getReArm() != null && rq.getReArm().isEnabled())
                rearm = true;
            if (rq.getClassCode() == null)
                getCodes = true;
        }

        // tell the disposition the count of SnapRequests and if there are re-arms
        disposition.completionParameters(this, nSnapRequests, rearm);

        // we must get the ClassCode object for each SnapRequest
        if (getCodes)
        {
            numGetClassCodes++;

            // gather the list of devices
            Vector v = new Vector();
            for ( int i = 0 ; i < nSnapRequests ; i++ )
            {
                SnapRequest rq = (SnapRequest)snapRequests.get(i);
                v.addElement(rq.getDevice());
            }
            // get the classCode to go with the devices
            List lst = PlotClassCode.getPlotClassCode(v);
            for ( int i = 0 ; i < nSnapRequests ; i++ )
            {
                SnapRequest rq = (SnapRequest)snapRequests.get(i);
                ClassCode cc = (ClassCode)lst.get(i);
                // set the classCode on the SnapRequest object
                if (rq.getClassCode() == null)
                    rq.setClassCode( cc );
            }
        }

        // for each SnapRequest
        for ( int i = 0 ; i < nSnapRequests ; i++ )
        {
            SnapRequest rq = (SnapRequest)snapRequests.get(i);

            // skip snapRequests in error
            if (rq.getError() != 0)
            {
                numRequestInError++;
                snapErrors.addElement(rq);
                continue;
            }

            // does the current pool service this request? This may not be efficient but
            // we do not have any systematic way of organizing SnapShotPool objects
            if (sp == null || !sp.services(rq))
            {
                // get the SnapShotPool that will services the SnapRequest. The class
                // code was set above if necessary
                sp = SnapShotPool.getSnapShotPool(rq);
                // keep track of the pool for later
                boolean poolInList = false;
                // Checks identity so that each pool appears once and is processed or cancelled
                // only once.
                for (int ip = 0; ip < snapPools.size(); ++ip)
                {
                    if (snapPools.elementAt(ip) == sp)
                    {
                        poolInList = true;
                        break;
                    }
                }
                if (!poolInList)
                    snapPools.addElement(sp);
            }
            // leave it to the pool to make the snapRequest complete - accounting & all that
            numPoolInsert++;
            sp.insertUserRequest(rq, priority);
            if (classBugs)
                System.out.println("SnapShotPoolScheduler, inserted "+rq);
        }
        t3 = System.currentTimeMillis();

        if (classBugs)
            System.out.println(this+" has "+snapPools.size()+" pools "+snapErrors.size()+" errors "+(t3-t1)+" ms");

        // tell Disposition the collection is in error if any snapRequests are in error
        if (snapErrors.size() != 0)
        {
            // Each request in error gets a callback with its error code and no data.
            for ( int i = 0; i < snapErrors.size() ; i ++ )
            {
                SnapRequest rq = snapErrors.elementAt(i);
                try
                {
                    // Exceptions are swallowed so that one failing callback does not stop the
                    // delivery to the rest.
                    rq.getCallback().plotReceive( new Date(), null, rq.getError(), 0, null, null, null);
                }
                catch( Exception e )
                {
                }
            }
            if (classBugs)
                System.out.println(this+"delivered "+snapErrors.size()+" snapRequests in error to disposition");
        }

        // process the requests
        for ( int i = 0; i < snapPools.size() ; i ++ )
        {
            sp = snapPools.elementAt(i);
            sp.processUserRequests(false);
            numPoolsProcess++;
        }

        // With no requests no pool was used, so the disposition is asked to check completion
        // itself.
        if (nSnapRequests == 0)
            disposition.emptyCompletionCheck();
        finish();
        if (classBugs)
            System.out.println(this+" thread done");
    }

    public String toString()
    {
        return "SnapShotScheduler: ";
    }

    public static void setClassBugs( boolean flag )
    {
        classBugs = flag;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    public static String reportStatistics()
    {
        numReportStatistics++;
        StringBuffer buf = new StringBuffer();
        buf.append("\r\nSnapShotScheduler statistics:");
        // Counters that are zero are left out of the report.
        if (numJobs != 0)
            buf.append("\r\n\tnumJobs: "+numJobs);
        if (numCancelRejectedWaitSetup != 0)
            buf.append("\r\n\tnumCancelRejectedWaitSetup: "+numCancelRejectedWaitSetup);
        if (numCancel != 0)
            buf.append("\r\n\tnumCancel: "+numCancel);
        if (numCancelPoolProcess != 0)
            buf.append("\r\n\tnumCancelPoolProcess: "+numCancelPoolProcess);
        if (numCancelNullPool != 0)
            buf.append("\r\n\tnumCancelNullPool: "+numCancelNullPool);
        if (numDispositionComplete != 0)
            buf.append("\r\n\tnumDispositionComplete: "+numDispositionComplete);
        if (numDispositionRepetitiveComplete != 0)
            buf.append("\r\n\tnumDispositionRepetitiveComplete: "+numDispositionRepetitiveComplete);
        if (numGetClassCodes != 0)
            buf.append("\r\n\tnumGetClassCodes: "+numGetClassCodes);
        if (numRequestInError != 0)
            buf.append("\r\n\tnumRequestInError: "+numRequestInError);
        if (numPoolInsert != 0)
            buf.append("\r\n\tnumPoolInsert: "+numPoolInsert);
        if (numPoolsProcess != 0)
            buf.append("\r\n\tnumPoolsProcess: "+numPoolsProcess);
        if (lastClearedStatistics != null)
            buf.append("\r\n\tlastClearedStatistics: "+ lastClearedStatistics);
        if (numReportStatistics != 0)
            buf.append("\r\n\tnumReportStatistics: "+numReportStatistics);
        buf.append("\r\n");
        return buf.toString();
    }

    public static void clearStatistics()
    {
        // Resets every counter except numReportStatistics, and records when the reset happened.
        lastClearedStatistics = new Date();
        numJobs = 0;
        numCancelRejectedWaitSetup = 0;
        numCancel = 0;
        numCancelPoolProcess = 0;
        numCancelNullPool = 0;
        numDispositionComplete = 0;
        numDispositionRepetitiveComplete = 0;
        numGetClassCodes = 0;
        numRequestInError = 0;
        numPoolInsert = 0;
        numPoolsProcess = 0;
    }

}
