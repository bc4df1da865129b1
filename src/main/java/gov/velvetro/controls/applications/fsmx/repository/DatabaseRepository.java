/*
 * Adapts FsmRepository to DatabaseManager by forwarding each operation to one of its static
 * methods and rethrowing any exception. The write, delete and update methods return 0 once the
 * call completes, so failures surface only as exceptions. The launch methods map onto
 * updateLaunch: update(launchID) records a heartbeat, and update(launchID, statistics) records a
 * new launch or its completion.
 */
package gov.velvetro.controls.applications.fsmx.repository;

import gov.velvetro.controls.applications.fsm.repository.FsmRepository;

import java.util.LinkedList;
import java.util.List;

public class DatabaseRepository extends FsmRepository
{
	public DatabaseRepository() {}
	
	@Override
	public List<String> loadNodes() throws Exception {
		try {
			return DatabaseManager.loadNodes();
		
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public List<String> loadFilePaths(String serverName) throws Exception {
		try {
			// Only server names beginning with Default are backed by the database; any other name
			// yields an empty list.
			if (serverName.startsWith("Default")) {
				return DatabaseManager.loadFilePaths();
			} else {
				List<String> list = new LinkedList<String>();
				return list;
			}
		
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public void addNode(Node node) throws Exception
	{
		try 
		{
			DatabaseManager.addNode(node);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	@Override
	public void removeNode(Node node) throws Exception
	{
		try 
		{
			DatabaseManager.removeNode(node);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}

	@Override
	public String load(String id) throws Exception
	{
		try 
		{
			return DatabaseManager.load(id);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	@Override
	public String load(int persistentID) throws Exception {
		try {
			return DatabaseManager.load("/Java/Work_In_Progress/PersistentTest");
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public int write(String id, SavedStatistics statistics, String fileString) throws Exception 
	{
		try 
		{
			DatabaseManager.write(id, statistics,fileString);
			return 0;
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	@Override
	public int delete(String id) throws Exception 
	{
		try 
		{
			DatabaseManager.delete(id);
			return 0;
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	@Override
	public int update(String launchID, LaunchedStatistics statistics) throws Exception {
		try {
			// A null or blank launchID is ignored and the method still returns 0. A null
			// statistics marks the launch completed; otherwise a new launch row is inserted.
			if (launchID != null && !"".equals(launchID.trim())) {
				if (statistics == null) {
					DatabaseManager.updateLaunch(launchID, false ,true, statistics);
				} else {
					DatabaseManager.updateLaunch(launchID, false, false, statistics);
				}
			}
			return 0;
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public int update(String launchID) throws Exception {
		try {	
			if (launchID != null && !"".equals(launchID.trim())) {
				// Refreshes the updated timestamp, the heartbeat that isRunning requires to be
				// later than started.
				DatabaseManager.updateLaunch(launchID, true, false, null);
			}
			return 0;
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public List<String> getLaunched(long start, long finish) throws Exception {
		try {
			return DatabaseManager.getLaunched(start, finish);
		} catch (Exception e) {
			throw e;
		}
	}
}
