/*
 * Process-wide static cache of log file headers fetched from the servlet, ordered from newest to
 * oldest creation time. initialize loads a first page of 2048, then keeps loading older pages of
 * 512 on the Swing event queue until a fetch returns nothing. refresh fetches entries newer than
 * the first one and inserts them at the front. Registered listeners are told how many rows were
 * prepended or appended. The binary search behind getBefore and getAfter depends on that
 * descending order.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.TuneReason;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class LogFileIndex
	{
	private static final Logger logger = Logger.getLogger(LogFileIndex.class.getName());
	
	public static interface Listener extends EventListener
		{
		public void prepend(int count);
		public void append(int count);
		}
	
	/**
	 * A single static list is shared by every table model that registers. Each entry is the proxy
	 * returned from WeakEventListener.
	 */
	private static final EventListenerList listenerList = new EventListenerList();

	public static void addListener(Listener l)
		{
		// The cleanup callback removes the registered proxy itself from listenerList.
		l = (Listener)WeakEventListener.getListenerProxy(l, new WeakEventListener.Cleanup() {
			public void cleanup(Object l) { listenerList.remove(Listener.class, (Listener)l); }
		});
		listenerList.add(Listener.class, l);
		}

	private static void firePrepend(int count) 
		{
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores alternating class and listener slots. Walking backwards in
		// steps of two visits the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) 
			{
			if (listeners[i] == Listener.class) ((Listener)listeners[i+1]).prepend(count);	
			}
		}

	private static void fireAppend(int count) 
		{
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) 
			{
			if (listeners[i] == Listener.class) ((Listener)listeners[i+1]).append(count);	
			}
		}

	private static class LogFileHeaderImpl implements LogFileHeader
		{
		private final int fileId;
		/**
		 * The reason is stored as an int and converted through TuneReason.get on every call.
		 */
		private final int reason;
		private final Date date;
		
		public LogFileHeaderImpl(int fileId, int reason, Date date)
			{
			this.fileId = fileId;
			this.reason = reason;
			this.date = date;
			}
		public int getFileId() { return fileId; }
		public TuneReason getReason() { return TuneReason.get(reason); }
		public Date getCreateTime() { return date; }
		}
	
	private static class Index
		{
		private final List<LogFileHeader> index = new ArrayList<LogFileHeader>();
		
		boolean addFront(Collection<LogFileHeader> index) { return this.index.addAll(0, index); }
		boolean addBack(Collection<LogFileHeader> index) { return this.index.addAll(index); }
		
		public LogFileHeader get(int i) { return index.get(i); }
		public int size() { return index.size(); }
		public boolean isEmpty() { return index.isEmpty(); }
		
		/**
		 * Binary search over entries sorted by descending date. It returns -1 when no entry has
		 * exactly this time. For example, with dates [30, 20, 10], searching for 10 gives mid=1,
		 * where 10 is less than 20, so lo=2; then mid=2 matches and the result is 2.
		 */
		public int indexOf(Date date)
			{
			int lo = 0;
			int hi = index.size();
			int mid;
			int comp;
			
			while (lo < hi)
				{
				mid = (lo + hi) / 2;
				if ((comp = date.compareTo(index.get(mid).getCreateTime())) == 0) return mid;
				// A later date lies toward lower indexes because the list is newest first.
				if (comp > 0)
					hi = mid;
				else
					lo = mid + 1;
				}
			return -1;
			}
		}
	
	private static final Index entries = new Index();
	
	private LogFileIndex() { assert false; }

	private static boolean alreadyInitialized = false;
	private static Servlet servlet;

	public static void initialize(Servlet servlet)
		{
		// A repeated initialize only refreshes. The servlet given in the first call stays in use.
		if (alreadyInitialized)
			{
			refresh();
			return;
			}
		alreadyInitialized = true;
		LogFileIndex.servlet = servlet;
		updateLoop(2048);
		}

	private static void updateLoop(final int n)
		{
		// Each round appends a page, notifies listeners and queues the next round on the event
		// thread. The loop ends when update returns 0, which also happens after an exception.
		int ct = update(n);
		if (ct == 0) return;
		fireAppend(ct);
		SwingUtilities.invokeLater(new Runnable() { public void run() { updateLoop(512); } });
		}
	
	private static int update(int count)
		{
		// An empty index asks from the current time; otherwise it asks from the oldest entry held.
		Date date = entries.isEmpty() ? new Date() : entries.get(entries.size() - 1).getCreateTime();
		try	{
			Map<String, Object> map = (Map<String, Object>)servlet.getLogFileIndex(date, count);
			List<String> params = (List<String>)map.get("logFileIndex");

			Collection<LogFileHeader> index = new LinkedList<LogFileHeader>();
			for (String param : params)
				{
				// Each string is "id reason millis" separated by single spaces. A parse failure
				// jumps to the catch before addBack, so the whole batch is dropped and 0 is
				// returned.
				String[] p = param.split(" ");
				index.add(new LogFileHeaderImpl(Integer.parseInt(p[0]), Integer.parseInt(p[1]), new Date(Long.parseLong(p[2]))));
				}
			entries.addBack(index);
			return index.size();
			}
		catch (Exception e)
			{
			logger.log(Level.WARNING, "Exception updating log file index", e);
			return 0;
			}
		}
	
	public static void refresh()
		{
		// This uses the newest entry's time, so only entries newer than the front are requested.
		Date date = entries.isEmpty() ? new Date() : entries.get(0).getCreateTime();
		try	{
			Map<String, Object> map = (Map<String, Object>)servlet.getLogFileIndexRefresh(date);
			List<String> params = (List<String>)map.get("logFileIndex");

			Collection<LogFileHeader> index = new LinkedList<LogFileHeader>();
			for (String param : params)
				{
				String[] p = param.split(" ");
				index.add(new LogFileHeaderImpl(Integer.parseInt(p[0]), Integer.parseInt(p[1]), new Date(Long.parseLong(p[2]))));
				}
			entries.addFront(index);
			// Listeners are notified after addFront, so getCount already includes the new rows.
			firePrepend(index.size());
			}
		catch (Exception e)
			{
			logger.log(Level.WARNING, "Exception refreshing log file index", e);
			}
		}

	public static int getCount() { return entries.size(); }
	public static LogFileHeader getLogFileHeader(int i) { return entries.get(i); }

	public static Date getBefore(Date date)
		{
		int i = entries.indexOf(date);
		// Because the list is newest first, "before" returns the next newer entry. With [30, 20,
		// 10], getBefore(20) gives 30. A date not found, or the front entry, gives null.
		return i > 0 ? entries.get(i - 1).getCreateTime() : null;
		}

	public static Date getAfter(Date date)
		{
		int i = entries.indexOf(date);
		// With [30, 20, 10], getAfter(20) gives 10. The last entry, or a date not found, gives
		// null.
		return i >= 0 && i < entries.size() - 1 ? entries.get(i + 1).getCreateTime() : null;
		}
	}
