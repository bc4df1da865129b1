package gov.velvetro.controls.webapps.Elog;

import java.util.Date;
import java.util.logging.Logger;

/**
 * The Class for the buffer thread
 **/
@Deprecated
public class FilesBufferThread extends Thread
{
	private static final Logger logger = Logger.getLogger(FilesBufferThread.class.getName());
	private Boolean stop = false;
	private Boolean suspend = false;
	private Integer filesBufferCheckInterval;
	private Integer filesBufferTimespan;
	private String  filesBufferPath;
	private Integer heartBeat = 0;
	
	/**
	 * Creates a FilesBufferThread instance.
	 * 
	 * @param filesBufferPath The File I/O path to the buffer files directory location.
	 */
	public FilesBufferThread(String filesBufferPath)
	{
		// 3600000 ms is 60 × 60 × 1000, one hour. 172800000 ms is 48 × 3600000, two days.
		this(3600000, 172800000, filesBufferPath); // Default check interval to one hour, buffer span to two days.
	}
	
	
	/**
	 * Creates a FilesBufferThread instance.
	 * 
	 * @param filesBufferCheckInterval In milliseconds, the amount of time the buffer thread will sleep
	 * between buffer span checks.
	 * 
	 * @param filesBufferTimespan In milliseconds, the amount of amount of time a buffered data file should 
	 * remain in the buffer directory before being removed.
	 * 
	 * @param filesBufferPath The File I/O path to the buffer files directory location.
	 */
	public FilesBufferThread(Integer filesBufferCheckInterval, Integer filesBufferTimespan, String filesBufferPath)
	{
		super("ElogConnection Files Buffer Thread");
		this.filesBufferCheckInterval = filesBufferCheckInterval;
		this.filesBufferTimespan = filesBufferTimespan;
		this.filesBufferPath = filesBufferPath;
		// The heartbeat thread starts here in the constructor, not in run. getHeartBeat counts up
		// from construction even if this thread is never started.
		heartBeatThread.start();
	}

	
	/**
	 *  Run method for the thread.
	 */
	@Override
	public void run() {
	    logger.info("Started, Interval: " + filesBufferCheckInterval + "mS, Buffer Span: " + filesBufferTimespan + "mS, Buffer Directory: " + filesBufferPath + ".");
		// The sweep runs first, so one happens right after start. The suspend check comes only
		// after the sleep, so a suspend takes effect at most one interval later.
		while (!this.stop) {
		    try {
				maintainFileBufferSpan();
				Thread.sleep(filesBufferCheckInterval);
                synchronized(this) {
                    while (suspend)
                    	wait();
                };
		    } catch (InterruptedException e) {
		    	logger.info("Interupted.");
		    }
		}
	}
	
	
	/**
	 * Removes files that are older than the buffer time span from the file buffer.
	 */
	private synchronized void maintainFileBufferSpan()
	{
		// One reading of now is used for the whole sweep. Each file's age is measured against the
		// same instant.
		Date now = new Date();
		Integer fileBufferRemoveCount = 0;
		java.io.File directory = new java.io.File(filesBufferPath);
		java.io.File[] files = directory.listFiles();
		
		for (java.io.File file:files) {
			// Only regular files older than the timespan are removed. Directories are left alone.
			// For example, with a two-day span, a file last modified 49 hours ago is deleted.
			if ((now.getTime() - file.lastModified() > filesBufferTimespan) && file.isFile()) {
				if (file.delete()) {
					fileBufferRemoveCount++;
				} else {
					// A file that fails to delete stays in place and is tried again on the next
					// sweep.
					logger.warning("Failed to delete file: " + file.getName());
				}			
			}
		}
		if (fileBufferRemoveCount > 0) logger.info("Removed " + fileBufferRemoveCount + " files from buffer.");
	}
	
	
	private Thread heartBeatThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Adds one per second while running. A value that stops rising shows this helper has
			// ended.
			while (!stop) {
				try {
					Thread.sleep(1000);
					heartBeat++;
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}, "ElogConnection Files Buffer Thread HeartBeat Thread");
	
	
	/**
	 * Stops the current run request and awakens the run for immediate exit.
	 */
	public void doStop()
	{
		// Both this thread and the heartbeat thread are interrupted, so a sleeping or suspended
		// main loop wakes and sees stop.
		stop = true;
		interrupt();
 		heartBeatThread.interrupt();
 		logger.info("Stopped.");
	}
	
	
	/**
	 * Will return true if the thread processing is stopped.
	 * 
	 * @return true If the run will end on next thread cycle.
	 */
	public Boolean isStopped()
	{
		return this.stop;
	}
	
	
	/**
	 * Sets the thread suspend status to true or false, and wakes the thread up.
	 */
	public void doSuspend(Boolean suspend)
	{
			// The same monitor that run waits on. notifyAll wakes the waiting loop so it can
			// re-check suspend.
			synchronized (this) {
				this.suspend = suspend;
				notifyAll();
			}
			logger.info(suspend ? "Suspended." : "Resumed");
	}
	
	
	/**
	 * Gets thread suspend status.
	 * 
	 * @return If the thread is suspended.
	 */
	public Boolean isSuspended()
	{
		return suspend;
	}
	

	/**
	 * The thread watchdog variable.
	 * 
	 * @return The thread watchdog variable.
	 */
	public synchronized Integer getHeartBeat()
	{
		return this.heartBeat;
	}
}
