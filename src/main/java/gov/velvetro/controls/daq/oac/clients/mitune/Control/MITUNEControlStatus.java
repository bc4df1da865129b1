package gov.velvetro.controls.daq.oac.clients.mitune.Control;

import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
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
import java.util.BitSet;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class communicates current status of the control application by setting the value of the member fields and
 * serializing/deserializing the object via the serialize() and deserialize() methods.
 * 
 */
@XmlRootElement(name = "controlStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEControlStatus implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final int BYTE_SIZE_MAXIMUM = 20 * 1024;
	
	/**
	 * Only classes passing isPermittedClass are resolved; any other class in the stream fails the
	 * whole read with InvalidClassException before that class is loaded.
	 */
	public static MITUNEControlStatus deserialize(byte[] bytes) throws IOException, ClassNotFoundException
	{
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes))
		{
			try (ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)
				{
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						if (!isPermittedClass(desc.getName()))
						{
							throw new InvalidClassException(desc.getName(), "Unexpected class in control status stream");
						}
						return super.resolveClass(desc);
					}
				}; ) 
			{
			    // The cast throws ClassCastException if the stream holds a different permitted
			    // top-level object.
			    return (MITUNEControlStatus) objectInputStream.readObject();
			}
		}
	}
	
	/**
	 * Restricts the classes read from a control status stream to the application's own classes and
	 * the core java.lang, java.util and java.sql types (including arrays of these and of primitives).
	 * @param name
	 * @return true if the class may be read
	 */
	private static boolean isPermittedClass(String name)
	{
		String componentName = name;
		boolean isArray = false;
		while (componentName.startsWith("["))
		{
			componentName = componentName.substring(1);
			isArray = true;
		}
		if (isArray)
		{
			// After the brackets are stripped, a single character can only be a primitive type
			// code.
			if (componentName.length() == 1)
			{
				// Primitive array
				return true;
			}
			if (componentName.startsWith("L") && componentName.endsWith(";"))
			{
				componentName = componentName.substring(1, componentName.length() - 1);
			}
		}
		// Plain class names are matched by prefix as they stand.
		return componentName.startsWith("gov.velvetro.controls.")
				|| componentName.startsWith("java.lang.")
				|| componentName.startsWith("java.util.")
				|| componentName.startsWith("java.sql.");
	}
	
	public static byte[] serialize(MITUNEControlStatus mituneControlStatus) throws IOException
	{
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream())
        {
			// The object stream must be closed before toByteArray, so its buffered bytes reach the
			// byte stream; reading the buffer inside this block could return a truncated stream.
			try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream))
			{            
				objectOutputStream.writeObject(mituneControlStatus);
			}
            
            return byteArrayOutputStream.toByteArray();
        }		
	}
	
	// Date the object instance (or last correction) was started
	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
	private Date startDate;
	
	// Date the currently pending correction was initiated, or the 
	// date the last correction completed if no correction is pending
	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
	private Date correctionDate;
	
	// Various events from the data thread
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent armEvent;
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent disarmEvent;
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent sampleEvent;
	// Event from most recent correction
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent correctionEvent;

	// Logger for logging messages from all threads
	private String[] logger = new String[50];
	
	// Application status fields	
	private boolean isEnabled = false;
	private boolean isSettingsEnabled = false;
	private boolean isTest = false;
	
	// Event-related status flags
	private boolean isArmEventMissing = true;
	private boolean isSampleEventMissing = true;
	private boolean isDisarmEventMissing = true;
	private boolean isCorrectionEventMissing = true;
	
	// Performance-related status flags
	private boolean isDataInError = false;
	private boolean isDataInTolerance = true;
	private boolean isCorrectionDataPresent = false;
	private boolean isCorrectionInTolerance = true;	
	// Correction-related status flags
	private boolean isCorrectionRateExceeded = false;
	private boolean isCorrectionInError = false;
	private boolean isCorrectionPending = false;
	
	// Controller status
	private boolean isRestarting = false;
	private boolean isZeroingCorrection = false;
	
	/**
	 * Constructor 
	 */
	public MITUNEControlStatus()
	{
	}
			
	/**
	 * Appends the passed in date and message to the controller's logging buffer
	 * @param date
	 * @param message
	 */
	public synchronized void addLoggerMessage(Date date, String message)
	{
		// A new array is filled and swapped in, so a reader holding the old array never sees a
		// half-shifted buffer. The logger must have at least one element for the write to index 0.
		final String loggerText[] = new String[logger.length];
        // Shifts every entry down one slot; the last entry falls off and index 0 is freed for the
        // newest message.
        for (int i = logger.length - 1; i > 0; i--)
        {
        	loggerText[i] = logger[i - 1];
        }
        // Produces year-month-day hour:minute:second.millis, a space, then the message.
        loggerText[0] = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$s", date, message);
        setLogger(loggerText);
	}
		
	/**
	 * @return the armEvent
	 */
	public MITUNEEvent getArmEvent()
	{
		return armEvent;
	}

	/**
	 * @return the correctionDate
	 */
	public Date getCorrectionDate() 
	{
		return correctionDate;
	}

	/**
	 * @return the correctionEvent
	 */
	public MITUNEEvent getCorrectionEvent()
	{
		return correctionEvent;
	}

	/**
	 * @return the disarmEvent
	 */
	public MITUNEEvent getDisarmEvent()
	{
		return disarmEvent;
	}
	
	/**
	 * @return the logger
	 */
	public String[] getLogger()
	{
		return logger;
	}

	/**
	 * @return the sampleEvent
	 */
	public MITUNEEvent getSampleEvent()
	{
		return sampleEvent;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() 
	{
		return startDate;
	}

	/**
	 * Returns status as a byte array from the 32-bit converted bitmap of the status boolean members.
	 * @return the status
	 */
	public byte[] getStatus()
	{
		final BitSet bitSet = new BitSet(32);
        // Set a bit for each boolean status
        bitSet.set( 0, isEnabled);
        bitSet.set( 1, isSettingsEnabled);
        bitSet.set( 2, isTest);
        
        bitSet.set( 3, isArmEventMissing);
        bitSet.set( 4, isSampleEventMissing);
        bitSet.set( 5, isDisarmEventMissing);
        bitSet.set( 6, isCorrectionEventMissing);
        
        bitSet.set( 7, false);  
        bitSet.set( 8, false);  
        bitSet.set( 9, isCorrectionInError);
        
        bitSet.set(10, isDataInError);
        bitSet.set(11, isCorrectionDataPresent);
        bitSet.set(12, isCorrectionInTolerance);
        
        bitSet.set(13, isCorrectionRateExceeded);
        bitSet.set(14, isDataInTolerance);
        bitSet.set(15, isCorrectionPending);
        
        bitSet.set(16, isRestarting);
        bitSet.set(17, isZeroingCorrection);
        // toByteArray is little-endian and drops trailing zero bytes, so the result is 0 to 3
        // bytes long. For a new instance (bits 3, 4, 5, 6, 12, 14 set) it is {0x78, 0x50}.
        return bitSet.toByteArray();
	}
	
	/**
	 * Sets status member values from the passed in byte array 32-bit converted bitmap of the status boolean members.
	 * @param byteArray
	 */
	public void setStatus(byte[] byteArray)
	{		
		// Bytes past the end of a short array read as false, so an empty array clears every flag,
		// including those that default to true. Bits above 17 are ignored.
		final BitSet bitSet = BitSet.valueOf(byteArray);
        isEnabled = bitSet.get( 0);
        isSettingsEnabled = bitSet.get( 1);
        isTest = bitSet.get( 2);
        
        isArmEventMissing = bitSet.get( 3);
        isSampleEventMissing = bitSet.get( 4);
        isDisarmEventMissing = bitSet.get( 5);
        isCorrectionEventMissing = bitSet.get( 6);
        
        bitSet.get( 7);  
        bitSet.get( 8);  
        isCorrectionInError = bitSet.get( 9);
        
        isDataInError = bitSet.get(10);
        isCorrectionDataPresent = bitSet.get(11);
        isCorrectionInTolerance = bitSet.get(12);
        
        isCorrectionRateExceeded = bitSet.get(13);
        isDataInTolerance = bitSet.get(14);
        isCorrectionPending = bitSet.get(15);
        
        isRestarting = bitSet.get(16);
        isZeroingCorrection = bitSet.get(17);
	}
	
	/**
	 * Returns status as an integer from the 32-bit converted bitmap of the status boolean members.
	 * @return the status
	 */
	public int getStatusInteger()
	{
		BitSet bitSet = BitSet.valueOf(getStatus());
        int value = 0;
        for (int i = 0; i < 32; i++)
        {
        	if (bitSet.get(i)) 
        	{
        		// Set bit to 1
        		value |= (1 << i);
        	}
        }
        
        return value;
	}
	
	/**
	 * @return the isArmEventMissing
	 */
	public boolean isArmEventMissing()
	{
		return isArmEventMissing;
	}

	/**
	 * @return the isCorrectionDataPresent
	 */
	public boolean isCorrectionDataPresent() 
	{
		return isCorrectionDataPresent;
	}

	/**
	 * @return the isCorrectionEventMissing
	 */
	public boolean isCorrectionEventMissing() 
	{
		return isCorrectionEventMissing;
	}

	/**
	 * @return the isCorrectionInError
	 */
	public boolean isCorrectionInError() 
	{
		return isCorrectionInError;
	}

	/**
	 * @return the isCorrectionInTolerance
	 */
	public boolean isCorrectionInTolerance() 
	{
		return isCorrectionInTolerance;
	}

	/**
	 * @return the isCorrectionRateExceeded
	 */
	public boolean isCorrectionRateExceeded() 
	{
		return isCorrectionRateExceeded;
	}

	/**
	 * @return the isDataInError
	 */
	public boolean isDataInError()
	{
		return isDataInError;
	}

	/**
	 * @return the isDataInTolerance
	 */
	public boolean isDataInTolerance()
	{
		return isDataInTolerance;
	}

	/**
	 * @return the isDisarmEventMissing
	 */
	public boolean isDisarmEventMissing()
	{
		return isDisarmEventMissing;
	}

	/**
	 * @return the isEnabled
	 */
	public boolean isEnabled()
	{
		return isEnabled;
	}

	/**
	 * @return the isSampleEventMissing
	 */
	public boolean isSampleEventMissing()
	{
		return isSampleEventMissing;
	}
	
	/**
	 * @return isSettingsEnabled
	 */
	public Boolean isSettingsEnabled()
    {
        return isSettingsEnabled;
    }

	/**
	 * @return the isTest
	 */
	public boolean isTest()
	{
		return isTest;
	}

	public void setArmEvent(MITUNEEvent armEvent)
	{
		this.armEvent = armEvent;
	}

	/**
	 * @param isArmEventMissing the isArmEventMissing to set
	 */
	public void setIsArmEventMissing(boolean isArmEventMissing)
	{
		this.isArmEventMissing = isArmEventMissing;
	}

	/**
	 * @param correctionDate the correctionDate to set
	 */
	public void setCorrectionDate(Date correctionDate) 
	{
		this.correctionDate = correctionDate;
	}

	/**
	 * @param correctionEvent the correctionEvent to set
	 */
	public void setCorrectionEvent(MITUNEEvent correctionEvent) 
	{
		this.correctionEvent = correctionEvent;
	}

	public void setDisarmEvent(MITUNEEvent disarmEvent)
	{
		this.disarmEvent = disarmEvent;
	}

	/**
	 * @param isCorrectionDataPresent the isCorrectionDataPresent to set
	 */
	public void setIsCorrectionDataPresent(boolean isCorrectionDataPresent)
	{
		this.isCorrectionDataPresent = isCorrectionDataPresent;
	}

	/**
	 * @param isCorrectionEventMissing the isCorrectionEventMissing to set
	 */
	public void setIsCorrectionEventMissing(boolean isCorrectionEventMissing)
	{
		this.isCorrectionEventMissing = isCorrectionEventMissing;
	}

	/**
	 * @param isCorrectionInError the isCorrectionInError to set
	 */
	public void setIsCorrectionInError(boolean isCorrectionInError) 
	{
		this.isCorrectionInError = isCorrectionInError;
	}

	/**
	 * @param isCorrectionInTolerance the isCorrectionInTolerance to set
	 */
	public void setIsCorrectionInTolerance(boolean isCorrectionInTolerance) 
	{
		this.isCorrectionInTolerance = isCorrectionInTolerance;
	}

	/**
	 * @param isCorrectionRateExceeded the isCorrectionRateExceeded to set
	 */
	public void setIsCorrectionRateExceeded(boolean isCorrectionRateExceeded) 
	{
		this.isCorrectionRateExceeded = isCorrectionRateExceeded;
	}

	/**
	 * @param isDataInError the isDataInError to set
	 */
	public void setIsDataInError(boolean isDataInError)
	{
		this.isDataInError = isDataInError;
	}

	/**
	 * @param isDataInTolerance the isDataInTolerance to set
	 */
	public void setIsDataInTolerance(boolean isDataInTolerance)
	{
		this.isDataInTolerance = isDataInTolerance;
	}

	/**
	 * @param isDisarmEventMissing the isDisarmEventMissing to set
	 */
	public void setIsDisarmEventMissing(boolean isDisarmEventMissing)
	{
		this.isDisarmEventMissing = isDisarmEventMissing;
	}

	/**
	 * @param isEnabled the isEnabled to set
	 */
	public void setIsEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	/**
	 * @param isSampleEventMissing the isSampleEventMissing to set
	 */
	public void setIsSampleEventMissing(boolean isSampleEventMissing)
	{
		this.isSampleEventMissing = isSampleEventMissing;
	}
	
	public void setIsSettingsEnabled(boolean isSettingsEnabled)
    {
        this.isSettingsEnabled = isSettingsEnabled;
    }
    
    /**
     * Auto-unboxing throws NullPointerException for a null argument.
     */
    public void setIsSettingsEnabled(Boolean isSettingsEnabled)
    {
        this.isSettingsEnabled = isSettingsEnabled;
    }

	/**
	 * @param isTest the isTest to set
	 */
	public void setIsTest(boolean isTest) 
	{
		this.isTest = isTest;
	}

	/**
	 * Stores the reference without copying; a shorter array also shortens every later log buffer.
	 */
	public void setLogger(String[] logger)
	{
		this.logger = logger;
	}

	public void setSampleEvent(MITUNEEvent sampleEvent)
	{
		this.sampleEvent = sampleEvent;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	/**
	 * @return the isCorrectionPending
	 */
	public boolean isCorrectionPending()
	{
		return isCorrectionPending;
	}

	/**
	 * @param isCorrectionPending the isCorrectionPending to set
	 */
	public void setIsCorrectionPending(boolean isCorrectionPending)
	{
		this.isCorrectionPending = isCorrectionPending;
	}

	/**
	 * @return the isRestarting
	 */
	public boolean isRestarting()
	{
		return isRestarting;
	}

	/**
	 * @param isRestarting the isRestarting to set
	 */
	public void setIsRestarting(boolean isRestarting)
	{
		this.isRestarting = isRestarting;
	}

	/**
	 * @return the isZeroingCorrection
	 */
	public boolean isZeroingCorrection()
	{
		return isZeroingCorrection;
	}

	/**
	 * @param isZeroingCorrection the isZeroingCorrection to set
	 */
	public void setIsZeroingCorrection(boolean isZeroingCorrection)
	{
		this.isZeroingCorrection = isZeroingCorrection;
	}
}
