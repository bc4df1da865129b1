/*
 * Builds the DataSetter for a discrete request by its property: analog alarm, control, digital
 * alarm or setting. Each setter is given the device and the request's field.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

public final class SetterFactory {


	public static DataSetter createSetter(DiscreteRequest request, AcceleratorDevice dev) {

		// Both arguments are required; a null in either throws NullPointerException before the
		// property is read.
		if(request == null || dev == null)
			throw new NullPointerException();

		DataSetter setter = null;

		switch(request.getProperty()) {
		case ANALOG:
			setter = new AnalogAlarmSetter(dev, request.getField());
			break;
		case CONTROL:
			setter = new ControlSetter(dev, request.getField());
			break;
		case DIGITAL:
			setter = new DigitalAlarmSetter(dev, request.getField());
			break;
		case SETTING:
			setter = new SettingSetter(dev, request.getField());
			break;
		// Any other property throws IllegalArgumentException naming the request, so no setter is
		// returned for it.
		default:
			throw new IllegalArgumentException("Unsupported data request: " +
					request);
		}

		return setter;
	}





	// ------------------------------------------------------------------------
	// construction
	private SetterFactory() {		
	}


}
