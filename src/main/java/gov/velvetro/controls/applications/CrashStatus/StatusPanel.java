/*
 * Builds a Swing status display in a grid: a coloured status field, a Parameters button, one text
 * pane per parameter, a scrollable GraphPanel of the drawn items, and an instructions pane.
 * setupPanel(boolean, ...) either rebuilds everything or rewrites the existing components, found
 * by name, in place.
 */
package gov.velvetro.controls.applications.CrashStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class StatusPanel extends GenericPanel {
   /**
    * Default font size and cell width and height; each panel copies them at construction, and
    * setupPanel(int, int, int) overrides them for that panel.
    */
   public static int SIZE = 24;
   public static int WIDTH = 200;
   public static int HEIGHT = 40;
   private int sze = SIZE;
   private int wth = WIDTH;
   private int hgt = HEIGHT;
   private String status = "";
   private String color = "Green";
   private Vector parameters = new Vector();
   private Vector drawn = new Vector();
   private String instruction = "";
   private boolean isLogged = false;
   public StatusPanel(boolean isLogged) {
      this.isLogged = isLogged;
      setupPanel();
   }
   private void setupPanel() {
      int w = wth; int h = hgt;
      // Removes all children and resets map before re-adding, so a rebuild replaces every named
      // component.
      removeAll();
      font = new Font("Arial", Font.BOLD, sze);
      action = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            action();
         }
      };
      map = new HashMap();
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      add(label("STATUS", w, h), grid(c, 0, 1, 0));
      add(field("Status", status, "", 4*w, h, Color.black, color(color)), grid(c, 1, 4, 0));
      add(label("", 2*w, h), grid(c, 0, 2, 1));
      add(button("Parameters", "PARAMETERS", "", w, h, Color.black, Color.cyan), grid(c, 2, 1, 1));
      add(label("", 2*w, h), grid(c, 3, 2, 1));
      // Rows after the parameter panes are offset by parameters.size(), so the graph, the
      // instructions heading and the instruction pane always sit below the last parameter.
      for (int ii=0; ii<parameters.size(); ii++) {
         add(textpane("Parameter"+ii, (String)parameters.get(ii), 5*w, h, Color.cyan, Color.black), grid(c, 0, 5, (2+ii)));
      }
      JPanel panel = new GraphPanel(isLogged, drawn);
      panel.setFont(font);
      add(scroll("Panel", panel, 5*w, 12*h), grid(c, 0, 5, (2+parameters.size())));
      add(label("", 2*w, h), grid(c, 0, 2, (3+parameters.size())));
      add(label("INSTRUCTIONS", w, h, Color.black, Color.darkGray), grid(c, 2, 1, (3+parameters.size())));
      add(label("", 2*w, h), grid(c, 3, 2, (3+parameters.size())));
      add(textpane("Instruction", instruction, 5*w, 5*h, Color.cyan, Color.black), grid(c, 0, 5, (4+parameters.size())));
      validate(); repaint();
   }
   public void setupPanel(boolean isNew, String status, String color, Vector parameters, Vector drawn, String instruction) {
      this.status = status;
      this.color = color;
      this.parameters = parameters;
      this.drawn = drawn;
      this.instruction = instruction;
      // The update path looks components up by the names given at the last rebuild, so it expects
      // the same number of parameters; pass isNew as true when that count changes.
      if (isNew) {
         setupPanel();
      } else {
         ((JTextField)get("Status")).setText(status);
         ((JTextField)get("Status")).setBackground(color(color));
         for (int ii=0; ii<parameters.size(); ii++) {
            setText(((JTextPane)get("Parameter"+ii)), (String)parameters.get(ii));
         }
         ((GraphPanel)get("Panel")).update(drawn);
         setText(((JTextPane)get("Instruction")), instruction);
      }
   }
   public void setupPanel(int size, int width, int height) {
      this.sze = size;
      this.wth = width;
      this.hgt = height;
      setupPanel();
   }
   /**
    * Redraws the graph panel; the action field created in setupPanel calls this.
    */
   private void action() {
      ((GraphPanel)get("Panel")).reGraph();
   }
}
