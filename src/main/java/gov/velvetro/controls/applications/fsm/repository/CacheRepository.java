/*
 * Keeps repository data in memory by overriding FsmRepository's stub methods with maps and lists
 * held by each instance. The constructor seeds a sample folder tree, four file paths and their
 * XML, so createTree in the base class finds folders and entries at once. write and delete keep
 * the path list and the XML map in step. The two update overloads record or stamp launch times,
 * and getLaunched filters them by time range.
 */
package gov.velvetro.controls.applications.fsm.repository;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.components.DisplayManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.examples.FsmFactory;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CacheRepository extends FsmRepository
{	
	/**
	 * Maps a file path to its stored XML; load(String) reads it and write or delete change it.
	 */
	private final HashMap<String,String> repository = new HashMap<String,String>();
	
	/**
	 * Launch records keyed by path; update stores and stamps them and getLaunched scans them.
	 */
	private final HashMap<String,LaunchedStatistics> active = new HashMap<String,LaunchedStatistics>();
	
	/**
	 * Folder tuples in the form parentID:nodeID:name:protection:fileParent, handed out as-is by
	 * loadNodes.
	 */
	private final List<String> directory = new LinkedList<String>();
	
	/**
	 * Known file paths in insertion order, handed out whole for any parent key starting with
	 * Default.
	 */
	private final List<String> filePaths = new LinkedList<String>();
	
	/**
	 * Seeding runs once here; a failure inside initialize is swallowed, so whatever was added
	 * before it stays.
	 */
	public CacheRepository()
	{
		//------------------------------------------------------------------------------------------------------
		// Initialize cache
		//------------------------------------------------------------------------------------------------------
		initialize();
	}
	
	@Override
	public List<String> loadNodes() throws Exception
	{
		try
		{
			// The live list is returned, so changes made by the caller show up in the cache.
			return directory;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public List<String> loadFilePaths(String parentNode) throws Exception
	{
		try
		{
			// Only the Default key gets entries; createTree always asks for Default first, so
			// every cached path hangs under it and other fileParent IDs get an empty list.
			return (parentNode.startsWith("Default") ? filePaths : new LinkedList<String>());
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public void addNode(Node nodeObject) throws Exception
	{
		// The trailing 0 fills the fileParent field; removeNode rebuilds the same string, so a
		// folder is removed only when parentID, nodeID, name and protection all match what was
		// added.
		try
		{
			// Add to cache
			directory.add(nodeObject.parentID + ":" + nodeObject.nodeID + ":" + nodeObject.name + ":" + nodeObject.protection + ":" + 0);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public void removeNode(Node nodeObject) throws Exception
	{
		try
		{
			// Remove from cache
			directory.remove(nodeObject.parentID + ":" + nodeObject.nodeID + ":" + nodeObject.name + ":" + nodeObject.protection + ":" + 0);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public String load(String pathID) throws Exception
	{
		// HashMap.get gives null, not an empty string, for a path never written.
		try
		{
			// Load from cache
			String xml = repository.get(pathID);
			
			return xml;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public String load(int persistentID) throws Exception
	{
		try
		{
			// Persistent IDs are not tracked in the cache, so the result is always empty.
			return "";
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public int write(String pathID, SavedStatistics statistics, String xml) throws Exception
	{
		int returnCode = 0;
		
		// The contains check keeps filePaths free of duplicates when a path is saved again, while
		// put simply replaces the older XML; the statistics argument is not used.
		try
		{
			// Write to cache
			if(!filePaths.contains(pathID)) filePaths.add(pathID);
			
			repository.put(pathID, xml);
			
			return returnCode;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public int delete(String pathID) throws Exception
	{
		int returnCode = 0;
		
		// List.remove drops only the first match, which is enough because write never adds a path
		// twice.
		try
		{
			// Delete from cache
			filePaths.remove(pathID);
			
			repository.remove(pathID);
			
			return returnCode;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public int update(String pathID, LaunchedStatistics statistics) throws Exception
	{
		int returnCode = 0;
		
		try
		{
			// A null record marks the end of a known launch: update(p, s) at start and update(p,
			// null) later sets s.completed to the current time; a path with no record is ignored.
			if(statistics == null)
			{
				LaunchedStatistics launched = active.get(pathID);
				
				if(launched != null)
				{
					launched.completed = System.currentTimeMillis();
				}
			}
			else
			{
				// A non-null record replaces any earlier record for the same path.
				active.put(pathID, statistics);
			}
			
			return returnCode;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public int update(String pathID) throws Exception
	{
		int returnCode = 0;
		
		try
		{
			// Stamps the last-update time of a known launch; unknown paths are ignored.
			LaunchedStatistics statistics = active.get(pathID);
			
			if(statistics != null)
			{
				statistics.updated = System.currentTimeMillis();
			}
			
			return returnCode;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public List<String> getLaunched(long minTime, long maxTime) throws Exception
	{
		try
		{
			List<String> launched = new LinkedList<String>();
			
			// Results follow HashMap key order, so they come back unordered.
			for(String pathID : active.keySet())
			{
				LaunchedStatistics statistics = active.get(pathID);
				
				// A launch qualifies when it started at or after minTime and completed at or
				// before maxTime; with minTime 100 and maxTime 200, a record started at 150 whose
				// completed field was never set (0) is included.
				if(statistics.started >= minTime && statistics.completed <= maxTime)
				{
					// Each result reads path:started:updated:completed:where.
					launched.add(statistics.path + ":" + statistics.started + ":" + statistics.updated + ":" + statistics.completed + ":" + statistics.where);
				}
			}
			
			return launched;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Private Methods
	//------------------------------------------------------------------------------------------------------
	
	private void initialize()
	{
		// All seeding sits in one try with an empty catch, so a failing factory or XML call leaves
		// the folders and paths already added but some XML missing.
		try
		{
			//------------------------------------------------------------------------------------------------------
			// Tree Model
			//------------------------------------------------------------------------------------------------------
			final String[] directoryStrings =
				{				   //----------------- Sample Repository -----------------
   				                   // parentID:nodeID:name:protection:fileParent
				                   "0:1:Java:17:0", 
				                   "0:2:VxWorks:17:0",
				                   "0:3:Erlang:17:0",
				                   "1:16:Demo:18:0",
				                   "1:17:Work_In_Progress:34:0",
				                   "2:26:Node0xA54:17:125609",
				                   "2:27:Node0xA3B:17:125608",
				                   "3:36:Node0xxxx:17:125607"
				};
			
			// createTree turns these into folders; for example 1:16:Demo:18:0 becomes a child of
			// node 1 (Java) at path /Java/Demo/, and protection 18 is 16|2, an expert secondary
			// node.
			Collections.addAll(directory, directoryStrings);
			
			//------------------------------------------------------------------------------------------------------
			// File Paths
			//------------------------------------------------------------------------------------------------------
			final String[] filePathStrings =
				{				   //----------------- Sample Repository -----------------
				                   // path
				                   "/Java/Demo/Fib",
				                   "/Java/Demo/Counter",
				                   "/Java/Demo/Fsm",
				                   "/Java/Work_In_Progress/Fsm"
				};
			
			// Each path must end in a folder from the tuples above: createTree splits
			// /Java/Demo/Fib into the prefix /Java/Demo/ and the name Fib, then looks the prefix
			// up among the folder paths.
			Collections.addAll(filePaths, filePathStrings);
			
			//------------------------------------------------------------------------------------------------------
			// Objects
			//------------------------------------------------------------------------------------------------------
			final XmlManager xmlManager = new XmlManager(new SourceManager(), new DestinationManager());
			
			// The loop below pairs these with filePathStrings by index, so both arrays must keep
			// the same length and order.
			final FsmEmulator[] fsmCache =
				{
					FsmFactory.fib(),
					FsmFactory.counter(),
					FsmFactory.fsm(),
					FsmFactory.test()
				};
			
			//------------------------------------------------------------------------------------------------------
			// Initialize Cache
			//------------------------------------------------------------------------------------------------------
			int index = 0;
			
			for(String path : filePathStrings)
			{
				FsmEmulator emulator = fsmCache[index++];
				
				// Each emulator gets a 600 by 600 display whose metadata is written into the XML.
				FsmDisplay display = DisplayManager.createDisplay(emulator, 600, 600);
				
				display.setPath(path);
				// The name is the last path segment, for example Fib for /Java/Demo/Fib.
				display.setName(path.substring(path.lastIndexOf("/") + 1));
				
				// Dates use the default locale date-time format; RepositoryManager.write later
				// parses them back with the same formatter.
				display.setCreated(DateFormat.getDateTimeInstance().format(new Date()));
				display.setModified(DateFormat.getDateTimeInstance().format(new Date()));
				
				display.setOwner("Cache");
				
				// The XML is keyed by the same path that filePaths holds, so load(path) finds it.
				repository.put(path, xmlManager.fsmToXml(path, emulator, display));
			}
		}
		catch(Exception ex)
		{
		}
	}
}
