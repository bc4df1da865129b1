/*
 * Base for the MIWIRS worker tasks, holding a name and heartBeat. Both run and call only rename
 * the current thread to that name, so subclasses call super.run or repeat the rename before their
 * own work.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.Threads;

import java.util.concurrent.Callable;

public abstract class MIWIRSThread implements Runnable, Callable<Object> {
	protected String name;
	protected int heartBeat;
	
	public MIWIRSThread(String name) {
		this.name = name;
	}

	protected String getName() {
		return name;
	}
		
	protected int getHeartBeat() {
		return heartBeat;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName(name);
	}
	
	@Override
	public Object call() throws Exception {
		Thread.currentThread().setName(name);
		
		return null;
	}
}
