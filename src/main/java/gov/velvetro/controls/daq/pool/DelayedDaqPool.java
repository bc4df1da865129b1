package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.SDAScalarDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds SDAScalarDevice requests and, on every wakeupEvent tick, re-inserts each live one into the
 * pool for its trunk, node and service.
 */
public class DelayedDaqPool extends DaqPool implements DataEventObserver {
	private static boolean classBugs = false;

	private static final int oneShotPriority = 2;
	private static DataEvent oneShotEvent = new OnceImmediateEvent();
	/**
	 * Only this event's ticks do work in update. The pool's own one-shot event is ignored there.
	 */
	private DataEvent wakeupEvent = new DeltaTimeEvent(1000L);

	private int procPoolCounter = 0;
	private List<DaqPool> daqPools = new LinkedList<DaqPool>();
	private DaqPool lastPool = null;
	private DaqPool daqPool = null;
	private int lastTrunk = 0;
	private int lastNode = 0;
	private int lastService = 0;

	/**
	 * <br>description: constructor
	 */
	public DelayedDaqPool() {
		super(0, 0, 0, oneShotEvent);
		System.out.println("Starting DelayedDaqPool");
		wakeupEvent.addObserver(this);
	}

	@Override
	public void insertUserRequest(WhatDaq whatDaq, int priority) {
		// use the sdaDevice version
	}

	/**
	 * <br>
	 * description: add a user request to the "pending" list
	 * 
	 * @param sdaDevice
	 *            sdaDevice to oneShot
	 */
	public void insertUserRequest(SDAScalarDevice sdaDevice) {
		// Every other method casts list entries to SDAScalarDevice, so only this overload may add
		// to the list.
		synchronized (userRequestList) {
			userRequestList.add(sdaDevice);
		}
	}

	/**
	 * <br>
	 * description: clears any items in userRequestList that have been marked for delete
	 * 
	 * @return false
	 */
	@Override
	public synchronized boolean processUserRequests(boolean doLogging) {
		if (classBugs)
			System.out.println("Delayed processUserRequests");
		synchronized (userRequestList) {
			WhatDaq wd;
			for (Iterator it = userRequestList.iterator(); it.hasNext();) {
				wd = (((SDAScalarDevice) it.next()).getWhatDaq());
				if (wd.isMarkedForDelete())
					it.remove();
			}
		}
		return false;
	}

	/**
	 * Move items from userRequestList to AcceleratorPool
	 * 
	 * @param dataEvent
	 *            the event that fired
	 * @param trigger
	 *            the triggering event
	 */
	@Override
	public void update(DataEvent dataEvent, DataEvent trigger) {
		if (dataEvent == wakeupEvent) {
			synchronized (userRequestList) {
				WhatDaq wd;

				for (SDAScalarDevice item : (List<SDAScalarDevice>) (List) userRequestList) {
					wd = item.getWhatDaq();
					if (!wd.isMarkedForDelete()) {
						// Consecutive items with the same trunk, node and service reuse the pool
						// found for the previous item instead of calling getPool again.
						if ((lastPool == null) || (lastTrunk != wd.getTrunk()) || (lastNode != wd.getNode())
								|| (lastService != FrontEndServices.serviceId(wd))) {
							lastTrunk = wd.getTrunk();
							lastNode = wd.getNode();
							lastService = FrontEndServices.serviceId(wd);
							daqPool = DaqPool.getPool(lastTrunk, lastNode, lastService, event, false);
							lastPool = daqPool;
							if (!daqPools.contains(daqPool))
								daqPools.add(daqPool);
						}
						// Items are not removed after insertion, so each live item is inserted
						// again on every tick.
						daqPool.insertUserRequest(wd, oneShotPriority);
						if (classBugs)
							System.out.println("AcceleratorPoolScheduler, inserted dapPool " + wd);
					}
				}
				// Resetting lastPool forces a fresh getPool lookup on the next tick.
				lastPool = null;
				daqPools.clear();
			} // end of synchronized userRequestList

			// Cleanup runs on every 61st tick. It is called after the list lock is released
			// because processUserRequests takes this object's lock before the list lock.
			if (++procPoolCounter > 60) {
				procPoolCounter = 0;
				processUserRequests(false);
			}
		} // end of if dataEvent == wakeupEvent
	}

	@Override
	public void cancelUserRequest(DataSchedulerInterface scheduler, boolean setError, int error) {
		Date now = new Date();
		synchronized (userRequestList) {
			WhatDaq whatDaq;
			for (SDAScalarDevice sd : (List<SDAScalarDevice>) (List) userRequestList) {
				whatDaq = sd.getWhatDaq();
				if (whatDaq.getScheduler() == scheduler) {
					// The error goes out only once. A second cancel for the same scheduler finds
					// the item already marked and just marks it again.
					if (setError && !whatDaq.isMarkedForDelete()) {
						whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), error, 0, null,
								now, null, true);
					}
					whatDaq.setMarkedForDelete();
				}
			}
		}
	}

	@Override
	public void changeConsolidator() {
	}

	/**
	 * <br>
	 * description: sets classBugs status
	 * 
	 * <br>
	 * usage: setClassBugs(true)
	 * 
	 * @param f
	 *            start/stop bugs
	 */
	public static void setClassBugs(boolean f) {
		classBugs = f;
	}

	/**
	 * <br>
	 * description: get the if running bugs is on
	 * 
	 * <br>
	 * usage: isClassBugs ()
	 * 
	 * @return boolean classBugs
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
}
