/*
 * Stand-in for com.phidgets.event.AttachListener of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventListener;

public interface AttachListener extends EventListener {
	void attached(AttachEvent e);
}
