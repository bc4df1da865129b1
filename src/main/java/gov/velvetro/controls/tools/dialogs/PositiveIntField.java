/*
 * Provides a text field that accepts only decimal digits and exchanges its value with the
 * ObjectBuilder framework as an ObjectSpec typed by numberType. Its document strips every other
 * character on insertion, so typed or pasted text never holds a sign.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PositiveIntField extends JTextField implements ObjectBuilderComponent {

  /**
   * Type reported by getComponentValue; setComponentValue(long) and setComponentValue(ObjectSpec)
   * change it, while setComponentValue(int) leaves it as it is.
   */
  Class numberType = Integer.class;

  public PositiveIntField() {
    super(0);
    setText("0");
  }
  public PositiveIntField(int col) {
    super(col);
    setText("0");
  }

  protected Document  createDefaultModel() {
    return new IntDocument();
  }
  class IntDocument extends PlainDocument {
    /**
     * Keeps only '0' through '9' from each insertion; for example, pasting "-1,2a3" inserts "123".
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) {
        return;
      }
      char[] upper = str.toCharArray();
      String newStr = "";
      for(int i=0;i<upper.length;i++) {
        if (upper[i] >= '0' && upper[i] <= '9')
         newStr = newStr + upper[i];
      }
      super.insertString(offs, newStr, a);
    }
  }

  /**
   * Throws NumberFormatException on empty text or on a value above Integer.MAX_VALUE.
   */
  public int intValue() {
    return Integer.parseInt(getText());
  }
  public long longValue() {
    return Long.parseLong(getText());
  }
  public void setComponentValue(int i) {
    setText(Integer.toString(i));
  }
  public void setComponentValue(long i) {
    setText(Long.toString(i));
    numberType = Long.class;
  }

  public static void main(String[] s) {
    JOptionPane.showMessageDialog(null,new IntField());
  }


  public void setComponentValue(ObjectSpec spec) {
    numberType = spec.getObjectType().getClassType();
    setText(spec.getValue());
  }

  public ObjectSpec getComponentValue() {
    try {
      return new ObjectSpec(numberType, getText());
    } catch (Exception e) {
      System.out.println("PositiveIntField: exception = " + e);
      return null;
    }
  }

  /**
   * A String is checked with Integer.parseInt and then passes through the document filter, so "-5"
   * is accepted but shows "5". A Number is truncated by intValue, so 3.9 becomes "3". A null
   * argument, unparsable text and other types return false.
   */
  public boolean setComponentValue(Object object) {
    try {
      if (object instanceof String) {
        String value = (String)object;

        Integer.parseInt(value);	// throws NumberFormatException

        setText(value);
        return true;
      }
      else if (Number.class.isAssignableFrom(object.getClass())) {
        setText(Integer.toString((((Number)object).intValue())));
        return true;
      }
    } catch (Exception e) {}

    return false;
  }
}
