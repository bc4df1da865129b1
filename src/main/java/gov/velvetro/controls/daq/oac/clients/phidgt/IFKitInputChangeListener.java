package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.event.InputChangeEvent;
import com.phidgets.event.InputChangeListener;

/**
 * Listener class for InterfaceKit Input Change event. Gets called whenever a
 * change in state occurs on an InterfaceKit phidget's DigitalInput.
 */
public class IFKitInputChangeListener implements InputChangeListener {
	// Last known digital input states
	private boolean[] digiInArray = new boolean[8];

	/**
	 * Class constructor
	 */
	public IFKitInputChangeListener() {
	}

	/**
	 * When there is a change of state on a DigitalInput of an InterfaceKit
	 * devices, this method will be called.
	 * 
	 * @param e
	 *            InputChangeEvent object
	 */
	public void inputChanged(InputChangeEvent e) {
		// The index must be 0 to 7. A higher index throws ArrayIndexOutOfBoundsException out of
		// this listener.
		int index = e.getIndex();
		// remember the new state of this digital input
		digiInArray[index] = e.getState();
	}
}
