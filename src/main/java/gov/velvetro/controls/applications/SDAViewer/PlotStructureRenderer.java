/*
 * Tree renderer for plot-structure nodes. It labels shot, case, snap and ftp elements with their
 * name attribute and colors them like ElementRenderer, without the file colors or device
 * descriptions.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdom.Element;

public class PlotStructureRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (c instanceof JLabel && value instanceof Element) {
            Element el = (Element) value;
            ((JLabel) c).setText(getShortName((Element) value));
            // The error check comes first: a snap or ftp node whose err is anything but "0" turns
            // red before any kind color applies.
            if ((el.getName().equalsIgnoreCase("snap") || el.getName().equalsIgnoreCase("ftp"))
              && el.getAttributeValue("err")!=null && !el.getAttributeValue("err").trim().equals("0"))
              c.setForeground(Color.red);
            else
            if (el.getName().equalsIgnoreCase("ftp"))
                c.setForeground(Color.blue);
            else
            if (el.getName().equalsIgnoreCase("snap"))
              c.setForeground(Color.green.darker().darker().darker());
            else
            if (el.getName().equals("case") && (!SDASnapTreeTableModel.getOwner(el).equals(SDASnapTreeTableModel.getOwner(el.getParent()))))
              c.setForeground(Color.blue.darker());
            else
              c.setForeground(Color.black);
            ((JLabel) c).setOpaque(true);
        }
        return c;
    }

    public String getShortName(Element el) {
      // Tag names are compared ignoring case. If the name attribute is missing, the label text is
      // null.
      if (el.getName().equalsIgnoreCase("shot") || el.getName().equalsIgnoreCase("case") || el.getName().equalsIgnoreCase("snap") || el.getName().equalsIgnoreCase("ftp"))
        return el.getAttributeValue("name");
      else
        return el.getName();
    }
}
