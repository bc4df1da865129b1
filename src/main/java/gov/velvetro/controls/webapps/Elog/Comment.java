/*
 * Holds one comment on an Entry: its author, linked users, creation and modified dates, text,
 * attached files and a hidden flag. It maps to a <comment> XML element through JAXB field access.
 * The constructors cover a full load, a new comment without ID or dates, plain text on an entry,
 * and a reference by ID alone. Equality and hashing use only the comment ID.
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

@XmlRootElement(name = "comment")
@XmlAccessorType(XmlAccessType.FIELD)
public class Comment implements Serializable {

	private static final long serialVersionUID = 1l;
	private Integer commentID;
	private User author;
	@XmlElementWrapper(name = "users")
	@XmlElement(name = "user")
	private User[] users;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp creationDate;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	private String text;
	@XmlElementWrapper(name = "files")
	@XmlElement(name = "file")
	private File[] files;
	private Entry entry;
	private Boolean isHidden;

	/**
	 * This package-private constructor sets every field, including the ID, author and both dates.
	 */
	Comment(Integer commentID, User author, User[] users, Timestamp creationDate, Timestamp modifiedDate, String text, File[] files, Entry entry, Boolean isHidden) {
		this.commentID = commentID;
		this.author = author;
		this.users = users;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
		this.text = text;
		this.files = files;
		this.entry = entry;
		this.isHidden = isHidden;
	}

	/**
	 * JAXB uses this no-argument constructor to create instances when unmarshalling.
	 */
	Comment() {

	}

	/**
	 * The public constructors leave commentID, author and both dates null. Those fields can be set
	 * only through package-private setters.
	 */
	public Comment(User[] users, String text, File[] files, Entry entry, Boolean isHidden) {
		this.users = users;
		this.text = text;
		this.files = files;
		this.entry = entry;
		this.isHidden = isHidden;
	}

	public Comment(String text, Entry entry) {
		this.text = text;
		this.entry = entry;
	}

	public Comment(Integer commentID) {
		this.commentID = commentID;
	}

	@Override
	public boolean equals(Object object) {
		// Equality uses only the comment ID. A comment whose ID is null equals only itself.
		if (object == null || !(object instanceof Comment)) {
			return false;
		}
		// Two different comments without an ID are never equal, even with the same text and entry,
		// so each new comment counts as distinct.
		if (getCommentID() == null) {
			return this == object;
		}
		return getCommentID().equals(((Comment) object).getCommentID());
	}

	@Override
	public int hashCode() {
		// Every comment without an ID hashes to 0. That still fits equals, since such a comment
		// equals only itself.
		return getCommentID() == null ? 0 : getCommentID().hashCode();
	}

	@Override
	public String toString() {
		// A null ID prints as "null", and ID 42 prints as "42".
		return String.format("%1$d", getCommentID());
	}

	public Integer getCommentID() {
		return commentID;
	}

	void setCommentID(Integer commentID) {
		this.commentID = commentID;
	}

	public User getAuthor() {
		return author;
	}

	void setAuthor(User author) {
		this.author = author;
	}

	public User[] getUsers() {
		return users;
	}

	public void setUsers(User[] users) {
		this.users = users;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public File[] getFiles() {
		return files;
	}

	public void setFiles(File files[]) {
		this.files = files;
	}

	public Entry getEntry() {
		return entry;
	}

	public void setEntry(Entry entry) {
		this.entry = entry;
	}

	public void setIsHidden(Boolean isHidden) {
		this.isHidden = isHidden;
	}

	public Boolean isHidden() {
		return isHidden;
	}
}
