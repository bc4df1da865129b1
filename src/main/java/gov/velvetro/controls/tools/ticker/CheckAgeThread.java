package gov.velvetro.controls.tools.ticker;

import java.util.Date;

/**
  * The thread activates every second and asks the ticker to update
  * message ages using the number of minutes currently set.
  */ 
class CheckAgeThread extends Thread {

    Date oldestAge;
    /**
     * The default is 1440 minutes until setAge(float) changes it.
     */
    float minutesOld = 24*60;  // 24 hours
    int whichDate = 1; // 0 = date, 1=minutes
    /**
     * The instance is set in both init() and run(); sharedInstance() returns null until one of
     * them has run.
     */
    static Thread instance;
    boolean isRunning = true;

    public void init() {
	oldestAge =  new Date();
	whichDate = 1; // minutes entered by user
	instance = this;
    }

    public void destroy() {
	isRunning = false;
    }

    public void run() {
	instance = this;
	// The loop ends on the next pass after destroy(), once the current one-second sleep is over.
	while (isRunning) {
	    try {
                // Only minutesOld is sent; setAge(Date) does not change what is passed here.
                Ticker.sharedInstance().updateAge(minutesOld);
		sleep(1000); 
	    } catch(InterruptedException e) {
		System.err.println("Caught an interrupt exception");
	    }
	}
    }

    public static CheckAgeThread sharedInstance() {
	return (CheckAgeThread)instance;
    }

    public void setAge (Date oldest) {
	oldestAge = oldest;
	whichDate = 0; // uses oldestDate
    }

    public void setAge (float minutes) {
	minutesOld = minutes;
	whichDate = 1;
    }
}
