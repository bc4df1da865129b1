package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.HashMap;

/**  represents an Accelerator object.
*    Holds the data describing a device request.
*/
public abstract class AcceleratorObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**  device property codes.
	*/
	public final static int NULL_PROPERTY 	= 0;
	public final static int ANALOG_ALARM_BLOCK 	= 1;
	public final static int ANALOG_ALARM_TEXT 	= 2;
	public final static int CONTROL		  	= 3;
	public final static int STATUS		  	= 4;
	public final static int DIGITAL_ALARM_BLOCK = 5;
	public final static int DIGITAL_ALARM_TEXT 	= 6;
	public final static int EXTENDED_STATUS 	= 7;
	public final static int EXTENDED_INFO_TEXT 	= 8;
	public final static int FAMILY_INFO 		= 9;
	public final static int DEVICE_NAME 		= 10;
	public final static int DEVICE_NODE 		= 11;

	public final static int READING  		= 12;
	public final static int SETTING  		= 13;
	public final static int SIBLINGS  		= 14;
	public final static int DESCRIPTIVE_TEXT 	= 15;

	public final static int EVENT_MESSAGE_CODE 	= 16;
	public final static int SAVE_RESTORE 		= 17;
	public final static int VM_DEVICE 		= 18;
	public final static int PROTECTION_MASK 	= 19;
	public final static int BROKEN_STATUS 		= 20;
	public final static int FERMI_NAME 		= 21;
	public final static int BIT_STATUS 		= 22;
 	/**
 	 * propertyNames stops at code 22. Codes from 23 up have no name, so getPropertyName returns
 	 * null for them and getPropertyIndex never yields them.
 	 */
 	public final static int DEVICE_INDEX 		= 23;
 	public final static int LONG_NAME 		= 24;
 	public final static int ALARM_LIST_NAME 	= 25;
	public final static int READING_OBJECT 		= 112;
	public final static int SETTING_OBJECT 		= 113;

	//property names, indexed by property code
	final static String[] propertyNames =
	{
	    "Null Property",
	    "Analog Alarm",
	    "Analog Alarm Text",
	    "Control",
	    "Status",
	    "Digital Alarm",
	    "Digital Alarm Text",
	    "Extended Status",
	    "Extended Text",
	    "Family Info",
	    "Device Name",
	    "Device Node",
	    "Reading",
	    "Setting",
	    "Siblings",
	    "Descriptive Text",
	    "EMC",
	    "Save Restore",
	    "VM Device",
	    "Protection Mask",
	    "Broken Status",
	    "Fermi Name",
	    "Bit Status"
	};

	//map to quickly translate from the above table
	static HashMap<String,Integer> propertyNameMap = new HashMap<String,Integer>(propertyNames.length);

	static {
		// The position in propertyNames is the property code, so reordering the table changes
		// every code. A repeated name would map to its last position.
		int i;
		for(i=0; i<propertyNames.length; i++)
			propertyNameMap.put(propertyNames[i], new Integer(i));
	}
	//------------------------------------------------------------
	public final static int INVALID_DEVICE_INDEX = -1;
	public final static int LONG_DEVICE_NAME_LEN = 12;

	/** the parsed DeviceRequest, if constructed from a request string.
	*/
	DeviceRequest deviceRequest = null;

	/** accelerator (ACNET) device name, null when only the index is known.
	*/
	String name;

	/** device index.
	*/
	int di;

	/** device property, defined above.
	*/
	int prop;

	/** data length.
	*/
	int length;

	/** data offset.
	*/
	int offset;

	/** array element to be read in the array.
	*/
	int element;

	/** number of elements to read in the array, starting from "element".
	*/
	int numberElements;

	/** true when the request uses raw offset and length.
	*/
	boolean isRawDescriptor = false;

   	/** true if the request asks for the complete array.
	*/
	boolean wantsAllArrayElements = false;

	/** place-holder for an architecture specific descriptor.
	*/
	String descriptor = null;

	/** true if this object is used for settings.
	*/
	boolean isSetting = false;

    /** true once the setting data is available.
	*/
	boolean settingReady = false;

    /**
     * A SettingHolder stays wrapped here. getSetting unwraps it and getSettingAsSetting does not.
     */
    private Setting settingData = null;

	/** the architecture specific stuff is in WhatDaq.
	*/
	WhatDaq whatDaq = null;
	
	/**
	 * When true, the setting value goes to WhatDaq unchanged. When false, only a byte[] value is
	 * passed on.
	 */
	boolean unscaleSettingData = true;

    /**
     * Returns null unless this is a setting request and data has been supplied.
     */
    public Object getSetting() {
    	
    	if (isSetting && settingReady) {
    		if (settingData instanceof SettingHolder)
    			return ((SettingHolder)settingData).getSetting();
    		
    		return settingData;
    	}
    	
    	return null;
    }
    
    public Setting getSettingAsSetting() {
    	if (isSetting && settingReady)
    		return settingData;
    		
    	return null;
    }
    
	/**
	 * Ignored entirely unless this is a setting request. A null setting still marks it ready.
	 */
	public void setting(final Setting setting)
				throws AcnetException
	{
    	if (isSetting) {
    		settingReady = true;
    		settingData = setting;
    		
    		if (whatDaq != null) {
    			final Object data;
    			if (setting instanceof SettingHolder)
    				data = ((SettingHolder)setting).getSetting();
    			else
    				data = setting;
    			
    			if (unscaleSettingData) {
    				whatDaq.settingData(data);
    			} else if (data instanceof byte[]) {
    				whatDaq.settingData((byte[])data);
    			} else
    				System.out.println("AcceleratorDevice, cannot move call .settingData()");
    		}
    	}
	}

	/**
	 * Defaults, for constructors that fill in the rest: no name, an invalid index, the null
	 * property and no array range.
	 */
	AcceleratorObject()
	{
		this.name = null;
		this.di = INVALID_DEVICE_INDEX;
		this.prop = NULL_PROPERTY;
		this.numberElements = 0;
		this.element = 0;
		this.offset = 0;
		this.length = 0;
	}

	/** device request constructor.

	@param request - expects an ACNET style device request.
	*/
	public AcceleratorObject (final String request)
	{
		this();
		deviceRequest = new DeviceRequest(request);


		this.name = deviceRequest.getDeviceName();
		// A name starting with "#" carries the index in decimal from its third character on, so
		// "#x17" gives 17. The name is then cleared. Non-digits throw NumberFormatException.
		if (this.name.startsWith("#")) {
			this.di = Integer.parseInt(this.name.substring(2));
			this.name = null;
		}
		else this.di = DeviceNameIndex.deviceNameToIndex(this.name);

		prop = deviceRequest.getProperty();
		wantsAllArrayElements = deviceRequest.isCompleteArrayRequest();
		isRawDescriptor = deviceRequest.isRawRequest();

		// Raw requests fill offset and length. Others fill element and element count.
		if(isRawDescriptor)
		{
			this.offset = deviceRequest.getFirstArrayIndex();
			this.length = deviceRequest.getArraySize();
		}
		else
		{
			this.element = deviceRequest.getFirstArrayIndex();
			this.numberElements = deviceRequest.getArraySize();
		}

		//check if it is alarm info
		if((prop == DIGITAL_ALARM_BLOCK || prop == ANALOG_ALARM_BLOCK))
		{
		        this.offset = 0;
		        this.length = 20;
				this.element = 0;
				this.numberElements = 0;
		}
	}

	/** constructor by device index, length and offset.

	@param di - device index
	@param prop - device property code
	@param length - length
	@param offset - offset
	*/
	public AcceleratorObject (final int di, final int prop, final int length, final int offset)
	{
		// Leaves the name null, so toString gives the diagnostic form.
		this.di = di;
		this.prop = prop;

		this.length = length;
		this.offset = offset;

		this.element = 0;
		this.numberElements = 0;
	}

	/** constructor by device index, property and element.

	@param di - device index
	@param prop - device property code
	@param element - array element
	*/
	public AcceleratorObject (final int di, final int prop, final int element)
	{
		this.di = di;
		this.prop = prop;

		this.length = 0;
		this.offset = 0;

		this.element = element;
		this.numberElements = 0;
	}

	/** constructor by device request, property, length and offset.

	@param request - expects an ACNET style device request.
	@param prop - device property code, used only when nonzero
	@param length - length
	@param offset - offset
	*/
	public AcceleratorObject (final String request, final int prop, final int length, final int offset)
	{
		// The string is parsed as a full request first. The explicit length and offset then always
		// replace the parsed ones, even the alarm block defaults.
		this(request);

		if(prop != NULL_PROPERTY) //change only if given
		{
			this.prop = prop;
    	}

		this.length = length;
		this.offset = offset;

		// A nonzero offset clears the array element and element count.
		if(offset != 0) //a nonzero offset replaces the array element
		{
			this.element = 0;
			this.numberElements = 0;
		}
	}

	/** constructor by device name, property and element.

	@param deviceName - AcnetObject name
	@param prop - device property code
	@param element - array element
	*/
	public AcceleratorObject (final String deviceName, final int prop, final int element)
	{
		this.name = new String(deviceName);
    this.di = -1;
		if (this.name.startsWith("#")) {
			this.di = Integer.parseInt(this.name.substring(2));
			this.name = null;
		}
		else this.di = DeviceNameIndex.deviceNameToIndex(this.name);

		this.prop = prop;

		this.length = 0;
		this.offset = 0;

		this.element = element;
    this.numberElements = 0;
	}

