/*
 * Computes a matrix from an expression string. Each call runs the inputs in list order, then hands
 * their results, in that order, to an Expression built with a DefaultContext.
 */
package gov.velvetro.controls.applications.fsm.emulator.function;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.tools.expressionsplus.DefaultContext;
import gov.velvetro.controls.tools.expressionsplus.Expression;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.LinkedList;
import java.util.List;

public class FsmFunction extends FsmBase {
	private String             expression = "";
	private List<FsmInput>     inputs     = new LinkedList<FsmInput>();
	/**
	 * Built and parsed on the first execute and kept afterwards. setExpression does not clear it,
	 * so an expression set after that first call is not parsed.
	 */
	private Expression         parser     = null;
	
public String getExpression() {
	    return expression;
	}
public void setExpression(String s) {
    expression = s;
}
    
public int getNinputs() {
	    return inputs.size();
}
public List<FsmInput> getInputs() {
	    return inputs;
	}
public void setInputs(List<FsmInput> l) {
    inputs = l;
}

public FsmFunction() {
	super();
    }
/**
 * @exception Exception
 * @returns MatrixData
 */
public MatrixData execute() throws Exception {

	try {
	    /*
	     * Execute each of the inputs, collecting the results
	     * in a list
	     */
		List<MatrixData> list = new LinkedList<MatrixData>();
	    // Input results are gathered before parsing, so an exception from an input is rethrown
	    // before the expression is first parsed.
	    for (FsmInput cin : inputs) {
		list.add(cin.execute());
	    }
	    // the expression is parsed only once, on first use
	    if (parser == null) {
		parser = new Expression(new DefaultContext());
		parser.parse(expression);
	    }
	    MatrixData results = parser.compute(list);
	    return results;
	}
	catch (Exception e) {
	    throw e;
	}
    }
}
