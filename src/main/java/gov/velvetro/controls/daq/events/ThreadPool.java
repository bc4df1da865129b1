package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.tools.debug.ThreadDump;

import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Purpose: load balancing the delivery of retrieved data to the application
 * code.
 *
 */
public class ThreadPool implements Runnable {
	private static boolean classBugs = false;
	private static final PrintStream out = System.out;

	/**
	 * These counters are static, so every pool in the process adds to the same totals.
	 */
	private static long processAssignmentMillis = 0;
	private static long numProcessed = 0;
	private static int numPurgeDuplicates = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numMakeIllegalArgException = 0;
	private static int numMakeSecurityException = 0;
	private static int numOutOfBoundsException = 0;
	private static long largestDelayAdjustment = 0;

	private int countMatchedWorking = 0; // For testing.
	private int countCheckWorking = 0; // For testing.
	private int countCheckWorkingThreads = 0; // For testing.

	protected String threadPoolName = null;
	private boolean isStatePool = false;
	private boolean isOncePool = false;
	private boolean isClockPool = false;
	private boolean haveDumpedThreadOnSize = false;

	private int numThreads;
	private int maxThreads;
	private int initialMaxSleepQueueThreads;
	private int maxSleepQueueThreads;
	private int numMakeAThread = 0;
	private int numSleepDeath = 0;
	private int priority;

	// Volatile because of other methods updating
	private volatile LinkedList<PooledThread> sleepQueue;
	/**
	 * The monitor of this list guards all four queues and threadsForDump; every change to them
	 * happens inside synchronized (assignmentQueue).
	 */
	private volatile LinkedList<DataEventThread> assignmentQueue;
	private volatile LinkedList<DataEventThread> workingQueue;
	private volatile LinkedList<Object> delays;
	private boolean purgeDuplicates;
	/**
	 * Holds every live pooled thread, sleeping or busy, so the dump can report as active those not
	 * found in sleepQueue.
	 */
	private volatile LinkedList<Object> threadsForDump = new LinkedList<Object>();
	private java.lang.Thread mainThread;

	private long numLongestMillisMoveToSleepQueue = 0;
	private long numLongestMillisProcessAssignment = 0;
	private Signaler waitSignal = new Signaler();

	/**
	 * Initializes ThreadPool
	 * 
	 * @param threadPoolName
	 *            name: State, Clock, Once, other
	 * @param numThreads
	 *            initial number of threads in pool
	 * @param maxThreads
	 *            initial maximum number of threads created (raised by 100 when reached)
	 * @param maxSleepQueueThreads
	 *            number of allowable idle threads
	 * @param priority
	 *            of the threads
	 * @param purgeDuplicates
	 *            if TRUE will drop an assignment whose observer and request are already being worked on
	 * 
	 */
	public ThreadPool(String threadPoolName, int numThreads, int maxThreads, int maxSleepQueueThreads,
			int priority, boolean purgeDuplicates) {
		this.threadPoolName = threadPoolName;
		if (this.threadPoolName.equals("State")) {
			isStatePool = true;
		} else if (this.threadPoolName.equals("Clock")) {
			isClockPool = true;
		} else if (this.threadPoolName.equals("Once")) {
			isOncePool = true;
		}
		this.numThreads = numThreads;
		this.maxThreads = maxThreads;
		this.maxSleepQueueThreads = maxSleepQueueThreads;
		initialMaxSleepQueueThreads = maxSleepQueueThreads;
		this.purgeDuplicates = purgeDuplicates;
		this.priority = priority;

		// Only a negative count becomes 1; zero is kept, and the pool then grows on first demand
		// in run.
		if (this.numThreads < 0) {
			this.numThreads = 1;
		}
		if (this.maxThreads < 0) {
			this.maxThreads = this.numThreads;
		}
		// maxThreads never ends below numThreads, so the pool can always reach its initial size.
		if (this.maxThreads < this.numThreads) {
			this.maxThreads = this.numThreads;
		}
		// Outside the Thread priority range 1..10 the priority falls back to NORM_PRIORITY.
		if (priority < 1 || priority > 10) {
			this.priority = java.lang.Thread.NORM_PRIORITY;
		}

		sleepQueue = new LinkedList<PooledThread>();
		assignmentQueue = new LinkedList<DataEventThread>();
		workingQueue = new LinkedList<DataEventThread>();
		delays = new LinkedList<Object>();

		int initialThreads = this.numThreads;
		// makeAThread increments numThreads, so it restarts at zero and equals initialThreads once
		// the loop below finishes.
		this.numThreads = 0;

		mainThread = new java.lang.Thread(this, "EventThreadPool");
		mainThread.start();

		for (int i = 0; i < initialThreads; i++) {
			makeAThread();
		}
	}

