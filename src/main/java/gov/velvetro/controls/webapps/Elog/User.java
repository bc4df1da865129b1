/*
 * Models one application user and its permissions for JAXB XML mapping and serialization: identity
 * fields, the logs the user belongs to, an admin level from 0 to 3, and active, program and
 * authenticated markers. The convenience constructors all delegate to the package-private full one
 * with empty strings, an empty log array and admin level 0. Only the user-name constructor marks
 * the user authenticated. Log membership queries go through hasLog, which compares Log objects by
 * Log's own equals, and the ID-based variants build a Log from each ID to reuse that comparison.
 */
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

/**
 * Represents a User instance.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class User implements Serializable
{
	private static final long   serialVersionUID = 1L;
	
	/**
	 * Admin levels are separate values, not a hierarchy: each is*Admin check matches exactly one
	 * level.
	 */
	public static final int NOT_ADMIN = 0;
	public static final int LOG_ADMIN = 1;
	public static final int ADMIN = 2;
	public static final int SUPER_ADMIN = 3;
	private Integer	            userID;
	private String              userName;
	private String              firstName;
	private String              middleInitial;
	private String              lastName;
	private String              fnalID;
	private String              emailAddress;
	@XmlElementWrapper(name = "logs")
	@XmlElement(name = "log")
	private Log[]	            logs;
	private Integer                 adminLevel;
	private Boolean             isActive;
	private Boolean             isProgram;
	private String              affiliation;
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp           modifiedDate;
	private Boolean             isAuthenticated;
	
	public User()
	{ 
		// A blank user has ID 0, so isUser() is false, and isAuthenticated() is also false.
		this(0, "", "", "", "", "", "",  new Log[]{}, 0, false, null, false, false, null);
	}
	
	public User(Integer userID)
	{ 
		this(userID, "", "", "", "", "", "",  new Log[]{}, 0, false, null, false, false, null);
	}
	
	User(	Integer userID,
			   String userName,
			   String firstName,
			   String middleInitial,
			   String lastName,
			   String fnalID,
			   String emailAddress,
			    Log[] logs,
			   Integer adminLevel,
				Boolean isActive,
				 Timestamp modifiedDate,
				Boolean isAuthenticated,
			 Boolean isProgram,
			  String affiliation)
	{
		super();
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
	
	public User(String userName)
	{
		// Marks the user authenticated without an ID, so isAuthenticated() is true while isUser()
		// is still false.
		this(0, userName, "", "", "", "", "", new Log[]{}, 0, false, null, true, false, null);
	}
	
	
	@Override public boolean equals(Object object)
	{
		if (object == null || !(object instanceof User))
			return false;
		// Compares only IDs, so two users with the same ID but different names are equal; this
		// user's ID must be non-null.
		return this.getUserID().equals(((User) object).getUserID());
	}
	
	
	@Override public int hashCode()
	{
		return getUserID() != null ? getUserID().hashCode() : 0;
	}
	
	
	public Integer getAdminLevel()
	{
		return adminLevel;
	}

	
	public String getAffiliation()
	{
		return affiliation;
	}

	
	public String getEmailAddress()
	{
		return emailAddress;
	}

	
	public String getFirstName()
	{
		return firstName;
	}

	public String getFnalID()
	{
		return fnalID;
	}

	
	public Boolean getIsActive()
	{
		return isActive;
	}
	
	
	public String getLastName()
	{
		return lastName;
	}
	
	
	public Integer[] getLogIDs()
	{
		ArrayList<Integer> logIDs = new ArrayList<Integer>();
		// Iterates getLogs(), so logs must be non-null; the result keeps the array order.
		for (Log log : getLogs())
			logIDs.add(log.getLogID());
		return logIDs.toArray(new Integer[logIDs.size()]);
	}

	
	public Log[] getLogs()
	{
		return logs;
	}

	
	public String getMiddleInitial()
	{
		return middleInitial;
	}


	public Timestamp getModifiedDate()
	{
		return modifiedDate;
	}
	
	
	public Integer getUserID()
	{
		return userID;
	}

	public String getUserName()
	{
		return userName;
	}

	
	public Boolean hasLog(Log log)
	{
		// Copies the array into a list so it can use contains, which matches through Log.equals.
		return new ArrayList<Log>(Arrays.asList(this.getLogs())).contains(log);
	}
    
	
	public boolean hasLogIDs(Integer[] logIDs)
	{
		// Returns true for an empty array; for IDs {3, 7} it needs a matching log for each ID.
		for (Integer logID : logIDs)
			if (!hasLog(new Log(logID)))
				return false;
		return true;
	}
	
	/**
	 * Returns true if this user has any logs.
	 * 
	 * @return true if this user has any logs.
	 */
	public Boolean hasLogs()
	{
		// A null log array counts as having no logs instead of failing.
		return logs != null ? this.getLogs().length > 0 : false;
	}
	
	
	/**
	 * Determines if this user has all of the specified logs.
	 * 
	 * @param logs The array of Log objects to check for.
	 * 
	 * @return True if this user has all of the specified logs.
	 */
	public Boolean hasLogs(Log[] logs)
	{
             for (Log log : logs)
        	 	if (!hasLog(log)) 
        	 		return false;
		return true;
	}
	public boolean hasSomeLogIDs(Integer[] logIDs)
	{
		// Returns false for an empty array, and true as soon as any ID matches.
		for (Integer logID : logIDs)
			if (hasLog(new Log(logID)))
				return true;
		return false;
	}
	
	
	public Boolean hasSomeLogs(Log[] logs)
	{
             for (Log log : logs)
        	 	if (hasLog(log)) 
        	 		return true;
		return false;
	}
	
	
	public Boolean isActive()
	{
		return this.isActive;
	}
	
	
	public Boolean isAdmin()
	{
		// A SUPER_ADMIN user (level 3) gets false here; only level 2 matches.
		return adminLevel.equals(ADMIN);
	}
	
	
	public Boolean isAuthenticated()
	{
		return this.isAuthenticated;
	}
	
	public Boolean isLogAdmin()
	{
		return adminLevel.equals(LOG_ADMIN);
	}

	
	public Boolean isProgram()
	{
		return isProgram;
	}
	
	
	public Boolean isSuperAdmin()
	{
		return adminLevel.equals(SUPER_ADMIN);
	}
	
	
	public Boolean isUser()
	{
		// IDs of 0 or below, such as the default 0, return false.
		return getUserID() != null ? getUserID() >= 1 : false;
	}

	
	public void setAdminLevel(Integer adminLevel)
	{
		this.adminLevel = adminLevel;
	}

	
	public void setAffiliation(String affiliation)
	{
		this.affiliation = affiliation;
	}

	
	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	
	public void setFnalID(String fnalID)
	{
		this.fnalID = fnalID;
	}
	
	
	public void setIsActive(Boolean isActive)
	{
		this.isActive = isActive;
	}
	
	
	/**
	 * Package-private, so only code in this package can change the authenticated marker.
	 */
	void setIsAuthenticated(Boolean isAuthenticated)
	{
		this.isAuthenticated = isAuthenticated;
	}

	
	public void setIsProgram(Boolean isProgram)
	{
		this.isProgram = isProgram;
	}

	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	
	public void setLogs(Log[] logs)
	{
		this.logs = logs;
	}

	
	public void setMiddleInitial(String middleInitial)
	{
		this.middleInitial = middleInitial;
	}

	
	public void setModifiedDate(Timestamp modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}
    
	
	public void setUserID(Integer userID)
	{
		this.userID = userID;
	}

	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@Override public String toString()
	{
        // Formats as last name, comma, first name; a default user prints as a lone comma and
        // space.
        return String.format("%1$s, %2$s", this.getLastName(), this.getFirstName());
	}
}
