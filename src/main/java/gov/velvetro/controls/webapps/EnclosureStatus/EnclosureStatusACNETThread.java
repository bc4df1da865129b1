package gov.velvetro.controls.webapps.EnclosureStatus;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enclosures devices are read from ACNET and compared to the current db statuses. 
 * If there is a discrepancy between ACNET status and db status, the right entry will be added to the db 
 * or the ACNET device will be set.
 * 
 */
class EnclosureStatusACNETThread extends EnclosureStatusThread implements FermiDataListener
{
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger(EnclosureStatusACNETThread.class.getName());
	
	private DaqUser user;
	private DaqJobControl control;
	private DaqJob readingJob;
	private DaqJob settingJob;
	// {enclosure_id=status_id}
	private LinkedHashMap<Integer, Integer> acnetStatuses = new LinkedHashMap<Integer, Integer>();
	private String deviceName;
	private int checkInterval;
	
	
	/**
	 * Initializes thread, makes SQL call to initialize local status statuses in acnetStatuses. 
	 * Initializes DAQ objects for reading job.
	 * 
	 * @param  name             A String denoting the thread's name.
	 * @param  deviceName       A String denoting the device's name.
	 * @param  checkInterval	An int denoting the device's sampling interval in milliseconds.
	 */
	public EnclosureStatusACNETThread(String name, String deviceName, int checkInterval)
	{
		super(name);
		this.deviceName = deviceName;
		this.checkInterval = checkInterval;
		
		// INITIALIZE THE STATUSES
		try
		{
			// Seeds the map from the db so that run() has a status for every enclosure before the
			// first ACNET reading arrives.
			CachedResultSet rs = EnclosureStatusDB.getCurrentEntries();

			while(rs.next())
			{
				Integer enclosure_id = rs.getInt("enclosure_id");				
				Integer status_id = rs.getInt("status_id");

				acnetStatuses.put(enclosure_id, status_id);
			}
		}
		catch(SQLException sqle)
		{
			logger.log(Level.WARNING, "SQLException while initially saving db status to local acnet status field.", sqle);
		}
		
		// INITIALIZE READING
		user = DaqUser.get("EnclosureStatus");
		control = new DaqJobControl(null, null, null, true);
		AcceleratorSource readingSource = new AcceleratorSource();
		// The device is read every checkInterval milliseconds. Each reading is delivered to
		// receiveFermiData.
		DeltaTimeEvent readingDTEvent = new DeltaTimeEvent(checkInterval);
		FermiDataDisposition readingDisposition = new FermiDataDisposition();
		AcceleratorDevicesItem readingDevItem = new AcceleratorDevicesItem();
		AcceleratorDevice readingDevice = new AcceleratorDevice(deviceName, 12, 100, 0);
		
		readingDevice.addFermiDataListener(this);
		readingDevItem.addDevice(readingDevice);
		
		// START READING
		try
		{
			logger.fine("Starting reading job...");
			
			readingJob = new DaqJob(readingSource, readingDisposition, readingDevItem, readingDTEvent, user, control);

			readingJob.start();
			// Blocks the constructor until the reading job is set up. If start fails, readingJob
			// may stay null, which the shutdown code allows for.
			readingJob.waitForSetup();
			
			logger.fine("Reading job started.");
		}
		catch (AcnetException e)
		{
			logger.log(Level.SEVERE, "AcnetException while starting reading job.", e);
		}
		catch (RemoteException e)
		{
			logger.log(Level.SEVERE, "RemoteException while starting reading job.", e);
		}
		
		logger.config("Thread name: " + name + ", Device: " + deviceName + ", Check interval: " + checkInterval + ".");
		logger.info("Initialized. Thread name: " + name + ", Device: " + deviceName + ", Check interval: " + checkInterval + ".");
	}
	
	
	/**
	 * Compares ACNET statuses to db statuses. 
	 * If discrepency between ACNET status and db status, makes SQL call 
	 * to add the correct entry to the db or sets the ACNET device. 
	 */
	public void run()
	{
		super.run();
		
		logger.info("Started.");
		
		try
		{
			// The loop also ends through the catch below, because sleep throws at once when the
			// interrupt flag is already set.
			while(!currentThread().isInterrupted())
			{
				try
				{
					// SETTING OBJECT INITS
					UserSettingSource settingSource = new UserSettingSource();				
					// Setting objects are rebuilt on every pass so that a setting job only carries
					// devices added during that pass.
					OnceImmediateEvent settingOIEvent = new OnceImmediateEvent();
					AcceleratorDisposition settingDisposition = new AcceleratorDisposition();		
					AcceleratorDevicesItem settingDevItem = new AcceleratorDevicesItem();
					
					try
					{
						// COMPARING ACNET STATUSES TO DB STATUSES
						// BUILD AND START SETTING JOB
						CachedResultSet rs = EnclosureStatusDB.getCurrentEntries();
						while(rs.next())
						{
							String enclosure_name = rs.getString("enclosure_name");
							Integer enclosure_id = rs.getInt("enclosure_id");
							
							Integer status_id = rs.getInt("status_id");
							Timestamp modified_date = rs.getTimestamp("modified_date");
							
							// IF ACNET STATUS DIFFERS FROM DB STATUS
							if(acnetStatuses.get(enclosure_id) != null && acnetStatuses.get(enclosure_id).equals(status_id) == false)
							{
								// IF THE CHECK INTERVAL HAS PASSED SINCE LAST DB CHANGE 
								if(new Date().getTime() - modified_date.getTime() > checkInterval)
								{									
									try
									{
										EnclosureStatusDB.addEntry(enclosure_id, acnetStatuses.get(enclosure_id));
										logger.info("DB status change made. " + 
												enclosure_name + " ACNET status: " + acnetStatuses.get(enclosure_id) + ", " + 
												"DB status: " + status_id);
									}
									catch (SQLException sqle)
									{
										logger.log(Level.WARNING, "SQLException while trying to update current enclosure status db entry.", sqle);
									}									
								}
								else
								{			
									// One setting device per differing enclosure, carrying the db
									// status as its value.
									AcceleratorDevice settingDevice = new AcceleratorDevice(deviceName, 13, 0, 0,
											new SettingHolder(Double.valueOf(status_id)));
									// The array element index is the enclosure_id, the same
									// mapping receiveFermiData uses when reading.
									settingDevice.setArrayElement(Integer.valueOf(enclosure_id));
									settingDevItem.addDevice(settingDevice);									
									logger.info("ACNET status change needed. " + enclosure_name + " " +
											"ACNET status: " + acnetStatuses.get(enclosure_id) + ", " +
											"DB status: " + status_id);
								}								
							}
						}
						// The setting job is started only when at least one enclosure needs an
						// ACNET change.
						if(settingDevItem.getDevices().size() > 0)
						{
							// START SETTING
							try
							{
								logger.fine("Starting setting job...");
								
								settingJob = new DaqJob(settingSource, settingDisposition, settingDevItem, settingOIEvent, user, control);
								((AcceleratorDisposition)settingJob.getDisposition()).enableSettings(true);

								settingJob.start();	
								// Blocks until the once-immediate job ends. Only after that does
								// the loop sleep and compare again.
								settingJob.waitForCompletion();
								
								logger.fine("Setting job finished.");
								logger.info("ACNET status changed.");								
							}
							catch (AcnetException e)
							{
								logger.log(Level.WARNING, "AcnetException while starting setting job.", e);
							}
							catch (RemoteException e)
							{
								logger.log(Level.WARNING, "RemoteException while starting setting job.", e);
							}
						}
					}
					catch(SQLException e)
					{
						logger.log(Level.WARNING, "SQLException while trying to read current db enclosure status entries.", e);
					}
				}
				catch(Exception e)
				{
					// Setting the flag makes the next sleep throw InterruptedException, so the DAQ
					// jobs are stopped in the catch below.
					currentThread().interrupt();
					logger.log(Level.SEVERE, "Unsurvivable exception, thread interupted.", e);
				}			
				sleep(checkInterval);
			}
		}
		catch (InterruptedException ie)
		{
			try
			{
				// Either job may be null: reading if its start failed, setting if no change was
				// ever needed.
				if(readingJob != null) readingJob.stop();
				if(settingJob != null) settingJob.stop();
				logger.fine("Reading job stopped: " + (readingJob == null || !readingJob.stillExists()) + ", Setting job stopped: " + (settingJob == null || !settingJob.stillExists()) + ".");
			}
			catch (AcnetException ae)
			{
				logger.log(Level.WARNING, "AcnetException while attempting to kill daq jobs.", ae);
			}
			catch (RemoteException re)
			{
				logger.log(Level.WARNING, "RemoteException while attempting to kill daq jobs.", re);
			}
			logger.info("Interrupted.");
		}
	}

	
	/**
	 * Stores ACNET statuses into local acnetStatuses map.
	 * 
	 * @param	source			Object reference. Will always be of type AcceleratorDevice.
	 * @param	data			FermiData containing data for device.
	 */
	public void receiveFermiData(Object source, FermiData data)
	{
		// SOURCE WILL ALWAYS BE OF TYPE ACCELERATORDEVICE
		AcceleratorDevice device = (AcceleratorDevice) source;
		// The reading is expected to be ArrayData. Any other type throws ClassCastException.
		ArrayData ad = (ArrayData) data;	
		
		try
		{
			// Element i is stored as the status of enclosure_id i, truncated to int. Enclosure ids
			// must therefore equal array indices.
			for(int i=0; i<ad.getNumElement(); i++)
				acnetStatuses.put(i, (int) ad.getElement(i));
			logger.finest(device.getName() + ", {enclosure_id=status_id} " + acnetStatuses.toString());
		}
		catch (AcnetException e)
		{
			logger.log(Level.WARNING, "AcnetException while attempting read " + device.getName() + ".", e);
		}
	}
}
