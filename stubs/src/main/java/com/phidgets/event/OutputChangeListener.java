/*
 * Stand-in for com.phidgets.event.OutputChangeListener of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventListener;

public interface OutputChangeListener extends EventListener {
	void outputChanged(OutputChangeEvent e);
}
