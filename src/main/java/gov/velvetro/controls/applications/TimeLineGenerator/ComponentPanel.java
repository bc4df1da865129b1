/*
 * Builds a two-column label and field form for a RectangleComponent and writes each edit straight
 * back into that element. Events reach an anonymous action that forwards them to the private
 * handler, which picks the element field to set from the source widget's name, then calls the
 * element's setBounds and reports "Edit :" plus the id through global. Elements that are not a
 * RectangleComponent get no form rows.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComponentPanel extends GenericPanel {
   private ComponentBase element = null;

   public ComponentPanel( ComponentBase element0, AbstractAction global0 ) {
      element = element0;
      global = global0;
      action = new AbstractAction() { public void actionPerformed ( ActionEvent A )
                                      { ComponentPanel.this.action( A ); } };
      if ( element instanceof RectangleComponent ) setupPanel( (RectangleComponent) element );
   }

   private void setupPanel( RectangleComponent R ) {
       String[] ye_no = { "Yes", "No" };

       setLayout( new GridLayout( 0, 2 ) ); 
       add( label(   "Name", 200, 20 ) );
       add( field ( "Name", R.id, R.id, 200, 20 ) );

       add( label(   "X_Position", 200, 20 ) );
       add( field ( "Xstart", R.xStart+"", R.xStart+"", 200, 20 ) );

       add( label(   "Y_Position", 200, 20 ) );
       add( field ( "Ystart", R.yStart+"", R.yStart+"", 200, 20 ) );

       add( label(   "Width", 200, 20 ) );
       add( field ( "Width1", R.width+"", R.width+"", 200, 20 ) );

       add( label(   "Height", 200, 20 ) );
       add( field ( "Height1", R.height+"", R.height+"", 200, 20 ) );

       add( label(   "Color", 200, 20 ) );
       // color turns the element's Color into its name; a color not in the table shows as "black".
       add( field ( "Color", (String) color( R.color ), (String) color( R.color ), 200, 20 ) );

       add( label(   "Is Filled", 200, 20 ) );
       // Yes (index 0) is preselected when filled, matching the handler's test getSelectedIndex()
       // == 0.
       add( box ( "IsFill", ye_no[ (R.isFilled)?0:1], ye_no, "", 200, 20 ) );

       add( label(   "Tool Tip", 200, 20 ) );
       add( field( "Tip", R.tip+"", R.tip+"", 200, 20 ) );

       // These five labels have no fields, so GridLayout(0, 2) pairs Device with Descriptor and
       // Limits with Data Logger, leaving Show Readings alone in the last row.
       add( label( "Device[ name pi off len num idx ]", 200, 20 ) );
       add( label( "Descriptor [ channel type ]", 200, 20 ) );
       add( label( "Limits [ low high nH nH msk ]", 200, 20 ) );

       add( label( "Data Logger", 200, 20 ) );
       add( label( "Show Readings", 200, 20 ) );
   }

   private void action( ActionEvent A ) {
       Object z = A.getSource();
       if ( z instanceof JTextField ) {
           JTextField y = (JTextField) z;
           String str = y.getName();
           // The names tested here share no prefix, so one branch at most matches; non-numeric
           // text in a position or size field makes Integer.parseInt throw NumberFormatException,
           // skipping selectAll, setBounds and the Edit notice.
           if ( str.startsWith( "Name" ) ) element.id = y.getText().trim();
      else if ( str.startsWith( "Xstart" ) )
         element.xStart = Integer.parseInt( y.getText().trim() );
      else if ( str.startsWith( "Ystart" ) )
         element.yStart = Integer.parseInt( y.getText().trim() );
      else if ( str.startsWith( "Tip" ) ) element.tip = y.getText().trim();
      else if ( str.startsWith( "Color" ) ) element.color = color( y.getText().trim() );
      else if ( str.startsWith( "Width1" ) )
         ((RectangleComponent) element).width = Integer.parseInt( y.getText().trim() );
      else if ( str.startsWith( "Height1" ) )
         ((RectangleComponent) element).height = Integer.parseInt( y.getText().trim() );
           y.selectAll();
       }
       else if ( z instanceof JComboBox ) {
           JComboBox y = (JComboBox) z;
           String str = y.getName();
           if ( str.startsWith( "IsFill" ) ) element.isFilled = (y.getSelectedIndex() == 0);
       }
       // Runs for every text or combo event, even one whose name matched no branch.
       element.setBounds();  global( "Edit :"+element.id );
   }

   // Maps a color name to its Color, or a Color to its name
   public static Object color( Object R ) {
      // The fallback has the opposite type of the input: an unlisted Color yields "black", while
      // an unmatched String, or any other object, yields Color.black.
      Object r = ( R instanceof Color )?"black":Color.black;
      String[] name = { "green", "red", "yellow", "pink", "black",
                        "white", "cyan", "magenta", "blue", "lightGray" };
      Color[ ] color = { Color.green, Color.red, Color.yellow, Color.pink, Color.black,
                         Color.white, Color.cyan, Color.magenta, Color.blue, Color.lightGray };
      boolean search = false;
      // Names match ignoring case, so "RED" gives Color.red; the Color lookup uses Color.equals,
      // which compares RGB values, so new Color(255, 0, 0) also maps to "red".
      for ( int i = 0; !search && R instanceof String && i < name.length; i++ ) {
         search = ((String) R).equalsIgnoreCase( name[i] );
         r = ( search )?color[i]:r;
      }
      for ( int i = 0; !search && R instanceof Color && i < color.length; i++ ) {
         search = ((Color) R).equals( color[i] );
         r = ( search )?name[i]:r;
      }
      return r;
   }
}
