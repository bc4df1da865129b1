/*
 * Builds AcceleratorDevice objects from DRF2 DiscreteRequests and converts devices back into
 * requests. The public create methods check the request's property against a reading or setting
 * list. createDevice then validates the range, maps the property to its numeric index and picks a
 * plain, delegating or on-event device. It records the range either as a byte offset and length or
 * as array element settings. getRequest reverses that mapping, using getProperty as the inverse of
 * getPropertyIndex, and always attaches the default field and event.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.tools.drf2.ArrayRange;
import gov.velvetro.controls.tools.drf2.ByteRange;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DefaultEvent;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.FullRange;
import gov.velvetro.controls.tools.drf2.Property;
import gov.velvetro.controls.tools.drf2.Range;
import gov.velvetro.controls.tools.drf2.RangeType;

import java.util.Arrays;
import java.util.Collection;

// factory to create devices to work with DRF2 interface

public final class DeviceFactory {
	/**
	 * READING is not settable and CONTROL is not readable; STATUS appears only in the reading
	 * list.
	 */
	private static final Collection<Property> READING_PROPERTIES = Arrays.asList(Property.READING, Property.SETTING, Property.STATUS, Property.ANALOG, Property.DIGITAL);
	private static final Collection<Property> SETTING_PROPERTIES = Arrays.asList(Property.SETTING, Property.ANALOG, Property.DIGITAL, Property.CONTROL);
	/**
	 * Bytes per alarm block, used to turn an alarm array index into a byte range.
	 */
	private static final int ALARM_BLOCK_LENGTH = 20;
	private DeviceFactory() {}

    static public AcceleratorDevice createReadingDevice(DiscreteRequest dr) throws IllegalArgumentException {
    	// Same as the two-argument form with a null callback, so a plain AcceleratorDevice is
    	// built.
    	return createReadingDevice(dr, null);
    }
    
	static public AcceleratorDevice createReadingDevice(DiscreteRequest dr, DaqDataCallback cb) throws IllegalArgumentException {
	    if( dr == null )
	        throw new NullPointerException();
	    
	    Property property = dr.getProperty();
	    
	    if( !READING_PROPERTIES.contains(property))
	    	throw new IllegalArgumentException("Property "+property+" is not available for reading");
	    
    	return createDevice(dr, cb, false, false);
	}

	/**
	 * On-event devices take no callback and are never settings; createDevice rejects either case.
	 */
	static public AcceleratorDevice createReadingDeviceOnEvent(DiscreteRequest dr) throws IllegalArgumentException {
	    if( dr == null )
	        throw new NullPointerException();
	    
	    Property property = dr.getProperty();
	    
	    if( !READING_PROPERTIES.contains(property))
	    	throw new IllegalArgumentException("Property "+property+" is not available for reading");
	    
    	return createDevice(dr, null, false, true);
	}

    static public AcceleratorDevice createSettingDevice(DiscreteRequest dr) throws IllegalArgumentException {
    	return createSettingDevice(dr, null);
    }
    
    static public AcceleratorDevice createSettingDevice(DiscreteRequest dr, DaqDataCallback cb) throws IllegalArgumentException {
	    if( dr == null )
	        throw new NullPointerException();

	    Property property = dr.getProperty();
	    
	    if( !SETTING_PROPERTIES.contains(property))
	    	throw new IllegalArgumentException("Property "+property+" is not available for setting");
	    
    	return createDevice(dr, cb, true, false);
    }
    
    /**
     * Performs no null or property-list check of its own, so direct callers must pass a non-null
     * request whose property getPropertyIndex accepts; otherwise a NullPointerException or
     * IllegalArgumentException follows.
     */
    static public AcceleratorDevice createDevice(DiscreteRequest dr, DaqDataCallback cb, boolean setting, boolean onEvent) throws IllegalArgumentException {
	    Property property = dr.getProperty();
	    Range range = dr.getRange();

	    switch( range.getType() ) {
		    case FULL:
		    	// A full range is accepted only for READING and SETTING; other properties must
		    	// name an element.
		    	if( property == Property.READING || property == Property.SETTING )
		    		break;
	    		
		        throw new IllegalArgumentException("Full range not supported");
		    case BYTE:
		        // An end index of Integer.MIN_VALUE marks an open-ended range, which neither the
		        // byte nor the array form accepts.
		        if( range.getEndIndex() == Integer.MIN_VALUE )
		            throw new IllegalArgumentException("Open range not supported");
		        break;
		    case ARRAY:
		        if( range.getEndIndex() == Integer.MIN_VALUE )
		            throw new IllegalArgumentException("Open range not supported");
		        // Other properties allow a single element only; for ANALOG and DIGITAL that
		        // element becomes its alarm block, so ANALOG[3] turns into a ByteRange starting at
		        // 60 with length 20. STATUS and CONTROL keep their one-element array range.
		        if( property != Property.READING && property != Property.SETTING ) {
		        	if( range.getLength() != 1 )
		        		throw new IllegalArgumentException("Array range not supported");
		            // alarm blocks are addressed as byte ranges
		        	if( property == Property.ANALOG || property == Property.DIGITAL )
		        		range = new ByteRange(ALARM_BLOCK_LENGTH * range.getStartIndex(), ALARM_BLOCK_LENGTH);
		        }
		        break;
	    }

	    // Offset and length stay zero for FULL and ARRAY ranges; getRequest relies on both being
	    // zero to tell an array range from a byte range.
	    int dataOffset = 0, dataLength = 0;
	    
	    if( range.getType() == RangeType.BYTE ) {
	    	dataOffset = range.getStartIndex();
	    	dataLength = range.getLength();
	    }
	    
	    String name = dr.getDevice();
	    int propertyIndex = getPropertyIndex(property);
	    AcceleratorDevice accDev;
	    
	    // device created using event builder or specified event
	    if( onEvent ) {
	    	if( cb != null || setting )
	    		throw new IllegalArgumentException("Device with event not supported for callback and settings");

	    	DataEvent event = null;
	    	// Only a non-default event is converted; a DefaultEvent passes null to the device.
	    	if( !(dr.getEvent() instanceof DefaultEvent) ) {
	    		event = EventFactory.createEvent(dr.getEvent());
	    	}

	    	if( range.getType() == RangeType.BYTE ) {
	    		accDev = new AcceleratorDeviceOnEvent(name, propertyIndex, dataLength, dataOffset, event);
	    	} else {
				// Non-byte ranges are encoded into a request string instead; its fourth argument
				// is true when the range length equals Integer.MIN_VALUE.
				String drq = DeviceRequest.toString(name, 
								 propertyIndex, false, 
							     range.getLength() == Integer.MIN_VALUE,
							     range.getStartIndex(), 
							     range.getLength());
				accDev = new AcceleratorDeviceOnEvent(drq, event);
	    	}
	    } else {
		    // Setting devices use the constructor overloads that take an extra null argument; the
		    // assertion below expects those devices to report the setting flag.
		    if( setting ) {
		    	if( cb != null )
		    		accDev = new DelegatingAcceleratorDevice(name, propertyIndex, dataLength, dataOffset, null, cb);
		    	else
		    		accDev = new AcceleratorDevice(name, propertyIndex, dataLength, dataOffset, null);
		    } else {
		    	if( cb != null )
		    		accDev = new DelegatingAcceleratorDevice(name,propertyIndex, dataLength, dataOffset, cb);
		    	else
		    		accDev = new AcceleratorDevice(name, propertyIndex, dataLength, dataOffset);
		    }
	    }
	    
	    // FULL asks for all elements, BYTE leaves element selection at zero because offset and
	    // length carry the range, and ARRAY stores start and count; elements 2 to 4, for example,
	    // store element 2 with 3 elements.
	    switch( range.getType() ) {
	    case FULL:
	    	accDev.setArrayElement(0);
	    	accDev.setNumberElements(0);
	    	accDev.wantsAllArrayElements(true);
	    	break;
	    case BYTE:
	    	accDev.setArrayElement(0);
	    	accDev.setNumberElements(0);
	    	accDev.wantsAllArrayElements(false);
	    	break;
	    case ARRAY:
	    	accDev.setArrayElement(range.getStartIndex());
	    	accDev.setNumberElements(range.getLength());
	    	accDev.wantsAllArrayElements(false);
	    	break;
	    }
	    
	    // Checked only when assertions are enabled; the assertions confirm that the constructors
	    // kept the name (ignoring case), the property index, the setting flag and the range fields
	    // set above.
	    assert accDev.getName().equalsIgnoreCase(name);
	    assert accDev.getPropertyIndex() == propertyIndex;
	    assert accDev.getSettingFlag() == setting;
	    
	    switch( range.getType() ) {
	    case BYTE:
	    	assert accDev.getDataOffset() == range.getStartIndex();
	    	assert accDev.getDataLength() == range.getLength();
	    	assert accDev.getArrayElement() == 0;
	    	assert accDev.getNumberElements() == 0;
	    	assert accDev.wantsAllArrayElements() == false;
	    	break;
	    case FULL:
	    	assert accDev.getDataOffset() == 0;
	    	assert accDev.getDataLength() == 0;
	    	assert accDev.getArrayElement() == 0;
	    	assert accDev.getNumberElements() == 0;
	    	assert accDev.wantsAllArrayElements() == true;
	    	break;
	    case ARRAY:
	    	assert accDev.getDataOffset() == 0;
	    	assert accDev.getDataLength() == 0;
	    	assert accDev.getArrayElement() == range.getStartIndex();
	    	assert accDev.getNumberElements() == range.getLength();
	    	assert accDev.wantsAllArrayElements() == false;
	    	break;
	    }

	    return accDev;
    }
    
    /**
     * Chooses the range from the device fields: all-elements gives FullRange; zero offset and
     * length gives ArrayRange(e, e+n-1), so element 2 with 3 elements becomes 2 to 4; anything
     * else gives ByteRange. An alarm block built from ANALOG[3] therefore comes back as a byte
     * range at offset 60, not as an array index.
     */
    static public DataRequest getRequest(AcceleratorDevice ad) throws IllegalArgumentException {
    	Range range;
    	
        if( ad.wantsAllArrayElements() ) {
        	range = new FullRange();
        } else if( ad.getDataOffset() == 0 && ad.getDataLength() == 0 ) {
        	range = new ArrayRange(ad.getArrayElement(), ad.getArrayElement() + ad.getNumberElements() - 1);
        } else {
        	range = new ByteRange(ad.getDataOffset(), ad.getDataLength());
        }
        
        // Throws IllegalArgumentException for an index outside the six mapped values.
        Property property = getProperty(ad.getPropertyIndex());
        
        // The rebuilt request always uses the property's default field and a DefaultEvent,
        // whatever request the device was created from.
        return new DiscreteRequest(ad.getName(), property, range, DiscreteRequest.getDefaultField(property), new DefaultEvent());
    }
    
	/**
	 * Gives the numeric property indexes passed to AcceleratorDevice, and getProperty maps the
	 * same six values back. A null property throws NullPointerException, and any unlisted property
	 * throws IllegalArgumentException.
	 */
	public static int getPropertyIndex(Property p) throws IllegalArgumentException {
		if( p == null )
			throw new NullPointerException();

		switch(p) {
			case ANALOG:	return 1;
			case CONTROL:	return 3;
			case STATUS:	return 4;
			case DIGITAL: 	return 5;
			case READING:	return 12;
			case SETTING: 	return 13;
			default:
				throw new IllegalArgumentException("Unsupported property: "+p);
		}
	}
	
	public static Property getProperty(int index) throws IllegalArgumentException {
		switch( index ) {
			case 1: 	return Property.ANALOG;
			case 3: 	return Property.CONTROL;
			case 4: 	return Property.STATUS;
			case 5: 	return Property.DIGITAL;
			case 12: 	return Property.READING;
			case 13: 	return Property.SETTING;		
			default:
				throw new IllegalArgumentException("Unsupported property index: "+index);
		}
	}
	
	/**
	 * Prints every device field to standard output, one per line, for inspection.
	 */
	private static void dump(AcceleratorDevice dev) {
		System.out.println("\nName:            "+dev.getName());
    	System.out.println("Property Index:  "+dev.getPropertyIndex());
    	System.out.println("Data Offset:     "+dev.getDataOffset());
    	System.out.println("Data Length:     "+dev.getDataLength());
    	System.out.println("Array Element:   "+dev.getArrayElement());
    	System.out.println("Number Elements: "+dev.getNumberElements());
    	System.out.println("Full Array:      "+dev.wantsAllArrayElements());
    	System.out.println("Setting Flag:    "+dev.getSettingFlag());    	
	}
}
