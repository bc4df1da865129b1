/*
 * Clears the buffer's pause flag and runs the shared scan task on a new single-thread executor,
 * which is shut down once that task ends.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResumeScan implements Runnable {

	public void run(){
		HinsEmittance.myBuffer.setScanPaused(false);
		ExecutorService go = Executors.newSingleThreadExecutor();
		go.submit(HinsEmittance.scan );
		go.shutdown();
	}	

}
