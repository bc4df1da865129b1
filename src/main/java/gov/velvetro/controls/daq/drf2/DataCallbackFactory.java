/*
 * Chooses which DaqDataCallback wrapper adapts a DataCallback to a DRF2 request, based on the
 * request's property and, for alarm properties, on the callback's class name; each wrapper also
 * receives the request's field.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Property;

// factory to create data callbacks for DRF2 requests

public final class DataCallbackFactory {
	private DataCallbackFactory() {}
    
	/**
	 * A null request or callback throws NullPointerException, and a property not handled by the
	 * switch throws IllegalArgumentException; CONTROL shares the setting wrapper.
	 */
	static public DaqDataCallback createDataCallback(DiscreteRequest dr, DataCallback cb) throws IllegalArgumentException {
	    Property hint;
	    
	    if( dr == null )
	        throw new NullPointerException();
	    
	    if( cb == null )
	        throw new NullPointerException();

	    hint = dr.getProperty();
	    
	    switch( hint ) {
	        case READING:
	            return new ReadingCallbackWrapper(cb, dr.getField());
	        case SETTING:
	            return new SettingCallbackWrapper(cb, dr.getField());
	        case CONTROL:
	            return new SettingCallbackWrapper(cb, dr.getField()); 
	        case STATUS:
	            return new StatusCallbackWrapper(cb, dr.getField());
	        case ANALOG:
	            // A class's toString begins with "class ", so any class name containing "Setting"
	            // gives an index above zero; for example, a.b.AlarmSettingHandler selects the
	            // setting wrapper instead of the alarm wrapper.
	            if( cb.getClass().toString().indexOf("Setting") > 0 )
	                return new SettingCallbackWrapper(cb, dr.getField());
	            else
	                return new AnalogAlarmCallbackWrapper(cb, dr.getField());
	        case DIGITAL:
	            if( cb.getClass().toString().indexOf("Setting") > 0 )
	                return new SettingCallbackWrapper(cb, dr.getField());
	            else
	                return new DigitalAlarmCallbackWrapper(cb, dr.getField());
	    }

	    throw new IllegalArgumentException("Unsupported data request: "+dr);
	}
}
