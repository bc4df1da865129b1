/*
 * Stand-in for com.phidgets.event.SensorChangeListener of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventListener;

public interface SensorChangeListener extends EventListener {
	void sensorChanged(SensorChangeEvent e);
}
