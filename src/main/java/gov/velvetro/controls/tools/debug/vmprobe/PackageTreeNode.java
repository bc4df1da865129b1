/*
 * A sorted tree node for a package name that always reports itself as a branch, even before it has
 * children.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

class PackageTreeNode extends SortedTreeNode {
	
	private static final long serialVersionUID = 1L;

	// CTOR
	public PackageTreeNode(String nodeText) {
		super(nodeText);	
	}

	public boolean isLeaf() {return false;}
	
}
