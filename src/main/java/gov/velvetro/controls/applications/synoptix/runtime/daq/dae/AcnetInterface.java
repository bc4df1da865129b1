/*
 * Connects synoptic display channels to ACNET through a data acquisition engine. startInternal
 * sorts the incoming channels into realtime readings, logged readings, settings and ACL channels.
 * It delivers logged data once, then starts reading jobs, and unless settings are inhibited it
 * starts ACL and setting jobs and registers for server setting-lock events. serverLockChange later
 * turns settings on or off, and stopInternal tears everything down. The three methods share one
 * monitor, so a lock change cannot interleave with start or stop.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.syndi.runtime.daq.AbstractDaqInterface;
import gov.velvetro.controls.applications.syndi.runtime.daq.DaqChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.AclChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.DeviceLookupService;
import gov.velvetro.controls.applications.synoptix.runtime.daq.LoggedReadingChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.ReadingChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.SettingChannel;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.ServerLockChangeListenerInterface;
import gov.velvetro.controls.daq.acquire.ServerSettingLockEvent;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides an access to data from ACNET.
 **/
public class AcnetInterface extends AbstractDaqInterface implements ServerLockChangeListenerInterface {
	/**
	 * Turns off the Setting functionality if defined as a system property
	 * (for the paranoid)
	 **/
	private static final boolean INHIBIT_SETTINGS = Boolean.getBoolean("Synoptic.inhibit-settings");
	
	private static final Logger log = Logger.getLogger(AcnetInterface.class.getName());

	private final DaqUser daqUser;
	private final DeviceLookupService deviceLookup;
	/**
	 * Replaced by each startInternal and set to null by stopInternal, so each run gets a fresh
	 * collection.
	 */
	private ReadingJobCollection readingJobs;    
	private SettingJobCollection settingJobs;
	/**
	 * Non-null only between a startInternal that had logged channels and the next stopInternal;
	 * deliverLoggedData uses it to refuse a second delivery.
	 */
	private AcnetLoggedData loggedDataManager;
	/**
	 * Set only when settings are not inhibited and ACL channels exist; cancelAclRequests clears
	 * it.
	 */
	private AcnetAclManager aclManager;

	
	AcnetInterface(DaqUser daqUser, DeviceLookupService deviceLookup) {
		assert daqUser != null;
		assert deviceLookup != null;
		
		this.daqUser = daqUser;
		this.deviceLookup = deviceLookup;
	}

	@Override
	public Component getControlWidget() {
		return new AcnetControlButton(daqUser, INHIBIT_SETTINGS);
	}

	@Override
	public boolean isSettingEnabled() {
		// Both the system property and the current server state must allow settings, so the result
		// can change at runtime without a restart.
		return !INHIBIT_SETTINGS && this.daqUser.getCurrentServerState().isSettingsAllowed();
	}
	
	@Override
	protected synchronized void startInternal(Set<DaqChannel> oldchannels) throws Exception {
		assert oldchannels != null;
		
		Set<ReadingChannel> readings_rt = new HashSet<ReadingChannel>();
		Set<LoggedReadingChannel> readings_log = new HashSet<LoggedReadingChannel>();
		Set<SettingChannel> settings = new HashSet<SettingChannel>();
		Set<AclChannel> acls = new HashSet<AclChannel>();
		
		// LoggedReadingChannel is tested first, so a logged channel always goes to readings_log
		// and also to readings_rt only when it is realtime. A channel of none of the four types is
		// ignored.
		for(DaqChannel chan: oldchannels) {
			if(chan instanceof LoggedReadingChannel) {
				readings_log.add((LoggedReadingChannel )chan);
				if(((LoggedReadingChannel )chan).isRealtime()) {
					readings_rt.add((ReadingChannel )chan);
				}
			} else if(chan instanceof AclChannel) {
				acls.add((AclChannel) chan);
			} else if(chan instanceof ReadingChannel) {
				readings_rt.add((ReadingChannel )chan);
			} else if(chan instanceof SettingChannel) {
				settings.add((SettingChannel) chan);
			}
		}
		
		// The collections are built before the try block so the rollback through stopInternal
		// finds them in place.
		this.readingJobs = new ReadingJobCollection(daqUser, deviceLookup, readings_rt);
		if(!INHIBIT_SETTINGS) {
			this.settingJobs = new SettingJobCollection(this.daqUser, settings);
		}
		
		// A failure in any later step is undone by stopInternal and the original exception is
		// rethrown to the caller.
		try {
			//--- deliver logged data, if any.
			deliverLoggedData(readings_log);
			
			//--- start reading jobs.
			this.readingJobs.start();
			
			// Registration as a lock listener comes last, after ACL and setting startup have
			// succeeded.
			if(!INHIBIT_SETTINGS) {
				if(!acls.isEmpty()) {
					// The field is assigned before enableSettings, so if that call throws, the
					// rollback can still cancel this manager's requests.
					AcnetAclManager mgr = new AcnetAclManager(daqUser, acls);			
					this.aclManager = mgr;
					// The ACL manager starts enabled only if settings are currently allowed;
					// serverLockChange switches it later.
					mgr.enableSettings(isSettingEnabled());
				}
			
				//--- start setting jobs.
				if(isSettingEnabled()) {
					// When settings are not allowed yet, the jobs stay idle until serverLockChange
					// calls startSettings.
					this.settingJobs.start();
				}
			
				//--- request notification in case the server state changes
				this.daqUser.getWho().addSettingsStateCallbackListener(this);
			}

		} catch(Exception x) {
			stopInternal();
			throw x;
			
		}
	}