/** constructor by device name, index, property, length and offset.

	@param deviceName - AcnetObject name
	@param deviceIndex - AcnetObject index
	@param prop - device property code
	@param length - length
	@param offset - offset
	*/
	public AcceleratorObject (final String deviceName,
																										 final int deviceIndex,
				   																					 final int prop,
	                           																	 final int length,
				                    																			 final int offset)
	{
		// deviceName is parsed as a request, and its looked-up index is then replaced by
		// deviceIndex.
		this (deviceName, prop, length, offset);
		this.di = deviceIndex;
	}
	/** constructor by device index, property, length, offset and a Setting.

	@param di - device index
	@param prop - device property code
	@param length - length
	@param offset - offset
	@param setting - the value to set.  The data can also be
		               set by calling setting(Setting)
	*/
	public AcceleratorObject (final int di, final int prop, final int length,
								 final int offset, final Setting setting)
	{
		this(di, prop, length, offset);

		isSetting = true;
		// It stays a setting request even without data. It becomes ready when setting() is called.
		if(setting != null) //ready only when data is given
		{
			settingData = setting;
			settingReady = true;
		}
	}

	/** constructor by device name, property, length, offset and a Setting.

	@param deviceName - AcnetObject name
	@param prop - device property code
	@param length - length
	@param offset - offset
	@param setting - the value to set.  The data can also be
		               set by calling setting(Setting)
	*/
	public AcceleratorObject (final String deviceName, final int prop, final int length,
								 final int offset, final Setting setting)
	{
		this(deviceName, prop, length, offset);

		isSetting = true;
		if(setting != null)
		{
			settingData = setting;
			settingReady = true;
		}
	}

	/** constructor by device request and a Setting.

	@param deviceName - ACNET style device request
	@param setting - the value to set.  The data can also be
		               set by calling setting(Setting)
	*/
	public AcceleratorObject (final String deviceName, final Setting setting)
				  throws AcnetException
	{
		this(deviceName);
		// The request is fully parsed before settability is checked. A non-settable property
		// throws.
		if(deviceRequest.isSettable())
		{
			isSetting = true;
			if(setting != null)
			{
				settingData = setting;
				settingReady = true;
			}
		}
		else throw (new AcnetException("Property is not settable"));
	}

	/** equal when device index, property, length and offset match.
	*/
	@Override
  public boolean equals(final Object obj)
	{
		// Only index, property, length and offset are compared. Name, element and element count
		// are ignored. Any other non-null type is left to decide through its own equals.
		if (obj instanceof AcceleratorObject)
		{
			final AcceleratorObject dev1 = (AcceleratorObject)obj;

			if(dev1.di == di && dev1.prop == prop &&
			   dev1.length == length && dev1.offset == offset)  return true;
	   	else return false;
  	}
  	else if(obj == null)
  		return false;
  	else return obj.equals(this);
	}

	/** hash of device index, property, length and offset, consistent with equals.
	*/
	@Override
	public int hashCode()
	{
		int h = di;
		h = 31 * h + prop;
		h = 31 * h + length;
		h = 31 * h + offset;
		return h;
	}

	/** provides the (ACNET) reconstructed request string.
	*
	* Without a device name a diagnostic description is returned instead.

	* @return	the device request as a string.
	*/
	@Override
  public String toString()
	{
		// Without a name, no request string can be rebuilt, so a description of the fields is
		// returned.
		if(name == null)
		{
			final StringBuffer sb = new StringBuffer();
			sb.append("AcceleratorObject: ");
			if(whatDaq != null)
				sb.append(whatDaq.toString());
			else 
				sb.append("name: "+name+", di: "+di+", pr: "+prop+", len: "+length+ ", off: "+offset+", set: "+isSetting+", ready: "+settingReady);
			
			return sb.toString();
		}

		final int arrayIndex;
		final int arraySize;

		// Raw requests print offset and length, and others print element and element count.
		if (isRawDescriptor) {
			arrayIndex = offset;
			arraySize = length;
		} else {
			arrayIndex = element;
			arraySize = numberElements;
		}

		return DeviceRequest.toString(name, prop, isRawDescriptor,
				wantsAllArrayElements, arrayIndex, arraySize);
	}

	public static String getPropertyName(final int propertyIndex)
	{
		// Codes past the end of the table return null.
		return (propertyIndex < propertyNames.length ? propertyNames[propertyIndex] : null);
	}

	public static String[] getPropertyNames() {
		// The shared table itself is returned, not a copy.
		return propertyNames;
	}

	public static int getPropertyIndex(final String propertyName)
	{
		final Object ret = propertyNameMap.get(propertyName);
		// Unknown names give -1.
		return (ret == null ? -1 : ((Integer)ret).intValue());
	}

	public DeviceRequest getDeviceRequest() {
	
		return deviceRequest;
	}

	public abstract int getDeviceIndex();

	public abstract int getPropertyIndex();

	public abstract int getDataLength();

	public abstract int getDataOffset();

	public abstract int getArrayElement();

	public abstract int getNumberElements();

	public abstract boolean wantsAllArrayElements();

	public abstract boolean getSettingFlag();
}
