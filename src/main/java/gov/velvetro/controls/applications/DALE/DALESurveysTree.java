package gov.velvetro.controls.applications.DALE;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of surveys grouped by machine.
 */
public class DALESurveysTree extends JTree {

	private static final long	serialVersionUID	= 1L;
	private DALESurvey[]		surveys;

	public DALESurveysTree() {
		super();

		this.setCellRenderer(new TreeCellIconRenderer());
		// A single click expands or collapses a machine node.
		this.setToggleClickCount(1);
		this.setShowsRootHandles(false);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		this.setRootVisible(false);
		// Setting tooltip text registers the tree for tooltips, which lets the per-survey tooltips
		// set by the renderer appear.
		this.setToolTipText("Ctrl+Left click to select multiple surveys. Right click for options.");
	}

	/**
	 * Sets the surveys and rebuilds the tree
	 * 
	 * @param surveys
	 */
	public void setSurveys(DALESurvey[] surveys) {
		// The array is kept by reference and the tree is rebuilt immediately.
		this.surveys = surveys;
		update();
	}

	public DALESurvey[] getSelectedSurveys() {
		ArrayList<DALESurvey> items = new ArrayList<DALESurvey>();
		TreePath[] paths = this.getSelectionPaths();
		if (paths == null) {
			return new DALESurvey[0];
		}
		for (TreePath tp : paths) {
			// Machine nodes in the selection are skipped; only survey nodes are returned.
			if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject() instanceof DALESurvey) {
				items.add((DALESurvey) ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject());
			}
		}

		return items.toArray(new DALESurvey[items.size()]);
	}

	/**
	 * Builds the tree model from the surveys
	 */
	private void update() {

		// Set up the tree and nodes
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Surveys");
		// With asksAllowsChildren false, a node counts as a leaf whenever it has no children.
		DefaultTreeModel treeModel = new DefaultTreeModel(root, false);

		// Add machines and their surveys to the tree model.

		DefaultMutableTreeNode parent = null;
		// Surveys must be ordered by machine. A new group starts whenever the machine differs from
		// the previous survey's, so a machine that reappears later gets a second node.
		for (DALESurvey survey : surveys) {
			if ((parent == null) || !survey.getMachine().equals((DALEMachine) parent.getUserObject())) {
				parent = new DefaultMutableTreeNode(survey.getMachine());
				// Inserting at index 0 lists groups in reverse order of first appearance: machines
				// A then B show as B above A.
				treeModel.insertNodeInto(parent, root, 0);
			}
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(survey);
			parent.add(child);
		}

		// Sets the model
		this.setModel(treeModel);
	}

	/**
	 * Renderer for the survey tree
	 */
	private class TreeCellIconRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree,

		Object value,

		boolean selected,

		boolean expanded,

		boolean leaf,

		int vl,

		boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, vl, hasFocus);

			// Get the item
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			if (node.getUserObject() instanceof DALESurvey) {
				DALESurvey item = (DALESurvey) node.getUserObject();

				// Surveys get no icon and a tooltip with id and notes
				setIcon(null);
				// Notes that are only whitespace are treated as absent.
				if ((item.getNotes() != null) && (item.getNotes().trim().length() > 0)) {
					setToolTipText(String.format("Id: %1$d, Notes: %2$s", item.getId(), item.getNotes().trim()));
				}
				else {
					setToolTipText(String.format("Id: %1$d", item.getId()));
				}
			}

			return this;
		}
	}

	/**
	 * Sets the selected survey. Does nothing if survey is not present
	 * 
	 * @param selectedSurvey
	 */
	public void setSelectedSurvey(DALESurvey selectedSurvey) {
		// Gets the enumeration
		Enumeration<?> en = ((DefaultMutableTreeNode) this.getModel().getRoot()).breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			// Walks through the elements
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			// selectedSurvey must not be null. Matching uses DALESurvey.equals, and only the first
			// match in breadth-first order is selected.
			if ((node.getUserObject() instanceof DALESurvey) && selectedSurvey.equals((DALESurvey) node.getUserObject())) {
				// Makes the node visible and selected
				TreePath path = new TreePath(node.getPath());
				// Scrolling to the path also expands its machine node so the survey becomes
				// visible.
				this.scrollPathToVisible(path);
				this.setSelectionPath(path);

				return;
			}
		}
	}
}
