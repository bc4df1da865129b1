/*
 * Builds AcceleratorDevice objects from a DiscreteRequest and converts devices back into requests.
 * The public reading and setting entry points reject a null request, check the property against an
 * allowed set, and then call createDevice with a setting flag and an event mode. createDevice
 * checks the range against the property, works out byte offset and length, chooses the device
 * class from those flags and any callback, and then sets the array fields. getPropertyIndex and
 * getProperty are inverse tables between Property values and numeric property indices.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.tools.drf3.ArrayRange;
import gov.velvetro.controls.tools.drf3.ByteRange;
import gov.velvetro.controls.tools.drf3.DataRequest;
import gov.velvetro.controls.tools.drf3.DefaultEvent;
import gov.velvetro.controls.tools.drf3.DiscreteRequest;
import gov.velvetro.controls.tools.drf3.FullRange;
import gov.velvetro.controls.tools.drf3.Range;
import gov.velvetro.controls.tools.drf3.RangeType;

import java.util.Arrays;
import java.util.Collection;

public final class DeviceFactory {
  // ----- constant members ----------------------------------------------------

  private static final Collection<Property> READING_PROPERTIES = Arrays.asList(
    new Property[] {
      Property.READING, Property.SETTING, Property.STATUS, Property.ANALOG,
      Property.DIGITAL });

  /**
   * These are the properties accepted by createSettingDevice. READING and STATUS are absent.
   */
  private static final Collection<Property> SETTING_PROPERTIES =
    Arrays.asList(new Property[] {
        Property.SETTING, Property.ANALOG, Property.DIGITAL, Property.CONTROL });

  /**
   * One alarm block is 20 bytes; an alarm array index is turned into a byte range with this size.
   */
  private static final int ALARM_BLOCK_LENGTH = 20;

  // ----- constructors --------------------------------------------------------

  private DeviceFactory() {
  }

  // ----- public static methods -----------------------------------------------

  public static AcceleratorDevice createReadingDevice(DiscreteRequest request)
    throws IllegalArgumentException {
    // A null callback makes createDevice build a plain AcceleratorDevice instead of a delegating
    // one.
    return createReadingDevice(request, null);
  }

  public static AcceleratorDevice createReadingDevice(
      DiscreteRequest request, DaqDataCallback callback)
    throws IllegalArgumentException {
    
    if (request == null) {
      throw new NullPointerException();
    }
    
    // The request is parsed only to learn its property for the allowed-set check.
    final Property property = new AcnetRequest(request).getProperty();
    
    if (!READING_PROPERTIES.contains(property)) {
      throw new IllegalArgumentException(
        "Property " + property + " is not available for reading");
    }
    return createDevice(request, callback, false, false);
  }

  public static AcceleratorDevice createReadingDeviceOnEvent(DiscreteRequest request)
    throws IllegalArgumentException {
    if (request == null) {
      throw new NullPointerException();
    }
    
    final Property property = new AcnetRequest(request).getProperty();
    
    if (!READING_PROPERTIES.contains(property)) {
      throw new IllegalArgumentException(
        "Property " + property + " is not available for reading");
    }
    // Event mode is passed with no callback and no setting flag, the only combination createDevice
    // accepts for it.
    return createDevice(request, null, false, true);
  }

  public static AcceleratorDevice createSettingDevice(DiscreteRequest request)
    throws IllegalArgumentException {
    return createSettingDevice(request, null);
  }

  public static AcceleratorDevice createSettingDevice(
      DiscreteRequest request, DaqDataCallback callback)
    throws IllegalArgumentException {
    
    if (request == null) {
      throw new NullPointerException();
    }
    
    final Property property = new AcnetRequest(request).getProperty();
    if (!SETTING_PROPERTIES.contains(property)) {
      throw new IllegalArgumentException(
        "Property " + property + " is not available for setting");
    }
    return createDevice(request, callback, true, false);
  }

  public static AcceleratorDevice createDevice(DiscreteRequest request,
      DaqDataCallback callback, boolean settingFlag, boolean asyncMode)
    throws IllegalArgumentException {
    // createDevice does not check the property against either allowed set, so direct callers get
    // only the range checks below.
    final Property property = new AcnetRequest(request).getProperty();
    Range range = request.getRange();
    
    switch (range.getType()) {
    case ARRAY:
      // An end index of Integer.MIN_VALUE marks an open range, which cannot be mapped to a fixed
      // element count.
      if (range.getEndIndex() == Integer.MIN_VALUE) {
        throw new IllegalArgumentException("Open range not supported");
      }
      
      // READING and SETTING accept arrays of any length; every other property accepts a single
      // element only.
      if (property == Property.READING || property == Property.SETTING) {
        // OK
      } else if (range.getLength() == 1) {
        // OK
      } else {
        throw new IllegalArgumentException("Array range not supported");
      }
      
      // An alarm element index becomes a byte range, so index 2 gives ByteRange(40, 20). The range
      // type is now BYTE, so the offset and length steps below take the byte path.
      if (property == Property.ANALOG || property == Property.DIGITAL) {
        range = new ByteRange(
          ALARM_BLOCK_LENGTH * range.getStartIndex(), ALARM_BLOCK_LENGTH);
      }
      break;

    case BYTE:
      if (range.getEndIndex() == Integer.MIN_VALUE) {
        throw new IllegalArgumentException("Open range not supported");
      }
      break;

    // There is no default branch, so any other range type passes through without checks.
    case FULL:
      if (property == Property.READING || property == Property.SETTING) {
        // OK
      } else {
        throw new IllegalArgumentException("Full range not supported");
      }
    }

    // The offset and length are nonzero only for byte ranges, including converted alarm ranges;
    // every other range leaves both at 0.
    final int dataOffset, dataLength;
    
    if (range.getType() == RangeType.BYTE) {
      dataOffset = range.getStartIndex();
      dataLength = range.getLength();
    } else {
      dataOffset = dataLength = 0;
    }
    
    final String name = request.getDevice();
    final int propertyIndex = getPropertyIndex(property);
    final AcceleratorDevice device;
    
    if (asyncMode) {
      // Event devices cannot have a callback and cannot carry a setting flag.
      if (callback != null || settingFlag) {
        throw new IllegalArgumentException(
          "Device with event not supported for callback and settings");
      }

      final DataEvent event;
      // A DefaultEvent maps to a null event, leaving the device without an explicit event.
      if (request.getEvent() instanceof DefaultEvent) {
        event = null;
      } else {
        event = EventFactory.createEvent(request.getEvent());
      }

      if (range.getType() == RangeType.BYTE) {
        device = new AcceleratorDeviceOnEvent(
          name, propertyIndex, dataLength, dataOffset, event);
      } else {
        // Non-byte ranges are written into a device request string. The fourth argument is true
        // only when the length equals Integer.MIN_VALUE.
        device = new AcceleratorDeviceOnEvent(
          DeviceRequest.toString(
            name, propertyIndex, false, range.getLength() == Integer.MIN_VALUE,
            range.getStartIndex(), range.getLength()),
          event);
      }
    } else if (settingFlag) {
      // The setting constructors take an extra null argument before the callback, unlike the
      // reading ones.
      if (callback != null) {
        device = new DelegatingAcceleratorDevice(
          name, propertyIndex, dataLength, dataOffset, null, callback);
      } else {
        device = new AcceleratorDevice(
          name, propertyIndex, dataLength, dataOffset, null);
      }     
    } else {
      if (callback != null) {
        device = new DelegatingAcceleratorDevice(
          name, propertyIndex, dataLength, dataOffset, callback);
      } else {
        device = new AcceleratorDevice(
          name, propertyIndex, dataLength, dataOffset);  
      }
    }

    // ARRAY ranges record the start element and count. BYTE and FULL ranges clear both, and only
    // FULL asks for all elements.
    switch (range.getType()) {
    case ARRAY:
      device.setArrayElement(range.getStartIndex());
      device.setNumberElements(range.getLength());
      device.wantsAllArrayElements(false);
      break;

    case BYTE:
      device.setArrayElement(0);
      device.setNumberElements(0);
      device.wantsAllArrayElements(false);
      break;

    case FULL:
      device.setArrayElement(0);
      device.setNumberElements(0);
      device.wantsAllArrayElements(true);
      break;
    }

    // To be on the safe side, let's run some initial tests on resulting device.
    assert device.getName().equalsIgnoreCase(name);
    // These checks run only when assertions are enabled. For ARRAY, offset and length are 0
    // because dataOffset and dataLength were zeroed for every non-byte range.
    assert device.getPropertyIndex() == propertyIndex;
    assert device.getSettingFlag() == settingFlag;

    switch (range.getType()) {
    case ARRAY:
      assert device.getDataOffset() == 0;
      assert device.getDataLength() == 0;
      assert device.getArrayElement() == range.getStartIndex();
      assert device.getNumberElements() == range.getLength();
      assert !device.wantsAllArrayElements();
      break;

    case BYTE:
      assert device.getDataOffset() == range.getStartIndex();
      assert device.getDataLength() == range.getLength();
      assert device.getArrayElement() == 0;
      assert device.getNumberElements() == 0;
      assert !device.wantsAllArrayElements();
      break;

    case FULL:
      assert device.getDataOffset() == 0;
      assert device.getDataLength() == 0;
      assert device.getArrayElement() == 0;
      assert device.getNumberElements() == 0;
      assert device.wantsAllArrayElements();
      break;
    }

    return device;
  }

  /**
   * The range type is inferred from the device. wantsAll means a full range, a zero offset and
   * length mean an array range, and anything else is a byte range. An alarm device built from an
   * element index therefore comes back as a byte range, with the property's default field and a
   * DefaultEvent.
   */
  public static DataRequest getRequest(AcceleratorDevice device)
    throws IllegalArgumentException {
    final Range range;

    if (device.wantsAllArrayElements()) {
      range = new FullRange();
    } else if (device.getDataOffset() == 0 && device.getDataLength() == 0) {
      final int startElement = device.getArrayElement();
      // The end index is inclusive, so element 2 with 3 elements gives ArrayRange(2, 4). A count
      // of 0 gives an end of start minus 1.
      final int endElement = startElement + device.getNumberElements() - 1;
      range = new ArrayRange(startElement, endElement);
    } else {
      range = new ByteRange(device.getDataOffset(), device.getDataLength());
    }
    
    final Property property = getProperty(device.getPropertyIndex());

    return new DiscreteRequest(
      device.getName(), property.toString(), range,
      Field.getDefaultField(property).toString(), new DefaultEvent());
  }

  public static int getPropertyIndex(Property property)
    throws IllegalArgumentException {
    // A null property throws NullPointerException rather than the declared
    // IllegalArgumentException.
    if (property == null) {
      throw new NullPointerException();
    }
    
    // The indices here must stay the exact inverse of getProperty, because getRequest relies on
    // the round trip.
    switch (property) {
    case READING:          return 12;
    case SETTING:          return 13;
    case STATUS:           return 4;
    case CONTROL:          return 3;
    case ANALOG:           return 1;
    case DIGITAL:          return 5;
    case DESCRIPTION:      return 15;
    case INDEX:            return 23;
    case LONG_NAME:        return 24;
    case ALARM_LIST_NAME:  return 25;

    default:
      throw new IllegalArgumentException("Unsupported property: " + property);
    }
  }

  public static Property getProperty(int propertyIndex)
    throws IllegalArgumentException {
    // Any index not listed, such as 0, throws instead of returning null.
    switch (propertyIndex) {
    case 12: return Property.READING;
    case 13: return Property.SETTING;
    case 4:  return Property.STATUS;
    case 3:  return Property.CONTROL;
    case 1:  return Property.ANALOG;
    case 5:  return Property.DIGITAL;
    case 15: return Property.DESCRIPTION;
    case 23: return Property.INDEX;
    case 24: return Property.LONG_NAME;
    case 25: return Property.ALARM_LIST_NAME;

    default:
      throw new IllegalArgumentException(
        "Unsupported property index: " + propertyIndex);
    }
  }

  /**
   * Prints each device field on its own line to standard output, one device per call.
   */
  private static void dump( final AcceleratorDevice device ) {
    System.out.println( "\nName:            " + device.getName() );
    System.out.println( "Property Index:  " + device.getPropertyIndex() );
    System.out.println( "Data Offset:     " + device.getDataOffset()  );
    System.out.println( "Data Length:     " + device.getDataLength()  );
    System.out.println( "Array Element:   " + device.getArrayElement()  );
    System.out.println( "Number Elements: " + device.getNumberElements()  );
    System.out.println( "Full Array:      " + device.wantsAllArrayElements() );
    System.out.println( "Setting Flag:    " + device.getSettingFlag()  );
  }
}
