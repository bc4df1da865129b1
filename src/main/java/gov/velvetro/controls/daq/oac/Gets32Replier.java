/*
 * Answers requests that arrive on the shared GETS32 ACNET connection. Each request is parsed into
 * an AcnetMessage and handed to a Gets32Scheduler, which this replier builds and runs on the
 * calling thread. The replier then returns a fresh instance for the next request and keeps its own
 * scheduler, so a later cancel or toString can reach it. Static counters and the last exception
 * seen on each path record what happened, and reportStatistics and clearStatistics read and reset
 * them.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class Gets32Replier extends AcnetReplier
{
    /**
     * Registers with the superclass on the single static GETS32 connection. It also stamps
     * lastGets32Replier, so that field shows when the most recent replier was made, including
     * those returned by newAcnetRequest.
     */
    public Gets32Replier()
    {
        super(gets32);
        
        lastGets32Replier = new Date();
    }
    
    @Override
    public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection,
                                 AcnetHeader  acnetHeader,
                                 byte[]       userData,
                                 int          offset,
                                 boolean      calledBySUB)
    {
        // Counted before any parsing, so it includes requests whose message or scheduler
        // construction throws. numRequestsHandled and numGets32Schedulers rise only once
        // construction succeeds; for example, five requests with one failing to parse leave
        // numGets32Requests at 5 and numRequestsHandled at 4.
        ++numGets32Requests;
        
        try
        {
            if(classBugs)
                System.out.println("New Gets32 ACNET request ");
            
            // Get request message
            
            AcnetMessage message = new AcnetMessage(userData,
                                                    offset);
            
            // gets32Scheduler - Start a scheduler to handle this acnet request
            
            gets32Scheduler = new Gets32Scheduler(acnetHeader,
                                                  message,
                                                  gets32);
            
            if(classBugs)                   
                System.out.println("New Gets32 ACNET request " + (acnetHeader) + ", scheduler: " + gets32Scheduler);
            ++numGets32Schedulers;
            ++numRequestsHandled;
            
            try
            {
                // run executes synchronously on the thread that delivered the request.
                // newAcnetRequest does not return, and no new replier is handed back, until run
                // finishes or throws.
                gets32Scheduler.run();
            }
            catch(Exception ex)
            {
                // Exceptions from run are caught here and never reach the outer handler. They are
                // recorded apart from construction failures, which are counted at
                // numNewAcnetRequestExceptions.
                System.out.println("Gets32Scheduler.run() " + ex);
                ex.printStackTrace();
                
                // gets32Scheduler - Record exception stuff, continue running
                
                ++numSchedulerExceptions;
                
                lastSchedulerException = ex;
            }
        }
        catch(Exception ex)
        {
            // Reached only when parsing the message or building the scheduler throws.
            // gets32Scheduler then keeps its previous value, because the assignment never
            // happened.
            ++numNewAcnetRequestExceptions;
            
            lastNewAcnetRequestException = ex;
            
            System.out.println("Gets32Replier, newAcnetRequestException: " + ex);
        }
        
        // A new replier is returned for each request, even after a failure, while this instance
        // keeps its scheduler for cancelAcnetRequest and toString. Constructing it also refreshes
        // lastGets32Replier.
        return new Gets32Replier();
    }

    @Override
    public void newAcnetUSM(AcnetConnection acnetConnection,
                                  AcnetHeader  acnetHeader,
                                  byte[]       userData,
                                  int          offset)
    {
        // An unsolicited message gets no reply; it is only counted and logged.
        ++numUSMs;
        
        System.out.println("Unexpected Gets32 Acnet USM");
    }

    @Override
    public void cancelAcnetRequest(AcnetConnection acnetConnection,
                                          AcnetHeader  acnetHeader)
    {
        ++numCancels;
        
        try
        {
            if(classBugs)
                System.out.println("Gets32 ACNET cancel " + (acnetHeader));
            
            // Null when no scheduler was built, when its construction failed, or when a previous
            // cancel already ran. A repeated cancel therefore lands here and is counted instead of
            // throwing.
            if(gets32Scheduler == null)
            {
                System.out.println("Gets32Scheduler cannot cancel, don't seem to have a scheduler");
                
                ++numCancelNullScheduler;
                
                return;
            }
            
            // If cancelDataCollection throws, the field below is not cleared, so a later cancel
            // will try the same scheduler again.
            gets32Scheduler.cancelDataCollection(false,0);
            
            // Need a new Gets32Scheduler
            
            gets32Scheduler = null;
        }
        catch(Exception ex)
        {
            ++numCancelAcnetRequestExceptions;
            
            lastCancelAcnetRequestException = ex;
            
            System.out.println("Gets32Replier, cancelAcnetRequestException: " + ex);
            // dumpStack prints the current thread's stack, not the caught exception's trace; the
            // exception itself appears only in the line above.
            Thread.dumpStack();

        }
    }

    
    @Override
    public String toString()
    {
        try
        {
            // Returns null rather than text when no scheduler exists, so string concatenation of
            // this object shows the word null.
            if(gets32Scheduler == null)
                return null;
            else
                return gets32Scheduler.gets32SchedulerReport(true,true);
        }
        catch(Exception ex)
        {
            ++numToStringExceptions;
            
            lastToStringException = ex;
            
            return "Gets32Replier, toString exception: " + ex;
        }
    }
    
    public static boolean isClassBugs()
    {
        return(classBugs);
    }
    
    /**
     * The flag is static and is checked before each debug print, so changing it affects every
     * instance at once.
     */
    public static void setClassBugs(boolean classBugs)
    {
        Gets32Replier.classBugs = classBugs;
    }
    
    public static String reportStatistics()
    {
        // Incremented before the text is built, so every report shows a count of at least one.
        // clearStatistics does not reset it.
        ++numReportStatistics;
        
        // Assemble statistics text
        
        StringBuffer tsb = new StringBuffer();
        
        tsb.append("\r\nGets32Replier:");

        // Each line is added only when its counter is nonzero or its value is set. After
        // clearStatistics, the report holds just the header, lastClearedStatistics and the report
        // count, plus lastGets32Replier once a new replier is made.
        if(numRequestsHandled != 0)
            tsb.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);

        if(numGets32Requests != 0)
            tsb.append("\r\n\tnumGets32Requests: " + numGets32Requests);

        if(numGets32Schedulers != 0)
            tsb.append("\r\n\tnumGets32Schedulers: " + numGets32Schedulers);

        if(numLocalRefused != 0)
            tsb.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
        
        if(lastLocalRefusedTime != null)
            tsb.append("\r\n\tnlastLocalRefusedTime: " + lastLocalRefusedTime);

        if(lastLocalRefusedDescription != null)
            tsb.append("\r\n\tnlastLocalRefusedDescription: " + lastLocalRefusedDescription);

        if(numCancels != 0)
            tsb.append("\r\n\tnumCancels: " + numCancels);

        if(numCancelNullScheduler != 0)
            tsb.append("\r\n\tnumCancelNullScheduler: " + numCancelNullScheduler);

        if(numUSMs != 0)
            tsb.append("\r\n\tnumUSMs: " + numUSMs);

        if(numSchedulerExceptions != 0)
            tsb.append("\r\n\tnumSchedulerExceptions: " + numSchedulerExceptions);

        if(lastSchedulerException != null)
            tsb.append("\r\n\tlastSchedulerException: " + lastSchedulerException);
        
        if(numNewAcnetRequestExceptions != 0)
            tsb.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);

        if(lastNewAcnetRequestException != null)
            tsb.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);

        if(numCancelAcnetRequestExceptions != 0)
            tsb.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);

        if(lastCancelAcnetRequestException != null)
            tsb.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
        
        if(numToStringExceptions != 0)
            tsb.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);

        if(lastToStringException != null)
            tsb.append("\r\n\tlastToStringException: " + lastToStringException);

        if(lastGets32Replier != null)
            tsb.append("\r\n\tlastGets32Replier: " + lastGets32Replier);
        
        if(lastClearedStatistics != null)
            tsb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        
        if(numReportStatistics != 0)
            tsb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        
        tsb.append("\r\n");
        
        return (tsb.toString());
    }
    
    public static void clearStatistics()
    {
        // Every counter and last-seen value is reset except numReportStatistics and classBugs.
        // lastGets32Replier is nulled too and stays null until the next constructor call.
        lastClearedStatistics = new Date();
        
        numRequestsHandled = 0;
        numGets32Requests = 0;
        numGets32Schedulers = 0;
        numLocalRefused = 0;
        lastLocalRefusedTime = null;
        lastLocalRefusedDescription = null;
        numCancels = 0;
        numCancelNullScheduler = 0;
        numUSMs = 0;
        numSchedulerExceptions = 0;
        lastSchedulerException = null;
        numNewAcnetRequestExceptions = 0;
        lastNewAcnetRequestException = null;
        numCancelAcnetRequestExceptions = 0;
        lastCancelAcnetRequestException = null;
        numToStringExceptions = 0;
        lastToStringException = null;

        lastGets32Replier = null;
    }

    /**
     * Returns the same static connection that every replier registers on and that newAcnetRequest
     * passes to its schedulers.
     */
    public static AcnetConnection getAcnetConnection()
    {
        return gets32;
    }
    
    // Class variables
    
    private static boolean classBugs = false;
    
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;

    /**
     * Opened once during class initialization and shared by every instance. Static initialization
     * completes before any constructor runs, so super(gets32) always sees it set.
     */
    private static final AcnetConnection gets32 = AcnetInterface.connect("GETS32");
    
    private static int numRequestsHandled = 0;
    private static int numGets32Requests = 0;
    private static int numGets32Schedulers = 0;
    private static int numLocalRefused = 0;
    private static String lastLocalRefusedDescription = null;
    private static Date lastLocalRefusedTime = null;
    private static int numCancels = 0;
    private static int numCancelNullScheduler = 0;
    private static int numUSMs = 0;
    private static int numSchedulerExceptions = 0;

    /**
     * Time the most recent replier was constructed, not when a request arrived.
     */
    private static Date lastGets32Replier = null;
    
    private static Exception lastSchedulerException = null;

    private static int numNewAcnetRequestExceptions = 0;
    private static Exception lastNewAcnetRequestException = null;
    
    private static int numCancelAcnetRequestExceptions = 0;
    
    private static Exception lastCancelAcnetRequestException = null;
    
    private static int numToStringExceptions = 0;
    
    private static Exception lastToStringException = null;
    
    // Instance variables
    
    private Gets32Scheduler gets32Scheduler = null;
    
}
