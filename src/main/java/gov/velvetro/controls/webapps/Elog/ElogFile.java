/*
 * Represents an attachment: metadata such as id, name, MIME type, size, caption, URLs, ordering,
 * an import flag and a modified date, plus content held either as a byte array bound to XML with
 * the other fields or as a transient stream that neither Java serialization nor JAXB carries.
 * parseFromFile builds an instance by reading a file on disk fully into bytes and guessing the
 * MIME type from its name. getType, and the isImage, isVideo and isPDF checks built on it, derive
 * a category from that MIME type. Identity falls back to the object itself while no id is set.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="file")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogFile implements Serializable, Comparable<ElogFile>
{
	/**
	 * These values are what getType returns, and the is- checks compare against them.
	 */
	public static final String TYPE_IMAGE = "Image";
	public static final String TYPE_VIDEO = "Video";
	public static final String TYPE_PDF = "PDF";
	
	private static final long serialVersionUID = 1L;
	
	private Integer id, size;
	private String mimeType, name, caption;
	
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp modifiedDate;
	
	private String url, thumbnailURL;
	private byte[] bytes;
	private Boolean isImported;
	private Integer ordering;
	
	/**
	 * Being transient, this field is dropped when the object is serialized; getInputStream then
	 * falls back to the bytes.
	 */
	private transient InputStream inputStream;
	
	public ElogFile() 
	{
		
	}
	
	public ElogFile(Integer id)
	{
		this();
		this.setId(id);
	}
	
	/**
	 * With an id set, equality and the hash use it; without one, only the same instance is equal
	 * and the identity hash is used, so distinct unsaved files stay apart in hash-based
	 * collections.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object != null && object instanceof ElogFile)
			return this.getId() != null ? this.getId().equals(((ElogFile)object).getId()) : this == object;
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.getId() != null ? this.getId().hashCode() : System.identityHashCode(this);
	}
	
	public String getCaption()
	{
		return this.caption;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public Integer getId()
	{
		return this.id;
	}
	
	public String getMimeType() 
	{
		return this.mimeType;
	}
	
	public Timestamp getModifiedDate() 
	{
		return this.modifiedDate;
	}
	
	public Integer getSize()
	{
		return this.size;
	}
	
	public String getThumbnailURL()
	{
		return this.thumbnailURL;
	}
	
	public String getURL() 
	{
		return this.url;
	}
	
	public void setCaption(String caption)
	{
		this.caption = caption;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}
	
	public void setModifiedDate(Timestamp modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}
	
	public void setSize(Integer size)
	{
		this.size = size;
	}
	
	public void setThumbnailURL(String thumbnailURL) 
	{
		this.thumbnailURL = thumbnailURL;
	}
	
	public void setURL(String url)
	{
		this.url = url;
	}
	
	@Override
	public String toString()
	{
		return String.format("%1$s", this.getName());
	}

	public byte[] getBytes()
	{
		return this.bytes;
	}
	
	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public Boolean isImported() 
	{
		return isImported;
	}

	public void setIsImported(Boolean isImported) 
	{
		this.isImported = isImported;
	}

	public Integer getOrdering()
	{
		return ordering;
	}

	public void setOrdering(Integer ordering)
	{
		this.ordering = ordering;
	}
	
	/**
	 * Prefers a stream that was set explicitly and returns that same object on every call, so all
	 * reads share its position. Otherwise it wraps the bytes in a new ByteArrayInputStream on each
	 * call, and it returns null when neither is present.
	 */
	public InputStream getInputStream()
	{
		if (inputStream != null)
			return inputStream;
		else
		if (bytes != null)
			return new ByteArrayInputStream(bytes);
		else
			return null;
	}
	
	public void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}
	
	/**
	 * Matches the MIME type against substrings in a fixed order, case-sensitively: image/png gives
	 * Image, video/mp4 gives Video and application/pdf gives PDF, while text/plain, an empty type
	 * or a null type gives null.
	 */
	@XmlElement(name="type")
	public String getType()
	{
		String type = null;
		
		if (getMimeType() != null && getMimeType().length() > 0)
		{
			if (getMimeType().matches(".*image.*"))
				type = TYPE_IMAGE;
			else
			if (getMimeType().matches(".*video.*"))
				type = TYPE_VIDEO;
			else
			if (getMimeType().matches(".*pdf.*"))
				type = TYPE_PDF;
		}
		
		return type;
	}
	
	public Boolean isImage()
	{
		return TYPE_IMAGE.equals(getType());
	}
	
	public Boolean isVideo()
	{
		return TYPE_VIDEO.equals(getType());
	}
	
	public Boolean isPDF()
	{
		return TYPE_PDF.equals(getType());
	}
	
	/**
	 * Returns the extension without leading '.' 
	 */
	@XmlElement(name="extension")
	public String getExtension()
	{
		// Takes everything after the last dot, lowercased, so Plot.PNG gives png. A name with no
		// dot has lastIndexOf -1, so the whole name is returned, e.g. README gives readme. A
		// trailing dot gives an empty string.
		String extension = null;
		
		if (getName() != null && getName().length() > 0)
			extension = getName().substring(getName().lastIndexOf(".") + 1).toLowerCase();
		
		return extension;
	}
	
	/**
	 * Reads the file in 4096-byte chunks until read returns -1, so the whole content ends up in
	 * memory, and the MIME type is null when the name's extension is not recognized. Both streams
	 * are closed in the finally block even if reading throws, and the IOException still propagates
	 * to the caller.
	 */
	public static ElogFile parseFromFile(File file) throws IOException
	{
		FileInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try
		{
			inputStream = new FileInputStream(file);
			byteArrayOutputStream = new ByteArrayOutputStream(); 
		
			byte bytes[] = new byte[4096];
			int count = 0;
			while ((count = inputStream.read(bytes)) != -1)
				byteArrayOutputStream.write(bytes, 0, count);
			
			ElogFile elogFile = new ElogFile();
			elogFile.setBytes(byteArrayOutputStream.toByteArray());
			elogFile.setName(file.getName());
			elogFile.setMimeType(URLConnection.guessContentTypeFromName(file.getName()));
			
			return elogFile;
		}
		finally
		{
			if (inputStream != null)
				inputStream.close();
			
			if (byteArrayOutputStream != null)
				byteArrayOutputStream.close();
		}
	}

	/**
	 * Orders by id in ascending order; a null argument compares as 0.
	 */
	@Override
	public int compareTo(ElogFile otherFile)
	{
		if (otherFile != null)
		{
			return this.getId().compareTo(otherFile.getId());
		}
		else
			return 0;
	}
}
