/*
 * Shows a small undecorated, non-resizable window listing either each device with its plot symbol
 * (through SymbolPanel) or the colors (through ColorsPanel). Both show methods add the panel,
 * pack, size the window from the panel's font, place it beside the stored point, make it visible,
 * and only then call the panel's display, which for SymbolPanel draws into an image sized from the
 * panel's current size.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.border.BevelBorder;

/**
 * Undecorated window showing the plot symbols or colors.
 */
public class SymbolDialog extends JFrame implements FTPConstants {
	
	private static final long serialVersionUID = 1L;
	 FontMetrics fm;
	 Dimension d;
	 Point point;

	/**
	 * Creates a new SymbolDialog object.
	 *
	 * @param  point
	 */
	public SymbolDialog(Point point) {
		// Tracing runs only when ClassBugs reports it is on, and the point is passed as its string
		// form.
		if (ClassBugs.isClassBugs()){
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = new String(point.toString());
			ClassBugs.printTrace(this.getClass(), "SymbolDialog");
		}
		this.point = point;
		init();
	}

	public void init() {
		setResizable(false);
		setUndecorated(true);
		this.addWindowListener(new WindowAdapter() {
				public void windowIconified(WindowEvent e) {
				}

				public void windowDeiconified(WindowEvent e) {
				}
			});
	}

	/**
	 * Shows the symbol of each device.
	 *
	 * @param  names
	 * @param  chans
	 * @param  sy
	 */
	public void showSymbols(Vector<String> names, int chans, Color sy[]) {
		if (ClassBugs.isClassBugs()){
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = names;
			ClassBugs.printTrace(this.getClass(), "showSymbols");
		}
		SymbolPanel symbolPanel = new SymbolPanel();
		symbolPanel.setBackground(Color.black);
		symbolPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		getContentPane().add(symbolPanel);
		pack();
		fm = symbolPanel.getFontMetrics(symbolPanel.getFont());
		// Each row is font height plus descent, with five rows added to the channel count; for
		// example height 15, descent 3 and 4 channels give 18 * 9 = 162 pixels.
		setSize(130, (fm.getHeight() + fm.getDescent()) * (chans + 5));
		setLocation(point);
		setVisible(true);
		symbolPanel.display(names, chans, sy);
	}// END of Symbols

	/**
	 * Moves the window 130 pixels left of the point, the width set in showSymbols, so its right
	 * edge lines up with point.x.
	 */
	public void setLocation(Point point) {
		super.setLocation(point.x - 130, point.y);
	}

	public void showColors() {
		if (ClassBugs.isClassBugs())
			ClassBugs.printTrace(this.getClass(), "showColors");
		setTitle ("Colors");
		ColorsPanel colorsPanel = new ColorsPanel();
		colorsPanel.setBackground(Color.black);
		colorsPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		getContentPane().add(colorsPanel);
		pack();
		fm = colorsPanel.getFontMetrics(colorsPanel.getFont());
		setSize(120, (fm.getHeight() + fm.getDescent()) * (colors.length + 5));
		// This calls the two-int setLocation, so the override above does not apply; the 120-pixel
		// shift matches this window's width, and the window sits 50 pixels lower.
		setLocation(point.x - 120, point.y  + 50);
		setVisible(true);
		colorsPanel.display();
	}// END showColors
}// END of class
