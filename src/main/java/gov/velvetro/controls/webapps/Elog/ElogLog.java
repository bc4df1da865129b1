/*
 * Describes a log that entries can belong to: an id, name, description, its categories and users,
 * a modified date and an active flag, all bound to XML by field. Equality uses the id, while
 * natural ordering uses the name.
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

@XmlRootElement(name="log")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogLog implements Serializable, Comparable<ElogLog>
{
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private String name;
	private String description;
	
	@XmlElementWrapper(name = "categories") 
	@XmlElement(name = "category")
	private ElogCategory[] categories;
	
	@XmlElementWrapper(name = "users") 
	@XmlElement(name = "user")
	private ElogUser[] users;
	
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	
	/**
	 * This boxed flag stays null until set, and isActive returns that null as is.
	 */
	private Boolean isActive;
	
	public ElogLog()
	{
		
	}
	
	public ElogLog(Integer id)
	{
		this();
		this.setId(id);
	}

	/**
	 * Two logs are equal exactly when their ids match, so logs with different names but the same
	 * id are equal.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object != null && object instanceof ElogLog)
			return this.getId().equals(((ElogLog)object).getId());
		else
			return false;
	}

	public ElogCategory[] getCategories() 
	{
		return categories;
	}

	public String getDescription() 
	{
		return description;
	}

	public Integer getId() 
	{
		return id;
	}

	public String getName() 
	{
		return name;
	}

	public Timestamp getModifiedDate() 
	{
		return modifiedDate;
	}

	public ElogUser[] getUsers() 
	{
		return users;
	}

	public Boolean isActive() 
	{
		return isActive;
	}

	public void setCategories(ElogCategory[] categories)
	{
		this.categories = categories;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public void setIsActive(Boolean isActive) 
	{
		this.isActive = isActive;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void setModifiedDate(Timestamp modifiedDate) 
	{
		this.modifiedDate = modifiedDate;
	}

	public void setUsers(ElogUser[] users) 
	{
		this.users = users;
	}
	
	@Override
	public String toString()
	{
		return String.format("%1$s", this.getName());
	}

	/**
	 * Sorts by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
	 * "alpha"; a null argument compares as 0. Because equals uses the id, two logs with the same
	 * name compare as 0 even when they are unequal.
	 */
	@Override
	public int compareTo(ElogLog log) 
	{
		if (log != null)
			return this.getName().compareTo(log.getName());
		else
			return 0;
	}

}
