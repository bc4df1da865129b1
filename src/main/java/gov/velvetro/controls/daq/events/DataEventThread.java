package gov.velvetro.controls.daq.events;

/**
 * One delivery of an event to an observer: run() calls observer.update(request, reply). Handed to
 * a ThreadPool, which runs it on one of its pooled threads after the request's delay.
 */
public class DataEventThread implements Runnable {
    /** The longest update seen so far, in milliseconds, and the observer/event that took it. */
    static long longestUpdateMillis = 0;
    static String longestUpdate = null;

    private DataEventObserver observer;
    private DataEvent request;
    private DataEvent reply;

    public DataEventThread(DataEventObserver obs, DataEvent req, DataEvent rep) {
	observer = obs;
	request = req;
	reply = rep;
    }

    public DataEventObserver getObserver() {
	return observer;
    }

    public DataEvent getRequest() {
	return request;
    }

    public DataEvent getReply() {
	return reply;
    }

    /**
     * Calls update on the running thread. Synchronized, so one run per instance at a time.
     */
    public synchronized void run() {
	long start = System.currentTimeMillis();
	observer.update(request, reply);
	long took = System.currentTimeMillis() - start;
	if (took > longestUpdateMillis) {
	    longestUpdateMillis = took;
	    longestUpdate = observer + ", " + request + ", " + reply;
	}
    }

    public String toString() {
	return "DataEventThread: " + observer + ", " + request + ", " + reply;
    }
}
