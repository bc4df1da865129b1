/*
 * Queues one-shot data acquisition requests in three linked pools (LOW, NORMAL, HIGH), sends them
 * in batched transactions and passes each reply to the request's own receiver. Inserts land in the
 * chosen pool's fifoOnce queue. processUserRequests tries HIGH, then NORMAL, then LOW; the chosen
 * pool moves items from retryable and fifoOnce into userRequestList as xtrans accepts them.
 * receiveData hands each reply on and removes its item. completed fails any leftovers, clears
 * xtrans and queues a new OnceImmediateEvent that leads to the next pass. All three pools lock on
 * the LOW pool's monitor. A shared TransactionTimeoutPool calls update on pools whose transaction
 * is older than 125000 ms, which forces a replacement transaction.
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

public class DPMOneShotDaqPool extends DaqPool implements DataEventObserver, ReceiveData, Completable
{
	/**
	 * These class-wide counters and last-event strings are shared by every pool instance;
	 * reportStatistics and dumpPools read them back.
	 */
	private static int numConstructors = 0;	// statistics
	private static int numChangeConsolidator = 0;
	private static int numChangeConsolidatorIgnored = 0;
	private static long numInserts = 0;
	private static int numPoolPacketAssembly = 0;
	private static int numCancelMarkDelete = 0;
	private static int numTossedDelete = 0;
	private static int numTossedNullWhatDaq = 0;
	private static int numTossedBadWhatDaq = 0;
	private static int numTossedXtransNull = 0;
	private static int numDelivered = 0;
	private static int numRequested = 0;
	private static int numNoProcessMarkDelete = 0;
	private static int numProcessNoTotal = 0;
	private static int numCompleted = 0;
	private static int numCompletedNotEmpty = 0;
	private static int numUnexpectedCompleted = 0;
	private static int numStarted = 0;
	private static int numInterrupted = 0;
	private static int numProcessUserRequests = 0;
	private static int numForceProcessUserRequests = 0;
	private static int numDidProcessUserRequests = 0;
	private static int numUnexpectedUpdate = 0;
	private static int numNoWork = 0;
	private static int numFifoThrottle = 0;
	private static int numTransactionLimit = 0;
	private static int numTransactionLimitForce = 0;
	private static int numRetryableForce = 0;
	private static int numFifoOnceForce = 0;
	
	private static String lastInterrupted = null;
	
	private static String lastUnknownWhatDaq = null;
	private static String lastUncompleted = null;
	private static String lastUnexpectedCompleted = null;

	private static long slowestReceiveDataTime = 0;
	private static String slowestReceiveDataTimeDescription = null;
	private static int numTransactionTimeoutAdds = 0;
	private static int numTransactionTimeoutDeletes = 0;
	private static int numTransactionTimeoutRemoves = 0;
	private static int numTransactionTimeoutUpdates = 0;
	private static int numTransactionTimeoutObserverUpdates = 0;
	private static int numCancelUserRequest = 0;
	private static int numCancelUserRequestMatch = 0;
	private static int numCancelUserRequestMatchForce = 0;
	private static int numCancelUserRequestMatchForceDelivered = 0;
	private static int numReportStatistics = 0;

	/**
	 * This single event instance is handed to every transaction that processPriorityPool creates.
	 */
	private static DataEvent onceEvent = new OnceImmediateEvent();
	private static boolean classBugs = false;
	private static boolean tfwBug = false;

	/**
	 * New requests waiting for a transaction; drained after retryable. Every add and remove of
	 * queued items goes through the LOW pool's monitor.
	 */
	protected volatile LinkedList<Serializable>	fifoOnce;
	/**
	 * Drained before fifoOnce. The shown code fills it only when a consolidator pool interrupts a
	 * running transaction and requeues that transaction's userRequestList.
	 */
	private volatile LinkedList<Serializable>	retryable;
	/**
	 * The array is indexed by LOW, NORMAL and HIGH. After construction all three sibling pools
	 * hold the same three references, so any of them can reach the others and the shared LOW lock.
	 */
	protected DPMOneShotDaqPool[] byPriorityPools;
	
	
	/**
	 * These constants also serve as array indexes into byPriorityPools, so they must stay 0 to 2.
	 */
	protected int priority = NORMAL;
	public static final int LOW = 0;
	public static final int NORMAL = 1;
	public static final int HIGH = 2;
	
	private static int numRetryableQueued = 0;
	private static int numResourceLimitingQueued = 0;
	private static int numBackoffProcs = 0;
	private static int defaultRetdatTransactionLimit = 1;

	private static int numTimeouts = 0;
	private static Date lastTimeout = null;

	private static DeltaTimeEvent transactionTimeoutEvent = null;
	private static TransactionTimeoutPool transactionTimeoutPool = null;
	private static int numTransactionTimeout = 0;
	private static String lastTransactionTimeout = null;

	/**
	 * Started transactions, counted against retdatTransactionLimit. processPriorityPool will not
	 * start another while size >= limit unless forced; completed and interruption clear it.
	 */
	private transient List<DaqSendInterface> retdatTransactions;
	private int retdatTransactionLimit;
	
	private int numResourceLimit;
	private boolean lastResourceFailed = false;
	private boolean initResourceRecovery = true;
	
	private int countInserts = 0;
	private int countRetryable = 0;
	private int countResourceLimiting = 0;
	private int countInterrupted = 0;
	
	/**
	 * Per-priority cap on how many requests one transaction may carry, copied into limitInserts by
	 * the constructor.
	 */
	public static final int LIMIT_LOW = 70;
	public static final int LIMIT_NORMAL = 750;
	public static final int LIMIT_HIGH = 250;

	/**
	 * limitInserts is the cap in force for the current pass. saveLimitInserts keeps the priority's
	 * own value so clipToOne can drop the cap to 1 and a later pass can restore it.
	 */
	private int limitInserts = 0;
	private int saveLimitInserts = 0;
	protected static boolean clipToOne = false;
	
	private boolean bugs = false;
	private boolean retryBugs = false;
	private PoolStatistics.PoolStatisticsTransaction xStats = null;
	
	private static AcnetError.AcnetErrorCache retryableErrorCache = new AcnetError.AcnetErrorCache();
	
	/**
	 * Builds the NORMAL pool and its siblings, then copies hashKey into the LOW and HIGH pools,
	 * which the delegated constructor created without one.
	 */
	public DPMOneShotDaqPool(int trunk, int node, int service, DataEvent event, String hashKey, boolean consolidator)
	{
		this(trunk, node, service, event, NORMAL, consolidator);
		this.hashKey = hashKey;
		byPriorityPools[LOW].hashKey = hashKey;
		byPriorityPools[HIGH].hashKey = hashKey;
	}
	/**
	 * Sets queues, the transaction limit and the insert cap by priority. A NORMAL pool also builds
	 * and wires its LOW and HIGH siblings.
	 */
	public DPMOneShotDaqPool(int trunk, int node, int service, DataEvent event, int priority, boolean consolidator)
	{
		super(trunk, node, service, event);
		numConstructors++;
		this.fifoOnce = new LinkedList<Serializable>();
		this.retryable = new LinkedList<Serializable>();
		this.priority = priority;
		this.consolidator = consolidator;
		this.retdatTransactions = new LinkedList<DaqSendInterface>();
		this.poolType = 1;
		if (priority == HIGH)
		{
			if (this.consolidator)
			{
				// Whichever value the consolidator branch picks, the final assignment in each
				// priority branch leaves retdatTransactionLimit at 1.
				this.retdatTransactionLimit = getRetdatTransactionLimit();	// tuning
			}
			else
			{
				this.retdatTransactionLimit = 5;	// tuning
			}
			this.retdatTransactionLimit = 1; // jank
			this.limitInserts = LIMIT_HIGH;
		}
		else if (priority == NORMAL)
		{
			if (this.consolidator)
			{
				this.retdatTransactionLimit = getRetdatTransactionLimit();	// tuning
			}
			else
			{
				this.retdatTransactionLimit = 5;	// tuning
			}
			this.retdatTransactionLimit = 1; // jank
			this.limitInserts = LIMIT_NORMAL;
		}
		else
		{
			if (this.consolidator)
			{
				this.retdatTransactionLimit = getRetdatTransactionLimit();	// tuning
			}
			else
			{
				this.retdatTransactionLimit = 5;	// tuning
			}
			this.retdatTransactionLimit = 1; // jank
			this.limitInserts = LIMIT_LOW;
		}
		// The first pool constructed creates the shared timeout pool, and with it the static
		// transactionTimeoutEvent.
		if (transactionTimeoutPool == null)
		{
			transactionTimeoutPool = new TransactionTimeoutPool();
		}
		this.saveLimitInserts = limitInserts;
		// Only a NORMAL pool fills this array. A pool built directly with LOW or HIGH keeps three
		// nulls, so the methods that index the array depend on being reached through a NORMAL
		// pool's wiring.
		this.byPriorityPools = new DPMOneShotDaqPool[3];
		if (priority == NORMAL)
		{
			DPMOneShotDaqPool low = this.byPriorityPools[LOW] = this.createPriorityPool(LOW);
			DPMOneShotDaqPool normal = this.byPriorityPools[NORMAL] = this;
			DPMOneShotDaqPool high = this.byPriorityPools[HIGH] = this.createPriorityPool(HIGH);
			// Copies element i into each sibling, so for example low.byPriorityPools[HIGH] and
			// high.byPriorityPools[HIGH] both refer to the same HIGH pool as this one's.
			for (int i = LOW; i <= HIGH; i++)
			{
				low.byPriorityPools[i] = this.byPriorityPools[i];
				high.byPriorityPools[i] = this.byPriorityPools[i];
			}
			if (this.bugs)
			{
				System.out.println(low);
				System.out.println(normal);
				System.out.println(high);
			}
		}
	}
	/**
	 * Builds a sibling with the same front end, event and consolidator flag. A priority other than
	 * NORMAL keeps the new pool from building siblings of its own.
	 */
	public DPMOneShotDaqPool createPriorityPool(int priority)
	{
		return new DPMOneShotDaqPool(trunk, node, service, event, priority, consolidator);
	}
	/**
	 * Routes the request to the sibling pool for priority; the priority must be 0 to 2. A request
	 * longer than 8416 goes to PoolPacketAssembly with 2048 and this pool instead of a queue. For
	 * example, length 9000 goes there, while length 8416 is queued.
	 */
	public void insertUserRequest(WhatDaq daq, int priority)
	{
		if (bugs || classBugs) 
		{
			System.out.println("DPMOneShotDaqPool, insert " + daq + " " + this);
		}
		DPMOneShotDaqPool pool = byPriorityPools[priority];		/* begin data pool manager synchronize */
		if (daq.getLength() > 8416)
		{
			numPoolPacketAssembly++;
			PoolPacketAssembly.insertUserRequest(daq, priority, this, 2048, false);
		}
		else
		{
			// Locks the same LOW monitor that processPriorityPool, cancelUserRequest and completed
			// use, so the add cannot interleave with draining or cancelling.
			synchronized (byPriorityPools[LOW])
			{
				pool.fifoOnce.add(daq);
			}
			// Both counters are updated after the lock is released.
			pool.totalInserts++;
			numInserts++;
		}
	}
	/**
	 * Queues each element of the list in the target pool under the shared lock; unlike the
	 * single-item form, it does no length check.
	 */
	public void insertUserRequest(List<Serializable> daq, int priority)
	{
		DPMOneShotDaqPool pool = byPriorityPools[priority];		/* begin data pool manager synchronize */
		synchronized (byPriorityPools[LOW])
		{
			try
			{
				Iterator<Serializable> itr = daq.iterator();
				WhatDaq whatDaq = null;
				while (itr.hasNext())
				{
					// An element that is not a WhatDaq throws ClassCastException, which the catch
					// below prints. Elements before it stay queued; elements after it are not
					// added.
					whatDaq = (WhatDaq) itr.next();

					pool.fifoOnce.add(whatDaq);
					pool.totalInserts++;
					numInserts++;
				}
			}
			catch (Exception ex)
			{
				System.out.println(this + " insertUserRequest " + ex);
			}
		}
	}
	/**
	 * In every priority pool, looks through userRequestList, fifoOnce and retryable for requests
	 * whose scheduler is daqUser, or for all requests when daqUser is null. Matches are marked for
	 * delete rather than removed, and the queue walkers discard them later. With forceError, each
	 * match not yet marked gets one final receiveData call carrying status and last = true; the
	 * isMarkedForDelete test prevents a second notice.
	 */
	public void cancelUserRequest(DataSchedulerInterface daqUser, boolean forceError, int status)
	{
		numCancelUserRequest++;
		if (bugs || classBugs) 
		{
			System.out.println("DPMOneShotDaqPool, cancel, user: " + daqUser + ", forceError: " + forceError + ", error: " + Integer.toHexString(status & 0x0000FFFF));
		}
		/* begin data pool manager synchronize */
		synchronized (byPriorityPools[LOW])	
		{
			for (int i = LOW; i <= HIGH; i++)
			{
				DPMOneShotDaqPool pool = byPriorityPools[i];
				boolean anyDeletes = false;
				WhatDaq whatDaq = null;
				Iterator<?> itr = null;
				// One timestamp is shared by every cancellation notice sent from this pool.
				Date cancelDate = new Date();
				for (itr = pool.userRequestList.iterator(), whatDaq = null; 
						itr.hasNext();) 
				{
					whatDaq = (WhatDaq) itr.next();
					if (bugs || classBugs) 
					{
						System.out.println("DPMOneShotDaqPool url compare user: " + daqUser + "\r\n\tscheduler: " + whatDaq.getScheduler() +
								"\r\n\twhatDaq: " + whatDaq + "\r\n\treceiveData: " + whatDaq.getReceiveData());
					}
					// The match compares scheduler references, not equality.
					if (daqUser == null || whatDaq.getScheduler() == daqUser)
					{
						numCancelUserRequestMatch++;
						if (forceError)
						{
							numCancelUserRequestMatchForce++;
						}
						if (forceError && !whatDaq.isMarkedForDelete()) 
						{
							if (bugs || classBugs) 
							{
								System.out.println("DPMOneShotDaqPool url cancel " + whatDaq);
							}
							numCancelUserRequestMatchForceDelivered++;
							whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, 0, null, cancelDate, null, true);
						}
						whatDaq.setMarkedForDelete();
						numCancelMarkDelete++;
						anyDeletes = true;
					}
					// A SharedWhatDaq carries several users; each user is matched, notified and
					// marked on its own, under the shared item's monitor.
					if (whatDaq instanceof SharedWhatDaq)
					{
						SharedWhatDaq sharedWhatDaq = (SharedWhatDaq) whatDaq;
						WhatDaq sharedDaq = null;
						synchronized (sharedWhatDaq)
						{
							Iterator<WhatDaq> sharedItr = null;
							for (sharedItr = sharedWhatDaq.getUsers().iterator(), sharedDaq = null; sharedItr.hasNext();) 
							{
								sharedDaq = sharedItr.next();
								if (bugs || classBugs) 
								{
									System.out.println("DPMOneShotDaqPool url shared compare " + daqUser + "\n\t" + sharedDaq.getScheduler());
								}
								if (daqUser == null || sharedDaq.getScheduler() == daqUser)
								{
									if (forceError && !sharedDaq.isMarkedForDelete()) 
									{
										if (bugs || classBugs) 
										{
											System.out.println("DPMOneShotDaqPool url shared cancel " + sharedDaq);
										}
										sharedDaq.getReceiveData().receiveData(sharedDaq, sharedDaq.getReceiveDataId(), status, 0, null, cancelDate, null, true);
									}
									sharedDaq.setMarkedForDelete();
									// If the shared item has only one user, the whole container is
									// removed from userRequestList through the outer iterator.
									if (sharedWhatDaq.getUsers().size() == 1) 
									{
										itr.remove();
									}
									numCancelMarkDelete++;
									anyDeletes = true;
								}
							}
						}
					}
				}
				// The same matching runs over the queued-but-unsent requests in fifoOnce.
				for (itr = pool.fifoOnce.iterator(), whatDaq = null; itr.hasNext();) 
				{
					whatDaq = (WhatDaq) itr.next();
					if (bugs || classBugs) 
					{
						System.out.println("fifo compare " + daqUser + "\n\t" + whatDaq.getScheduler());
					}
					if (daqUser == null || whatDaq.getScheduler() == daqUser)
					{
						if (forceError && !whatDaq.isMarkedForDelete()) 
						{
							if (bugs || classBugs) 
							{
								System.out.println("DPMOneShotDaqPool fifo cancel " + whatDaq);
							}
							whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, 0, null, cancelDate, null, true);
						}
						whatDaq.setMarkedForDelete();
						numCancelMarkDelete++;
						anyDeletes = true;
					}
					if (whatDaq instanceof SharedWhatDaq)
					{
						SharedWhatDaq sharedWhatDaq = (SharedWhatDaq) whatDaq;
						WhatDaq sharedDaq = null;
						synchronized (sharedWhatDaq)
						{
							Iterator<WhatDaq> sharedItr = null;
							for (sharedItr = sharedWhatDaq.getUsers().iterator(), sharedDaq = null; sharedItr.hasNext();) 
							{
								sharedDaq = sharedItr.next();
								if (bugs || classBugs) 
								{
									System.out.println("DPMOneShotDaqPool fifo shared compare " + daqUser + "\n\t" + sharedDaq.getScheduler());
								}
								if (daqUser == null || sharedDaq.getScheduler() == daqUser)
								{
									if (forceError && !sharedDaq.isMarkedForDelete()) 
									{
										if (bugs || classBugs) 
										{
											System.out.println("DPMOneShotDaqPool fifo shared cancel " + sharedDaq);
										}
										sharedDaq.getReceiveData().receiveData(sharedDaq, sharedDaq.getReceiveDataId(), status, 0, null, cancelDate, null, true);
									}
									sharedDaq.setMarkedForDelete();
									// A single-user shared item is removed from fifoOnce itself.
									if (sharedWhatDaq.getUsers().size() == 1) 
									{
										itr.remove();
									}
									numCancelMarkDelete++;
									anyDeletes = true;
								}
							}
						}
					}
				}
				// The same again for retryable.
				for (itr = pool.retryable.iterator(), whatDaq = null; itr.hasNext();) 
				{
					whatDaq = (WhatDaq) itr.next();
					if (bugs || classBugs) 
					{
						System.out.println("retryable compare " + daqUser + "\n\t" + whatDaq.getScheduler());
					}
					if (daqUser == null || whatDaq.getScheduler() == daqUser)
					{
						if (forceError && !whatDaq.isMarkedForDelete()) 
						{
							if (bugs || classBugs) 
							{
								System.out.println("DPMOneShotDaqPool retryable cancel " + whatDaq);
							}
							whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, 0, null, cancelDate, null, true);
						}
						whatDaq.setMarkedForDelete();
						numCancelMarkDelete++;
						anyDeletes = true;
					}
					if (whatDaq instanceof SharedWhatDaq)
					{
						SharedWhatDaq sharedWhatDaq = (SharedWhatDaq) whatDaq;
						WhatDaq sharedDaq = null;
						synchronized (sharedWhatDaq)
						{
							Iterator<WhatDaq> sharedItr = null;
							for (sharedItr = sharedWhatDaq.getUsers().iterator(), sharedDaq = null; sharedItr.hasNext();) 
							{
								sharedDaq = sharedItr.next();
								if (bugs || classBugs) 
								{
									System.out.println("DPMOneShotDaqPool retry shared compare " + daqUser + "\n\t" + sharedDaq.getScheduler());
								}
								if (daqUser == null || sharedDaq.getScheduler() == daqUser)
								{
									if (forceError && !sharedDaq.isMarkedForDelete()) 
									{
										if (bugs || classBugs) 
										{
											System.out.println("DPMOneShotDaqPool retry shared cancel " + sharedDaq);
										}
										sharedDaq.getReceiveData().receiveData(sharedDaq, sharedDaq.getReceiveDataId(), status, 0, null, cancelDate, null, true);
									}
									// Here the single-user container is removed before its user is
									// marked; the result is the same as in the other two loops.
									if (sharedWhatDaq.getUsers().size() == 1) 
									{
										itr.remove();
									}
									sharedDaq.setMarkedForDelete();
									numCancelMarkDelete++;
									anyDeletes = true;
								}
							}
						}
					}
				}
				// The pool's deletesPending flag records that this call marked at least one entry
				// in this pool.
				if (anyDeletes) 
				{
					pool.deletesPending = true;
				}
				if (bugs || classBugs) 
				{
					System.out.println("DPMOneShotDaqPool anyDeletes " + anyDeletes);
				}
			}
		}
	}
	/**
	 * Runs passes until one starts nothing. Each pass tries HIGH first, NORMAL only if HIGH
	 * started nothing and LOW only if neither did. forceProc applies to the first pass only. For
	 * example, if HIGH has no work and NORMAL starts a transaction, the next pass retries; NORMAL
	 * now holds one transaction against its limit of 1 and returns false, as does LOW if it has
	 * none to start, and the loop ends. Returns true if any pass started a transaction.
	 */
	public boolean processUserRequests(boolean forceProc)
	{
		numProcessUserRequests++;
		boolean process = true;
		boolean got = false;
		boolean forceProcess = forceProc;
		if (forceProc)
		{
			numForceProcessUserRequests++;
		}
		while (process)
		{
			process = false;
			if (byPriorityPools[HIGH].processPriorityPool(forceProcess))
			{
				process = true;
			}
			if (!process && byPriorityPools[NORMAL].processPriorityPool(forceProcess))
			{
				process = true;
			}
			if (!process && byPriorityPools[LOW].processPriorityPool(forceProcess))
			{
				process = true;
			}
			if (process)
			{
				got = true;
			}
			forceProcess = false;
		}
		if (got)
		{
			// poolProcd records the time of the last call that started anything.
			poolProcd = new Date();
			numDidProcessUserRequests++;
		}
		return got;
	}
	/**
	 * Starts at most one transaction for this pool. It returns false when there is no work, when
	 * the transaction limit is reached without force, or when nothing could be added.
	 */
	public boolean processPriorityPool(boolean forceProc)
	{
		synchronized (byPriorityPools[LOW]) 
		{
			if (bugs || classBugs) 
			{
				System.out.print("DPMOneShotProc");
			}
			if (bugs || classBugs) 
			{
				System.out.println("DPMOneShotDaqPool.processUserRequests: priority = " + priority + ", fifoOnce.size() = " + fifoOnce.size());
			}
			// Recomputed on every call, so clipToOneDevice takes effect on the next pass.
			if (clipToOne)
			{
				limitInserts = 1;
			}
			else
			{
				limitInserts = saveLimitInserts;
			}
			// Existing userRequestList entries alone count as work, so a forced call can replace a
			// running transaction even when both queues are empty.
			if (retryable.size() != 0 || fifoOnce.size() != 0 || userRequestList.size() != 0)
			{
				int transactionLimit = retdatTransactionLimit;
				// With the limit at 1, one open transaction blocks a new one unless forced;
				// numTransactionLimitForce counts the forced cases.
				if (this.retdatTransactions.size() >= retdatTransactionLimit)
				{
					numTransactionLimit++;
					if (!forceProc)
					{
						return false;
					}
					numTransactionLimitForce++;
				}
				try
				{
					if (classBugs || bugs || bugs) 
					{
						System.out.println(this.toString() + "asking for new DaqSend");
					}
					// A non-null xtrans here means the previous transaction has not completed. Its
					// in-flight requests are appended to retryable (consolidator) or fifoOnce, its
					// timeout entry is dropped and the transaction is cancelled.
					if (xtrans != null)
					{
						numInterrupted++;
						try
						{
							boolean firstError = false;
							if (lastInterrupted == null) firstError = true;
							transactionTimeoutPool.deleteObserver(this);
							Iterator<WhatDaq> i = (Iterator) userRequestList.iterator();
							if (consolidator)
							{
								while (i.hasNext())
								{
									countInterrupted++;
									numRetryableForce++;
									retryable.add(i.next());
								}
							}
							else
							{
								while (i.hasNext()) 
								{
									countInterrupted++;
									numFifoOnceForce++;
									fifoOnce.add(i.next());
								}
							}
							userRequestList.clear();
							DaqSendInterface dead = xtrans;
							// The dump must be taken before xtrans is cleared.
							lastInterrupted = "Unexpected OneShot transaction interruption, " + new Date() + "\r\nsize: " + retdatTransactions.size() + ", force: " + forceProc + ", " + this +
									"\r\n\t" + xtrans.dump(true, true, true);
							retdatTransactions.clear();
							xtrans = null;
							dead.cancel();
						}
						catch (Exception ex)
						{
							System.out.println("DPMOneShotDaqPool, unexpected " + ex);
							ex.printStackTrace();
						}
					}
					numStarted++;
					// The factory gets the shared onceEvent, this pool's transaction limit and
					// priority, and this pool as the receiver.
					xtrans = DaqSendFactory.getDaqSendInterface(frontEndStatus, onceEvent, transactionLimit, priority, this.isSettingPool(), this, 2);

					// With no transaction available, every request in every pool is failed with
					// status -13758 and marked. cancelUserRequest takes the same LOW monitor,
					// which this thread already holds.
					if (xtrans == null)
					{
						cancelUserRequest(null, true, -13758);
						return false;
					}
					// Setting pools and one-shot pools keep separate statistics.
					if (isSettingPool())
					{
						xStats = frontEndStatus.getSettingStatisticsTransaction();
					}
					else
					{
						xStats = frontEndStatus.getOneShotStatisticsTransaction();
					}
					// countInserts is reset for each transaction, and begin is called before any
					// add.
					countInserts = 0;
					xtrans.begin(this);
				}
				catch (Exception ex)
				{
					System.out.println("DPMOneShotDaqPool, DaqSend X: frontEndStatus: " + frontEndStatus + ", event: " + onceEvent + ", " + ex);
					System.out.println("DPMOneShotDaqPool, DaqSend X: xtrans: " + xtrans);
					ex.printStackTrace();
				}
				// Retryable items go first, so requeued work is sent ahead of newer inserts.
				// Marked items are discarded. The loop stops at the cap or when xtrans.add
				// refuses; the refused item stays at the head for a later transaction. For
				// example, with a cap of 250, 10 retryable and 300 fifo items, 10 + 240 are taken
				// and 60 remain.
				WhatDaq whatDaq = null;
				while (retryable.size() != 0) 
				{
					whatDaq = (WhatDaq) retryable.get(0);
					if (whatDaq.isMarkedForDelete()) 
					{
						numNoProcessMarkDelete++;
						retryable.removeFirst();
						continue;
					}
					if (countInserts >= limitInserts || !xtrans.add(whatDaq)) 
					{
						break;
					}
					numRequested++;
					retryable.removeFirst();
					userRequestList.add(whatDaq);
					countInserts++;
					xStats.add(whatDaq);
				}
				whatDaq = null;
				// Same draining for fifoOnce, sharing the same countInserts cap.
				while (fifoOnce.size() != 0) 
				{
					whatDaq = (WhatDaq) fifoOnce.get(0);
					if (whatDaq.isMarkedForDelete()) 
					{
						numNoProcessMarkDelete++;
						fifoOnce.removeFirst();
						continue;
					}
					if (countInserts >= limitInserts || !xtrans.add(whatDaq))
					{
						break;
					}
					numRequested++;
					fifoOnce.removeFirst();
					userRequestList.add(whatDaq);
					countInserts++;
					xStats.add(whatDaq);
				}
				// A non-empty transaction is counted against the limit and registered for the
				// timeout sweep; observers are told about the requests before send.
				if (xtrans.getTotal() > 0)
				{
					totalProcs++;
					retdatTransactions.add(xtrans);
					transactionTimeoutPool.addObserver(this);
					if (classBugs || bugs)
					{
						System.out.println(this.toString() + " beginning " + xtrans.getTotal() + " requests");
					}
					xStats.start();
					notifyPoolObserversInitiate(userRequestList);
					xtrans.send();
					return true;
				}
				else
				{
					// With nothing added, the transaction is dropped unsent, leaving xtrans null
					// for the next attempt.
					numProcessNoTotal++;
					xtrans = null;
					return false;
				}
			}
			else
			{
				numNoWork++;
				return false;
			}
		}
	}
	/**
	 * Only counts the call; the consolidator flag is not changed.
	 */
	public void changeConsolidator()
	{
		numChangeConsolidator++;
		numChangeConsolidatorIgnored++;
	}
	/**
	 * Passes one reply to its request's own receiver. A reply is dropped and counted if daq is
	 * null, no transaction is active, daq is marked for delete or daq is not in userRequestList.
	 */
	public void receiveData(WhatDaq daq, int refid, int error, int status, byte[] data, Date timestamp, CollectionContext cc, boolean last)
	{
		if (bugs || classBugs)
		{
			System.out.println("DPMOneShotDaqPool, " + daq + ", err: " + Integer.toHexString(error));
		}
		long startProcTime = System.currentTimeMillis();
		if (daq == null)
		{
			System.out.println("DPMOneShotDaqPool: null whatDaq from Ed");
			numTossedNullWhatDaq++;
			totalTossed++;
			return;
		}
		else
		{
			if (xtrans == null)
			{
				numTossedXtransNull++;
				return;
			}
			else
			{
				if (daq.isMarkedForDelete()) 
				{
					numTossedDelete++;
					return;
				}
				else
				{
					// The membership test drops replies for requests that are no longer in flight,
					// such as those cleared when a transaction was interrupted or completed.
					if (userRequestList.contains(daq)) 
					{
						xStats.back(daq, error);
						// Replies with error -12543 are counted as timeouts and stamp lastTimeout.
						if (error == -12543)
						{
							numTimeouts++;
							totalTimeouts++;
							lastTimeout = new Date();
						}
						totalGets++;
						// The removal is done under the shared lock. Delivery happens after the
						// lock is released, so receivers run without holding the pool monitor.
						synchronized (byPriorityPools[LOW])
						{
							userRequestList.remove(daq);
						}
						// The error is counted even if delivery is skipped below.
						if (error != 0) 
						{
							totalErrors++;
						}
						if (!daq.isMarkedForDelete()) 
						{
							ReceiveData eventDispatcher = daq.getReceiveData();
							if (eventDispatcher == null) 
							{
								totalTossed++;
								numTossedDelete++;
								System.out.println("DPMOneShotDaqPool: null receiveData, " + daq);
							}
							else 
							{
								numDelivered++;
								eventDispatcher.receiveData(daq, refid, error, status, data, timestamp, cc, true);
							}
						}
					}
					else
					{
						numTossedBadWhatDaq++;
						totalTossed++;
						return;
					}
				}
			}
		}
		// Only replies that passed every filter reach this timing; the early returns skip it.
		long procTime = System.currentTimeMillis() - startProcTime;
		if (procTime > slowestReceiveDataTime)
		{
			slowestReceiveDataTime = System.currentTimeMillis() - startProcTime;
			slowestReceiveDataTimeDescription = daq.toString() + ", error: " + Integer.toHexString(error & 0xFFFF) + ", at: " + new Date();
		}
	}
	/**
	 * Closes the current transaction. An unexpected call with no xtrans is only recorded.
	 * Otherwise, under the shared lock, marked items are removed. Any request still waiting gets
	 * status -13246 with last = true, so every sent request hears back once. The timeout entry,
	 * xtrans and retdatTransactions are then cleared, which frees the transaction slot.
	 */
	public void completed(int status)
	{
		if (bugs || classBugs) 
		{
			System.out.println("DPMOneShot completed");
		}
		if (xtrans == null)
		{
			numUnexpectedCompleted++;
			lastUnexpectedCompleted = "DPMOneShotDaqPool " + this + " unexpected completed, ignoring";
			return;
		}
		lastCompletedStatus = status;
		poolUpdated = new Date();
		xStats.end(status);
		totalTransactions++;
		if (classBugs || bugs)
		{
			System.out.println("DPMOneShotDaqPool in completed.  Retryable: " + numRetryableQueued + ", ResourceLimiting: " + numResourceLimitingQueued);
		}

		WhatDaq whatDaq = null;
		ReceiveData eventDispatcher = null;
		/* begin data pool manager synchronize */
		synchronized (byPriorityPools[LOW])
		{
			for (Iterator<WhatDaq> i = (Iterator) userRequestList.iterator(); i.hasNext();) 
			{
				whatDaq = i.next();
				if (whatDaq.isMarkedForDelete()) 
				{
					i.remove();
				}
			}
			if (userRequestList.size() != 0)
			{
				numCompletedNotEmpty++;
				whatDaq = (WhatDaq) userRequestList.get(0);
				int size = userRequestList.size();
				lastUncompleted = this.toString() + "message completion with " + size + " items remaining on the UserRequestList" +
						" including " + whatDaq + "\r\n\t" + xtrans;
				// Each remaining item is removed even when it has no receiver.
				for (Iterator<WhatDaq> i = (Iterator) userRequestList.iterator(); i.hasNext();) 
				{
					whatDaq = i.next();
					eventDispatcher = whatDaq.getReceiveData();
					if (eventDispatcher != null)
					{
						numDelivered++;
						eventDispatcher.receiveData(whatDaq, whatDaq.getReceiveDataId(), -13246, 0, null, new Date(), null, true);
					}
					i.remove();
				}
			}
			numCompleted++;
			if (classBugs || bugs) 
			{
				System.out.println(this.toString() + "completed");
			}
			transactionTimeoutPool.deleteObserver(this);

			xtrans = null;
			retdatTransactions.clear();
		}
		// Runs after the lock is released. When this new event notifies the pool, update calls
		// processUserRequests, so one completion leads into the next batch.
		new OnceImmediateEvent().addObserver(this);/* generate another */
	}
	/**
	 * Handles two kinds of notice. A transaction timeout from the sweep is ignored when xtrans is
	 * a DaqSendThread. Otherwise it is logged (the first also sends an alert) and handled by a
	 * forced processPriorityPool on this pool, which interrupts and replaces the stuck
	 * transaction, followed by a normal pass over all priorities. A OnceImmediateEvent only runs a
	 * normal pass. Any other event unsubscribes this pool.
	 */
	public void update(DataEvent userEvent, DataEvent currentEvent)
	{
		if (userEvent == transactionTimeoutEvent)
		{
			if (xtrans instanceof DaqSendThread)
			{
				return;
			}
			boolean firstTimeout = false;
			if (lastTransactionTimeout == null) firstTimeout = true;
			numTransactionTimeout++;
			lastTransactionTimeout = this + "\r\n\tuserEvent: " + userEvent  + "\r\n\tcurrentEvent: " + currentEvent +
					"\r\n\tnow: " + new Date() + "\r\n\t" + xtrans + "\r\n\t" + dumpUserRequests();
			System.out.println("DPMOneShotPool, transaction timeout " + lastTransactionTimeout);
			if (firstTimeout)
			{
				Monitor.alertEngineMail("DPMOneShotDaqPool timeout", "check lastTransactionTimeout");
			}
			this.processPriorityPool(true);
			this.processUserRequests(false);
			return;
		}
		if (userEvent instanceof OnceImmediateEvent)
		{
			this.processUserRequests(false);
			return;
		}
		numUnexpectedUpdate++;
		System.out.println("DPMOneShotDaqPool, unexpected update; userEvent: " + userEvent + ", currentEvent: " + currentEvent);
		userEvent.deleteObserver(this);
		return;
	}
	/**
	 * Shows the base description plus priority, userRequestList size (u), retryable size (r) and
	 * total inserts (t); the null checks allow it to run before the fields are set.
	 */
	public String toString()
	{
		StringBuffer strbuff = new StringBuffer();
		strbuff.append(super.toString());
		strbuff.append(" priority: " + priority);
		if (userRequestList != null) strbuff.append(", u: " + userRequestList.size());
		if (retryable != null) strbuff.append(", r: " + retryable.size());
		strbuff.append(", t: " + totalInserts);
		return (strbuff.toString());
	}
	public static void setClassBugs(boolean classBugs)
	{
		DPMOneShotDaqPool.classBugs = classBugs;
	}
	public static boolean isClassBugs()
	{
		return (classBugs);
	}
	public void setBugs(boolean bugs)
	{
		this.bugs = bugs;
	}
	public boolean isBugs()
	{
		return (bugs);
	}
	/**
	 * Returns the class-wide default of 1; the constructor reads it for consolidator pools.
	 */
	public static int getRetdatTransactionLimit()
	{
		return (defaultRetdatTransactionLimit);
	}
	/**
	 * Sets the class-wide flag that makes every pool's next pass carry at most one request.
	 */
	public static void clipToOneDevice(boolean clip)
	{
		clipToOne = clip;
	}
	public static boolean isClipToOneDevice()
	{
		return (clipToOne);
	}
	public static String poolTroubleStats()
	{
		return (
				"timeouts = " + numTimeouts +
				", backoffs = " + numBackoffProcs +
				", retry = " + numRetryableQueued +
				", resource = " + numResourceLimitingQueued
		);
	}
	/**
	 * Returns the front end's one-shot report, which dumpPools appends when detailPools is set.
	 */
	public String additionalPoolStats()
	{
		return (frontEndStatus.getOneShotReport());
	}
	/**
	 * Builds a text dump of one-shot pools. It skips pools with no inserts and setting pools, and
	 * skips idle pools unless dumpPools is set. toBarks adds the fifo contents and the
	 * transaction's own dump; dumpUserRequests and detailPools add further sections.
	 */
	public static String dumpPools(boolean dumpAll, boolean dumpUrl, boolean dumpQueues, boolean dumpPools, boolean dumpUserRequests, boolean detailPools, boolean flush, boolean toBarks)
	{
		StringBuffer strbuff = new StringBuffer();
		strbuff.append("DPMOneShotDaqPool[empty][entries][stats][details]:");
		DPMOneShotDaqPool pool = null;
		for (Iterator<?> i = getOneShotPools(); i.hasNext();)
		{
			pool = (DPMOneShotDaqPool) i.next();
			if (pool.totalInserts == 0) continue;
			if (pool.userRequestList.size() == 0 && !dumpPools) continue;
			if (pool.isSettingPool()) continue;
			strbuff.append("\r\n" + pool);
			strbuff.append("\r\n\tfifo: " + pool.fifoOnce.size() + ", retryable: " +pool.retryable.size());
			strbuff.append("\r\n\tcountRetryable: " + pool.countRetryable + ", countResourceLimiting: " + pool.countResourceLimiting + 
					", countInterrupted: " + pool.countInterrupted);
			if (toBarks && pool.fifoOnce.size() != 0)
			{
				// Prints from a copy of fifoOnce rather than the live queue.
				LinkedList<Serializable> list1 = new LinkedList<Serializable>(pool.fifoOnce);
				if (list1.size() != 0)
				{
					strbuff.append("\r\nfifo:");
					for (Iterator<Serializable> i1 = list1.iterator(); i1.hasNext();)
					{
						strbuff.append("\r\n\t" + i1.next());
					}
				}
			}
			if (dumpUserRequests)
			{
				strbuff.append("\r\n" + pool.dumpUserRequests());
			}
			strbuff.append("\r\nxtrans: " + pool.xtrans);
			if (toBarks && pool.xtrans != null) 
			{
				strbuff.append(pool.xtrans.dump(dumpUserRequests, detailPools, toBarks));
			}
			if (detailPools)
			{
				strbuff.append(pool.poolStats());
				String moreStats = pool.additionalPoolStats();
				if (moreStats != null) 
				{
					strbuff.append(moreStats);
				}
			}
		}
		if (transactionTimeoutPool != null)
		{
			strbuff.append("\r\n" + transactionTimeoutPool);
		}
		if (detailPools)
		{
			strbuff.append("\r\n" + reportStatistics());
		}
		strbuff.append("\r\n");
		return (strbuff.toString());
	}
	/**
	 * Lists only counters that are nonzero and strings that are set; with no activity the report
	 * is just its heading.
	 */
	public static String reportStatistics()
	{
		numReportStatistics++;
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("\r\nDPMOneShotDaqPool statistics:");
		if (clipToOne)
		{
			strbuf.append("\r\n\tclipToOne: " + clipToOne);
		}
		if (numRetryableQueued != 0)
		{
			strbuf.append("\r\n\tnumRetryableQueued: " + numRetryableQueued);
		}
		if (numResourceLimitingQueued != 0)
		{
			strbuf.append("\r\n\tnumResourceLimitingQueued: " + numResourceLimitingQueued);
		}
		if (numBackoffProcs != 0)
		{
			strbuf.append("\r\n\tnumBackoffProcs: " + numBackoffProcs);
		}
		if (numTimeouts != 0)
		{
			strbuf.append("\r\n\tnumTimeouts: " + numTimeouts);
		}
		if (lastTimeout != null)
		{
			strbuf.append("\r\n\tlastTimeout: " + lastTimeout);
		}
		if (numConstructors != 0)
		{
			strbuf.append("\r\n\tnumConstructors: " + numConstructors);
		}
		if (numChangeConsolidator != 0)
		{
			strbuf.append("\r\n\tnumChangeConsolidator: " + numChangeConsolidator);
		}
		if (numChangeConsolidatorIgnored != 0)
		{
			strbuf.append("\r\n\tnumChangeConsolidatorIgnored: " + numChangeConsolidatorIgnored);
		}
		if (numPoolPacketAssembly != 0)
		{
			strbuf.append("\r\n\tnumPoolPacketAssembly: " + numPoolPacketAssembly);
		}
		if (numCancelMarkDelete != 0)
		{
			strbuf.append("\r\n\tnumCancelMarkDelete: " + numCancelMarkDelete);
		}
		if (numNoProcessMarkDelete != 0)
		{
			strbuf.append("\r\n\tnumNoProcessMarkDelete: " + numNoProcessMarkDelete);
		}

		if (numStarted != 0)
		{
			strbuf.append("\r\n\tnumStarted: " + numStarted);
		}
		if (numCompleted != 0)
		{
			strbuf.append("\r\n\tnumCompleted: " + numCompleted);
		}
		if (numCompletedNotEmpty != 0)
		{
			strbuf.append("\r\n\tnumCompletedNotEmpty: " + numCompletedNotEmpty);
		}
		if (numUnexpectedCompleted != 0)
		{
			strbuf.append("\r\n\tnumUnexpectedCompleted: " + numUnexpectedCompleted);
		}
		if (numInterrupted != 0)
		{
			strbuf.append("\r\n\tnumInterrupted: " + numInterrupted);
		}

		if (numTransactionTimeout != 0)
		{
			strbuf.append("\r\n\tnumTransactionTimeout: " + numTransactionTimeout);
		}
		if (lastTransactionTimeout != null)
		{
			strbuf.append("\r\n\tlastTransactionTimeout: " + lastTransactionTimeout);
		}

		if (numTossedDelete != 0)
		{
			strbuf.append("\r\n\tnumTossedDelete: " + numTossedDelete);
		}
		if (numTossedNullWhatDaq != 0)
		{
			strbuf.append("\r\n\tnumTossedNullWhatDaq: " + numTossedNullWhatDaq);
		}
		if (numTossedXtransNull != 0)
		{
			strbuf.append("\r\n\tnumTossedXtransNull: " + numTossedXtransNull);
		}
		if (numTossedBadWhatDaq != 0)
		{
			strbuf.append("\r\n\tnumTossedBadWhatDaq: " + numTossedBadWhatDaq);
		}
		if (numInserts != 0)
		{
			strbuf.append("\r\n\tnumInserts: " + numInserts);
		}
		if (numDelivered != 0)
		{
			strbuf.append("\r\n\tnumDelivered: " + numDelivered);
		}
		if (numRequested != 0)
		{
			strbuf.append("\r\n\tnumRequested: " + numRequested);
		}
		if (numProcessUserRequests != 0)
		{
			strbuf.append("\r\n\tnumProcessUserRequests: " + numProcessUserRequests);
		}
		if (numProcessNoTotal != 0)
		{
			strbuf.append("\r\n\tnumProcessNoTotal: " + numProcessNoTotal);
		}
		if (numForceProcessUserRequests != 0)
		{
			strbuf.append("\r\n\tnumForceProcessUserRequests: " + numForceProcessUserRequests);
		}
		if (numRetryableForce != 0)
		{
			strbuf.append("\r\n\tnumRetryableForce: " + numRetryableForce);
		}
		if (numFifoOnceForce != 0)
		{
			strbuf.append("\r\n\tnumFifoOnceForce: " + numFifoOnceForce);
		}
		if (numDidProcessUserRequests != 0)
		{
			strbuf.append("\r\n\tnumDidProcessUserRequests: " + numDidProcessUserRequests);
		}
		if (numUnexpectedUpdate != 0)
		{
			strbuf.append("\r\n\tnumUnexpectedUpdate: " + numUnexpectedUpdate);
		}
		if (lastInterrupted != null)
		{
			strbuf.append("\r\n\tlastInterrupted: " + lastInterrupted);
		}
		if (lastUnknownWhatDaq != null)
		{
			strbuf.append("\r\n\tlastUnknownWhatDaq: " + lastUnknownWhatDaq);
		}
		if (lastUncompleted != null)
		{
			strbuf.append("\r\n\tlastUncompleted: " + lastUncompleted);
		}
		if (lastUnexpectedCompleted != null)
		{
			strbuf.append("\r\n\tlastUnexpectedCompleted: " + lastUnexpectedCompleted);
		}
		if (numNoWork != 0)
		{
			strbuf.append("\r\n\tnumNoWork: " + numNoWork);
		}
		if (numFifoThrottle != 0)
		{
			strbuf.append("\r\n\tnumFifoThrottle: " + numFifoThrottle);
		}
		if (numTransactionLimit != 0)
		{
			strbuf.append("\r\n\tnumTransactionLimit: " + numTransactionLimit);
		}
		if (numTransactionLimitForce != 0)
		{
			strbuf.append("\r\n\tnumTransactionLimitForce: " + numTransactionLimitForce);
		}
		if (slowestReceiveDataTime != 0)
		{
			strbuf.append("\r\n\tslowestReceiveDataTime: " + slowestReceiveDataTime);
		}
		if (slowestReceiveDataTimeDescription != null)
		{
			strbuf.append("\r\n\tslowestReceiveDataTimeDescription: " + slowestReceiveDataTimeDescription);
		}
		if (numTransactionTimeoutAdds != 0)
		{
			strbuf.append("\r\n\tnumTransactionTimeoutAdds: " + numTransactionTimeoutAdds);
		}
		if (numTransactionTimeoutDeletes != 0)
		{
			strbuf.append("\r\n\tnumTransactionTimeoutDeletes: " + numTransactionTimeoutDeletes);
		}
		if (numTransactionTimeoutRemoves != 0)
		{
			strbuf.append("\r\n\tnumTransactionTimeoutRemoves: " + numTransactionTimeoutRemoves);
		}
		if (numTransactionTimeoutUpdates != 0)
		{
			strbuf.append("\r\n\tnumTransactionTimeoutUpdates: " + numTransactionTimeoutUpdates);
		}
		if (numTransactionTimeoutObserverUpdates != 0)
		{
			strbuf.append("\r\n\tnumTransactionTimeoutObserverUpdates: " + numTransactionTimeoutObserverUpdates);
		}
		if (numReportStatistics != 0)
		{
			strbuf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		if (retryableErrorCache.getNumErrorCodes() > 0)
		{
			strbuf.append("\r\n\tretryableErrorCache: \r\n" + retryableErrorCache.cacheReport());
		}
		if (numCancelUserRequest != 0)
		{
			strbuf.append("\r\n\tnumCancelUserRequest: " + numCancelUserRequest);
		}
		if (numCancelUserRequestMatch != 0)
		{
			strbuf.append("\r\n\tnumCancelUserRequestMatch: " + numCancelUserRequestMatch);
		}
		if (numCancelUserRequestMatchForce != 0)
		{
			strbuf.append("\r\n\tnumCancelUserRequestMatchForce: " + numCancelUserRequestMatchForce);
		}
		if (numCancelUserRequestMatchForceDelivered != 0)
		{
			strbuf.append("\r\n\tnumCancelUserRequestMatchForceDelivered: " + numCancelUserRequestMatchForceDelivered);
		}
		strbuf.append("\r\n");
		return (strbuf.toString());
	}
	/**
	 * Tracks when each transaction was registered and notifies the registering pool once the entry
	 * is older than 125000 ms. A pool registers in processPriorityPool after sending and is
	 * removed by completed or by an interruption.
	 */
	class TransactionTimeoutPool implements DataEventObserver
	{
		LinkedList<TransactionTimeoutEntry> poolEntries;
		TransactionTimeoutPool()
		{
			poolEntries = new LinkedList<TransactionTimeoutEntry>();
			// Replaces the static event that DPMOneShotDaqPool.update compares against, so timeout
			// notices are recognised by identity.
			transactionTimeoutEvent = new DeltaTimeEvent(30000, false);
			transactionTimeoutEvent.addObserver(this);
		}
		/**
		 * Adds a new entry on every call, so a pool registered twice has two entries.
		 */
		public void addObserver(DataEventObserver observer)
		{
			synchronized (poolEntries)
			{
				numTransactionTimeoutAdds++;
				poolEntries.add(new TransactionTimeoutEntry(observer));
			}
		}
		/**
		 * Removes every entry for the observer, compared by reference.
		 */
		public void deleteObserver(DataEventObserver observer)
		{
			numTransactionTimeoutDeletes++;
			synchronized (poolEntries)
			{
				TransactionTimeoutEntry entry = null;
				Iterator<TransactionTimeoutEntry> i = poolEntries.iterator();
				while (i.hasNext())
				{
					entry = i.next();
					if (entry.observer == observer)
					{
						numTransactionTimeoutRemoves++;
						i.remove();
					}
				}
			}
		}
		public String toString()
		{
			StringBuffer ab = new StringBuffer();
			ab.append("TransactionTimeoutPool: ");
			if (poolEntries != null)
			{
				ab.append(Integer.toString(poolEntries.size()) + " entries");
			}
			return (ab.toString());
		}
		/**
		 * Removes entries older than 125000 ms under the lock, then notifies their observers on a
		 * new thread. This keeps poolEntries unlocked while pools run processPriorityPool, which
		 * takes the pool monitor, and keeps the event's caller from blocking. For example, an
		 * entry begun at t is kept at t+120000 but removed and notified at t+150000.
		 */
		public void update(DataEvent userEvent, DataEvent currentEvent)
		{
			long now = System.currentTimeMillis();
			numTransactionTimeoutUpdates++;
			Iterator<TransactionTimeoutEntry> i = null;
			TransactionTimeoutEntry entry = null;
			LinkedList<TransactionTimeoutEntry> timeouts = null;
			synchronized (poolEntries)
			{
				for (i = poolEntries.iterator(), entry = null; i.hasNext();)
				{
					entry = i.next();
					if (now - entry.beginMillis > 125000)
					{
						if (timeouts == null) timeouts = new LinkedList<TransactionTimeoutEntry>();
						timeouts.add(entry);
						i.remove();
					}
				}
			}
			if (timeouts != null)
			{
				final DataEvent timeoutUserEvent = userEvent;
				final DataEvent timeoutCurrentEvent = currentEvent;
				// The list is copied into a final local because timeouts is reassigned and so
				// cannot be captured by the anonymous Runnable.
				final LinkedList<TransactionTimeoutEntry> timeoutUpdateEntries = new LinkedList<TransactionTimeoutEntry>(timeouts);
				Runnable notifyTimeouts = new Runnable()
				{
					public void run()
					{
						TransactionTimeoutEntry entry = null;
						DataEventObserver observer = null;
						Iterator<TransactionTimeoutEntry> into = null;
						for (into = timeoutUpdateEntries.iterator(), entry = null; into.hasNext();)
						{
							entry = into.next();
							observer = entry.observer;
							observer.update(timeoutUserEvent, timeoutCurrentEvent);
							numTransactionTimeoutObserverUpdates++;
						}
					}
				};
				Thread thread = new Thread(notifyTimeouts);
				thread.start();
			}
		}
		class TransactionTimeoutEntry
		{
			/**
			 * The start time is taken when the entry is built, which is when addObserver runs.
			 */
			long beginMillis = System.currentTimeMillis();
			DataEventObserver observer;
			TransactionTimeoutEntry(DataEventObserver observer)
			{
				this.observer = observer;
			}
		}
	}
}
