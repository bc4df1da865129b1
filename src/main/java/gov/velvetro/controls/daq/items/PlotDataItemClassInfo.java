/*
 * Describes the PlotDataItem(int) constructor to ObjectBuilder. The method named after the class
 * ignores its argument and returns a descriptor with one parameter entry.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class PlotDataItemClassInfo extends ClassInfo
{
	public PlotDataItemClassInfo()
	{   
		super();
	}

	public ConstructorDescriptor PlotDataItem( int itemID)
	{
		return(
			new ConstructorDescriptor(
				"PlotDataItem(int id)",
				 "",
					new ParameterDescriptor[]
					{
							new ParameterDescriptor(
						"The DataItem ID ",
						"the DataItem id",
						null
						)
					}
		));
	}
}
