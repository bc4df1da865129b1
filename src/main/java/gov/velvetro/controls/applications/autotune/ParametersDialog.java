/*
 * Shows the servlet's return values as a read-only tree with its root hidden, so the top-level
 * entries appear as the first rows. Each ValueServletEvent replaces the whole model with a tree
 * built from the return value, and nothing is kept of which nodes were expanded. The dialog hides
 * on close, and the listener added in the constructor is never removed here.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.xmlrpctree.XmlRpcTreeNode;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class ParametersDialog extends JControlsDialog0 {
  static final long serialVersionUID = 3445668526109165790L;
  
  private final JTree tree = new JTree((TreeModel) null);
  
  public ParametersDialog(Component parent, Servlet servlet) {
    super(parent);
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setTitle(servlet.getTitleString() + " - " + getTitle());
    tree.setEditable(false);
    tree.setLargeModel(true);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(false);
    servlet.addServletListener(new ServletReturnValueListener() { public void servletReceiveValue(ValueServletEvent e) { update(e.getReturnValue()); } });
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
  }
  
  private void update(Object pojo) { tree.setModel(new DefaultTreeModel(XmlRpcTreeNode.getInstance(pojo), true)); }
  
}