	/**
	 * Sleep queue for the pool when not doing anything.
	 */
	public boolean moveToSleepQueue(PooledThread thread, Runnable task) {
		long startTime = System.currentTimeMillis();
		synchronized (assignmentQueue) {

			// Leaving workingQueue ends duplicate detection for this task.
			workingQueue.remove(task);

			if ((System.currentTimeMillis() - startTime) > numLongestMillisMoveToSleepQueue) {
				numLongestMillisMoveToSleepQueue = System.currentTimeMillis() - startTime;
			}

			// False means the thread was not queued; it is also taken out of numThreads and the
			// dump list so those counts stay true.
			if (sleepQueue.size() < maxSleepQueueThreads) {
				sleepQueue.add(thread);
				return true;
			} else {
				numSleepDeath++;
				numThreads--;
				threadsForDump.remove(thread);
				return false;
			}
		}
	}

	/**
	 * The limit can only be raised above its initial value; any request below the initial value
	 * restores it, and a request equal to it changes nothing. With initial 10 and current 50,
	 * asking for 5 gives 10, while asking for 10 leaves 50.
	 */
	public void adjustSleepQueue(int newMaxSleepQueueThreads) {
		if (newMaxSleepQueueThreads != maxSleepQueueThreads) {
			if (newMaxSleepQueueThreads > initialMaxSleepQueueThreads) {
				System.out.println("ThreadPool maxSleepQueue from: " + maxSleepQueueThreads + " to: "
						+ newMaxSleepQueueThreads);
				maxSleepQueueThreads = newMaxSleepQueueThreads;
			} else if (newMaxSleepQueueThreads < initialMaxSleepQueueThreads) {
				if (maxSleepQueueThreads != initialMaxSleepQueueThreads) {
					System.out.println("ThreadPool maxSleepQueue to: " + initialMaxSleepQueueThreads);
					maxSleepQueueThreads = initialMaxSleepQueueThreads;
				}
			}
		}
	}

