package gov.velvetro.controls.daq.events;

/**
 * The <i>DataEventObserver</i> interface defines the methods that will be
 * called right after a change occurs in the data behind the event.
 */

public interface DataEventObserver {
/**
 * Notify this <i>DataEventObserver</i> that a change has occurred.
 *
 * @param  objectChanged Should this <i>DataEventObserver</i> exist in more
 * than one event (observer) pool, this parameter helps refine which event (pool)
 * caused the update call.
 * @param  detail The object changed detail value.
 */
   public void update(DataEvent objectChanged,DataEvent detail);
}
