/*
 * Text field that accepts only hexadecimal digits and control characters from the keyboard,
 * right-aligns its text, and converts between that text and an int. processComponentKeyEvent
 * filters key events through isValidKey, getInt parses the text as base 16 and setValue writes
 * upper-case hex.
 */
package gov.velvetro.controls.applications.tevmtn;

import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * JHexField provides a JTextField set to allow numeric hex values.
 */
public class JHexField extends JTextField {

  private static final long serialVersionUID = 1L;

  protected static final int DEFAULT_COLUMNS = 6;

  public JHexField() {
    this(DEFAULT_COLUMNS);
  }

  public JHexField(String s) {
    this(s, DEFAULT_COLUMNS);
  }

  public JHexField(int columns) {
    super(columns);
    this.setHorizontalAlignment(SwingConstants.RIGHT);
  }

  public JHexField(String s, int columns) {
    super(s, columns);
    this.setColumns(columns);
    this.setHorizontalAlignment(SwingConstants.RIGHT);
  }

  protected void processComponentKeyEvent(KeyEvent e) {
    int keyId = e.getID();
    char keyCode = e.getKeyChar();

    // Pressed, released and typed events that fail isValidKey are consumed instead of forwarded,
    // so a key whose char is neither a hex digit nor an ISO control character, including keys
    // reporting KeyEvent.CHAR_UNDEFINED, is dropped; other event ids are not forwarded either.
    switch (keyId) {
      case KeyEvent.KEY_PRESSED: // fall thru

      case KeyEvent.KEY_RELEASED: // fall thru

      case KeyEvent.KEY_TYPED:

        // Only process if it's a valid KEY
        if (this.isValidKey(e)) super.processComponentKeyEvent(e);
        else
          e.consume();
        break;

      default: break;
    }
  }

  public boolean isValidKey(KeyEvent evt) {
    int keyCode = evt.getKeyCode();
    char keyChar = evt.getKeyChar();

    // Both letter cases are accepted; control characters such as backspace pass so basic editing
    // still works.
    if (keyChar == '0' || keyChar == '1' || keyChar == '2' || keyChar == '3'
        || keyChar == '4' || keyChar == '5' || keyChar == '6' || keyChar == '7'
        || keyChar == '8' || keyChar == '9' || keyChar == 'A' || keyChar == 'B'
        || keyChar == 'C' || keyChar == 'D' || keyChar == 'E' || keyChar == 'F'
        || keyChar == 'a' || keyChar == 'b' || keyChar == 'c' || keyChar == 'd'
        || keyChar == 'e' || keyChar == 'f' || Character.isISOControl(keyChar))
      return true;

    return false;
  }

  public int getInt() {
    // Parsing as long and casting keeps the low 32 bits, so FFFFFFFF gives -1, matching what
    // setValue writes for -1; empty or non-hex text throws NumberFormatException.
    return (int) Long.parseLong(this.getText(), 16);
  }

  public void setValue(int value) {
    this.setText(Integer.toHexString(value).toUpperCase());
  }

  /**
   * A simple JFrame to demonstrate the JHexField
   */
  public static void main(String[] args) throws ParseException {

    JFrame frame = new JFrame("JHexField");
    frame.addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });

    // Set up the components
    frame.getContentPane().setLayout(new PackedGridLayout(1, 2));
    frame.getContentPane().add(new JLabel("Try the HexField:"));
    frame.getContentPane().add(new JHexField(4));

    frame.pack();
    frame.setVisible(true);
  }
} // end JHexField
