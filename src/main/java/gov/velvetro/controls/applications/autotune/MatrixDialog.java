/*
 * Shows a control file's matrix in a scrollable table inside a dialog that hides rather than
 * disposes on close, and lets the user switch between the matrix and its inverse. The three
 * constructors differ only in the parent type, and each passes straight to initialize. initialize
 * registers the actions, builds the title from the server and file names, and wraps a
 * MatrixTableModel in the table. invertAction is the only state change after that: it toggles the
 * inverted flag and keeps the button label, the title, the model and the first column header in
 * step with it.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.MatrixTableModel;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.table.JTableHeader;

public class MatrixDialog extends JControlsDialog0 {
  static final long serialVersionUID = 7156562733072572989L;
  
  /**
   * actionIds and actions are parallel arrays. Entry i of each is paired and stored in the action
   * map under the id plus "Action", so both arrays must keep the same length and order.
   */
  private final String[] actionIds = {"Invert",};
  private final Action[] actions = {
    new AbstractAction() { // Invert
      static final long serialVersionUID = -4039807312741709364L;
      public void actionPerformed(ActionEvent e) { invertAction(); }
    },
  };
  private String serverName;
  private String fileName;
  private boolean inverted = false;
  private JTable matrixTable;
  
  public MatrixDialog(JDialog parent, ControlFile controlFile, String serverName) {
    super(parent);
    initialize(parent, controlFile, serverName);
  }
  
  public MatrixDialog(JFrame parent, ControlFile controlFile, String serverName) {
    super(parent);
    initialize(parent, controlFile, serverName);
  }
  
  public MatrixDialog(Component parent, ControlFile controlFile, String serverName) {
    super(parent);
    initialize(parent, controlFile, serverName);
  }
  
  private void initialize(Component parent, ControlFile controlFile, String serverName) {
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    for (int i = 0; i < actionIds.length; i++) getActionMap().put(actionIds[i] + "Action", actions[i]);
    this.serverName = serverName;
    this.fileName = controlFile.getFileName();
    setTitle(serverName + " - " + fileName + " Matrix");
    getContentPane().setLayout(new BorderLayout());
    matrixTable = new AbstractTable(new MatrixTableModel(controlFile));
    JComponent jsp = new JScrollPane(matrixTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
	// The matte border is painted in the dialog's own background colour, which leaves a plain
	// 10-pixel margin around the scroll pane.
	jsp.setBorder(new MatteBorder(10, 10, 10, 10, getBackground()));
    getContentPane().add(jsp);
    pack();
    setLocationRelativeTo(parent);
  }
  
  private void invertAction() {
    inverted = !inverted;
    getWidget("Invert").setText(inverted ? "Restore" : "Invert");
    setTitle(serverName + " - " + fileName + (inverted ? " Inverse Matrix" : " Matrix"));
    ((MatrixTableModel) matrixTable.getModel()).setInverted(inverted);
    JTableHeader th = matrixTable.getTableHeader();
    // The table column keeps the header value it was given when it was built. setInverted may
    // change the model's name for column 0, so the header is copied again from the model and then
    // repainted.
    th.getColumnModel().getColumn(0).setHeaderValue(matrixTable.getModel().getColumnName(0));
    th.repaint();
  }
}
