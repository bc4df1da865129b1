package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.InterfaceKitPhidget;
import com.phidgets.PhidgetException;
import com.phidgets.event.SensorChangeEvent;
import com.phidgets.event.SensorChangeListener;

/**
 * Listener class for InterfaceKit Sensor Change event. Gets called whenever a
 * change in state occurs on an InterfaceKit phidget's AnalogSensor.
 */
public class IFKitSensorChangeListener implements SensorChangeListener {

	private PhidgtClient phidgt = null;

	public IFKitSensorChangeListener(PhidgtClient phidgt) {
		this.phidgt = phidgt;
	}

	/**
	 * When there is a change of state on an AnalogSensor of an InterfaceKit
	 * devices, this method will be called.
	 * 
	 * @param e
	 *            SensorChangeEvent object
	 */
	public void sensorChanged(SensorChangeEvent e) {
		try {
			InterfaceKitPhidget iface = (InterfaceKitPhidget) e.getSource();
			int serialNum = iface.getSerialNumber();
			int my_serial = this.phidgt.getSerialNumber();
			// Sensor events from boards with another serial number are dropped.
			if (my_serial == serialNum) {
				// store the new sensor value in the client

				int index_ = e.getIndex();
				int sensorValue_ = e.getValue();
				// The value is stored under the event's channel index, so the client's array must
				// cover every channel the board reports.
				this.phidgt.setSensorInArray(index_,sensorValue_);
	
			}
		} catch (PhidgetException e1) {
			e1.printStackTrace();

			// A failed serial-number read drops the event. It is reported with the same "Attached"
			// text as attach errors.
			PhidgtClient.pln(e1.getDescription() + "\r\nAttached Phidget error "
					+ e1.getErrorNumber());
		}

	}
}
