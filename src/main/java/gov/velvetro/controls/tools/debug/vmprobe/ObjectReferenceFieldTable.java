package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ObjectReference;

/*
 * Table of all of the fields of an object instance with their values.
 */
class ObjectReferenceFieldTable extends FieldTable {
	private static final long serialVersionUID = 1L;

	// CTOR
	public ObjectReferenceFieldTable(ObjectReference objRef) {
		ObjectReferenceFieldTableModel model = new ObjectReferenceFieldTableModel(objRef); 
		setModel(model);
		// Reordering is off because the model's renderer checks col == 1 against the view column.
		getTableHeader().setReorderingAllowed(false);
		// The model also acts as renderer and shades inherited fields grey.
		setDefaultRenderer(Object.class,model); 
		new ValueRefreshThread(model);
	}
}
