/*
 * Draws list entries with one read-only text field that is reused for every row.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class CellRender extends JTextField implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	public CellRender() {
		setBorder(null);
		setEditable(false);

	}
	
	 public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean hasFocus) {
	    // Each value must be a Vector of two Strings: the label, and the front-end count shown in
	    // the tooltip. Selected rows turn white on blue.
	    Vector v=(Vector) value;
	    setText((String)v.elementAt(0)+"  ");
	    setToolTipText("Frontend count = "+(String)v.elementAt(1));
	    setBackground( (isSelected) ? Color.blue : Color.white);
	    setForeground( (isSelected) ? Color.white : Color.black);
	    return this;
	    }
}
