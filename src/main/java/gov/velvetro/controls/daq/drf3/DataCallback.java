package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.service.proto.DAQData;

/**
 * Interface that should be implemented by user callbacks. Example:
 * 
 * <code>
 * DataCallback callback = new DataCallback() {
 *   public void dataChanged( final Reply data ) {
 *     if( data.getClass().equals( DoubleSample.class ) ) {
 *       // Work with a scalar:
 *     } else if( data.getClass().equals( BinarySample.class ) ) {
 *       // Work with the binary array:
 *     }
 *   }
 * };
 * </code>
 */
public interface DataCallback {
  /**
   * Callback that is executed whenever the data changes. Note that the incoming
   * data is of base class type <b>Reply</b>, so its class or instance of needs to
   * be determined in order to properly cast the reply to its subclass type and
   * retrieve the data. For example, the incoming data packet may be of type
   * <b>BasicStatusSample</b>. In this case, data should be casted to that type
   * and the <b>value</b> member, which is also a class, retrieved.
   * 
   * <code>
   * public void dataChanged(final Reply samp) {
   *     if( samp instanceof BasicStatusSample) {
   *         BasicStatusSample sample = (BasicStatusSample)samp;
   *         sample.value.on;
   *         sample.value.positive;  etc
   *     }
   * }
   * 
   * </code>
   *
   * In case of an error condition, an <b>ErrorSample</b> packet is sent which
   * contains an int <b>errorNumber</b> and <b>facilityCode</b> element. <br>
   * For the error codes, see the {@link AcnetError} class.
   *
   * @param samp The incoming data packet which is a <b>Reply</b> subclass type.
   */
  void dataChanged(DAQData.Reply samp);
}
