/*
 * Text field for device names, with editing governed by an ACNETDeviceDocument and a width of 16
 * columns, that can also be filled from a Device.
 */
package gov.velvetro.controls.base.util;

import javax.swing.JTextField;

public class AcnetDeviceTextField extends JTextField {

    static final long serialVersionUID = -4052237636759458655L;

    public AcnetDeviceTextField() {
        this ((String)null);
    }

    public AcnetDeviceTextField(String text) {
        super(new ACNETDeviceDocument(), text, 16);
        // Only the trimmed initial text is checked against ACNETDeviceDocument.MAX_LENGTH.
        if ((text != null) && (text.trim().length() > ACNETDeviceDocument.MAX_LENGTH)) {
            throw new IllegalArgumentException("Initial string too long");
        }
    }


    /**
     * Reads dev.name directly, so dev must not be null.
     */
    public AcnetDeviceTextField(Device dev) {
        this(dev.name);
    }


    /**
     * A null device clears the field instead of failing.
     */
    public void setText(Device dev) {
        setText(dev == null ? "" : dev.name);
    }
}
