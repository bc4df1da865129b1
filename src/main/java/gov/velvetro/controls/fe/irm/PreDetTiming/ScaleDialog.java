/*
 * Lets the user edit two min/max scaling pairs, numbered 0 and 1, and apply them to the owning
 * ChopperFrame. The text fields start out holding ChopperFrame's static min0, max0, min1 and max1
 * values. OK parses all four and calls setScale once per pair, while Cancel only closes the
 * dialog. Both buttons hide and then dispose the dialog.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class
ScaleDialog	extends JDialog
{
private static final long serialVersionUID = 1L;
  JLabel setLabel   = new JLabel("   - Set Scaling -    ");
  JLabel min0Label  = new JLabel("Min0");
  JLabel max0Label  = new JLabel("Max0");
  JLabel min1Label  = new JLabel("Min1");
  JLabel max1Label  = new JLabel("Max1");
  JTextField min0TextField = new JTextField(5);
  JTextField max0TextField = new JTextField(5);
  JTextField min1TextField = new JTextField(5);
  JTextField max1TextField = new JTextField(5);
  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();
  JPanel panel3 = new JPanel();
  JPanel panel4 = new JPanel();
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");
  /**
   * Owner whose location places the dialog and whose setScale receives the parsed values.
   */
  ChopperFrame frame;

  public
  ScaleDialog( ChopperFrame parentFrame )
  {
   this.frame = parentFrame;
   init();
  }


void
init()
{
  this.getContentPane().setLayout(new GridBagLayout());
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.weightx = 1.0;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  setLabel.setFont( new Font( "Courier", Font.BOLD, 18 ) );
  this.getContentPane().add(setLabel, gbc);

  // Red marks the pair sent as index 0 and blue the pair sent as index 1.
  min0Label.setForeground( Color.red );
  max0Label.setForeground( Color.red );
  min1Label.setForeground( Color.blue );
  max1Label.setForeground( Color.blue );

  // Each label takes one cell and its text field ends the row, giving one label-field pair per
  // row. The two buttons then share the last row.
  gbc.weightx = 0.0;
  gbc.gridwidth = 1;
  this.getContentPane().add(min0Label, gbc );
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  this.getContentPane().add(min0TextField, gbc);
  gbc.gridwidth = 1;
  this.getContentPane().add(max0Label, gbc );
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  this.getContentPane().add(max0TextField, gbc);

  gbc.gridwidth = 1;
  this.getContentPane().add(min1Label, gbc );
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  this.getContentPane().add(min1TextField, gbc);
  gbc.gridwidth = 1;
  this.getContentPane().add(max1Label, gbc );
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  this.getContentPane().add(max1TextField, gbc);

  gbc.gridwidth = 1;
  this.getContentPane().add(cancelButton, gbc);
  this.getContentPane().add(okButton, gbc);

  // The dialog opens at the frame's top-left corner, and pack sizes it to fit its rows.
  this.setLocation( frame.getLocation() );
  this.pack();

  cancelButton.addActionListener(new ActionListener()
  {
    public void
    actionPerformed(ActionEvent ev)
    {
      ScaleDialog.this.setVisible( false );
      ScaleDialog.this.dispose();
    }
  });


  okButton.addActionListener(new ActionListener()
  {
    public void
    actionPerformed(ActionEvent ev)
    {
     // Text that is not a number makes new Double throw NumberFormatException, so the dialog stays
     // open. If only the second pair fails, pair 0 has already been applied.
     frame.setScale( (new Double(min0TextField.getText())).doubleValue(),
                     (new Double(max0TextField.getText())).doubleValue(), 0 );

     frame.setScale( (new Double(min1TextField.getText())).doubleValue(),
                     (new Double(max1TextField.getText())).doubleValue(), 1 );

      ScaleDialog.this.setVisible( false );
      ScaleDialog.this.dispose();
    }
  });


  // The prefill runs after the listeners are attached and before the dialog is shown, so OK sends
  // these values unless the user edits them.
  min0TextField.setText( ChopperFrame.min0 + "" );
  max0TextField.setText( ChopperFrame.max0 + "" );
  min1TextField.setText( ChopperFrame.min1 + "" );
  max1TextField.setText( ChopperFrame.max1 + "" );
 }
}
