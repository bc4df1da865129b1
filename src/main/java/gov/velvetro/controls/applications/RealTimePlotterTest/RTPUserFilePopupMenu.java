/*
 * Builds one context menu for the user file tree and relabels its three items before each showing,
 * based on what is selected in the tree: nothing, a user, a group or a file. It should be opened
 * through showPopupMenu, because that is where updatePopupMenu sets each item's text, action
 * command and visibility. The shared ActionListen then matches those commands to the tree's add,
 * rename and remove methods. Renames prompt for a new name prefilled with the selected node.
 * Deletes ask for confirmation first.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.tree.TreePath;

public class RTPUserFilePopupMenu extends JPopupMenu
{
  private class ActionListen extends AbstractAction
  {
    public ActionListen() {}

    /**
     * Each command string here must match one set in updatePopupMenu; a command with no branch
     * does nothing.
     */
    public void actionPerformed(ActionEvent e)
      {
      if(e.getActionCommand() == "ADD_USER")
          userFileTree.addUserNode();
        else if(e.getActionCommand() == "ADD_GROUP")
          userFileTree.addGroupNode();
        else if(e.getActionCommand() == "ADD_FILE")
          userFileTree.addFileNode();
        else if(e.getActionCommand() == "RENAME_USER")
          {
          // The selection is read again at click time, and its last path component prefills the
          // input box with the node's current name.
          TreePath selectionTreePath = userFileTree.getSelectedPath();
          String string = (String) JOptionPane.showInputDialog(
                        userFileTree.getPlotSetupFrame(),
                        "User Name",
                        "Rename User",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        selectionTreePath.getLastPathComponent());
          // If a non-empty name was returned, rename the node.
          if ((string != null) && (string.trim().length() > 0))
            userFileTree.renameUserNode(selectionTreePath, string.trim());
          }
        else if(e.getActionCommand() == "RENAME_GROUP")
          {
          TreePath selectionTreePath = userFileTree.getSelectedPath();
          String string = (String) JOptionPane.showInputDialog(
                        userFileTree.getPlotSetupFrame(),
                        "Group Name",
                        "Rename Group",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        selectionTreePath.getLastPathComponent());
          // If a non-empty name was returned, rename the node.
          if ((string != null) && (string.trim().length() > 0))
            userFileTree.renameGroupNode(selectionTreePath, string.trim());
          }
        else if(e.getActionCommand() == "RENAME_FILE")
          {
          TreePath selectionTreePath = userFileTree.getSelectedPath();
          String string = (String) JOptionPane.showInputDialog(
                        userFileTree.getPlotSetupFrame(),
                        "File Name",
                        "Rename File",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        selectionTreePath.getLastPathComponent());
          // If a non-empty name was returned, rename the node.
          if ((string != null) && (string.trim().length() > 0))
            userFileTree.renameFileNode(selectionTreePath, string.trim());
          }
        else if(e.getActionCommand() == "DELETE_USER")
          {
          // With DEFAULT_OPTION the confirm box shows a single OK button, which returns 0, the
          // same value as YES_OPTION, so OK deletes the node; closing the box returns
          // CLOSED_OPTION (-1) and nothing is removed.
          if(JOptionPane.showConfirmDialog(
            userFileTree.getPlotSetupFrame(),
            "Delete User?",
            "Delete User",
            JOptionPane.DEFAULT_OPTION)
          == JOptionPane.YES_OPTION)
            userFileTree.removeUserNode(userFileTree.getSelectedPath());
          }
        else if(e.getActionCommand() == "DELETE_GROUP")
          {
          if(JOptionPane.showConfirmDialog(
            userFileTree.getPlotSetupFrame(),
            "Delete Group?",
            "Delete Group",
            JOptionPane.DEFAULT_OPTION)
          == JOptionPane.YES_OPTION)
            userFileTree.removeGroupNode(userFileTree.getSelectedPath());
          }
        else if(e.getActionCommand() == "DELETE_FILE")
          {
          if(JOptionPane.showConfirmDialog(
            userFileTree.getPlotSetupFrame(),
            "Delete File?",
            "Delete File",
            JOptionPane.DEFAULT_OPTION)
          == JOptionPane.YES_OPTION)
            userFileTree.removeFileNode(userFileTree.getSelectedPath());
          }
      }
  }
