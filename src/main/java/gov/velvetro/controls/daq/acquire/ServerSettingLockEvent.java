/*
 * Carries one settings-lock change: the current and previous SettingsState, the Privileges, a
 * timestamp and whether the server is unlocked. All of these sit in public mutable fields that
 * only the five-argument constructor fills.
 */
package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;
import java.util.Date;

public class ServerSettingLockEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * ServerSettingLockEvent: Creates a new instance 
	 */
	public ServerSettingLockEvent() {
		super();
	}
	
	/**
	 * ServerSettingLockEvent: Creates a new instance 
	 *
	 */
	public ServerSettingLockEvent(SettingsState cur, SettingsState old,
			Privileges p, Date d, boolean on) {
		super();
		currentSettingState = cur;
		oldSettingState = old;
		privileges = p;
		eventTimeStamp = d;
		isServerUnlocked = on;
	}
	
	/**
	 * 事件转换为字符串
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\tServerSettingLockEvent:");
		// toString needs currentSettingState and privileges to be set, so an instance from the
		// no-argument constructor must be filled first.
		sb.append("\n\tcurrent end date : " + currentSettingState.getLockTime());
		sb.append("\n\told SettingsState : " + oldSettingState);
		sb.append("\n\tPrivileges is unlocked : " + privileges.isCurrentUnlocked());
		sb.append("\n\ttimestamp : " + eventTimeStamp);
		sb.append("\n\tServer setting is on : " + isServerUnlocked);
		return sb.toString();
	}
	
	public SettingsState currentSettingState;
	public SettingsState oldSettingState;
	public Privileges privileges;
	public Date eventTimeStamp;
	/**
	 * Defaults to false, so an event built without arguments reports the server as not unlocked.
	 */
	public boolean isServerUnlocked = false;
}
