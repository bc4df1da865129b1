package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Represents a Log instance. JAXB reads the fields directly; categories and users are written as
 * wrapper elements holding one category or user element each.
 */
@XmlRootElement(name = "log")
@XmlAccessorType(XmlAccessType.FIELD)
public class Log implements Serializable {

	private static final long serialVersionUID = 1l;
	private Integer logID;
	private String logName;
	private String description;
	@XmlElementWrapper(name = "categories")
	@XmlElement(name = "category")
	private Category[] categories;
	@XmlElementWrapper(name = "users")
	@XmlElement(name = "user")
	private User[] users;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	private Boolean isActive;

	Log(Integer logID, String logName, String description, Category[] categories, User[] users, Timestamp modifiedDate, Boolean isActive) {
		this.logID = logID;
		this.logName = logName;
		this.description = description;
		this.categories = categories;
		this.users = users;
		this.modifiedDate = modifiedDate;
		this.isActive = isActive;
	}

	public Log(Integer logID) {
		this.logID = logID;
	}

	/**
	 * A no-argument constructor, needed for JAXB to build instances when reading XML.
	 */
	Log() {

	}

	@Override
	public boolean equals(Object object) {
		// Equality uses only the log ID, so a user's log list can be searched with new Log(logID).
		if (object == null || !(object instanceof Log)) {
			return false;
		}
		return getLogID().equals(((Log) object).getLogID());
	}

	@Override
	public String toString() {
		// Prints only the name, or the text null when no name is set.
		return String.format("%1$s", getLogName());
	}

	public Integer getLogID() {
		return logID;
	}

	public String getLogName() {
		return logName;
	}

	public String getDescription() {
		return description;
	}

	public Category[] getCategories() {
		return categories;
	}

	public User[] getUsers() {
		return users;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	public Boolean isActive() {
		return isActive;
	}

	/**
	 * Only the name has a setter; it is set inside this package, on a log built from its ID.
	 */
	void setLogName(String logName) {
		this.logName = logName;
	}
}
