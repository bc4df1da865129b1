package gov.velvetro.controls.tools.dialogs;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for an integer. Like PositiveIntField, but a '-' sign is kept
 * when it is the first character.
 */
public class IntField extends JTextField {

  public IntField() {
    super(0);
    setText("0");
  }
  public IntField(int col) {
    super(col);
    setText("0");
  }

  protected Document  createDefaultModel() {
    return new IntDocument();
  }
  static class IntDocument extends PlainDocument {
    /**
     * Keeps digits anywhere and '-' only at offset 0, e.g. "-12a3" is stored as "-123".
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) {
        return;
      }
      char[] upper = str.toCharArray();
      String newStr = "";
      for(int i=0;i<upper.length;i++) {
        if ((upper[i] >= '0' && upper[i] <= '9')
            || (upper[i] == '-' && offs + newStr.length() == 0 && !getText(0, getLength()).startsWith("-")))
         newStr = newStr + upper[i];
      }
      super.insertString(offs, newStr, a);
    }
  }

  /**
   * Empty text, a lone '-', or digits beyond int range make parseInt throw NumberFormatException.
   */
  public int intValue() {
    return Integer.parseInt(getText());
  }
  public long longValue() {
    return Long.parseLong(getText());
  }

  public static void main(String[] s) {
    JOptionPane.showMessageDialog(null,new IntField());
  }
}
