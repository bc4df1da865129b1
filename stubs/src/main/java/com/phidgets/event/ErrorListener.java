/*
 * Stand-in for com.phidgets.event.ErrorListener of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
	void error(ErrorEvent e);
}
