/*
 * Makes daemon threads, each named "Daemon Thread", so a pool built with it never holds the JVM
 * open.
 */
package gov.velvetro.controls.service.naming.ui;

import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory
{
	@Override
	public Thread newThread( Runnable r )
	{
		Thread t = new Thread( r, "Daemon Thread" );
		t.setDaemon( true );
		return t;
	}
}
