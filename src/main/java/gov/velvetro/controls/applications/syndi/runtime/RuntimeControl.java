package gov.velvetro.controls.applications.syndi.runtime;

import java.awt.Color;

/**
 * A runtime component whose ability to change live values can be switched off.
 */
public interface RuntimeControl extends RuntimeComponent {
    /**
     * Color to be used when rendering the disabled cross of a setting component.
     */
    Color DISABLED_CROSS_COLOR = Color.GRAY;

    /** Enables or disables settings through this control. */
    void setSettingEnabled(boolean enabled);
}
