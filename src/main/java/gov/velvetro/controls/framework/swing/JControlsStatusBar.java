/*
 * A horizontal status bar with a one pixel line along its top that draws a one pixel vertical
 * divider between its items.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class JControlsStatusBar extends JPanel {
	//--
	static public final int FIXED_HEIGHT = 16;
	//--
	// Private statics
	private static Border BORDER	= new MatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.shadow"));
	private static Border SEPARATOR	= new MatteBorder(0, 1, 0, 0, UIManager.getColor("Separator.shadow"));
	//--
	public JControlsStatusBar() {
		super();
		setBorder(BORDER);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	}
	//--
	public Component add(Component c) {
		// A divider goes in only before the second and later items, so three adds give item,
		// divider, item, divider, item; the 999 height cap lets it stretch to the row's height.
		Box separator = Box.createVerticalBox();
		if (getComponentCount() != 0) {
			separator.setBorder(SEPARATOR);
			separator.setMaximumSize(new Dimension(1, 999));
			super.add(separator);
		}
		return super.add(c);
	}
	//--
}
