/*
 * Decodes clock multicast messages handed to update, records per-event timing in static arrays,
 * and dispatches each event to the observers registered for its event number through a thread
 * pool, using each request's delay. addObserver creates the monitor, lookup table and pool on its
 * first successful call, and deleteObserver returns without effect before that. Consecutive
 * occurrences of events 0x0c and 0x0f are checked for frame complaints, cycle-number and event-sum
 * continuity, and only intervals that pass these checks update running min/max values, with new
 * extremes appended to complaint buffers. Static counters, dumps and timing queries expose this
 * state to other classes, and reach the pool through the most recently constructed instance.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The monitor calls update for each received datagram. Instance state is guarded by the
 * synchronized methods, while the timing arrays, counters and extremes are static and shared by
 * every instance.
 */
public class ClockEventDecoder implements AcceleratorMulticastObserver
{
	/**
	 * When true, anomalies found in update, deleteObserver and the waiting timing query are
	 * printed to the console; print separately traces observer registration and dispatch.
	 */
	private static boolean classBugs = false;
	private static boolean print = false;
	private static final boolean debug = false;
	private boolean firstObserver;
	private AcceleratorMulticastMonitor monitor;
	/**
	 * Replaced by each constructor call, so the static dump and sleep-queue methods always act on
	 * the latest instance only.
	 */
	private static ClockEventDecoder clockEventDecoderForDumps = null;
	private static int numAddObserver = 0;
	private static int numDeleteObserver = 0;
	private static int numDeleteObserverNoneFound = 0;
	private static int numDeleteObserverSearch = 0;
	private static int numDeleteObserverPerformed = 0;
	private static int numLastCheckAliveDelta = 0;
	private static int numLastCheckAliveDump = 0;
	private static int numLastCheckAliveDumpSuppressed = 0;
	private static long lastCheckAliveDumpMillis = System.currentTimeMillis();
	private static int numSleepCheckLastEvent = 0;
	private static int numSetMessageRejected = 0;
	private static int numNoEvents = 0;
	private static int numZeroCEvents = 0;
	private static int numZeroCComplaintLastFrame = 0;
	private static int numZeroCCycleNumberMismatch = 0;
	private static int numZeroCEventSumMismatch = 0;
	private static int numZeroCEventCountNotOne = 0;
	private static int numZeroFEvents = 0;
	private static int numZeroFComplaintLastFrame = 0;
	private static int numZeroFCycleNumberMismatch = 0;
	private static int numZeroFEventSumMismatch = 0;
	private static int numSawZeroCZeroFNot = 0;
	private static int numUpdate = 0;
	private static int numUpdateException = 0;
	private static int numAddObserverException = 0;
	private static Date lastClearedStatistics = null;
	private static int numReportStatistics = 0;
	
	/**
	 * Incremented once per accepted message and passed to firstOfMultipleEvents, so an undelayed
	 * request can tell whether it was already served in this message.
	 */
	private int scanNumber;
	private MCClockMessage message;
	/**
	 * Maps a boxed event number taken from clockInteger to its list of ObserverRequest entries; it
	 * stays null until addObserver succeeds.
	 */
	private Hashtable<Integer, Vector<ObserverRequest>> eventTable;
	private ThreadPool threadPool;
	
	/**
	 * Each array is indexed by clock event number 0 to 255 and written only in update;
	 * millisPreviousEvent receives the old millisLastEvent value just before the new one is
	 * stored, so it trails by one occurrence.
	 */
	private static volatile long[] millisLastEvent = new long[256];
	private static volatile long[] millisPreviousEvent = new long[256];
	private static volatile long[] eventSumLastEvent = new long[256];
	
	/**
	 * Filled in the constructor; for event 26, toHexString gives "1a" and the string becomes
	 * "e,1a,h,0". clockInteger caches one Integer per event number for use as table keys.
	 */
	protected static String[] multicastClockEventString = new String[256];
	protected static Integer[] clockInteger = new Integer[256];
	
	protected static long lastCheckAlive = System.currentTimeMillis();
	/**
	 * Stamped at the start of every update call, including messages that setMessage later rejects.
	 */
	public static long lastUpdateMillis = 0;
	
