package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.InterfaceKitPhidget;
import com.phidgets.PhidgetException;
import com.phidgets.event.DetachEvent;
import com.phidgets.event.DetachListener;

/**
 * Listener class for InterfaceKit Detach event. Gets called whenever an
 * InterfaceKit phidget is detached from the host.
 */
public class IFKitDetachListener implements DetachListener {

	/**
	 * These fields only hold the detached device's values for the printout below.
	 */
	private String deviceName;
	private int serialNumber;
	private int deviceVersion;
	private int numDigiIn;
	private int numDigiOut;
	private int numSensor;
	private PhidgtClient phidgt = null;

	public IFKitDetachListener(PhidgtClient phidgt) {
		this.phidgt = phidgt;
	}

	/**
	 * When an InterfaceKit device is detached, this method will be called.
	 * 
	 * @param e
	 *            DetachEvent object
	 */
	public void detached(DetachEvent e) {

		try {
			InterfaceKitPhidget iface = (InterfaceKitPhidget) e.getSource();
			int serialNum = iface.getSerialNumber();
			int my_serial = this.phidgt.getSerialNumber();
			// Detach events from boards with another serial number are ignored.
			if (my_serial == serialNum) {
				// update attachedFlag
				this.phidgt.setAttached(false);
				PhidgtClient.pln("USB with serialnumber=" +my_serial + " is just detached");
				// Get the values of the detached device and display them
				deviceName = iface.getDeviceName();
				int detachedSerial = iface.getSerialNumber();
				deviceVersion = iface.getDeviceVersion();
				numDigiIn = iface.getInputCount();
				numDigiOut = iface.getOutputCount();
				numSensor = iface.getSensorCount();
				PhidgtClient.pln(Boolean.toString(iface.isAttached()));
				PhidgtClient.pln("deviceName=" + deviceName);
				PhidgtClient.pln("serialNumber = " + detachedSerial);
				PhidgtClient.pln("deviceVersion = " + deviceVersion);
				PhidgtClient.pln("numDigiIn = " + numDigiIn);
				PhidgtClient.pln("numDigiOut = " + numDigiOut);
				PhidgtClient.pln("numSensor = " + numSensor);
				PhidgtClient.pln("ratiometric = " + iface.getRatiometric());
			}
		} catch (PhidgetException ex) {
			// A failing query cuts the printout short, but the attached flag has already been
			// cleared.
			ex.printStackTrace();
			PhidgtClient.pln(ex.getDescription() 
					+ "\r\nDetached Phidget error " + ex.getErrorNumber());
		}
	}
}
