/*
 * Counter and step index shared between threads; every method is synchronized on the instance.
 * Counting is gated: increment and decrement do nothing until setCountEnable(true) is called.
 * resetCount both zeroes the count and disables counting again, so callers must re-enable it after
 * each reset. The step starts at -1, is not gated, and resetStep returns it to -1.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

public class SynchronizedCounter {
    private int count;
    private int step;
    private boolean countEnable;
    
    public SynchronizedCounter() {
        count = 0;
        step = -1;
        countEnable = false;
    }
    
    public synchronized void incrementCount() {
        if(countEnable) {
            count++;
        }
    }
    
    public synchronized void decrementCount() {
        if(countEnable) {
            count--;
        }
    }
    
    public synchronized void resetCount() {
        countEnable = false;
        count = 0;
    }
    
    public synchronized int getCount() {
          return(count);
    }
    
    public synchronized void setCountEnable(boolean countEnable) {
        this.countEnable = countEnable;
    }
    
    public synchronized boolean getCountEnable() {
        return(countEnable);
    }
    
    public synchronized void incrementStep() {
        step++;
    }
    
    public synchronized void decrementStep() {
        step--;
    }
    
    public synchronized void resetStep() {
        step = -1;
    }
    
    public synchronized void setStep(int step) {
        this.step = step;
    }
    
    public synchronized int getStep() {
        return(step);
    }
}
