/*
 * Static helpers for modal input: two show a JTable in a dialog with only an OK button, and three
 * prompt for a double, an integer or a string through JOptionPane. Each call blocks until the user
 * closes the dialog. The number prompts repeat until the text parses, logging each bad entry to
 * the message window if one is given, and return null on cancel; the string prompt returns an
 * empty string on cancel and cuts the answer to a maximum length.
 */
package gov.velvetro.controls.applications.linacWireScan;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class InputDialogUtility {


  /**
   * Adds the table and its header directly rather than in a scroll pane, so the header is placed
   * at the top by hand and there is no scrolling.
   */
  public static void createJTableDialog(Frame frame, JTable table, String title, Dimension size) {

    final JDialog dialog;

    dialog = new JDialog(frame, title, true /* modal */);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    dialog.setSize(size);
    dialog.setBackground(Color.white);
    dialog.getContentPane().setLayout(new BorderLayout());

    table.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight() - 20));
    table.setBackground(Color.white);
    dialog.getContentPane().add(table, BorderLayout.CENTER);
    dialog.getContentPane().add(table.getTableHeader(), BorderLayout.NORTH);


    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    JPanel panel = new WhiteJPanel();
    panel.add(okButton);
    dialog.getContentPane().add(panel, BorderLayout.SOUTH);

    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }


  /**
   * autoResizeFlag true fits columns to a viewport 10 pixels narrower and 50 shorter than size;
   * false keeps column widths and lets the scroll pane scroll horizontally.
   */
  public static void createJTableDialogScrollPane(Frame frame, JTable table, String title, Dimension size, boolean autoResizeFlag) {

    final JDialog dialog;

    dialog = new JDialog(frame, title, true /* modal */);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    dialog.setSize(size);
    dialog.getContentPane().setLayout(new BorderLayout());

    JScrollPane jsp = new JScrollPane(table);
    if (autoResizeFlag) {
      Dimension d = new Dimension();
      d.setSize(size.getWidth() - 10, size.getHeight() - 50);
      table.setPreferredScrollableViewportSize(d);
    }
    else {
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    dialog.getContentPane().add(jsp, BorderLayout.CENTER);

    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    JPanel panel = new WhiteJPanel();

    panel.add(okButton);


    dialog.getContentPane().add(panel, BorderLayout.SOUTH);

    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);

  }


  /**
   * specVal is shown as the initial text; for example, entering 2.5e3 returns 2500.0, entering abc
   * logs Bad Number: abc and asks again, and Cancel returns null.
   */
  public static Double createDoubleDialog(Component parent, String s, String label,
                                          Double specVal,
                                          gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow messageWindow) {
    String in;
    double val = 0.0;
    boolean flag = true;

    while (flag) {
      in = (String) JOptionPane.showInputDialog(
          parent, s, label,
          JOptionPane.QUESTION_MESSAGE, null,
          null, specVal);
      if (in == null) {
        return null;
      }
      try {
        val = Double.parseDouble(in);
        flag = false;
      }
      catch (NumberFormatException nfe) {
        if (messageWindow != null) {
          messageWindow.severe("Bad Number: " + in, Color.red);
        }
      }
    }
    return new Double(val);
  }


  /**
   * Same loop as createDoubleDialog but with Integer.parseInt, which rejects decimals such as 1.5
   * and values outside the int range, re-prompting in those cases.
   */
  public static Integer createIntegerDialog(Component parent, String s, String label,
                                            Integer specVal,
                                            gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow messageWindow) {

    String in;
    Integer val = 0;
    boolean flag = true;

    while (flag) {

      in = (String) JOptionPane.showInputDialog(
          parent, s, label,
          JOptionPane.QUESTION_MESSAGE, null,
          null, specVal);

      if (in == null) {
        return null;
      }
      try {
        val = Integer.parseInt(in);
        flag = false;
      }
      catch (NumberFormatException nfe) {
        if (messageWindow != null) {
          messageWindow.severe("Bad Number: " + in, Color.red);
        }
      }
    }
    return new Integer(val.intValue());
  }


  /**
   * Single prompt with no validation: Cancel gives an empty string, and longer answers are cut,
   * e.g. ABCDEF with stringLength 4 returns ABCD; stringLength must not be negative, or substring
   * throws.
   */
  public static String createStringDialog(Component parent, String s, String label,
                                          String specVal, int stringLength) {

    String in;

    in = (String) JOptionPane.showInputDialog(
        parent, s, label,
        JOptionPane.QUESTION_MESSAGE, null,
        null, specVal);

    if (in == null) {
      return "";
    }
    if (in.length() > stringLength) {
      in = in.substring(0, stringLength);
    }
    return in;
  }
}
