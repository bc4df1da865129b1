/*
 * Describes CompDeviceItem to the ObjectBuilder tools: it gives a descriptor for the item's
 * single-string constructor, whose parameter nameEqExpr takes the
 * "Name=Expression;Units;Description" text the item parses, and a factory for a
 * CompDeviceItemPanel picker.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

/**
 * Each call builds a new descriptor or a new panel; nothing is cached between calls.
 */
public class CompDeviceItemClassInfo extends ClassInfo 
  {
  
    /** constructor to build from Name=Expression pair
     * @param nameEqExpr
     *   "Name=Expression;Units;Description" specifier */
    public ConstructorDescriptor
      CompDeviceItem(String nameEqExpr) 
      { return new ConstructorDescriptor
          ( "CompDeviceItem(String   nameEqExpr)"
          , ""
          , new ParameterDescriptor[]
              { new ParameterDescriptor
                  ( "nameEqExpr"
                  , "Name=Expression;Units;Description"
                  , null
                  )
              }
          );
      }
    
    /** Visual component
     * @return JComponent 
     *   to use for visual component. */
    public JComponent 
      createCompDeviceItemPickerComponent()
      { return new CompDeviceItemPanel(); }
  
  }
