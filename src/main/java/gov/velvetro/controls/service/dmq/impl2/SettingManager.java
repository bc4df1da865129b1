/*
 * Tracks whether setting is enabled and notifies listeners when that state changes. Subclasses
 * decide when to enable or disable and call setSettingEnabled. dispose runs disposeImpl once, and
 * after that, state changes throw DisposedObjectException.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.SettingStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SettingManager implements Disposable
{
	private final static Logger log = Logger.getLogger(SettingManager.class.getName());
	
	private final AtomicBoolean enabled = new AtomicBoolean(false);
	/**
	 * Copy-on-write, so each notification iterates a snapshot. A listener added during a
	 * notification misses it, and a listener added twice is registered once.
	 */
	private final Set<SettingStateListener> listeners = new CopyOnWriteArraySet<SettingStateListener>();
	
	private volatile boolean disposed;
	
	protected SettingManager()
	{
	}
	
	public abstract void enableSetting(long duration, TimeUnit unit);
	
	public abstract void disableSetting();
	
	public abstract long getSettingDuration(TimeUnit unit);
	
	public void addSettingStateListener(SettingStateListener listener)
	{
		if(listener == null)
		{
			throw new NullPointerException();
		}
		listeners.add(listener);
	}
	
	public void removeSettingStateListener(SettingStateListener listener)
	{
		if(listener == null)
		{
			throw new NullPointerException();
		}
		listeners.remove(listener);
	}
	
	public boolean isSettingEnabled()
	{
		return enabled.get();
	}
	
	protected void setSettingEnabled(boolean newState)
	{
		if(disposed)
		{
			throw new DisposedObjectException();
		}
		
		// Only a real transition notifies. With the flag false, passing true flips it and
		// notifies, while a second true fails the compare and returns silently.
		if(enabled.compareAndSet(!newState, newState) == false)
		{
			return;
		}

		log.log(Level.FINE, "Setting is {0}", newState ? "enabled" : "disabled");
		
		// The catch wraps the whole loop, so once a listener throws, the remaining listeners are
		// not called for this change.
		try
		{
			for(SettingStateListener _listener : listeners)
			{
				_listener.settingStateChanged(newState);
			}
		}
		catch(RuntimeException e)
		{
			log.log(Level.SEVERE, "Callback failed", e);
		}
	}
	
	@Override
	public final boolean isDisposed()
	{
		return disposed;
	}

	@Override
	public final void dispose()
	{
		// The flag is set under the lock, so disposeImpl runs once even with concurrent callers.
		// disposeImpl itself runs outside the lock.
		synchronized(this)
		{
			if(disposed)
			{
				return;
			}
			disposed = true;
		}
		
		disposeImpl();
	}
	
	protected void disposeImpl()
	{
	}
}
