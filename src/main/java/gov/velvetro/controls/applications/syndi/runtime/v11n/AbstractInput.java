/*
 * Shared constants for input controls: one border instance and right-aligned text.
 */
package gov.velvetro.controls.applications.syndi.runtime.v11n;

import gov.velvetro.controls.applications.syndi.runtime.RuntimeControl;

import javax.swing.SwingConstants;
import javax.swing.border.Border;

public interface AbstractInput extends RuntimeControl {

    public static final Border BORDER = new InputBorder();
	
	public static final int TEXT_HORIZONTAL_ALIGNMENT = SwingConstants.RIGHT;
	
}
