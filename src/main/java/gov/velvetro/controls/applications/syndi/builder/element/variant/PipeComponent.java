/*
 * An invisible builder component that reports its type as DATA_PIPE. It passes its own fixed
 * background colour to InvisibleComponent through the constructor.
 */
package gov.velvetro.controls.applications.syndi.builder.element.variant;

import gov.velvetro.controls.applications.syndi.builder.element.ComponentType;

import java.awt.Color;

public class PipeComponent extends InvisibleComponent {
    private static final Color BACKGROUND_COLOR = new Color(0xccffcc);
        
    public PipeComponent () {
        super(BACKGROUND_COLOR);
    }

    @Override
    public ComponentType getType() {
        return ComponentType.DATA_PIPE;
    }
}
