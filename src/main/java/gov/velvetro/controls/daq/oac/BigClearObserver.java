/*
 * Paired no-argument hooks; unlike the data observers, it does not extend ClientDataObserver.
 */
package gov.velvetro.controls.daq.oac;

public interface BigClearObserver
{
    public void beforeBigClear();
    
    public void afterBigClear();
}
