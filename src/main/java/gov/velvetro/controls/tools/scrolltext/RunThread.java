package gov.velvetro.controls.tools.scrolltext;

/** Thread used within SimpleScrollText to scroll a string forwards.
 */

class RunThread extends Thread { 
    SimpleScrollText scrolling;
    boolean threadSuspended = false;
    boolean isRunning = true;
    static final int DEFAULT = 900;
    static final int FASTEST =  10;
    static final int SLOWEST =  5000;

    // sleep time in milliseconds
    int sleepTime = DEFAULT;

    public RunThread(SimpleScrollText bs) {
        scrolling = bs;
    }

    /** 
     *  Make the action slower or faster
     *  @param top milliseconds added to the sleep time; positive values make
     *  the action slower, negative values faster
     */
    public void changeSpeed(int top) {
	// The change adds to the sleep time, unlike RunScrolling, which halves and doubles. Example:
	// 900 - 1000 = -100 gives FASTEST (10). Results from 1 to 9 are kept as they are.
	int newSleepTime = sleepTime + top;
	
	if ( newSleepTime <= 0 ) {
	    sleepTime = FASTEST;
	}
	else if ( newSleepTime > SLOWEST) {
	    sleepTime = SLOWEST;
	} else {
	    sleepTime = newSleepTime;
	}
    }


    /** Stop the Thread
     */
    public void destroy() {
        isRunning = false;
    }


    /** Reset the speed to its' default value
     */
    public void resetSpeed() {
        sleepTime = DEFAULT;
    }


    /** Wakeup one of the locked and sleeping threads 
     */
    public synchronized void wakeup() {
        this.notify();
    }

    /** The main thread for the class.
     */
    public void run() {

        while (isRunning == true) {
            try {

                // As in RunScrolling, a suspended thread blocks after its sleep until woken.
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
		System.err.println("Caught a sleep exception in SimpleScrollText");
		return;
            }

	    if ( ! scrolling.dontScroll ) scrolling.setCoord();
	    else scrolling.pos = scrolling.texthi + 5;
	    scrolling.repaint();
        }
    }
}
