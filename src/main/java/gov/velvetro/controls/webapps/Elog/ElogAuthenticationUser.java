package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="user")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogAuthenticationUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final int NOT_ADMIN = 0;
	public static final int LOG_ADMIN = 1;
	public static final int ADMIN = 2;
	public static final int SUPER_ADMIN = 3;
	private Integer userID;
	private String userName;
	private String firstName;
	private String middleInitial;
	private String lastName;
	private String fnalID;
	private String emailAddress;
	@XmlElementWrapper(name="logs")
	@XmlElement(name="log")
	private Log[] logs;
	private Integer adminLevel;
	private Boolean isActive;
	private Boolean isProgram;
	private String affiliation;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	private Boolean isAuthenticated;
	
	/**
	 * Constructs an empty User object.
	 */
	public ElogAuthenticationUser() {
		this(0, "", "", "", "", "", "", new Log[0], 0, false, null, false, false, null);
	}

	/**
	 * Constructs a partial User object identified by the specified user ID.
	 * 
	 * @param userID
	 */
	public ElogAuthenticationUser(Integer userID) {
		this(userID, "", "", "", "", "", "", new Log[0], 0, false, null, false, false, null);
	}

	ElogAuthenticationUser(Integer userID, String userName, String firstName, String middleInitial, String lastName, String fnalID, String emailAddress, Log[] logs, Integer adminLevel, Boolean isActive, Timestamp modifiedDate, Boolean isAuthenticated, Boolean isProgram, String affiliation) {
		this.userID = userID;
		this.userName = userName;
		this.firstName = firstName;
		this.middleInitial = middleInitial;
		this.lastName = lastName;
		this.fnalID = fnalID;
		this.emailAddress = emailAddress;
		this.affiliation = affiliation;
		this.logs = logs;
		this.adminLevel = adminLevel;
		this.isActive = isActive;
		this.modifiedDate = modifiedDate;
		this.isAuthenticated = isAuthenticated;
		this.isProgram = isProgram;
	}

	public ElogAuthenticationUser(String userName) {
		this(0, userName, "", "", "", "", "", new Log[0], 0, false, null, true, false, null);
	}

	/**
	 * Compares this user with the specified object for equality.
	 * 
	 * @param object
	 * @return Boolean true if given object is a User object with the same ID
	 * number, otherwise false
	 */
	@Override
	public boolean equals(Object object) {
		if(object != null && object instanceof ElogAuthenticationUser) {
			return getUserID().equals(((ElogAuthenticationUser) object).getUserID());
		}
		else {
			return false;
		}
	}

	/**
	 * Returns user's elog admin level.
	 * 
	 * @return Integer the user's admin level as an integer
	 */
	public Integer getAdminLevel() {
		return adminLevel;
	}

	public String getAffiliation() {
		return affiliation;
	}

	/**
	 * Returns user's email address.
	 * 
	 * @return String users's email address
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Returns user's first name.
	 * 
	 * @return String user's first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Returns user's Fermi National Accelerator Laboratory ID.
	 * 
	 * @return String user's fermilab ID
	 */
	public String getFnalID() {
		return fnalID;
	}

	/**
	 * Returns whether the user is active.
	 * 
	 * @return Boolean value representing active state
	 */
	public Boolean getIsActive() {
		return isActive;
	}

	/**
	 * Returns user's last name.
	 * 
	 * @return String user's last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Returns the IDs of the logs that the user can post to.
	 * 
	 * @return array of log IDs
	 */
	public Integer[] getLogIDs() {
		ArrayList<Integer> logIDs = new ArrayList<Integer>();
		for(Log log: getLogs()) {
			logIDs.add(log.getLogID());
		}
		return logIDs.toArray(new Integer[logIDs.size()]);
	}

	/**
	 * Returns an array of logs that the user can post to, objects are of type elog.Log.
	 * 
	 * @return argument array of elog.Log objects
	 */
	public Log[] getLogs() {
		return logs;
	}

	/**
	 * Returns user's middle initial.
	 * 
	 * @return String user's middle initial
	 */
	public String getMiddleInitial() {
		return middleInitial;
	}

	/**
	 * Returns date user was last modified.
	 * 
	 * @return Timestamp of date user was last modified
	 */
	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Returns user's identification number.
	 * 
	 * @return Integer user's ID number
	 */
	public Integer getUserID() {
		return userID;
	}

	/**
	 * Returns user's username.
	 * 
	 * @return String user's username
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns whether or not the user has the specified log.
	 * 
	 * @return Boolean value for whether or not the user has the specified log
	 */
	public Boolean hasLog(Log log) {
		return new ArrayList<Log>(Arrays.asList(getLogs())).contains(log);
	}

	/**
	 * Returns whether or not the user has all of the specified log ids.
	 * 
	 * @return Boolean value for whether or not the user has all of the
	 * specified log ids
	 */
	public boolean hasLogIDs(Integer[] logIDs) {
		for(Integer logID: logIDs) {
			if(!hasLog(new Log(logID))) {
				return false;
			}
		}
		return true;
	}

	public Boolean hasLogs() {
		return (logs != null) ? (getLogs().length > 0) : false;
	}

	/**
	 * Returns whether or not the user has all of the specified logs.
	 * 
	 * @return Boolean value for whether or not the user has all of the
	 * specified logs
	 */
	public Boolean hasLogs(Log[] logs) {
		for(Log log: logs) {
			if(!hasLog(log)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether or not the user has some of the specified log ids.
	 * 
	 * @return Boolean value for whether or not the user has some of the
	 * specified log ids, or not
	 */
	public boolean hasSomeLogIDs(Integer[] logIDs) {
		for(Integer logID: logIDs) {
			if(hasLog(new Log(logID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether or not the user has some of the specified logs.
	 * 
	 * @return Boolean value for whether or not the user has some of the
	 * specified logs, or not
	 */
	public Boolean hasSomeLogs(Log[] logs) {
		for(Log log: logs) {
			if(hasLog(log)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether the user is active.
	 * 
	 * @return Boolean value representing active state
	 */
	public Boolean isActive() {
		return isActive;
	}

	/**
	 * Returns whether or not the user is an admin.
	 * 
	 * @return Boolean value for whether or not the user is an admin
	 */
	public Boolean isAdmin() {
		return adminLevel.equals(ADMIN);
	}

	/**
	 * Returns user's authentication status.
	 * 
	 * @return Boolean user's authentication status
	 */
	public Boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * Returns whether or not the user is a log admin.
	 * 
	 * @return Boolean value for whether or not the user is a log admin
	 */
	public Boolean isLogAdmin() {
		return adminLevel.equals(LOG_ADMIN);
	}

	public Boolean isProgram() {
		return isProgram;
	}

	/**
	 * Returns whether or not the user is a super admin.
	 * 
	 * @return Boolean value for whether or not the user is a super admin
	 */
	public Boolean isSuperAdmin() {
		return adminLevel.equals(SUPER_ADMIN);
	}

	public Boolean isUser() {
		return (getUserID() != null) ? (getUserID() >= 1) : false;
	}

	/**
	 * Sets user's admin level.
	 * 
	 * @param adminLevel
	 */
	public void setAdminLevel(Integer adminLevel) {
		this.adminLevel = adminLevel;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	/**
	 * Sets user's email address.
	 * 
	 * @param emailAddress
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Sets user's first name.
	 * 
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Sets user's Fermi National Accelerator Laboratory ID.
	 * 
	 * @param fnalID
	 */
	public void setFnalID(String fnalID) {
		this.fnalID = fnalID;
	}

	/**
	 * Sets the user's active state to the given value.
	 * 
	 * @param isActive
	 */
	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Sets user's authentication status.
	 * 
	 * @param isAuthenticated
	 */
	void setIsAuthenticated(Boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}

	public void setIsProgram(Boolean isProgram) {
		this.isProgram = isProgram;
	}

	/**
	 * Sets user's last name.
	 * 
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Sets the logs the user can post to.
	 * 
	 * @param logs
	 */
	public void setLogs(Log[] logs) {
		this.logs = logs;
	}

	/**
	 * Sets user's middle initial.
	 * 
	 * @param middleInitial
	 */
	public void setMiddleInitial(String middleInitial) {
		this.middleInitial = middleInitial;
	}

	/**
	 * Sets date user was last modified.
	 * 
	 * @param modifiedDate
	 */
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Sets user's identification number.
	 * 
	 * @param userID
	 */
	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	/**
	 * Sets user's username.
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns user's last name, first name.
	 * 
	 * @return String user's full name
	 */
	@Override
	public String toString() {
		return String.format("%1$s, %2$s", getLastName(), getFirstName());
	}

}
