package gov.velvetro.controls.tools.scrolltext;

/** Thread used to scroll the text within the ScrollText canvas.
 *  It advances the text and calls repaint() after each sleep.
 */

class RunScrolling extends Thread { 
    ScrollText scrolling;
    boolean threadSuspended = false;
    boolean isRunning = true;
    static final int DEFAULT = 62;
    static final int FASTEST =  1;
    static final int SLOWEST =  1000;

    // sleep time in milliseconds
    int sleepTime = DEFAULT;

    public RunScrolling(ScrollText ss) {
        scrolling = ss;
    }

    /** 
     *  Make the action slower or faster
     *  @param top if negative go faster, otherwise slower
     */
    public void changeSpeed(int top) {
	// Halving and doubling from 62: 31, 15, 7, 3, 1. Upwards: 124 ... 992, then 1984 clamps to
	// 1000.
	int newSleepTime = DEFAULT;
	
	if ( top < 0 ) {
	    newSleepTime = sleepTime/2;
	    if(newSleepTime < FASTEST) newSleepTime = FASTEST;
	}
	else {
	    newSleepTime = sleepTime * 2;
	    if(newSleepTime > SLOWEST) newSleepTime = SLOWEST;
	}
	sleepTime = newSleepTime;
	System.out.println("What is my sleeptime " + sleepTime);
    }


    /** Stop the Thread */
    public void destroy() {
        isRunning = false;
    }


    /** Reset the speed to its' default value */
    public void resetSpeed() {
        sleepTime = DEFAULT;
    }


    /** Wakeup one of the locked and sleeping threads 
     */
    public synchronized void wakeup() {
        this.notify();
    }

    /** The main thread for the class. */
    public void run() {
        while (isRunning == true) {
            try {

                // Suspension is checked only after each sleep. wait() releases the monitor until
                // wakeup() notifies, and the loop rechecks threadSuspended.
                sleep(sleepTime);
		if ( threadSuspended ) {
		    synchronized(this) {
			while(threadSuspended) {
			    wait();
			}
		    }
		}
            }
            catch (InterruptedException e) { 
		// An interrupt ends the thread for good.
		System.err.println("Caught a sleep exception in ScrollText");
		return;
            }

	    // With dontScroll set, the text stays put but is still repainted.
	    if ( ! scrolling.dontScroll ) scrolling.setCoord();
	    scrolling.repaint();
        }
    }
}
