/*
 * Renders JDOM elements in a JTree with a short label and a color chosen from the element kind and
 * its attributes. getShortName builds the label; for snap and ftp nodes it calls
 * DeviceDescription.getDescription, which may make an HTTP request while painting the first time a
 * device is seen. The color checks run in order, so an error flag wins over the plain snap or ftp
 * color.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdom.Element;

public class ElementRenderer extends DefaultTreeCellRenderer {
  
  private static final long serialVersionUID = 1L;

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (c instanceof JLabel && value instanceof Element) {
            Element el = (Element) value;
            ((JLabel) c).setText(getShortName((Element) value));
            // A snap or ftp node whose err attribute, after trimming, is anything but "0" turns
            // red. A missing err falls through to the blue or dark green kind colors.
            if ((el.getName().equalsIgnoreCase("snap") || el.getName().equalsIgnoreCase("ftp"))
              && el.getAttributeValue("err")!=null && !el.getAttributeValue("err").trim().equals("0")) {
              c.setForeground(Color.red);
            }
            else if (el.getName().equalsIgnoreCase("ftp")) {
                c.setForeground(Color.blue);
            }
            else if (el.getName().equalsIgnoreCase("snap")) {
              c.setForeground(Color.green.darker().darker().darker());
            }
            else if (el.getName().equalsIgnoreCase("file") && "true".equalsIgnoreCase(((Element) value).getAttributeValue("notCompleted"))) {
              c.setForeground(Color.red.darker());
            }
            else if (el.getName().equalsIgnoreCase("file") && "true".equalsIgnoreCase(((Element) value).getAttributeValue("mapped"))) {
              c.setForeground(Color.blue.darker());
            }            
            else if (el.getName().equals("case") && (!SDASnapTreeTableModel.getOwner(el).equals(SDASnapTreeTableModel.getOwner(el.getParent())))) {
              c.setForeground(Color.blue.darker());
            }
            else {
              c.setForeground(Color.black);
            }
            ((JLabel) c).setOpaque(true);
        }
        return c;
  }

  public String getShortName(Element el) {
    if (el.getName().equalsIgnoreCase("file")) {
      return '#' + el.getAttributeValue("fa");
    }
    if (el.getName().equalsIgnoreCase("case")) {
      return el.getAttributeValue("case_name");
    }
    if (el.getName().equalsIgnoreCase("set")) {
      return el.getAttributeValue("sa");
    }
    if (el.getName().equalsIgnoreCase("snap")) {
      try {
        // For example name "AB-1" with the description "Pump" gives "AB-1 - Pump"; an uncached or
        // empty description gives "AB-1 - null".
        return el.getAttributeValue("name")+" - "+DeviceDescription.getDescription(el.getAttributeValue("name"));
      }
      catch(Throwable th) {
        th.printStackTrace();
        return el.getAttributeValue("name");
      }
    }
    if (el.getName().equalsIgnoreCase("ftp")) {
      try {
        return el.getAttributeValue("name")+" - "+DeviceDescription.getDescription(el.getAttributeValue("name"));
      }
      catch(Throwable th) {
        th.printStackTrace();
        return el.getAttributeValue("name");
      }
    }
    // Any other element is labelled with its tag name.
    return el.getName();
  }
}
