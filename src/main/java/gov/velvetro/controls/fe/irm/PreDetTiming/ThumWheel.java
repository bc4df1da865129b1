/*
 * Displays one digit in a read-only field between an up and a down button. A button click steps
 * the digit with wraparound and then reports the new digit text to a single listener. setValue
 * changes the digit silently, and getValue returns the field's first character.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

class
ThumWheel extends JPanel implements ActionListener
{
private static final long serialVersionUID = 1L;


 JButton upButton = new JButton();
 JButton downButton = new JButton();
 JTextField numberField = new JTextField(1);
 /**
  * Starts at 1, which init writes into the field.
  */
 int value = 1;

 ActionListener listener;


public
ThumWheel()
{
   init();
}


public void
init()
{
  this.setLayout( new BorderLayout() );

  numberField.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
  numberField.setFont( new Font( "CourierNew", Font.PLAIN, 12 ) );
  numberField.setBackground(Color.black);
  numberField.setForeground(Color.white);
  numberField.setText(new Integer(value).toString());
  numberField.setEditable( false );
  numberField.setDoubleBuffered( true );

  upButton.setBorder( new BevelBorder( BevelBorder.RAISED ) );
  upButton.setName( "Up" );
  upButton.addActionListener( this );

  downButton.setBorder( new BevelBorder( BevelBorder.RAISED ) );
  downButton.setName( "Down" );
  downButton.addActionListener( this );

  this.add( upButton, BorderLayout.NORTH );
  this.add( downButton, BorderLayout.SOUTH );
  this.add( numberField, BorderLayout.CENTER );
}


public void
setValue( String val )
{
  numberField.setText( val );
}


public char
getValue()
{
  return( numberField.getText().charAt( 0 ) );
}


public void
actionPerformed( ActionEvent e )
{
  JButton button = (JButton)e.getSource();
  value = new Integer( numberField.getText() ).intValue();

  // The button is told apart by its name: only upButton was named Up, so any other source counts
  // as down.
  if( button.getName().indexOf( "Up" ) != -1)
   {
     value++;
     // Up wraps 9 to 0, and the down branch wraps 0 to 9.
     if( value == 10 ) value = 0;
   }
  else
   {
    value = new Integer( numberField.getText() ).intValue();
    value--;
    if( value == -1 ) value = 9;
   }
  numberField.setText( new Integer(value).toString() );
  // The listener, such as a PreDet, receives the new digit text as the action command.
  listener.actionPerformed( new ActionEvent( this,  1, numberField.getText() ) );
}



public void
addActionListener( ActionListener l )
{
  listener = l;
}



}
