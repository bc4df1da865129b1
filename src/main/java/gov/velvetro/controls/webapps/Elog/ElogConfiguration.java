/*
 * Holds the elog application's settings as a JAXB <config> root element bound through its public
 * fields, covering database, API, text-length and edit-time limits, email and file-upload options.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLDateFormatAdapter;

import java.text.DateFormat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="config")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
public class ElogConfiguration {
	public String elogDataBaseServer;
	public String elogName;
	public String version;
	/**
	 * Converted through ElogXMLDateFormatAdapter, since JAXB cannot construct the abstract
	 * DateFormat itself.
	 */
	@XmlJavaTypeAdapter(ElogXMLDateFormatAdapter.class)
	public DateFormat dateFormat;

	/**
	 * Repeated <localIPPrefix> elements inside a <localIPPrefixes> wrapper fill this array.
	 */
	@XmlElementWrapper(name="localIPPrefixes")
	@XmlElement(name="localIPPrefix")
	public String[] localIPPrefixes;

	public boolean apiEnabled;
	public String apiRefererHeader;
	public boolean consoleAPIEnabled;
	public Integer consoleAPIPort;

	/**
	 * Primitive ints and booleans read as 0 and false when their element is missing from the XML,
	 * unlike the Integer consoleAPIPort, which stays null.
	 */
	public int    entriesMaxModifyTimeInterval;
	public int    entriesMinTextLength;
	public int    entriesMaxTextLength;
	public int    entriesSubjectsMaxTextLength;
	public int    commentsMaxModifyTimeInterval;
	public int    commentsMinTextLength;
	public int    commentsMaxTextLength;
	public String keeperEmailAddress;
	public String elogEmailAddress;
	public String supportEmailAddress;
	public int    emailMaxTextLength;
	public String emailServerAddress;

	@XmlElementWrapper(name="filesExtensions")
	@XmlElement(name="filesExtension")
	public String[] filesExtensions;

	public int filesMaxIndividualFileSize;
	public int filesMaxUploadFileSize;

}
