/*
 * Fixed "Threads" tree node that always shows as expandable, even without children.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

class ThreadListTreeNode extends SortedTreeNode {
	private static final long serialVersionUID = 1L;

	public ThreadListTreeNode() {
		super("Threads");
	}

	public boolean isLeaf() {
		return false;
	}
}
