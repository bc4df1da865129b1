/*
 * Builds a two-level scope tree in the background. Each distinct machine (field 0 of an
 * OSConstants.SCOPES row) becomes a child of a hidden root. Each distinct non-empty name (field 4)
 * becomes a leaf under its machine. The constructor configures the tree and starts a SwingWorker.
 * Its doInBackground builds the model, and done installs it on the event thread, so the tree stays
 * empty until the worker finishes.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import java.awt.Component;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class OSScopeTree extends JTree
{
	
	public OSScopeTree()
	{
		DefaultMutableTreeNode rootNode           = new DefaultMutableTreeNode("Scopes");
		
		// tree settings
		this.setCellRenderer(new TreeCellIconRenderer());
		// A single click opens or closes a machine node.
		this.setToggleClickCount(1);
		this.setShowsRootHandles(false);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		this.setRootVisible(false);
		this.setToolTipText("Ctrl+Left Click to select one or more scopes. Right click for options.");
		
		setTreeModel(rootNode);
	}
	
	private void setTreeModel(final DefaultMutableTreeNode rootNode)
	{
		SwingWorker worker = new SwingWorker<TreeModel, Void>()
		{
			@Override
			public DefaultTreeModel doInBackground() throws Exception
			{
				HashMap<String, Object>  treeMap = new HashMap<String, Object>();
				treeMap.put("[Scopes]", rootNode);
				DefaultTreeModel model = new DefaultTreeModel(rootNode, false);

				try{
					// Rows are walked from last to first, and each new node is inserted at index
					// 0. Siblings therefore end up ordered by their last appearance: with machine
					// A at rows 0 and 5 and B at row 3, A is added first and then B ahead of it,
					// giving B, A.
					for (int i = OSConstants.SCOPES.length - 1; i >= 0; i--){
						String primaryKey   = OSConstants.SCOPES[i][0];
						String secondaryKey = OSConstants.SCOPES[i][1];
						String leafKey      = OSConstants.SCOPES[i][4];
						StringBuffer key = new StringBuffer("[Scopes, " + primaryKey + "]");

						if (treeMap.get(key.toString()) == null){
							DefaultMutableTreeNode node = new DefaultMutableTreeNode(primaryKey);
							model.insertNodeInto(node, rootNode, 0);
							treeMap.put(key.toString(), node);
							// Both branches drop the closing bracket so the leaf part can be
							// appended; for machine M1 and name S1, "[Scopes, M1]" becomes
							// "[Scopes, M1" and then "[Scopes, M1, S1]".
							key.delete(key.length() - 1, key.length());
						}
						else{
							key.delete(key.length() - 1, key.length());
						}

						// A row with an empty name still creates its machine node but adds no
						// leaf.
						if (leafKey.length() > 0){
							key.append(", " + leafKey + "]");
							if (treeMap.get(key.toString()) == null){
								DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeMap.get("[Scopes, " + primaryKey + "]");
								DefaultMutableTreeNode node = new DefaultMutableTreeNode(leafKey);
								model.insertNodeInto(node, parentNode, 0);
								treeMap.put(key.toString(), node);
							}
						}
					}
				} catch (Exception e) {
					// If a row fails, the nodes added so far stay in place and this partial model
					// is still returned.
					OperationsScopes.reportError(e, null, null, true, false);
					e.printStackTrace();
				}

				return model;
			}

			@Override
			public void done()
			{
				try {
					// get() delivers the model built by doInBackground, and done runs on the event
					// dispatch thread.
					OSScopeTree.this.setModel(get());
				} catch (InterruptedException e) {
					OperationsScopes.reportError(e, null, null, true, false);
					e.printStackTrace();
				} catch (ExecutionException e) {
					OperationsScopes.reportError(e, null, null, true, false);
					e.printStackTrace();
				} catch (NullPointerException e) {
					OperationsScopes.reportError(e, null, null, true, false);
					e.printStackTrace();
				}
			}
		};
		
		worker.execute();
	}

	private class TreeCellIconRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			ImageIcon             scopeIcon = new ImageIcon(this.getClass().getResource("Graphics/Chart18.gif"));

			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// A path of length three is root, machine, name, so only name leaves get the chart
			// icon.
			if      (((DefaultMutableTreeNode) value).getPath().length == 3) setIcon(scopeIcon);
			return this;
		}
	}

}
