/*
 * Describes to the object builder the DaqDataItem constructor taking one int, through a method
 * named after that constructor which returns its descriptor.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class DaqDataItemClassInfo extends ClassInfo
{
   public DaqDataItemClassInfo()
   {
   }

   /** Basic constructor for subclasses.
    * 
    * @param id The DataItem specific ID
    */ 
   public ConstructorDescriptor DaqDataItem(int id)
   {
      // Unlike the compound item descriptors, no name of a component-creating method is given for
      // the single parameter.
      return new ConstructorDescriptor("DaqDataItem(int id)", "", new ParameterDescriptor[] { new ParameterDescriptor(
            "The DataItem ID ", "the DataItem id", null), });
   }
  
}
