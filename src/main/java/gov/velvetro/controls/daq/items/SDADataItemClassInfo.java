/*
 * Gives the object builder a descriptor for a four-boolean SDADataItem constructor, with one
 * parameter description each for isTest, oneShot, doScalars and doSnaps.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class SDADataItemClassInfo extends ClassInfo
{
  /**
   * The arguments are ignored. The four ParameterDescriptors follow the order in the signature
   * string, so any change to one must be matched in the other.
   */
  public ConstructorDescriptor SDADataItem(boolean isTest, boolean oneShot, boolean doScalars, boolean doSnaps)
  {
    return new ConstructorDescriptor(
          "SDADataItem(boolean,  boolean,  boolean, boolean)"
        , ""
        ,new ParameterDescriptor[]
         {
           new ParameterDescriptor(
               "isTest "
             , "under test when true" ,null)
          ,new ParameterDescriptor(
               "oneShot "
             , "One case only when true" ,null)
          ,new ParameterDescriptor(
               "doScalars "
             , "doScalars when true" ,null)
          ,new ParameterDescriptor(
               "doSnaps "
             , "doSnaps when true" , null)
         }
         );
  }
	
}
