/*
 * Table model for the local variables visible at a stack frame. Names come from the local variable
 * mirrors, values are read once when the model is built, and edits are written back to the frame.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;

import java.util.List;

class StackFrameLocalVariablesTableModel extends FieldTableModel {

	private static final long serialVersionUID = 1L;
	StackFrame stackFrame;
	LocalVariable[] localVars;
	
	public StackFrameLocalVariablesTableModel(StackFrame stackFrame) throws AbsentInformationException {
		this.stackFrame = stackFrame; 
		List<LocalVariable> list = stackFrame.visibleVariables();
		
		this.localVars = list.toArray(new LocalVariable[list.size()]);
		// allFields stays null, so the base model takes types from the values and never marks a
		// cell editable.
		this.allValues = new Value[list.size()];
		
		for (int i=0; i<list.size(); i++) {
			this.localVars[i] = list.get(i);
			this.allValues[i] = stackFrame.getValue(this.localVars[i]);
		}
	}

	public String getFieldName(int i) {
		return localVars[i].name();
	}
	
	public void setValue(Value newValue, int i) throws Exception {
		stackFrame.setValue(localVars[i], newValue);
	}
}
