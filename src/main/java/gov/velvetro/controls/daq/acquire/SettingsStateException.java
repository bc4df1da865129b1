package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;

/**
 * Thrown when a settings request cannot be satisfied because the settings
 * are not allowed. Holds the most recent <code>SettingsState</code>.
 * 
 */
public class SettingsStateException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null when null is passed in. getSettingsState returns this same reference.
	 */
	private SettingsState state = null;
	
	/**
	 * Constructor for <code>SettingStateException</code>.
	 * 
	 * @param message usually containing extra information like time until locked
	 * @param state latest <code>SettingsState</code> object
	 */
	public SettingsStateException(String message, SettingsState state) {
		super(message);
		this.state = state;
	}
	
	/**
	 * Returns the latest <code>SettingsState</code> object.
	 * 
	 * @return latest <code>SettingsState</code>
	 */
	public SettingsState getSettingsState() {
		return state;
	}
}
