/*
 * Represents one comment on an elog entry as a serializable bean that JAXB binds to a <comment>
 * element by field, holding the entry's id, the author, co-authors, participants, attached files
 * and create and modify timestamps. The list fields are plain arrays; the add and remove helpers
 * rebuild them by copying into an ArrayList and back, and an emptied array collapses to null, so
 * null rather than a zero-length array means none. Equality and hashing follow the id, and
 * comments sort by creation date.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="comment")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogComment implements java.io.Serializable,Comparable<ElogComment> {



	private static final long serialVersionUID=1L;
	private Integer id;
	@XmlElement(name="entryId")
	private Integer entryId;
	private ElogUser author;
	/**
	 * Wrapped so the array marshals as <coAuthors><coAuthor>…</coAuthor></coAuthors>; a null array
	 * produces no wrapper element.
	 */
	@XmlElementWrapper(name="coAuthors")
	@XmlElement(name="coAuthor")
	private ElogUser[] coAuthors;
	@XmlElementWrapper(name="participants")
	@XmlElement(name="participant")
	private ElogUser[] participants;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp creationDate;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	private String text;
	@XmlElementWrapper(name="files")
	@XmlElement(name="file")
	private ElogFile[] files;
	private Boolean isHidden;
	private Boolean isImported;


	public ElogComment() {
		super();
	}
	public ElogComment(final Integer id) {
		this();
		this.id=id;
	}


	@Override
	public boolean equals(Object object) {
		// The same instance is always equal, even with a null id; otherwise both ids must be
		// non-null and equal, so two distinct comments with null ids are unequal.
		if(object!=null&&object instanceof ElogComment)
			return object==this||getId()!=null&&getId().equals(((ElogComment)object).getId());
		return false;
	}
	@Override
	public int hashCode() {
		return getId()!=null?getId().hashCode():0;
	}
	public ElogUser[] getCoAuthors() {
		return coAuthors;
	}
	public Timestamp getCreationDate() {
		return creationDate;
	}
	public ElogFile[] getFiles() {
		return files;
	}
	public Integer getId() {
		return id;
	}
	public Timestamp getModifiedDate() {
		return modifiedDate;
	}
	public String getText() {
		return text;
	}
	public ElogUser[] getParticipants() {
		return participants;
	}
	public Boolean isHidden() {
		return isHidden;
	}
	public Boolean isImported() {
		return isImported;
	}

	public void setCoAuthors(ElogUser[] coauthors) {
		this.coAuthors=coauthors;
	}
	/**
	 * Appends even if the file is already present or is null; when the array is null it becomes a
	 * one-element array.
	 */
	public void addFile(ElogFile file) {
		if(files!=null) {
			ArrayList<ElogFile> fileArrayList=new ArrayList<ElogFile>(Arrays.asList(files));
			fileArrayList.add(file);
			files=fileArrayList.toArray(new ElogFile[fileArrayList.size()]);
		} else
			files=new ElogFile[]{file};
	}
	/**
	 * ArrayList.remove(Object) drops only the first element equal to file, so duplicates survive;
	 * removing a from {a} gives null, from {a,b} gives {b}.
	 */
	public void removeFile(ElogFile file) {
		if(files!=null&&files.length>0) {
			ArrayList<ElogFile> fileArrayList=new ArrayList<ElogFile>(Arrays.asList(files));
			fileArrayList.remove(file);
			if(fileArrayList.size()>0)
				files=fileArrayList.toArray(new ElogFile[fileArrayList.size()]);
			else
				files=null;
		}
	}
	/**
	 * Same first-match removal and collapse-to-null as removeFile.
	 */
	public void removeParticipant(ElogUser participant) {
		if(participants!=null&&participants.length>0) {
			ArrayList<ElogUser> participantArrayList=new ArrayList<ElogUser>(Arrays.asList(participants));
			participantArrayList.remove(participant);
			if(participantArrayList.size()>0)
				participants=participantArrayList.toArray(new ElogUser[participantArrayList.size()]);
			else
				participants=null;
		}
	}
	public void removeCoAuthor(ElogUser coAuthor) {
		if(coAuthors!=null&&coAuthors.length>0) {
			ArrayList<ElogUser> coAuthorArrayList=new ArrayList<ElogUser>(Arrays.asList(coAuthors));
			coAuthorArrayList.remove(coAuthor);
			if(coAuthorArrayList.size()>0)
				coAuthors=coAuthorArrayList.toArray(new ElogUser[coAuthorArrayList.size()]);
			else
				coAuthors=null;
		}
	}
	public void addParticipant(ElogUser participant) {
		if(participants!=null) {
			ArrayList<ElogUser> participantsArrayList=new ArrayList<ElogUser>(Arrays.asList(participants));
			participantsArrayList.add(participant);
			participants=participantsArrayList.toArray(new ElogUser[participantsArrayList.size()]);
		} else
			participants=new ElogUser[]{participant};
	}
	/**
	 * Like addFile, appends without checking for duplicates.
	 */
	public void addCoAuthor(ElogUser coAuthor) {
		if(coAuthors!=null) {
			ArrayList<ElogUser> coAuthorsArrayList=new ArrayList<ElogUser>(Arrays.asList(coAuthors));
			coAuthorsArrayList.add(coAuthor);
			coAuthors=coAuthorsArrayList.toArray(new ElogUser[coAuthorsArrayList.size()]);
		} else
			coAuthors=new ElogUser[]{coAuthor};
	}
	public void setCreationDate(Timestamp creationDate) {
		this.creationDate=creationDate;
	}
	public void setFiles(ElogFile[] files) {
		this.files=files;
	}
	public void setId(Integer id) {
		this.id=id;
	}
	public void setIsHidden(Boolean isHidden) {
		this.isHidden=isHidden;
	}
	public void setIsImported(Boolean isImported) {
		this.isImported=isImported;
	}
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate=modifiedDate;
	}
	public void setText(String text) {
		this.text=text;
	}
	public void setParticipants(ElogUser[] participants) {
		this.participants=participants;
	}
	public Integer getEntryId() {
		return entryId;
	}


	public void setEntryId(Integer entryId) {
		this.entryId=entryId;
	}
	@Override
	public String toString() {
		// %1$d prints the numeric id, or "null" when it is unset.
		return String.format("%1$d",getId());
	}

	@Override
	public int compareTo(ElogComment elogComment) {
		if(elogComment!=null)
			return getCreationDate().compareTo(elogComment.getCreationDate());
		return 0;
	}

	public ElogUser getAuthor() {
		return author;
	}

	public void setAuthor(ElogUser author) {
		this.author=author;
	}

	/**
	 * Timestamp.equals compares down to the nanosecond, so a modified date one nanosecond later
	 * counts as modified; a null modifiedDate also returns true, while creationDate must be set.
	 */
	public Boolean isModified() {
		return !creationDate.equals(modifiedDate);
	}
}
