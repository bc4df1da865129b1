/*
 * Renders JTree cells for privilege trees. A leaf whose user object is a Privileges is labelled
 * with its privilege type and Kerberos name; other nodes use the tree's own text. Nodes of type
 * ConnectedUserPrivileges.MyMutableTreeNode also get their tooltip and the closed-folder icon.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.Privileges;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * JTree cell renderer that labels privilege leaves
 * by privilege type and Kerberos name
 */
public class UTCRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
	String text;
        // The cast is reached only for leaves, so every leaf must be a DefaultMutableTreeNode.
        if (leaf && ((DefaultMutableTreeNode)value).getUserObject() instanceof Privileges) {
	    Privileges p = (Privileges) ((DefaultMutableTreeNode)value).getUserObject();
	    text = p.getPrivilegeType() + ":" + p.getPerson().getKerberosName();
	} else {
	    text = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}// end if
        this.setText(text);
	if(selected) {
	    this.setForeground(getTextSelectionColor());
	    // Sets the colour the renderer paints behind selected cells.
	    this.setBackgroundSelectionColor(Color.yellow.brighter());
	} else {
	    this.setForeground(getTextNonSelectionColor());
	}// end if
        this.setComponentOrientation(tree.getComponentOrientation());
	// Tested before the leaf check, so these nodes get the closed icon even when they are leaves.
	if(value instanceof ConnectedUserPrivileges.MyMutableTreeNode) {
	    this.setToolTipText(((ConnectedUserPrivileges.MyMutableTreeNode) value).getTooltip());
	    this.setIcon(getClosedIcon());
	} else if (leaf) {
	    this.setIcon(getLeafIcon());
	} else {
	    this.setToolTipText(null);
	    this.setIcon(getOpenIcon());
	}// end if
		
	// The inherited selected field decides whether paint draws the selection background.
	this.selected = selected;
	return this;
    }// end getTreeCellRendererComponent
}// end UTCRenderer class
