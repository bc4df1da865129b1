/*
 * Builds a table over every field a class type has. One ClassFieldTableModel serves as both the
 * data model and the default renderer, and a ValueRefreshThread is constructed with it.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ClassType;

class ClassFieldTable extends FieldTable {
	private static final long serialVersionUID = 1L;

	// CTOR
	public ClassFieldTable(ClassType classType) {
		ClassFieldTableModel classFieldTableModel = new ClassFieldTableModel(classType);
		setModel(classFieldTableModel);
		getTableHeader().setReorderingAllowed(false);
		setDefaultRenderer(Object.class,classFieldTableModel);
		new ValueRefreshThread(classFieldTableModel);
	}
}
