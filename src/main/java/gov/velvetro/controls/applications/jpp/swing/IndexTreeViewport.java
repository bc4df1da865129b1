/*
 * Keeps the view's x position at 0 whatever position is requested, so the tree scrolls only
 * vertically, for instance during scrollPathToVisible.
 */
package gov.velvetro.controls.applications.jpp.swing;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JViewport;

public class IndexTreeViewport extends JViewport {
	private static final long serialVersionUID = 1L;

	public IndexTreeViewport(Component view) {
		super();
		setView(view);
	}
	
	@Override
	public void setViewPosition(Point p) {
		super.setViewPosition(new Point(0, p.y));
	}
}
