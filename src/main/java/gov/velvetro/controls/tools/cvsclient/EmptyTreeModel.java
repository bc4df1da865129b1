/*
 * Gives a Swing tree a model with no root and no children, so it shows nothing; edits and listener
 * calls are ignored because the model never changes.
 */
package gov.velvetro.controls.tools.cvsclient;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model with no nodes, shown while no repository is loaded.
 */
class EmptyTreeModel implements TreeModel
{
	public Object getRoot()
	{
		return null;
	}

	public Object getChild(Object parent, int index)
	{
		return null;
	}

	public int getChildCount(Object parent)
	{
		return 0;
	}

	public boolean isLeaf(Object node)
	{
		return true;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		// Returns -1, the TreeModel value for a child not found under the parent.
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l)
	{
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
	}
}