	/**
	 * Assignment
	 */
	public void processAssignment(DataEventThread thread, long delay) {

		long startTime = System.currentTimeMillis();

		// Do the test for put duplicates prior to the synch block since a thread
		// pool boss will be asynchronous
		if (purgeDuplicates && 0 != workingQueue.size()) {
			countCheckWorking++;
			Object temp = null;

			DataEventObserver observer = thread.getObserver();
			DataEvent request = thread.getRequest();

			synchronized (assignmentQueue) {
				int numWorking = workingQueue.size(); // Be cool and get numWorking once.
				for (int i = 0; i < numWorking; i++) {
					countCheckWorkingThreads++;
					temp = workingQueue.get(i);
					DataEventThread activeThread = (DataEventThread) temp;
					// Duplicates are matched by identity of observer and request, not by equals; a
					// match drops the assignment without queuing it.
					if ((activeThread.getObserver() == observer) &&
							(activeThread.getRequest() == request) && purgeDuplicates) {
						countMatchedWorking++;
						numPurgeDuplicates++;
						return;
					}
				}
			} // End synch block on the working queue.
		}

		if (processAssignmentMillis == 0)
			processAssignmentMillis = System.currentTimeMillis();

		long now = System.currentTimeMillis();
		Date time = thread.getReply().getDate();
		long span = now - time.getTime();

		numProcessed++;

		// The reply's age is taken off the requested delay: a delay of 1000 ms on a reply 300 ms
		// old leaves 700 ms. A zero delay, or one the reply has already outlived, becomes 0.
		long adjustedDelay = delay - span;
		if (adjustedDelay >= 0 && delay != 0) {
			if (span > largestDelayAdjustment) {
				largestDelayAdjustment = span;
			}
		} else {
			adjustedDelay = 0;
		}

		// It's OK to synch around the queue even if we synch in the assignment method
		// because we have to.
		synchronized (assignmentQueue) {
			// assignmentQueue and delays are parallel lists; both are appended under one lock and
			// run removes the head of each together, so each assignment keeps its own delay.
			assignmentQueue.add(thread);
			delays.add(new Long(adjustedDelay));

			// Tracked so duplicate assignments can be purged.
			workingQueue.add(thread);

			// Dump diagnostics once if the State pool backs up.
			if (isStatePool && !haveDumpedThreadOnSize && (assignmentQueue.size() > 300 || workingQueue.size() > 300)) {
				// Set once and never cleared here, so each pool dumps at most once.
				haveDumpedThreadOnSize = true;
				System.out.println("ThreadPool, assignQ: " + assignmentQueue.size() + ", workQ: " + workingQueue.size());
				System.out.println(dumpThreadPool(true, true, true, true, true, true, true, true));

				try {
					ThreadDump.doIt();
				} catch (Exception xx) {
					System.out.println("ThreadPool, dump " + xx);
				}
			}

			// Wake the waiting thread.There will be only one since the synch and it picks off as many as it can find.
			// Put the try/catch around the notify so it won't crash our main thread.
			try {
				waitSignal.signal();
			} catch (Exception e) {
				System.out.println(threadPoolName + "waitSignal signal " + e);
			}

		} // End synch block.

		if ((System.currentTimeMillis() - startTime) > numLongestMillisProcessAssignment) {
			numLongestMillisProcessAssignment = System.currentTimeMillis() - startTime;
		}

		if (classBugs) {
			out.println("ThreadPool:\n\tNew assignment:\t" + thread + "\n\tAssignment queue size: \t" + assignmentQueue.size());
		}
	}

	/**
	 * Number of running threads
	 */
	public int numThreads() {
		return numThreads;
	}

	/**
	 * Current maximum number of threads; raised by 100 whenever it is reached
	 */
	public int maxThreads() {
		return maxThreads;
	}

