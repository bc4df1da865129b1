/*
 * Stand-in for com.centralnexus.input.Joystick of a joystick input library (not served by any
 * registry). There is no joystick driver here: createInstance() reports that no joystick is found.
 */
package com.centralnexus.input;

import java.io.IOException;

public abstract class Joystick {
	/** The first joystick of this machine; there is none, so this always throws. */
	public static Joystick createInstance() throws IOException {
		throw new IOException("No joystick found (no joystick driver installed)");
	}

	public abstract void poll();

	/** Milliseconds between the polls that notify the listeners. */
	public abstract void setPollInterval(int milliseconds);

	/** Axis values closer to the centre than this count as centred. */
	public abstract void setDeadZone(double deadZone);

	public abstract void addJoystickListener(JoystickListener listener);

	public abstract float getX();

	public abstract float getY();

	/** The pressed buttons as bits: 1 for button 1, 2 for button 2, 4 for button 3, ... */
	public abstract int getButtons();
}
