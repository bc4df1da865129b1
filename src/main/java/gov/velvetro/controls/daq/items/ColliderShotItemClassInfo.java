/*
 * Describes a four-boolean ColliderShotItem constructor to the ObjectBuilder ClassInfo machinery.
 * A method named after the target class returns a ConstructorDescriptor holding a signature
 * string, an empty description and one ParameterDescriptor per boolean, each with a name, a short
 * text and null as its third argument.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class ColliderShotItemClassInfo
extends ClassInfo
{
    public ColliderShotItemClassInfo()
    {
    }

    /**
     * The four boolean arguments are never read; the descriptor is the same for every call. Each
     * parameter name string ends with a space, as written.
     */
    public ConstructorDescriptor ColliderShotItem(boolean isTest, boolean oneShot, boolean doScalars, boolean doSnaps)
    {
        ConstructorDescriptor cd = new ConstructorDescriptor
        (
            "ColliderShotItem(boolean,  boolean,  boolean, boolean)",
            "",
            new ParameterDescriptor[]
            {
                new ParameterDescriptor
                (
                    "isTest ",
                    "under test when true",
                    null
                ),
                new ParameterDescriptor
                (
                    "oneShot ",
                    "One case only when true",
                    null
                ),
                new ParameterDescriptor
                (
                    "doScalars ",
                    "doScalars when true",
                    null
                ),
                new ParameterDescriptor
                (
                    "doSnaps ",
                    "doSnaps when true",
                    null
                ),				}
        );
        return cd;
    }
}
