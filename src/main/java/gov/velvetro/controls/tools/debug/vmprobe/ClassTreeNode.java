/*
 * A sorted tree node that displays the given name and carries the reference type as its user
 * object.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ReferenceType;

class ClassTreeNode extends SortedTreeNode {
	private static final long serialVersionUID = 1L;

	// CTOR
	public ClassTreeNode(ReferenceType referenceType, String name) {
		super(name);
		setUserObject(referenceType);
	}
	
}
