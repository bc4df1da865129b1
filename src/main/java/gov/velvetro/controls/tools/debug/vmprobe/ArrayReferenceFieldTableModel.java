/*
 * Adapts a mirrored array to the field table: values are copied once into allValues, rows are
 * named by index, such as "[3]", and edits write back into the array element.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.Value;

class ArrayReferenceFieldTableModel extends FieldTableModel {

	private static final long serialVersionUID = 1L;
	ArrayReference arrRef;
	
	public ArrayReferenceFieldTableModel(ArrayReference arrRef) {
		this.arrRef = arrRef; 
		// allFields stays null, so the base model takes type names from the values and never
		// reports a cell as editable.
		this.allValues = arrRef.getValues().toArray(new Value[arrRef.length()]);
	}
	
	public int getRowCount() {
		return arrRef.length();
	}
	
	public String getFieldName(int i) {
		return "[" + i + "]";
	}
	
	public void setValue(Value newValue, int i) throws Exception {
		arrRef.setValue(i, newValue);
	}
}
