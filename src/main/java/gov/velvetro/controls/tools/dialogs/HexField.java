package gov.velvetro.controls.tools.dialogs;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for a hexadecimal integer. Like IntField, but keeps hex digits, and an "0x"
 * prefix when it stands at the start, e.g. "0x1F".
 */
public class HexField extends JTextField {

  public HexField() {
    super(0);
    setText("0x0");
  }
  public HexField(int col) {
    super(col);
    setText("0x0");
  }

  protected Document  createDefaultModel() {
    return new HexDocument();
  }
  static class HexDocument extends PlainDocument {
    /**
     * Keeps hex digits anywhere, and 'x' or 'X' only right after a leading '0',
     * e.g. "0x1g2" is stored as "0x12".
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) {
        return;
      }
      char[] chars = str.toCharArray();
      String newStr = "";
      for(int i=0;i<chars.length;i++) {
        int at = offs + newStr.length();
        String before = getText(0, offs) + newStr;
        if (Character.digit(chars[i], 16) >= 0
            || ((chars[i] == 'x' || chars[i] == 'X') && at == 1 && before.equals("0")
                && getText(0, getLength()).indexOf('x') < 0 && getText(0, getLength()).indexOf('X') < 0))
         newStr = newStr + chars[i];
      }
      super.insertString(offs, newStr, a);
    }
  }

  /**
   * The text without its "0x" prefix.
   */
  private String digits() {
    String s = getText().trim();
    if (s.startsWith("0x") || s.startsWith("0X"))
      s = s.substring(2);
    return s;
  }

  /**
   * Parsed as long and then narrowed, so "0xFFFFFFFF" gives -1. Empty text or "0x" alone
   * makes parseLong throw NumberFormatException.
   */
  public int intValue() {
    return (int) Long.parseLong(digits(), 16);
  }
  public long longValue() {
    return Long.parseLong(digits(), 16);
  }

  /** Shows the value as "0x" and upper case hex digits. */
  public void setValue(int value) {
    setText("0x" + Integer.toHexString(value).toUpperCase());
  }

  public static void main(String[] s) {
    JOptionPane.showMessageDialog(null,new HexField());
  }
}
