/*
 * Holds one elog category as a serializable bean that JAXB maps to and from a <category> element
 * by reading and writing its fields directly. Identity comes from the id alone, while sorting and
 * display use the name.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="category")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogCategory implements java.io.Serializable,Comparable<ElogCategory> {
	private static final long serialVersionUID=1L;
	private Integer id;
	private String name;
	private String description;
	/**
	 * Converted through ElogXMLTimestampAdapter on both marshalling and unmarshalling instead of
	 * by JAXB's default binding.
	 */
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	/**
	 * Boolean wrappers, so isActive() and isShared() return null until set.
	 */
	private Boolean isActive;
	private Boolean isShared;

	public ElogCategory() {
		super();
	}
	public ElogCategory(final Integer id) {
		this();
		this.id=id;
	}



	@Override
	public boolean equals(Object object) {
		if(object!=null&&object instanceof ElogCategory)
			return getId().equals(((ElogCategory)object).getId());
		return false;
	}
	public String getDescription() {
		return description;
	}
	public Integer getId() {
		return id;
	}
	public Timestamp getModifiedDate() {
		return modifiedDate;
	}
	public String getName() {
		return name;
	}
	public Boolean isActive() {
		return isActive;
	}
	public Boolean isShared() {
		return isShared;
	}

	public void setDescription(String description) {
		this.description=description;
	}
	public void setId(Integer id) {
		this.id=id;
	}
	public void setIsActive(Boolean isActive) {
		this.isActive=isActive;
	}
	public void setIsShared(Boolean isShared) {
		this.isShared=isShared;
	}
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate=modifiedDate;
	}
	public void setName(String name) {
		this.name=name;
	}
	@Override
	public String toString() {
		// Renders the name, or the text "null" when no name is set.
		return String.format("%1$s",getName());
	}
	@Override
	public int compareTo(ElogCategory elogCategory) {
		if(elogCategory!=null)
			return getName().compareTo(elogCategory.getName());
		return 0;
	}
}
