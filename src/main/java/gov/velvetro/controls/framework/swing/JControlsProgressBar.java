/*
 * A 0 to 100 progress bar that is set and read as text, so it can be driven like a label.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class JControlsProgressBar extends JProgressBar {
	//--
	// Private statics
	private static Border	BORDER = new EmptyBorder(1, 1, 1, 1);
	//--
	public JControlsProgressBar() {
		super(SwingConstants.HORIZONTAL, 0, 100);
		setValue(0);
		setBorderPainted(false);
		setBorder(BORDER);
		setMaximumSize(new Dimension(9999, 9999));
		setMinimumSize(new Dimension(0, 0));
	}
	//--
	public void setText(String text) {
		try {
			// Out of range numbers are clamped, e.g. 150 becomes 100 and -5 becomes 0; text that
			// is not a number, or null, is ignored and the value stays as it was.
			int intValue = Integer.parseInt(text);
			if (intValue < 0)
				intValue = 0;
			else if (intValue > 100)
				intValue = 100;
			setValue(intValue);
		} catch (Exception e) {}
	}
	//--
	public String getText() {
		return Integer.toString(getValue());
	}
	//--
	public void setWidth(int iWidth) {
		// Minimum, maximum and preferred all get the same size, so layouts cannot stretch it; the
		// height is always 16.
		Dimension newSize = new Dimension(iWidth, 16);
		setMaximumSize(newSize);
		setMinimumSize(newSize);
		setPreferredSize(newSize);
		validate();
	}
}
