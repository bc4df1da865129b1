/*
 * Builds an editing form for one element's properties and writes each edit straight back into that
 * element. Widgets are built only for RectangleComponent elements: text fields for name, position,
 * size, colour and tip, plus a Yes/No box for fill. Every edit event is routed to action, which
 * updates the matching field and calls the element's setBounds. It then reports "Edit :" and the
 * element id through global. The static color helper converts between colour names and Color
 * constants in both directions.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComponentPanel extends GenericPanel {

   private ComponentBase element = null;

   public ComponentPanel(ComponentBase element, AbstractAction global) {
      super();
      this.element = element;
      this.global = global;
      // This is assigned before setupPanel creates the widgets, and it routes their events to the
      // private action method.
      action = new AbstractAction() {
         public void actionPerformed(ActionEvent event) {
            action(event);
         }
      };
      // Any other element leaves the form empty, so the RectangleComponent casts in action are
      // only reached for rectangle elements.
      if ((element instanceof RectangleComponent) ) {
         setupPanel((RectangleComponent)element);
      }
   }

   private void setupPanel(RectangleComponent ra) {
      String boolean_values[]    = new String[] {"Yes", "No"};
      // label, field name, initial text
      String names[][]  = new String[][]  {{"Name", "Name", ra.id},
                                           {"X_Position", "Xstart", ra.xStart + ""},
                                           {"Y_Position", "Ystart", ra.yStart + ""},
                                           {"Width", "Width1", ra.width + ""},
                                           {"Height", "Height1", ra.height + ""},
                                           {"Color", "Color", (String)color(ra.color)}};
      // These entries are added as labels only, with no input widget beside them.
      String extra_values[] = new String[] {"Device[ name pi off len num idx ]",
                                    "Descriptor [ channel type ]",
                                    "Limits [ low high nH nH msk ]",
                                    "Data Logger",
                                    "Show Readings"};
      setLayout(new GridLayout(0, 2));
      for (int i=0; i < names.length; i++) {
         add(label(names[i][0], 200, 20));
         add(field(names[i][1], names[i][2], names[i][2], 200, 20));
      }
      add(label("Is Filled", 200, 20));
      // Index 0 is "Yes", which matches action setting isFilled when selected index 0 is chosen.
      add(box("IsFill", boolean_values[(ra.isFilled) ? 0 : 1], boolean_values, "", 200, 20));
      add(label("Tool Tip", 200, 20));
      add(field("Tip", ra.tip + "", ra.tip + "", 200, 20));
      for (int i=0; i < extra_values.length; i++) {
         add(label(extra_values[i], 200, 20));
      }
   }

   private void action(ActionEvent event) {
      Object source = event.getSource();
      if (source instanceof JTextField) {
         JTextField field = (JTextField)source;
         String name = field.getName();
         // The field is chosen by the start of its name. A non-numeric position or size makes
         // Integer.parseInt throw, so neither setBounds nor the global notice runs for that edit.
         if (name.startsWith("Name")) {
            element.id = field.getText().trim();
         } else if (name.startsWith("Xstart")) {
            element.xStart = Integer.parseInt(field.getText().trim());
         } else if (name.startsWith("Ystart")) {
            element.yStart = Integer.parseInt(field.getText().trim());
         } else if ((name.startsWith("Tip"))) {
            element.tip = field.getText().trim();
         } else if ((name.startsWith("Color"))) {
            element.color = color(field.getText().trim());
         } else if ((name.startsWith("Width1"))) {
            ((RectangleComponent)element).width = Integer.parseInt(field.getText().trim());
         } else if ((name.startsWith("Height1"))) {
            ((RectangleComponent)element).height = Integer.parseInt(field.getText().trim());
         }
         // Selecting the applied text lets the next entry replace it.
         field.selectAll();
      } else if (source instanceof JComboBox) {
         JComboBox box = (JComboBox)source;
         if (box.getName().startsWith("IsFill")) {
            element.isFilled = (box.getSelectedIndex() == 0);
         }
      }
      // This runs for both text and combo edits, so the element applies its new values before
      // global listeners hear of the change.
      element.setBounds();
      global("Edit :" + element.id);
   }

   /**
    * String input is matched to a Color ignoring case. Color input is matched to its name.
    * Unmatched input gives "black" for a Color and Color.black otherwise. For example, "Cyan"
    * gives Color.cyan, while new Color(1, 2, 3) gives "black". Because a Color input always
    * returns a String, the (String) cast used in setupPanel holds.
    */
   static public Object color(Object c) {
      Object val = (c instanceof Color) ? "black" : Color.black;
      String name[]  = new String[] {"green", "red", "yellow", "pink",
                                     "black", "white", "cyan", "magenta",
                                     "blue", "lightGray"};
      Object color[] = new Object[] {Color.green, Color.red, Color.yellow,
                                     Color.pink, Color.black, Color.white,
                                     Color.cyan, Color.magenta, Color.blue,
                                     Color.lightGray};
      boolean found = false;
      for (int i=0; ! found && c instanceof String && i < name.length; i++) {
         found = ((String)c).equalsIgnoreCase(name[i]);
         val = (found) ? color[i] : val;
      }
      for (int i=0; ! found && c instanceof Color && i < color.length; i++) {
         found = ((Color)c).equals(color[i]);
         val = (found) ? name[i] : val;
      }
      return val;
   }
}
