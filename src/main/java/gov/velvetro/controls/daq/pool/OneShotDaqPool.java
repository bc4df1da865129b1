/*
 * Queues one-shot data-acquisition requests for a front end in three sibling pools (LOW, NORMAL,
 * HIGH) and sends them in batched transactions. Requests enter a sibling's fifoOnce queue;
 * processUserRequests serves the siblings highest first, and each processPriorityPool moves queued
 * requests onto userRequestList, adds them to a new DaqSendInterface and sends it. Replies come
 * back through receiveData, which either requeues an errored request on the retryable or
 * resourceLimiting queue or hands the reply to the requester's ReceiveData. completed closes the
 * transaction and arranges another processing pass through a OnceImmediateEvent. A class-wide
 * TransactionTimeoutPool watches sent transactions and forces processing of any still open after
 * 125000 ms; the siblings guard their queues with the LOW sibling's monitor.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.SharedWhatDaq;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.DaqSendThread;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Observes data events (immediate and timeout), receives per-request replies and is told when a
 * transaction ends, so one object drives the whole request cycle for its priority.
 */
public class OneShotDaqPool extends DaqPool implements DataEventObserver, ReceiveData,Completable {

  /**
   * Class-wide counters summed over every pool instance; they are only read back by
   * reportStatistics.
   */
  static private int numConstructors;
	static private int numChangeConsolidator;
	static private int numChangeConsolidatorIgnored;
    
	static private long numInserts = 0;
	static private int numPoolPacketAssembly = 0;
	static private int numCancelMarkDelete = 0;
	static private int numTossedDelete = 0;
	static private int numTossedNullWhatDaq = 0;
	static private int numTossedBadWhatDaq = 0;
	static private int numTossedXtransNull = 0;
	static private int numDelivered = 0;
	static private int numRequested = 0;
	static private int numNoProcessMarkDelete = 0;
	static private int numProcessNoTotal = 0;
	static private int numCompleted = 0;
	static private int numCompletedNotEmpty = 0;
	static private int numUnexpectedCompleted = 0;
	static private int numStarted = 0;
	static private int numInterrupted = 0;
	static private int numProcessUserRequests = 0;
	static private int numForceProcessUserRequests = 0;
	static private int numDidProcessUserRequests = 0;
	static private int numUnexpectedUpdate = 0;
	static private int numNoWork = 0;
	static private int numFifoThrottle = 0;
	static private int numTransactionLimit = 0;
	static private int numTransactionLimitForce = 0;
	static private int numRetryableForce = 0;
	static private int numFifoOnceForce = 0;
	static private String lastInterrupted = null;
	static private String lastUnknownWhatDaq = null;
  static private String lastUncompleted = null;
  static private String lastUnexpectedCompleted = null;
	static private long slowestReceiveDataTime = 0;
	static private String slowestReceiveDataTimeDescription = null;
	static private int numTransactionTimeoutAdds;
	static private int numTransactionTimeoutDeletes;
	static private int numTransactionTimeoutRemoves;
	static private int numTransactionTimeoutUpdates;
	static private int numTransactionTimeoutObserverUpdates;
	static private int numCancelUserRequest = 0;
	static private int numCancelUserRequestMatch = 0;
	static private int numCancelUserRequestMatchForce = 0;
	static private int numCancelUserRequestMatchForceDelivered = 0;
	static private int numReportStatistics = 0;
  /**
   * One OnceImmediateEvent shared by every pool and passed as the event of each transaction
   * requested from DaqSendFactory.
   */
  static private DataEvent onceEvent = new OnceImmediateEvent();

  // debugging switches for entire class

  static private boolean classBugs = false;
  /**
   * When set, receiveData sends an alert mail for a timeout that comes more than 10000 ms after
   * the previous one.
   */
  static private boolean tfwBug = false;

  // limit each transaction to a single device

  protected static boolean clipToOne = false;

  // various statistics
  
  static private int numRetryableQueued = 0;
  /**
   * Counts of requeued requests and of transactions sent while backing off under resource
   * limiting; poolTroubleStats and reportStatistics print them.
   */
  static private int numResourceLimitingQueued = 0;
  static private int numBackoffProcs = 0;
  /**
   * Transaction limit given to consolidator pools; getRetdatTransactionLimit returns this default,
   * not any pool's current value.
   */
  static private int defaultRetdatTransactionLimit = 1;
  static private int numTimeouts = 0;
  /**
   * Time of the most recent timeout reply in any pool; shared so the tfwBug alert spacing spans
   * all pools.
   */
  static private Date lastTimeout = null;
  

  /**
   * Indexed by LOW, NORMAL and HIGH; after construction each of the three siblings holds the same
   * three references, and the LOW entry's monitor is the lock all siblings share.
   */
  protected OneShotDaqPool[] byPriorityPools;
  /**
   * New requests for this priority in arrival order; processPriorityPool takes them from the head
   * after the retryable queue is drained.
   */
  protected volatile LinkedList<Serializable> fifoOnce;  
  /**
   * Remember each resource-limiting error code seen, for the report in reportStatistics.
   */
  private static AcnetError.AcnetErrorCache resourceLimitingErrorCache = new AcnetError.AcnetErrorCache();
  /**
   * Remember each retryable error code seen, for the report in reportStatistics.
   */
  private static AcnetError.AcnetErrorCache retryableErrorCache = new AcnetError.AcnetErrorCache();
  /**
   * LOW, NORMAL or HIGH; also this pool's index in byPriorityPools.
   */
  protected int priority;
  /**
   * These values are array indexes into byPriorityPools, so they must stay 0, 1 and 2.
   */
  public static final int LOW = 0;
  public static final int NORMAL = 1;
  public static final int HIGH = 2;

  /**
   * Per-transaction caps on countInserts for each priority, copied into limitInserts by the
   * constructor.
   */
  public static final int LIMIT_LOW = 70;
  public static final int LIMIT_NORMAL = 150;
  public static final int LIMIT_HIGH = 250;

  /**
   * Always builds a NORMAL pool so that the LOW and HIGH siblings exist before the key is copied
   * to them.
   */
  public OneShotDaqPool(int trunk, int node, int service, DataEvent event, String hashKey, boolean consolidator) {

    this(trunk,node,service,event,OneShotDaqPool.NORMAL,consolidator);

    // The NORMAL constructor already built the LOW and HIGH siblings, so the key is copied to this
    // pool and to them here.
    this.hashKey = hashKey;
    byPriorityPools[0].hashKey = hashKey;
    byPriorityPools[2].hashKey = hashKey;
	}

  /**
   * Sets the insert cap for the priority, creates the shared timeout watcher on first use and, for
   * NORMAL only, builds and links the LOW and HIGH siblings. The siblings come through this same
   * constructor with a non-NORMAL priority, so they create no further siblings.
   */
  public OneShotDaqPool(int trunk, int node, int service, DataEvent event, int priority, boolean consolidator) {

    super(trunk,node,service,event);
	  numConstructors++;
    fifoOnce = new LinkedList<Serializable>();    
    this.priority = priority;
	  this.consolidator = consolidator;
    // one-shot pool type
    poolType = 1;
    
    // Each branch ends by choosing limitInserts from the matching LIMIT_ constant; for example a
    // HIGH pool may put up to 250 requests in one transaction.
    if (priority == HIGH) {
      if(consolidator) {
        retdatTransactionLimit = defaultRetdatTransactionLimit;
      } else {
        retdatTransactionLimit = 5;
      }
      retdatTransactionLimit = 1;
      limitInserts = LIMIT_HIGH;
    } else if (priority == NORMAL) {
      if(consolidator) {
        retdatTransactionLimit = defaultRetdatTransactionLimit;
      } else {
        retdatTransactionLimit = 5;
      }
      retdatTransactionLimit = 1;
      limitInserts = LIMIT_NORMAL;
    } else {
      if(consolidator) {
        retdatTransactionLimit = defaultRetdatTransactionLimit;
      } else {
        retdatTransactionLimit = 5;
      }
      retdatTransactionLimit = 1;
      limitInserts = LIMIT_LOW;
    } 
    
    // The watcher and its transactionTimeoutEvent are static, so the first pool built creates them
    // and later pools reuse them.
    if(transactionTimeoutPool == null) {
      transactionTimeoutPool = new TransactionTimeoutPool();
    }
    
    // Kept so processPriorityPool can restore the cap when clipToOne is switched off after forcing
    // it to one.
    saveLimitInserts = limitInserts;
    byPriorityPools = new OneShotDaqPool[3];

    // Only the NORMAL pool fills the array here; the LOW and HIGH arrays get their entries from
    // the loop below.
    if(priority == NORMAL) {
      OneShotDaqPool low = byPriorityPools[LOW] = this.createPriorityPool(LOW);
      OneShotDaqPool normal = byPriorityPools[NORMAL] = this;
      OneShotDaqPool high = byPriorityPools[HIGH]= this.createPriorityPool(HIGH);

      // Copies all three references into every sibling's array, so for example
      // high.byPriorityPools[LOW] is the same object as low, and every sibling locks the same
      // monitor.
      for(int i = LOW; i <= HIGH; i ++) {
        low.byPriorityPools[i] = normal.byPriorityPools[i] = high.byPriorityPools[i] = byPriorityPools[i];
      }

      if(bugs) {
        System.out.println(low);
        System.out.println(normal);
        System.out.println(high);
      }
    }
    
    
  }
  
