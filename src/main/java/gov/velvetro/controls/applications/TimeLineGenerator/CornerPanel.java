/*
 * Shows the marked element's name and the marker position in seconds in two stacked text fields,
 * at 15 ticks per second.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.JTextField;

public class CornerPanel extends GenericPanel {
   public CornerPanel() { setupPanel(); }

   private void setupPanel() {
      map = new HashMap<>();

      setLayout( new GridLayout( 0, 1 ) );
      add( field (  "Element", "", "", 50, 20 ) );
      add( field (  "Tick", "", "", 50, 20 ) );
   }

   public void setMarker( String s, int tick ) {
       // Tick 45 becomes 3.0 seconds before display15hz formats it.
       String t = RuleEngine.display15hz( tick / 15.0, 3 );
     ((JTextField) get( "Element" )).setText( s );
     ((JTextField) get( "Tick" )).setText( t + " Sec" );
   }
}
