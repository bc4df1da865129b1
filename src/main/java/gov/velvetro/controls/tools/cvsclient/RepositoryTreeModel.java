/*
 * Adapts the node tree rooted at a working directory to Swing's TreeModel interface. It keeps the
 * registered listeners and passes them into node reloads and validations, so node changes reach
 * the tree view. Structure and status change only through node methods and StatusListener; edits
 * made through the view are ignored.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.io.File;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class RepositoryTreeModel implements TreeModel
{
	private final RepositoryNode root;
	private final EventListenerList listeners = new EventListenerList();
	
	public RepositoryTreeModel(File workdir)
	{
		this.root = new RepositoryNode(workdir);
	}
	
	public File getWorkingDir()
	{
		return root.getFile();
	}
	
	public void reload(RepositoryNode node)
	{
		// Walks up to the topmost ancestor and demands that it be this model's root object, so
		// events are never fired for nodes of another tree.
		if (!isMyNode(node))
			throw new IllegalArgumentException("Foreign node");
		
		node.reload(listeners.getListeners(TreeModelListener.class));
	}
	
	public void validate(File filename)
	{
		root.validate(filename, listeners.getListeners(TreeModelListener.class));
	}
	
	private boolean isMyNode(RepositoryNode node)
	{
		RepositoryNode parent = node, p = node;
		
		while ((parent = parent.getParent()) != null)
			p = parent;
		
		return p == root;
	}
	
	/**
	 * The listener takes the array of tree listeners registered at this moment and uses that array
	 * for its status events.
	 */
	public StatusListener createStatusListener()
	{
		return new StatusListener(this);
	}
	
	public RepositoryNode getRoot()
	{
		return root;
	}

	public RepositoryNode getChild(Object parent, int index)
	{
		return ((RepositoryNode)parent).getChildAt(index);
	}

	public int getChildCount(Object parent)
	{
		return ((RepositoryNode)parent).getChildCount();
	}

	public boolean isLeaf(Object node)
	{
		return ((RepositoryNode)node).isLeaf();
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// Immutable model. Do nothing.
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return ((RepositoryNode)parent).getIndex((RepositoryNode)child);
	}

	public void addTreeModelListener(TreeModelListener listener)
	{
		listeners.add(TreeModelListener.class, listener);
	}

	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(TreeModelListener.class, listener);
	}

	protected TreeModelListener[] getListeners()
	{
		return listeners.getListeners(TreeModelListener.class);
	}
	
	/**
	 * One event whose path is just the root tells listeners to rebuild the whole tree.
	 */
	void fireTreeStructureChanged()
	{
		TreeModelEvent event = new TreeModelEvent(this, new Object[] { root });
		
		for (TreeModelListener listener : getListeners())
			listener.treeStructureChanged(event);
	}
}
