/*
 * Serves a PageItem hierarchy to a JTree, leaving child lookup to the items themselves, and
 * records which item is the active page. Replacing the root or the active page sends
 * structure-changed or node-changed events to registered listeners. Each listener call is guarded,
 * so one that throws does not stop the rest.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.index.PageItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class IndexTreeModel implements TreeModel {
	 
	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
	private PageItem root = null;
	private PageItem activePage = null;
	 
	public IndexTreeModel() {
		super();
	}
	
	/**
	 * When the active page's top ancestor equals the new root, the active item is passed to
	 * substitute with the item of the same id in the new tree, keeping the active page across a
	 * reload. The event names the new root as a one-element path, so listeners rebuild the whole
	 * tree.
	 */
	synchronized void setRoot(PageItem page) {
		this.root = page;
		if (root != null && activePage != null) {
			if (activePage.getPath()[0].equals(page)) {
				PageItem newPath = root.findItemById(activePage.getId());
				if (newPath != null) {
					activePage.substitute(newPath);
				}
			}
		}
		synchronized (listeners) {
			TreeModelEvent event = new TreeModelEvent(this, new Object[] { root });
			Iterator<TreeModelListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				try {
					iterator.next().treeStructureChanged(event);
				} catch (Exception x) {
				}
			}
		}
	}

	@Override
	public Object getRoot() {
		return root;
	}
	
	// ========== Active Page ===========================================
	
	synchronized void setActivePage(PageItem pageItem) {
		// Setting the current non-null page again is ignored; otherwise both the old and the new
		// item are reported so their rows repaint.
		if (pageItem != null && pageItem.equals(activePage)) {
			return;
		}
		PageItem oldActive = activePage;
		activePage = pageItem;
		notifyNodeChanged(oldActive);
		notifyNodeChanged(activePage);
	}
	
	/**
	 * Null items are skipped.
	 */
	void notifyNodeChanged(PageItem pageItem) {
		if (pageItem != null) {
			TreeModelEvent event = new TreeModelEvent(this, pageItem.getPath());
			Iterator<TreeModelListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				try {
					iterator.next().treeNodesChanged(event);
				} catch (Exception x) {
				}
			}
		}
	}

	PageItem getActivePage() {
		return activePage;
	}
	
	// ========== Hierarchy =============================================
	
	@Override
	public Object getChild(Object parent, int index) {
		return ((PageItem)parent).getItem(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((PageItem)parent).getCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// The parent is not consulted; the child reports its own index.
		return ((PageItem)child).getIndex();
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((PageItem)node).isLastPage();
	}

	/**
	 * Edits are ignored; IndexTree makes the tree non-editable.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	// ========== Listeners =============================================

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

}
