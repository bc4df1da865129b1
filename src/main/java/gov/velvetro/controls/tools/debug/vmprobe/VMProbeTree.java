/*
 * Shows a debugged virtual machine as a Swing tree with two hidden-root branches: loaded classes
 * nested by package name, and live threads. connect rebuilds both branches from the VirtualMachine
 * while treeModel is null, so no per-node events fire, then installs a fresh model; later
 * addClass, addThread and removeThread calls fire insert and remove events on that model.
 * Expanding a thread node suspends that thread and shows its stack, and collapsing it resumes the
 * thread. disconnect empties both branches and puts a placeholder back under each.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ArrayType;
import com.sun.jdi.ObjectCollectedException;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;

import java.awt.Cursor;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;

public class VMProbeTree
	extends JTree
	implements TreeWillExpandListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Current connection; null before connect and after disconnect.
	 */
	VirtualMachine vm = null;
	DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	PackageTreeNode classes;
	ThreadListTreeNode threads;
	DefaultTreeModel treeModel;
	/**
	 * Maps each thread's JDI uniqueID to its node, so removeThread can find the node from a
	 * ThreadReference.
	 */
	Hashtable <Long,ThreadTreeNode> threadTable;
	/**
	 * Template only; a clone is inserted each time, because a tree node can have just one parent.
	 */
	final DefaultMutableTreeNode noConnectionNode = new DefaultMutableTreeNode("<No connection>");

	public VMProbeTree()
	{
		root.add(classes = new PackageTreeNode("Classes"));
		root.add(threads = new ThreadListTreeNode());
		// A model must exist before the placeholders below can be inserted through it.
		setModel();
		treeModel.insertNodeInto((MutableTreeNode)noConnectionNode.clone(),classes,0);
		treeModel.insertNodeInto((MutableTreeNode)noConnectionNode.clone(),threads,0);
		threadTable = new Hashtable<Long,ThreadTreeNode>();
		setCellRenderer(new InternalTreeCellRenderer());
		addTreeWillExpandListener(this);
		setShowsRootHandles(true);
		setRootVisible(false);
	}
	
	public void connect(VirtualMachine vm)
	{
		this.vm = vm;
		// Clearing the model makes every helper below skip event firing during the bulk load; the
		// new model set at the end hands the finished tree to the JTree in one step.
		treeModel = null;
		threadTable.clear();
		removeAllChildren(classes);
		removeAllChildren(threads);
		List<ReferenceType> classList = vm.allClasses();
		for (int i=0; i<classList.size(); ++i)
		{
			addClass(classList.get(i));
		}
		List<ThreadReference> threadList = vm.allThreads();
		for (int i=0; i<threadList.size(); ++i)
		{
			addThread(threadList.get(i));
		}
		setModel();
	}
	
	public void disconnect()
	{
		vm = null;
		
		// Locks on the branch node and on the thread table, so this clearing cannot interleave
		// with other code holding those same locks.
		synchronized (classes)
		{
			removeAllChildren(classes);
			if (treeModel!=null)
				treeModel.insertNodeInto((MutableTreeNode)noConnectionNode.clone(),classes,0);
		}
		synchronized (threadTable)
		{
			removeAllChildren(threads);
			if (treeModel!=null)
				treeModel.insertNodeInto((MutableTreeNode)noConnectionNode.clone(),threads,0);
		}
	}
	
	public void addClass(ReferenceType referenceType)
	{
		// Walks down one level per dotted name part, creating nodes as needed. For example,
		// java.util.List gives packages java and util, then a class node List. Array types are
		// left out of the tree.
		SortedTreeNode currentNode = classes;
		if (!(referenceType instanceof ArrayType))
		{
			for (StringTokenizer tokens = new StringTokenizer(referenceType.name(),"."); tokens.hasMoreTokens(); )
			{
				String token = tokens.nextToken();
				int index = tokens.hasMoreTokens() ?
					currentNode.sortedInsert(new PackageTreeNode(token),false) :
					currentNode.sortedInsert(new ClassTreeNode(referenceType,token),false);
				// A non-negative index means a new node was added, so listeners are told about it.
				if (index>=0)
				{
					if (treeModel!=null)
						treeModel.nodesWereInserted(currentNode,new int[]{index});
				}
				else
					// negative result encodes the index of an already existing node
					index = -(index+1);
				// Continues from either the new node or the existing one, so classes in the same
				// package share one package node.
				currentNode = (SortedTreeNode)currentNode.getChildAt(index);
			}
		}
	}
	
	public void addThread(ThreadReference threadReference)
	{
		synchronized (threadTable)
		{
			try
			{
				ThreadTreeNode threadNode = new ThreadTreeNode(threadReference);
				// The node is registered before insertion, so removeThread can find it by ID.
				threadTable.put(new Long(threadReference.uniqueID()),threadNode);
				int index = threads.sortedInsert(threadNode,true);
				if (treeModel!=null)
					treeModel.nodesWereInserted(threads,new int[]{index});
			}
			catch (ObjectCollectedException e)
			{
			}
		}
	}
	
	public void removeThread(ThreadReference threadReference)
	{
		synchronized (threadTable)
		{
			ThreadTreeNode threadNode = threadTable.get(new Long(threadReference.uniqueID()));
			if (threadNode!=null)
			{
				int index = threads.getIndex(threadNode);
				// The index is -1 when the node is no longer a child, for example after disconnect
				// emptied the branch.
				if (index!=-1)
				{
					threads.remove(index);
					if (treeModel!=null)
						treeModel.nodesWereRemoved(threads,new int[]{index},new Object[]{threadNode});
				}
			}
		}
	}
	
	private void setModel()
	{
		// The false flag makes leaf status depend on a node having no children, not on whether it
		// allows them.
		treeModel = new DefaultTreeModel(root,false);
		setModel(treeModel);
	}
	
	public Object getSelectedObject()
	{
		try
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
			// Returns the user object of the last selected node, or null when nothing is selected.
			return node==null ? null : node.getUserObject();
		}
		catch (Exception e)
		{
			// Reached when the selected path component is not a DefaultMutableTreeNode and the
			// cast fails; the failure is logged and null returned.
			System.out.println("VMProbeTree.getSelectedObject() node type '" +
				getLastSelectedPathComponent().getClass().getName() +
				"' doesn't extend DefaultMutableTreeNode");
			return null;
		}
	}
	
	@Override
	public void treeWillExpand(TreeExpansionEvent event)
		throws ExpandVetoException
	{
		Object lastPathComponent = event.getPath().getLastPathComponent();
		if (lastPathComponent instanceof ThreadTreeNode)
		{
			ThreadTreeNode threadNode = (ThreadTreeNode)lastPathComponent;
			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Suspends the thread and adds its stack frames through the model before the node
				// opens.
				threadNode.suspendAndShowStackFrame(treeModel);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this,"Unable to suspend thread","VMProbe",JOptionPane.ERROR_MESSAGE);
				// Vetoing stops the expansion, so a thread that could not be suspended never shows
				// as open.
				throw new ExpandVetoException(event);
			}
			finally
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
	{
		Object lastPathComponent = event.getPath().getLastPathComponent();
		if (lastPathComponent instanceof ThreadTreeNode)
		{
			ThreadTreeNode threadNode = (ThreadTreeNode)lastPathComponent;
			// Collapsing resumes the thread that was suspended when its node was expanded.
			threadNode.resume();
		}
	}
	
	private void removeAllChildren(DefaultMutableTreeNode node)
	{
		int childCount = node.getChildCount();
		// Children and indices are captured before removal, because nodesWereRemoved needs both,
		// with indices in ascending order.
		Object children[] = new Object[childCount];
		int childIndex[] = new int[childCount];
		for (int i=0; i<childCount; ++i)
		{
			childIndex[i] = i;
			children[i] = node.getChildAt(i);
		}
		node.removeAllChildren();
		if (treeModel!=null)
			treeModel.nodesWereRemoved(node,childIndex,children);
	}
}
