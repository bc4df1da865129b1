/*
 * A red-bordered label with red text that stands in for a value of an undefined type. It shows a
 * spec's type name and hands back a new spec of that type with no value.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

class ObjectBuilderUndefinedComponent
extends JLabel 
implements ObjectBuilderComponent {
	
	private static final long serialVersionUID = 1L;
	ClassDescriptor objType;
	
	public ObjectBuilderUndefinedComponent(String title){
		super(title);
		setBorder(new LineBorder(Color.red));
		setForeground(Color.red);
	}
	
	public void setComponentValue(ObjectSpec valueSpec){
		objType = valueSpec.getObjectType();
		setText(objType.getName());
	}
	
	public boolean setComponentValue(Object valueModel){ return false; }
	
	/**
	 * If setComponentValue(ObjectSpec) has not been called yet, objType is still null, so the
	 * returned spec has a null type.
	 */
	public ObjectSpec getComponentValue(){
		return new ObjectSpec(objType);
	}
}
