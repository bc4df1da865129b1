/*
 * Stand-in for com.centralnexus.input.JoystickListener of a joystick input library (not served by
 * any registry): told of axis and button changes of a joystick.
 */
package com.centralnexus.input;

import java.util.EventListener;

public interface JoystickListener extends EventListener {
	void joystickAxisChanged(Joystick j);

	void joystickButtonChanged(Joystick j);
}
