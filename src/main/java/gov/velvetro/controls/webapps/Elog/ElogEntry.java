/*
 * Holds one logbook entry as a JAXB-bound, serializable value: its text and subject, the author
 * and other user lists, the logs and categories it belongs to, comments, attached files, nested
 * entries, two timestamps and four flags. Each collection is a plain array that the add and remove
 * methods replace with a fresh copy rather than edit in place, so an array handed out earlier by a
 * getter keeps its old contents. Equality and hashing use only the id, while natural ordering uses
 * the creation date.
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
 * With field access, JAXB binds every non-static, non-transient field directly, so getters and
 * setters play no part in the XML form; each array below is written inside a wrapper element, e.g.
 * two logs become <logs><log/><log/></logs>.
 */
@XmlRootElement(name="entry")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogEntry implements Serializable, Comparable<ElogEntry>
{
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	
	@XmlElementWrapper(name = "logs") 
	@XmlElement(name = "log")
	private ElogLog[] logs;
	
	@XmlElementWrapper(name = "categories") 
	@XmlElement(name = "category")
	private ElogCategory[] categories;
	
	@XmlElementWrapper(name = "participants") 
	@XmlElement(name = "participant")
	private ElogUser[] participants;
	
	private ElogUser author;
	
	@XmlElementWrapper(name = "coAuthors") 
	@XmlElement(name = "coAuthor")
	private ElogUser[] coAuthors;
	
	@XmlElementWrapper(name = "savers") 
	@XmlElement(name = "saver")
	private ElogUser[] savers;
	
	/**
	 * Both timestamps pass through an adapter class that ElogFile and ElogLog also use, so a
	 * change to that adapter alters the XML form of all three types.
	 */
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp creationDate;
	
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	
	private String text;
	private String subject;
	
	@XmlElementWrapper(name = "comments")
	@XmlElement(name = "comment")
	private ElogComment[] comments;
	
	/**
	 * Child entries reuse the root's element name, so the XML form is a tree of nested entry
	 * elements of any depth.
	 */
	@XmlElementWrapper(name = "entries")
	@XmlElement(name = "entry")
	private ElogEntry[] entries;
	
	@XmlElementWrapper(name = "files")
	@XmlElement(name = "file")
	private ElogFile[] files;
	
	/**
	 * These boxed flags stay null until set, and the is- getters return that null as is, so a
	 * caller that unboxes them must handle the unset case.
	 */
	private Boolean isImportant, isMemo, isHidden, isImported;
	
	public ElogEntry() 
	{
		
	}
	
	public ElogEntry(Integer id) 
	{
		this();
		this.setId(id);
	}
	
	/**
	 * Copies the current array into a list, appends, and stores a new array one element longer;
	 * when the array is null it starts a one-element array. No duplicate check is made, so adding
	 * the same category twice fills two slots. The other add methods below follow the same steps
	 * for their own arrays.
	 */
	public void addCategory(ElogCategory category)
	{
		if (categories != null)
		{
			ArrayList<ElogCategory> list = new ArrayList<ElogCategory>();
			list.addAll(Arrays.asList(categories));
			list.add(category);
			categories = list.toArray(new ElogCategory[list.size()]);
		}
		else
		{
			this.categories = new ElogCategory[] { category };
		}
	}
	
	public void addFile(ElogFile file)
	{
		if (files != null)
		{
			ArrayList<ElogFile> list = new ArrayList<ElogFile>();
			list.addAll(Arrays.asList(files));
			list.add(file);
			files = list.toArray(new ElogFile[list.size()]);
		}
		else
		{
			this.files = new ElogFile[] { file };
		}
	}
	
	public void addLog(ElogLog log)
	{
		if (logs != null)
		{
			ArrayList<ElogLog> list = new ArrayList<ElogLog>();
			list.addAll(Arrays.asList(logs));
			list.add(log);
			logs = list.toArray(new ElogLog[list.size()]);
		}
		else
		{
			this.logs = new ElogLog[] { log };
		}
	}
	
	public void addParticipant(ElogUser user)
	{
		if (participants != null)
		{
			ArrayList<ElogUser> list = new ArrayList<ElogUser>();
			list.addAll(Arrays.asList(participants));
			list.add(user);
			participants = list.toArray(new ElogUser[list.size()]);
		}
		else
		{
			this.participants = new ElogUser[] { user };
		}
	}
	
	public void addCoAuthor(ElogUser user)
	{
		if (coAuthors != null)
		{
			ArrayList<ElogUser> list = new ArrayList<ElogUser>();
			list.addAll(Arrays.asList(coAuthors));
			list.add(user);
			coAuthors = list.toArray(new ElogUser[list.size()]);
		}
		else
		{
			this.coAuthors = new ElogUser[] { user };
		}
	}
	
	/**
	 * Two entries are equal when their ids are equal, whatever their other fields hold; hashCode
	 * below also uses only the id, giving 0 when it is null.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object != null && object instanceof ElogEntry)
			return this.getId().equals(((ElogEntry)object).getId());
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.getId() != null ? this.getId().hashCode() : 0;
	}
	
	public ElogUser[] getCoAuthors()
	{
		return this.coAuthors;
	}
	
	public ElogCategory[] getCategories()
	{
		return this.categories;
	}
	
	public ElogComment[] getComments()
	{
		return comments;
	}
	
	public Timestamp getCreationDate() 
	{
		return this.creationDate;
	}
	
	public ElogEntry[] getEntries()
	{
		return this.entries;
	}
	
	public ElogFile[] getFiles()
	{
		return this.files;
	}
	
	public Integer getId()
	{
		return this.id;
	}
	
	public ElogLog[] getLogs()
	{
		return logs;
	}
	
	public Timestamp getModifiedDate()
	{
		return this.modifiedDate;
	}
	
	public String getSubject()
	{
		return this.subject;
	}
	
	public ElogUser[] getSavers()
	{
		return this.savers;
	}
	
	public void setSavers(ElogUser[] savers)
	{
		this.savers = savers;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public ElogUser[] getParticipants()
	{
		return this.participants;
	}
	
	public Boolean isHidden() 
	{
		return isHidden;
	}
	
	public Boolean isImportant()
	{
		return isImportant;
	}
	
	public Boolean isImported() 
	{
		return isImported;
	}
	
	/**
	 * Acts only when at least two categories are held: the array is copied to a list, the first
	 * element equal to the argument under ElogCategory's equals is dropped, and a new array
	 * replaces the old. For example [A, B] minus A gives [B], while [A] minus A stays [A]. The
	 * other remove methods below apply the same rule.
	 */
	public void removeCategory(ElogCategory category)
	{
		if (categories != null && categories.length > 1)
		{
			ArrayList<ElogCategory> list = new ArrayList<ElogCategory>();
			list.addAll(Arrays.asList(categories));
			list.remove(category);
			if (list.size() > 0)
				categories =  list.toArray(new ElogCategory[list.size()]);
			else
				categories = null;
		}
	}
	
	public void removeFile(ElogFile file)
	{
		if (files != null && files.length > 1)
		{
			ArrayList<ElogFile> list = new ArrayList<ElogFile>();
			list.addAll(Arrays.asList(files));
			list.remove(file);
			if (list.size() > 0)
				files = list.toArray(new ElogFile[list.size()]);
			else
				files = null;
		}
	}
	
	public void removeLog(ElogLog log)
	{
		if (logs != null && logs.length > 1)
		{
			ArrayList<ElogLog> list = new ArrayList<ElogLog>();
			list.addAll(Arrays.asList(logs));
			list.remove(log);
			if (list.size() > 0)
				logs = list.toArray(new ElogLog[list.size()]);
			else
				logs = null;
		}
	}
	
	public void removeParticipant(ElogUser user)
	{
		if (participants != null && participants.length > 1)
		{
			ArrayList<ElogUser> list = new ArrayList<ElogUser>();
			list.addAll(Arrays.asList(participants));
			list.remove(user);
			if (list.size() > 0)
				participants = list.toArray(new ElogUser[list.size()]);
			else
				participants = null;
		}
	}
	
	public void removeCoAuthor(ElogUser user)
	{
		if (coAuthors != null && coAuthors.length > 1)
		{
			ArrayList<ElogUser> list = new ArrayList<ElogUser>();
			list.addAll(Arrays.asList(coAuthors));
			list.remove(user);
			if (list.size() > 0)
				coAuthors = list.toArray(new ElogUser[list.size()]);
			else
				coAuthors = null;
		}
	}
	
	public void setCoAuthors(ElogUser[] coAuthors)
	{
		this.coAuthors = coAuthors;
	}
	
	public void setCategories(ElogCategory[] categories)
	{
		this.categories = categories;
	}
	
	public void setComments(ElogComment[] comments)
	{
		this.comments = comments;
	}
	
	public void setCreationDate(Timestamp timestamp)
	{
		this.creationDate = timestamp;
	}
	
	public void setEntries(ElogEntry[] entries)
	{
		this.entries = entries;
	}
	
	public void setFiles(ElogFile[] files)
	{
		this.files = files;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public void setIsHidden(Boolean isHidden) 
	{
		this.isHidden = isHidden;
	}
	
	public void setIsImportant(Boolean isImportant)
	{
		this.isImportant = isImportant;
	}
	
	public void setIsImported(Boolean isImported) 
	{
		this.isImported = isImported;
	}
	
	public void setLogs(ElogLog[] logs)
	{
		this.logs = logs;
	}
	
	public void setModifiedDate(Timestamp modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setParticipants(ElogUser[] participants)
	{
		this.participants = participants;
	}
	
	/**
	 * Formats only the id as a decimal number, so entry 42 prints as "42".
	 */
	@Override
	public String toString()
	{
		return String.format("%1$d", this.getId());
	}

	/**
	 * Orders by creation date, earliest first, and treats a null argument as equal; since equals
	 * uses the id instead, two different entries with the same creation date compare as 0 without
	 * being equal.
	 */
	@Override
	public int compareTo(ElogEntry entry) 
	{
		if (entry != null)
			return this.getCreationDate().compareTo(entry.getCreationDate());
		else
			return 0;
	}
	public Boolean isMemo() 
	{
		return isMemo;
	}

	public void setIsMemo(Boolean isMemo) 
	{
		this.isMemo = isMemo;
	}

	public ElogUser getAuthor() 
	{
		return author;
	}

	public void setAuthor(ElogUser author) 
	{
		this.author = author;
	}
	
	/**
	 * With no creation date this is true exactly when a modified date exists. Otherwise Timestamp
	 * equality decides, nanoseconds included: a creation date of 10:00:00.0 and a modified date of
	 * 10:00:00.5 count as modified, and so does a null modified date.
	 */
	public Boolean isModified()
	{
		if (creationDate == null)
			return modifiedDate != null;
		return !creationDate.equals(modifiedDate) ? true : false;
	}
}
