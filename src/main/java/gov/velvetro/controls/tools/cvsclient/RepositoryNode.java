/*
 * Mirrors a working directory on disk as a Swing tree of nodes, each holding an optional CVS file
 * status. Building a root node scans the directory recursively. reload and validate later re-scan
 * it and tell listeners which children were inserted or removed. The getNodeFor methods turn an
 * absolute file or a root-relative path into a node, creating missing nodes on the way if asked.
 * The setStatus overloads find or create the node, convert a CVS status letter or word to a
 * FileStatus, and fire a changed event only when the stored status really changes.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.netbeans.lib.cvsclient.file.FileStatus;

public class RepositoryNode implements TreeNode, Comparable<RepositoryNode>
{
	private static final Logger log = 
		Logger.getLogger(RepositoryNode.class.getName());
	
	private static final FileFilter FILTER = new RepositoryFileFilter();
	
	/**
	 * Children stay sorted by compareTo (directories first, then names ignoring case), because
	 * addNode inserts each child at its sorted place; listeners receive indexes into this list.
	 */
	private final List<RepositoryNode> nodes = new LinkedList<RepositoryNode>();
	
	private final String name;
	private final boolean directory;
	private final String path;
	private final RepositoryNode parent;
	private final File file;
	
	/**
	 * Null means no CVS status is known for this node.
	 */
	private FileStatus status = null;
	
	/**
	 * Creates the root as a directory and fills the whole subtree at once; passing null listeners
	 * means no events are fired.
	 */
	public RepositoryNode(File path)
	{
		this(path, true, null);
		reload(null);
	}
	
	private RepositoryNode
		(File path, boolean directory, RepositoryNode parent)
	{
		if (path == null)
			throw new NullPointerException();
		
		this.file = path;
		this.parent = parent;
		this.directory = directory;
		this.path = getPath(path);
		this.name = path.getName();
	}

	public void validate(TreeModelListener[] listeners)
	{
		reload(listeners, true);
	}
		
	public void reload(TreeModelListener[] listeners)
	{
		reload(listeners, false);
	}
	
	/**
	 * Compares the sorted set of entries now on disk with the current children and inserts the new
	 * ones before removing the vanished ones, firing one batched event for each kind. It then
	 * recurses into every child, where leaves return at once.
	 */
	private void reload(TreeModelListener[] listeners, boolean validate)
	{
		if (!directory)
			return;
		
		final Set<RepositoryNode> files = new TreeSet<RepositoryNode>();
		// Starts as every current child; each entry still on disk is taken out below, so at the
		// end this set holds only the children that vanished.
		final Set<RepositoryNode> nodes = new TreeSet<RepositoryNode>(this.nodes);
		
		// listFiles returns null when the path is not a readable directory, so the node then ends
		// up with no children.
		final File[] candidates = file.listFiles(FILTER);

		if (candidates != null)
			for (File candidate : candidates)
				files.add(new RepositoryNode(candidate, candidate.isDirectory(), this));
		
		final Map<Integer, RepositoryNode> insertedNodes = 
			new TreeMap<Integer, RepositoryNode>();
		
		int pos = 0;
		
		// Entries come in sorted order, so each insertion can resume its search at the previous
		// insertion index instead of at zero.
		for (RepositoryNode file : files)
			if (!nodes.remove(file))
				insertedNodes.put(pos = addNode(file, pos), file);

		if (!insertedNodes.isEmpty() && listeners != null && listeners.length > 0)
		{
			TreeModelEvent event = createEvent(insertedNodes);
			
			for (TreeModelListener listener : listeners)
				listener.treeNodesInserted(event);
		}
		
		if (validate)
		{
			for (Iterator<RepositoryNode> iterator = nodes.iterator(); iterator.hasNext();)
			{
				RepositoryNode node = iterator.next();
				
				// During validation a vanished node that has a status stays in the tree as needing
				// checkout, and only nodes without a status are removed.
				if (node.getStatus() != null)
				{
					node.setStatus(FileStatus.NEEDS_CHECKOUT, listeners);
					iterator.remove();
				}
			}
		}

		final Map<Integer, RepositoryNode> removedNodes = 
			new TreeMap<Integer, RepositoryNode>();
		
		pos = 0;
		
		// Removals go in list order, and each one shifts later nodes up by one, so adding the
		// count already removed gives the index before removal. For example, removing children at
		// 1 and 3 returns 1 and then 2, and 2 + 1 reports 3.
		for (RepositoryNode node : nodes)
			removedNodes.put(removeNode(node) + pos++, node);
		
		if (!removedNodes.isEmpty() && listeners != null && listeners.length > 0)
		{
			TreeModelEvent event = createEvent(removedNodes);
			
			for (TreeModelListener listener : listeners)
				listener.treeNodesRemoved(event);
		}
		
		for (RepositoryNode node : this.nodes)
			node.reload(listeners, validate);
	}
	
	/**
	 * Cuts this node's normalized path off the front and resolves the rest. For example, root "/w"
	 * and file "/w/a/b" leave "/a/b", and the leading slash yields an empty token that is skipped.
	 * The auto flag both allows creation and turns a path outside the root into an exception.
	 */
	public RepositoryNode getNodeFor(File path, boolean auto, TreeModelListener[] listeners)
		throws IllegalArgumentException, NoSuchElementException
	{
		String p = getPath(path);
		
		if (!p.startsWith(this.path))
		{
			if (auto)
				throw new IllegalArgumentException("Illegal path: " + p);
			
			return null;
		}
		
		return getNodeFor(p.substring(this.path.length(), p.length()), auto, listeners);
	}
	
	/**
	 * A trailing slash marks the last component as a directory. An empty path, "." or "./" means
	 * this node.
	 */
	public RepositoryNode getNodeFor(String path, boolean create, TreeModelListener[] listeners)
		throws IllegalArgumentException, NoSuchElementException
	{
		boolean appendslash = false;
		
		if (path.endsWith("/"))
		{
			appendslash = true;
			path = path.substring(0, path.length() - 1);
		}
		
		if ("".equals(path) || ".".equals(path) || "./".equals(path))
			return this;
		
		final List<String> tokens = new ArrayList<String>();
		final StringTokenizer tokenizer = new StringTokenizer(path, "/");
		
		while (tokenizer.hasMoreTokens())
		{
			String t = tokenizer.nextToken();
			
			if (t != null && !"".equals(t))
				tokens.add(t);
		}
		
		RepositoryNode node = this;

		int size = tokens.size();
		
		for (int i = 0; i < size; i++)
		{
			String name = tokens.get(i);
			RepositoryNode child = node.getChild(name);
			
			if (child == null)
			{
				File childpath = new File(node.getFile(), name);

				// Without create, a missing last component gives null, and so does a missing
				// middle component that is absent on disk. A middle component that does exist on
				// disk is added to the tree even in this mode.
				if (!create && (i == size - 1 || !childpath.exists()))
					return null;
				
				if (node.isLeaf())
					throw new IllegalArgumentException("Not a directory: " + toPath(tokens, i));
				
				boolean child_is_directory;
				
				// Every middle component must be a directory. The last one is a directory only
				// when the path ended with a slash.
				if (i < size - 1 || appendslash)
					child_is_directory = true;
				else
					child_is_directory = false;
				
				child = new RepositoryNode(childpath, child_is_directory, node);
				// The search starts at 0 because the child may belong anywhere in the sorted list.
				int pos = node.addNode(child, 0);
				
				if (listeners != null && listeners.length > 0)
				{
					TreeModelEvent event = new TreeModelEvent
						(this, node.getTreePath(), new int[] { pos }, new Object[] { child });
					
					for (TreeModelListener listener : listeners)
						listener.treeNodesInserted(event);
				}
			}
			
			node = child;
		}
		
		return node;
	}
	
	/**
	 * Scans from pos for the first child that sorts at or after the new node and inserts before
	 * it. Returns the index used.
	 */
	private int addNode(RepositoryNode node, int pos)
	{
		int l = nodes.size();

		while (pos < l && node.compareTo(nodes.get(pos)) > 0)
			pos++;
		
		nodes.add(pos, node);

		return pos;
	}
	
	/**
	 * Returns the index the node had before removal.
	 */
	private int removeNode(RepositoryNode node)
	{
		int pos = nodes.indexOf(node);
		nodes.remove(node);
		
		return pos;
	}
	
	private TreeModelEvent createEvent(Map<Integer, RepositoryNode> nodes)
	{
		int i = 0;
		int indices[] = new int[nodes.size()];
		Object objects[] = new Object[nodes.size()];
		
		// TreeMap gives keys in ascending order, so the indices in the event stay ascending.
		for (Map.Entry<Integer, RepositoryNode> entry : nodes.entrySet())
		{
			indices[i] = entry.getKey();
			objects[i++] = entry.getValue();
		}
		
		return new TreeModelEvent(this, getTreePath(), indices, objects);
	}
	
	/**
	 * For the root, null child indices tell listeners that the root itself changed. Otherwise the
	 * event names this node's slot in its parent.
	 */
	private TreeModelEvent createEvent()
	{
		return parent == null 
			?
			new TreeModelEvent(this, getTreePath(), null, null)
			:
			new TreeModelEvent(this, 
				parent.getTreePath(), new int[] { parent.getIndex(this) }, new Object[] { this });
	}
	
	private TreePath getTreePath()
	{
		return parent == null
			? new TreePath(this)
			: parent.getTreePath().pathByAddingChild(this);
	}
	
	public void setStatus(File path, String status, boolean updating, TreeModelListener[] listeners)
	{
		try
		{
			getNodeFor(path, true, listeners).setStatus(status, updating, listeners);
		}
		catch (Exception exception)
		{
			log.log(Level.FINE, "Can't set status", exception);
		}
	}
	
	public void setStatus(String path, String status, boolean updating, TreeModelListener[] listeners)
	{
		try
		{
			getNodeFor(path, true, listeners).setStatus(status, updating, listeners);
		}
		catch (Exception exception)
		{
			log.log(Level.FINE, "Can't set status", exception);
		}
	}
	
	/**
	 * Outside update mode only "U" is acted on. If the file is missing, the node becomes
	 * NEEDS_CHECKOUT. If it exists with UNKNOWN status, it becomes UNRESOLVED_CONFLICT, and any
	 * other status is left as it is. In update mode the letters and words map to FileStatus
	 * values, with "?", "Unknown" and "To-be-added" all giving MODIFIED. Unrecognised values
	 * change nothing.
	 */
	public void setStatus
		(String status, boolean updating, TreeModelListener[] listeners)
	{
		if (!updating)
		{
			if ("U".equals(status))
				if (exists())
					if (FileStatus.UNKNOWN.equals(this.status))
						setStatus(FileStatus.UNRESOLVED_CONFLICT, listeners);
					else
						;
				else
					setStatus(FileStatus.NEEDS_CHECKOUT, listeners);
		}
		else if ("A".equals(status))
			setStatus(FileStatus.ADDED, listeners);
		else if ("C".equals(status))
			setStatus(FileStatus.HAS_CONFLICTS, listeners);
		else if ("M".equals(status) || "P".equals(status) ||
				"U".equals(status) ||
				"Changed".equals(status) || "Added".equals(status))
			setStatus(FileStatus.UP_TO_DATE, listeners);
		else if ("R".equals(status) || "Removed".equals(status))
			setStatus(FileStatus.REMOVED, listeners);
		else if ("?".equals(status) || "Unknown".equals(status))
			setStatus(FileStatus.MODIFIED, listeners);
		else if ("To-be-added".equals(status))
			setStatus(FileStatus.MODIFIED, listeners);		
	}
	
	public void setStatus(File path, FileStatus status, TreeModelListener[] listeners)
	{
		try
		{
			getNodeFor(path, true, listeners).setStatus(status, listeners);
		}
		catch (Exception exception)
		{
			log.log(Level.FINE, "Can't set status", exception);
		}
	}
	
	public void setStatus(String path, FileStatus status, TreeModelListener[] listeners)
	{
		try
		{
			getNodeFor(path, true, listeners).setStatus(status, listeners);
		}
		catch (Exception exception)
		{
			log.log(Level.FINE, "Can't set status", exception);
		}
	}
	
	/**
	 * Fires treeNodesChanged only when the status really changes, with two nulls counting as
	 * equal.
	 */
	private void setStatus
		(FileStatus status, TreeModelListener[] listeners)
	{
		log.fine(path + ": " + status);
		
		if (status == null && this.status == null ||
			status != null && status.equals(this.status))
			return;
		
		this.status = status;
		
		if (listeners != null && listeners.length > 0)
		{
			TreeModelEvent event = createEvent();
			
			for (TreeModelListener listener : listeners)
				listener.treeNodesChanged(event); 
		}
	}
	
	public FileStatus getStatus()
	{
		return status;
	}
	
	public boolean hasConflict()
	{
		return status == FileStatus.HAS_CONFLICTS
			|| status == FileStatus.UNRESOLVED_CONFLICT
			|| status == FileStatus.NEEDS_MERGE;
	}
	
	public void validate(File filename, TreeModelListener[] listeners)
	{
		try
		{
			RepositoryNode node = getNodeFor(filename, false, listeners);
			
			if (node != null)
				node.validate(listeners);
		}
		catch (Exception exception)
		{
			log.log(Level.FINE, "Can't set validate", exception);
		}
	}
	
	public boolean exists()
	{
		// A node exists only if its path exists on disk and is of the same kind, directory or
		// file, as the node.
		return file.exists() && file.isDirectory() == directory;
	}
	
	public String getName()
	{
		return name;
	}
	
	public File getFile()
	{
		return file;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public RepositoryNode getParent()
	{
		return parent;
	}

	public int getChildCount()
	{
		return nodes.size();
	}

	public RepositoryNode getChildAt(int childIndex)
	{
		return nodes.get(childIndex);
	}
	
	public RepositoryNode getChild(String name)
	{
		for (RepositoryNode node : nodes)
			if (node.getName().equals(name))
				return node;
		
		return null;
	}
	
	public int getIndex(TreeNode node)
	{
		return nodes.indexOf(node);
	}

	public boolean getAllowsChildren()
	{
		return directory;
	}

	public boolean isLeaf()
	{
		return !directory;
	}

	public Enumeration<RepositoryNode> children()
	{
		return Collections.enumeration(nodes);
	}
	
	/**
	 * XOR with -1 flips every bit for plain files, so a file and a directory with the same path
	 * hash differently, matching equals.
	 */
	public int hashCode()
	{
		return path.hashCode() ^ (directory ? 0 : -1);
	}
	
	public boolean equals(Object o)
	{
		return o instanceof RepositoryNode &&
			((RepositoryNode)o).path.equals(path) &&
			((RepositoryNode)o).directory == directory;
	}
	
	/**
	 * Returning the extreme int values puts every directory before every file. Nodes of the same
	 * kind compare by name, ignoring case.
	 */
	public int compareTo(RepositoryNode node)
	{
		if (directory && !node.directory)
			return Integer.MIN_VALUE;
		else if (!directory && node.directory)
			return Integer.MAX_VALUE;
		else
			return name.compareToIgnoreCase(node.name);
	}
	
	public String toString()
	{
		return name + " " + status;
	}
	
	/**
	 * Joins tokens 0 through size inclusive. For example, [a, b, c] with size 1 gives "a/b".
	 */
	private static String toPath(List<String> tokens, int size)
	{
		StringBuilder path = new StringBuilder();
		
		for (int j = 0; j <= size; j++)
		{
			if (j > 0)
				path.append('/');
			
			path.append(tokens.get(j));
		}

		return path.toString();
	}
	
	/**
	 * Absolute path with separators turned into '/'. Where the separator is not '/', any slash
	 * already in the path first becomes '\0', so it cannot pass for a separator. Trailing slashes
	 * are then stripped, so "C:\work\src" becomes "C:/work/src".
	 */
	public static String getPath(File path)
	{
		String p = path.getAbsolutePath();
		
		if (File.separatorChar != '/')
		{
			p = p.replace('/', '\0');
			p = p.replace(File.separatorChar, '/');
		}
		
		while(p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		
		return p;
	}
}
