package gov.velvetro.controls.tools.debug.vmprobe;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer of the VMProbe tree: nodes that render themselves (threads, stack frames) do so, the
 * others get the default look.
 */
class InternalTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value instanceof TreeCellRenderer) {
			return ((TreeCellRenderer)value).getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}
