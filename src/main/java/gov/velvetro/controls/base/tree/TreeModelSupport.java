/*
 * Gives a tree model its listener registry and event delivery; the model calls the matching fire
 * method after changing its nodes, passing the source, the parent path and the affected children,
 * and all listeners share the single event built for that call.
 */
package gov.velvetro.controls.base.tree;

import java.io.Serializable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Keeps the listeners of a tree model and tells them of changes. Each fire method builds one
 * TreeModelEvent with the given source and hands it to the listeners, the last added first.
 */
public class TreeModelSupport implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final EventListenerList listenerList = new EventListenerList();

    public void addTreeModelListener(TreeModelListener listener)
    {
	listenerList.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
	listenerList.remove(TreeModelListener.class, listener);
    }

    public TreeModelListener[] getTreeModelListeners()
    {
	return listenerList.getListeners(TreeModelListener.class);
    }

    public void fireTreeNodesChanged(Object source, int[] childIndices, Object[] children, TreePath parent)
    {
	// Parameters arrive as indices, children, parent but the constructor wants parent first; entry
	// i of childIndices is the position of children[i] under parent.
	TreeModelEvent event = new TreeModelEvent(source, parent, childIndices, children);
	// A snapshot array, so a listener that removes itself or another during the loop does not
	// change who is called in this pass.
	TreeModelListener[] listeners = getTreeModelListeners();
	for (int i = listeners.length - 1; i >= 0; --i)
	    listeners[i].treeNodesChanged(event);
    }

    public void fireTreeNodesInserted(Object source, int[] childIndices, Object[] children, TreePath parent)
    {
	TreeModelEvent event = new TreeModelEvent(source, parent, childIndices, children);
	TreeModelListener[] listeners = getTreeModelListeners();
	for (int i = listeners.length - 1; i >= 0; --i)
	    listeners[i].treeNodesInserted(event);
    }

    public void fireTreeNodesRemoved(Object source, int[] childIndices, Object[] children, TreePath parent)
    {
	TreeModelEvent event = new TreeModelEvent(source, parent, childIndices, children);
	TreeModelListener[] listeners = getTreeModelListeners();
	for (int i = listeners.length - 1; i >= 0; --i)
	    listeners[i].treeNodesRemoved(event);
    }

    public void fireTreeStructureChanged(Object source, TreePath parent)
    {
	// This two-argument event carries only the path of the node whose subtree changed, with no
	// child indices or children.
	TreeModelEvent event = new TreeModelEvent(source, parent);
	TreeModelListener[] listeners = getTreeModelListeners();
	for (int i = listeners.length - 1; i >= 0; --i)
	    listeners[i].treeStructureChanged(event);
    }
}
