/*
 * Keeps every laid-out component's Layout keyed by its component, plus six named region groups
 * that register their layouts here through add. setBounds and cachePreferredSize forward to each
 * registered layout in HashMap order.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class Children {

	private final Map<Component, Layout> map = new HashMap<Component, Layout>();
	public final CenterChildren center = new CenterChildren(this);
	public final LowerAxisChildren lowerAxis = new LowerAxisChildren(this);
	public final LeftAxisChildren leftAxis = new LeftAxisChildren(this);
	public final RightAxisChildren rightAxis = new RightAxisChildren(this);
	public final CornerChildren topRight = new TopRightCornerChildren(this);
	public final CornerChildren bottomRight = new BottomRightCornerChildren(this);

	public void add(Layout layout) {
		map.put(layout.getComponent(), layout);
	}

	public void remove(Component parent) {
		// Removing a component that was never added throws NullPointerException, because
		// map.remove returns null; for region layouts, dispose clears the region's reference.
		map.remove(parent).dispose();
	}
	
	public void setBounds() {
		for (Layout layout : map.values()) {
			layout.setBounds();
		}
	}
	
	public void cachePreferredSize() {
		for (Layout layout : map.values()) {
			layout.cachePreferredSize();
		}
	}
}
