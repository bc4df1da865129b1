/*
 * Wraps a mutable int starting at zero; incr() adds one and returns the new value.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

public class Counter {
    int n = 0;

    public Counter() { 
     }

    public int incr() {
         n++;
         return n;
     }

    public void set(int i) {
         n = i;
     }

    public int get() {
         return(n);
     }
}
