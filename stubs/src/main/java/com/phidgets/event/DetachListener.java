/*
 * Stand-in for com.phidgets.event.DetachListener of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventListener;

public interface DetachListener extends EventListener {
	void detached(DetachEvent e);
}
