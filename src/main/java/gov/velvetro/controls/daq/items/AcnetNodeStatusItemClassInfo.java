package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

/**
 * AcnetNodeStatusItemClassInfo is the class information file for the
 * ObjectBuilder.  It is needed in order for the GUI to properly 
 * build this object.
 * <p>
 * The <i>ParameterName</i> values are short form labels for the arguments
 * that should be understandable by general users.
 * The <i>ParameterDescription</i> values are more verbose forms for the
 * arguments that will be consumed by more sophisticated users.
 */

public class AcnetNodeStatusItemClassInfo extends ClassInfo {
    /**
     * Define the constructors associated with this object for the GUI.
     * @return a ConstructorDescriptor which provides information sufficient to
     *  allow the GUI to build the data acquisition
     */
    public ConstructorDescriptor AcnetNodeStatusItem(boolean operationalFrontEnds,
            boolean testFrontEnds, boolean operationalEngines) {
        // The signature string names the three boolean arguments. There is one ParameterDescriptor
        // per argument, in the same order as the constructor.
        return new ConstructorDescriptor("AcnetNodeStatusItem(boolean,  boolean,  boolean)", "",
                new ParameterDescriptor[] {
                new ParameterDescriptor("Operational Front Ends ", "Operational front ends", null),
                new ParameterDescriptor("Test Front Ends ", "Test front ends", null),
                new ParameterDescriptor("Operational Engines ", "Operational engines", null),
                });
    }
}
