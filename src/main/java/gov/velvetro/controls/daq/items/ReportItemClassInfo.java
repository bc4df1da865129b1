/*
 * Gives the object builder a descriptor for a one-argument constructor named "ReportDataItem(int
 * id)", describing its single id parameter.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class ReportItemClassInfo extends ClassInfo
{
  /**
   * The id argument is not used; the descriptor is the same for every call.
   */
  public ConstructorDescriptor ReportDataItem(int id)
  {
    return new ConstructorDescriptor(
          "ReportDataItem(int id)"
        , ""
        ,new ParameterDescriptor[]
         {
           new ParameterDescriptor(
               "The DataItem ID "
             , "the DataItem id",null)
         }
         );
  }
	
}