	/**
	 * Main worker runnable
	 */
	public void run() {
		Thread.currentThread().setName("ThreadPool");

		while (true) {
			// The empty check runs outside the lock; every add signals waitSignal under the lock,
			// and the loop re-checks the queue after each wake.
			if (assignmentQueue.isEmpty()) {// Wait here and the notify's will do the rest.
				if (numProcessed > 0 && classBugs) {
					out.println("\nThreadPool:\n\tStatus:\twaiting" +
							"\n\t# Assignments processed:\t" + numProcessed + "\n\t# threads:\t\t\t" + numThreads +
							"\n\tMax # threads allowed:\t\t" + maxThreads + "\n\tElapsed time:\t\t\t" +
							(System.currentTimeMillis() - processAssignmentMillis));
				}

				// The Signaler class captures asynchronous signals/notifies from synchronized blocks so that we don't get
				// the "illegal monitor state exception" when dealing with a notify/wait relationship and not having all
				// code blocks set up properly.

				try {
					waitSignal.waitForSignal();
				} catch (Exception e) {
					System.out.println(threadPoolName + "waitSignal wait " + e);
				}
				// Re-check the queue after waking.
				continue;
			}

			// If no free threads, make new ones
			if (sleepQueue.isEmpty()) {
				// makeAThread puts the new thread on sleepQueue, so the removeFirst below finds
				// it.
				if (numThreads < maxThreads) {
					makeAThread();
				} else { // Increase poolsize by 100 and make one.
					// The limit only grows in steps of 100, so at most one value of maxThreads
					// lands in this 100-wide window and the alert fires at most once per pool,
					// e.g. at 2500 when starting from 100, or at 2550 when starting from 150.
					if (maxThreads >= 2500 && maxThreads < 2600) {
						Monitor.alertEngineMail("Twenty five hundred threads, check engine", "check log file");

						// Spin this off so we don't screw up the main thread pool management thread - it may bomb.
						new Thread(new Runnable() {
							public void run() {
								Thread.currentThread().setName("ThreadDump");
								try {
									ThreadDump.doIt();
									DataAcquisitionSupport.localFileEnginePools("ThousandThreadPool");
								} catch (Exception xx) {
									System.out.println("ThreadPool, cannot create a file " + xx);
								}

								Thread.dumpStack();
							}
						}).start();
					}

					maxThreads += 100;
					out.println("ThreadPool[" + threadPoolName + "] increased to max size of  " + maxThreads);
					makeAThread();
				}
			}

			// Give the free thread an assignment
			PooledThread freeThread = null;
			Object timeOutObj;
			DataEventThread eventTask = null;

			try {
				timeOutObj = null;
				synchronized (assignmentQueue) { // Re-sync around the queue manipulations.
					// Thread, task and delay are taken in one locked step so a task is never
					// handed out without its delay.
					freeThread = sleepQueue.removeFirst();
					eventTask = assignmentQueue.removeFirst();
					timeOutObj = delays.removeFirst();
				} // End re-synch.

				Long timeOut = (Long) timeOutObj;
				freeThread.setAssignment(eventTask, timeOut.longValue());

				if (classBugs) {
					out.println("ThreadPool:\n\tAssignment: " + eventTask + "\n\tThread:     " + freeThread);
				}

			} catch (ArrayIndexOutOfBoundsException aioobx) {
				numOutOfBoundsException++;
				aioobx.printStackTrace();
			}
		}
	}

	private void makeAThread() {
		try {
			numThreads++;
			numMakeAThread++;

			PooledThread thread = new PooledThread(this, priority);
			// At the start of thread execution, the thread is constructed,
			// added to the sleep queue, and when started
			// does a wait in run, waiting for an assignment to be put on it.
			synchronized (assignmentQueue) {
				sleepQueue.add(thread);
				threadsForDump.add(thread);
			}
			thread.start();
		} catch (IllegalArgumentException e) {
			numMakeIllegalArgException++;
			if (classBugs) {
				out.println("ThreadPool:\t" + e);
			}
		} catch (SecurityException e) {
			numMakeSecurityException++;
			if (classBugs) {
				out.println("ThreadPool:\t" + e);
			}
		}
	}