	/**
	 * The min/max window starts at 65 and 68 and is restored to these values by reportStatistics;
	 * an interval below the current min or above the current max becomes the new extreme and is
	 * recorded.
	 */
	private static long zeroCMin = 65;
	private static long zeroCMax = 68;
	/**
	 * Zero means no 0x0c occurrence has been seen yet, so the first one only seeds the time, cycle
	 * number and event sum used for later comparisons.
	 */
	private static long lastZeroC = 0;
	private static long lastZeroCSequenceNumber = 0;
	private static long lastZeroCEventSum = 0;
	
	private static StringBuffer zeroCComplaints = new StringBuffer();
	
	/**
	 * Set when the class loads; extremes found within 10000 ms of that moment are still printed
	 * when classBugs is on, but are not appended to the complaint buffer.
	 */
	private static long zeroCUpSinceMillis = System.currentTimeMillis();
	
	private static long zeroFMin = 65;
	private static long zeroFMax = 68;
	private static long lastZeroF = 0;
	private static long lastZeroFSequenceNumber = 0;
	private static long lastZeroFEventSum = 0;
	
	private static StringBuffer zeroFComplaints = new StringBuffer();
	
	private static long zeroFUpSinceMillis = System.currentTimeMillis();
	
	/**
	 * Holds the micros field of the previous 0x0c and 0x0f occurrences, used only in the text of
	 * extreme records.
	 */
	private static long previous0x0cMicros = 0;
	private static long previous0x0fMicros = 0;
	
	/**
	 * Shared scratch buffer, replaced with a new one for each 0x0c extreme and for each new 0x0f
	 * minimum.
	 */
	private static StringBuffer buf = new StringBuffer();
	
	/**
	 * Assigns fresh zeroed timing arrays, which discards history recorded by any earlier instance
	 * because the arrays are static, and makes this instance the target of the static dump
	 * methods.
	 */
	ClockEventDecoder()
	{
		scanNumber = 0;
		message = new MCClockMessage();
		firstObserver = true;
		monitor = null;
		eventTable = null;
		threadPool = null;
		clockEventDecoderForDumps = this;
		
		millisLastEvent = new long[256];
		Arrays.fill(millisLastEvent, 0L);
		
		millisPreviousEvent = new long[256];
		Arrays.fill(millisPreviousEvent, 0L);
		
		eventSumLastEvent = new long[256];
		Arrays.fill(eventSumLastEvent, 0L);
		
		for(int i = 0; i < 256; i++)
		{
			multicastClockEventString[i] = "e," + Integer.toHexString(i & 0xff) + ",h,0";
			clockInteger[i] = new Integer(i);
		}
	}
	
	/**
	 * The first call registers this decoder with a new monitor and builds the table and pool;
	 * firstObserver is cleared only after all three steps succeed, so after an exception the next
	 * call tries again.
	 */
	synchronized void addObserver(DataEventObserver obs, ClockEvent req)
	{
		numAddObserver++;
		
		if(firstObserver)
		{
			monitor = new AcceleratorMulticastMonitor();
			try
			{
				monitor.addObserver(this, 4);
				eventTable = new Hashtable<Integer, Vector<ObserverRequest>>(256);
				threadPool = new ThreadPool("Clock", 10, 100, 150, 5, true);
				firstObserver = false;
			}
			catch(Exception e)
			{
				numAddObserverException++;
				e.printStackTrace();
				System.err.println(this + ".addObserver( " + obs + ", " + req + " ) method failed! See programmer");
			}
		}
		
		// Duplicates are not filtered: adding the same observer and request twice creates two
		// entries, and update dispatches each of them.
		ObserverRequest or = new ObserverRequest(obs, req);
		
		// Masking with 0xff keeps the index within clockInteger; for example 0x10c maps to 0x0c.
		Integer key = clockInteger[req.getClockEventNumber() & 0xff];
		
		Vector subTable = (Vector) eventTable.get(key);
		if(subTable == null)
		{
			subTable = new Vector<ObserverRequest>(100, 10);
			subTable.addElement(or);
			eventTable.put(key, subTable);
		}
		else
		{
			subTable.addElement(or);
		}
		
		if(print)System.out.println("ClockEventDecoder, add observer, " + or + ", " + or.observer + ", key: " + key + ", num: " + subTable.size());
	}

