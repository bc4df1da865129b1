/*
 * Builds a single-selection navigation tree of the control setups read from the database, grouped
 * under a hidden "MITUNE" root as machine, then type, then setup. The inner renderer styles each
 * setup by its enabled flags and gives it an id tooltip. update rebuilds the model and detaches
 * the mouse and selection listeners while the new model is installed. setSelectedObject and
 * setSelectedPathString locate a node, by user object or by a normalised path string, and select
 * it; the setSelectionPath override scrolls every selection into view.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.DataBase.MITUNEDataBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.codec.DecoderException;

public class MITUNEClientNavigationTree extends JTree {
	private static final long serialVersionUID = 1L;

	private class TreeCellIconRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

			// The icon is cleared for every node, so no node shows an icon.
			setIcon(null);

			if (selected)
				setBackground(Color.LIGHT_GRAY);

			if (node.isRoot()) {
				setFont(new Font(tree.getFont().getFamily(), Font.BOLD, tree.getFont().getSize()));
			} else if (node.getUserObject() instanceof MITUNEControlSetup) {
				MITUNEControlSetup setupEx = (MITUNEControlSetup) node.getUserObject();

				setFont(new Font(tree.getFont().getFamily(), Font.PLAIN, tree.getFont().getSize()));

				// A disabled setup keeps its colour at alpha 150 of 255, so it looks faded.
				setForeground(setupEx.isEnabled() ? getForeground()
						: new Color(getForeground().getRed(), getForeground().getGreen(), getForeground().getBlue(), 150));

				// If settings are disabled the text turns red but keeps the current alpha, so a
				// setup that is disabled and has settings disabled ends up red at alpha 150.
				setForeground(setupEx.isSettingsEnabled() ? getForeground()
						: new Color(255, 0, 0, getForeground().getAlpha()));

				// A setup with id 7 and name " Tune A " gets the tooltip "Id: 7, Title: Tune A"; a
				// null or blank name gives "Id: 7".
				if (setupEx.getName() != null && setupEx.getName().trim().length() > 0)
					setToolTipText(String.format("Id: %1$d, Title: %2$s", setupEx.getId(), setupEx.getName().trim()));
				else
					setToolTipText(String.format("Id: %1$d", setupEx.getId()));

			} else if (node.getUserObject() instanceof String) {
				setFont(new Font(tree.getFont().getFamily(), Font.PLAIN, tree.getFont().getSize()));
			}

			return this;
		}
	}

	@SuppressWarnings("unused")
	private MITUNEClient frame;

	public MITUNEClientNavigationTree(MITUNEClient frame) throws ClassNotFoundException, SQLException, IOException, DecoderException {
		super();

		this.frame = frame;

		setCellRenderer(new TreeCellIconRenderer());
		// A single click expands or collapses a node.
		setToggleClickCount(1);
		setShowsRootHandles(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setRootVisible(false);
		// Setting a tooltip on the tree registers it with the ToolTipManager, which lets the
		// renderer's per-node tooltips appear.
		setToolTipText("Single Selection");

		update();
		// The root is hidden, so row 0 is the first machine node.
		setSelectionRow(0);
	}

	public MITUNEControlSetup getTreePathControlSetup(TreePath treePath) {
		// The result is the setup for a setup node and null for the root, machine and type nodes.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

		if (node.getUserObject() instanceof MITUNEControlSetup)
			return (MITUNEControlSetup) node.getUserObject();

		return null;
	}

	public void update() throws ClassNotFoundException, SQLException, IOException, DecoderException {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("MITUNE");
		DefaultTreeModel treeModel = new DefaultTreeModel(root);

		// Listeners are detached before setModel and attached again afterwards, so the selection
		// that setModel clears is not reported to them.
		MouseListener[] mouseListeners = getMouseListeners();
		TreeSelectionListener[] treeSelectionListeners = getTreeSelectionListeners();

		if (mouseListeners != null)
			for (MouseListener mLsnr : mouseListeners)
				this.removeMouseListener(mLsnr);

		if (treeSelectionListeners != null)
			for (TreeSelectionListener tSLsnr : treeSelectionListeners)
				this.removeTreeSelectionListener(tSLsnr);

		MITUNEControlSetup[] allSetups = MITUNEDataBase.getAllControlSetups();

		DefaultMutableTreeNode machineNode = null;
		DefaultMutableTreeNode typeNode = null;

		// A new machine or type node is made only when the name differs, ignoring case, from the
		// previous setup's, so setups must arrive sorted by machine and then type or the same
		// group appears as several nodes.
		for (MITUNEControlSetup setupEx : allSetups) {
			System.out.println(String.format("%1$s", setupEx.getName()));

			if (machineNode == null || !setupEx.getMachineName().equalsIgnoreCase((String) machineNode.getUserObject())) {
				machineNode = new DefaultMutableTreeNode(setupEx.getMachineName());
				// Resetting the type node means a type name repeated under a new machine gets its
				// own node there.
				typeNode = null;
				// Each node is inserted at index 0, so children show in reverse order of arrival;
				// setups A, B and C of one type are listed as C, B, A.
				treeModel.insertNodeInto(machineNode, root, 0);
			}

			if (typeNode == null || !setupEx.getTypeName().equalsIgnoreCase((String) typeNode.getUserObject())) {
				typeNode = new DefaultMutableTreeNode(setupEx.getTypeName());
				treeModel.insertNodeInto(typeNode, machineNode, 0);
			}

			DefaultMutableTreeNode setupNode = new DefaultMutableTreeNode(setupEx);
			treeModel.insertNodeInto(setupNode, typeNode, 0);
		}

		setModel(treeModel);

		if (mouseListeners != null)
			for (MouseListener mLsnr : mouseListeners)
				this.addMouseListener(mLsnr);

		if (treeSelectionListeners != null)
			for (TreeSelectionListener tSLsnr : treeSelectionListeners)
				this.addTreeSelectionListener(tSLsnr);
	}

	public void setSelectedObject(Object selectedObject) {
		// The search is breadth-first, so the match nearest the root wins, and if nothing matches
		// the selection is left unchanged.
		Enumeration<?> enumeration = ((DefaultMutableTreeNode) getModel().getRoot()).breadthFirstEnumeration();
		TreePath treePath = null;

		// selectedObject must not be null, because getClass is called on it.
		System.out.println(selectedObject.getClass());

		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();

			// A String matches the root, machine or type names ignoring case; a setup matches
			// through equals. Nodes of the other kind are skipped.
			if (selectedObject instanceof String && node.getUserObject() instanceof String) {
				if (((String) selectedObject).equalsIgnoreCase((String) node.getUserObject()))
					treePath = new TreePath(node.getPath());
				else
					continue;
			} else if (selectedObject instanceof MITUNEControlSetup && node.getUserObject() instanceof MITUNEControlSetup) {
				if (((MITUNEControlSetup) selectedObject).equals((MITUNEControlSetup) node.getUserObject()))
					treePath = new TreePath(node.getPath());
				else
					continue;
			} else {
				continue;
			}

			// The loop only gets here after a match, because every non-match continues.
			break;
		}

		if (treePath != null) {
			scrollPathToVisible(treePath);
			setSelectionPath(treePath);
		}
	}

	public void setSelectedPathString(String selectedPathString) {
		Enumeration<?> enumeration = ((DefaultMutableTreeNode) getModel().getRoot()).breadthFirstEnumeration();
		// Every character other than a letter or digit is removed from both sides before a
		// case-blind compare, so "MITUNE | Ring | Tune" matches the path [MITUNE, Ring, Tune].
		// Setup nodes take part through their user object's toString.
		String pathString = selectedPathString.replaceAll("[^A-Za-z0-9]", "");

		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();

			if (new TreePath(node.getUserObjectPath()).toString().replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(pathString)) {
				TreePath treePath = new TreePath(node.getPath());

				scrollPathToVisible(treePath);
				setSelectionPath(treePath);

				break;
			}
		}
	}

	@Override
	public void setSelectionPath(TreePath treePath) {
		// Every selection goes through here, so each selection is scrolled into view, including
		// the ones made by the navigation panel's reload.
		scrollPathToVisible(treePath);

		super.setSelectionPath(treePath);
	}
}
