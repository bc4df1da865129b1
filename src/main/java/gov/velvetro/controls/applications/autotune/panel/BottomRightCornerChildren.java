/*
 * Places the bottom-right corner component at its preferred size, right-aligned with the given
 * rectangle and SMALL_SPACING pixels below its bottom edge.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Dimension;
import java.awt.Rectangle;

public class BottomRightCornerChildren extends CornerChildren {
	
	public BottomRightCornerChildren(Children allChildren) {
		super(allChildren);
	}

	public void setBounds(Rectangle whole) {
		if (layout != null) {
			Dimension size = layout.getPreferredSize();
			layout.setBounds(new Rectangle(whole.x + whole.width - size.width, whole.y + whole.height + SMALL_SPACING, size.width, size.height));
		}
	}
}
