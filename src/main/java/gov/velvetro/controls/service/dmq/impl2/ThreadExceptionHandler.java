/*
 * Logs any exception that escapes a thread at SEVERE, naming the thread.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.logging.Level;
import java.util.logging.Logger;

class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final static Logger log = Logger.getLogger(ThreadExceptionHandler.class.getName());
	
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		log.log(Level.SEVERE, "Fatal error in " + t.getName(), e);
	}
}
