package gov.velvetro.controls.daq.oac.clients.mieffs;

import java.util.Date;

/**
 * Subclasses call super.run first so the thread name and start date are set.
 */
public abstract class MIEFFSThread implements Runnable {

	/**
	 * Thread name.
	 */
	protected String name;
	
	/**
	 * Heartbeat counter incremented by the thread loop.
	 */
	protected int heartBeat;
	
	/**
	 * Date the thread was started.
	 */
	protected Date startDate;


	public MIEFFSThread(String name) {
		this.name = name;
	}


	protected String getName() {
		return this.name;
	}


	protected int getHeartBeat() {
		return this.heartBeat;
	}


	protected Date getStartDate() {
		return this.startDate;
	}


	@Override
	public void run() {
		// Renames the executing thread so log lines show this name.
		Thread.currentThread().setName(this.name);
		this.startDate = new Date();
	}

}