	/**
	 * Removes at most one entry, matched by identity of both the observer and the request object,
	 * and returns quietly if nothing is set up, an argument is null, or no list exists for that
	 * event.
	 */
	synchronized void deleteObserver(DataEventObserver obs, ClockEvent req)
	{
		boolean debug = false;
		numDeleteObserver++;
		
		if(firstObserver || obs == null || req == null)
		{
			if(classBugs)
			{
				if(firstObserver)System.out.println("ClockEventDecoder, firstObserver: " + obs + ", req: " + req);
				if(obs == null)System.out.println("ClockEventDecoder, observer: " + obs + ", req: " + req);
				if(req == null)System.out.println("ClockEventDecoder, observer: " + obs + ", req: " + req);
				Thread.dumpStack();
			}
			return;
		}
		
		Object key = clockInteger[req.getClockEventNumber() & 0xff];
		
		Vector subTable = (Vector) eventTable.get(key);
		
		if(subTable == null)
		{
			if(debug)
			{
				System.out.println("get key " + key + " returned null");
				System.out.println(dumpPools(false, false, false, false, true, true, true, true));
			}
			return;
		}
		
		boolean search = true;
		ObserverRequest or = null;
		Iterator iterator = subTable.iterator();
		numDeleteObserverSearch++;
		
		// The loop stops at the first match; or is reset to null after each miss, so it is
		// non-null after the loop only when a match was found.
		while(search && iterator.hasNext())
		{
			if(search)
			{
				or = (ObserverRequest) iterator.next();
				if(or.observer == obs && or.request == req)
				{
					if(debug)System.out.println("search to false for " + req + ", " + obs);
					search = false;
				}
				else
				{
					or = null;
				}
			}
		}
		if(or != null)
		{
			numDeleteObserverPerformed++;
			// ObserverRequest does not override equals, so removeElement removes this exact entry;
			// its fields are then cleared so the removed entry no longer refers to the observer or
			// request.
			boolean remove = subTable.removeElement(or);
			if(debug)System.out.println("remove returned " + remove);
			or.observer = null;
			or.request = null;
		}
		if(debug)System.out.println(dumpPools(false, false, false, false, true, true, true, true));
	}

