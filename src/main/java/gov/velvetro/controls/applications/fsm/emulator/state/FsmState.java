/*
 * Runs one state of the finite state machine per call: execute fires the actions, tests the
 * transitions in list order and returns the number of the state to run next. The shared
 * FsmStatistics carries the new-state flag between calls, so entry actions run only on the first
 * execution after a state change. setStatistics must be called before execute.
 */
package gov.velvetro.controls.applications.fsm.emulator.state;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;

import java.util.LinkedList;
import java.util.List;

public class FsmState extends FsmBase {
	private FsmStatistics statistics;
	
	/**
	 * Order matters: the first transition whose conditions hold wins, and the ones after it are
	 * not checked.
	 */
	List<FsmTransition> transitions = new LinkedList<FsmTransition>();
    List<FsmAction> actions = new LinkedList<FsmAction>();
    
//-----------------------------------------------------------------------------------

    public int getNtransitions () {
    	return transitions.size();
    }
    
//-----------------------------------------------------------------------------------

    public List<FsmTransition> getTransitions () {
    	return transitions;
    }
    
//-----------------------------------------------------------------------------------
    
    public void setTransitions (List<FsmTransition> transitions) {
    	this.transitions = transitions;
    }
    
//-----------------------------------------------------------------------------------
    
    public int getNactions () {
    	return actions.size();
    }
    
//-----------------------------------------------------------------------------------

    
    public List<FsmAction> getActions () {
    	return actions;
    }
    
//-----------------------------------------------------------------------------------
    
    public void setActions (List<FsmAction> actions) {
    	this.actions = actions;
    }
    
//-----------------------------------------------------------------------------------
    
    public void setStatistics (FsmStatistics statistics) {
    	this.statistics = statistics;
    }
    
//-----------------------------------------------------------------------------------
    
    public int execute () throws Exception {
    	try {
    		if (statistics.isNewState()) for (FsmAction action : actions)			// on first execution of state, run entry actions
    				action.execute(1);
    		
    		// Cleared before the phase 2 actions so entry actions are not repeated on the next
    		// call while the machine stays in this state.
    		statistics.setNewState(false);
    		for (FsmAction action : actions)										// execute state actions
    			action.execute(2);
    		for (FsmTransition transition : transitions) {
    			if (transition.execute(2)) {										// check for triggered transition
    				for (FsmAction action : actions)								// if transitioned, execute state actions again
    			      action.execute(3);
    				// Set so that the state entered next runs its phase 1 actions on its first
    				// call.
    				statistics.setNewState(true);
    				return transition.getNextState();								// and move to new state
    			}
    		}
    		// With no transition taken the machine stays put, returning the current state number
    		// held in the statistics.
    		return statistics.currentState();
    	} catch (Exception e) { throw e; }
    }  

}
