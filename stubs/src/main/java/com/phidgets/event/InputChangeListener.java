/*
 * Stand-in for com.phidgets.event.InputChangeListener of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventListener;

public interface InputChangeListener extends EventListener {
	void inputChanged(InputChangeEvent e);
}
