/*
 * Base for a corner region that tracks one component, the last one added: InnerLayout stores
 * itself in layout on construction and clears it on dispose, and add registers it with the shared
 * Children map. Subclasses decide where the component goes relative to the main rectangle; an
 * empty corner reports a 0×0 size and a null component.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

public abstract class CornerChildren {
	
	protected static final int SMALL_SPACING = 1;
	
	private final Children allChildren;
	protected Layout layout = null;

	private class InnerLayout extends Layout {

		public InnerLayout(Component parent) {
			super(parent);
			layout = this;
		}
		
		public void dispose() {
			layout = null;
		}
	}

	public CornerChildren(Children allChildren) {
		this.allChildren = allChildren;
	}

	public void add(Component parent) {
		allChildren.add(new InnerLayout(parent));
	}

	public Dimension getPreferredSize() {
		return (layout == null) ? new Dimension(0,  0) : layout.getPreferredSize();
	}
	
	public abstract void setBounds(Rectangle whole);

	public Component getComponent() {
		return (layout == null) ? null : layout.getComponent();
	}
}
