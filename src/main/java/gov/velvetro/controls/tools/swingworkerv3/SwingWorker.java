package gov.velvetro.controls.tools.swingworkerv3;

import javax.swing.SwingUtilities;

/**
 * Runs the slow part of a GUI task on its own thread: a subclass puts the work in construct(),
 * which runs on the worker thread once start() is called, and puts the GUI update in finished(),
 * which runs afterwards on the event dispatch thread. get() waits for and returns the value
 * construct() made.
 */
public abstract class SwingWorker
{
	private Object value;

	/**
	 * The worker thread, held so it can be interrupted; cleared when construct() returns.
	 */
	private static class ThreadVar
	{
		private Thread thread;

		ThreadVar(Thread t) { thread = t; }

		synchronized Thread get() { return thread; }

		synchronized void clear() { thread = null; }
	}

	private ThreadVar threadVar;

	/**
	 * The value construct() made, or null while it runs.
	 */
	protected synchronized Object getValue()
	{
		return value;
	}

	private synchronized void setValue(Object x)
	{
		value = x;
	}

	/**
	 * The work done on the worker thread; its result is what get() returns.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct() has returned. Does nothing here.
	 */
	public void finished()
	{
	}

	/**
	 * Interrupts the worker thread, if it still runs.
	 */
	public void interrupt()
	{
		Thread t = threadVar.get();
		if (t != null)
			t.interrupt();
		threadVar.clear();
	}

	/**
	 * Waits for construct() to end and returns its value. If the calling thread is interrupted
	 * while it waits, it keeps its interrupt flag and null is returned.
	 */
	public Object get()
	{
		while (true) {
			Thread t = threadVar.get();
			if (t == null)
				return getValue();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/**
	 * Makes the worker thread; it does not run until start() is called.
	 */
	public SwingWorker()
	{
		final Runnable doFinished = new Runnable() {
			public void run() { finished(); }
		};

		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setValue(construct());
				}
				finally {
					threadVar.clear();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};

		Thread t = new Thread(doConstruct);
		threadVar = new ThreadVar(t);
	}

	/**
	 * Starts the worker thread.
	 */
	public void start()
	{
		Thread t = threadVar.get();
		if (t != null)
			t.start();
	}
}
