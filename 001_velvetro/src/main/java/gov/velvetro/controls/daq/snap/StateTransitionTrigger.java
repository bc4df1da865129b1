package gov.velvetro.controls.daq.snap;

import java.util.List;
import gov.velvetro.controls.daq.events.DataEvent;

public class StateTransitionTrigger implements Trigger {
 public List<DataEvent> getArmingEvents() { return null; }
 public boolean isArmImmediately() { return false; }
 public int getArmDelay() { return 0; }
 public String getReconstructionString() { return null; }
 public Object clone() { return null; }
}