  /**
   * The sibling reuses this pool's trunk, node, service, event and consolidator flag, so only the
   * priority differs.
   */
  public OneShotDaqPool createPriorityPool(int priority) {
    return new OneShotDaqPool(trunk,node,service,event,priority,consolidator);
  }
  
  /**
   * Queues on the sibling for the given priority, which need not be this pool; priority must be 0
   * to 2 or the array index fails. A request longer than 8416 is handed to PoolPacketAssembly
   * instead and never reaches fifoOnce or the insert counters here.
   */
  public void insertUserRequest(WhatDaq whatDaq, int priority) {
    
    if(bugs || classBugs)
      System.out.println("OneShotDaqPool, insert " + whatDaq + " " + this);

    OneShotDaqPool byPriorityPool = byPriorityPools[priority];
    
    if (whatDaq.getLength() > 8416) {
      numPoolPacketAssembly++;
      PoolPacketAssembly.insertUserRequest(whatDaq,priority, this,2048,false);
      return;
    }
    
    // Locking the LOW sibling serialises this add with processing and cancelling in all three
    // siblings.
    synchronized(byPriorityPools[LOW]) {    
      byPriorityPool.fifoOnce.add((Serializable)whatDaq);
    }      
        
    byPriorityPool.totalInserts++;
    numInserts++;
  }
  
  /**
   * Adds every element of the list to the chosen sibling's fifoOnce under the shared lock. Each
   * element must be a WhatDaq; a failing cast stops the loop there, keeps the earlier elements
   * queued and is only printed.
   */
  public void insertUserRequest(List<Serializable> list, int priority) {
    OneShotDaqPool byPriorityPool = byPriorityPools[priority];
    
    synchronized(byPriorityPools[LOW]) {
      try {
        Iterator i = list.iterator();
        WhatDaq whatDaq = null;
        
        while(i.hasNext()) {
          whatDaq = (WhatDaq)i.next();

          byPriorityPool.fifoOnce.add((Serializable)whatDaq);
          
          byPriorityPool.totalInserts++;
          numInserts++;
        }
      } catch(Exception e) {
        System.out.println(this + " insertUserRequest " + e);
      }
    }
    
  }
  
  /**
   * A null user matches every request. For each sibling the method scans userRequestList,
   * fifoOnce, retryable and resourceLimiting, marks matching requests for delete and, with
   * forceError, sends each not-yet-marked match an error reply carrying the given reason and no
   * data. Marked requests are mostly left in place and dropped later by processPriorityPool,
   * receiveData or completed.
   */
  public void cancelUserRequest(DataSchedulerInterface user, boolean forceError, int reason) {

    WhatDaq whatDaq;
    SharedWhatDaq sharedWhatDaq;
    numCancelUserRequest++;

    if(bugs || classBugs)
      System.out.println("OneShotDaqPool, cancel, user: " + user + ", forceError: " + forceError + ", error: " + Integer.toHexString(reason & 0xFFFF));


   // check the user request list and every queue of each priority pool;
   // shared requests with a single remaining user are removed from their list
   
   synchronized(byPriorityPools[LOW]) {
    
    for(int priorityBump = LOW; priorityBump <= HIGH; priorityBump ++) {
      OneShotDaqPool byPriorityPool = byPriorityPools[priorityBump];
      Iterator i;
      boolean deletesPendingProxy = false;
      // One timestamp is used for every error reply sent during this sibling's scan.
      Date now = new Date();
      
      i = byPriorityPool.userRequestList.iterator();
      
      while(i.hasNext()) {
        whatDaq = (WhatDaq)i.next();
        
        if(bugs || classBugs)
          System.out.println("OneShotDaqPool url compare user: " + user + "\r\n\tscheduler: " + whatDaq.getScheduler() + "\r\n\twhatDaq: " + whatDaq + "\r\n\treceiveData: " + whatDaq.getReceiveData());
        
        // Schedulers are compared by identity, so only the very object that queued the request
        // matches.
        if(user == null || whatDaq.getScheduler() == user) {
          numCancelUserRequestMatch++;
          if(forceError)
            numCancelUserRequestMatchForce++;
          
          // Requests already marked got their reply earlier, so a second cancel does not answer
          // them twice.
          if(forceError && !whatDaq.isMarkedForDelete()) {
            if(bugs || classBugs)
              System.out.println("OneShotDaqPool url cancel " + whatDaq);
            numCancelUserRequestMatchForceDelivered++;
            whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), reason, 0, null, now, null, true);
          }
          
          whatDaq.setMarkedForDelete();
          numCancelMarkDelete++;
          deletesPendingProxy = true;
          
        }
        
        // A shared request carries several users; each matching user is marked and answered on its
        // own, whether or not the outer request matched.
        if(whatDaq  instanceof SharedWhatDaq) {
          sharedWhatDaq = (SharedWhatDaq)whatDaq;
          synchronized(sharedWhatDaq) {
            Iterator ii;
            
            WhatDaq w2; 
            
            ii = sharedWhatDaq.getUsers().iterator();
            while(ii.hasNext()) {
              
              w2 = (WhatDaq)ii.next();
              if(bugs || classBugs)
                System.out.println("OneShotDaqPool url shared compare " + user + "\n\t" + w2.getScheduler());
              
              if(user == null || w2.getScheduler() == user) {
                if(forceError && !w2.isMarkedForDelete()) {
                  if(bugs || classBugs)
                    System.out.println("OneShotDaqPool url shared cancel " + w2);
                  w2.getReceiveData().receiveData(w2, w2.getReceiveDataId(), reason, 0, null, now, null, true);
                }
                // With one user left the shared request is taken off the list being scanned; with
                // two users it stays and only the matching user is marked.
                if(sharedWhatDaq.getUsers().size() == 1) 
                  i.remove();
                w2.setMarkedForDelete();
                numCancelMarkDelete++;
                deletesPendingProxy = true;
              }
              
            }
          }
        }
      }
      
      // Same matching and marking for requests still waiting in fifoOnce.
      i = byPriorityPool.fifoOnce.iterator();
      
      while(i.hasNext()) {
        
        whatDaq = (WhatDaq)i.next();
        
        if(bugs || classBugs)
	  System.out.println("fifo compare " + user + "\n\t" + whatDaq.getScheduler());
        if(user == null || whatDaq.getScheduler() == user) {
          if(forceError && !whatDaq.isMarkedForDelete()) {
            if(bugs || classBugs)
              System.out.println("OneShotDaqPool fifo cancel " + whatDaq);
            whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), reason, 0, null, now, null, true);
          }
          whatDaq.setMarkedForDelete();
          numCancelMarkDelete++;
          deletesPendingProxy = true;
        }
        
