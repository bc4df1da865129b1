package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Dimension;
import java.awt.Rectangle;

public class TopRightCornerChildren extends CornerChildren {
	
	public TopRightCornerChildren(Children allChildren) {
		super(allChildren);
	}

	/**
	 * Aligned to the right edge of whole at preferred size, SMALL_SPACING above its top.
	 */
	public void setBounds(Rectangle whole) {
		if (layout != null) {
			Dimension size = layout.getPreferredSize();
			layout.setBounds(new Rectangle(whole.x + whole.width - size.width, whole.y - SMALL_SPACING - size.height, size.width, size.height));
		}
	}
}
