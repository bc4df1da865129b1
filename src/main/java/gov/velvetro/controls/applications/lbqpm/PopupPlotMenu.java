/*
 * Popup menu with four fixed plot-choice labels; no listeners are attached here.
 */
package gov.velvetro.controls.applications.lbqpm;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupPlotMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public PopupPlotMenu() {
		add(new JMenuItem("EVENT/STATUS/CONTROL"));
		add(new JMenuItem("Cell Voltages"));
		add(new JMenuItem("Cell Resistive Voltages"));
		add(new JMenuItem("Current"));
	}
}
