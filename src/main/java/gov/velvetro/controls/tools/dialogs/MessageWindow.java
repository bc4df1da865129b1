/*
 * Shows a read-only log of error messages in red monospaced text inside a scroll pane that fills
 * the panel. Clicking the log picks out the word under the pointer and passes it to showError.
 * showError turns that word into an ACNET error code and shows a dialog with the code's short and
 * verbose text. The dialog's parent is the nearest enclosing Frame, which getFrame finds and then
 * caches.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.acnet.AcnetError;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessageWindow extends JPanel {

  public static void pln(String s) {
    System.out.println(s);
  }

  public void append(String s) {
    mess.append(s);
    // Puts the caret on the last character so the scroll pane keeps the newest text in view.
    mess.setCaretPosition(mess.getText().length() - 1);
  }

  JScrollPane jScrollPane1 = new JScrollPane();

  GridBagLayout gridBagLayout1 = new GridBagLayout();

  JTextArea mess = new JTextArea();

  Frame frame = null;

  public MessageWindow() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    mess.setText("Error messages:");
    mess.setForeground(Color.red);
    mess.setEditable(false);
    mess.setFont(new Font("Monospaced", 1, 12));
    mess.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        mess_mouseClicked(e);
      }
    });
    this.add(jScrollPane1, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(mess, null);
  }

  /**
   * Shows a dialog describing the ACNET error given as text
   */
  public static void showError(Frame f, String err) {
    try {
      // A word that cannot be turned into a code is only printed to standard output; no dialog is
      // shown.
      int e = AcnetError.textToErrorCode(err);
      showError(f, e);
    } catch (Exception e) {
      pln("" + e);
    }
  }

  /**
   * Shows a dialog describing the ACNET error code; 0 shows nothing
   */
  public static void showError(Frame f, int e) {
    if (e != 0) {
      String s = null;
      try {
        s = AcnetError.errorCodeToText(e) + ":\n" + AcnetError.errorCodeToVerboseText(e);
      } catch (IllegalArgumentException ie) {
        return;
      } catch (Exception ie) {
        pln("" + ie);
        return;
      }
      JScrollPane sp = new JScrollPane();
      JTextArea jta = new JTextArea();
      sp.getViewport().add(jta);
      jta.setText(s);
      jta.setColumns(30);
      jta.setEditable(false);
      // Sets about one row per 30 characters, capped at 10 rows; for example, 95 characters gives
      // 95/30+1 = 4 rows.
      int l = s.length() / 30 + 1;
      l = l > 10 ? 10 : l;
      jta.setRows(l);
      jta.setWrapStyleWord(true);
      jta.setLineWrap(true);
      JOptionPane.showMessageDialog(f, sp, "Error description",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  public Frame getFrame() {
    // The first Frame found is kept and returned from then on, even if the panel is later moved to
    // another window.
    if (frame != null) return frame;
    Component f = this;
    while (f != null) {
      if (f instanceof Frame) break;
      f = f.getParent();
    }
    if (f != null) frame = (Frame) f;
    return frame;
  }

  void mess_mouseClicked(MouseEvent e) {
    Point p = e.getPoint();
    int ix = mess.viewToModel(p);
    String s = getWord(mess.getText(), ix);
    if (s != null) showError(getFrame(), s);
  }

  public static String getWord(String text, int pos) {
    if (text == null || text.length() <= pos) return null;
    char[] bounads = {' ', ',', '\t', ';', '\n', '.' };
    int len = text.length();
    int start = 0;
    if (pos >= len) return null;
    // For each delimiter, the end is pulled back to its nearest occurrence at or after pos, and
    // the start is moved up to its nearest occurrence at or before pos. For example, with "x
    // DIO_NOATT, y" and pos 4, the comma sets the end to 11, the space sets the start to 1, and
    // the result is "DIO_NOATT".
    for (int i = 0; i < bounads.length; i++) {
      int e = text.indexOf(bounads[i], pos);
      if (e != -1) {
        if (e < len) len = e;
      }
      e = text.lastIndexOf(bounads[i], pos);
      if (e != -1) {
        if (e > start) start = e;
      }
    }
    if (start != 0) ++start;
    // Happens when pos itself is on a delimiter: the end becomes pos and the start becomes pos+1.
    if (start > len) return null;
    return text.substring(start, len);
  }
}
