package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.InterfaceKitPhidget;
import com.phidgets.PhidgetException;
import com.phidgets.event.AttachEvent;
import com.phidgets.event.AttachListener;

/**
 * Listener class for InterfaceKit Attach event. Gets called whenever an
 * InterfaceKit phidget is attached to the host.
 */
public class IFKitAttachListener implements AttachListener {

	/**
	 * These fields only hold the last matching device's values for the printout below.
	 */
	private String deviceName;
	private int deviceVersion;
	private int numDigiIn;
	private int numDigiOut;
	private int numSensor;
	private PhidgtClient phidgt = null;

	/**
	 * Class constructor.
	 */

	public IFKitAttachListener(PhidgtClient phidgt) {
		this.phidgt = phidgt;
	}

	/**
	 * When an InterfaceKit device is attached, this method will be called.
	 * 
	 * @param e
	 *            AttachEvent object
	 */
	public void attached(AttachEvent e) {

		try {
			InterfaceKitPhidget iface = (InterfaceKitPhidget) e.getSource();
			int serialNum = iface.getSerialNumber();
			int my_serial = this.phidgt.getSerialNumber();
			// Attach events from boards with another serial number are ignored.
			if (my_serial == serialNum) {
				// update attachedFlag
				this.phidgt.setAttached(true);
				PhidgtClient.pln("USB with serialnumber="+my_serial+" is just attached");
				// Get the values of the attached device and display them
				deviceName = iface.getDeviceName();
				deviceVersion = iface.getDeviceVersion();
				numDigiIn = iface.getInputCount();
				numDigiOut = iface.getOutputCount();
				numSensor = iface.getSensorCount();
				PhidgtClient.pln("deviceLabel="+iface.getDeviceLabel());
				PhidgtClient.pln("deviceID="+iface.getDeviceID());
				PhidgtClient.pln("deviceType=" + iface.getDeviceType());
				PhidgtClient.pln("deviceName=" + deviceName);
				PhidgtClient.pln("deviceVersion = " + deviceVersion);
				PhidgtClient.pln("serialNumber = " + serialNum);
				PhidgtClient.pln("numDigiIn = " + numDigiIn);
				PhidgtClient.pln("numDigiOut = " + numDigiOut);
				PhidgtClient.pln("numSensor = " + numSensor);
				PhidgtClient.pln("ratiometric = " + iface.getRatiometric());
				PhidgtClient.pln(Boolean.toString(iface.isAttached()));

				// Set ratiometric to true
				iface.setRatiometric(true);
				PhidgtClient.pln("Enforce ratiometric = " + iface.getRatiometric());

				// set the trigger of all sensor channels
				if (iface.getSensorCount() > 0) {
					for (int i = 0; i < iface.getSensorCount(); i++) {
						try {
							// Every channel gets the same trigger, taken from element 6 of the
							// client's address, so that array needs at least 7 elements. A failure
							// on one channel is printed and the loop goes on.
							iface.setSensorChangeTrigger(i, phidgt.getAddress()[6]);
							PhidgtClient.pln("enforce chgTrigger[" + i + "]="
									+ iface.getSensorChangeTrigger(i));
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}

			}
		} catch (PhidgetException ex) {
			ex.printStackTrace();
			PhidgtClient.pln(ex.getDescription()+ "\r\nAttached Phidget error "
					+ ex.getErrorNumber());
		}
	}

}
