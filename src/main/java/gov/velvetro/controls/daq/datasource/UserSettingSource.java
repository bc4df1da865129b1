package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.PrivilegeFactory;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Data source disposition to handle user settings.
 * Settings are checked against the job user's account privileges before
 * being returned to the requester.
 */
public class UserSettingSource extends MonitorChangeDisposition implements Serializable, DaqPoolUserRequests
{
	private static final long serialVersionUID = 1L;

	// debug output flag and statistics
	private static transient boolean classBugs = false;
	private static transient int numConstructor = 0;
	private static transient int numNoSet = 0; // settings that could not be made
	private static transient int numInsertUserRequest = 0;
	private static transient int numCancelUserRequest = 0;
	private static transient int numProcessUserRequests = 0;
	private static transient int numSettingComplete = 0;
	private static transient int numSettingCompleteError = 0;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;
	
	/**
	 * User's privileges for the account
	 */
	private Privileges accountPrivs;
	
	/**
	 * User's privileges for this node.
	 */
	private Privileges nodePrivs;

	/**
	 * The data access engine name for this job
	 */
	private String daeName;
	
	/**
	 * Current application Id
	 */
	private int currentAppId = 0;
	
	/**
	 * The local user
	 */
	private DaqUserInterface localUser;
	
	/**
	 * The user's application name for this job
	 */
	private String applicationName = null;
	
	/**
	 * Private vector of the all user request from user.
	 */
	private transient Vector<WhatDaq> userRequestList = null;
	
	/** 
	 * Optional settings callback for examination/override. null for no callback.
	 */
	private transient SettingCompleteCallback overloadedSettingCallback = null;
		
	/**
	 * An empty constructor.
	 *
	 */
	public UserSettingSource()
	{
		super(11, false);
		numConstructor++;
	}
	
	/**
	 * Constructor that adds the ability to overload the normal setting complete callback from the user.
	 *
	 * @param settingCompleteOverRide
	 */
	public UserSettingSource(SettingCompleteCallback settingCompleteOverRide)
	{
		super(11, false);
		numConstructor++;
		// With a null override, settingComplete only counts the completion.
		overloadedSettingCallback = settingCompleteOverRide;
	}

	/* (non-Javadoc) For user disposition, the user request is stored until the requests are processed.
	 * @see gov.velvetro.controls.daq.pool.DaqPoolUserRequests#insertUserRequest(gov.velvetro.controls.daq.items.WhatDaq, int)
	 */
	@Override
	public void insertUserRequest(WhatDaq whatDaq, int setOptions)
	{
		numInsertUserRequest++;
		if(classBugs)
			System.out.println("UserSettingSource, insert: " +whatDaq);
		// The list is created on first insert. Until then processUserRequests only calls
		// receiveDataComplete. setOptions is not used here.
		if(userRequestList == null)
			userRequestList = new Vector<WhatDaq>();
		try
		{
			userRequestList.add(whatDaq);
		}
		catch(Exception e){ e.printStackTrace();}
	}
	
	/* (non-Javadoc) Mark for delete all user settings matching this DataSchedulerInterface and optionally
	 * notify the user if the flag is set.
	 * 
	 * @see gov.velvetro.controls.daq.datasource.DataSource#cancelUserRequest(gov.velvetro.controls.daq.schedulers.DataSchedulerInterface, boolean, int)
	 */
	@Override
	public void cancelUserRequest(DataSchedulerInterface scheduler, boolean removed, int status)
	{
		numCancelUserRequest++;
		if(classBugs)
			System.out.println("UserSettingSource, cancelUserRequest");
		if(userRequestList == null)
			return;
		// One timestamp is shared by every reply sent in this call.
		Date info = new Date();
		for(WhatDaq whatDaq : userRequestList)
		{
			if(whatDaq.getScheduler() == scheduler)
			{
				// A reply goes only when removed is true, and at most once per request, since
				// entries already marked are skipped. Entries are marked, never taken out of the
				// list.
				if(removed && !whatDaq.isMarkedForDelete())
					whatDaq.getReceiveData().receiveData(whatDaq, 
											whatDaq.getReceiveDataId(), 
											status, 
											0, 
											null, 
											info, 
											null, 
											true);
				whatDaq.setMarkedForDelete();
			}
		}
	}

	/* (non-Javadoc) Process user requests for setting. Each setting is checked against
	 * the account privileges of the job user.
	 * 
	 * @see gov.velvetro.controls.daq.datasource.DataSource#processUserRequests(boolean)
	 */
	@Override
	public synchronized boolean processUserRequests(boolean sendAll)
	{
		numProcessUserRequests++;
		if(classBugs)
			System.out.println("UserSettingSource, processUserRequest");
		if(userRequestList == null)
		{
			receiveDataComplete();
			return false;
		}

		WhatDaq noPrivs = null;
		// Every entry not marked for delete gets a reply on each call. The list is not emptied
		// here.
		for(WhatDaq whatDaq : userRequestList)
		{
			if(whatDaq.isMarkedForDelete())
				continue;
			// accountPrivs is null until jobBegin loads it, or when loading failed. Every request
			// then gets -6846 and no value.
			if(accountPrivs == null)
			{
				// No privileges were loaded for the job user, send no setting
				whatDaq.getReceiveData().receiveData(whatDaq, 
											whatDaq.getReceiveDataId(), 
											-6846, 
											0, 
											null, 
											new Date(), 
											null, 
											true);
				numNoSet++;
			}
			else if(!whatDaq.isMarkedForDelete() && whatDaq.isSettingReady() && whatDaq.getSetting() != null
					&& (whatDaq.getProtection() & accountPrivs.getClassMask()) !=  0)
			{
				// Send reading Ok, protection matches the user's class
				whatDaq.getReceiveData().receiveData(whatDaq, 
												whatDaq.getReceiveDataId(), 
												0, 
												0, 
												whatDaq.getSetting(), 
												new Date(), 
												null,
												true);
			}
			else
			{
				// Reached when the request is not ready, has no setting, or shares no
				// protection bit with the class mask. Protection 0x4 with mask 0x3 gives -6846.
				// Protection 0 gives -7102 even with a ready setting, since 0 & mask is 0. With
				// mask 0x6, the same 0x4 request would have been sent.
				if(whatDaq.getProtection() != 0 && (whatDaq.getProtection() & accountPrivs.getClassMask()) ==  0)
				{
					// Send no setting due protection issue
					whatDaq.getReceiveData().receiveData(whatDaq, 
											whatDaq.getReceiveDataId(), 
											-6846, 
											0, 
											null,
											new Date(), 
											null, 
											true);
				}
				else
				{
					whatDaq.getReceiveData().receiveData(whatDaq, 
											whatDaq.getReceiveDataId(), 
											-7102, 
											0, 
											null,
											new Date(), 
											null, 
											true);
				}
				numNoSet++;
			}
		}
		// Runs after all replies on both paths. The return value is always false.
		receiveDataComplete();
		return false;
	}
	
