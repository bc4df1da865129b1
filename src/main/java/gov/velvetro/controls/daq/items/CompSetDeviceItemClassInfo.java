/*
 * Tells the object builder how to construct a CompSetDeviceItem from one string and which Swing
 * component lets a user compose that string.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

public class CompSetDeviceItemClassInfo
    extends ClassInfo {

    /**
     * Describes one string parameter; its tool text gives the expected
     * "Name=Expression;Units;Description" form.
     */
    public ConstructorDescriptor CompSetDeviceItem(String nameEqExpr) {
        return new ConstructorDescriptor(
                "CompDeviceItem(String   nameEqExpr)",  // constructor prototype 
                "", // reserved param
                new ParameterDescriptor[] { 
                        new ParameterDescriptor(
                                "nameEqExpr" , // parameter name
                                "Name=Expression;Units;Description" ,  // tool text
                                null )
                }
        );
    }

    /**
     * Returns a new panel on each call.
     */
    public JComponent createCompSetDeviceItemPickerComponent() {
        return new CompSetDeviceItemPanel();
    }
}
