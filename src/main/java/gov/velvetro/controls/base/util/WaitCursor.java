package gov.velvetro.controls.base.util;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A <CODE>Runnable</CODE> which is long-running or which might block any user interaction
 * in client code should generally be executed inside <CODE>WaitCursor.run()</CODE>.  This
 * function sets the given cursor (by default
 * <CODE>Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)</CODE>) on all frames of this JVM
 * and the windows they own.  The previous cursor of each of these windows is restored
 * before <CODE>run()</CODE> returns.
 */
public class WaitCursor
{
	/**
	 * run() is a no-op. WaitCursor.run calls runReturn() instead and returns its result.
	 */
	public static abstract class Returnable
	implements Runnable
	{
		public void run()
		{}
		
		public abstract Object runReturn();
	}
	
	private WaitCursor()
	{}
	
	/**
	 * Run a <CODE>Runnable</CODE> while the wait cursor is shown.
	 * @param spells The <CODE>Runnable</CODE> to run.
	 * @return the result of <CODE>runReturn()</CODE> for a <CODE>Returnable</CODE>, otherwise null.
	 */
	public static Object run(Runnable spells)
	{
		return run(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), spells);
	}

	/**
	 * Run a <CODE>Runnable</CODE> while the given cursor is shown.
	 * @param c The cursor to show.
	 * @param spells The <CODE>Runnable</CODE> to run.
	 * @return the result of <CODE>runReturn()</CODE> for a <CODE>Returnable</CODE>, otherwise null.
	 */
	public static Object run(Cursor c, Runnable spells)
	{
		// Cursors are stored in the same order as windows; restoration pairs them by position.
		List windows = new LinkedList();
		List cursors = new LinkedList();
		
		// Covers only frames and their directly owned windows that exist now. Windows opened
		// during the run are neither changed nor restored.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; ++i)
		{
			windows.add(frames[i]);
			cursors.add(frames[i].getCursor());
			Window[] owned_windows = frames[i].getOwnedWindows();
			for (int j = 0; j < owned_windows.length; ++j)
			{
				windows.add(owned_windows[j]);
				cursors.add(owned_windows[j].getCursor());
			}
		}
		try
		{
			for (Iterator it = windows.iterator(); it.hasNext(); )
				((Window)it.next()).setCursor(c);
			
			if (spells instanceof Returnable)
				return ((Returnable)spells).runReturn();
			
			spells.run();
			return null;
		}
		finally
		{
			// Runs even when the Runnable throws, so the cursors are always put back.
			Iterator j = cursors.iterator();
			for (Iterator it = windows.iterator(); it.hasNext(); )
				((Window)it.next()).setCursor((Cursor)j.next());
		}
	}
}
