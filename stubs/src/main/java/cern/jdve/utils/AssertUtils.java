/*
 * Stand-in for cern.jdve.utils.AssertUtils of the JDVE charting library (not served by any registry).
 * Argument checks that throw IllegalArgumentException.
 */
package cern.jdve.utils;

import java.awt.event.MouseEvent;

public final class AssertUtils {
	private AssertUtils() {
	}

	public static void notNull(String name, Object value) {
		if (value == null)
			throw new IllegalArgumentException(name + " must not be null");
	}

	public static void gtEqThanZero(String name, int value) {
		if (value < 0)
			throw new IllegalArgumentException(name + " must be >= 0");
	}

	public static void isMouseButton(int button) {
		if (button != MouseEvent.BUTTON1 && button != MouseEvent.BUTTON2 && button != MouseEvent.BUTTON3)
			throw new IllegalArgumentException("Not a mouse button: " + button);
	}
}
