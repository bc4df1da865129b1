/*
 * Shows a small modal, always-on-top dialog: a toolbar with one save button sits above a user file
 * table built by RTPUserFileSetupTable. Because the constructor both builds and shows the dialog,
 * and the dialog is modal, a call to the constructor returns only after the dialog has been
 * closed.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class RTPUserFileDialog extends JDialog
{
  private class ActionListen extends AbstractAction
  {
    public ActionListen() {}

    public void actionPerformed(ActionEvent e)
      {
      if(e.getActionCommand() == "Save")
        {

        }
      }
  }
private ActionListen actionListen = new ActionListen();

private RTPPlotSetupFrame plotSetupFrame;

public RTPUserFileDialog(RTPPlotSetupFrame plotSetupFrame)
  {
  super();

  this.plotSetupFrame = plotSetupFrame;
  
  setAlwaysOnTop(true);
  setModal(true);

  setDefaultCloseOperation(DISPOSE_ON_CLOSE);

  setResizable(false);
  setTitle("User Files");
  setModal(true);

  setSize(300, 200);
  setLayout(new BorderLayout(0,10));

  // Set up the descrete dialog tool bar----------------------------------------------
  JButton saveUserToolBarButton = new JButton();
  saveUserToolBarButton.setEnabled(true);
  saveUserToolBarButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Save24.gif")));
  saveUserToolBarButton.setToolTipText("Save Settings To User File");
  saveUserToolBarButton.setFocusable(true);
  saveUserToolBarButton.setMargin(new Insets(0, -2, 0, -2));
  saveUserToolBarButton.addActionListener(actionListen);
  // The action command is set after the listener is added, so it is already in place by the time
  // any click reaches actionListen.
  saveUserToolBarButton.setActionCommand("SAVE");

  JToolBar toolBar = new JToolBar();
  toolBar.setMargin(new Insets(0, 0, 0, 0));
  toolBar.setFloatable(false);
  toolBar.setPreferredSize(new Dimension(100, 32));

  toolBar.add(saveUserToolBarButton);

  add(toolBar, BorderLayout.NORTH);

  JPanel panel = new JPanel();
  panel.setLayout(new BorderLayout(0,0));
  add(panel, BorderLayout.CENTER);

  RTPUserFileSetupTable userFileSetupTable = new RTPUserFileSetupTable(this);
  // The table is not inside a scroll pane, so a JTable would show no header by itself; its header
  // is added separately to the panel's north edge below.
  panel.add(userFileSetupTable, BorderLayout.CENTER);

  userFileSetupTable.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Constants.COLOR_BORDERS));
  userFileSetupTable.getTableHeader().setReorderingAllowed(false);
  
  panel.add(userFileSetupTable.getTableHeader(), BorderLayout.NORTH);

  // Placement must happen before setVisible, because setVisible blocks on a modal dialog until it
  // closes.
  setLocationRelativeTo(plotSetupFrame);
  setVisible(true);
  }
}
