/*
 * Provides a text field for non-negative numbers whose document keeps only digits, '.', 'e', 'E'
 * and '+'. It reports its value to the ObjectBuilder framework as an ObjectSpec typed by
 * valueType. The setValue and setComponentValue methods set the text and record the matching type
 * descriptor, which defaults to the int descriptor.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassDescriptorFactory;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import java.math.BigDecimal;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PositiveNumberField extends JTextField implements ObjectBuilderComponent {

  ClassDescriptor valueType = ClassDescriptorFactory.getClassDescriptor(Integer.TYPE);

  public PositiveNumberField() {
    super();
    setText("0");
  }
  public PositiveNumberField(int col) {
    super(col);
    setText("0");
  }

  /**
   * Calls this(col) first so the text is "0", then replaces the default int descriptor with the
   * one for type.
   */
  public PositiveNumberField(Class type, int col) {
    this(col);

    valueType = ClassDescriptorFactory.getClassDescriptor(type);
  }

  protected Document  createDefaultModel() {
    return new NumberDocument();
  }

  static class NumberDocument extends PlainDocument {

    /**
     * '-' is dropped, so typing "2e-3" yields "2e3". The filter does not check order, so text such
     * as "1.2.3" can remain and make the parse methods throw NumberFormatException.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;

      char[] upper = str.toCharArray();
      String newStr = "";

      for (int i=0; i<upper.length; i++) {
        if ( (upper[i] >= '0' && upper[i] <= '9')
        	||
             upper[i] == '.' || upper[i] == 'e' || upper[i] == 'E' ||
             upper[i] == '+')
        {
          newStr = newStr + upper[i];
        }
      }
      super.insertString(offs, newStr, a);
    }

  }

  public int intValue() {
    return Integer.parseInt(getText());
  }
  public long longValue() {
    return Long.parseLong(getText());
  }
  public double doubleValue() {
    return Double.parseDouble(getText());
  }

  public static void main(String[] s) {
    JOptionPane.showMessageDialog(null,new NumberField());
  }

  /**
   * The text is set before the descriptor lookup, and a failed lookup is ignored, leaving the
   * previous valueType.
   */
  public void setValue(int i) {
    setText(String.valueOf(i));
    try {
      valueType = ClassDescriptorFactory.getClassDescriptor(Integer.TYPE);
    }catch(Exception e) {}
  }

  public void setValue(long i) {
    setText(String.valueOf(i));
    try {
      valueType = ClassDescriptorFactory.getClassDescriptor(Long.TYPE);
    }catch(Exception e) {}
  }

  public void setValue(double i) {
    // The minus sign is stripped on display, e.g. -1.5 shows as "1.5". A negative exponent is
    // written out in plain notation, e.g. 1.0E-5 shows as "0.000010".
    String text = String.valueOf(i);
    if (text.contains("E-")) text = new BigDecimal(text).toPlainString();
    setText(text);
    try {
      valueType = ClassDescriptorFactory.getClassDescriptor(Double.TYPE);
    }catch(Exception e) {}
  }


  // begin ObjectBuilderComponent interface implementation

  public void setComponentValue(ObjectSpec spec) {
    valueType = spec.getObjectType();
    setText(spec.getValue());
  }

  public ObjectSpec getComponentValue() {
    try {
      return new ObjectSpec(valueType, getText());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The type comes from the runtime class, so an Integer argument maps to the descriptor for
   * Integer.class rather than the primitive int used by setValue(int). The text then passes
   * through the document filter, so -7 shows "7". A null argument throws inside the try and
   * returns false with the text unchanged.
   */
  public boolean setComponentValue(Object object) {
    try {
      valueType =
	ClassDescriptorFactory.getClassDescriptor(object.getClass());
      setText(object.toString());
    } catch (Exception e) {
      return false;
    }
    return true;
  }

}