/**
 * The tree supplies the selection, the parent frame for dialogs and every change to the nodes;
 * this menu holds no node data of its own.
 */
private RTPUserFileTree userFileTree;
private JMenuItem addMenuItem;
private ActionListen actionListen = new ActionListen();
private JMenuItem deleteMenuItem;
private JMenuItem renameMenuItem;
private JSeparator separator1;

/**
 * The items are created without text or commands; updatePopupMenu fills these in each time the
 * menu is about to be shown.
 */
public RTPUserFilePopupMenu(RTPUserFileTree userFileTree)
  {
  super();

  this.userFileTree = userFileTree;

  addMenuItem = new JMenuItem();
  addMenuItem.addActionListener(actionListen);
  add(addMenuItem);

  separator1 = new JSeparator();
  add(separator1);

  renameMenuItem = new JMenuItem();
  renameMenuItem.addActionListener(actionListen);
  add(renameMenuItem);

  deleteMenuItem = new JMenuItem();
  deleteMenuItem.addActionListener(actionListen);
  add(deleteMenuItem);
  }

/**
 * x and y are taken relative to the tree, because the tree is passed as the invoker to show.
 */
public void showPopupMenu(int x, int y)
  {
  updatePopupMenu();
  show(userFileTree, x, y);
  }

/**
 * Path count gives the depth of the selection: 2 means root plus a user, 3 means a group and 4
 * means a file. A count of 1 or above 4 matches no branch, so the items keep whatever settings the
 * previous showing left on them.
 */
private void updatePopupMenu()
  {
  TreePath selectionTreePath = userFileTree.getSelectedPath();
  if(selectionTreePath != null)
    {
    // Show options for a user selection
    if(selectionTreePath.getPathCount() == 2)
      {
      addMenuItem.setText("Add Group...");
      addMenuItem.setActionCommand("ADD_GROUP");
      addMenuItem.setVisible(true);
      separator1.setVisible(true);
      renameMenuItem.setText("Rename User...");
      renameMenuItem.setActionCommand("RENAME_USER");
      renameMenuItem.setVisible(true);
      deleteMenuItem.setText("Delete User");
      deleteMenuItem.setActionCommand("DELETE_USER");
      deleteMenuItem.setVisible(true);
      }
    // Show options for a group selection
    else if(selectionTreePath.getPathCount() == 3)
      {
      addMenuItem.setText("Add File...");
      addMenuItem.setActionCommand("ADD_FILE");
      addMenuItem.setVisible(true);
      separator1.setVisible(true);
      renameMenuItem.setText("Rename Group...");
      renameMenuItem.setActionCommand("RENAME_GROUP");
      renameMenuItem.setVisible(true);
      deleteMenuItem.setText("Delete Group");
      deleteMenuItem.setActionCommand("DELETE_GROUP");
      deleteMenuItem.setVisible(true); 
      }
    // Show options for a file selection
    else if(selectionTreePath.getPathCount() == 4)
      {
      // Files are the deepest level and can have no children, so the add item and the separator
      // above rename are hidden.
      addMenuItem.setVisible(false);
      separator1.setVisible(false);
      renameMenuItem.setText("Rename File...");
      renameMenuItem.setActionCommand("RENAME_FILE");
      renameMenuItem.setVisible(true);
      deleteMenuItem.setText("Delete File");
      deleteMenuItem.setActionCommand("DELETE_FILE");
      deleteMenuItem.setVisible(true);
      }
    }
  // No selection
  else
    {
    // Without a selection only a new user can be added; rename and delete have no target, so they
    // are hidden along with the separator.
    addMenuItem.setText("Add User...");
    addMenuItem.setActionCommand("ADD_USER");
    addMenuItem.setVisible(true);
    separator1.setVisible(false);
    renameMenuItem.setVisible(false);
    deleteMenuItem.setVisible(false);
    }
  }
  
  }
