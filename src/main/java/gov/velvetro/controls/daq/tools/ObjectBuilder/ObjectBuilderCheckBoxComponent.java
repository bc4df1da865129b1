/*
 * Shows a boolean spec as a check box and returns its state as the text true or false.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import javax.swing.JCheckBox;

class ObjectBuilderCheckBoxComponent extends JCheckBox  implements ObjectBuilderComponent {
	private static final long serialVersionUID = 1L;

	ClassDescriptor objType;
	
	
	public void setComponentValue(ObjectSpec cd) {
		objType = cd.getObjectType();
		// Text other than true in any letter case, null included, leaves the box cleared.
		setSelected(new Boolean(cd.getValue()).booleanValue());
	}

	public boolean setComponentValue(Object obj) {
		return false;
	}
	
	public ObjectSpec getComponentValue()  {
		return new ObjectSpec(objType, isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), null);
	}
}
