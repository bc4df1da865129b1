package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.tools.drf3.DiscreteRequest;

/**
 * This factory can be used to produce the {@link DaqDataCallback} object from incoming 
 * {@link DataCallback} and {@link DiscreteRequest} objects.
 *
 * Example usage:
 *
 * <code>
 * DataCallback callback = new DataCallback() {
 *     public void dataChanged( final Reply data ) {
 *         // Handle the data:
 *     }
 * };
 * 
 * DiscreteRequest request = new DiscreteRequest(...);  
 * 
 * DaqDataCallback delegate = DataCallbackFactory.createDataCallback( request, callback );
 * 
 * </code>
 *
 */
public final class DataCallbackFactory {
  // ----- constructors --------------------------------------------------------

  private DataCallbackFactory() {}

  // ----- public static methods -----------------------------------------------

  /**
   * Returns the {@link DaqDataCallback} based on the incoming {@link DataCallback} 
   * and its {@link DiscreteRequest}.
   * 
   * @throws IllegalArgumentException  thrown if the property of the request is not supported
   * @throws NullPointerException thrown if either argument is null
   */
  public static DaqDataCallback createDataCallback(
      DiscreteRequest request, DataCallback delegate)
    throws IllegalArgumentException {
    
    // Both checks run before the request is parsed, so null input fails with NullPointerException
    // and not inside AcnetRequest.
    if (request == null) {
      throw new NullPointerException();
    }
    
    if (delegate == null) {
      throw new NullPointerException();
    }
    
    final AcnetRequest acnetRequest = new AcnetRequest(request);
    
    // The property alone picks the wrapper; the field is passed through unchanged.
    switch (acnetRequest.getProperty()) {
    case READING:
      return new ReadingCallbackWrapper(delegate, acnetRequest.getField());

    case SETTING:
      return new SettingCallbackWrapper(delegate, acnetRequest.getField());
    
    // Control requests reuse the setting wrapper.
    case CONTROL:
      return new SettingCallbackWrapper(delegate, acnetRequest.getField());
    
    case STATUS:
      return new StatusCallbackWrapper(delegate, acnetRequest.getField());
    
    case ANALOG:
      // A delegate whose class name contains "Setting" receives setting data.
      if (delegate.getClass().toString().indexOf("Setting") > 0) {
        return new SettingCallbackWrapper(delegate, acnetRequest.getField());
      }
      return new AnalogAlarmCallbackWrapper(delegate, acnetRequest.getField());

    case DIGITAL:
      // A delegate whose class name contains "Setting" receives setting data.
      if (delegate.getClass().toString().indexOf("Setting") > 0) {
        return new SettingCallbackWrapper(delegate, acnetRequest.getField());
      } 
      return new DigitalAlarmCallbackWrapper(delegate, acnetRequest.getField());

    default:
      // Properties such as DESCRIPTION have no wrapper and are rejected.
      throw new IllegalArgumentException("Unsupported data request: " + request);
    }
  }
}
