/*
 * Wraps a JTextField in a panel for editing one device name. The inner field normalizes its
 * initial text and installs an AcnetDeviceDocumentFilter on its document. The outer panel exposes
 * that document, writes a DeviceName into it and parses it back. getDeviceName turns a parse
 * failure into a RuntimeException, so callers check isValidDeviceName first.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class AcnetDeviceTextField extends JPanel {
  static final long serialVersionUID = 7034450469023801070L;
  private final AcnetDeviceTextFieldImpl textField;

  public AcnetDeviceTextField() {
    this((String) null);
  }

  public AcnetDeviceTextField(final int columns) {
    this((String) null, columns);
  }

  public AcnetDeviceTextField(final String text) {
    // A field with no column count defaults to 10 columns.
    this(text, 10);
  }

  public AcnetDeviceTextField(final String text, final int columns) {
    super(new BorderLayout());

    textField = new AcnetDeviceTextFieldImpl(text, columns);

    add(textField);
  }

  public Document getDocument() {
    return textField.getDocument();
  }

  public void setText(final DeviceName deviceName) {
    // Null clears the field.
    textField.setText(deviceName == null ? "" : deviceName.toString());
  }

  public String getRawText() {
    return textField.getText();
  }

  /**
   * Empty text yields null; text that does not parse raises a RuntimeException wrapping
   * DeviceName.CannotParseException.
   */
  public DeviceName getDeviceName() {
    try {
      return textField.getDeviceName();
    } catch (DeviceName.CannotParseException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean isValidDeviceName() {
    return textField.isValidDeviceName();
  }

  private static class AcnetDeviceTextFieldImpl extends JTextField {
    static final long serialVersionUID = 1665221515446952852L;

    public AcnetDeviceTextFieldImpl() {
      this((String) null);
    }

    public AcnetDeviceTextFieldImpl(final int columns) {
      this((String) null, columns);
    }

    public AcnetDeviceTextFieldImpl(final String text) {
      this(text, 10);
    }

    public AcnetDeviceTextFieldImpl(final String text, final int columns) {

      // Initial text is trimmed, upper-cased and has ';' replaced by ':'; for example, " m;abc "
      // becomes "M:ABC".
      super(text == null ? null : text.trim().toUpperCase().replace(';', ':'), columns);

      MaxLengthDocumentFilter filter = new AcnetDeviceDocumentFilter();

      // super has already set the text before the filter is attached, so the filter's length limit
      // is checked here by hand on the trimmed text.
      if ((text != null) && (text.trim().length() > filter.getMaxLength())) { throw new IllegalArgumentException("Initial string too long"); }

      ((AbstractDocument) getDocument()).setDocumentFilter(filter);
    }

    public DeviceName getDeviceName() throws DeviceName.CannotParseException {
      String name = getText();

      // Empty text returns null instead of being parsed.
      return name == null || name.length() == 0 ? null : new DeviceName(getText());
    }


    public boolean isValidDeviceName() {
      return DeviceName.isValidName(getText());
    }
  }
}
