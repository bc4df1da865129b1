package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * XML-RPC servlet adding the administrative and setting methods to
 * {@link XmlRpcServletBase}.
 * <p>
 * XML-RPC methods provided by this servlet:
 * <dl>
 * <dt><code>makeAdminUsers</code></dt>
 * <dd>Makes the named users administrators of this application.
 * <ul>
 * <li><code>users</code> - the array of users to be made
 * administrators.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#makeAdminUsers(String, String[])}</dd>
 * 
 * <dt><code>makePeonUsers</code></dt>
 * <dd>Makes the named users peons of this application.
 * <ul>
 * <li><code>users</code> - the array of users to be made peons.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#makePeonUsers(String, String[])}</dd>
 * 
 * <dt><code>clearCaution</code></dt>
 * <dd>Removes the caution associated with the identified control file.
 * <ul>
 * <li><code>fileId</code> - the caution associated with this id will be
 * removed.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#clearCaution(String, int)}. The response to the caller consists
 * of an empty result structure.</dd>
 * 
 * <dt><code>commitAuto</code></dt>
 * <dd>Commit to the database a set of candidate parameter sets determined by
 * automatic retuning.
 * <ul>
 * <li><code>values</code> - array of candidate parameter sets.</li>
 * <li><code>controlFileId</code> - control file id which these parameter sets
 * are based upon.</li>
 * <li><code>fileName</code> - name for new settings file to hold the
 * candidates.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#commitAuto(String, int, String, Object)}. The response to the
 * caller consists of a structure containing the controlFileId associated with
 * the newly generated file.</dd>
 * 
 * <dt><code>setOutOfService</code></dt>
 * <dd>Marks a set of devices in or out of service.
 * <ul>
 * <li><code>devices</code> - a list of structures each holding the device
 * <code>name</code>, the flag <code>oOS</code> and, for devices going out of
 * service, a <code>comment</code>.</li>
 * </ul>
 * The implementation of this method consists of calls to
 * {@link SCLDb#makeOutOfService} and {@link SCLDb#makeInService}, followed by
 * an update of the tuner. The response to the caller consists of an empty
 * result structure.</dd>
 * 
 * <dt><code>getOutOfService</code></dt>
 * <dd>Returns a list of all devices that have been marked out of service. The
 * response consists of a structure containing the key <code>outOfService</code>.
 * The value of that key is a list of all the devices currently out of service.
 * The method calls {@link SCLDb#getOutOfService()}.</dd>
 * 
 * <dt><code>saveHistogramProperties</code></dt>
 * <dd>Saves the histogram properties.
 * <ul>
 * <li><code>defaults</code></li>
 * <li><code>panels</code></li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#saveHistogramProperties(String, Object, Object[])}</dd>
 * 
 * <dt><code>getImportFileNames</code></dt>
 * <dd>Obtain a list of importable matrices. The response consists of a
 * structure containing an item, <code>importFileNames</code> that holds a list
 * of the importable files.</dd>
 * 
 * <dt><code>getImportFileMatrix</code></dt>
 * <dd>Retrieve a single file (matrix) for importing.
 * <ul>
 * <li><code>filename</code> - name of import file</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLDb#getImportFileMatrix(String)}</dd>
 * 
 * <dt><code>loadControlFile</code></dt>
 * <dd>Starts data acquisition with a single control file.
 * <ul>
 * <li><code>fileId</code> - id of the control file to load.</li>
 * </ul>
 * The implementation of this method consists of a call to
 * {@link SCLTuner#startDAQ(int)}.</dd>
 * </dl>
 */
public class XmlRpcServlet extends XmlRpcServletBase
{
	/**
	 * Constructs an instance of this class.
	 * @param attributes the servlet context attributes.
	 */
	public XmlRpcServlet(ContextAttributes attributes)
	{
		super(attributes);
	}
	
	@Override
	protected boolean isAdmin(String user)
	{
		return getSCLDb().checkAdmin(user);
	}
	
	private void requireAdmin(String user)
	{
		if(!getSCLDb().checkAdmin(user))
		{
			throw new SecurityException("User "+user+" is not an administrator");
		}
	}
	
	public synchronized Object loadControlFile(Map<?,?> request,String user) throws Exception
	{
		requireAdmin(user);

		int fileId=((Integer)request.get("fileId")).intValue();
		getLogger().info(getLogMessage("Load control file "+fileId,user,request));
		getSCLTuner().startDAQ(fileId);
		return new Hashtable<Object,Object>();
	}
	
	public Object unDeleteControlFile(Map<?,?> request,String user) throws SQLException
	{
		int fileId=((Integer)request.get("fileId")).intValue();
		getLogger().info(getLogMessage("Undelete control file "+fileId,user,request));
		getSCLDb().unDeleteFile(user,fileId);
		return new Hashtable<Object,Object>();
	}
				
	public Object deleteControlFile(Map<?,?> request,String user) throws SQLException
	{
		int fileId=((Integer)request.get("fileId")).intValue();
		getLogger().info(getLogMessage("Delete control file "+fileId,user,request));
		getSCLDb().deleteFile(user,fileId);
		return new Hashtable<Object,Object>();
	}
			
	public Object clearCaution(Map<?,?> request,String user) throws SQLException
	{
		int fileId=((Integer)request.get("fileId")).intValue();
		getLogger().info(getLogMessage("Clear caution "+fileId,user,request));
		getSCLDb().clearCaution(user,fileId);
		return new Hashtable<Object,Object>();
	}
				
	public Object setCaution(Map<?,?> request,String user) throws SQLException
	{
		int fileId=((Integer)request.get("fileId")).intValue();
		String caution=(String)request.get("caution");
		getLogger().info(getLogMessage("Set caution "+fileId+" ("+caution+")",user,request));
		getSCLDb().setCaution(user,fileId,caution);
		return new Hashtable<Object,Object>();
	}
	
	public Object saveFile(Map<?,?> request,String user) throws SQLException
	{
		Object controlFile=request.get("controlFile");
		int prevFile=(request.containsKey("prevFile"))?(((Integer)request.get("prevFile")).intValue()):0;
		
		Object controlFileId=getSCLDb().saveFile(user,prevFile,controlFile);
		getLogger().info(getLogMessage("Saved file "+controlFileId+" by",user,request));
		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("controlFileId",controlFileId);
		return result;
	}
	
	public Object commitAuto(Map<?,?> request,String user) throws SQLException
	{
		Object values=request.get("values");
		int parentFile=((Integer)request.get("controlFileId")).intValue();
		String fileName=(String)request.get("fileName");
		
		Object controlFileId=getSCLDb().commitAuto(user,parentFile,fileName,values);
		getLogger().info(getLogMessage("Auto committing file \""+fileName+"\" ("+controlFileId+") based on: "+parentFile+"  by", user,request));
		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("controlFileId",controlFileId);
		return result;
	}
	
	public Object enableAutoMode(Map<?,?> request,String user) throws Exception
	{
		requireAdmin(user);
		String autoName=getParameters().getStateDeviceAutoName();
		getLogger().info(getLogMessage("Enable Automatic mode "+autoName+" by", user,request));

		getAutoDevice().setValue(1);
		getLogger().info("Automatic mode Enabled");
		return new Hashtable<Object,Object>();
	}
	
	public Object disableAutoMode(Map<?,?> request,String user) throws Exception
	{
		requireAdmin(user);
		String autoName=getParameters().getStateDeviceAutoName();
		getLogger().info(getLogMessage("Disable Automatic mode "+autoName+" by", user,request));
		getAutoDevice().setValue(0);
		getLogger().info("Automatic mode Disabled");
		return new Hashtable<Object,Object>();
	}
	

	public Object makePeonUsers(Map<?,?> request,String user) throws SQLException
	{
		String[] users=((List<?>)request.get("users")).toArray(new String[0]);
		for(String peon:users)
		{
			getLogger().info("Making user "+peon+" a peon");
		}
		getSCLDb().makePeonUsers(user,users);
		return new Hashtable<Object,Object>();
	}
		
	public Object makeAdminUsers(Map<?,?> request,String user) throws SQLException
	{
		String[] users=((List<?>)request.get("users")).toArray(new String[0]);
		for(String admin:users)
		{
			getLogger().info("Making user "+admin+" an admin");
		}
		getSCLDb().makeAdminUsers(user,users);
		return new Hashtable<Object,Object>();
	}
		
	public Object setOutOfService(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Setting devices in/out of service",user,request));
		Object[] devices=((List<?>)request.get("devices")).toArray(new Object[0]);

		List<String> outNames=new LinkedList<String>();
		List<String> outComments=new LinkedList<String>();
		List<String> inNames=new LinkedList<String>();
		
		for(Object device:devices)
		{
			if(((Boolean)((Map<?,?>)device).get("oOS")).booleanValue())
			{
				outNames.add((String)((Map<?,?>)device).get("name"));
				outComments.add((String)((Map<?,?>)device).get("comment"));
			}
			else
			{
				inNames.add((String)((Map<?,?>)device).get("name"));
			}
		}
		if(!outNames.isEmpty())
		{
			int size=outNames.size();
			for(int i=0;i<size;++i)
			{
				getLogger().info("Marking device "+outNames.get(i)+" out of service: "+outComments.get(i));
			}
			int count=getSCLDb().makeOutOfService(outNames,outComments,user);
			getLogger().info(count+" Devices marked out of service");
		}
		if(!inNames.isEmpty())
		{
			for(String name:inNames)
			{
				getLogger().info("Marking device "+name+" in service");
			}
			int count=getSCLDb().makeInService(inNames);
			getLogger().info(count+" Devices marked in service");
		}
		
		getSCLTuner().updateOOS();

		return new Hashtable<Object,Object>();
	}
	
	public Object getOutOfService(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Getting devices out of service",user,request));

		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("outOfService",getSCLDb().getOutOfService());

		return result;
	}
		
	public Object setBefore(Map<?,?> request,String user) throws Exception
	{
		requireAdmin(user);
		long logTime=Long.valueOf((String)request.get("date")).longValue();
		getLogger().info(getLogMessage("Set before ("+logTime+")",user,request));
		
		doSet(logTime,false);

		return new Hashtable<Object,Object>();
	}
		
	public Object setAfter(Map<?,?> request,String user) throws Exception
	{
		requireAdmin(user);
		long logTime=Long.valueOf((String)request.get("date")).longValue();
		getLogger().info(getLogMessage("Set after ("+logTime+")",user,request));
		
		doSet(logTime,true);

		return new Hashtable<Object,Object>();
	}
	
	private synchronized void doSet(long logTimeStamp,boolean after) throws SQLException,IOException
	{
		Object logFile=getSCLDb().getLogFile(logTimeStamp);
		if(logFile==null)
		{
			return;
		}
		int fileId=((Integer)((Map<?,?>)logFile).get("fileId")).intValue();
		Object controlFile=getSCLDb().getFile(fileId);
		if(controlFile==null)
		{
			return;
		}

		Object trims=((Map<?,?>)controlFile).get("trim");
		Collection<Double> values=new LinkedList<Double>();
		try
		{
			// the log data holds two values per BPM, then the trim values before and after
			int start=((List<?>)((Map<?,?>)controlFile).get("bpm")).size()*2;
			if(after)
			{
				start+=((List<?>)trims).size();
			}
			for(Object obj:((List<?>)((Map<?,?>)logFile).get("data")).subList(start,start+((List<?>)trims).size()))
			{
				values.add(Double.parseDouble(obj.toString()));
			}
		}
		catch(NumberFormatException x)
		{
			throw new IOException(x);
		}
		
		for(Double val:values)
		{
			if((val==null)||val.isNaN())
			{
				throw new IOException("Attempt to set non-numeric value");
			}
		}

		// counts completed settings and keeps the last non-zero status
		final SettingCompleteCallback cb=new SettingCompleteCallback()
		{
			@Override
			public void settingComplete(WhatDaq info,int parm,int status,Date time,CollectionContext context)
			{
				synchronized(XmlRpcServlet.this)
				{
					++trimSettingReady;
					if(status!=0)
					{
						trimSettingError=status;
					}
					XmlRpcServlet.this.notifyAll();
				}
			}
		};
		
		AcceleratorDevicesItem devices=new AcceleratorDevicesItem();
		for(Iterator<?> vi=values.iterator(),ti=((List<?>)trims).iterator();vi.hasNext()&&ti.hasNext();)
		{
			Double val=(Double)vi.next();
			Object trim=ti.next();
			AcceleratorDevice device=new AcceleratorDevice(
				(String)((Map<?,?>)trim).get("name"),
				Property.Constants.PRSET.asInt(),
				((Integer)((Map<?,?>)trim).get("length")).intValue(),
				((Integer)((Map<?,?>)trim).get("offset")).intValue(),
				new SettingHolder(val));
			devices.addDevice(device);
			getLogger().info("Setting: "+device.getName()+" ("+device.getDeviceIndex()+"), "+device.getPropertyIndex()+", "+device.getDataLength()+", "+device.getDataOffset()+": "+device.getSetting());
		}
		
		try
		{
			DaqJob job=new DaqJob(
				new UserSettingSource(cb),
				new AcceleratorDisposition(),
				devices,
				new OnceImmediateEvent(),
				DaqUser.get(),
				null
			);
			((UserSettingSource)job.getSource()).setApplicationName(getSCLTuner().getApplicationName());
			if(getSCLTuner().isEnabled())
			{
				getLogger().warning("******** LIVE SETTING ENABLED *******");
				trimSettingError=0;
				trimSettingReady=0;
				try
				{
					job.start();
				}
				catch(AcnetException x)
				{
					if((x.getMessage()==null)||!x.getMessage().startsWith("DAE unreachable"))
					{
						throw x;
					}
					// DAE unreachable: log it and keep waiting for the callbacks
					getLogger().warning("Trims: (restore, waiting) "+x.getMessage());
				}
				while(trimSettingReady<values.size())
				{
					try
					{
						wait();
					}
					catch(InterruptedException x)
					{}
				}
				if(trimSettingError!=0)
				{
					throw new AcnetException("Error setting trim(s): "+trimSettingError);
				}
				
			}
			else
			{
				getLogger().warning("******** RUNNING IN TEST MODE *******");
			}

		}
		catch(IOException x)
		{
			getLogger().warning("Trims set error");
			throw x;
		}
	}
	
	public Object enableLog(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Turning on logging",user,request));
		getSCLSetLogger().setLogEnabled(user,true);
		return new Hashtable<Object,Object>();
	}

	public Object disableLog(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Turning off logging",user,request));
		getSCLSetLogger().setLogEnabled(user,false);
		return new Hashtable<Object,Object>();
	}
			
	public Object saveHistogramProperties(Map<?,?> request,String user) throws SQLException
	{
		Object defaultsValue=request.get("defaults");
		Object[] panelsValue=((List<?>)request.get("panels")).toArray();

		getLogger().info(getLogMessage("Setting histogram properties",user,request));
		getSCLDb().saveHistogramProperties(user,defaultsValue,panelsValue);
		
		return new Hashtable<Object,Object>();
	}
	
	public Object getImportFileNames(Map<?,?> request,String user) throws SQLException
	{
		getLogger().info(getLogMessage("Retrieving import file names",user,request));
		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("importFileNames",getSCLDb().getImportFileNames());
		return result;
	}
	
	public Object getImportFileMatrix(Map<?,?> request,String user) throws SQLException
	{
		String filename=(String)request.get("filename");
		getLogger().info(getLogMessage("Retrieving import matrix for ("+filename+")",user,request));
		Map<Object,Object> result=new Hashtable<Object,Object>();
		result.put("importFileMatrix",getSCLDb().getImportFileMatrix(filename));
		return result;	
	}
		
	private int trimSettingReady;
	private int trimSettingError;
}
