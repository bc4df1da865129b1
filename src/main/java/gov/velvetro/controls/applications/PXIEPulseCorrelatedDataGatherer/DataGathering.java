package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

/**
 * Keeps the state id for the data gathering state machine. State values: IDLE, RUNNING, PAUSED.
 */
public class DataGathering {

    /**
     * Valid state values; setState maps any other value to IDLE.
     */
    static int IDLE = 0;
    static int RUNNING = 1;
    static int PAUSED = 2;
    int state = IDLE;

    public DataGathering() {
    }

    /**
     * Synchronized so the state can be read and set from different threads.
     */
    public synchronized int getState() {
      return state;
    }

    public synchronized void setState(int newState) {
      if (newState == IDLE || newState == RUNNING || newState == PAUSED) {
        state = newState;
      } else {
        state = IDLE;
      }
    }

  }
