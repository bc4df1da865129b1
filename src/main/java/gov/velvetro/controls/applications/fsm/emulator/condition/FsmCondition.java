/*
 * Evaluates one condition by running every input in list order and comparing the resulting
 * matrices with the stored operation code through CompareData.compare, which chains each input
 * against the next.
 */
package gov.velvetro.controls.applications.fsm.emulator.condition;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.LinkedList;
import java.util.List;

public class FsmCondition extends FsmBase {
	private int operation = CompareData.OPERATION_IS_EQUAL;
	private List<FsmInput> inputs = new LinkedList<FsmInput>();
public int getOperation() {
	    return operation;
	}
public void setOperation(int i) {
    operation = i;
}
    
public List<FsmInput> getInputs() {
	    return inputs;
	}
public void setInputs(List<FsmInput> l) {
    inputs = l;
}

public FsmCondition() {
	super();
    }
    /**
     * 
     * @exception Exception
     * @return boolean
     */
public boolean execute() throws Exception {
	
	try {
	    /*
	     * Execute each of the inputs, collecting the results
	     * in a list
	     */
	    List<MatrixData> list = new LinkedList<MatrixData>();
	    for (FsmInput cin : inputs) {
		list.add(cin.execute());
	    }
	    // With no inputs or a single input there is no pair to compare, so the result is true.
	    return CompareData.compare(operation, list);
	}
	catch (Exception e) {
	    throw e;
	}
    }
}
