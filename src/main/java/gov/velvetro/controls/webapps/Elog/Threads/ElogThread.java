package gov.velvetro.controls.webapps.Elog.Threads;

import java.io.Serializable;

/**
 * Base of the Elog background tasks. A task is a named Runnable handed to an ExecutorService; the
 * name is used as the key of its Future and, while the task runs, as the name of the pool thread.
 */
public abstract class ElogThread implements Runnable, Serializable
{
	private static final long serialVersionUID = 1L;

	protected String name;

	public ElogThread(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Subclasses call super.run() first: the pool thread takes the task's name.
	 */
	public void run()
	{
		Thread.currentThread().setName(name);
	}
}
