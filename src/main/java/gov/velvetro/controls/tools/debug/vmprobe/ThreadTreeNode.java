package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree node for one target thread. It renders itself in red with " (Suspended)" once
 * suspendAndShowStackFrame has run.
 */
class ThreadTreeNode extends SortedTreeNode implements TreeCellRenderer {
	private static final long serialVersionUID = 1L;
	
	ThreadReference threadRef;
	String threadName;
	boolean threadSuspended = false;
	/**
	 * Shared by all nodes, so each render call must set every property again.
	 */
	static DefaultTreeCellRenderer  treeCellRenderer = new DefaultTreeCellRenderer();

	public ThreadTreeNode(ThreadReference tRef) {
		super(tRef.name());
		setUserObject(tRef);
		threadRef = tRef;
		threadName = tRef.name();
	}

	public boolean isLeaf() {
		return false;
	}

	public void suspendAndShowStackFrame(DefaultTreeModel treeModel) {		
		// Resume until the thread is no longer suspended at all, then
		// suspend it exactly once so the suspend count is known.
		while (threadRef.isSuspended())
			threadRef.resume();
		threadRef.suspend();

		// Clear children if there are any.
		if (this.getChildCount() > 0) {
			// Children are copied before removal so nodesWereRemoved gets the old nodes with their
			// indices 0..n-1.
			Object[] removedArray = this.children.toArray();

			int[] childIndices = new int[removedArray.length];
			for (int i = 0; i < removedArray.length; i++) {
				childIndices[i] = i;
			}
			this.removeAllChildren();
			treeModel.nodesWereRemoved(this, childIndices, removedArray);
		}

		// Check to see we get a list of stackframes
		// If not (thread not suspended), just display a string in the stackframes box.
		try {
			// frames() throws IncompatibleThreadStateException unless the thread is suspended. The
			// node is then left empty and gets the placeholder below.
			List list = threadRef.frames();
			for (int i = 0; i < list.size(); i++)
				this.add(new StackFrameTreeNode((StackFrame)list.get(i)));
		} catch (IncompatibleThreadStateException e) {}

		// If we couldn't add children, put a placeholder message so
		// the node displays a tree handle.
		if (getChildCount() == 0) {
			this.add(new DefaultMutableTreeNode("<unable to get stack frames>"));
		}
		
		// We created an empty tree or repopulated etc.  Now tell the tree
		// model that we just added stack frames to the thread node.
		//
		int[]childIndices = new int[this.getChildCount()];
		for (int i = 0; i < childIndices.length; i++) {
			childIndices[i] = i;
		}
		// Every child is new, so all indices from 0 up to the child count are reported.
		treeModel.nodesWereInserted(this, childIndices);
		// Set even when only the placeholder is shown.
		threadSuspended = true;
	}

	public void resume() {
		// Resume as often as needed until the thread is fully running.
		while (threadRef.isSuspended())
			threadRef.resume();
		threadSuspended = false;
	}
	
	public Component getTreeCellRendererComponent(JTree tree,Object val,
					boolean isSelected,boolean isExpanded,boolean leaf,
					int row,boolean hasFocus) {
		treeCellRenderer.getTreeCellRendererComponent(tree,null,
					isSelected,isExpanded,leaf,row,hasFocus);
		StringBuffer str = new StringBuffer(threadName);
		if (threadSuspended)
		{
			treeCellRenderer.setForeground(Color.red);
			str.append(" (Suspended)");
		}
		treeCellRenderer.setText(str.toString());
		return treeCellRenderer;
	}
} // end ThreadTreeNode
