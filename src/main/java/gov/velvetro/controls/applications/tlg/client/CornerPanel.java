/*
 * Shows which element and which time a marker points at, using two stacked text fields named
 * Element and Tick.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.RuleEngine;

import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.JTextField;

public class CornerPanel extends GenericPanel {


   public CornerPanel() {
      super();
      setupPanel();
   }

   private void setupPanel() {
      map = new HashMap();
      String names[]  = new String[] {"Element", "Tick"};
      setLayout(new GridLayout(0, 1));
      for (int i=0; i < names.length; i++) {
         add(field(names[i], "", "", 50, 20));
      }
   }

   public void setMarker(String element, int i) {
      // The tick count is divided by 15.0 to get seconds before formatting, so tick 30 becomes 2.0
      // seconds.
      String tick = RuleEngine.display15hz(i/15.0, 3);
      ((JTextField)get("Element")).setText(element);
      ((JTextField)get("Tick")).setText(tick + " Sec");
   }

}
