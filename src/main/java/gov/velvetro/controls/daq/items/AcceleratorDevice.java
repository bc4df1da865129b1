package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.BasicStatusData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListenerSupport;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * A device request that also turns collected values into typed data objects and hands each one to
 * its registered listeners.
 */
public class AcceleratorDevice extends AcceleratorObject implements Serializable
/** represents an Accelerator device.
    Can be constructed from either the device name or index and property
    or from an ACNET parseable device request string.
*/
{
	private static final long serialVersionUID = 1L;

	/** constructor from a string.

	    @param deviceRequest - expects an ACNET style device request.
	*/
	public AcceleratorDevice (final String deviceRequest)
	{
	      super(deviceRequest);
	}

	/** constructor by device name and index

	@param deviceNameIndex - holds device name and index
	@param prop - property code
	@param length - length
	@param offset - offset
	*/
	public AcceleratorDevice(final DeviceNameIndex deviceNameIndex,
													 final int prop,
													 final int length,
													 final int offset)
	{
		super(deviceNameIndex.getDeviceName(), deviceNameIndex.getDeviceIndex(),
					prop, length, offset);
	}

	/** constructor by device index, property, length and offset.

	@param di - device index
	@param prop - property code
	@param length - length
	@param offset - offset
	*/
	public AcceleratorDevice (final int di, final int prop, final int length, final int offset)
	{
		super(di, prop, length, offset);
	}

	/** constructor by device index, property and array element.

	@param di - device index
	@param prop - property code
	@param element - array element
	*/
	public AcceleratorDevice (final int di, final int prop, final int element)
	{
		super(di, prop, element);
	}

	/** constructor by device name, property, length and offset.

	@param deviceName - device name
	@param prop - property code
	@param length - length
	@param offset - offset
	*/
	public AcceleratorDevice (final String deviceName, final int prop, final int length, final int offset)
	{
		super(deviceName, prop, length, offset);
	}

	/** constructor by device name, property and array element.

	@param deviceName - device name
	@param prop - property index
	@param element - array element
	*/
	public AcceleratorDevice (final String deviceName, final int prop, final int element)
	{
		super(deviceName, prop, element);
	}

	/** constructor by device index, property, length, offset and a Setting.

	@param di - device index
	@param prop - property code
	@param length - length
	@param offset - offset
	@param setting - the value to set.  The data can also be
		               set by calling setting(Setting).
	*/
	public AcceleratorDevice (final int di, final int prop, final int length, final int offset, final Setting setting)
	{
		super(di, prop, length, offset, setting);
	}

	/** constructor by device name, property, length, offset and a Setting.

	@param deviceName - ACNET device name
	@param prop - device property code
	@param length - length
	@param offset - offset
	@param setting - the value to set.  The data can also be
		               set by calling setting(Setting)
	*/
	public AcceleratorDevice (final String deviceName, final int prop, final int length, final int offset,
														final Setting setting)
	{
		super(deviceName, prop, length, offset, setting);
	}

	/** constructor by device request and a Setting.

	@param deviceName - ACNET device request
	@param setting - the value to set, or null if it is supplied later
	through setting(Setting). The requested property must be settable.
	*/
	public AcceleratorDevice (final String deviceName, final Setting setting)
												                	        throws AcnetException

	{
		super(deviceName, setting);
	}

	/**
	 * Copies only index, property, length and offset. Name, array element, request flags and
	 * setting state start from defaults.
	 */
	public AcceleratorDevice (final AcceleratorDevice acceleratorDevice) {
		this(acceleratorDevice.di,
				 acceleratorDevice.prop,
				 acceleratorDevice.length,
				 acceleratorDevice.offset);
	}

	@Override
  public int getDeviceIndex()
	{
	    // An index of -1 means it is not known yet, so it is looked up from the name and kept. If
	    // the lookup also gives -1, it is retried on every call.
	    if(di == -1)
	    {
		  di = DeviceNameIndex.deviceNameToIndex(name);
	    }
	    return di;
	}

	public String getName ()
	{
	    return name;
	}

	@Override
  public int getPropertyIndex ()
	{
	    return prop;
	}

	@Override
  public int getDataLength ()
	{
		return length;
	}

	@Override
  public int getDataOffset ()
	{
		return offset;
	}

	public void setArrayElement(final int element)
	{
	    this.element = element;
	}

	@Override
  public int getArrayElement()
	{
	    return element;
	}

	public void setNumberElements(final int numberElements)
	{
	    this.numberElements = numberElements;
	}

  protected void setDeviceIndex(final int di)
	{
	    this.di = di;
	}

	@Override
  public int getNumberElements()
	{
		return numberElements;
	}

	@Override
  public boolean getSettingFlag()
	{
	    return isSetting;
	}

	public boolean isSetting() {
		return isSetting;
	}

	public boolean settingReady()
	{
	    return settingReady;
	}

	/**
	 * Also passes the flag on to the attached WhatDaq, when there is one, so both stay in step.
	 */
	public boolean settingReady(final boolean settingReadyNow)
	{
		settingReady = settingReadyNow;
		if (whatDaq != null)
		  whatDaq.settingReady(settingReady);
		
		return settingReady;
	}

	@Override
  public boolean wantsAllArrayElements()
	{
	    return wantsAllArrayElements;
	}

	public void wantsAllArrayElements(final boolean yOrN)
	{
		wantsAllArrayElements = yOrN;
	}
	
	public WhatDaq getWhatDaq() {
		return whatDaq;
	}

	/**
	 * Transient, so registered listeners are not carried through serialization.
	 */
	private transient FermiDataListenerSupport listenerSupport = new FermiDataListenerSupport(this);

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listenerSupport = new FermiDataListenerSupport(this);
	}
	
	public void addFermiDataListener(final FermiDataListener listener) {
		listenerSupport.addFermiDataListener(listener);
	}
	
	public void removeFermiDataListener(final FermiDataListener listener) {
		listenerSupport.removeFermiDataListener(listener);
	}
	
	/**
	 * Returns null and notifies no listener when skipIfUnchanged is set and the value did not
	 * change. The checks below run in order. With no WhatDaq or a raw byte[] value the result is
	 * plain data. Array requests give array data. The reading and setting properties give analog
	 * data. A BasicStatus value gives status data. Anything else is plain data. Listeners are
	 * notified before the object is returned.
	 */
	public SimpleData buildFermiDataObject(final boolean skipIfUnchanged, final WhatDaq whatDaq, final Object value, final Date stamp, final CollectionContext collectionContext, final boolean changed) {
		if (skipIfUnchanged && !changed)
			return null; // skip
		
		SimpleDataImpl data = null;
		
		// Data built without a WhatDaq can only answer for its value, time stamp, context and
		// change flag. Name, property and units all go through WhatDaq.
		if (whatDaq == null) {
			data = new SimpleDataImpl(whatDaq, value, stamp, collectionContext, changed);
		} else if (value instanceof byte[])
			data = new SimpleDataImpl(whatDaq, value, stamp, collectionContext, changed);
		else {
			if (whatDaq.isArray()) {
			  data = new ArrayDataImpl(whatDaq, value, stamp, collectionContext, changed);
			} else {
				final Property property = Property.getProperty(whatDaq.getPropertyIndex());
				// Values for these properties must be Double, because getAnalog casts them.
				if ((property == Property.Constants.PRREAD) || (property == Property.Constants.PRSET)) {
					data = new AnalogDataImpl(whatDaq, value, stamp, collectionContext, changed);
				} else if (value instanceof BasicStatus) {
				  ((BasicStatus)value).setWhatDaq(whatDaq);
					data = new BasicStatusDataImpl(whatDaq, value, stamp, collectionContext, changed);
				}
				else
					data = new SimpleDataImpl(whatDaq, value, stamp, collectionContext, changed);
			}
		}
		
		listenerSupport.fireReceiveFermiData(data);
		
		return data;
	}

	
	/**
	 * Holds one collected value. getDataItem returns the enclosing device, not the value.
	 */
	private class SimpleDataImpl implements SimpleData {
		private final WhatDaq whatDaq;
		private final Object data;
		private final Date timeStamp;
		private final CollectionContext context;
		private final boolean changed;
		
		
		public SimpleDataImpl(final WhatDaq whatDaq, final Object data, final Date timeStamp, final CollectionContext context, final boolean changed) {
			this.whatDaq = whatDaq;
			this.data = data;
			this.timeStamp = timeStamp;
			this.context = context;
			this.changed = changed;
		}

		@Override
		public boolean isError() {
			// Any Exception counts as an error, but getData throws only an AcnetException. Other
			// exceptions are returned as the value.
			return data instanceof Exception;
		}
		
		@Override
		public boolean isChanged() {
			return changed;
		}

		@Override
		public Object getDataItem() {
			return AcceleratorDevice.this;
		}

		@Override
		public Date getTimeStamp() {
			return timeStamp;
		}

		@Override
		public CollectionContext getCollectionContext() {
			return context;
		}

		@Override
		public String getName() {
			return whatDaq.getDeviceName();
		}

		@Override
		public Property getProperty() {
			return Property.getProperty(whatDaq.getPropertyIndex());
		}

		@Override
		public String getUnits(final String defaultUnits) {
			return whatDaq.getUnitsString(defaultUnits);
		}

		@Override
		public String getUnits() {
			return getUnits("");
		}

		@Override
		public Object getData() throws AcnetException {
			if (data instanceof AcnetException)
				throw (AcnetException)data;
			
			return data;
		}

		@Override
		public WhatDaq getWhatDaq() {
			return whatDaq;
		}
		
		@Override
		public String toString() {
			try {
				// An AcnetException value is shown as its message instead of being thrown.
				return getData() + " " + (whatDaq == null ? "" : getUnits());  
			} catch (final AcnetException e) {
				return e.getMessage();
			}
		}
	}
	
	private class AnalogDataImpl extends SimpleDataImpl implements AnalogData {
		
		public AnalogDataImpl(final WhatDaq whatDaq, final Object data, final Date timeStamp, final CollectionContext context, final boolean changed) {
			super(whatDaq, data, timeStamp, context, changed);
		}

		@Override
		public double getAnalog() throws AcnetException {
			// The value must be a Double, or the cast fails.
			return ((Double)getData()).doubleValue();
		}
		
		@Override
		public String toString() {
			try {
				return getAnalog() + " " + getUnits();  
			} catch (final AcnetException e) {
				return e.getMessage();
			}
		}
	}
	
	/**
	 * Extends the analog form, so an array also answers getAnalog, with its first element.
	 */
	private class ArrayDataImpl extends AnalogDataImpl implements ArrayData {
		
		public ArrayDataImpl(final WhatDaq whatDaq, final Object data, final Date timeStamp, final CollectionContext context, final boolean changed) {
			super(whatDaq, data, timeStamp, context, changed);
		}

		@Override
		public double getAnalog() throws AcnetException {
			return getElement(0);
		}
		
        @Override
		public double getElement(final int index) throws AcnetException {
			// The value must be an Object[] holding Double or AcnetException entries. The index is
			// not range-checked here.
			final Object[] data = (Object[])getData();
			if (data[index] instanceof AcnetException)
				throw (AcnetException)data[index];
			
			return ((Double)data[index]).doubleValue();
		}
		
        @Override
		public double[] getElement() throws AcnetException {
			// The first failed element aborts the whole copy with that element's exception.
			final Object[] data = (Object[])getData();
			final double[] array = new double[data.length];
			for (int i = 0; i < data.length; i++) {
				if (data[i] instanceof AcnetException)
					throw (AcnetException)data[i];
			
			  array[i] = ((Double)data[i]).doubleValue();
			}
			
			return array;
		}

		@Override
		public int getNumElement() throws AcnetException {
      // The count includes failed elements.
      return ((Object[])getData()).length;
		}
	}
	
	private class BasicStatusDataImpl extends SimpleDataImpl implements BasicStatusData {
		
		public BasicStatusDataImpl(final WhatDaq whatDaq, final Object data, final Date timeStamp, final CollectionContext context, final boolean changed) {
			super(whatDaq, data, timeStamp, context, changed);
		}

		@Override
		public BasicStatus getStatus() throws AcnetException {
			return (BasicStatus)getData();
		}
	
	}
}
