/*
 * Holds one log entry as a plain data object that JAXB maps to and from XML by field. Scalar
 * fields become child elements, each array is wrapped in a plural element such as logs holding log
 * items, and both timestamps pass through ElogXMLTimestampAdapter. Identity rests on entryID
 * alone, which equals, hashCode and toString all use. Entries can nest through the entries array,
 * so one XML document can carry a tree of entries. The ID, author, dates and comments have
 * package-private setters, so code outside this package can only read them after construction.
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

/** Represents an entry. */
@XmlRootElement(name = "entry")
@XmlAccessorType(XmlAccessType.FIELD)
public class Entry implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until assigned; while it is null the entry is equal only to itself.
	 */
	private Integer	         entryID;
	@XmlElementWrapper(name = "logs")
	@XmlElement(name = "log")
	private Log[]	         logs;
	@XmlElementWrapper(name = "categories")
	@XmlElement(name = "category")
	private Category[]		 categories;
	@XmlElementWrapper(name = "users")
	@XmlElement(name = "user")
	private User[]	         users;
	private User	         author;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp        creationDate;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp        modifiedDate;
	private String	         text;
	private String	         subject;
	@XmlElementWrapper(name = "comments")
	@XmlElement(name = "comment")
	private Comment[]	     comments;
	/**
	 * Child entries marshal as nested entry elements under an entries wrapper, reusing this same
	 * mapping recursively.
	 */
	@XmlElementWrapper(name = "entries")
	@XmlElement(name = "entry")
	private Entry[]	         entries;
	@XmlElementWrapper(name = "files")
	@XmlElement(name = "file")
	private File[]	         files;
	/**
	 * These boxed flags stay null when a constructor leaves them unset, so callers must check for
	 * null before unboxing isHidden() or isImportant().
	 */
	private Boolean          isImportant;
	private Boolean          isHidden;

	/**
	 * JAXB needs this no-argument constructor to unmarshal; it leaves every field null.
	 */
	Entry()
	{
	}

	/**
	 * Constructs a new Entry instance.
	 * 
	 * @param entryID  The unique identifier for this entry instance.
	 */
	public Entry(Integer entryID)
	{
		this.entryID = entryID;
	}

	/**
	 * Constructs a new Entry instance.
	 */
	public Entry(Log log, String text)
	{
		// Wraps the single log in a one-element array, so getLogs() returns an array of length
		// one.
		logs = new Log[] { log };
		this.text = text;
	}

	/**
	 * Constructs a new Entry instance.
	 */
	Entry(	Integer entryID,
			 Log[] logs,
			 Category[] categories,
			 User[] users,
			 User author,
			 Timestamp creationDate,
			 Timestamp modifiedDate,
			 String text,
			 Comment[] comments,
			 Entry[] entries,
			 File[] files,
			 Boolean isImportant,
			 Boolean isHidden,
			 String subject)
	{
		// Stores every argument as given, array references included, so later changes to those
		// arrays show through the getters.
		this.entryID = entryID;
		this.logs = logs;
		this.categories = categories;
		this.users = users;
		this.author = author;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
		this.text = text;
		this.comments = comments;
		this.entries = entries;
		this.files = files;
		this.isImportant = isImportant;
		this.isHidden = isHidden;
		this.subject = subject;
	}
   
	/**
	 * Constructs a new Entry instance.
	 */
	public Entry(	Log[] logs, Category[] categories, User[] users,
					   String text,
					   Entry[] entries,
					   File[] files,
					   Boolean isImportant,
					   Boolean isHidden)
	{
		// Leaves entryID, author, both dates, comments and subject null; only code in this package
		// can fill the ID, author, dates and comments later.
		super();
		this.logs = logs;
		this.categories = categories;
		this.users = users;
		this.text = text;
		this.entries = entries;
		this.files = files;
		this.isImportant = isImportant;
		this.isHidden = isHidden;
	}

	/**
	 * Two entries with an ID are equal exactly when their IDs are equal, whatever their content.
	 */
	@Override public boolean equals(Object object)
	{
		if (this == object)
			return true;
		// Returns false when this entry has no ID, even if the other has none too, so two unsaved
		// entries compare equal only when they are the same object.
		if (object == null || !(object instanceof Entry) || this.getEntryID() == null)
			return false;
		return this.getEntryID().equals(((Entry) object).getEntryID());
	}

	@Override public int hashCode()
	{
		// Entries without an ID all hash to 0, which agrees with equals because such entries equal
		// only themselves.
		return this.getEntryID() == null ? 0 : this.getEntryID().hashCode();
	}

	public User getAuthor()
	{
		return author;
	}

	public Category[] getCategories()
	{
		return categories;
	}

	public Comment[] getComments()
	{
		return comments;
	}

	public Timestamp getCreationDate()
	{
		return creationDate;
	}

	public Entry[] getEntries()
	{
		return entries;
	}

	public Integer getEntryID()
	{
		return entryID;
	}

	public File[] getFiles()
	{
		return files;
	}

	public Log[] getLogs()
	{
		return logs;
	}

	public Timestamp getModifiedDate()
	{
		return modifiedDate;
	}

	public String getSubject()
	{
		return this.subject;
	}

	public String getText()
	{
		return text;
	}

	public User[] getUsers()
	{
		return users;
	}

	public Boolean isHidden()
	{
		return this.isHidden;
	}

	public Boolean isImportant()
	{
		return this.isImportant;
	}

	void setAuthor(User author)
	{
		this.author = author;
	}

	public void setCategories(Category[] categories)
	{
		this.categories = categories;
	}

	void setComments(Comment[] comments)
	{
		this.comments = comments;
	}
	
	void setCreationDate(Timestamp creationDate)
	{
		this.creationDate = creationDate;
	}
	
	public void setEntries(Entry[] entries)
	{
		this.entries = entries;
	}
	
	void setEntryID(Integer entryID)
	{
		this.entryID = entryID;
	}
	
	public void setFiles(File[] files)
	{
		this.files = files;
	}
	
	public void setIsHidden(Boolean isHidden)
	{
		this.isHidden = isHidden;
	}
	
	public void setIsImportant(Boolean isImportant)
	{
		this.isImportant = isImportant;
	}

	public void setLogs(Log[] logs)
	{
		this.logs = logs;
	}

	void setModifiedDate(Timestamp modifiedDate)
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

	public void setUsers(User[] users)
	{
		this.users = users;
	}

	@Override public String toString()
	{
		// Prints just the ID; with a null ID the formatter writes the text null.
		return String.format("%1$d", this.getEntryID());
	}
}
