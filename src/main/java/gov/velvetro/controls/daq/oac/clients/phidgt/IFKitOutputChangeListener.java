package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.event.OutputChangeEvent;
import com.phidgets.event.OutputChangeListener;

/**
 * Listener class for InterfaceKit Output Change event. Gets called whenever a
 * change in state occurs on an InterfaceKit phidget's DigitalOutput.
 */
public class IFKitOutputChangeListener implements OutputChangeListener {
	// Last known digital output states
	private boolean[] digiOutArray = new boolean[8];

	/**
	 * Class constructor.
	 */
	public IFKitOutputChangeListener() {
	}

	/**
	 * When there is a change of state on a DigitalOutput of an InterfaceKit
	 * devices, this method will be called.
	 * 
	 * @param e
	 *            OutputChangeEvent object
	 */
	public void outputChanged(OutputChangeEvent e) {

		// The index must be 0 to 7. A higher index throws ArrayIndexOutOfBoundsException out of
		// this listener.
		int index = e.getIndex();
		// remember the new state of this digital output
		digiOutArray[index] = e.getState();
	}
}