	/**
	 * Runs under this instance's lock, so it is serialized with addObserver and deleteObserver.
	 * For each event it updates the timing arrays, runs the 0x0c or 0x0f checks, and then
	 * dispatches the event to every registered request.
	 */
	@Override
	public synchronized void update(DataInputStream dis, DatagramPacket packet)
	{
		numUpdate++;
		lastUpdateMillis = System.currentTimeMillis();
		try
		{
			// A rejected message is only counted: scanNumber stays unchanged and no timing or
			// dispatch happens.
			if(!message.setMessage(dis, packet))
			{
				numSetMessageRejected++;
				return;
			}
			scanNumber++;
			ClockEvent events[] = message.events();
			if(events != null)
			{
				Iterator iterator;
				Vector subTable;
				Object obj;
				ObserverRequest or;
				int clockEventNumber = 0;
				boolean sawZeroF = false;
				boolean sawZeroC = false;
				
				for(int i = 0; i < events.length; i++)
				{
					clockEventNumber = events[i].getClockEventNumber();
					// The shift must come before the overwrite, so the previous slot holds the
					// preceding occurrence's time.
					millisPreviousEvent[clockEventNumber] = millisLastEvent[clockEventNumber];
					millisLastEvent[clockEventNumber] = events[i].getDate().getTime();
					eventSumLastEvent[clockEventNumber] = events[i].eventSum();
					
					// The else-if chain records only the first failed check. The interval is
					// measured only when count is 1, the last frame had no complaint, and both the
					// cycle number and the event sum advanced by exactly one. For example, a
					// previous occurrence at 1000 ms with cycle 41 and sum 7, followed by one at
					// 1064 ms with cycle 42 and sum 8, gives delta 64, which is below 65, so
					// zeroCMin becomes 64 and a record is built.
					if(clockEventNumber == 0x0c)
					{
						numZeroCEvents++;
						sawZeroC = true;
						if(lastZeroC == 0)
						{
							lastZeroC = millisLastEvent[clockEventNumber];
							lastZeroCSequenceNumber = MCClockMessage.getCycleNumber();
							lastZeroCEventSum = eventSumLastEvent[clockEventNumber];
						}
						else
						{
							// This block holds the monitor object's lock in addition to this
							// instance's lock.
							synchronized(monitor)
							{
								if(events[i].count() != 1)
								{
									numZeroCEventCountNotOne++;
									if(classBugs)System.out.println("ClockEventDecoder, saw 0x0C event count: " + events[i].count());
								}
								else if(MCClockMessage.complaintLastFrame)
								{
									numZeroCComplaintLastFrame++;
									if(classBugs)System.out.println("ClockEventDecoder, complaintLastFrame");
								}
								else if(MCClockMessage.getCycleNumber() - lastZeroCSequenceNumber != 1)
								{
									numZeroCCycleNumberMismatch++;
									if(classBugs)System.out.println("ClockEventDecoder, cycleNumber: " + MCClockMessage.getCycleNumber() + ", prev0x0C: " + lastZeroCSequenceNumber);
								}
								else if(eventSumLastEvent[clockEventNumber] - lastZeroCEventSum != 1)
								{
									numZeroCEventSumMismatch++;
									if(classBugs)System.out.println("ClockEventDecoder, eventSum: " + eventSumLastEvent[clockEventNumber] + ", prev0x0C: " + lastZeroCEventSum);
								}
								else
								{
									long delta = (millisLastEvent[clockEventNumber] - lastZeroC);
									if(delta < zeroCMin)
									{
										zeroCMin = delta;
										buf = new StringBuffer();
										buf.append("\r\n\tlast: " + millisLastEvent[clockEventNumber] + ", prev: " + lastZeroC + ", prevCycleNum: " + lastZeroCSequenceNumber + ", cycleNum: " + MCClockMessage.getCycleNumber() + ", previous0x0cMicros: " + previous0x0cMicros + ", last0x0cMicros: " + events[i].micros);
										buf.append("\r\n\tnew zero c min: " + zeroCMin + ", at: " + (new Date(millisLastEvent[clockEventNumber])));
										if(classBugs)System.out.println(buf.toString());
										if(System.currentTimeMillis() - zeroCUpSinceMillis > 10000)
										{
											zeroCComplaints.append(buf.toString() + "\r\n");
										}
										// When alertStringBufferMax returns true, the complaint
										// buffer starts over empty.
										if(Monitor.alertStringBufferMax(zeroCComplaints, 5, true))
										{
											zeroCComplaints = new StringBuffer();
										}
									}
									if(delta > zeroCMax)
									{
										zeroCMax = delta;
										buf = new StringBuffer();
										buf.append("\r\n\tlast: " + millisLastEvent[clockEventNumber] + ", prev: " + lastZeroC + ", prevCycleNum: " + lastZeroCSequenceNumber + ", cycleNum: " + MCClockMessage.getCycleNumber() + ", previous0x0cMicros: " + previous0x0cMicros + ", last0x0cMicros: " + events[i].micros);
										buf.append("\r\n\tnew zero c max: " + zeroCMax + ", at: " + (new Date(millisLastEvent[clockEventNumber])));
										if(classBugs)System.out.println(buf.toString());
										if(System.currentTimeMillis() - zeroCUpSinceMillis > 10000)
										{
											zeroCComplaints.append(buf.toString() + "\r\n");
										}
										if(Monitor.alertStringBufferMax(zeroCComplaints, 5, true))
										{
											zeroCComplaints = new StringBuffer();
										}
									}
								}
								// The reference values are updated after every occurrence past the
								// first, whether or not it passed the checks, so each comparison
								// is made against the immediately preceding 0x0c.
								lastZeroC = millisLastEvent[clockEventNumber];
								lastZeroCSequenceNumber = MCClockMessage.getCycleNumber();
								previous0x0cMicros = events[i].micros;
								lastZeroCEventSum = eventSumLastEvent[clockEventNumber];
							}
						}
					}
					// Follows the same scheme as 0x0c but has no event-count check; the maximum
					// case builds a local buffer instead of replacing buf.
					if(clockEventNumber == 0x0f)
					{
						numZeroFEvents++;
						sawZeroF = true;
						if(lastZeroF == 0)
						{
							lastZeroF = millisLastEvent[clockEventNumber];
							lastZeroFSequenceNumber = MCClockMessage.getCycleNumber();
							lastZeroFEventSum = eventSumLastEvent[clockEventNumber];
						}
						else
						{
							synchronized(monitor)
							{
								if(MCClockMessage.complaintLastFrame)
								{
									numZeroFComplaintLastFrame++;
									if(classBugs)System.out.println("ClockEventDecoder, complaintLastFrame");
								}
								else if(MCClockMessage.getCycleNumber() - lastZeroFSequenceNumber != 1)
								{
									numZeroFCycleNumberMismatch++;
									if(classBugs)System.out.println("ClockEventDecoder, cycleNumber: " + MCClockMessage.getCycleNumber() + ", prev0x0F: " + lastZeroFSequenceNumber);
								}
								else if(eventSumLastEvent[clockEventNumber] - lastZeroFEventSum != 1)
								{
									numZeroFEventSumMismatch++;
									if(classBugs)System.out.println("ClockEventDecoder, eventSum: " + eventSumLastEvent[clockEventNumber] + ", prev0x0F: " + lastZeroFEventSum);
								}
								else
								{
									long delta = (millisLastEvent[clockEventNumber] - lastZeroF);
									if(delta < zeroFMin)
									{
										zeroFMin = delta;
										buf = new StringBuffer();
										buf.append("\r\n\tlast: " + millisLastEvent[clockEventNumber] + ", prev: " + lastZeroF +  ", prevCycleNum: " + lastZeroFSequenceNumber + ", cycleNum: " + MCClockMessage.getCycleNumber() + ", previous0x0fMicros: " + previous0x0fMicros + ", last0x0fMicros: " + events[i].micros);
										buf.append("\r\n\tnew zero f min: " + zeroFMin + ", at: " + (new Date(millisLastEvent[clockEventNumber])));
										if(classBugs)System.out.println(buf.toString());
										if(System.currentTimeMillis() - zeroFUpSinceMillis > 10000)
										{
											zeroFComplaints.append(buf.toString() + "\r\n");
										}
										if(Monitor.alertStringBufferMax(zeroFComplaints, 5, true))
										{
											zeroFComplaints = new StringBuffer();
										}
									}
									if(delta > zeroFMax)
									{
										zeroFMax = delta;
										StringBuffer buffer = new StringBuffer();
										buffer.append("\r\n\tlast: " + millisLastEvent[clockEventNumber] + ", prev: " + lastZeroF + ", prevCycleNum: " + lastZeroFSequenceNumber + ", cycleNum: " + MCClockMessage.getCycleNumber() + ", previous0x0fMicros: " + previous0x0fMicros + ", last0x0fMicros: " + events[i].micros);
										buffer.append("\r\n\tnew zero f max: " + zeroFMax + ", at: " + (new Date(millisLastEvent[clockEventNumber])));
										if(classBugs)System.out.println(buffer.toString());
										if(System.currentTimeMillis() - zeroFUpSinceMillis > 10000)
										{
											zeroFComplaints.append(buffer.toString() + "\r\n");
										}
										if(Monitor.alertStringBufferMax(zeroFComplaints, 5, true))
										{
											zeroFComplaints = new StringBuffer();
										}
									}
								}
								lastZeroF = millisLastEvent[clockEventNumber];
								lastZeroFSequenceNumber = MCClockMessage.getCycleNumber();
								lastZeroFEventSum = eventSumLastEvent[clockEventNumber];
								previous0x0fMicros = events[i].micros;
							}
						}
					}
					
					// Every ObserverRequest listed under this event number gets its own
					// DataEventThread, which is handed to the pool together with the request's
					// delay.
					Object key = clockInteger[events[i].getClockEventNumber() & 0xff];
					
					subTable = (Vector) eventTable.get(key);
					
					if(subTable != null)
					{
						iterator = subTable.listIterator();
						while(iterator.hasNext())
						{
							obj = iterator.next();
							if(obj instanceof ObserverRequest)
							{
								or = (ObserverRequest) obj;
								if(print)System.out.println("CED, " + obj + ", " + or + ", " + or.observer);
								if(or.observer instanceof EventDataItem)
								{
									EventDataItem edi = (EventDataItem) or.observer;
									if(or.request.getDelay() == 0)
									{
										// Undelayed requests are only served for the first of multiple events in a scan
										if(!edi.firstOfMultipleEvents(scanNumber, events))continue;
									}
								}
								DataEventThread thread = new DataEventThread(or.observer, or.request, events[i]);
								if(print)System.out.println("ClockEventDecoder.update\t" + thread + "\tdelay\t" +  or.request.getDelay());
								threadPool.processAssignment(thread, or.request.getDelay());
							}
						}
					}
				}
				// A message that lacks either 0x0c or 0x0f is counted. Both branches end the
				// method, so the early return changes nothing except skipping the count.
				if(sawZeroF && sawZeroC)
				{
					return;
				}
				else
				{
					numSawZeroCZeroFNot++;
					if(classBugs)
					{
						System.out.println("ClockEventDecoder, sawZeroF: " + sawZeroF + ", sawZeroC: " + sawZeroC + ", at: " + (new Date()) + ", did see: ");
						for(int i = 0; i < events.length; i++)
						{
							System.out.println("\t" + events[i].toString());
						}
					}
				}
			}
			else
			{
				numNoEvents++;
			}
		}
		catch(Exception e)
		{
			numUpdateException++;
			System.err.println(this + ".update(DataInputStream) failed");
			e.printStackTrace();
		} // end try/catch
	} // end update

