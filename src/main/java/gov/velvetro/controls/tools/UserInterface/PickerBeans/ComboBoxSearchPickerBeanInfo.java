/*
 * Supplies bean metadata for ComboBoxSearchPicker so that builder tools see a reduced property
 * list. That list holds a hidden Layout plus MaximumRowCount, ForceUpperCase and AcnetDeviceList,
 * each bound to named accessor methods. Properties of the parent JComboBox are offered through the
 * additional bean info.
 */
package gov.velvetro.controls.tools.UserInterface.PickerBeans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
* This class can be used by beans based on the
* PickerBeans.ComboboxSearchPicker class to expose a reduced set of
* their features.
**/
public class ComboBoxSearchPickerBeanInfo extends SimpleBeanInfo
{
    private final Class beanClass = ComboBoxSearchPicker.class;

    public BeanInfo[] getAdditionalBeanInfo()
    {
	try
	{
	    BeanInfo result[] = new BeanInfo[1];

	    // Introspects the superclass, JComboBox, so that the Introspector merges its descriptors
	    // with the ones given here.
	    result[0] = 
		java.beans.Introspector.getBeanInfo(beanClass.getSuperclass());

	    return result;
	}
	catch(java.beans.IntrospectionException exc)
	{
	    // Introspection failures are rethrown unchecked as Error, because these overridden methods
	    // declare no checked exceptions.
	    throw new Error(exc.toString());
	}
    }

    public BeanDescriptor getBeanDescriptor()
    {
	return new BeanDescriptor(beanClass);
    }

    public java.awt.Image getIcon(int iconKind)
    {
	return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
	try
	{
	    PropertyDescriptor layout =
		new PropertyDescriptor("Layout", beanClass,
			    "getLayout", "setLayout");

	    layout.setHidden(true);

	    PropertyDescriptor mrc = new PropertyDescriptor("MaximumRowCount", beanClass,
							   "getMaximumRowCount",
							   "setMaximumRowCount");
	    PropertyDescriptor fouc = new PropertyDescriptor("ForceUpperCase", beanClass,
										   "getForceUpperCase",
										   "setForceUpperCase");
	    // The read method uses the is prefix instead of get, so it is named explicitly here.
	    PropertyDescriptor isAcnetDeviceList = new PropertyDescriptor("AcnetDeviceList", beanClass,
										   "isAcnetDeviceList",
									   "setAcnetDeviceList");

	    return new PropertyDescriptor[] {layout, mrc, fouc, isAcnetDeviceList};
	}
	catch(java.beans.IntrospectionException exc)
	{
	    throw new Error(exc.toString());
	}
    }
}
