package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A file attached to an entry.
 */
@XmlRootElement(name = "file")
@XmlAccessorType(XmlAccessType.FIELD)
public class File implements Serializable
{
	/**
	 * Identity for equals. The name used by toString is separate from it.
	 */
	private static final long serialVersionUID = 1L;
	private Integer fileID;
	private Integer size;
	private String mimeType;
	private String fileName;
	private String caption;
	/**
	 * The modified date is read and written through the same adapter as Entry, so both use one
	 * timestamp format.
	 */
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	/**
	 * The stream holds the file content. This object only holds the reference; it never reads from
	 * it or closes it.
	 */
	private InputStream inputStream;
	private String url;
	private String thumbnailURL;

	/**
	 * Constructs a new File instance.
	 * 
	 * @param fileID       The unique identifier for this file instance.
	 * @param size         The size of the file.
	 * @param mimeType     The mime type for this file instance
	 * @param fileName     The name of the file.
	 * @param caption      The caption for this file instance.
	 * @param inputStream  Content of the file associated with this file instance.
	 * @param url          Url of the file.
	 * @param thumbnailURL Url of the file's thumbnail.
	 */
	public File(Integer fileID, Integer size, String mimeType,
                String fileName, String caption,
                InputStream inputStream, String url, String thumbnailURL)
	{
		this.fileID = fileID;
		this.size = size;
		this.mimeType = mimeType;
		this.fileName = fileName;
		this.caption = caption;
		this.inputStream = inputStream;
		this.url = url;
		this.thumbnailURL = thumbnailURL;
	}

	/**
	 * Constructs a new File instance.
	 * 
	 * @param fileID Id of the file stored in the database.
	 */
	public File(Integer fileID)
	{
		this.fileID = fileID;
	}

	/**
	 * Constructs a new File instance.
	 * 
	 * @param fileName    Name of the file
	 * @param inputStream Content of the file
	 */
	public File(String fileName, InputStream inputStream)
	{
		this.fileName = fileName;
		this.inputStream = inputStream;
	}

	/** Constructs a new File instance. */
	File()
	{
	}

	/**
	 * Files are equal when their fileIDs are equal. Name, size and content are not compared.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (o == null || !(o instanceof File))
			return false;

		return this.getFileID() != null && this.getFileID().equals(((File) o).getFileID());
	}

	@Override
	public int hashCode()
	{
		return this.getFileID() == null ? 0 : this.getFileID().hashCode();
	}

	/**
	 * Shows the file name rather than the ID. A file made from an ID alone prints "null".
	 */
	@Override
	public String toString()
	{
		return String.format("%1$s", this.getFileName());
	}

	/**
	 * The unique identifier in the database for this file instance.
	 * @return The unique identifier in the database for this file instance.
	 */
	public Integer getFileID()
	{
		return fileID;
	}

	/**
	 * The unique identifier in the database for this file instance.
	 * @param fileID The unique identifier in the database for this file instance.
	 */
	public void setFileID(Integer fileID)
	{
		this.fileID = fileID;
	}

	/**
	 * The name of this file.
	 * @return The name of this file.
	 */
	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * The size of the file.
	 * @return The size of the file.
	 */
	public Integer getSize()
	{
		return size;
	}

	public void setSize(Integer size)
	{
		this.size = size;
	}

	/**
	 * The mime type of the file content.
	 * @return The mime type of the file content.
	 */
	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	/**
	 * The caption associated with this file instance.
	 * @return The caption associated with this file instance.
	 */
	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	/**
	 * The input stream for this file instance.
	 * @return The input stream for this file instance.
	 */
	public InputStream getInputStream()
	{
		return inputStream;
	}

	public void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	/**
	 * Sets the URL for the file.
	 * @param url The URL for the file.
	 */
	public void setURL(String url)
	{
		this.url = url;
	}

	public String getURL()
	{
		return this.url;
	}

	public void setThumbnailURL(String thumbnailURL)
	{
		this.thumbnailURL = thumbnailURL;
	}

	/**
	 * The URL for the thumbnail file stream.
	 * @return The URL for the thumbnail file stream.
	 */
	public String getThumbnailURL()
	{
		return this.thumbnailURL;
	}

	/**
	 * The modification date of this file instance.
	 * @return The modification date of this file instance.
	 */
	public Timestamp getModifiedDate()
	{
		return modifiedDate;
	}

	public void setModifiedDate(Timestamp modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}
}
