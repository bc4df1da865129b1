/*
 * A leaf tree node for one stack frame that also renders itself. The constructor reads the frame's
 * location, method name, source file name and native flag once. The renderer builds its label from
 * these cached values on a single DefaultTreeCellRenderer shared by all nodes.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.StackFrame;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class StackFrameTreeNode extends DefaultMutableTreeNode implements TreeCellRenderer {
	private static final long serialVersionUID = 1L;
	StackFrame stackFrame;
	Location location;
	Method method;
	String methodName;
	String sourceName;
	boolean isNative;
	static DefaultTreeCellRenderer treeCellRenderer = new DefaultTreeCellRenderer();
	
	// CTOR
	public StackFrameTreeNode(StackFrame stackFrame) {
		super(stackFrame);
		this.stackFrame = stackFrame; 
		location = stackFrame.location(); 
		method = location.method();
		methodName = method.name();
		try {
			// A missing source name is stored as null and logged, and rendering then leaves the
			// parentheses empty.
			sourceName = location.sourceName();
		} catch (AbsentInformationException e) {
			sourceName = null;
			System.out.println("StackFrameTreeNode: " + e.getMessage());
		}
		isNative = method.isNative();
	}
	
	// overrides DefaultMutableTreeNode
	public boolean isLeaf() {return true;}
	
	// used for JTree rendering
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		treeCellRenderer.getTreeCellRendererComponent(tree, null, sel, expanded, leaf, row, hasFocus);
		// A Java frame reads like "run (Foo.java@#42)". A native frame without a source reads
		// "read[Native] ()" in light grey, or dark grey when selected.
		StringBuffer sb = new StringBuffer(methodName);
		if (isNative) {
			treeCellRenderer.setForeground(sel ? Color.darkGray : Color.lightGray);
			sb.append("[Native] (");
		} else {
			sb.append(" (");
		}
		if (sourceName != null) {
			sb.append(sourceName);
		}
		if (!isNative) {
			sb.append("@#");
			sb.append(location.lineNumber());
		}
		sb.append(")");
		treeCellRenderer.setText(sb.toString());
		return treeCellRenderer;
	}
}