	@Override
	protected synchronized void stopInternal() {
		// The listener is removed before the setting jobs stop.
		if(!INHIBIT_SETTINGS) {
			this.daqUser.getWho().removeSettingsStateCallbackListener(this);
			this.settingJobs.stop();
			cancelAclRequests();
		}
		this.readingJobs.stop();
		
		stopLoggedData();
		
		// Nulling both collections means the next startInternal builds new ones from its channel
		// set.
		this.readingJobs = null;
		this.settingJobs = null;
	}

	private void deliverLoggedData(Set<LoggedReadingChannel> readings_log) throws Exception {
		if(this.loggedDataManager != null) {
			throw new IllegalStateException("Logged Data already delivered");
		}
		// With no logged channels no manager is created, so loggedDataManager stays null and the
		// check above passes next time.
		if(readings_log.isEmpty()) {
			return;
		}
		
		AcnetLoggedData mgr = new AcnetLoggedData(daqUser);
		// Assigned before delivery, so a second call is refused even if this delivery fails.
		this.loggedDataManager = mgr;
		
		mgr.deliverLoggedData(readings_log);
	}
	
	/**
	 * AcnetLoggedData shuts down its own executor at the end of deliverLoggedData.
	 */
	private void stopLoggedData() {
		AcnetLoggedData mgr = this.loggedDataManager;
		if(mgr == null) {
			return;
		}
		
		// nothing to stop; just drop the reference.
		
		this.loggedDataManager = null;
	}
	
	private void cancelAclRequests() {
		AcnetAclManager mgr = this.aclManager;
		if(mgr == null) {
			return;
		}
		
		mgr.cancelAllRequests();
		
		this.aclManager = null;
	}
	
	/**
	 * Called from serverLockChange under this object's lock. A failed job start is only logged, so
	 * ACL settings are still enabled.
	 */
	private void startSettings() {
		if(INHIBIT_SETTINGS) {
			return;
		}
		
		try {
			this.settingJobs.start();
		} catch(Exception x) {
			log.log(Level.WARNING, "Cannot start settings", x);
		}
		
		if(this.aclManager != null) {
			this.aclManager.enableSettings(true);
		}
	}
	
	/**
	 * Mirror of startSettings: stops the setting jobs first, then disables ACL settings.
	 */
	private void stopSettings() {
		if(INHIBIT_SETTINGS) {
			return;
		}
		
		this.settingJobs.stop();

		if(this.aclManager != null) {
			this.aclManager.enableSettings(false);
		}
	}
	
	/**
	 * Called to notify this class that DAQ settings became 
	 * (dis)allowed.
	 **/
	@Override
	public void serverLockChange(ServerSettingLockEvent ev) {
		final boolean settingOn = ev.currentSettingState.isSettingsAllowed();
		
		// Listeners are told before this object's lock is taken, so they are not held up by a
		// running startInternal or stopInternal.
		fireSettingStateChanged(settingOn);
		
		if(settingOn) {
			log.fine("Setting enabled");
			
		} else {
			log.fine("Setting disabled");
		}
		
		// Uses the same monitor as startInternal and stopInternal, so settings cannot be switched
		// halfway through a start or stop.
		synchronized(this) {
			if(settingOn) {
				startSettings();
			} else {
				stopSettings();
			}
		}
	}
}
