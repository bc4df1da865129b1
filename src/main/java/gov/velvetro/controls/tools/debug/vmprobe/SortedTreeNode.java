/*
 * A tree node that keeps its children ordered by their display text, compared without regard to
 * case.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class SortedTreeNode extends DefaultMutableTreeNode implements Comparable {
	private static final long serialVersionUID = 1L;
	String nodeText;
	
	public SortedTreeNode(String nodeText) {
		this.nodeText = nodeText;
	}
	
	// returns the insert position, or a negative value if a duplicate was not inserted
	@SuppressWarnings("unchecked")
	public int sortedInsert(SortedTreeNode node,boolean allowDups) {
		int loc;
		if (children == null) {
			children = new Vector();
		}
		// Children must already be in order, which holds when they are added only here.
		// binarySearch returns -(insertion point)-1 on a miss, so -3 means insert at 2. If a
		// duplicate is found at 1 and duplicates are refused, the result is -2.
		loc = Collections.binarySearch((Vector) children, node);
		if (loc < 0) { 
			loc = -(loc+1);
			insert(node,loc);
		} else {
			if (allowDups) {
				insert(node,loc);
			} else {
				loc = -(loc+1);
			}
		}
		return loc;
	}
	
	public String toString() {
		return nodeText;
	}

	public int compareTo(Object o) {
		return toString().compareToIgnoreCase(o.toString());
	}
}
