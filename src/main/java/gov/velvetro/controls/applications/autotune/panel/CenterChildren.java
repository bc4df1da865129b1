/*
 * Tracks the component of the centre region: InnerLayout stores itself in layout when built and
 * clears it on dispose, and add registers that wrapper with the shared Children map. The region
 * fills whatever rectangle it is given and reports DisplayPanel.PREFERRED_SIZE while empty.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

public class CenterChildren {
	
	private final Children allChildren;
	private Layout layout = null;

	private class InnerLayout extends Layout {

		public InnerLayout(Component parent) {
			super(parent);
			layout = this;
		}
		
		public void dispose() {
			layout = null;
		}
	}

	public CenterChildren(Children allChildren) {
		this.allChildren = allChildren;
	}

	public void add(Component parent) {
		allChildren.add(new InnerLayout(parent));
	}

	public Dimension getPreferredSize() {
		return (layout == null) ? DisplayPanel.PREFERRED_SIZE : layout.getPreferredSize();
	}
	
	public void setBounds(Rectangle whole) {
		if (layout != null) {
			layout.setBounds(whole);
		}
	}

	public DisplayPanel getComponent() {
		// The cast requires the centre component to be a DisplayPanel.
		return layout == null ? null : (DisplayPanel)layout.getComponent();
	}
}
