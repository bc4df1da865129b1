package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class ArrowComponent extends ComponentBase {

	public String elements = "";
	public int width = 0;
	public int height = 0;

	public ArrowComponent(String identity, int x, int y, String elements, int[] angleTimes, AbstractAction listener) {

		super(identity, x, y, angleTimes, listener);
		this.elements = elements;

		// Width is one tick wide; height scales with angleTimes[1].

		width = mapTickToPixel(1, 1)[0]; height = 10 * angleTimes[1];
		setBounds();
	}	


	public void draw(Graphics g, int x, int y) {

		// Draw Arrow starting at bottom and up...

		drawUpArrow(g, x, y + height, hasFocus, color);

		isModified = false;
	}

	// Second draw assumes default locations for shape...

	public void draw(Graphics g) {

		if (g == null) return;
		draw(g, xStart, yStart);
	}

	/*
	 * Method to handle events for the mouseEntered event
	 * for panel.
	 *
	 * @param event  mouseEvent
	 */
	public void entered(MouseEvent event) {

		// Report the hovered position to the listener...

		hasFocus = true;
		// The listener receives "Entered:<id>:<elements>:<x>".
		action("Entered:" + id + ":" + elements + ":" + event.getX());

	}

	/**
	 * Method to handle events for the mouseReleased event
	 * for panel.
	 *
	 * @param dx  int
	 * @param dy  int
	 */
	public void released(int dx, int dy) {

		if (isAnyDragged) {

			if (isDragged) {

				int[] xy = align(xStart + dx, yStart + dy);

				xStart = xy[0];
				yStart = xy[1];

				setLocation(xStart, yStart);

			} else if (isResized) {

				// Width is unchanged when the aligned x equals xStart, and never less than 2.
				// Height follows the same rule.
				int[] xy = align(xStart + dx, yStart + dy); width = (Math.max((xy[0] == xStart) ? width : xy[0] - xStart, 2));

				height = (Math.max((xy[1] == yStart) ? height : xy[1] - yStart, 2));
				setBounds(xStart, yStart, width, height);
			}
		}
	}


	/*
	 * Method to handle events for the mousePressed event.
	 *
	 * @param event  mouseEvent
	 */
	public void pressed(MouseEvent event) {

		int x = event.getX(); int y = event.getY();

		if (!isDragged && !isResized) {

			// A press within the last 20% of the width or height (at least 2 px) resizes. With
			// width 50, x > 40 resizes and anything else drags.
			int dragLimitX = (int) Math.max(((float) width) * 0.20, 2); int dragLimitY = (int) Math.max(((float) height) * 0.20, 2);
			if ((width - x) >= dragLimitX && (height - y) >= dragLimitY) isDragged = true; else isResized = true;
		}
	}

	// Copy the base state and size from an existing rectangle...

	public void copy(RectangleComponent component) {

		// Copies the base state first, then the rectangle's width and height.
		copy((ComponentBase) component); width = component.width; height = component.height;
	}


	public void setBounds() {

		setBounds(xStart, yStart, width, height);
		if (!"".equals(tip)) setToolTipText(tip);

		isModified = true;
	}
}
