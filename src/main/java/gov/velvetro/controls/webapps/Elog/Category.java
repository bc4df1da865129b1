/*
 * Holds one log category (ID, name, description, modified date, active and shared flags, and its
 * logs) and maps to a <category> XML element through JAXB, which reads the fields directly.
 * Equality and hashing rest on the category ID alone, so two instances with the same ID but
 * different names are equal.
 */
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

@XmlRootElement(name = "category")
@XmlAccessorType(XmlAccessType.FIELD)
public class Category implements Serializable {

	private static final long serialVersionUID = 1l;
	private Integer categoryID;
	private String categoryName;
	private String description;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	private Boolean isActive;
	private Boolean isShared;
	/**
	 * The logs serialize wrapped as <logs><log>…</log></logs>, and a null array leaves out the
	 * wrapper element.
	 */
	@XmlElementWrapper(name = "logs")
	@XmlElement(name = "log")
	private Log[] logs;

	/**
	 * The full constructor is package-private, so code outside the package builds a category from
	 * its ID alone.
	 */
	Category(Integer categoryID, String categoryName, String description, Timestamp modifiedDate, Boolean isActive, Boolean isShared, Log[] logs) {
		this.categoryID = categoryID;
		this.categoryName = categoryName;
		this.description = description;
		this.modifiedDate = modifiedDate;
		this.isActive = isActive;
		this.isShared = isShared;
		this.logs = logs;
	}

	public Category(Integer categoryID) {
		this.categoryID = categoryID;
	}

	/**
	 * JAXB uses this no-argument constructor to create instances when unmarshalling.
	 */
	Category() {

	}

	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof Category)) {
			return false;
		}
		return getCategoryID().equals(((Category) object).getCategoryID());
	}

	@Override
	public int hashCode() {
		// Matches equals: uses only the category ID.
		return getCategoryID() == null ? 0 : getCategoryID().hashCode();
	}

	@Override
	public String toString() {
		// Prints only the name, or "null" when no name is set.
		return String.format("%1$s", getCategoryName());
	}

	public Integer getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDescription() {
		return description;
	}

	public Boolean isActive() {
		return isActive;
	}

	public Boolean isShared() {
		return isShared;
	}

	public Log[] getLogs() {
		return logs;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	public void setCategoryID(Integer categoryID) {
		this.categoryID = categoryID;
	}

	/**
	 * Only the ID setter is public, so the other fields change only from within this package.
	 */
	void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	void setIsShared(Boolean isShared) {
		this.isShared = isShared;
	}

	void setLogs(Log[] logs) {
		this.logs = logs;
	}

	void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
