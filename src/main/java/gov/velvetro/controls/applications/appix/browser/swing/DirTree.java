/*
 * Shows the catalog's folder hierarchy as a single-selection tree that cannot be edited. Its model
 * reads children directly from CatalogItem nodes under a RootItem. When the user changes the
 * selection, the chosen item gets setSelected(true). When the selection is cleared, the root gets
 * setSelected(true, null). selectItem goes the other way: it applies the item's own tree path and
 * returns early when that item is already selected.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.CatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.RootItem;
import gov.velvetro.controls.applications.appix.browser.helpers.ItemRenderer;

import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/* 
 * @description This class displays the Directory View Tree.
 */
public class DirTree extends JTree implements TreeSelectionListener  {
	private static final long serialVersionUID = 1L;

	public DirTree() {
		super();
		
		setModel(new DirTreeModel());
		getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		// An editor that refuses every edit, so nodes cannot be renamed in place.
		setCellEditor(new DefaultTreeCellEditor(this, null) {
			public boolean isCellEditable(EventObject event) { return false; } });
		setCellRenderer(new ItemRenderer());
		
		// Expanding the parents of a selected path lets selectItem reveal deeply nested items.
		setExpandsSelectedPaths(true);
	
		addTreeSelectionListener(this);
	}

	public void setRoot(RootItem root) {
		((DirTreeModel) getModel()).setRoot(root);
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath tmpPath = e.getNewLeadSelectionPath();
		// An empty or null lead path means the selection was cleared, and the root is told that
		// with a null item.
		if (tmpPath == null || tmpPath.getPathCount() == 0) {
			((RootItem)((DirTreeModel)getModel()).getRoot()).setSelected(true, (AbstractCatalogItem)null);
			return;
		}
		AbstractCatalogItem item =
			(AbstractCatalogItem) tmpPath.getLastPathComponent();
		item.setSelected(true);
	}

	public void selectItem(AbstractCatalogItem item) {
 		TreePath tmpPath = getSelectionPath();
 		Object selected = (tmpPath == null || tmpPath.getPathCount() == 0)
 			? null : tmpPath.getLastPathComponent();
		// Identity check. When the item is already selected, the selection is not set again.
		if (item == selected) return;
 		if (item == null) {
 			setSelectionPath(null);
 		} else {
 			// getTreePath must start at this model's root for the tree to find the node.
 			setSelectionPath(item.getTreePath());
 		}
	}

	class DirTreeModel implements TreeModel {
		private EventListenerList listenerList = new EventListenerList();
		private RootItem root = null;

		public Object getRoot() {
			return root;
		}

		public void setRoot(RootItem root) {
			this.root = root;
			fireEvent();
		}

		/**
		 * Every node is cast to CatalogItem, so each node the model sees must be one.
		 */
		public Object getChild(Object parent, int index) {
			return ((CatalogItem) parent).getCatalogItem(index);
		}

		public int getChildCount(Object parent) {
			return ((CatalogItem) parent).getCatalogItemCount();
		}

		public int getIndexOfChild(Object parent, Object child) {
			return ((CatalogItem) parent).getCatalogItemIndex(child);
		}

		/**
		 * A folder with no child catalog items is shown as a leaf.
		 */
		public boolean isLeaf(Object node) {
			return getChildCount(node) == 0;
		}

		/**
		 * Left empty because the tree's editor refuses all edits.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {}

		public void addTreeModelListener(TreeModelListener l) {
			listenerList.add(TreeModelListener.class, l);
		}

		public void removeTreeModelListener(TreeModelListener l) {
			listenerList.remove(TreeModelListener.class, l);
		}

		/**
		 * One structure-changed event at the root makes listeners reload the whole tree. Listeners
		 * are called from last registered to first.
		 */
		protected void fireEvent() {
			TreeModelEvent event =
				new TreeModelEvent(this, new TreePath(root));
			Object[] listeners = listenerList.getListeners(TreeModelListener.class);
			for (int i = listeners.length-1; i >= 0; i--) {
				((TreeModelListener)listeners[i]).treeStructureChanged(event);
			}
		}
	}
}