	/**
	 * Send a log message of the user requests with the account privileges.
	 */
	@SuppressWarnings("unused")
	public void sendLog()
	{
		if(classBugs)
			System.out.println("UserSettingSource, sendLog");
		// The list goes as is and is null when nothing was inserted.
		PrivilegeFactory.sendLogMsg(accountPrivs, userRequestList, daeName);
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.pool.DaqPoolUserRequests#settingComplete(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext)
	 */
	@SuppressWarnings("unused")
	@Override
	public void settingComplete(WhatDaq whatDaq, int status, int info, Date timestamp, CollectionContext inputDataCache)
	{
		numSettingComplete++;
		if(classBugs)
			System.out.println("UserSettingSource, settingComplete");
		// Only a nonzero info counts as an error; status is not checked. The override sees every
		// completion.
		if(info != 0)
			numSettingCompleteError++;
		if(overloadedSettingCallback != null)
			overloadedSettingCallback.settingComplete(whatDaq, status, info, timestamp, inputDataCache);
	}

    /* (non-Javadoc) Job begin loads the user's privileges and application id for this job.
	 * 
     * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobBegin(gov.velvetro.controls.daq.acquire.DaqJob)
	 */
	@Override
	public void jobBegin(DaqJob job)
	{
		if(classBugs)
			System.out.println("UserSettingSource, jobBegin");
		try
		{
			// Fields load in order, and an exception stops the rest. A failure here keeps the
			// previous accountPrivs, null on a first job, so every request gets -6846.
			accountPrivs = job.getUser().getUserWho().getAccountPrivileges();
			nodePrivs = job.getUser().getUserWho().getNodePrivileges();
			localUser = job.getUser();
			daeName = job.getUser().getDAE();
			
			// Get the appId for this application
			currentAppId = PrivilegeFactory.getCurrentAppId(job.getUser(), applicationName);
			// setCaseFlag needs both the loaded privileges and the app id, so it comes last.
			accountPrivs.setCaseFlag(currentAppId);
		}
		catch(Exception e)
		{
			System.out.println("Error: Can't set current appId to remote privleges.");
		}
	}
	
	public void setApplicationName(String applicationName)
	{
		if(classBugs)
			System.out.println("UserSettingSource, setApplicationName");
		this.applicationName = applicationName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "UserSettingSource ";
	}

	/**
	 * @param classBugs_ the classBugs to set
	 */
	public static void setClassBugs(boolean classBugs_)
	{
		classBugs = classBugs_;
	}

	/**
	 * @return the classBugs
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}

	public static String reportStatistics()
	{
		numReportStatistics++;

		StringBuffer statistics = new StringBuffer();
		String cr = "\r\n";
		String tab = "\t";
		statistics.append(cr);
		statistics.append("AcceleratorDisposition statistics:");
		if(numConstructor != 0)
			statistics.append(cr +tab +"numConstructor: " +numConstructor);
		if(numInsertUserRequest != 0)
			statistics.append(cr +tab +"numInsertUserRequest: " +numInsertUserRequest);
		if(numCancelUserRequest != 0)
			statistics.append(cr +tab +"numCancelUserRequest: " +numCancelUserRequest);
		if(numProcessUserRequests != 0)
			statistics.append(cr +tab +"numProcessUserRequests: " +numProcessUserRequests);
		if(numSettingComplete != 0)
			statistics.append(cr +tab +"numSettingComplete: " +numSettingComplete);
		if(numSettingCompleteError != 0)
			statistics.append(cr +tab +"numSettingCompleteError: " +numSettingCompleteError);
		if(numNoSet != 0)
			statistics.append(cr +tab +"numNoSet: " +numNoSet);
		if(lastClearedStatistics != null)
			statistics.append(cr +tab +"lastClearedStatistics: " +lastClearedStatistics);
		if(numReportStatistics != 0)
			statistics.append(cr +tab +"numReportStatistics: " +numReportStatistics);
		statistics.append(cr);
		
		return statistics.toString();
	}

	/**
	 * Stamps the clear time. numReportStatistics keeps counting across clears.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		numConstructor = 0;
		numInsertUserRequest = 0;
		numCancelUserRequest = 0;
		numProcessUserRequests = 0;
		numSettingComplete = 0;
		numSettingCompleteError = 0;
		numNoSet = 0;
	}

	static boolean debug = false;
    private void pt(String s)
    {
		if(debug)
			System.out.println(s);
    }
}