	/**
	 * General debug report
	 */
	public String dumpThreadPool(boolean includeHeader, boolean includeQueueSizes, boolean includeCounters,
			boolean includeTimings, boolean includeEntries, boolean includeExtra1, boolean includeExtra2,
			boolean includeExtra3) {
		// The lists are read without the queue lock; any exception while building the report is
		// appended to it instead of thrown.
		StringBuffer sb = new StringBuffer();

		sb.append("\r\nThreadPool[entries];");
		try {
			sb.append("\r\n\t" + threadPoolName + ", Clock: " + isClockPool + ", State: " + isStatePool + ", Once: " + isOncePool);
			sb.append("\r\n\tnumThreads: " + numThreads + ", maxThreads: " + maxThreads + ", priority: " + priority);
			sb.append("\r\n\tqueues sizes, threadsForDump: " + threadsForDump.size() + ", sleep: " + sleepQueue.size() +
					", maxSleep: " + maxSleepQueueThreads + ", numSleepDeath: " + numSleepDeath + ", numMakeAThread: " +
					numMakeAThread);
			sb.append("\r\n\tassignment: " + assignmentQueue.size() + ", delays: " + delays.size() + ", working: " +
					workingQueue.size());

			if (countMatchedWorking != 0) {
				sb.append("\r\n\tcountMatchedWorking: " + countMatchedWorking);
			}
			if (countCheckWorking != 0) {
				sb.append("\r\n\tcountCheckWorking: " + countCheckWorking);
			}
			if (countCheckWorkingThreads != 0) {
				sb.append("\r\n\tcountCheckWorkingThreads: " + countCheckWorkingThreads);
			}

			if (numLongestMillisMoveToSleepQueue != 0)
				sb.append("\r\n\tnumLongestMillisMoveToSleepQueue: " + numLongestMillisMoveToSleepQueue);
			if (numLongestMillisProcessAssignment != 0)
				sb.append("\r\n\tnumLongestMillisProcessAssignment: " + numLongestMillisProcessAssignment);

			if (includeEntries) {
				PooledThread thread = null;

				Iterator<Object> iter = threadsForDump.iterator();
				while (iter.hasNext()) {
					thread = (PooledThread) iter.next();
					if (!sleepQueue.contains(thread)) {
						sb.append("\r\n\tActive: " + thread);
					} else {
						sb.append("\r\n\tSleep: " + thread);
					}
				}

				DataEventThread eventThread = null;
				Iterator<DataEventThread> iterator = assignmentQueue.iterator();
				while (iterator.hasNext()) {
					eventThread = iterator.next();
					sb.append("\r\n\tAssignment: " + eventThread);
				}

				Long delay = null;
				Iterator<Object> iterator1 = delays.iterator();
				while (iterator1.hasNext()) {
					delay = (Long) iterator1.next();
					sb.append("\r\n\tDelay: " + delay);
				}
			}
		}

		catch (Exception e) {
			sb.append("\r\n\tThreadPool.dumpPools: " + e);
		}

		sb.append("\r\n");
		return sb.toString();
	} // End method dumpThreadPool()

	/**
	 * Clear the statistics for a returned delay time exceeding the requested time
	 */
	public static void clearDelayAdjustmentStatistics() {
		largestDelayAdjustment = 0;
		return;
	}

	/**
	 * General debugging flag
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * General debugging flag
	 * 
	 * @param classBugs
	 *            TRUE shows lots of debugging information
	 */
	public static void setClassBugs(boolean classBugs) {
		ThreadPool.classBugs = classBugs;
	}

	/**
	 * Marginal statics about thread pool creations
	 * 
	 * @return String marginal performance summary
	 */
	public static String reportStatistics() {
		numReportStatistics++; // Keep track of how often report is generated.

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nThreadPool statistics:");

		if (numProcessed != 0) {
			sb.append("\r\n\tnumProcessed: " + numProcessed);
		}
		if (numMakeIllegalArgException != 0) {
			sb.append("\r\n\tnumMakeIllegalArgException: " + numMakeIllegalArgException);
		}
		if (numMakeSecurityException != 0) {
			sb.append("\r\n\tnumMakeSecurityException: " + numMakeSecurityException);
		}
		if (numOutOfBoundsException != 0) {
			sb.append("\r\n\tnumOutOfBoundsException: " + numOutOfBoundsException);
		}
		if (largestDelayAdjustment != 0) {
			sb.append("\r\n\tlargestDelayAdjustment: " + largestDelayAdjustment);
		}
		if (numPurgeDuplicates != 0) {
			sb.append("\r\n\tnumPurgeDuplicates: " + numPurgeDuplicates);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}

		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Clear the processing and exception statistics
	 */
	public static void clearStatistics() {
		// numPurgeDuplicates and numReportStatistics are not reset and keep counting across
		// clears.
		lastClearedStatistics = new Date();
		numProcessed = 0;
		numMakeIllegalArgException = 0;
		numMakeSecurityException = 0;
		numOutOfBoundsException = 0;
		largestDelayAdjustment = 0;
		return;
	}

}
