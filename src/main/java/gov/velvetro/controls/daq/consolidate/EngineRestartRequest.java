/*
 * Restarts an engine node by recording a state transition for the V:ACNET device, keyed by the
 * node's trunk/node value, and sending it through a StatesRequest when restart() is called.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.daq.events.StateEvent;

public class EngineRestartRequest implements RestartInterface {

    StateEvent restartEvent;

    public EngineRestartRequest(AcnetNodeInfo engineNode) {
        // The trunk/node value is masked to its low 16 bits and then cast to short, so the state
        // is 1 and the timestamp is 0.
        this.restartEvent = new StateEvent("V:ACNET", (short)(0xFFFF & engineNode.getTrunkNode()), 0L, 
                (byte)1);
    }
    
    public void restart() {
        new StatesRequest(this.restartEvent.deviceIndex(), (short)this.restartEvent.state());
    }
    
    public String toString() {
        return "EngineRestartRequest, state transition " + this.restartEvent;
    }
    
}
