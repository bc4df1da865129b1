/*
 * Collects setting requests as WhatDaq items and hands each ready setting back to the receiver
 * attached to that item. insertUserRequest appends items to a list that is created on first use,
 * and cancelUserRequest marks the items of one scheduler for deletion, optionally sending them a
 * last status. processUserRequests walks the list, delivers every unmarked, ready setting, sends
 * the setting log and signals completion. jobBegin stores the privileges and DAE name that the log
 * later uses, so it has to run before processUserRequests, and setApplicationName has to run
 * before jobBegin. Static counters record calls for reportStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.PrivilegeFactory;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

// send single setting values to Clients

public class ZongUserSettingSource extends MonitorChangeDisposition implements Serializable, DaqPoolUserRequests, DaqJobStatusInterface, DbServer.Constants
{
	private static final long serialVersionUID = 1L;

	// constants
	static transient boolean classBugs = false;	// for debugging purposes
	// run time variables
	static transient int numConstructor = 0;
	/**
	 * Counts list entries that processUserRequests passed over because they were marked for
	 * deletion, not ready, or had a null setting.
	 */
	static transient int numNoSet = 0;
	static transient int numInsertUserRequest = 0;
	static transient int numCancelUserRequest = 0;
	static transient int numProcessUserRequests = 0;
	static transient int numSettingComplete = 0;
	static transient int numSettingCompleteError = 0;
	static transient int numReportStatistics = 0;
	static transient int numSendMsg = 0;
    // instance variables	
	private Privileges privs;

	private boolean isSettingUnlocked = false;

	transient AcnetConnection acnetConnection;
	transient boolean isInsertRequestSucceed = true;
	// context info
	private String daeName;
	/**
	 * Set in jobBegin from the user and appName, and then used as the case flag on privs.
	 */
	private int currentAppId = 0;
	/**
	 * Read only in jobBegin, so setApplicationName has to be called before jobBegin for the name
	 * to take effect.
	 */
	private String appName = null;

	// The user request list
	transient Vector<WhatDaq> userRequestList = null;

	public ZongUserSettingSource()
	{
		super(11, false);
		numConstructor++;
		if (classBugs) System.out.println("1.ZongUserSettingSource Constructor");
	}

	// add one item to the DaqPool System
	@Override
    public void insertUserRequest(WhatDaq whatDaq, int protocolTag)
	{
		numInsertUserRequest++;
			isInsertRequestSucceed = true;
			if (classBugs) System.out.println("3.ZongUserSettingSource.insertUserRequest() " + whatDaq);
			// The list is created lazily and nothing here removes entries, so each insert makes it
			// longer and cancelled items stay in it, only marked.
			if (userRequestList == null) userRequestList = new Vector<WhatDaq>();
			try
			{
				// If the add throws, the trace is printed and the call still returns normally.
				userRequestList.add(whatDaq);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}


	// cancel one User request
	@Override
    public void cancelUserRequest(DataSchedulerInterface scheduler, boolean sendData, int status)
	{
		numCancelUserRequest++;
		if (classBugs) System.out.println("4.ZongUserSettingSource.cancelUserRequest(), DataSchedulerInterface: " + scheduler);
		// One timestamp is shared by every final message sent during this cancel.
		Date now = new Date();
		// With no list, no request was ever inserted, so there is nothing to cancel.
		if (userRequestList == null) return;
		for (WhatDaq thisRequest : userRequestList)
		{
			// Schedulers are compared by reference, not with equals.
			if (thisRequest.getScheduler() == scheduler)
			{
				if (sendData)
				{
					// Items that are already marked get no second final message, so cancelling the
					// same scheduler twice notifies each item only once.
					if (!thisRequest.isMarkedForDelete())
					{
						thisRequest.getReceiveData().receiveData(
								thisRequest,				// who
								thisRequest.getReceiveDataId(),// id
								status,						// error associated with data
								0,							// flags,
								null,						// setting
								now,						// data timestamp
								null,						// contextInfo
								true);						// last data
					}
				}
				// Items are marked whether or not data was sent, and processUserRequests then
				// skips them.
				thisRequest.setMarkedForDelete();
			}
		}
	}


	// process all User requests
	@Override
    synchronized public boolean processUserRequests(boolean sendToMailBox)      // current status
	{
		numProcessUserRequests++;
		if (classBugs) System.out.println("5.ZongUserSettingSource.processUserRequests()");
		// With no list, the log is not sent, but completion is still signalled so the caller is
		// not left waiting.
		if (userRequestList == null)
		{
			if (classBugs) System.out.println("ZongUserSettingSource, userRequestList is null");
			receiveDataComplete();
			return false;
		}

		for (WhatDaq whatDaq : userRequestList)
		{
			// All three conditions must hold. For example, an item that is ready but whose setting
			// is null is counted in numNoSet rather than delivered.
			if (  whatDaq.isMarkedForDelete() == false
			&& whatDaq.isSettingReady() && whatDaq.getSetting() != null)
			{
				// Each call sends every qualifying item again with status 0 and the last-data flag
				// set.
				whatDaq.getReceiveData().receiveData(
						whatDaq,							// who
						whatDaq.getReceiveDataId(),				// id
						0,									// error associated with data
						0,									// flags,
						whatDaq.getSetting(),				// setting
						new Date(),							// data timestamp
						null,								// contextInfo
						true);								// last data
			}else
			{
				numNoSet++;
			}
		}

		// send the setting log
		sendLog();

		receiveDataComplete();
		// Both paths return false.
		return false;
	}


	// send the logged setting changes
	public void sendLog()
	{
		// privs and daeName come from jobBegin, and until then both are still null.
		PrivilegeFactory.sendLogMsg(privs, userRequestList, daeName);
	}


	//  ----------------------------SETTING COMPLETION-----------------------------------------------------
	@Override
    public void settingComplete(WhatDaq whatDaq, int srcId, int status, java.util.Date timestamp, CollectionContext cc)
	{
		numSettingComplete++;
		// Any nonzero status counts as an error. Completion only updates counters and can print,
		// and it changes no request state.
		if (status != 0)
		{
			numSettingCompleteError++;
		}
		if (classBugs)
		{
			System.out.println("ZongUserSettingSource settings complete----" + whatDaq.getDeviceName() + ", err = 0x"
					+ Integer.toHexString(status));
		}
	}



	// ----------------------DaqJobStatusInterface-------------------------------------------------------
	/**
	 * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobBegin(DaqJob)
	 */
	@Override
    public void jobBegin(DaqJob job)
	{
		// On an instantiated Setting Source object
		try
		{
			// If any step throws, the rest are skipped without notice, and fields already assigned
			// keep their new values. For example, if getDAE throws, privs is updated but daeName
			// keeps its old value.
			privs = job.getUser().getUserWho().getAccountPrivileges();
			daeName = job.getUser().getDAE();
			currentAppId = PrivilegeFactory.getCurrentAppId(job.getUser(), appName);
			privs.setCaseFlag(currentAppId);
		}catch (Exception e){};

		if (classBugs) System.out.println("4.ZongUserSettingSource-->jobBegin() status == " + isSettingUnlocked);
	};

	@Override
    public void jobEnd()
	{
		if (classBugs) System.out.println("6.ZongUserSettingSource-->jobEnd() ");
	}

	@Override
    public boolean isJobAttached()
	{
		// Always reports that no job is attached.
		return false;
	}

	@Override
    public String toString()
	{
		return "returned zongUserSettingSource ";
	}


	public static void setClassBugs(boolean classBugs)
	{
		ZongUserSettingSource.classBugs = classBugs;
	}


	public static boolean isClassBugs()
	{
		return classBugs;
	}


	public static String reportStatistics()
	{
		// The counter goes up before the text is built, so its own line always appears.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nAcceleratorDisposition statistics:");
		// Counters that are still zero are left out of the report.
		if (numConstructor     != 0) sb.append("\r\n\tnumConstructor: "       +numConstructor);
		if (numInsertUserRequest  != 0) sb.append("\r\n\tnumInsertUserRequest: "+numInsertUserRequest);
		if (numCancelUserRequest  != 0) sb.append("\r\n\tnumCancelUserRequest: "+numCancelUserRequest);
		if (numProcessUserRequests   != 0) sb.append("\r\n\tnumProcessUserRequests: "     +numProcessUserRequests);
		if (numSettingComplete     	!= 0) sb.append("\r\n\tnumSettingComplete: "+numSettingComplete);
		if (numSettingCompleteError !=0) sb.append("\r\n\tnumSettingCompleteError: " +numSettingCompleteError);
		if (numReportStatistics 	!= 0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		if (numSendMsg             != 0) sb.append("\r\n\tnumSendMsg: "+numSendMsg);
		if (numNoSet             != 0) sb.append("\r\n\tnumNoSet: "+numNoSet);
		sb.append("\r\n");
		return sb.toString();
	}
	public void setApplicationName(String appName)
	{
		// This must be called before jobBegin, which reads appName when it looks up the
		// application id.
		this.appName = appName;

	}

}
