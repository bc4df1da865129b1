/*
 * Renders table cells that hold Colval values or colval elements as colored numbers or text, and
 * shows any other value's toString in black. Colors and DecimalFormat objects are cached in static
 * maps keyed by their attribute strings, each map locked on itself, so repeated cells reuse one
 * parsed Color or format.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.webapps.SDA.Colval;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdom.Element;

public class ElementTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * Color used when a cell gives no color attribute.
	 */
	static final Color def = Color.green.darker().darker().darker();
    /**
     * Fixed notation with one to three fraction digits, for example 12.5 gives "12.5".
     */
    static final DecimalFormat df = new DecimalFormat("####0.0##");
    /**
     * Scientific notation for magnitudes outside the fixed range, for example 123456.7 gives
     * "1.235E5".
     */
    static final DecimalFormat exp = new DecimalFormat("0.###E0#");
    static HashMap<String, Color> colors = new HashMap<String, Color>();
    static HashMap<String, DecimalFormat> formats = new HashMap<String, DecimalFormat>();

    static Color getColor(String colorName) {
      if (colorName == null)
        return def;
      synchronized (colors) {
        Color col = colors.get(colorName);
        if (col == null) {
          // Color.decode takes strings such as "#FF0000" or "0xFF0000"; a string it cannot parse
          // throws NumberFormatException out of the rendering call.
          col = Color.decode(colorName);
          colors.put(colorName, col);
        }
        return col;
      }
    }

    static DecimalFormat getFormat(String formatPattern) {
      // A null pattern returns null, which the caller reads as a request for the default formats.
      if (formatPattern == null)
        return null;
      synchronized (formats) {
        DecimalFormat df = formats.get(formatPattern);
        if (df == null) {
          df = new DecimalFormat(formatPattern);
          formats.put(formatPattern, df);
        }
        return df;
      }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = null;
        if (value instanceof Colval) {
          c = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
          JLabel l = (JLabel) c;
          Colval el = (Colval) value;
          // A NaN value marks a non-numeric cell, whose text is shown unchanged.
          if (Double.isNaN(el.value)) {
            l.setText(el.getText());
          }
          else {
            DecimalFormat spec = getFormat(el.getAttributeValue("format"));
            if (spec == null)  // no custom format specification
              if (Math.abs(el.value)<0.0001 || Math.abs(el.value)>100000.)
                l.setText(exp.format(el.value));
              else
                l.setText(df.format(el.value));
            else // custom format specification
              l.setText(spec.format(el.value));
          }
          l.setForeground(getColor(el.getAttributeValue("color")));
        }
        else
        if (value instanceof Element && ((Element) value).getName().equals("colval")) {
          c = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
          JLabel l = (JLabel) c;
          Element el = (Element) value;
          l.setText(el.getText());
          l.setForeground(getColor(el.getAttributeValue("color")));
        }
        else {
          // A null value is shown as the literal text "null".
          if (value != null && value.toString() != null) {
            c = super.getTableCellRendererComponent(table, value.toString(), isSelected, hasFocus, row, column);
            c.setForeground(Color.black);
          }
          else {
            c = super.getTableCellRendererComponent(table, "null", isSelected, hasFocus, row, column);
            c.setForeground(Color.black);
          }
        }
        return c;
    }
}
