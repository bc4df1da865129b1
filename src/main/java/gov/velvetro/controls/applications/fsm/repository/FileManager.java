/*
 * Reads and writes a machine and its display as XML files by delegating to an XmlManager built
 * from the given source and destination managers. load returns whatever array XmlManager.parse
 * produces, and both calls pass any failure on unchanged.
 */
package gov.velvetro.controls.applications.fsm.repository;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;

import java.io.File;
import java.io.Serializable;

public class FileManager implements Serializable
{
	/**
	 * Built once per instance and used by both the load and the write call.
	 */
	private final XmlManager xmlManager;
	
	public FileManager(SourceManager sourceManager, DestinationManager destinationManager)
	{
		xmlManager = new XmlManager(sourceManager, destinationManager);
	}
	
	public Object[] load(File file) throws Exception
	{
		try
		{
			return xmlManager.parse(file);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void write(File file, FsmEmulator fsm, FsmDisplay display) throws Exception
	{
		try
		{
			xmlManager.write(file, fsm, display);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
}
