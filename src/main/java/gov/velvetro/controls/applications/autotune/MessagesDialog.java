/*
 * Displays the raw payload of each server message as a read-only tree and rebuilds the tree for
 * every MessageServletEvent the servlet delivers. Before update swaps in the new model, it records
 * which paths are expanded and maps them onto the new nodes, so the user's view survives the
 * refresh. The Freeze action sets a flag that makes update drop incoming messages until the flag
 * is cleared, which leaves the last tree on screen.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.xmlrpctree.XmlRpcTreeNode;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MessagesDialog extends JControlsDialog0 {
  static final long serialVersionUID = 5570341735149772701L;
  
  /**
   * Parallel arrays: entry i of actionIds names the key, plus "Action", under which actions[i] is
   * registered.
   */
  private final String[] actionIds = {"Freeze",};
  private final Action[] actions = {
    new AbstractAction() { // Freeze
      static final long serialVersionUID = 6235758441151987987L;
      public void actionPerformed(ActionEvent e) { freezeAction(); }
    },
  };
  
  private boolean freeze = false;
  
  private final JTree tree = new JTree((TreeModel) null);
  
  public MessagesDialog(Component parent, Servlet servlet) {
    super(parent);
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setTitle(servlet.getTitleString() + " - " + getTitle());
    for (int i = 0; i < actionIds.length; i++) getActionMap().put(actionIds[i] + "Action", actions[i]);
    tree.setEditable(false);
    tree.setLargeModel(true);
    tree.setRootVisible(true);
    tree.setShowsRootHandles(false);
    servlet.addServletListener(new ReadingDataServletListener() { public void servletReceiveUpdate(MessageServletEvent e) { update(e.getMessage()); } });
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
  }
  
  /**
   * The tree starts with a null model, so the first update has no expanded paths to carry over.
   */
  private boolean firstTime = true;
  private void update(Object pojo) {
    if (freeze) return;
    if (!firstTime) {
      // Copy currently expanded paths
      Enumeration ep = tree.getExpandedDescendants(tree.getPathForRow(0));
      List<TreePath> expandedPaths = new LinkedList<TreePath>();
      TreeNode root = XmlRpcTreeNode.getInstance(pojo);
      // copyPath rebuilds each old path against the new root. Any path it returns as null is
      // skipped when the paths are expanded again.
      if (ep != null) while (ep.hasMoreElements()) expandedPaths.add(XmlRpcTreeNode.copyPath(root, (TreePath) ep.nextElement()));
      tree.setModel(new DefaultTreeModel(root, true));
      for (TreePath tp : expandedPaths) if (tp != null) tree.expandPath(tp);
    }
    else tree.setModel(new DefaultTreeModel(XmlRpcTreeNode.getInstance(pojo), true));
    firstTime = false;
  }
  
  private void freezeAction() {
    // The label is set from the old flag before it is toggled, so it always names what the next
    // click will do.
    getWidget("Freeze").setText(freeze ? "Freeze" : "UnFreeze");
    freeze = !freeze;
  }
}
