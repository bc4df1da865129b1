/*
 * Holds the orbit correction's state: a settings flag, start and last-correction dates, the last
 * event seen for each trigger kind, and a fixed-size log of timestamped text. It travels two ways.
 * JAXB writes the fields as XML, passing dates and events through adapters. serialize and
 * deserialize turn an instance into Java serialization bytes and back, and deserialize checks
 * every class name in the stream with isPermittedClassName. addLoggerMessage writes log entries by
 * swapping in a new array with the newest entry first.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLDateAdapter;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the getters and setters
 * play no part in the XML form.
 */
@XmlRootElement(name = "orbitCorrectionStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEOrbitCorrectionStatus implements Serializable {
	
	/**
	 * Java serialization compares this value on read, so changing it makes deserialize reject
	 * previously written bytes with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final int BYTE_SIZE_MAXIMUM = 20480;
	
	/**
	 * Boxed, so it stays null until setIsSettingsEnabled is called.
	 */
	private Boolean isSettingsEnabled;
	
	/**
	 * Stores the date the orbit correction thread was instantiated.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
	private Date startDate;
	
	/**
	 * Stores the date the last orbit correction was completed.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
	private Date lastCorrectionDate;
	
	/**
	 * Stores the last MITUNEEvent instance whose TLG matched the configuration's arm trigger.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent lastArmEvent;
	
		
	/**
	 * Stores the last MITUNEEvent instance whose TLG matched the configuration's disarm trigger.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent lastDisarmEvent;
	
	/**
	 * Stores the last MITUNEEvent instance whose TLG matched the configuration's sample trigger.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent lastSampleEvent;
	
	/**
	 * Stores the last MITUNEEvent instance whose TLG matched the configuration's automatic orbit polling trigger.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent lastPollOrbitsEvent;
	
	/**
	 * Stores the last MITUNEEvent instance whose TLG matched the configuration's average orbit polling trigger.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent lastPollAverageOrbitsEvent;
	
	
	/**
	 * Stores the last MITUNEEvent instance whose TLG matched the configuration's correction trigger.
	 */
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent lastCorrectionEvent;
	
	/**
	 * Stores text to be logged and displayed on the client's web page.
	 */
	private String[] logger = new String[100];
	

	public MITUNEEvent getLastPollOrbitsEvent() {
	
		return lastPollOrbitsEvent;
	}


	public MITUNEEvent getLastPollAverageOrbitsEvent() {
	
		return lastPollAverageOrbitsEvent;
	}


	public void setLastPollOrbitsEvent(MITUNEEvent lastPollOrbitsEvent) {

		this.lastPollOrbitsEvent = lastPollOrbitsEvent;
	
	}


	public void setLastPollAverageOrbitsEvent(MITUNEEvent lastPollAverageOrbitsEvent) {
	
		this.lastPollAverageOrbitsEvent = lastPollAverageOrbitsEvent;
	
	}
	
	public Boolean isStatusGood() {
		
		Boolean isStatusGood = null;
		
		
		return isStatusGood;
		
	}


	public Date getLastCorrectionDate() {
		
		return lastCorrectionDate;
	
	}


	public MITUNEEvent getLastArmEvent() {
	
		return lastArmEvent;
	
	}


	public MITUNEEvent getLastSampleEvent() {
	
		return lastSampleEvent;
	
	}


	public void setLastCorrectionDate(Date correctionDate) {

		this.lastCorrectionDate = correctionDate;
	
	}


	public void setLastArmEvent(MITUNEEvent lastEvent) {
		
		this.lastArmEvent = lastEvent;
	
	}


	public void setLastSampleEvent(MITUNEEvent event) {
		
		this.lastSampleEvent = event;
	
	}


	public MITUNEEvent getLastDisarmEvent() {
	
		return lastDisarmEvent;
	
	}


	public void setLastDisarmEvent(MITUNEEvent event) {
	
		this.lastDisarmEvent = event;
	
	}


	public void setLastCorrectionEvent(MITUNEEvent event) {
		
		this.lastCorrectionEvent = event;
	
	}
	
	/**
	 * The overridden resolveClass runs for each class descriptor in the stream, including nested
	 * fields and array types, and throws InvalidClassException for any name isPermittedClassName
	 * rejects. A permitted root object of another type fails the cast with ClassCastException.
	 */
	public static MITUNEOrbitCorrectionStatus deserialize(byte [] bytes) throws IOException, ClassNotFoundException {
		
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes)) {
			
			try (ObjectInputStream objectArrayInputStream = new ObjectInputStream(byteArrayInputStream) {
				
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					
					if (!isPermittedClassName(desc.getName())) {
						
						throw new InvalidClassException(desc.getName(), "Unexpected class in orbit correction status data");
						
					}
					
					return super.resolveClass(desc);
					
				}
				
			}) {
				
				return (MITUNEOrbitCorrectionStatus) objectArrayInputStream.readObject();
						
				}
			
		}
	 	
	}
	
	/**
	 * Leading '[' marks are stripped. A lone letter left after them means a primitive array, which
	 * is accepted outright, and an 'L...;' wrapper is removed so object arrays are judged by their
	 * element class. For example, "[[Ljava.lang.String;" becomes "Ljava.lang.String;", then
	 * "java.lang.String", which passes; "[I" leaves "I" and passes.
	 */
	private static boolean isPermittedClassName(String name) {
		
		String elementName = name;
		
		boolean isArray = false;
		
		while (elementName.startsWith("[")) {
			
			elementName = elementName.substring(1);
			
			isArray = true;
			
		}
		
		if (isArray && elementName.length() == 1) {
			
			return true;
			
		}
		
		if (isArray && elementName.startsWith("L") && elementName.endsWith(";")) {
			
			elementName = elementName.substring(1, elementName.length() - 1);
			
		}
		
		return elementName.startsWith("java.") || elementName.startsWith("gov.velvetro.controls.");
		
	}
	
	/**
	 * Writes the whole graph reachable from status, including the log array and events, so every
	 * referenced class must be Serializable or writeObject throws NotSerializableException.
	 */
	public static byte [] serialize(MITUNEOrbitCorrectionStatus status) throws IOException {
		
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			
			try (ObjectOutputStream objectArrayOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
				
				objectArrayOutputStream.writeObject(status);
				
			}
			
			// The inner stream is closed first so its buffered block data is flushed into the byte
			// array; reading before that could return truncated bytes.
			return byteArrayOutputStream.toByteArray();
			
		}
	 	
	}


	public Date getStartDate() {
	
		return startDate;
	
	}


	public void setStartDate(Date threadInstantiationDate) {
		
		this.startDate = threadInstantiationDate;
	
	}


	public MITUNEEvent getLastCorrectionEvent() {
	
		return lastCorrectionEvent;
	
	}


	public void setIsSettingsEnabled(Boolean isSettingsEnabled) {
		
		this.isSettingsEnabled = isSettingsEnabled;
		
	}
	
	public Boolean isSettingsEnabled() {
		
		return isSettingsEnabled;
		
	}


	public String[] getLogger() {
	
		return logger;
	
	}


	public void setLogger(String[] logger) {
		
		this.logger = logger;
	
	}


	/**
	 * Builds a same-length array with the new entry at index 0 and each older entry one slot
	 * later, dropping the last slot. With 100 slots, the entry at 98 moves to 99 and the old 99 is
	 * lost. A zero-length log makes the index 0 write throw ArrayIndexOutOfBoundsException.
	 */
	public synchronized void addLoggerMessage(Date date, String message) {
		
		String [] copyLogger = new String [logger.length];
		
		// Shift existing entries down by one, dropping the oldest
		for (int i = logger.length - 1; i > 0; i--) {
			
			copyLogger[i] = logger[i - 1];
		
		}
		
		// Gives a four-digit year, two-digit month and day, 24-hour time with three-digit
		// milliseconds, a space, then the message.
		copyLogger[0] = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$s", date, message);
		
		// Replacing the reference rather than editing in place leaves arrays already returned by
		// getLogger unchanged.
		setLogger(copyLogger);
	
	}
	
}
