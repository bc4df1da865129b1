/*
 * Builds a two-column property editor for one drawing element and writes each edit straight back
 * into that element. The constructor picks a setupPanel overload from the element's runtime type,
 * and that overload adds label and editor pairs whose component names act as keys. action later
 * matches the source widget's name by prefix, parses the text or reads the selection into the
 * matching field, then calls setBounds on the element and passes an "Edit :" tag to the global
 * action. color converts between color names and Color constants in both directions.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComponentPanel extends GenericPanel {

  /**
   * action writes into this element directly, so each edit takes effect with no separate apply
   * step.
   */
  private ComponentBase element = null;

  public ComponentPanel(ComponentBase e, AbstractAction g) {
    element    = e;
    global     = g;
    // Events passed to this listener go to the private action method below, which edits element.
    action     = new AbstractAction() {
      public void actionPerformed(ActionEvent e) { action(e); }
    };
    // Only the first matching type gets rows. An element of any other type leaves the panel empty.
    if (e instanceof RectangleComponent)
      setupPanel((RectangleComponent) e);
    else if (e instanceof OvalComponent)
      setupPanel((OvalComponent) e);
    else if (e instanceof TextComponent)
      setupPanel((TextComponent) e);
    else if (e instanceof LineComponent)
      setupPanel((LineComponent) e);
    else if (e instanceof ArcComponent)
      setupPanel((ArcComponent) e);
  }

  /**
   * A GridLayout with zero rows and two columns grows downward, so each label and its editor form
   * one row in add order. The Width1 and Height1 keys make action cast the element to
   * RectangleComponent.
   */
  private void setupPanel(RectangleComponent r) {
    String[] yesno = { "Yes", "No" };
    setLayout(new GridLayout(0, 2));
    add(label("Name", 200, 20));
    add(field("Name", r.id, r.id, 200, 20));
    add(label("X_Position", 200, 20));
    add(field("Xstart", "" + r.xStart, "" + r.xStart, 200, 20));
    add(label("Y_Position", 200, 20));
    add(field("Ystart", "" + r.yStart, "" + r.yStart, 200, 20));
    add(label("Width", 200, 20));
    add(field("Width1", "" + r.width, "" + r.width, 200, 20));
    add(label("Height", 200, 20));
    add(field("Height1", "" + r.height, "" + r.height, 200, 20));
    add(label("Color", 200, 20));
    // Colors are shown as names from the color table, and a Color not in that table shows as
    // black.
    add(field("Color", (String) color(r.color), (String) color(r.color), 200, 20));
    add(label("Is Filled", 200, 20));
    // yesno index 0 is Yes, which matches action treating selected index 0 as true.
    add(box("IsFill", yesno[(r.isFilled ? 0 : 1)], yesno, "", 200, 20));
    add(label("Tool Tip", 200, 20));
    add(field("Tip", "" + r.tip, "" + r.tip, 200, 20));
    add(label("Device[ name pi off len num idx ]", 200, 20));
    add(field("Device", "" + r.device, "" + r.device, 200, 20));
    add(label("Descriptor [ channel type ]", 200, 20));
    add(field("Descriptor", "" + r.descriptor, "" + r.descriptor, 200, 20));
    add(label("Limits [ low high nH nH msk ]", 200, 20));
    add(field("Limits", "" + r.limits, "" + r.limits, 200, 20));
    add(label("Data Logger", 200, 20));
    add(field("Logger", "" + r.logger, "" + r.logger, 200, 20));
    add(label("Show Readings", 200, 20));
    add(box("Show", yesno[(r.showReading ? 0 : 1)], yesno, "", 200, 20));
  }

  /**
   * Uses the same rows as the rectangle editor, but the Width2 and Height2 keys make action cast
   * the element to OvalComponent.
   */
  private void setupPanel(OvalComponent o) {
    String[] yesno = { "Yes", "No" };
    setLayout(new GridLayout(0, 2));
    add(label("Name", 200, 20));
    add(field("Name", o.id, o.id, 200, 20));
    add(label("X_Position", 200, 20));
    add(field("Xstart", "" + o.xStart, "" + o.xStart, 200, 20));
    add(label("Y_Position", 200, 20));
    add(field("Ystart", "" + o.yStart, "" + o.yStart, 200, 20));
    add(label("Width", 200, 20));
    add(field("Width2", "" + o.width, "" + o.width, 200, 20));
    add(label("Height", 200, 20));
    add(field("Height2", "" + o.height, "" + o.height, 200, 20));
    add(label("Color", 200, 20));
    add(field("Color", (String) color(o.color), (String) color(o.color), 200, 20));
    add(label("Is Filled", 200, 20));
    add(box("IsFill", yesno[(o.isFilled ? 0 : 1)], yesno, "", 200, 20));
    add(label("Tool Tip", 200, 20));
    add(field("Tip", "" + o.tip, "" + o.tip, 200, 20));
    add(label("Device[ name pi off len num idx ]", 200, 20));
    add(field("Device", "" + o.device, "" + o.device, 200, 20));
    add(label("Descriptor [ channel type ]", 200, 20));
    add(field("Descriptor", "" + o.descriptor, "" + o.descriptor, 200, 20));
    add(label("Limits [ low high nH nH msk ]", 200, 20));
    add(field("Limits", "" + o.limits, "" + o.limits, 200, 20));
    add(label("Data Logger", 200, 20));
    add(field("Logger", "" + o.logger, "" + o.logger, 200, 20));
    add(label("Show Readings", 200, 20));
    add(box("Show", yesno[(o.showReading ? 0 : 1)], yesno, "", 200, 20));
  }

  /**
   * Adds text, label, font and precision rows to the shape rows. Width3 and Height3 select the
   * TextComponent cast.
   */
  private void setupPanel(TextComponent t) {
    String[] yesno = { "Yes", "No" };
    setLayout(new GridLayout(0, 2));
    add(label("Name", 200, 20));
    add(field("Name", t.id, t.id, 200, 20));
    add(label("Text", 200, 20));
    add(field("Text", t.text, t.text, 200, 20));
    add(label("X_Position", 200, 20));
    add(field("Xstart", "" + t.xStart, "" + t.xStart, 200, 20));
    add(label("Y_Position", 200, 20));
    add(field("Ystart", "" + t.yStart, "" + t.yStart, 200, 20));
    add(label("Width", 200, 20));
    add(field("Width3", "" + t.width, "" + t.width, 200, 20));
    add(label("Height", 200, 20));
    add(field("Height3", "" + t.height, "" + t.height, 200, 20));
    add(label("Color", 200, 20));
    add(field("Color", (String) color(t.color), (String) color(t.color), 200, 20));
    add(label("Is Filled", 200, 20));
    add(box("IsFill", yesno[(t.isFilled ? 0 : 1)], yesno, "", 200, 20));
    add(label("Is Labeled", 200, 20));
    add(box("IsLabel", yesno[(t.isLabel ? 0 : 1)], yesno, "", 200, 20));
    add(label("Text Name", 200, 20));
    // The choices are every font family the local graphics environment reports.
    add(box("TextName", t.fName, GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), "", 200, 20));
    add(label("Text Style", 200, 20));
    // Style, size and precision are typed as whole numbers, and action parses them with
    // Integer.parseInt.
    add(field("Style", "" + t.fStyle, "" + t.fStyle, 200, 20));
    add(label("Text Size", 200, 20));
    add(field("Size", "" + t.fSize, "" + t.fSize, 200, 20));
    add(label("Text Foreground", 200, 20));
    add(field("Fore", (String) color(t.fore), (String) color(t.fore), 200, 20));
    add(label("Text Background", 200, 20));
    add(field("Back", (String) color(t.back), (String) color(t.back), 200, 20));
    add(label("Precision Size", 200, 20));
    add(field("Psize", "" + t.nPrecision, "" + t.nPrecision, 200, 20));
    add(label("Tool Tip", 200, 20));
    add(field("Tip", "" + t.tip, "" + t.tip, 200, 20));
    add(label("Device[ name pi off len num idx ]", 200, 20));
    add(field("Device", "" + t.device, "" + t.device, 200, 20));
    add(label("Descriptor [ channel type ]", 200, 20));
    add(field("Descriptor", "" + t.descriptor, "" + t.descriptor, 200, 20));
    add(label("Limits [ low high nH nH msk ]", 200, 20));
    add(field("Limits", "" + t.limits, "" + t.limits, 200, 20));
    add(label("Data Logger", 200, 20));
    add(field("Logger", "" + t.logger, "" + t.logger, 200, 20));
    add(label("Show Readings", 200, 20));
    add(box("Show", yesno[(t.showReading ? 0 : 1)], yesno, "", 200, 20));
  }

  /**
   * A line has end coordinates and a float stroke width instead of a size, and gets no fill,
   * device or reading rows.
   */
  private void setupPanel(LineComponent l) {
    setLayout(new GridLayout(0, 2));
    add(label("Name", 200, 20));
    add(field("Name", l.id, l.id, 200, 20));
    add(label("X_Start", 200, 20));
    add(field("Xstart", "" + l.xStart, "" + l.xStart, 200, 20));
    add(label("Y_Start", 200, 20));
    add(field("Ystart", "" + l.yStart, "" + l.yStart, 200, 20));
    add(label("X_End", 200, 20));
    add(field("Xend", "" + l.xEnd, "" + l.xEnd, 200, 20));
    add(label("Y_End", 200, 20));
    add(field("Yend", "" + l.yEnd, "" + l.yEnd, 200, 20));
    add(label("Line Width", 200, 20));
    add(field("Lwidth", "" + l.lWidth, "" + l.lWidth, 200, 20));
    add(label("Color", 200, 20));
    add(field("Color", (String) color(l.color), (String) color(l.color), 200, 20));
    add(label("Tool Tip", 200, 20));
    add(field("Tip", "" + l.tip, "" + l.tip, 200, 20));
  }

  /**
   * Adds start and arc angle rows, in degrees as drawArc takes them. Width4 and Height4 select the
   * ArcComponent cast.
   */
  private void setupPanel(ArcComponent a) {
    String[] yesno = { "Yes", "No" };
    setLayout(new GridLayout(0, 2));
    add(label("Name", 200, 20));
    add(field("Name", a.id, a.id, 200, 20));
    add(label("X_Position", 200, 20));
    add(field("Xstart", "" + a.xStart, "" + a.xStart, 200, 20));
    add(label("Y_Position", 200, 20));
    add(field("Ystart", "" + a.yStart, "" + a.yStart, 200, 20));
    add(label("Width", 200, 20));
    add(field("Width4", "" + a.width, "" + a.width, 200, 20));
    add(label("Height", 200, 20));
    add(field("Height4", "" + a.height, "" + a.height, 200, 20));
    add(label("Start Angle", 200, 20));
    add(field("Sangle", "" + a.startAngle, "" + a.startAngle, 200, 20));
    add(label("Arc Angle", 200, 20));
    add(field("Aangle", "" + a.arcAngle, "" + a.arcAngle, 200, 20));
    add(label("Color", 200, 20));
    add(field("Color", (String) color(a.color), (String) color(a.color), 200, 20));
    add(label("Is Filled", 200, 20));
    add(box("IsFill", yesno[(a.isFilled ? 0 : 1)], yesno, "", 200, 20));
    add(label("Tool Tip", 200, 20));
    add(field("Tip", "" + a.tip, "" + a.tip, 200, 20));
  }

  /**
   * Text fields and combo boxes are told apart by source type, then by name prefix, checked in
   * order. A new key must therefore not start with an earlier key. Numeric keys go through
   * Integer.parseInt or Float.parseFloat, so non-numeric text throws NumberFormatException before
   * setBounds and the global notice run. An unknown color name becomes Color.black.
   */
  private void action(ActionEvent e) {
    Object src = e.getSource();
    if (src instanceof JTextField) {
      JTextField field = (JTextField) src;
      String name = field.getName();
      // Keys without a type suffix set fields of ComponentBase and work for every element.
      // Suffixed keys cast, so a key reaching the wrong element type throws ClassCastException.
      if (name.startsWith("Name"))
        element.id = field.getText().trim();
      else if (name.startsWith("Xstart"))
        element.xStart = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Ystart"))
        element.yStart = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Tip"))
        element.tip = field.getText().trim();
      else if (name.startsWith("Device"))
        element.device = field.getText().trim();
      else if (name.startsWith("Descriptor"))
        element.descriptor = field.getText().trim();
      else if (name.startsWith("Limits"))
        element.limits = field.getText().trim();
      else if (name.startsWith("Logger"))
        element.logger = field.getText().trim();
      else if (name.startsWith("Color"))
        element.color = (Color) color(field.getText().trim());
      else if (name.startsWith("Xend"))
        ((LineComponent) element).xEnd = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Yend"))
        ((LineComponent) element).yEnd = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Width1"))
        ((RectangleComponent) element).width = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Height1"))
        ((RectangleComponent) element).height = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Width2"))
        ((OvalComponent) element).width = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Height2"))
        ((OvalComponent) element).height = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Width3"))
        ((TextComponent) element).width = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Height3"))
        ((TextComponent) element).height = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Width4"))
        ((ArcComponent) element).width = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Height4"))
        ((ArcComponent) element).height = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Text"))
        ((TextComponent) element).text = field.getText().trim();
      else if (name.startsWith("Fore"))
        ((TextComponent) element).fore = (Color) color(field.getText().trim());
      else if (name.startsWith("Back"))
        ((TextComponent) element).back = (Color) color(field.getText().trim());
      else if (name.startsWith("Size"))
        ((TextComponent) element).fSize = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Style"))
        ((TextComponent) element).fStyle = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Psize"))
        ((TextComponent) element).nPrecision = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Lwidth"))
        ((LineComponent) element).lWidth = Float.parseFloat(field.getText().trim());
      else if (name.startsWith("Sangle"))
        ((ArcComponent) element).startAngle = Integer.parseInt(field.getText().trim());
      else if (name.startsWith("Aangle"))
        ((ArcComponent) element).arcAngle = Integer.parseInt(field.getText().trim());
      // Selecting the whole text after an edit lets the next typing replace the value.
      field.selectAll();
    } else if (src instanceof JComboBox) {
      JComboBox box = (JComboBox) src;
      String name = box.getName();
      // Index 0 is Yes in every yes/no box, so selecting index 0 sets the flag true. TextName
      // stores the chosen family name itself.
      if (name.startsWith("IsFill"))
        element.isFilled = (box.getSelectedIndex() == 0);
      else if (name.startsWith("Show"))
        element.showReading = (box.getSelectedIndex() == 0);
      else if (name.startsWith("IsLabel"))
        ((TextComponent) element).isLabel = (box.getSelectedIndex() == 0);
      else if (name.startsWith("TextName"))
        ((TextComponent) element).fName = (String) box.getSelectedItem();
    }
    // setBounds runs after every edit, even one that changed nothing. The notice then carries the
    // id as it stands after the edit, so a Name change is reported under the new id.
    element.setBounds();
    global("Edit :" + element.id);
  }

  /**
   * Maps a name to a Color, matching without regard to case, or a Color to its name. Input that
   * matches nothing yields the default of the opposite kind: Color.black for an unknown name or
   * any other object, and "black" for an unlisted Color. For example, "RED" gives Color.red, and
   * new Color(1, 2, 3) gives "black".
   */
  public static Object color(Object data) {
    Object obj = data instanceof Color ? "black" : Color.black;
    String[] text = { "green", "red", "yellow", "pink", "black", "white", "cyan", "magenta", "blue", "lightGray" };
    Object[] clrs = { Color.green, Color.red, Color.yellow, Color.pink, Color.black, Color.white, Color.cyan, Color.magenta, Color.blue, Color.lightGray };
    boolean fnd = false;
    // At most one of the two loops runs, since data is either a String or a Color. fnd stops the
    // scan at the first match, so obj keeps that match.
    for (int ii=0 ; !fnd && data instanceof String && ii<text.length ; ii++) {
      fnd = ((String) data).equalsIgnoreCase(text[ii]);
      obj = fnd ? clrs[ii] : obj;
    }
    for (int ii=0 ; !fnd && data instanceof Color && ii<clrs.length ; ii++) {
      fnd = ((Color) data).equals(clrs[ii]);
      obj = fnd ? text[ii] : obj;
    }
    return obj;
  }
 
}
