/*
 * Connects an FsmRepository to XML conversion and disk files. Loads turn repository XML into
 * machine objects. write stores the XML in the repository, writes it as a file under the
 * repository path and keeps rotating backups. Every other call passes straight through to the
 * repository. Backup slot counters live only in this instance's map, so a new manager starts again
 * at slot 1.
 */
package gov.velvetro.controls.applications.fsm.repository;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

public class RepositoryManager implements Serializable
{
	private final XmlManager xmlManager;
	
	private final FsmRepository repository;
	
	/**
	 * Per path ID, the text next:count, for example 3:2, updated on every backup write.
	 */
	private final HashMap<String,String> backupMap = new HashMap<String,String>();
	
	/**
	 * Backups go to this prefix plus the path ID plus a slot number; null or empty turns backups
	 * off.
	 */
	private String backupPath = "C:/Users/fsmuser/fsm/repository/Backup";
	
	/**
	 * Number of slots each path cycles through.
	 */
	public static final int MAX_BACKUPS = 8;
	
	public RepositoryManager(FsmRepository repository, SourceManager sourceManager, DestinationManager destinationManager)
	{
		this.repository = repository;
		
		xmlManager = new XmlManager(sourceManager, destinationManager);
	}
	
	public List<String> loadDirectory() throws Exception
	{
		try
		{
			return repository.loadNodes();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Object[] load(File file) throws Exception
	{
		try
		{
			// The file's path string is used directly as the repository key.
			return load(file.getPath());
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Object[] load(String pathID) throws Exception
	{
		try
		{
			String xml = repository.load(pathID);
			
			// The repository's text goes straight to xmlToFsm; CacheRepository returns null for a
			// path never written.
			return xmlManager.xmlToFsm(xml);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Object[] load(int persistentID) throws Exception
	{
		try
		{
			String xml = repository.load(persistentID);
			
			return xmlManager.xmlToFsm(xml);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void write(String pathID, FsmEmulator fsm, FsmDisplay display) throws Exception
	{
		try
		{
			// The path ID is appended directly to the repository path, followed by .xml.
			File file = new File(repository.getRepositoryPath() + pathID + ".xml");
			
			String xml = xmlManager.fsmToXml(pathID, fsm, display);
			
			FsmRepository.SavedStatistics statistics = new FsmRepository.SavedStatistics();
			
			statistics.pathID = pathID;
			statistics.nameID = display.getName();
			// Stored as seconds; the display strings must parse with the default date-time format,
			// as CacheRepository writes them, or a ParseException ends the save before anything is
			// stored.
			statistics.created = DateFormat.getDateTimeInstance().parse(display.getCreated()).getTime() / 1000L;
			statistics.modified = DateFormat.getDateTimeInstance().parse(display.getModified()).getTime() / 1000L;
			statistics.owner = display.getOwner();
			
			// The repository is written before the file and the backup, so a failed file write
			// leaves the repository already updated.
			repository.write(pathID, statistics, xml);
			
			xmlManager.write(file, fsm, display);
			
			writeBackup(pathID, fsm, display);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	private void writeBackup(String pathID, FsmEmulator fsm, FsmDisplay display) throws Exception
	{
		if(backupPath == null || "".equals(backupPath)) return;
		
		try
		{
			String parameters;
			
			// For path /Java/Demo/Fib and slot 3, the backup becomes the prefix followed by
			// /Java/Demo/Fib3.xml.
			String path = backupPath + pathID;
			
			if(backupMap.containsKey(pathID))
			{
				parameters = backupMap.get(pathID);
				
				String[] fields = parameters.split(":");
				
				int[] params = { Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()) };
				
				// With 8 slots the first save stores 1:0 and uses slot 1; later saves give 2:1,
				// 3:2 and so on up to 8:7, then 1:8 wraps back to slot 1 while the count stays at
				// 8.
				params[0] = (params[0] % MAX_BACKUPS) + 1; // Next slot for wraparound
				
				params[1] = Math.min(params[1] + 1, MAX_BACKUPS); // Maximum number of backups
				
				backupMap.put(pathID, "" + params[0] + ":" + params[1]);
				
				path = path + params[0];
			}
			else
			{
				int[] params = { 1, 0 };
				
				backupMap.put(pathID, "" + params[0] + ":" + params[1]);
				
				path = path + params[0];
			}
			
			//------------------------------------------------------------------------------------------------------
			// Ensure directory exists
			//------------------------------------------------------------------------------------------------------
			String directory = path.substring(0, path.lastIndexOf("/"));
			
			// The directory is the text before the last slash of the slot path, created when
			// missing.
			File dirObject = new File(directory);
			
			if(!dirObject.canExecute()) dirObject.mkdirs();
			
			//------------------------------------------------------------------------------------------------------
			// Backup
			//------------------------------------------------------------------------------------------------------
			File file = new File(path + ".xml");
			
			xmlManager.write(file, fsm, display);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void delete(String pathID) throws Exception
	{
		try
		{
			// Return codes from the repository are dropped here and in the update calls below.
			repository.delete(pathID);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void update(String pathID, FsmRepository.LaunchedStatistics statistics) throws Exception
	{
		try
		{
			repository.update(pathID, statistics);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void update(String pathID) throws Exception
	{
		try
		{
			repository.update(pathID);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public List<String> getLaunched(long minTime, long maxTime) throws Exception
	{
		try
		{
			return repository.getLaunched(minTime, maxTime);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
}
