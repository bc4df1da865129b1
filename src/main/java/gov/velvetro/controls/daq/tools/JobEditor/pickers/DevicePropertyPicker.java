/*
 * A searchable combo box that lists the names from AcceleratorObject.getPropertyNames. A spec's
 * int value selects the entry at that position. The value read back pairs the chosen name with the
 * index AcceleratorObject gives for it. The Object form of setComponentValue is not supported and
 * returns false.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

/**
 * Picker component for a device property.
 *
 */
public class DevicePropertyPicker      extends ComboBoxSearchPicker
                                       implements ObjectBuilderComponent
{
private static final long serialVersionUID = 1L;
 
public DevicePropertyPicker() 
{
  super();
  setMaximumRowCount( 10 );
  setItems(AcceleratorObject.getPropertyNames());
}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent#setComponentValue(gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec)
 */
public void setComponentValue(ObjectSpec spec)
{
  // Selects by list position; any failure clears the selection instead of leaving the old one.
  try
  {
    setSelectedIndex(spec.getIntValue());
  }
  catch ( Exception e ) { setSelectedIndex(-1); }
}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent#setComponentValue(java.lang.Object)
 */
public boolean setComponentValue(Object obj)
{
  return false;
}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent#getComponentValue()
 */
public ObjectSpec getComponentValue()
{
  // Any failure in the lookup or in building the spec yields null.
  try
  {
    String propertyName = ( String)getSelectedItem();
    int index = AcceleratorObject.getPropertyIndex(propertyName);
    return new ObjectSpec(index,propertyName);
  }
  catch ( Exception e ) { return null; }
}
}