	static void enablePrint(boolean v)
	{
		ClockEventDecoder.print = v;
	}

	/**
	 * Does nothing until an instance exists and its pool has been created.
	 */
	public static void adjustSleepQueue(int increment)
	{
		if(clockEventDecoderForDumps == null || clockEventDecoderForDumps.threadPool == null)return;
		clockEventDecoderForDumps.threadPool.adjustSleepQueue(increment);
	}

	/**
	 * The requests flag also lists each registered request with its observer, and statistics
	 * appends reportStatistics, which resets the 0x0c and 0x0f min/max windows as a side effect;
	 * the flags are also passed on to the pool's own dump.
	 */
	public static String dumpPools(boolean observers, boolean busy, boolean sleep, boolean free, boolean requests, boolean statistics, boolean times, boolean counts)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ClockEventDecoder[entries][stats];");
		try
		{
			if(clockEventDecoderForDumps == null)return sb.toString();
			
			// Count the number of observers in the hashtable:
			ObserverRequest or;
			Iterator entries;
			Iterator iterator;
			int totalObservers = 0;
			Collection allValues = clockEventDecoderForDumps.eventTable.values();
			int numEvents = allValues.size();
			if(numEvents != 0)sb.append("\r\nClockEventDecoder number of observed events: " + numEvents);
			for(iterator = allValues.iterator(); iterator.hasNext();)
			{
				entries = ((List) iterator.next()).iterator();
				or = null;
				while(entries.hasNext())
				{
					or = (ObserverRequest) entries.next();
					totalObservers++;
					if(requests)sb.append("\r\n\t" + or.request.toTerseString() + "  observer: " + or.observer);
				}
			}
			if(totalObservers != 0)sb.append("\r\nClockEventDecoder number of observers: " + totalObservers);
			sb.append("\r\nRecentEvents:");
			
			// Only events with both a last and a previous time are listed, meaning events seen at
			// least twice since construction.
			for(int i = 0; i < 256; i++)
			{
				if(! (millisPreviousEvent[i] == 0 || millisLastEvent[i] == 0))
				{
					sb.append("\r\n\tEvent 0x" + Integer.toHexString(i & 0xff) + ", last: " + new Date(millisLastEvent[i]));
					if(millisPreviousEvent[i] != 0)sb.append(", prev: " + new Date(millisPreviousEvent[i]));
				}
			}
		}
		catch(Exception e)
		{
			sb.append("\r\n\tClockEventDecoder.dumpPools: " + e);
		}
		
