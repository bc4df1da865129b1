/*
 * Decides whether a group of conditions holds for a given state code. Nothing is evaluated unless
 * the code equals when. The conditions are then run in list order, and CompareData.compare folds
 * in each result until its pending flag says the outcome is settled.
 */
package gov.velvetro.controls.applications.fsm.emulator.condition;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;

import java.util.LinkedList;
import java.util.List;

public class FsmMultipleConditions extends FsmBase {
	private int             when       = CompareData.WHEN_WITHIN_STATE;
	/**
	 * The default, OPERATION_IS_EQUAL, has the same value 1 as OPERATIONS_IS_TRUE, so an
	 * unconfigured group returns true whenever the state matches.
	 */
	private int             operation  = CompareData.OPERATION_IS_EQUAL;
	private List<FsmCondition> conditions = new LinkedList<FsmCondition>();

public int getWhen() {
	    return when;
	}
public void setWhen(int i) {
    when = i;
}

public int getOperation() {
	    return operation;
	}
public void setOperation(int i) {
    operation = i;
}

public int getNconditions() {
	    return conditions.size();
}
public List<FsmCondition> getConditions() {
	    return conditions;
	}
public void setConditions(List<FsmCondition> l) {
    conditions = l;
}

public FsmMultipleConditions() {
	super();
    }	
    /**
     * execute
     * <p>
     * perform tests against the change in state, and then
     * the ultimate outcome
     * @exception Exception
     * @return boolean
     */
public boolean execute(int state) throws Exception {

	try {
	    // A state other than when gives false at once, and OPERATIONS_IS_TRUE gives true without
	    // running any condition. An empty list with any other operation gives false.
	    boolean res     = state == when && operation == CompareData.OPERATIONS_IS_TRUE;
	    boolean[] pending = {
		state == when && operation != CompareData.OPERATIONS_IS_TRUE
	    };
	    if (!pending[0]) {
		return res;
	    }

	    /*
	     * Execute each of the conditions
	     */
	    for (FsmCondition cnd : conditions) {
		boolean b = cnd.execute();
		res = CompareData.compare(operation, b, pending);
		if (!pending[0]) {
		    return res;
		}
	    }
	    
	    return res;
	}
	catch (Exception e) {
	    throw e;
	}
    }
}
