package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;
import java.util.Date;

/**
 * SettingsState: 设置状态
 *
 */
public final class SettingsState implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * One debug flag shared by every instance and toggled through setClassBugs.
	 */
	private static transient boolean classBugs = false;

	/**
	 * For an effective time field, indicates that the settings will remain
	 * allowed until explicitly disallowed or the server restarts. Use with
	 * care.
	 */
	public static final int FOREVER = Integer.MAX_VALUE;

	/**
	 * Constructor for <code>SettingsState</code>.
	 */
	public SettingsState() {
		this(false, 0);
	}
	
	/**
	 * Use this constructor any time from the client when supplying the SettingsState to the
	 * server to enable or disable the MUTABLE settings on the server.
	 * 
	 * @param settingsAllowed if true then settings are allowed on the server
	 * @param effectiveTime time from now that settings are "on", 0 means never
	 */
	public SettingsState(boolean settingsAllowed, int effectiveTime) {
		pending = true;  // because have not received lockTime yet
			
		// An allowed request with an effectiveTime of 0 still counts as disallowed, since 0 means
		// never. Any disallowed request stores a time of 0.
		if(settingsAllowed) {
			this.effectiveTime = effectiveTime;
			this.settingsAllowed = (effectiveTime == 0 ? false : settingsAllowed);
		} else {
			this.settingsAllowed = false;
			this.effectiveTime = 0;
		}
		
		if(classBugs) System.out.println("effectiveTime constructor, " + this);
	}

	/**
	 * Use this constructor any time from the server when constructing one
	 * to send to any client, and use for all cases other than the one above
	 * when the SettingsState is being initialized before being supplied to
	 * the server.
	 *
	 * @param settingsAllowed true if settings are allowed on the server
	 * @param lockTime locking time or null for FOREVER security
	 */
	protected SettingsState(boolean settingsAllowed, Date lockTime) {
		// A state built this way is never pending, so getLockTime returns the stored date.
		pending = false;
		this.settingsAllowed = settingsAllowed;
		// lockTime is kept only when settings are allowed. For an allowed state, a null lockTime
		// means FOREVER.
		if(settingsAllowed) {
			this.lockTime = lockTime;
		} else {
			this.lockTime = null;
		}
				
		if(classBugs) 
			System.out.println("lockTime constructor, " + this);
	}

	/**
	 * Returns true if settings are currently allowed.
	 *
	 * @return true if settings are allowed
	 */
	public boolean isSettingsAllowed() { 
		if(classBugs) System.out.println("inquire, " + this);
	
		return settingsAllowed;
	}

	/**
	 * Returns true if this object has been created but not yet initialized.
	 * An initialized object is one which has its effective time mapped to a
	 * "date" by the server and recorded in the lock time.
	 * 
	 * @return true if has not been fully initialized
	 */
	public boolean isPending() {
		if(classBugs) System.out.println("isPending, " + this);

		return pending;
	}
	
	/**
	 * Returns the time in minutes after which all settings will be disallowed.
	 * The time from the server is known precisely. The time at the client should
	 * be close to this if not the same.
	 * 
	 * @return time in minutes
	 */
	public int getEffectiveTime() {
		if(classBugs) System.out.println("getEffectiveTime, " + this);

		// While pending, this returns the client's requested minutes as given, not measured
		// against the clock.
		if(pending) return effectiveTime;
		
		if(!settingsAllowed) return 0;
		
		// lock time is from the server
		if(lockTime == null) return FOREVER;
		
		// Minutes are truncated toward zero. A lock 150 s away gives 2, one 50 s away gives 0, and
		// a lock time already passed gives 0 or a negative value.
		return (int)((lockTime.getTime() - System.currentTimeMillis())/(60 * 1000));
	}
	
	/**
	 * Returns the absolute time after which all settings will be disallowed.
	 * Note the difference from the method which returns minutes. <br>
	 * 
	 * Returns null while pending.
	 * 
	 * @return locking time when settings are not allowed
	 */
	public Date getLockTime() {
		if(classBugs) System.out.println("getLockTime, " + this);

		// Only the Date constructor sets lockTime, so a pending state would hold null here anyway.
		if(pending) return null;
		
		return lockTime;
	}
	
	/**
	 * Returns a string representation of the state.
	 * 
	 * @return string representation of state
	 */
	public String toString() {
		return "SettingsState, allowed: " + settingsAllowed + ", time: " +
			effectiveTime+ ", pending: " + pending + ", lockTime: " + lockTime;
	}
	
	/**
	 * Turns on or off debug messages to be printed for this class.
	 * 
	 * @param classBugs if true then turn on debug messages.
	 */
	public static void setClassBugs(boolean classBugs) {
		SettingsState.classBugs = classBugs;
	}
	
	/**
	 * Returns true if debug messages are turned on.
	 * 
	 * @return true if debug in on
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	///////////////////////////////////////////////
	// The implementation
	//
	
	private boolean settingsAllowed = false;
	private int effectiveTime       = 0;
	private boolean pending;
	private Date lockTime           = null;
}
