/*
 * Modal AWT dialog with one text field and one button labelled with the command string passed in.
 * The constructor builds the layout in jbInit, which also centers the dialog over the parent frame
 * and shows it. Because the dialog is modal, the constructor returns only after the dialog is
 * disposed. Pressing Enter in the field or clicking the button disposes it, and the typed text
 * stays in textField.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>Title: NodeDialog</p>
 * <p>Description: Node dialog</p>
 */

class NodeDialog extends Dialog implements ActionListener, FocusListener {

  private static final long serialVersionUID = 1L;
JPanel panel1 = new JPanel();
  JPanel panel = new JPanel();
  InsetsPanel insetsPanel1 = new InsetsPanel();
  InsetsPanel insetsPanel2 = new InsetsPanel();
  InsetsPanel insetsPanel3 = new InsetsPanel();
  JButton button1 = new JButton();
  JLabel label1 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  GridLayout gridLayout1 = new GridLayout(2, 2);
  JTextField textField = new JTextField(8);
  /**
   * Used only as the button label.
   */
  String command = new String();
  ADescFrame parent = null;

  /**
   * NodeDialog
   *
   * @param parent ADescFrame
   * @param command String
   */
  public NodeDialog(ADescFrame parent, String command) {

    super(parent);
    this.parent = parent;
    this.command = command;

    try {
      // jbInit ends by showing the modal dialog, so this call blocks until actionPerformed
      // disposes it; a layout failure is only printed.
      jbInit();
    } catch (Exception exception) {
      System.out.println("init err: " + exception);
    }
    this.pack();

  }

  private void jbInit() throws Exception {

    this.setTitle("Node");
    this.setResizable(false);
    panel1.setLayout(borderLayout1);
    panel.setLayout(borderLayout2);
    label1.setText("Enter Node");
    insetsPanel3.setLayout(flowLayout1);
    insetsPanel3.setInsets(new Insets(1, 5, 1, 1));
    button1.setText(command);
    addFocusListener(this);
    textField.addActionListener(this);
    button1.addActionListener(this);
    panel.add(insetsPanel2,  BorderLayout.WEST);
    insetsPanel3.add(label1, null);
    insetsPanel3.add(textField);
    panel.add(insetsPanel3, BorderLayout.CENTER);
    insetsPanel1.add(button1, null);
    panel1.add(insetsPanel1, BorderLayout.SOUTH);
    panel1.add(panel, BorderLayout.NORTH);
    this.add(panel1, null);
    this.pack();
    setModal(true);
    Dimension dim = getPreferredSize();
    Dimension parentDim = parent.getSize();
    Point parentLoc = parent.getLocation();
    // Centers over the parent: a 400x300 parent at (100, 50) with a 200x100 dialog gives (200,
    // 150).
    this.setLocation(
        (parentDim.width - dim.width) / 2 + parentLoc.x,
        (parentDim.height - dim.height) / 2 + parentLoc.y);
    // Must stay last: showing a modal dialog blocks, so any setup placed after it would run only
    // after the dialog closes.
    setVisible(true);

  }

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {
    // Whenever the dialog loses focus, focus is pulled back to the text field.
    textField.requestFocus();
  }

  public void actionPerformed(ActionEvent e) {
    // The text field (Enter) and the button both route here, so either one closes the dialog with
    // no checks.
    dispose();
  }
}