		if(statistics)sb.append(reportStatistics());
		
		if(clockEventDecoderForDumps.threadPool != null)
			sb.append(clockEventDecoderForDumps.threadPool.dumpThreadPool(observers, busy, sleep, free, requests, statistics, times, counts));
		sb.append("\r\n");
		return sb.toString();
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	public static void setClassBugs(boolean theClassBugs)
	{
		ClockEventDecoder.classBugs = theClassBugs;
	}

	/**
	 * Returns Long.MAX_VALUE for an event number outside 0 to 255, so an out-of-range query reads
	 * as a far-future time.
	 */
	public static long millisLastEvent(int ndx)
	{
		if(ndx < 0 || ndx > 255)
		{
			System.out.println("ClockEventDecoder, invalid event number: " + ndx);
			return Long.MAX_VALUE;
		}
		return millisLastEvent[ndx];
	}

	/**
	 * If delay is positive and last + 10 + delay - millis exceeds 66, the previous event's time is
	 * returned: with last 1000, delay 100 and millis 1020, the value 90 exceeds 66. Otherwise the
	 * method sleeps 10 ms at a time, at most 6 times, while last + 10 + delay is below millis,
	 * waiting for a newer event. With delay 0, last 1000 and millis 1030, it waits until update
	 * stores a new time or six sleeps pass. trunk and node only appear in the diagnostic output.
	 */
	public static long millisLastEvent(int ndx, long millis, long delay, int trunk, int node)
	{
		int i = 0;
		if(delay > 0 && millisLastEvent[ndx] + 10 + delay - millis > 66)
		{
			if(classBugs)System.out.println("millisLastEvent return previous sleep, trunk: " + trunk + ", node: " + node + ", now: " + System.currentTimeMillis() + ", previous: " + millisPreviousEvent[ndx] + ", delay: " + delay + ", compareTo: " + millis);
			return millisPreviousEvent[ndx];
		}
		while(millisLastEvent[ndx] + 10 + delay < millis && ++i <= 6)
		{
			if(classBugs && i == 1)System.out.println("millisLastEvent sleep, trunk: " + trunk + ", node: " + node + ", now: " + System.currentTimeMillis() + ", last: " + millisLastEvent[ndx] + ", compareTo: " + millis);
			numSleepCheckLastEvent++;
			try { Thread.sleep(10); } catch(Exception ignored) { }
		}
		if(classBugs && i > 0)System.out.println("millisLastEvent sleep, delta: " + (millis - millisLastEvent[ndx]) + ", now: " + System.currentTimeMillis() + ", last: " + millisLastEvent[ndx] + ", compareTo: " + millis + ", loopCount: " + i);
		
		if(ndx < 0 || ndx > 255)
		{
			System.out.println("ClockEventDecoder, invalid event number: " + ndx);
			return Long.MAX_VALUE;
		}
		return millisLastEvent[ndx];
	}

