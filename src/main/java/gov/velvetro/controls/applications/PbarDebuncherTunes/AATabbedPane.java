/*
 * Tabbed pane that turns on shape and text anti-aliasing on the paint graphics, then lets
 * JTabbedPane draw as usual.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTabbedPane;

/**
 * JTabbedPane that draws its tab titles anti-aliased.
 */
public class AATabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public AATabbedPane() {
		super();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The cast assumes a Graphics2D; any other Graphics would throw ClassCastException here.
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintComponent(g2);
	}
}
