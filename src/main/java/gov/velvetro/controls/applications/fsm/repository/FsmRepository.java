/*
 * Builds a Swing tree of repository folders and files from data supplied by overridable load
 * methods, and keeps the tree model in step when folders are added or removed. The storage methods
 * at the bottom return empty results or 0 unless a subclass, such as CacheRepository, overrides
 * them. createTree must run before addNode(String,String,boolean) or removeNode, because those use
 * the node map, model and JTree it creates. The node map, keyed by node ID, is shared by tree
 * building, removal and ID generation.
 */
package gov.velvetro.controls.applications.fsm.repository;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FsmRepository implements Serializable
{
	
    	/**
    	 * Timing record for one launch: its path, start, last update and completion times, and
    	 * where it ran.
    	 */
    	public static class LaunchedStatistics
    	{
			public String path;
			public long started;
			public long updated;
			public long completed;
			public String where;
    	}
    
    	/**
    	 * Metadata passed with a save; RepositoryManager.write fills pathID, nameID, owner, and
    	 * created and modified in seconds.
    	 */
    	public static class SavedStatistics
    	{
			public String pathID;
			public String nameID;
			public int persistentID;
			public long created;
			public long modified;
    		public String owner;
    	}
    
    	/**
    	 * User object of each tree node; toString gives the name, which is what JTree shows as the
    	 * label.
    	 */
    	public static class Node
    	{
			public String parentID;
			public String nodeID;
			public String name;
			/**
			 * Folder paths end in a slash, such as /Java/Demo/, while file entries hold the full
			 * entry path, such as /Java/Demo/Fib.
			 */
			public String path;
			public int protection;
			
			public Node(String parentID, String nodeID, String name, String path, int protection)
			{
				this.parentID = parentID;
				this.nodeID = nodeID;
				this.name = name;
				this.path = path;
				this.protection = protection;
			}
			
			@Override
			public String toString()
			{
				return name;
			}
    	}
	
	/**
	 * Node kinds are combined with the expert or novice bits by OR; for example 16|1 = 17 marks an
	 * expert primary node and 32|2 = 34 a novice secondary one, as in the cached tuples.
	 */
	public static final int PROTECTION_PRIMARY_NODE = 1;
	public static final int PROTECTION_SECONDARY_NODE = 2;
	public static final int PROTECTION_LEAF = 3;
	public static final int PROTECTION_NEW_NODE = 4;
	public static final int PROTECTION_NEW_LEAF = 5;
	
	public static final int PROTECTION_EXPERT = 16;
	public static final int PROTECTION_NOVICE = 32;
	
	public static final int OPERATION_ADD_LEAF = 1;
	public static final int OPERATION_ADD_NODE = 2;
	
	public static final int MAX_PRIMARY_NODES = 1024;
	
	/**
	 * Base folder under which createTree makes one directory per folder and RepositoryManager
	 * writes .xml files.
	 */
	private String repositoryPath = "C:/Users/fsmuser/fsm/repository/";
	
	/**
	 * Folder nodes by ID, rebuilt on each createTree; file entries and nodes from
	 * addNode(String,String,boolean) are not put here, so removeNode cannot find them.
	 */
	private final HashMap<String,DefaultMutableTreeNode> nodes = new HashMap<String,DefaultMutableTreeNode>();
	
	private JTree tree;
	
	private DefaultTreeModel treeModel;
	
	/**
	 * Set by addNode(String,String,boolean) to true when the last addition was a folder rather
	 * than a canvas.
	 */
	public boolean lastIsNode = false;
	
	public FsmRepository()
	{
	}
	
	public JTree createTree() 
	{
		//------------------------------------------------------------------------------------------------------
		// Tree nodes		
		//------------------------------------------------------------------------------------------------------
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(new Node("0", "0", "Repository", "", FsmRepository.PROTECTION_EXPERT | FsmRepository.PROTECTION_PRIMARY_NODE));
		
		// Folder nodes by path, used to attach each file entry to the folder that matches its
		// prefix.
		HashMap<String,DefaultMutableTreeNode> entries = new HashMap<String,DefaultMutableTreeNode>();
		
		// Node ID to folder path, so a child's path is its parent's path plus its name and a
		// slash.
		HashMap<String,String> pathMap = new HashMap<String,String>();
		
		//------------------------------------------------------------------------------------------------------
		// Nodes and entries
		//------------------------------------------------------------------------------------------------------
		nodes.clear();
		
		// The root has ID 0 and path /, so tuples with parentID 0 resolve to it.
		nodes.put("0", top); entries.put("/", top); pathMap.put("0", "/");
				
		try
		{			
			//------------------------------------------------------------------------------------------------------
			// Load nodes
			//------------------------------------------------------------------------------------------------------
			List<String> nodeList = loadNodes();
			
			List<String> parentList = new LinkedList<String>();
			
			// Default is always queried first; CacheRepository serves all its file paths for this
			// key.
			parentList.add("Default");
			
			//------------------------------------------------------------------------------------------------------
			// Add nodes
			//------------------------------------------------------------------------------------------------------
			for(String tuple : nodeList)
			{
				// Fields are parentID, nodeID, name, protection, fileParent; parents must come
				// before their children, because an unknown parent gives a null node and the
				// exception, caught by the empty outer handler, stops loading with the tree as
				// built so far.
				String[] fields = tuple.split(":");
				
				//------------------------------------------------------------------------------------------------------
				// Fill out map
				//------------------------------------------------------------------------------------------------------
				String parent = pathMap.get(fields[0]);
				
				String path = parent + fields[2] + "/";
				
				// trim tolerates spaces around the number; a non-number stops loading the same
				// way.
				int protection = Integer.parseInt(fields[3].trim());
				
				//------------------------------------------------------------------------------------------------------
				// Add to tree
				//------------------------------------------------------------------------------------------------------
				DefaultMutableTreeNode following = nodes.get(fields[0]);
				
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Node(fields[0], fields[1], fields[2], path, protection));
				
				orderedAdd(following, node);
				
				// Registering the folder by ID and path lets later tuples and entries find it; a
				// nonzero fifth field then queues that ID for a loadFilePaths call, such as 125609
				// from 2:26:Node0xA54:17:125609.
				nodes.put(fields[1], node); entries.put(path, node); pathMap.put(fields[1], path);
				
				//------------------------------------------------------------------------------------------------------
				// Parent list
				//------------------------------------------------------------------------------------------------------
				if(!"0".equals(fields[4])) parentList.add(fields[4]);
				
				//------------------------------------------------------------------------------------------------------
				// Ensure secondary nodes have a directory
				//------------------------------------------------------------------------------------------------------
				try
				{
					// canExecute is false for a folder that does not exist yet, so mkdirs creates
					// it with any missing parents; failures here are ignored so the tree still
					// loads.
					File directory = new File(repositoryPath, path);
					
					if(!directory.canExecute()) directory.mkdirs();
				}
				catch(Exception ex) {}
			}
			
			// If two tuples name the same fileParent, its entries are loaded and added twice.
			for(String parentID : parentList)
			{
				//------------------------------------------------------------------------------------------------------
				// Load entries
				//------------------------------------------------------------------------------------------------------
				List<String> entryList = loadFilePaths(parentID);
				
				//------------------------------------------------------------------------------------------------------
				// Add entries
				//------------------------------------------------------------------------------------------------------
				for(String entry : entryList)
				{
					String[] fields = entry.split("/");
					// Splitting /Java/Demo/Fib gives an empty field, Java, Demo and Fib; the name
					// is Fib and the loop below rebuilds /Java/Demo/ from the rest.
					String name = fields[fields.length - 1];
					
					String path = "";
					
					// Entry IDs are random, checked only against folder IDs, and not recorded.
					String nodeID = getNewNodeID();
					
					for(int i = 0; i < fields.length - 1; ++i)
					{
						path = path + fields[i] + "/";
					}
					
					// An entry whose folder path is not in the tree yields null here and stops
					// loading through the outer catch.
					DefaultMutableTreeNode following = entries.get(path);
					
					// Entries are marked 1|32|3 = 35: primary, novice and leaf.
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Node(((Node) following.getUserObject()).parentID, nodeID, name, entry, FsmRepository.PROTECTION_PRIMARY_NODE | FsmRepository.PROTECTION_NOVICE | FsmRepository.PROTECTION_LEAF));
					
					orderedAdd(following, node);
				}
			}
		}
		catch(Exception ex) {}
		
		// The tree is built even when loading failed, holding whatever was attached before the
		// failure.
		treeModel = new DefaultTreeModel(top);
		
		tree = new JTree(treeModel);
		
		return tree;
	}
	
	/**
	 * Inserts before the first child whose name sorts after the new one by String.compareTo,
	 * otherwise appends; adding Fsm under Counter and Fib appends it, while adding Counter under
	 * Fib and Fsm puts it first; the comparison is case-sensitive.
	 */
	private void orderedAdd(DefaultMutableTreeNode following, DefaultMutableTreeNode node)
	{
		boolean added = false;
		
		Node newNode = (Node) node.getUserObject();
		
		//------------------------------------------------------------------------------------------------------
		// Search for siblings
		//------------------------------------------------------------------------------------------------------
		for(int n = 0; added == false && n < following.getChildCount(); ++n)
		{
			Node preExisting = (Node) ((DefaultMutableTreeNode) following.getChildAt(n)).getUserObject();
			
			if(newNode.name.compareTo(preExisting.name) < 0)
			{
				added = true;
				
				following.insert(node, n);
			}
		}
		
		if(added == false) following.add(node);
	}
	
	/**
	 * Inserts through treeModel so the JTree refreshes, then scrolls to the node; superID must be
	 * a folder in the node map; the node is marked 32|5 for a canvas or 32|4 for a folder and is
	 * not passed to storage.
	 */
	public void addNode(String superID, String name, boolean isCanvas)
	{	
		String nodeID = getNewNodeID();
		
		DefaultMutableTreeNode existing = nodes.get(superID);
		
		String path = ((Node) existing.getUserObject()).path + "/" + name;
		
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Node(superID, nodeID, name, path, isCanvas ? FsmRepository.PROTECTION_NOVICE | FsmRepository.PROTECTION_NEW_LEAF : FsmRepository.PROTECTION_NOVICE | FsmRepository.PROTECTION_NEW_NODE));
		
		treeModel.insertNodeInto(node, existing, existing.getChildCount());
		
		tree.scrollPathToVisible(new TreePath(node.getPath()));   

		lastIsNode = !isCanvas;
	}
	
	/**
	 * Sends a folder record only to storage through addNode(Node), marked 17 under the root or 18
	 * elsewhere; the visible tree changes only when createTree runs again.
	 */
	public void addNewNode(String superID, String name) throws Exception
	{
		String nodeID = getNewNodeID();
		
		DefaultMutableTreeNode existing = nodes.get(superID);
		
		String path = ((Node) existing.getUserObject()).path + "/" + name;
		
		Node node = new Node(superID, nodeID, name, path, FsmRepository.PROTECTION_EXPERT | ("0".equals(superID) ? PROTECTION_PRIMARY_NODE : PROTECTION_SECONDARY_NODE));
		
		addNode(node);
	}
	
	/**
	 * Storage removal runs first, so if it throws, the tree is unchanged; only leaf folders in the
	 * node map are accepted, and the two messages separate a folder that still has children from
	 * an unknown ID.
	 */
	public void removeNode(String superID, String nodeID) throws Exception
	{
		try
		{
			if(nodes.containsKey(nodeID))
			{
				if(nodes.get(nodeID).isLeaf())
				{
					Node info = (Node) nodes.get(nodeID).getUserObject();
					
					removeNode(info);
					
					// The model detaches the node itself and tells its listeners.
					treeModel.removeNodeFromParent(nodes.remove(nodeID));
					
					return;
				}
				else throw new Exception("ERROR: First remove node displays");
			}
			else throw new Exception("ERROR: Unable to find Node ID");
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	private String getNewNodeID()
	{
		while(true)
		{
			// Math.random() * 1000000 + 1 truncates to 1 through 1000000; the loop retries until
			// the string form is not a folder key.
			int id = (int) (Math.random() * 1000000 + 1);
			
			if(!nodes.keySet().contains("" + id)) return "" + id;
		}
	}
	
	public String getRepositoryPath()
	{
		return repositoryPath;
	}
	
	//------------------------------------------------------------------------------------------------------
	// Stubs to override
	//------------------------------------------------------------------------------------------------------
	public List<String> loadNodes() throws Exception
	{
		// With these defaults, createTree builds only the root node.
		return new LinkedList<String>();
	}
	
	public void addNode(Node nodeObject) throws Exception {}
	
	public void removeNode(Node nodeObject) throws Exception {}
	
	public List<String> loadFilePaths(String parentNode) throws Exception
	{ 
		return new LinkedList<String>();
	}
	
	public String load(String pathID) throws Exception
	{
		return "";
	}
	
	public String load(int persistentID) throws Exception
	{
		return "";
	}
	
	public int write(String pathID, SavedStatistics statistics, String xml) throws Exception
	{
		return 0;
	}
	
	public int delete(String pathID) throws Exception
	{
		return 0;
	}
	
	public int update(String pathID, LaunchedStatistics statistics) throws Exception
	{
		return 0;
	}
	
	public int update(String pathID) throws Exception
	{
		return 0;
	}
	
	public List<String> getLaunched(long minTime, long maxTime) throws Exception
	{
		return new LinkedList<String>();
	}
	
}
