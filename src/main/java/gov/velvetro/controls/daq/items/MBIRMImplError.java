/*
 * Stands in as MBIRMData for a reading whose value slot held an AcnetException instead of a byte
 * buffer. It keeps that exception and rethrows the same instance from every data accessor, so
 * callers meet the failure through the same calls they would use to read pulses.
 * MBIRMItem.buildFermiDataObject reaches it through the subclass factory methods, which build
 * MBLMImplError or MBTargetImplError; those subclasses only narrow the interface type.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBIRMData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

class MBIRMImplError extends DaqDataImpl
                        implements MBIRMData {

  private static final long serialVersionUID = 1L;
  /**
   * The one failure this object carries. Each accessor throws this instance unchanged, so its
   * stack trace shows where it was first created, not which accessor was called.
   */
  private final AcnetException exception;

  public MBIRMImplError(final AcnetException exception,
                        final boolean valid,
                        final MBIRMItem item,
                        final Date timestamp) {
    // Validity, item and timestamp go to the shared data base class; MBIRMItem passes true for
    // validity when it builds an error object.
    super(valid, item, timestamp, true);
    this.exception = exception;
  }

  @Override
  public String toString() {
    // The cast holds because the constructor accepts only an MBIRMItem; it reads that item's
    // package-visible device name, giving the device name, a colon and a space, then the
    // exception's own string.
    return ((MBIRMItem)getDataItem()).device + ": " + exception;
  }

  /**
   * Even the pulse count throws, so a caller cannot loop over pulses without first meeting the
   * error.
   */
  public int getPulseCt() throws AcnetException {
    throw exception;
  }

  public Date getDate(final int pulse) throws AcnetException {
    throw exception;
  }

  public Date[] getDate() throws AcnetException {
    throw exception;
  }

  public long getSeconds(final int pulse) throws AcnetException {
    throw exception;
  }

  public long[] getSeconds() throws AcnetException {
    throw exception;
  }

  public long getNanos(final int pulse) throws AcnetException {
    throw exception;
  }

  public long[] getNanos() throws AcnetException {
    throw exception;
  }

  public long getGPS1(final int pulse) throws AcnetException {
    throw exception;
  }

  public long[] getGPS1() throws AcnetException {
    throw exception;
  }

  public long getGPS2(final int pulse) throws AcnetException {
    throw exception;
  }

  public long[] getGPS2() throws AcnetException {
    throw exception;
  }

  public int getBoosterEvent(final int pulse) throws AcnetException {
    throw exception;
  }

  public int[] getBoosterEvent() throws AcnetException {
    throw exception;
  }

  public int getMIEvent(final int pulse) throws AcnetException {
    throw exception;
  }

  public int[] getMIEvent() throws AcnetException {
    throw exception;
  }

  public int getMI15HzCount(final int pulse) throws AcnetException {
    throw exception;
  }

  public int[] getMI15HzCount() throws AcnetException {
    throw exception;
  }

  public long getDelta1F(final int pulse) throws AcnetException {
    throw exception;
  }

  public long[] getDelta1F() throws AcnetException {
    throw exception;
  }

  public int getMIPulse(final int pulse) throws AcnetException {
    throw exception;
  }

  public int[] getMIPulse() throws AcnetException {
    throw exception;
  }

  public int getSCPulse(final int pulse) throws AcnetException {
    throw exception;
  }

  public int[] getSCPulse() throws AcnetException {
    throw exception;
  }

  /**
   * The channel and device overloads ignore their arguments; nothing is range-checked before the
   * throw, so a bad channel still reports the acquisition error rather than
   * NoSuchChannelException.
   */
  public double getReading(final int pulse,
                           final int channel) throws AcnetException {
    throw exception;
  }

  public double[] getReading(final int channel) throws AcnetException {
    throw exception;
  }

  public boolean isError(final int pulse,
                         final int channel) throws AcnetException {
    throw exception;
  }

  public boolean isError(final int channel) throws AcnetException {
    throw exception;
  }

  public double getReading(final String device,
                           final int channel) throws AcnetException {
    throw exception;
  }

  public double[] getReading(final String device) throws AcnetException {
    throw exception;
  }

  public boolean isError(final String device,
                         final int channel) throws AcnetException {
    throw exception;
  }

  public boolean isError(final String device) throws AcnetException {
    throw exception;
  }

  /**
   * Throws instead of answering false, so device membership cannot be tested on a failed reading.
   */
  public boolean containsDevice(final String device) throws AcnetException {
    throw exception;
  }
}
