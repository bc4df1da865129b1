/*
 * A serializable record that describes one application: its ID, name, flags, privileges and
 * catalog details such as help link, keeper, main class and type. The fields are protected and are
 * read only through getters, so subclasses or code in the same package fill in the values.
 */
package gov.velvetro.controls.applications.appix;

import gov.velvetro.controls.daq.acquire.Privileges;

import java.io.Serializable;

public class AppDescription implements Serializable {

	private static final long serialVersionUID = 4301662860677150938L;

	/**
	 * Marks that no application is known; appID starts with this value until it is set.
	 */
	public static final int UNKNOWN_APPLICATION = Integer.MIN_VALUE;
	
	protected int appID = UNKNOWN_APPLICATION;
	protected String appName = null;
	protected boolean isDaeUseIntended = false;
	protected boolean isFromAppix = false;
	protected boolean isTesting = false;
	protected Privileges perms = null;
	
	// AppIX-specific stuff
	protected String appDescription = null; 
    protected String helpURL = null;
	protected String keeper = null;
	protected String email = null;
	protected String mainClass = null;
	/**
	 * Starts at the same Integer.MIN_VALUE marker as appID.
	 */
	protected int appType = Integer.MIN_VALUE;
	
	
	public int getApplicationID() {
		return appID;
	}

	public String getAppName() {
		return appName;
	}

	public boolean isDaeUseIntended() {
		return isDaeUseIntended;
	}

	public boolean isFromAppix() {
		return isFromAppix;
	}
	
	public boolean isTesting() {
		return isTesting;
	}
	
	public Privileges getPermissions() {
		return perms;
	}

	@Override
	public String toString() {
		// Lists only the general fields and leaves out the AppIX-specific details.
		return "AppDescriptor[" +
			"id=" + appID + 
			",name=" + appName +
			",isDaeUseIntended=" + isDaeUseIntended +
			",isFromAppix=" + isFromAppix +
			",isTesting=" + isTesting + 
			"]";
	}

	public String getAppDescription() {
		return appDescription;
	}

	public String getHelpURL() {
		return helpURL;
	}
	
	public String getKeeper() {
		return keeper;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getMainClass() {
		return mainClass;
	}
	
	public int getType() {
		return appType;
	}
	
}
