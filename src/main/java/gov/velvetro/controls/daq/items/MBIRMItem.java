package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.MBIRMData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Item bound to one device whose buffer holds up to maxPulses pulses. The device set is fixed in
 * the constructor, and the overrides below block any change to it.
 */
public abstract class MBIRMItem extends AcceleratorDevicesItem {

  private static final long serialVersionUID = 1L;
  private final int maxPulses;
  final String device;

  /**
   * Thrown if an attempt is made to access data for a device not accessible
   * via this IRM
   */
  public static class NoSuchDeviceException extends AcnetException {
    private static final long serialVersionUID = 1L;
    NoSuchDeviceException(final String device) {
      super("Device not supported by this IRM: " + device);
    }
  }

  /**
   * Thrown if an attempt is made to access data for a channel not accessible
   * via this IRM
   */
  public static class NoSuchChannelException extends AcnetException {
    private static final long serialVersionUID = 1L;
    NoSuchChannelException(final int channel) {
      super("Channel not supported by this IRM: " + channel);
    }
  }

  /**
   * Thrown if an attempt is made to access a pulse not present in the data
   */
  public static class NoSuchPulseException extends AcnetException {
    private static final long serialVersionUID = 1L;
    NoSuchPulseException(final int pulse) {
      super("Pulse not found in data: " + pulse);
    }
  }

  public MBIRMItem(final String device,
                   final int maxPulses,
                   final int bytesPerPulse) {

    // Only maxPulses is checked; bytesPerPulse is used as given.
    if (maxPulses <= 0)
      throw new IllegalArgumentException("maxPulses must be > 0");

    this.device = device;
    this.maxPulses = maxPulses;

    // The requested length is the pulse buffer plus 4 bytes. For example, 10 pulses of 92 bytes
    // ask for 924 bytes. This calls super.addDevice because this class's own addDevice throws.
    super.addDevice(new AcceleratorDevice(device,
                                       Property.Constants.PRREAD.asInt(),
                                       maxPulses*bytesPerPulse+4,
                                       0));
  }

  /**
   * Override parent class to prevent this object from assuming any device
   * name but its own!
   */
  @Override
  public void addDevice(final AcceleratorDevice device) {
    // Keeps the item bound to the single device named in the constructor.
    throw new UnsupportedOperationException("Cannot add device to MBIRMItem");
  }

  /**
   * Override parent class to prevent this object from assuming any device
   * name but its own!
   */
  @Override
  public AcceleratorDevicesItem addDevice(final String name) {
    throw new UnsupportedOperationException("Cannot add device to MBIRMItem");
  }

  /**
   * Essentially disable this inherited method...
   */
  @Override
  public void clear() {
    throw new UnsupportedOperationException("Cannot clear MBIRMItem");
  }

  @Override
  public String toString() {
      return device + ':' + maxPulses;
  }

  /**
   * Returns a {@code List<FermiData>}, which in this case will only contian
   * a single element: a MBIRMData object containing the last n BLM pulse's
   * of data.
   * </p>
   * Note: it is assumed (well, asserted) that the value at
   * {@code fermiDataIndex} in {@code values} is either an
   * AcnetException, or a byte[] containing the raw dbuf straight from
   * PM(F).
   *
   * @param   requireValid      if true, and data at {@code fermiDataIndex}
   *                            in {@code valid} is false, this returns a
   *                            list containing a single null element
   * @param   daqs              ignored for now --- assumed all from PM(F)
   * @throws  AssertionError    if data at {@code fermiDataIndex} in
   *                            {@code values} are neither AcnetException nor
   *                            byte[]
   */
  @Override
  public List<FermiData> buildFermiDataObject(boolean       requireValid,
                                              WhatDaq[]     daqs, // ignored for now --- assumed all from PM(F)
                                              Object[]      values,
                                              Date[]        dates,
                                              CollectionContext[] contexts, // ignored for now
                                              boolean[]     valid) {

    // Only the slot at fermiDataIndex is read; the other entries of the arrays are ignored.
    final int index = this.fermiDataIndex;

    // The assert is checked only with assertions enabled. Otherwise a value of any other type
    // fails at the byte[] cast with a ClassCastException.
    assert(  values[index] instanceof AcnetException ||
             values[index] instanceof byte[]);

    // Returns a one-element list holding null, not an empty list. Listeners are not notified in
    // this case.
    if (requireValid && !valid[index])
      return Arrays.asList(new FermiData[] {(FermiData)null});

    // An exception becomes an error object whose getters rethrow it. For that case the valid flag
    // is passed as true whatever valid[index] says.
    MBIRMData data =
                (values[index] instanceof AcnetException)
                ?
                buildMBIRMData((AcnetException)values[index], true, dates[index]) // first arg shouldn't matter...
                :
                buildMBIRMData((byte[])values[index], valid[index], dates[index]);

    // Listeners are notified before the list is returned, and only when a data object was built.
    fireReceiveFermiData(data);
    return Arrays.asList(new FermiData[] {data});
  }

  protected abstract MBIRMData buildMBIRMData(byte[] data, boolean valid, Date ts);
  protected abstract MBIRMData buildMBIRMData(AcnetException e, boolean valid, Date ts);
}
