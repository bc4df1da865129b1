/*
 * A padded status bar label that can be aligned by name and pinned to a fixed width.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

// Label suited to a status bar that honors fixed widths.

public class JControlsStatusItem extends JLabel {
	//--
	// Private statics
	private static Border BORDER = new EmptyBorder(1, 6, 1, 6);
	//--
	public JControlsStatusItem() {
		super();
		setBorder(BORDER);
		setHorizontalAlignment(JLabel.LEFT);
		setMaximumSize(new Dimension(9999, 9999));
		setMinimumSize(new Dimension(0, 0));
	}
	//--
	public void setAlignment(String alignmentType) {
		// Matching ignores case, so Right and RIGHT both work; any other word leaves the alignment
		// unchanged.
		if (alignmentType.compareToIgnoreCase("left") == 0)
			setHorizontalAlignment(SwingConstants.LEFT);
		else if (alignmentType.compareToIgnoreCase("right") == 0)
			setHorizontalAlignment(SwingConstants.RIGHT);
		else if (alignmentType.compareToIgnoreCase("center") == 0)
			setHorizontalAlignment(SwingConstants.CENTER);
	}
	//--
	public void setWidth(int iWidth) {
		// Minimum, maximum and preferred get the same size, so a BoxLayout row keeps it exactly
		// iWidth pixels wide and 16 high.
		Dimension newSize = new Dimension(iWidth, 16);
		setMaximumSize(newSize);
		setMinimumSize(newSize);
		setPreferredSize(newSize);
		validate();
	}
}
