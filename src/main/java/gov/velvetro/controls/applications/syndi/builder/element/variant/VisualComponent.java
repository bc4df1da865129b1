/*
 * A GenericComponent that only changes getType, which reports VISUAL, so code branching on the
 * type treats it as a visual element.
 */
package gov.velvetro.controls.applications.syndi.builder.element.variant;

import gov.velvetro.controls.applications.syndi.builder.element.ComponentType;
import gov.velvetro.controls.applications.syndi.builder.element.GenericComponent;

public class VisualComponent extends  GenericComponent {
    @Override
    public ComponentType getType() {
        return ComponentType.VISUAL;
    }
}
