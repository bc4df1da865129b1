package gov.velvetro.controls.tools.dialogs.TreeTable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: holds the root and the tree model listeners, and fires the tree
 * model events. A subclass gives the children (getChildCount, getChild) and the columns.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
	   protected Object root;
	   protected EventListenerList listenerList = new EventListenerList();

	   public AbstractTreeTableModel(Object root)
	   {
	      this.root = root;
	   }

	   public Object getRoot()
	   {
	      return root;
	   }

	   /** A node without children is a leaf. */
	   public boolean isLeaf(Object node)
	   {
	      return getChildCount(node) == 0;
	   }

	   /** Does nothing: the values are changed through setValueAt. */
	   public void valueForPathChanged(TreePath path, Object newValue)
	   {
	   }

	   /** The index of child among the children of parent, or -1 if it is not one of them. */
	   public int getIndexOfChild(Object parent, Object child)
	   {
	      for (int i = 0; i < getChildCount(parent); i++) {
	         if (getChild(parent, i).equals(child))
	            return i;
	      }
	      return -1;
	   }

	   public void addTreeModelListener(TreeModelListener l)
	   {
	      listenerList.add(TreeModelListener.class, l);
	   }

	   public void removeTreeModelListener(TreeModelListener l)
	   {
	      listenerList.remove(TreeModelListener.class, l);
	   }

	   /**
	    * Tells every listener, last added first, that the given children of the node at
	    * the end of path have changed.
	    */
	   protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	   {
	      Object[] listeners = listenerList.getListenerList();
	      TreeModelEvent e = null;
	      for (int i = listeners.length - 2; i >= 0; i -= 2) {
	         if (listeners[i] == TreeModelListener.class) {
	            if (e == null)
	               e = new TreeModelEvent(source, path, childIndices, children);
	            ((TreeModelListener)listeners[i+1]).treeNodesChanged(e);
	         }
	      }
	   }

	   protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children)
	   {
	      Object[] listeners = listenerList.getListenerList();
	      TreeModelEvent e = null;
	      for (int i = listeners.length - 2; i >= 0; i -= 2) {
	         if (listeners[i] == TreeModelListener.class) {
	            if (e == null)
	               e = new TreeModelEvent(source, path, childIndices, children);
	            ((TreeModelListener)listeners[i+1]).treeNodesInserted(e);
	         }
	      }
	   }

	   protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children)
	   {
	      Object[] listeners = listenerList.getListenerList();
	      TreeModelEvent e = null;
	      for (int i = listeners.length - 2; i >= 0; i -= 2) {
	         if (listeners[i] == TreeModelListener.class) {
	            if (e == null)
	               e = new TreeModelEvent(source, path, childIndices, children);
	            ((TreeModelListener)listeners[i+1]).treeNodesRemoved(e);
	         }
	      }
	   }

	   protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	   {
	      Object[] listeners = listenerList.getListenerList();
	      TreeModelEvent e = null;
	      for (int i = listeners.length - 2; i >= 0; i -= 2) {
	         if (listeners[i] == TreeModelListener.class) {
	            if (e == null)
	               e = new TreeModelEvent(source, path, childIndices, children);
	            ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
	         }
	      }
	   }

	   /** Every column shows Objects unless a subclass says otherwise. */
	   public Class getColumnClass(int column)
	   {
	      return Object.class;
	   }

	   /** Only the tree column is editable, so that clicks on it reach the tree. */
	   public boolean isCellEditable(Object node, int column)
	   {
	      return getColumnClass(column) == TreeTableModel.class;
	   }

	   /** Does nothing: a subclass with editable cells stores the value. */
	   public void setValueAt(Object aValue, Object node, int column)
	   {
	   }
}
