/*
 * Static helpers that open modal Swing dialogs. Two of them show a JTable with an OK button, and
 * three prompt through JOptionPane for a double, an integer or a string. Because every dialog is
 * modal, each call returns only after the user closes it. The number prompts loop until the text
 * parses or the user cancels, logging each bad entry when a message window is given.
 */
package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class has several methods to display dialogs.
 */
public class InputDialogUtility {

  /**
   * The table is added without a scroll pane, so its header has to be placed separately at
   * PAGE_START to be shown.
   */
  public static void createJTableDialog(Frame parent, JTable jTable, String title, Dimension screenSize) {

    // The true flag makes the dialog modal, so the setVisible(true) at the end blocks until OK or
    // the close button disposes it.
    final JDialog dialog = new JDialog(parent, title, true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setSize(screenSize);
    dialog.setBackground(Color.white);
    dialog.getContentPane().setLayout(new BorderLayout());

    jTable.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight() - 20));
    jTable.setBackground(Color.white);

    dialog.getContentPane().add(jTable, BorderLayout.CENTER);
    dialog.getContentPane().add(jTable.getTableHeader(), BorderLayout.PAGE_START);

    JButton okButton = new JButton("OK");
    java.awt.event.ActionListener acList = new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    };
    okButton.addActionListener(acList);

    JPanel buttonPanel = new WhiteJPanel();
    buttonPanel.add(okButton);
    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);

  } // end createJTableDialog method

  /**
   * Similar to createJTableDialog, except table is placed in a JScrollPane.
   * @param parent		Frame.
   * @param jTable		JTable displayed in dialog box.
   * @param title		String
   * @param screenSize	Dimension.
   * @param fitSize	true = fit dialog size, false = expand table
   */
  public static void createJTableDialogScrollPane(Frame parent, JTable jTable, String title, Dimension screenSize,
          boolean fitSize) {

    final JDialog dialog = new JDialog(parent, title, true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setSize(screenSize);
    dialog.getContentPane().setLayout(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane(jTable);

    // When fitSize is true, the viewport is the dialog size minus margins: a screenSize of 800x600
    // gives 790x550. When false, auto-resize is off, so columns keep their preferred widths and
    // the scroll pane scrolls sideways when they are wider.
    if (fitSize) {
      Dimension tableDimension = new Dimension();
      double width = screenSize.getWidth() - 10;		// 10 is just an aesthetic offset
      double height = screenSize.getHeight() - 50;	// 50 is just an aesthetic offset for height  & button row
      tableDimension.setSize(width, height);
      jTable.setPreferredScrollableViewportSize(tableDimension);
    } else {
      jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);	// this forces the scrollPane to be used
    }

    dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);

    JButton okButton = new JButton("OK");
    java.awt.event.ActionListener acList = new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    };
    okButton.addActionListener(acList);

    JPanel buttonPanel = new WhiteJPanel();
    buttonPanel.add(okButton);
    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);

  } // end createJTableDialogScrollPane method

  /**
   * The default text is value formatted by numberFormat, but the entry is parsed with
   * Double.parseDouble. Returns null on cancel, or the parsed value once an entry parses.
   */
  public static Double createDoubleDialog(Component parent, String message, String title, Double value, NumberFormat numberFormat,
          ApplicationMessageWindow appMessageWindow) {

    boolean keepGoing = true;
    String returnValueStr;
    double returnDoubleValue = 0.;
    String defaultValue = numberFormat.format(value.doubleValue());

    while (keepGoing) {

      returnValueStr = (String) JOptionPane.showInputDialog(parent,
              message,
              title,
              JOptionPane.QUESTION_MESSAGE,
              null, null, defaultValue);

      // showInputDialog returns null both for Cancel and for closing the window.
      if (returnValueStr == null) { // cancel button
        return null;
      }

      try {
        returnDoubleValue = Double.parseDouble(returnValueStr);
        keepGoing = false;
      } catch (NumberFormatException nfe) {

        if (appMessageWindow != null) {
          appMessageWindow.severe("Bad Number: " + returnValueStr, Color.red);
        }

      }

    }

    return new Double(returnDoubleValue);

  } // end createDoubleDialog method

  /**
   * Uses the same loop as createDoubleDialog for whole numbers: an entry such as 2.5 fails
   * Integer.parseInt and is asked for again, and cancel returns null.
   */
  public static Integer createIntegerDialog(Component parent, String message, String title, Integer value,
          ApplicationMessageWindow appMessageWindow) {

    boolean keepGoing = true;
    String returnValueStr;
    int returnValue = 0;

    while (keepGoing) {
      returnValueStr = (String) JOptionPane.showInputDialog(parent,
              message,
              title,
              JOptionPane.QUESTION_MESSAGE,
              null, null, value);
      if (returnValueStr == null) { // cancel button
        return null;
      }
      try {
        returnValue = Integer.parseInt(returnValueStr);
        keepGoing = false;
      } catch (NumberFormatException nfe) {
        if (appMessageWindow != null) {
          appMessageWindow.severe("Bad Number: " + returnValueStr, Color.red);
        }
      }
    }
    return new Integer(returnValue);
  }

  /**
   * A single prompt with no retry. Cancel gives an empty string, which a caller cannot tell apart
   * from an empty entry. Longer input is cut to maxLength characters, so "ABCDEFGHIJ" with
   * maxLength 8 gives "ABCDEFGH".
   */
  public static String createStringDialog(Component parent, String message, String title, String value, int maxLength) {

    String returnValueStr;
    returnValueStr = (String) JOptionPane.showInputDialog(parent,
            message,
            title,
            JOptionPane.QUESTION_MESSAGE,
            null, null, value);

    if (returnValueStr == null) { // cancel button
      return "";
    }

    if (returnValueStr.length() > maxLength) {
      returnValueStr = returnValueStr.substring(0, maxLength);
    }

    return returnValueStr;
  }

}