        if(whatDaq  instanceof SharedWhatDaq) {
          sharedWhatDaq = (SharedWhatDaq)whatDaq;
          synchronized(sharedWhatDaq) {
            Iterator ii;
            WhatDaq w2; 
            
            ii = sharedWhatDaq.getUsers().iterator();
            
            while(ii.hasNext()) {
              w2 = (WhatDaq)ii.next();
              if(bugs || classBugs)
                System.out.println("OneShotDaqPool fifo shared compare " + user + "\n\t" + w2.getScheduler());
              
              if(user == null || w2.getScheduler() == user) {
                if(forceError && !w2.isMarkedForDelete()) {
                  if(bugs || classBugs)
                    System.out.println("OneShotDaqPool fifo shared cancel " + w2);
                  w2.getReceiveData().receiveData(w2, w2.getReceiveDataId(), reason,  0, null, now, null, true);
                }
                if(sharedWhatDaq.getUsers().size() == 1) 
                  i.remove();
                w2.setMarkedForDelete();
                numCancelMarkDelete++;
                deletesPendingProxy = true;
              }
              
            }
          }
        }
      }
      
      
      // Same matching and marking for requests waiting to be retried.
      i = byPriorityPool.retryable.iterator();
      
      while(i.hasNext()) {
        
        whatDaq = (WhatDaq)i.next();
        
        if(bugs || classBugs)
	  System.out.println("retryable compare " + user + "\n\t" + whatDaq.getScheduler());
        if(user == null || whatDaq.getScheduler() == user) {
          if(forceError && !whatDaq.isMarkedForDelete()) {
            if(bugs || classBugs)
              System.out.println("OneShotDaqPool retryable cancel " + whatDaq);
            whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), reason, 0, null, now, null, true);
          }
          whatDaq.setMarkedForDelete();
          numCancelMarkDelete++;
          deletesPendingProxy = true;
        }
        
        if(whatDaq  instanceof SharedWhatDaq) {
          sharedWhatDaq = (SharedWhatDaq)whatDaq;
          synchronized(sharedWhatDaq) {
            Iterator ii;
            WhatDaq w2; 
            
            ii = sharedWhatDaq.getUsers().iterator();
            
            while(ii.hasNext()) {
              w2 = (WhatDaq)ii.next();
              if(bugs || classBugs)
                System.out.println("OneShotDaqPool retry shared compare " + user + "\n\t" + w2.getScheduler());
              
              if(user == null || w2.getScheduler() == user) {
                if(forceError && !w2.isMarkedForDelete()) {
                  if(bugs || classBugs)
                    System.out.println("OneShotDaqPool retry shared cancel " + w2);
                  w2.getReceiveData().receiveData(w2, w2.getReceiveDataId(), reason,  0, null, now, null, true);
                }
                if(sharedWhatDaq.getUsers().size() == 1) 
                  i.remove();
                w2.setMarkedForDelete();
                numCancelMarkDelete++;
                deletesPendingProxy = true;
              }
              
            }
          }
        }
      }
      
      
      // Same matching and marking for requests held back by resource limiting.
      i = byPriorityPool.resourceLimiting.iterator();
      
      while(i.hasNext()) {
        
        whatDaq = (WhatDaq)i.next();
        
        if(bugs || classBugs)
	  System.out.println("resourceLimiting compare " + user + "\n\t" + whatDaq.getScheduler());
        if(user == null || whatDaq.getScheduler() == user) {
          if(forceError && !whatDaq.isMarkedForDelete()) {
            if(bugs || classBugs)
              System.out.println("OneShotDaqPool resourceLimiting cancel " + whatDaq);
            whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), reason, 0, null, now, null, true);
          }
          whatDaq.setMarkedForDelete();
          numCancelMarkDelete++;
          deletesPendingProxy = true;
        }
        
        if(whatDaq  instanceof SharedWhatDaq) {
          sharedWhatDaq = (SharedWhatDaq)whatDaq;
          synchronized(sharedWhatDaq) {
            Iterator ii;
            WhatDaq w2; 
            
            ii = sharedWhatDaq.getUsers().iterator();
            
            while(ii.hasNext()) {
              w2 = (WhatDaq)ii.next();
              if(bugs || classBugs)
                System.out.println("OneShotDaqPool resource shared compare " + user + "\n\t" + w2.getScheduler());
              
              if(user == null || w2.getScheduler() == user) {
                if(forceError && !w2.isMarkedForDelete()) {
                  if(bugs || classBugs)
                    System.out.println("OneShotDaqPool resource shared cancel " + w2);
                  w2.getReceiveData().receiveData(w2, w2.getReceiveDataId(), reason,  0, null, now, null, true);
                }
                if(sharedWhatDaq.getUsers().size() == 1) 
                  i.remove();
                w2.setMarkedForDelete();
                numCancelMarkDelete++;
                deletesPendingProxy = true;
              }
              
            }
          }
        }
      }
      
      
      // Recorded on the sibling whose lists held a match, not on this pool.
      if(deletesPendingProxy) {
        byPriorityPool.deletesPending = true;
      }
      
      if(bugs || classBugs)
        System.out.println("OneShotDaqPool anyDeletes " + deletesPendingProxy);
    }

   }
  }

  /**
   * HIGH is never throttled. NORMAL is throttled while HIGH has new requests or is in resource
   * recovery with requests left, and LOW is throttled by the same conditions on either HIGH or
   * NORMAL.
   */
  public boolean fifoThrottle() {

    if(priority == HIGH) {
      return false;
    }

    if(byPriorityPools[HIGH].fifoOnce.size() > 0 ||
       (byPriorityPools[HIGH].inResourceRecovery && byPriorityPools[HIGH].resourceLimiting.size() != 0) 
      ) {
      return true;
    } else if(priority == NORMAL) {
      return false;
    }
    
    if(byPriorityPools[NORMAL].fifoOnce.size() > 0 ||
       (byPriorityPools[NORMAL].inResourceRecovery && byPriorityPools[NORMAL].resourceLimiting.size() != 0) 
      ) {
      return true;
    } 

    return false;
  }

  /**
   * Each round tries HIGH, then NORMAL only if HIGH started nothing, then LOW only if neither did,
   * and rounds repeat while any sibling starts a transaction. With a limit of one open transaction
   * per pool, HIGH starts in round one, NORMAL in round two, LOW in round three, and round four
   * ends the loop.
   */
  public boolean processUserRequests(boolean force) {
    
    numProcessUserRequests++;

    synchronized(byPriorityPools[LOW]) {
      boolean again = true;
      boolean anyProcessed = false;
      
      if(force)
        numForceProcessUserRequests++;

      while(again) {
        again = false;
        
        if(byPriorityPools[HIGH].processPriorityPool(force)) {
          again = true;
        }
        
        if(!again && byPriorityPools[NORMAL].processPriorityPool(force)) {
          again = true;
        }
        
        if(!again && byPriorityPools[LOW].processPriorityPool(force)) {
          again = true;
        }
        
        if(again)
          anyProcessed = true;
        
        // Only the first round may force; later rounds must not interrupt the transactions just
        // started.
        force = false;
      }
     
      // Returns true if any sibling sent a transaction and records the time in poolProcd.
      if(anyProcessed) {
        poolProcd = new Date();
        numDidProcessUserRequests++;
      }
      
      return anyProcessed;
    }
  }
  

  

  /**
   * Runs under the shared lock. It restores the insert cap, leaves when there is no work, refuses
   * to exceed the open-transaction limit unless forced, cancels and requeues any open transaction,
   * then begins a new one and fills it either from resourceLimiting during recovery or from
   * retryable and then fifoOnce.
   */
  public boolean processPriorityPool(boolean force) {
    
    synchronized(byPriorityPools[LOW]) {

          if(bugs || classBugs) {
                System.out.print("OneShotProc");
          }

      WhatDaq whatDaq;
      int limit;

          if(bugs || classBugs) {
                System.out.println("OneShotDaqPool.processUserRequests: priority = " + priority + ", fifoOnce.size() = " + fifoOnce.size());
          }

    // clipToOne makes each transaction carry a single request; otherwise the priority's cap comes
    // back from saveLimitInserts.
    if(clipToOne) {
      limitInserts = 1;
    } else {
      limitInserts = saveLimitInserts;
    }
    
    // Requests in flight count as work, so a forced call can still reach the interrupt step when
    // all queues are empty.
    if(resourceLimiting.size() == 0 && retryable.size() == 0 &&fifoOnce.size() == 0 && userRequestList.size() == 0) {
      numNoWork++;
      return false;
    }


    if(fifoThrottle()) {
      if(bugs || classBugs) {
        System.out.println("OneShotProcessPriorityPool fifoThrottle, priority: " + priority);
        if(priority == HIGH)
          System.out.println("OneShotProcessPriorityPool fifoThrottle HIGH should have returned false");
        else if((byPriorityPools[HIGH].fifoOnce.size() > 0 ||
                 (byPriorityPools[HIGH].inResourceRecovery && byPriorityPools[HIGH].resourceLimiting.size() != 0)
                ))
          {
  
            System.out.println("OneShotProcessPriorityPool fifoThrottle byPriorityPools[HIGH].fifoOnce.size(): " + byPriorityPools[HIGH].fifoOnce.size());
            System.out.println("OneShotProcessPriorityPool fifoThrottle byPriorityPools[HIGH].inResourceRecovery: " + byPriorityPools[HIGH].inResourceRecovery);
            System.out.println("OneShotProcessPriorityPool fifoThrottle byPriorityPools[HIGH].resourceLimiting.size(): " + byPriorityPools[HIGH].resourceLimiting.size() );
          }
        
        if(priority == NORMAL) {
          System.out.println("OneShotProcessPriorityPool fifoThrottle NORMAL should have returned false");
        } else if((byPriorityPools[NORMAL].fifoOnce.size() > 0 ||
                   (byPriorityPools[NORMAL].inResourceRecovery && byPriorityPools[NORMAL].resourceLimiting.size() != 0)
                  ))
          {
            System.out.println("OneShotProcessPriorityPool fifoThrottle byPriorityPools[NORMAL].fifoOnce.size(): " + byPriorityPools[NORMAL].fifoOnce.size());
            System.out.println("OneShotProcessPriorityPool fifoThrottle byPriorityPools[NORMAL].inResourceRecovery: " + byPriorityPools[NORMAL].inResourceRecovery);
            System.out.println("OneShotProcessPriorityPool fifoThrottle byPriorityPools[NORMAL].resourceLimiting.size(): " + byPriorityPools[NORMAL].resourceLimiting.size() );
            
          }
      }
    }


    // while in resource recovery, the new transaction takes a limit of one

    if(inResourceRecovery) {
      // This limit goes to DaqSendFactory; in recovery the transaction is asked for with a limit
      // of one.
      limit = 1;
    } else {
      limit = retdatTransactionLimit;
    }

    // A forced call goes on past the limit, which leads to the interrupt below.
    if (retdatTransactions.size() >= retdatTransactionLimit) {
        numTransactionLimit++;
        if (!force)
          return false;
        else
          numTransactionLimitForce++;
    }
    
    try {
      if (classBugs || bugs || bugs) {
        System.out.println(toString() + "asking for new DaqSend");
      }
      // A non-null xtrans means a transaction is still open, since completed sets it to null. Its
      // in-flight requests go to the tail of retryable for consolidator pools or of fifoOnce
      // otherwise, and it is then canceled.
      if (xtrans != null) {
        numInterrupted++;
        try {

          boolean interruptedIsFirst = false;
          
          if(lastInterrupted == null) {
            interruptedIsFirst = true;
  
          }
          
          // The stale transaction's timeout registration is removed before cancelling, so the
          // watcher will not fire for it again.
          transactionTimeoutPool.deleteObserver(this);

        // put them back on the queues


        Iterator i = userRequestList.iterator();
        if(consolidator) {
        while(i.hasNext()) {
          countInterrupted++;
          numRetryableForce++;
          retryable.add((Serializable)i.next());
        }

        } else {
          while(i.hasNext()) {
            countInterrupted++;
            numFifoOnceForce++;
            fifoOnce.add((Serializable)i.next());
          }
        }
        // Emptied so the requeued requests are no longer treated as in flight.
        userRequestList.clear();
        
        // The old transaction is saved, then xtrans is cleared before cancel is called on the
        // saved reference.
        DaqSendInterface oldXtrans = xtrans;
        

        lastInterrupted = "Unexpected OneShot transaction interruption, " + new Date() + "\r\nsize: " + retdatTransactions.size() + ", force: " + force + ", " + this + "\r\n\t" + xtrans.dump(true, true, true);

        retdatTransactions.clear();
        xtrans = null;
        oldXtrans.cancel();
       
      } catch(Exception e) {
        System.out.println("OneShotDaqPool, unexpected " + e);
        e.printStackTrace();
      }
      }
      numStarted++;


    // If no transaction can be had, every request in every sibling is canceled with error -13758
    // and nothing is started.
    xtrans = DaqSendFactory.getDaqSendInterface(frontEndStatus,onceEvent,limit,priority,isSettingPool(),this);
        
    if(xtrans == null) {
      cancelUserRequest(null,true,-13758);
      return false;
    }
    
    // Statistics go to the setting or one-shot record of the front end, matching the pool kind.
    if(isSettingPool())
      xStats = frontEndStatus.getSettingStatisticsTransaction();
    else 
      xStats = frontEndStatus.getOneShotStatisticsTransaction();
    
    // Counts requests added to this transaction against limitInserts.
    countInserts = 0;
    
    // The transaction is begun before any request is added to it.
    xtrans.begin(this);
      
      } catch(Exception e) {
        // A failure while interrupting or obtaining the transaction is only printed; processing
        // continues with the queues below.
        System.out.println("OneShotDaqPool, DaqSend X: frontEndStatus: " + frontEndStatus + ", event: " + onceEvent + ", " + e);
        System.out.println("OneShotDaqPool, DaqSend X: xtrans: " + xtrans);
        e.printStackTrace();
      }
      
      // Recovery is entered by receiveData after a resource-limiting error and sends small batches
      // from resourceLimiting only.
      if(inResourceRecovery) {
        // is there any work to do?

          if(resourceLimiting.size() == 0) {

            if(retryBugs) {
              System.out.println("resource recovery is now empty");
            }

            // Recovery ends once resourceLimiting is empty: the begun transaction is dropped
            // unsent and the call repeats to do a normal fill from retryable and fifoOnce.
            inResourceRecovery = false;
            initResourceRecovery = true;
            xtrans = null;
          
            return processPriorityPool(force);
          }



      // have we been in this position before?

          if(initResourceRecovery) {
            // On the first recovery pass the batch size starts at the queue length and
            // lastResourceFailed is true, so it is halved at once; for example 10 queued gives a
            // first batch of 5.
            initResourceRecovery = false;
            lastResourceFailed = true;
            numResourceLimit = resourceLimiting.size();
            if(retryBugs) {
              System.out.println("resource limit initialized to " + numResourceLimit);
            }
          }

      // up or down based on the last one?

          if(lastResourceFailed) {
            // Halving with a floor of one: 5 becomes 2, then 1, then stays 1. The other branch
            // doubles, for example 1 to 2.
            numResourceLimit = numResourceLimit >> 1;

            // never drop below one request

            if(numResourceLimit == 0)
              numResourceLimit = 1;
            if(retryBugs) {
              System.out.println("resource limit dropped to " + numResourceLimit);
            }
          } else {
            numResourceLimit = numResourceLimit << 1;

            if(retryBugs) {
              System.out.println("resource limit increased to " + numResourceLimit);
            }
          }

      //
      // while there is still more room in the transaction, add to the transaction
      //

      int i = 0;

      // i counts requests added; a marked request is removed and i is stepped back so it uses no
      // batch room. The loop stops at numResourceLimit, at limitInserts, on an empty queue, or
      // when the transaction refuses a request, which then stays at the head. Example: limit 2
      // with queue A (marked), B, C, D sends B and C and leaves D.
      while(true) {

        i++;

        if(i > numResourceLimit || resourceLimiting.size() == 0) {
          break;
        }

        whatDaq = (WhatDaq)resourceLimiting.get(0);

        if(whatDaq.isMarkedForDelete()) {

          numNoProcessMarkDelete++;
          resourceLimiting.removeFirst();
          i--;

        } else {
          if(countInserts >= limitInserts) {
            break;
          }
          

          if(xtrans.add(whatDaq)) {
            numRequested++;
            resourceLimiting.removeFirst();
            userRequestList.add(whatDaq);
            
            countInserts++;
            xStats.add(whatDaq);
          } else {
            break;
          }

        } // mark for delete
      }
      // begin the limited resource transaction

      
      if(xtrans.getTotal() > 0) {
        // A non-empty backoff transaction is recorded as open, registered with the timeout
        // watcher, reported to pool observers and sent; the debug line prints i - 1, the number
        // added.
        totalProcs++;
        numBackoffProcs++;
        retdatTransactions.add(xtrans);
        transactionTimeoutPool.addObserver(this);
        xStats.start();
        notifyPoolObserversInitiate(userRequestList);
        xtrans.send();
        if(retryBugs) {
          System.out.println("resource recovery proc, count " + ( i - 1));
        }
        return true;
      } else {
        // Nothing was added, so the begun transaction is dropped and the call repeats unforced; if
        // the queue was emptied by marked requests the repeat ends recovery.
        xtrans = null;
        return processPriorityPool(false);
      }
          

      } // end of if inResourceRecovery

      
      
      // pull out all user requests until we get to a limit or until we run out of user requests
      
  // check for one marked previously for deleted
  
      while (retryable.size() != 0) {
        // Retryable requests go before fifoOnce so requeued work keeps precedence over new work;
        // marked ones are dropped without using room under limitInserts.
        whatDaq = (WhatDaq)retryable.get(0);
        if(whatDaq.isMarkedForDelete()) {
          numNoProcessMarkDelete++;
          retryable.removeFirst();
        } else {
          
          if(countInserts >= limitInserts) {
            break;
          }
          if(xtrans.add(whatDaq)) {
            numRequested++;
            retryable.removeFirst();
            userRequestList.add(whatDaq);
            countInserts++;
            xStats.add(whatDaq);
          } else {
            break;
          }
        }
      }
      
      
      // New requests fill whatever room retryable left, in arrival order, stopping at limitInserts
      // or a refused add.
      while (fifoOnce.size() != 0) {
        whatDaq = (WhatDaq)fifoOnce.get(0);
        if(whatDaq.isMarkedForDelete()) {
          numNoProcessMarkDelete++;
          fifoOnce.removeFirst();
        } else {

          if(countInserts >= limitInserts) {
            break;
          }
          if(xtrans.add(whatDaq)) {
            numRequested++;
            fifoOnce.removeFirst();
            userRequestList.add(whatDaq);
            countInserts++;
            xStats.add(whatDaq);
          } else {
            break;
          }
          
        }
      }
      
      
      // Same start sequence as the backoff case, without the backoff count.
      if(xtrans.getTotal() > 0) {
        totalProcs++;
        retdatTransactions.add(xtrans);
        transactionTimeoutPool.addObserver(this);
        
        if(classBugs || bugs) {
	  System.out.println(toString() + "beginning " + xtrans.getTotal() + " requests");
        }
        xStats.start();
        notifyPoolObserversInitiate(userRequestList);
        xtrans.send();
        return true;
      } else {
        // Nothing was added, so no transaction is kept and false is returned, which lets
        // processUserRequests try the next sibling.
        numProcessNoTotal++;
        xtrans = null;
        return false;
      }
    }
	}
	/**
	 * Only counts the call; the consolidator flag set in the constructor stays as it was.
	 */
	public void changeConsolidator() {
		numChangeConsolidator++;
		// ignore
		numChangeConsolidatorIgnored++;
	}
	/**
	 * Handles one reply from the open transaction. Replies with no request, with no open
	 * transaction, for a marked request or for a request not in flight are counted and dropped.
	 * The rest are either requeued for another try or passed on to the requester's ReceiveData.
	 */
	public void receiveData(WhatDaq whatDaq, int receiveDataId, int error, int realStatus, 
			byte[] data,java.util.Date timeStamp, 
			CollectionContext context,
			boolean anotherPacketIsNotYetComing) {
    
    if(bugs || classBugs)
      System.out.println("OneShotDaqPool, " + whatDaq + ", err: " + Integer.toHexString(error));
    
    // Start time for the slowestReceiveDataTime record kept at the end.
    long start = System.currentTimeMillis();

    if(whatDaq == null) {
      System.out.println("OneShotDaqPool: null whatDaq from Ed");
      numTossedNullWhatDaq++;
      totalTossed++;
      return;
    }

   
    if(xtrans == null) {
      numTossedXtransNull++;
      return;
    }

    
		if(whatDaq.isMarkedForDelete()) {
			numTossedDelete++;
			return;
		}
    
    // A reply for a request that was requeued by an interrupt, or never sent by this pool, is
    // dropped here.
    if(!userRequestList.contains(whatDaq)) {
      numTossedBadWhatDaq++;
      totalTossed++;
      return;
		}
    
    xStats.back(whatDaq, error);


		
		// bump the statistic
    
    if(error == -12543) {
      // Counts timeouts; with tfwBug an alert mail is sent when the previous timeout in any pool
      // was more than 10000 ms earlier.
      numTimeouts++;
      totalTimeouts++;
      if(tfwBug) {
        if(lastTimeout != null && System.currentTimeMillis() - lastTimeout.getTime() > 10000) {
          System.out.println("OneShotPoolTimeout, " + toString());
          Monitor.alertEngineMail("OneShotPoolTimeout",toString());
        }
      }
      lastTimeout = new Date();
    } else if(error == -21471) {
			// This error code is only printed; the request is still handled by the retry and
			// delivery steps below.
			System.out.println("OneShotDaqPool overflow " + whatDaq);
    }

		totalGets++;
    
		synchronized(byPriorityPools[LOW]) {
			// Taken out of the in-flight list first, so a requeued request is not also counted as
			// in flight.
			userRequestList.remove(whatDaq);
    }
    	
		// An error on a live request may be retried: the value from incrementRetryCount is
		// compared with 5 for consolidator pools and 2 for others, and a request past the limit
		// falls through to delivery.
		if(error != 0 && !whatDaq.isMarkedForDelete()) {
      int limit = 5;
      if(!consolidator) 
        limit = 2;

      if(whatDaq.incrementRetryCount() < limit) {

        if(classBugs || bugs) {
	  System.out.println("OneShotDaqPool error: " + whatDaq.getDeviceIndex() + ", " + whatDaq.getPropertyIndex() + " " + Integer.toHexString(error) + ", retryCount is " + whatDaq.getRetryCount() + ", " + this );
        }

	// A resource-limiting error queues the request on resourceLimiting and switches this pool into
	// recovery, so the next pass sends shrinking batches; the user gets no reply yet.
	if (DataAcquisitionErrors.resourceLimitingError(error)) {
          if(retryBugs) {
            System.out.println("resourceLimitingError: " + Integer.toHexString(error) +", " + whatDaq);
          }
					numResourceLimitingQueued++;
          countResourceLimiting++;
          resourceLimitingErrorCache.put(error);
          synchronized(byPriorityPools[LOW]) {
            resourceLimiting.add(whatDaq);
          }
          lastResourceFailed = true;
          inResourceRecovery = true;
          xStats.retry(whatDaq, error);
					return;
        } else if (DataAcquisitionErrors.retryableError(error) ) {          
          if(retryBugs) {
            System.out.println("retryableError: " + Integer.toHexString(error) + ", " + whatDaq);
          }
          numRetryableQueued++;
          countRetryable++;
          retryableErrorCache.put(error);
          synchronized(byPriorityPools[LOW]) {
            retryable.add(whatDaq);
          }
          xStats.retry(whatDaq, error);
					return;
        }
      }
			
		}
		

		   
		// Errors not retried, either of another kind or past the retry limit, are counted and
		// delivered to the user like data.
		if(error != 0) {
			totalErrors++;
		}
		
		if(!whatDaq.isMarkedForDelete()) {
			
			ReceiveData receiveDataObject = whatDaq.getReceiveData();
			
			if(receiveDataObject == null) {
				totalTossed++;
				numTossedDelete++;
				System.out.println("OneShotDaqPool: null receiveData, " + whatDaq);
			} else {
				numDelivered++;
				// Passes true for the last argument whatever value came in with the reply.
				receiveDataObject.receiveData(whatDaq, receiveDataId, error, realStatus, 
											  data, timeStamp,
											  context, true);
			}
			
		}
		
		
		// Keeps the longest time spent in this method across all pools, with the request and error
		// that took it.
		if(System.currentTimeMillis() - start > slowestReceiveDataTime) {
			slowestReceiveDataTime = System.currentTimeMillis() - start;
			slowestReceiveDataTimeDescription = whatDaq.toString() + ", error: " + Integer.toHexString(error & 0xFFFF) + ", at: " + new Date();
		}

	}
	/**
	 * Ends the open transaction. Marked requests are dropped, and any request still unanswered
	 * gets error -13246 and is removed; then the timeout registration, xtrans and the
	 * open-transaction list are cleared. A call with no open transaction is counted and ignored.
	 */
	public void completed(int status) {
		if(bugs || classBugs) {
	    System.out.println("OneShot completed");
		}
    if(xtrans == null) {
			numUnexpectedCompleted++;
      return;
		}

    lastCompletedStatus = status;
	  poolUpdated = new Date();
    xStats.end(status);
		totalTransactions++;
    
    if(classBugs || bugs) {
      System.out.println("OneShotDaqPool in completed.  Retryable: " + numRetryableQueued + ", ResourceLimiting: " + numResourceLimitingQueued);
    }
    
    synchronized(byPriorityPools[LOW]) {
      
      // trim down the xmission list of any items which might have been canceled
      
      Iterator i = userRequestList.iterator();
      WhatDaq whatDaq = null;
      
      while(i.hasNext()) {
        whatDaq = (WhatDaq)i.next();
        if(whatDaq.isMarkedForDelete()) {
          i.remove();
        }
      }
      
      // Example: three sent, two answered and one marked leaves the list empty and nothing is
      // reported; one unanswered live request is logged with a stack dump and answered with the
      // error.
      if(userRequestList.size() != 0) {
        
        numCompletedNotEmpty++;
        int size = userRequestList.size();
        lastUncompleted = toString() + "message completion with " + size + " items remaining on the UserRequestList including " + userRequestList.get(0) + "\r\n\t" + xtrans;
        System.out.println(lastUncompleted);
        Thread.dumpStack();
        Iterator i2 = userRequestList.iterator();
        
        while(i2.hasNext()) {
          whatDaq = (WhatDaq)i2.next();
        
          ReceiveData receiveDataObject = whatDaq.getReceiveData();
        
          if(receiveDataObject != null) {
            numDelivered++;
            receiveDataObject.receiveData(whatDaq, whatDaq.getReceiveDataId(), -13246, 0, 
                                        null, new Date(),
                                        null, true);
          }
          
          i2.remove();
        }
        
      }
 
      
			numCompleted++;

			
			if(classBugs || bugs) {
				System.out.println(toString() + "completed");
			}
       
      transactionTimeoutPool.deleteObserver(this);
      
			xtrans = null;

			retdatTransactions.clear();

    }

    // Runs outside the lock; update answers a OnceImmediateEvent by calling processUserRequests,
    // which starts the next batch.
    new OnceImmediateEvent().addObserver(this);
		

	}
	/**
	 * A transaction timeout forces processing of this pool, which interrupts and requeues its stuck
	 * transaction. Any other event except OnceImmediateEvent is detached.
	 */
	public void update(DataEvent whatEvent, DataEvent currentEvent) {
		

		// A timeout notice arrives on the thread started by the timeout watcher, carrying the
		// watcher's own event.
		if(whatEvent == transactionTimeoutEvent) {

      // Transactions of type DaqSendThread are not interrupted by a timeout.
      if(xtrans instanceof DaqSendThread)
        return;
		
      boolean firstTime = false;
      
      // lastTransactionTimeout is static, so the alert mail goes out only for the first timeout
      // seen by any pool.
      if(lastTransactionTimeout == null) {
        firstTime = true;
      }

			numTransactionTimeout++;

      lastTransactionTimeout = this + "\r\n\tuserEvent: " + whatEvent + "\r\n\tcurrentEvent: " + currentEvent + "\r\n\tnow: " + new Date() + "\r\n\t" + xtrans + "\r\n\t" + dumpUserRequests();

      System.out.println("OneShotPool, transaction timeout " + lastTransactionTimeout);
			
      if(firstTime) {
        Monitor.alertEngineMail("OneShotDaqPool timeout", "check lastTransactionTimeout");       
      }

			// The forced pass cancels and requeues the stuck transaction and sends a new one;
			// processUserRequests then serves the other siblings.
			processPriorityPool(true);
			processUserRequests(false);

			return;
		}
		
		
		
		
		// Any other event is counted and this pool is detached from it so it stops calling.
		if(whatEvent instanceof OnceImmediateEvent) {
      processUserRequests(false);
		} else {
			numUnexpectedUpdate++;
			System.out.println("OneShotDaqPool, unexpected update; userEvent: " + whatEvent + ", currentEvent: " + currentEvent);
      whatEvent.deleteObserver(this);
		}		
		
	}  
	/**
	 * u, r and l are the sizes of the in-flight, retryable and resource-limiting lists.
	 */
	public String toString() {
		
		StringBuffer buff = new StringBuffer();
		
		buff.append(super.toString());
    
    buff.append(" priority: " + priority);
          

      if(userRequestList != null)
        buff.append(", u: " + userRequestList.size());

	    
      if(retryable != null)
        buff.append(", r: " + retryable.size());

      if(resourceLimiting != null)
        buff.append(", l: " + resourceLimiting.size());

		return buff.toString();
		
	}

  /**
   * Turns on debug printing for every pool; setBugs does the same for one pool.
   */
  public static void setClassBugs(boolean classBugs) {
    OneShotDaqPool.classBugs = classBugs;
  }

  public static boolean isClassBugs() {
    return(classBugs);
  }
  
  private boolean bugs = false;
  /**
   * Per-pool switch for the resource-recovery and retry trace lines.
   */
  private boolean retryBugs = false;

  public void setBugs(boolean bugs) {
    this.bugs = bugs;
  }

  public boolean isBugs() {
    return(bugs);
  }

  
    /**
     * Returns the class default for consolidator pools, not a pool's own limit.
     */
    public static int getRetdatTransactionLimit() {
      return(defaultRetdatTransactionLimit);
    }

    /**
     * Read at the start of each processPriorityPool, so the change applies to the next transaction
     * of every pool.
     */
    public static void clipToOneDevice(boolean clip) {
      clipToOne = clip;
    }

    public static boolean isClipToOneDevice() {
      return(clipToOne);
    }



    /**
     * One-line summary of timeout, backoff and requeue counters over all pools.
     */
    public static String poolTroubleStats() {
      return("timeouts = " + numTimeouts + ", backoffs = " + numBackoffProcs + ", retry = " + numRetryableQueued + ", resource = " + numResourceLimitingQueued);
    }

  /**
   * Adds the front end's one-shot report to this pool's statistics in dumpPools.
   */
  @Override
    public String additionalPoolStats() {
      return(frontEndStatus.getOneShotReport());
    }
  
  /**
   * Lists one-shot pools from getOneShotPools, skipping pools that never had an insert, setting
   * pools, and pools with nothing in flight unless showEmpty is set. Each entry shows queue sizes
   * and counters, with optional detail on queued requests, in-flight requests, the open
   * transaction and statistics.
   */
  public static String dumpPools(boolean showSummary, boolean showFifoEmpty, boolean showTransfers, boolean showEmpty, boolean showEntries, boolean showStats, boolean showExtras, boolean showDetails) {
    
		StringBuffer buff = new StringBuffer();
    String shortDescription = "OneShotDaqPool[empty][entries][stats][details]:";
   
		buff.append(shortDescription);
    
    Iterator i = getOneShotPools();
    OneShotDaqPool pool = null;
    
    while(i.hasNext()) {
      pool = (OneShotDaqPool)i.next();
        
      if(pool.totalInserts == 0)
        continue;
      
      if(pool.userRequestList.size() == 0 && !showEmpty)
        continue;
      
      if(pool.isSettingPool())
        continue;
      
      buff.append("\r\n" + pool);
      
      buff.append("\r\n\tfifo: " + pool.fifoOnce.size() + ", resource: " + pool.resourceLimiting.size() + ", retryable: " + pool.retryable.size());
      buff.append("\r\n\tcountRetryable: " + pool.countRetryable + ", countResourceLimiting: " + pool.countResourceLimiting + ", countInterrupted: " + pool.countInterrupted);
      
      if(showDetails && pool.fifoOnce.size() != 0) {
        // Iterates a copy of fifoOnce rather than the live queue.
        LinkedList enumerateWhatDaq = new LinkedList(pool.fifoOnce);
        
        if(enumerateWhatDaq.size() != 0) {
          buff.append("\r\nfifo:");
          Iterator k = enumerateWhatDaq.iterator();
          
          while(k.hasNext()) {
            buff.append("\r\n\t" + k.next());
          }
        }
      }
      
      if(showEntries) {
        buff.append ("\r\n" + pool.dumpUserRequests());
      }
      
      buff.append("\r\nxtrans: " + pool.xtrans);
      if (showDetails && pool.xtrans != null) {
        buff.append(pool.xtrans.dump(showEntries,showStats,showDetails));
      }
      
      if(showStats) {
        buff.append(pool.poolStats());
        String entry = pool.additionalPoolStats();
        if(entry != null) {
            buff.append(entry);
        }
      }
    }

    // The shared timeout watcher's line shows how many registrations are pending.
    if(transactionTimeoutPool != null) {
      buff.append("\r\n" + transactionTimeoutPool);
    }
    
    if(showStats) {
      buff.append("\r\n" + reportStatistics());
    }

		
		buff.append("\r\n");
		
		return buff.toString();
	}
  
  
  /**
   * Appends only counters that are non-zero and strings that are set, so an idle class prints
   * little beyond the heading.
   */
  public static String reportStatistics() {
    
		numReportStatistics++;
		
		StringBuffer buff = new StringBuffer();

    String shortDescription = "\r\nOneShotDaqPool statistics:";
   
		buff.append(shortDescription);
    if(clipToOne) buff.append("\r\n\tclipToOne: " + clipToOne);
    if(numRetryableQueued != 0) buff.append("\r\n\tnumRetryableQueued: " + numRetryableQueued);
    if(numResourceLimitingQueued != 0) buff.append("\r\n\tnumResourceLimitingQueued: " + numResourceLimitingQueued);
    if(numBackoffProcs != 0) buff.append("\r\n\tnumBackoffProcs: " + numBackoffProcs);
    if(numTimeouts != 0) buff.append("\r\n\tnumTimeouts: " + numTimeouts);
    if(lastTimeout != null) buff.append("\r\n\tlastTimeout: " + lastTimeout);
	  if(numConstructors != 0) buff.append("\r\n\tnumConstructors: " + numConstructors);
		if(numChangeConsolidator != 0) buff.append("\r\n\tnumChangeConsolidator: " + numChangeConsolidator);
		if(numChangeConsolidatorIgnored != 0) buff.append("\r\n\tnumChangeConsolidatorIgnored: " + numChangeConsolidatorIgnored);
		if(numPoolPacketAssembly != 0) buff.append("\r\n\tnumPoolPacketAssembly: " + numPoolPacketAssembly);
		if(numCancelMarkDelete != 0) buff.append("\r\n\tnumCancelMarkDelete: " + numCancelMarkDelete);
		if(numNoProcessMarkDelete != 0) buff.append("\r\n\tnumNoProcessMarkDelete: " + numNoProcessMarkDelete);
		if(numStarted != 0) buff.append("\r\n\tnumStarted: " + numStarted);
		if(numCompleted != 0) buff.append("\r\n\tnumCompleted: " + numCompleted);
		if(numCompletedNotEmpty != 0) buff.append("\r\n\tnumCompletedNotEmpty: " + numCompletedNotEmpty);
		if(numUnexpectedCompleted != 0) buff.append("\r\n\tnumUnexpectedCompleted: " + numUnexpectedCompleted);
		if(numInterrupted != 0) buff.append("\r\n\tnumInterrupted: " + numInterrupted);
		if(numTransactionTimeout != 0) buff.append("\r\n\tnumTransactionTimeout: " + numTransactionTimeout);
    if(lastTransactionTimeout != null) buff.append("\r\n\tlastTransactionTimeout: " + lastTransactionTimeout);
    
		if(numTossedDelete != 0) buff.append("\r\n\tnumTossedDelete: " + numTossedDelete);
		if(numTossedNullWhatDaq != 0) buff.append("\r\n\tnumTossedNullWhatDaq: " + numTossedNullWhatDaq);
		if(numTossedXtransNull != 0) buff.append("\r\n\tnumTossedXtransNull: " + numTossedXtransNull);
		if(numTossedBadWhatDaq != 0) buff.append("\r\n\tnumTossedBadWhatDaq: " + numTossedBadWhatDaq);
		if(numInserts != 0) buff.append("\r\n\tnumInserts: " + numInserts);
		if(numDelivered != 0) buff.append("\r\n\tnumDelivered: " + numDelivered);
		if(numRequested != 0) buff.append("\r\n\tnumRequested: " + numRequested);
		if(numProcessUserRequests != 0) buff.append("\r\n\tnumProcessUserRequests: " + numProcessUserRequests);
		if(numProcessNoTotal != 0) buff.append("\r\n\tnumProcessNoTotal: " + numProcessNoTotal);
		if(numForceProcessUserRequests != 0) buff.append("\r\n\tnumForceProcessUserRequests: " + numForceProcessUserRequests);
		if(numRetryableForce != 0) buff.append("\r\n\tnumRetryableForce: " + numRetryableForce);
		if(numFifoOnceForce != 0) buff.append("\r\n\tnumFifoOnceForce: " + numFifoOnceForce);

		if(numDidProcessUserRequests != 0) buff.append("\r\n\tnumDidProcessUserRequests: " + numDidProcessUserRequests);
		if(numUnexpectedUpdate != 0) buff.append("\r\n\tnumUnexpectedUpdate: " + numUnexpectedUpdate);
		if(lastInterrupted != null) buff.append("\r\n\tlastInterrupted: " + lastInterrupted);
		if(lastUnknownWhatDaq != null) buff.append("\r\n\tlastUnknownWhatDaq: " + lastUnknownWhatDaq);
		if(lastUncompleted != null) buff.append("\r\n\tlastUncompleted: " + lastUncompleted);
		if(lastUnexpectedCompleted != null) buff.append("\r\n\tlastUnexpectedCompleted: " + lastUnexpectedCompleted);
		if(numNoWork != 0) buff.append("\r\n\tnumNoWork: " + numNoWork);
		if(numFifoThrottle != 0) buff.append("\r\n\tnumFifoThrottle: " + numFifoThrottle);
		if(numTransactionLimit != 0) buff.append("\r\n\tnumTransactionLimit: " + numTransactionLimit);
		if(numTransactionLimitForce != 0) buff.append("\r\n\tnumTransactionLimitForce: " + numTransactionLimitForce);
		if(slowestReceiveDataTime != 0) buff.append("\r\n\tslowestReceiveDataTime: " + slowestReceiveDataTime);
		
		if(slowestReceiveDataTimeDescription != null) buff.append("\r\n\tslowestReceiveDataTimeDescription: " + slowestReceiveDataTimeDescription);
		
		if(numTransactionTimeoutAdds != 0) buff.append("\r\n\tnumTransactionTimeoutAdds: " + numTransactionTimeoutAdds);
		if(numTransactionTimeoutDeletes != 0) buff.append("\r\n\tnumTransactionTimeoutDeletes: " + numTransactionTimeoutDeletes);
		
		if(numTransactionTimeoutRemoves != 0) buff.append("\r\n\tnumTransactionTimeoutRemoves: " + numTransactionTimeoutRemoves);
		if(numTransactionTimeoutUpdates != 0) buff.append("\r\n\tnumTransactionTimeoutUpdates: " + numTransactionTimeoutUpdates);

		if(numTransactionTimeoutObserverUpdates != 0) buff.append("\r\n\tnumTransactionTimeoutObserverUpdates: " + numTransactionTimeoutObserverUpdates);
		if(numReportStatistics != 0) buff.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    
    
    // The error caches are printed only when they hold at least one code.
    if(resourceLimitingErrorCache.getNumErrorCodes() > 0)
        buff.append("\r\n\tResourceLimitingErrorCache: \r\n" + resourceLimitingErrorCache.cacheReport());
        
    if(retryableErrorCache.getNumErrorCodes() > 0)
        buff.append("\r\n\tretryableErrorCache: \r\n" + retryableErrorCache.cacheReport());
		
        if(numCancelUserRequest != 0) buff.append("\r\n\tnumCancelUserRequest: " + numCancelUserRequest);
		if(numCancelUserRequestMatch != 0) buff.append("\r\n\tnumCancelUserRequestMatch: " + numCancelUserRequestMatch);
		if(numCancelUserRequestMatchForce != 0) buff.append("\r\n\tnumCancelUserRequestMatchForce: " + numCancelUserRequestMatchForce);
		if(numCancelUserRequestMatchForceDelivered != 0) buff.append("\r\n\tnumCancelUserRequestMatchForceDelivered: " + numCancelUserRequestMatchForceDelivered);

    
		buff.append("\r\n");
	
		return buff.toString(); 
    }


  /**
   * One watcher and one periodic event serve all pools; both are created by the first constructor.
   */
  static private TransactionTimeoutPool transactionTimeoutPool = null;
  static private DeltaTimeEvent transactionTimeoutEvent = null;
  static private int numTransactionTimeout = 0;
  static private String lastTransactionTimeout = null;

  /**
   * Requests that failed with a resource-limiting error, sent in backoff batches while
   * inResourceRecovery is set.
   */
  private volatile LinkedList<Serializable> resourceLimiting;
  /**
   * Requests that failed with a retryable error, sent ahead of fifoOnce on the next pass.
   */
  private volatile LinkedList<Serializable> retryable;
  /**
   * Transactions sent and not yet completed; its size is compared with retdatTransactionLimit
   * before a new one starts.
   */
  private transient List<DaqSendInterface> retdatTransactions;
  private int retdatTransactionLimit;
  /**
   * Current backoff batch size, halved or doubled on each recovery pass.
   */
  private int numResourceLimit;
  private boolean lastResourceFailed = false;
  /**
   * Set by a resource-limiting error and cleared only when resourceLimiting is found empty.
   */
  private boolean inResourceRecovery = false;
  /**
   * True until the first recovery pass sizes the batch from the queue length; set again when
   * recovery ends.
   */
  private boolean initResourceRecovery = true;
  /**
   * Requests added to the current transaction, compared with limitInserts.
   */
  private int countInserts = 0;
  private int countRetryable = 0;
  private int countResourceLimiting = 0;
  private int countInterrupted = 0;
  private int limitInserts = 0;
  private int saveLimitInserts = 0;
  /**
   * Statistics record for the current transaction; set before anything is added and used again by
   * receiveData and completed.
   */
  private PoolStatistics.PoolStatisticsTransaction xStats = null;


  {// instance initializer
    // Runs before the constructor body, so the queues exist before any sibling is created or
    // linked.
    retdatTransactions = new LinkedList<DaqSendInterface>();

    resourceLimiting = new LinkedList<Serializable>();
    retryable = new LinkedList<Serializable>();


 }

   /**
    * Watches sent transactions for the whole class. Each registration records its start time, and
    * on every tick of transactionTimeoutEvent registrations older than 125000 ms are removed and
    * their pools notified on a new thread.
    */
   class TransactionTimeoutPool implements DataEventObserver {
      
     LinkedList<TransactionTimeoutEntry> poolEntries;
      
      
     TransactionTimeoutPool() {
       poolEntries = new LinkedList<TransactionTimeoutEntry>();
       transactionTimeoutEvent = new DeltaTimeEvent(30000L,false);
       transactionTimeoutEvent.addObserver(this);
         
     }
      
     /**
      * Adds a new entry for each call; processPriorityPool adds one per transaction sent and
      * deleteObserver removes them.
      */
     public void addObserver(DataEventObserver observer) {
      
       synchronized(poolEntries) {
         numTransactionTimeoutAdds++;
        poolEntries.add(new TransactionTimeoutEntry(observer));
       }
     }
      
     /**
      * Removes every entry whose observer is the same object, so one call clears all of a pool's
      * registrations.
      */
     public void deleteObserver(DataEventObserver observer) {
       
      Iterator i;
      numTransactionTimeoutDeletes++;
      
      synchronized(poolEntries) {
        i = poolEntries.iterator();
        TransactionTimeoutEntry entry = null;
        
        while(i.hasNext()) {
          entry = (TransactionTimeoutEntry)i.next();
          if(entry.observer == observer) {
            numTransactionTimeoutRemoves++;
            i.remove();
          }
        }
      }
    }
    
    public String toString() {
      StringBuffer entry = new StringBuffer();
      
      entry.append("TransactionTimeoutPool: ");
      if(poolEntries != null) {
        entry.append(Integer.toString(poolEntries.size()) + " entries");
      }
      
      return entry.toString();
    }
    
    /**
     * Expired entries are collected and removed under the list lock, then notified on a separate
     * thread so a slow pool does not hold the lock or the event's caller. Example: an entry
     * started at t is notified on a tick at t+130000 but kept on a tick at t+120000; removal means
     * each registration fires once.
     */
    public void update(DataEvent userEvent, DataEvent currentEvent) {
      
      long now = System.currentTimeMillis();
      LinkedList updateEntries = null;
      TransactionTimeoutEntry entry = null;
      numTransactionTimeoutUpdates++;
      
      synchronized(poolEntries) {
        Iterator i = poolEntries.iterator();
        
        while(i.hasNext()) {
          entry = (TransactionTimeoutEntry)i.next();
          if(now - entry.beginMillis > 125000L) {
            if(updateEntries == null)
              updateEntries = new LinkedList<TransactionTimeoutEntry>();
            updateEntries.add(entry);
            i.remove();
          }
          
        }

      }
      
      if(updateEntries != null) {
        final DataEvent timeoutUserEvent = userEvent;
        final DataEvent timeoutCurrentEvent = currentEvent;
        
        // The thread gets its own copy of the expired entries.
        final LinkedList timeoutUpdateEntries = new LinkedList(updateEntries);

        Thread t1 = new Thread( new Runnable() {
          
            public void run() {
              TransactionTimeoutEntry entry = null;
              Iterator i = timeoutUpdateEntries.iterator();
              
              while(i.hasNext()) {
                entry = (TransactionTimeoutEntry)i.next();
                entry.observer.update(timeoutUserEvent, timeoutCurrentEvent);
                numTransactionTimeoutObserverUpdates++;
              }
            }
            
          } 
          );
        
          t1.start();
            
      }
      }
    
      /**
       * Pairs a pool with the time it was registered; the time is taken when the entry is built.
       */
      class TransactionTimeoutEntry {
    
          long beginMillis;
          DataEventObserver observer;

          TransactionTimeoutEntry(DataEventObserver observer) {
            beginMillis = System.currentTimeMillis();
            this.observer = observer;
          }
      }
    }
    
  }
