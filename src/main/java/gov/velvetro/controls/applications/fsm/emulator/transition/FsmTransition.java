/*
 * Decides whether the machine leaves a state: execute evaluates the combined conditions for the
 * given phase. When they hold, it logs the change to the shared FsmStatistics and returns true so
 * the caller can move to nextState.
 */
package gov.velvetro.controls.applications.fsm.emulator.transition;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;

public class FsmTransition extends FsmBase {
  private FsmStatistics statistics;
  /**
   * Target state number used when the conditions hold; it is 2 unless setNextState changes it.
   */
  private int nextState = 2;
  private FsmMultipleConditions conditions = new FsmMultipleConditions();
  
//-----------------------------------------------------------------------------------

  public int getNextState () {
    return nextState;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setNextState (int nextState) {
    this.nextState = nextState;
  }
 
//-----------------------------------------------------------------------------------
  
  public FsmMultipleConditions getConditions () {
    return conditions;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setConditions (FsmMultipleConditions conditions) {
    this.conditions = conditions;
  }
 
//-----------------------------------------------------------------------------------
  
  public void setStatistics(FsmStatistics statistics) {
	  this.statistics = statistics;
  }
  
//-----------------------------------------------------------------------------------
  
  public boolean execute (int phase) throws Exception {
	boolean transition;
    try {
      transition = conditions.execute(phase);
      // Records the time in milliseconds, this transition's ID and the target state; setStatistics
      // must be called first or this line fails whenever the conditions hold.
      if (transition) statistics.setTransition(System.currentTimeMillis(), getID(), nextState);
      return transition;
    }
    catch (Exception e) { throw e; }
  }
  
}