	public static long millisPreviousEvent(int ndx)
	{
		if(ndx < 0 || ndx > 255)
		{
			System.out.println("ClockEventDecoder, invalid event number: " + ndx);
			return Long.MAX_VALUE;
		}
		return millisPreviousEvent[ndx];
	}

	/**
	 * Unlike the millis queries, an out-of-range event number yields 0 here.
	 */
	public static long eventSumLastEvent(int ndx)
	{
		if(ndx < 0 || ndx > 255)
		{
			System.out.println("ClockEventDecoder, invalid event number: " + ndx);
			return 0;
		}
		return eventSumLastEvent[ndx];
	}

	/**
	 * Lists only the counters that are non-zero, adds the longest DataEventThread update and any
	 * complaint text, counts itself, and restores the four min/max values to 65 and 68, so later
	 * intervals are judged against the initial window again.
	 */
	public static String reportStatistics()
	{
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nClockEventDecoder statistics:");
		if(numAddObserver != 0)sb.append("\r\n\tnumAddObserver: " + numAddObserver);
		if(numDeleteObserver != 0)sb.append("\r\n\tnumDeleteObserver: " + numDeleteObserver);
		if(numDeleteObserverNoneFound != 0)sb.append("\r\n\tnumDeleteObserverNoneFound: " + numDeleteObserverNoneFound);
		if(numDeleteObserverSearch != 0)sb.append("\r\n\tnumDeleteObserverSearch: " + numDeleteObserverSearch);
		if(numDeleteObserverPerformed != 0)sb.append("\r\n\tnumDeleteObserverPerformed: " + numDeleteObserverPerformed);
		if(numUpdateException != 0)sb.append("\r\n\tnumUpdateException: " + numUpdateException);
		if(numAddObserverException != 0)sb.append("\r\n\tnumAddObserverException: " + numAddObserverException);
		if(numUpdate != 0)sb.append("\r\n\tnumUpdate: " + numUpdate);
		if(numLastCheckAliveDelta != 0)sb.append("\r\n\tnumLastCheckAliveDelta: " + numLastCheckAliveDelta);
		if(numLastCheckAliveDump != 0)sb.append("\r\n\tnumLastCheckAliveDump: " + numLastCheckAliveDump);
		if(numLastCheckAliveDumpSuppressed != 0)sb.append("\r\n\tnumLastCheckAliveDumpSuppressed: " + numLastCheckAliveDumpSuppressed);
		if(lastCheckAliveDumpMillis != 0)sb.append("\r\n\tlastCheckAliveDumpMillis: " + lastCheckAliveDumpMillis);
		if(numSleepCheckLastEvent != 0)sb.append("\r\n\tnumSleepCheckLastEvent: " + numSleepCheckLastEvent);
		sb.append("\r\n\tDataEventThread longestUpdateMillis: " + DataEventThread.longestUpdateMillis);
		sb.append("\r\n\tDataEventThread longestUpdate: " + DataEventThread.longestUpdate);
		if(zeroCComplaints.length() > 0)sb.append("\r\n\tZeroCComplaints: " + zeroCComplaints.toString());
		if(zeroFComplaints.length() > 0)sb.append("\r\n\tZeroFComplaints: " + zeroFComplaints.toString());
		if(numSetMessageRejected != 0)sb.append("\r\n\tnumSetMessageRejected: " + numSetMessageRejected);
		if(numNoEvents != 0)sb.append("\r\n\tnumNoEvents: " + numNoEvents);
		if(numZeroCComplaintLastFrame != 0)sb.append("\r\n\tnumZeroCComplaintLastFrame: " + numZeroCComplaintLastFrame);
		if(numZeroCCycleNumberMismatch != 0)sb.append("\r\n\tnumZeroCCycleNumberMismatch: " + numZeroCCycleNumberMismatch);
		if(numZeroCEventSumMismatch != 0)sb.append("\r\n\tnumZeroCEventSumMismatch: " + numZeroCEventSumMismatch);
		if(numZeroCEventCountNotOne != 0)sb.append("\r\n\tnumZeroCEventCountNotOne: " + numZeroCEventCountNotOne);
		if(numZeroFComplaintLastFrame != 0)sb.append("\r\n\tnumZeroFComplaintLastFrame: " + numZeroFComplaintLastFrame);
		if(numZeroFCycleNumberMismatch != 0)sb.append("\r\n\tnumZeroFCycleNumberMismatch: " + numZeroFCycleNumberMismatch);
		if(numZeroFEventSumMismatch != 0)sb.append("\r\n\tnumZeroFEventSumMismatch: " + numZeroFEventSumMismatch);
		if(numZeroCEvents != 0)sb.append("\r\n\tnumZeroCEvents: " + numZeroCEvents);
		if(numZeroFEvents != 0)sb.append("\r\n\tnumZeroFEvents: " + numZeroFEvents);
		if(numSawZeroCZeroFNot != 0)sb.append("\r\n\tnumSawZeroCZeroFNot: " + numSawZeroCZeroFNot);
		zeroCMin = 65;
		zeroCMax = 68;
		zeroFMin = 65;
		zeroFMax = 68;
		if(lastClearedStatistics != null)sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if(numReportStatistics != 0)sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets the counters, the complaint buffers and DataEventThread's longest-update record, but
	 * leaves the min/max windows, the timing arrays and the last 0x0c and 0x0f reference values
	 * untouched.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		zeroCComplaints = new StringBuffer();
		zeroFComplaints = new StringBuffer();
		DataEventThread.longestUpdateMillis = 0;
		DataEventThread.longestUpdate = null;
		numAddObserver = 0;
		numDeleteObserver = 0;
		numDeleteObserverNoneFound = 0;
		numDeleteObserverSearch = 0;
		numDeleteObserverPerformed = 0;
		numUpdateException = 0;
		numAddObserverException = 0;
		numUpdate = 0;
		numLastCheckAliveDelta = 0;
		numLastCheckAliveDump = 0;
		numLastCheckAliveDumpSuppressed = 0;
		numLastCheckAliveDump = 0;
		numSleepCheckLastEvent = 0;
		numSetMessageRejected = 0;
		numNoEvents = 0;
		numZeroCComplaintLastFrame = 0;
		numZeroCCycleNumberMismatch = 0;
		numZeroCEventSumMismatch = 0;
		numZeroCEventCountNotOne = 0;
		numZeroFComplaintLastFrame = 0;
		numZeroFCycleNumberMismatch = 0;
		numZeroFEventSumMismatch = 0;
		numSawZeroCZeroFNot = 0;
		numZeroCEvents = 0;
		numZeroFEvents = 0;
	}
	
	/**
	 * One registration pairing an observer with the clock event it asked for; deleteObserver
	 * clears both fields when it removes the entry.
	 */
	private class ObserverRequest
	{
		DataEventObserver observer;
		ClockEvent request;
	
		ObserverRequest(DataEventObserver o, ClockEvent r)
		{
			observer = o;
			request = r;
		}
	} // end ObserverRequest
} // end ClockEventDecoder
