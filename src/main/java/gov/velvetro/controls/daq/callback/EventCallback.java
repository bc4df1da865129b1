/*
 * Callback receiving single or batched event updates by index, an initial state with status, and
 * ping.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.StateEvent;

public interface EventCallback extends DaqCallback {
    
    void update(int eventIndex, DataEvent lastEvent);
    
    void updates(int[] eventIndexs, DataEvent[] lastEvents);

    void initialState(int eventIndex, StateEvent state, int status);

}
