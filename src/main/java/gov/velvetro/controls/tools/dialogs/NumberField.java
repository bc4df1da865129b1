package gov.velvetro.controls.tools.dialogs;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for a number. Like PositiveNumberField, but '-' is kept too,
 * so the value and its exponent can be negative.
 */
public class NumberField extends JTextField {

  public NumberField() {
    super();
    setText("0");
  }
  public NumberField(int col) {
    super(col);
    setText("0");
  }

  protected Document  createDefaultModel() {
    return new NumberDocument();
  }

  static class NumberDocument extends PlainDocument {

    /**
     * Only characters are filtered, not format: "1-2" can be entered and later makes the parse
     * methods throw NumberFormatException.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;

      char[] upper = str.toCharArray();
      String newStr = "";

      for (int i=0; i<upper.length; i++) {
        if ( (upper[i] >= '0' && upper[i] <= '9')
             || upper[i] == '.' || upper[i] == 'e' || upper[i] == 'E'
             || upper[i] == '+' || upper[i] == '-')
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
}
