/*
 * Handles setting requests that arrive through receiveData. An error code reports completion at
 * once. Otherwise the privilege masks are checked, the setting bytes are copied into the item, and
 * a SettingDaqPool is found for the item's trunk, node, service and event. The item is then
 * inserted into that pool, or completion is reported with an error code through settingComplete
 * and completionCheck. Pools that received requests are kept in poolList, and processSettingPools
 * drains them when update is called, for example after repetitive data completes. Replies come
 * back through the inner SettingReply, which reads the oneShotSetting flag that schedulerBegin
 * sets. Static counters feed reportStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.PrivilegeFactory;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.pool.SettingDaqPool;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
* A disposition handler for accelerator DataSources.
* Received settings are checked against the account, node and device privileges,
* pushed into the device and queued on a SettingDaqPool.
*/
//======================================================================
public class AcceleratorDisposition extends MonitorChangeDisposition implements DataEventObserver,Serializable, SchedulerState
//======================================================================
{
	private static final long serialVersionUID = 1L;
	/**
	 * Gates the console tracing in receiveData, SettingReply, processSettingPools and the
	 * completion callbacks.
	 */
	private static transient boolean classBugs=false;

	private static transient int numConstructors = 0;
	private static transient int numNoQueueError = 0;
	private static transient int numNoQueueNoData = 0;
	private static transient int numNoQueueNoPrivilege = 0;
	private static transient int numPushData = 0;
	private static transient int numPushDataNotOk = 0;
	private static transient int numPushDataException = 0;
	private static transient int numNoPool = 0;
	private static transient int numQueuedSettings = 0;
	private static transient int numSettingReply = 0;
	private static transient int numSettingReplyError = 0;

	private static transient int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	
	/**
	 * Shared pool key for items that carry no event of their own.
	 */
	private static final transient DataEvent oneShotEvent = new OnceImmediateEvent();
	/**
	 * Recomputed by every privilege check in receiveData, so a value given through
	 * enableSettings(boolean) lasts only until the next request.
	 */
	private boolean enableSettings=false;
	/**
	 * Created on the first request that finds a pool; one instance serves the replies of every
	 * item.
	 */
	private transient SettingReply settingReply = null;
	/**
	 * Stays null until a privileged request finds a pool; while null, processSettingPools returns
	 * at once. Access is synchronized on the list itself.
	 */
	private transient List<SettingDaqPool> poolList = null;
	public Privileges accountPrivileges;
	public Privileges nodePrivileges;
	public DaqUserInterface localUser;
	
	/**
	 * True until schedulerBegin sees a repetitive event.
	 */
	private transient boolean oneShotSetting = true;
//=======================================================
	public AcceleratorDisposition(  )
//=======================================================
	{
		super( 11, false );
		numConstructors++;
	}
//=======================================================
	class SettingReply implements ReceiveData, Serializable
//=======================================================
	{
		private static final long serialVersionUID = -7734396819978677392L;

		/**
		 * Reads the outer oneShotSetting, so the reset below depends on the last schedulerBegin
		 * call. The reply's own error code and the item's generic index are passed to
		 * settingComplete, followed by completionCheck with the reply delay.
		 */
		public void receiveData(WhatDaq daq, int delay, int errcode, int encodeLength, byte[] data, Date time, CollectionContext context, boolean fromRepertitive)
		{
			numSettingReply++;
			if(classBugs)
				System.out.println("AcceleratorDisposition.settingReply.receiveData(): "+daq+", error: "+Integer.toHexString(errcode&0x0FFFF) );
			
			// repetitive settings are reset after each reply
			if(!oneShotSetting)
			    daq.settingReady(false);
			// Only negative codes count as errors; zero and positive codes pass to settingComplete
			// unchanged.
			if(errcode<0)
				numSettingReplyError++;
			settingComplete( daq, daq.getGenericIndex(), 0, errcode, time, context );
			completionCheck( delay );
		}
	}
//=======================================================
	/**
	* Disposition implementation
	* 1) if the error code is in error, mark setting as complete
	* 2) if there is no setting data, mark setting as complete
	* 3) else push data into the setting then queue the setting.
	*/
	public void receiveData( WhatDaq whatDaq, int delay, int errcode, int encodeLength, byte[] data, Date time, CollectionContext context, boolean fromRepertitive )
	{
		// Stays true only when setting data is present and was pushed into the item; if false on
		// the privileged path, completion is reported with -7614.
		boolean ok=true;
		
		if(classBugs) {
			System.out.println("AcceleratorDisposition.receiveData(), queueSetting: whatDaq: "+whatDaq+", error:"+Integer.toHexString(errcode&0x0FFFF));
		}
		
		// If errcode indicates an error then notify user of failure.
		if(errcode<0) {
			// No privilege check, copy or queueing takes place on this path.
			numNoQueueError++;
			if(classBugs)
				System.out.println("AcceleratorDisposition.receiveData(), queueSetting not queued on error: "+Integer.toHexString(errcode&0x0FFFF) );
			settingComplete( whatDaq, whatDaq.getGenericIndex(), 0, errcode, time, context );
			completionCheck( delay );
			return;
		}
		
		// privilege check: account, node and device classes must all overlap
		int accountClass = accountPrivileges.getClassMask(); 
		// accountPrivileges, nodePrivileges and localUser are public fields that must be set
		// before the first request, or these calls fail.
		int nodeClass = nodePrivileges.getClassMask();
		int deviceClass = whatDaq.getProtection();
		int errCode_daq = 0;
		// Each pair of masks must share a bit, but all three need no common bit. Example: account
		// 0x3, node 0x6, device 0x5 give 0x2, 0x1 and 0x4, so settings are enabled though
		// 0x3&0x6&0x5 is 0.
		if(((accountClass & nodeClass) != 0)&&((accountClass&deviceClass)!=0)&&
				((nodeClass & deviceClass)!=0))
			enableSettings = true;
		else{
			pt("accountClass=0x"+Integer.toHexString(accountClass)+";\tnodeClass=0x"+Integer.toHexString(nodeClass)+
					";\tdeviceClass=0x"+Integer.toHexString(deviceClass));
			// The first failing pair picks the code: account with node, then account with device,
			// else node with device.
			if((accountClass & nodeClass) == 0)	errCode_daq = -14526;
			else if((accountClass & deviceClass) == 0)	errCode_daq = -15038;
			else
				errCode_daq = -14782;

			enableSettings = false;
			// Processing continues after a failed check. The data is still pushed and a pool still
			// looked up, and the privilege code is reported only at the end.
			whatDaq.setMarkedForDelete();

			// user and node combination does not have permission to set
			try {
				// Exceptions from building the message or notifying the user are printed and
				// swallowed, so the privilege code is still reported later.
				String str = "\n\taccount Name = " + accountPrivileges.getPerson().getAccountName() + ", entry id = " +
				accountPrivileges.getEntityId() + "; node name = " + nodePrivileges.getUserNode() + 
				",entry id = " + nodePrivileges.getEntityId();
				localUser.notifySettingDisable("Warning!You have no privileges to set "+whatDaq.getDeviceName()+",setting disabled!"+
						str);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// If there is no data then no setting is installed in the device and
		// no setting is queued for setting, but the id is marked complete regardless.
		if(data==null) {
			// With no data nothing is pushed. The request later completes with -7614 if
			// privileged, or with the privilege code otherwise.
			ok=false;
			numNoQueueNoData++;
			if(classBugs)
				System.out.println("AcceleratorDisposition.receiveData(), queueSetting setting is null" );
		}

		// move setting into local setting array
		if(ok) {
			if(classBugs) {
				System.out.print("\tdatalen: "+data.length+", data: ");
				for( int j=0; j<data.length; j++ )
					System.out.print((data[j]&0x0FF)+",");
				System.out.println("");
			}
			try {
				numPushData++;
				// Copies getLength() bytes starting at offset encodeLength. Example: encodeLength
				// 4 and length 2 take data[4] and data[5]. A shorter array makes arraycopy throw,
				// which the catch below turns into -6590.
				int length = whatDaq.getLength();
				byte[] outdata = new byte[length];
				System.arraycopy(data, encodeLength, outdata, 0, length);
				ok = whatDaq.settingData(outdata);	// setting is pushed into the setting array
				if(classBugs)
					System.out.print("\tpushed setting, status: "+ok );
				// if setting did not move into settings array then mark complete, error
				if(!ok) { 
					numPushDataNotOk++;
					settingComplete( whatDaq, whatDaq.getGenericIndex(), 0, -6590, time, context );
					completionCheck( delay );
					return;
				}
			}
			catch( Exception e ) { 
				numPushDataException++;
				if(classBugs)
					System.out.print("\tpushed setting, exception: "+e );
				// if setting not moved or there was an exception then mark complete, error
				settingComplete( whatDaq, whatDaq.getGenericIndex(), 0, -6590, time, context );
				completionCheck( delay );
				return;
			}
		}

		// When whackOne returns false, a log message for this item is sent with the local host
		// name; a failed host lookup or send is printed and ignored.
		boolean whack = whackOne(whatDaq);
		if(classBugs)
			System.out.println("\r\n\r\n Getting SettingDaqPool, whack: "+whack );
		if(!whack) {
			try {
				Vector<WhatDaq> v = new Vector<WhatDaq>();
				v.add(whatDaq);
				PrivilegeFactory.sendLogMsg( accountPrivileges, v , InetAddress.getLocalHost().getHostName());
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// The pool is keyed by trunk, node, service id and event, with oneShotEvent standing in
		// when the item has no event; the final true argument is passed to getPool as given.
		SettingDaqPool pool;
		if (whatDaq.getEvent() == null) {
			pool = (SettingDaqPool)DaqPool.getPool( whatDaq.getTrunk(), whatDaq.getNode(), FrontEndServices.serviceId( whatDaq ), oneShotEvent, true );
		} else {
			pool = (SettingDaqPool)DaqPool.getPool( whatDaq.getTrunk(), whatDaq.getNode(), FrontEndServices.serviceId( whatDaq ), whatDaq.getEvent(), true );
		}
		// Returns without calling settingComplete or completionCheck; only the counter and a
		// console line record this case.
		if (pool == null)
		{
			numNoPool++;
			System.out.println("AcceleratorDisposition, no pool");
			return;
		}

		if (settingReply == null) {
			settingReply = new SettingReply();
		}
		// Every reply for this item is routed to the shared SettingReply.
		whatDaq.setReceiveData( settingReply );

		if(classBugs)
			System.out.println("AcceleratorDisposition.receiveData(): pool = "+pool );

		// if the account has permission to set, then queue the setting
		if (enableSettings)
		{
			numQueuedSettings++;
			if (poolList == null) { poolList = new LinkedList<SettingDaqPool>(); }

			// The contains test keeps each pool in the list once, so each pass of
			// processSettingPools handles it only once. The lock matches the one held while that
			// method iterates.
			synchronized (poolList)
			{
				if (!poolList.contains(pool)) { poolList.add(pool); }
			}

			// processSettingPools later calls processUserRequests on every listed pool.
			if (ok) pool.insertUserRequest( whatDaq, 0 );
			else
			{
				if(classBugs)
					System.out.println("AcceleratorDisposition, no insert, not setNow "+whatDaq);
				settingComplete( whatDaq, whatDaq.getGenericIndex(), 0, -7614, time, context );
				completionCheck( delay );
			}
			return;
		}

		// Reached only when the privilege check failed.
		numNoQueueNoPrivilege++;
		if(classBugs)
			System.out.println("AcceleratorDisposition, no queue, no privilege "+whatDaq);

		// report the privilege error
		settingComplete( whatDaq, whatDaq.getGenericIndex(), 0, errCode_daq, time, context );
		completionCheck( delay );
	}

//======================================================================
	public void schedulerBegin( DataScheduler scheduler )
//======================================================================
	{
		// A repetitive event clears oneShotSetting, so SettingReply resets the item's
		// setting-ready flag after each reply.
		if (scheduler.getEvent().isRepetitive())
			oneShotSetting = false;
		else
			oneShotSetting = true;
	}
//======================================================================
	public void schedulerCanceling( boolean repetitive, int canceledCode )
//======================================================================
	{
	}
//======================================================================
	public void schedulerEnd( int canceledCode )
//======================================================================
	{
	}

	//======================================================================
	public void update(DataEvent old, DataEvent next)
	//======================================================================
	{
		// Both events are ignored; any notification runs a pass over the pools.
		processSettingPools();
	}
	
//======================================================================
	// processes the user requests of every setting pool used so far
	public void processSettingPools()
//======================================================================
	{
		if (poolList == null)
		{
			if (classBugs == true) System.out.println("AcceleratorDisposition, no setting pools - can't proceed " + this);
			return;
		}
		 
		synchronized (poolList)
		{
			Iterator iterator = poolList.iterator();
			if (classBugs == true) System.out.println("AcceleratorDisposition.processSettingPools()");
			SettingDaqPool pool = null;
			while( iterator.hasNext() )
			{
				pool = (SettingDaqPool)iterator.next();
				if (classBugs == true) System.out.println("PROCESSING USER REQUESTS FOR SETTING POOL "+pool);
				// Runs under the list lock, so receiveData cannot add a pool while a pass is in
				// progress.
				pool.processUserRequests( false );
			}
		}
	}
//======================================================================
	public void receiveDataComplete()
//======================================================================
	{
		if(classBugs)
			System.out.println("AcceleratorDisposition.receiveDataComplete()" );
	}
//======================================================================
	public void receiveDataRepetitiveComplete()
//======================================================================
	{
		// Registering on a fresh OnceImmediateEvent makes its update call processSettingPools once
		// the repetitive data is complete.
		if(classBugs)
			System.out.println("AcceleratorDisposition.receiveDataRepetitiveComplete()" );
		// get an immediate update so the setting pools are processed
		new OnceImmediateEvent().addObserver( this );
	}
	
	/**
	 * Overwritten by the next receiveData privilege check.
	 */
	public void enableSettings(boolean enable){
		enableSettings = enable;
	}
//======================================================================
	public String toString()
//======================================================================
	{
		StringBuffer s = new StringBuffer();
		// Built from fields inherited from the superclass.
		s.append("AcceleratorDisposition: dsid="+dsid+", repetitive="+repetitive+", numRemaining="+numRemaining+", priority="+priority );
		s.append(", genericRMI=" );
		if( genericRMI==null ) {
			s.append("null");
		} else {
			{
				// Printing "this" instead of calling toString avoids endless recursion when
				// genericRMI refers to this disposition.
				if( genericRMI==this ) {
					s.append("this");
				} else {
					s.append(genericRMI.toString()+"" );				
				}
			}
		}
		s.append(", suppressRMI="+suppressRMI+", completed="+completed+", scheduler="+scheduler);
		return s.toString();
	}
	public static void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Same layout as the context statistics: the call count is raised first, and zero counters are
	 * left out.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer s = new StringBuffer();
		s.append("\r\n"+"AcceleratorDisposition statistics:" );
		if( numConstructors != 0 )
			s.append("\r\n\t"+"numConstructors: "+numConstructors );
		if( numNoQueueError != 0 )
			s.append("\r\n\t"+"numNoQueueError: "+numNoQueueError );
		if( numNoQueueNoData != 0 )
			s.append("\r\n\t"+"numNoQueueNoData: "+numNoQueueNoData );
		if( numNoQueueNoPrivilege != 0 )
			s.append("\r\n\t"+"numNoQueueNoPrivilege: "+numNoQueueNoPrivilege );
		if( numPushData != 0 )
			s.append("\r\n\t"+"numPushData: "+numPushData );
		if( numPushDataNotOk != 0 )
			s.append("\r\n\t"+"numPushDataNotOk: "+numPushDataNotOk );
		if( numPushDataException != 0 )
			s.append("\r\n\t"+"numPushDataException: "+numPushDataException );
		if( numNoPool != 0 )
			s.append("\r\n\t"+"numNoPool: "+numNoPool );
		if( numQueuedSettings != 0 )
			s.append("\r\n\t"+"numQueuedSettings: "+numQueuedSettings );
		if( numSettingReply != 0 )
			s.append("\r\n\t"+"numSettingReply: "+numSettingReply );
		if( numSettingReplyError != 0 )
			s.append("\r\n\t"+"numSettingReplyError: "+numSettingReplyError );
		if( lastClearedStatistics != null )
			s.append("\r\n\t"+"lastClearedStatistics: "+lastClearedStatistics );
		if( numReportStatistics != 0 )
			s.append("\r\n\t"+"numReportStatistics: "+numReportStatistics );
		s.append("\r\n" );
		return s.toString();
	}

	/**
	 * numReportStatistics is kept; every other counter restarts from zero.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numConstructors = 0;
		numNoQueueError = 0;
		numNoQueueNoData = 0;
		numNoQueueNoPrivilege = 0;
		numPushData = 0;
		numPushDataNotOk = 0;
		numPushDataException = 0;
		numNoPool = 0;
		numQueuedSettings = 0;
		numSettingReply = 0;
		numSettingReplyError = 0;
	}
	
	/**
	 * pt prints the privilege masks only while zongbug is true; it starts false.
	 */
	private static boolean zongbug = false;
	private static void pt(String msg){
		if(zongbug)
			System.out.println(msg);
	}
}
