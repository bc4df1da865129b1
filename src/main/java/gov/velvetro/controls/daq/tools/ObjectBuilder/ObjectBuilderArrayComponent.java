/*
 * Edits an array as a list whose entries use the element class, while the built spec carries the
 * array type.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

public class ObjectBuilderArrayComponent extends MultiObjectSelectionPanel {
    private static final long serialVersionUID = 1L;

    public ObjectBuilderArrayComponent(Class cls) throws ClassNotFoundException {
	super(cls.getComponentType().getName());
	objType = ClassDescriptorFactory.getClassDescriptor(cls);
    }
}
