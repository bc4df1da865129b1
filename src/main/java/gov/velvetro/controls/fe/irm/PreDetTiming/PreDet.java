/*
 * Shows a time as four whole-number digit wheels, a fixed dot and one tenths wheel. setTime
 * spreads a formatted number across the wheels. Clicking any wheel makes actionPerformed read the
 * digits back into a float, store it and notify the single listener with deviceName as the
 * command. getValue returns only that last clicked value, because setting wheel text from setTime
 * fires no event.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class
PreDet extends JPanel implements ActionListener
{
 private static final long serialVersionUID = 1L;
 ThumWheel tw0, tw1, tw2, tw3, tw4;
 ActionListener listener;
 String deviceName;
 float value;
 DecimalFormat format;
 FieldPosition fieldPosition;
 StringBuffer sbuf = new StringBuffer();
 StringBuffer sb;



public
PreDet()
{
   init();
}


public void
init()
{
  setBorder( new BevelBorder( BevelBorder.LOWERED ) );

  JLabel dotLabel = new JLabel(".");
  dotLabel.setFont( new Font( "CourierNew", Font.BOLD, 20 ) );
  dotLabel.setForeground( Color.black );

  tw0 = new ThumWheel();
  tw1 = new ThumWheel();
  tw2 = new ThumWheel();
  tw3 = new ThumWheel();
  tw4 = new ThumWheel();

  tw0.addActionListener(this);
  tw1.addActionListener(this);
  tw2.addActionListener(this);
  tw3.addActionListener(this);
  tw4.addActionListener(this);

  this.add( tw0 );
  this.add( tw1 );
  this.add( tw2 );
  this.add( tw3 );
  this.add( dotLabel );
  this.add( tw4 );

  this.setSize( 90, 60 );

  // The pattern pads to four integer digits and one decimal, so 12.34 becomes 0012.3 with the dot
  // at index 4.
  format = new DecimalFormat("0000.0");
  fieldPosition = new FieldPosition( DecimalFormat.FRACTION_FIELD );
}


public void
setDevice( String name )
{
  deviceName = name;
}



public void
addActionListener( ActionListener l )
{
 listener = l;
}


public void
setTime( float time )
{
  sbuf.setLength( 0 );
  sb = format.format( time, sbuf, fieldPosition );
  char[] charAry = sb.toString().toCharArray();

  // Indices 0 to 3 are the integer digits and index 5 is the tenths digit. This holds only while
  // the time formats to exactly four integer digits, from 0 up to 9999.9.
  tw0.setValue( String.valueOf( charAry[0] ) );
  tw1.setValue( String.valueOf( charAry[1] ) );
  tw2.setValue( String.valueOf( charAry[2] ) );
  tw3.setValue( String.valueOf( charAry[3] ) );
  tw4.setValue( String.valueOf( charAry[5]) );
}


public float
getValue()
{
  return value;
}


 public void
  actionPerformed( ActionEvent e )
 {
  char[] c = new char[6];

  c[0] = tw0.getValue();
  c[1] = tw1.getValue();
  c[2] = tw2.getValue();
  c[3] = tw3.getValue();
  c[4] = '.';
  c[5] = tw4.getValue();
  // The six chars read back as, for example, 0012.3, which parses to 12.3.
  String s = String.copyValueOf( c );
  value = new Float(s).floatValue();
  listener.actionPerformed( new ActionEvent( this,  1, deviceName ) );
 }

}
