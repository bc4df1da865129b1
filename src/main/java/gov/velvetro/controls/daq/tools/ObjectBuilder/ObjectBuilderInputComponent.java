/*
 * Edits a value spec as free text, keeping the spec's type so the returned spec can carry the
 * typed text.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import javax.swing.JTextField;

/**
 * UI Component class for string class-based input
 * 
 *
 */
class ObjectBuilderInputComponent extends JTextField implements ObjectBuilderComponent {
	private static final long serialVersionUID = 1L;
	ClassDescriptor objType = null;


	public void setComponentValue(ObjectSpec cd) {
		objType = cd.getObjectType();
		// A spec without a value leaves the current text as it is.
		if (cd.hasValue()) 
			setText(cd.getValue());	
	}


	public boolean setComponentValue(Object obj) {
		return false;
	}
	

	public ObjectSpec getComponentValue() {
		// Blank text for a numeric type later becomes 0 in ObjectBuilder.
		return new ObjectSpec(objType, getText(), null);
	}
}
