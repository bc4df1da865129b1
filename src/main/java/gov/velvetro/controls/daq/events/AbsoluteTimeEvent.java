package gov.velvetro.controls.daq.events;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A data event that happens once, at an absolute time (plus an optional delay in milliseconds).
 * Each observer added is updated once at that time, on a shared timer thread; a time already past
 * updates the observer at once. The event string is "a,&lt;time in ms&gt;,&lt;delay ms&gt;".
 */
public class AbsoluteTimeEvent extends DataEvent {
    private static final long serialVersionUID = 1L;

    private static transient Timer timer = null;

    private final Date absoluteTime;
    private transient Map<DataEventObserver, TimerTask> tasks = null;

    /**
     * @param absoluteTime when the event happens
     */
    public AbsoluteTimeEvent(Date absoluteTime) {
	this(absoluteTime, 0L);
    }

    /**
     * @param absoluteTime when the event happens, before the delay
     * @param delay milliseconds after absoluteTime
     */
    public AbsoluteTimeEvent(Date absoluteTime, long delay) {
	super("a," + absoluteTime.getTime() + "," + delay);
	this.absoluteTime = new Date(absoluteTime.getTime());
	this.delay = delay;
	this.timestamp = new Date(absoluteTime.getTime());
	this.repetitive = false;
	this.ftd = 0;
    }

    public Date getAbsoluteTime() {
	return absoluteTime;
    }

    private static synchronized Timer timer() {
	if (timer == null)
	    timer = new Timer("AbsoluteTimeEvent", true);
	return timer;
    }

    public synchronized void addObserver(final DataEventObserver observer) {
	if (tasks == null)
	    tasks = new HashMap<DataEventObserver, TimerTask>();
	final AbsoluteTimeEvent request = this;
	TimerTask task = new TimerTask() {
	    public void run() {
		synchronized (request) {
		    if (tasks != null)
			tasks.remove(observer);
		}
		AbsoluteTimeEvent reply = new AbsoluteTimeEvent(absoluteTime, delay);
		reply.timestamp = new Date();
		reply.delay = 0;
		observer.update(request, reply);
	    }
	};
	TimerTask old = tasks.put(observer, task);
	if (old != null)
	    old.cancel();
	long at = absoluteTime.getTime() + delay;
	timer().schedule(task, new Date(Math.max(at, System.currentTimeMillis())));
    }

    public synchronized void deleteObserver(DataEventObserver observer) {
	if (tasks == null)
	    return;
	TimerTask task = tasks.remove(observer);
	if (task != null)
	    task.cancel();
    }
}
