/*
 * Builds a two-column form of label and field pairs for six correlator settings. setCorrelator
 * copies a Correlator's current values into the fields, and fillCorrelator parses them back into a
 * Correlator. The combo box lists Correlator.fittingNames in order, so its selected index is
 * exchanged directly as the fitting value.
 */
package gov.velvetro.controls.applications.correlation;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel of the correlator properties (time shift, hysteresis, precision, buffer size, fitting),
 * filled from a Correlator and written back to one.
 */
public class CorrelatorDialog extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final JTextField timeShift = new JTextField( 10 );
  private final JTextField histerezis = new JTextField( 10 );
  private final JTextField precision = new JTextField( 10 );
  private final JTextField bufferSize = new JTextField( 10 );
  private final JComboBox<String> fitting = new JComboBox<String>( Correlator.fittingNames );
  private final JTextField fittingPower = new JTextField( 10 );

  public CorrelatorDialog() {
    // Zero rows and two columns means rows grow as needed, so each label and field pair added
    // below fills one row in order, with 4-pixel gaps.
    super( new GridLayout( 0, 2, 4, 4 ) );
    add( new JLabel( "Time shift" ) );      add( timeShift );
    add( new JLabel( "Hysteresis" ) );      add( histerezis );
    add( new JLabel( "Precision" ) );       add( precision );
    add( new JLabel( "Buffer size" ) );     add( bufferSize );
    add( new JLabel( "Fitting" ) );         add( fitting );
    add( new JLabel( "Fitting power" ) );   add( fittingPower );
  }

  public void setCorrelator( final Correlator c ) {
    timeShift.setText( String.valueOf( c.getTimeShift() ) );
    histerezis.setText( String.valueOf( c.getHisterezis() ) );
    precision.setText( String.valueOf( c.getPrecision() ) );
    bufferSize.setText( String.valueOf( c.getBufferSize() ) );
    // The fitting value is used as a combo index; a value below -1 or at or above the number of
    // names makes setSelectedIndex throw IllegalArgumentException.
    fitting.setSelectedIndex( c.getFitting() );
    fittingPower.setText( String.valueOf( c.getFittingPower() ) );
  }

  /** Writes the entered values to the correlator; a field that does not parse is left as it was. */
  public void fillCorrelator( final Correlator c ) {
    // Text is trimmed first, so " 2.5 " parses as 2.5; only NumberFormatException is caught, so an
    // exception thrown by a setter still propagates.
    try { c.setTimeShift( Double.parseDouble( timeShift.getText().trim() ) ); } catch ( NumberFormatException e ) { }
    try { c.setHisterezis( Double.parseDouble( histerezis.getText().trim() ) ); } catch ( NumberFormatException e ) { }
    try { c.setPrecision( Double.parseDouble( precision.getText().trim() ) ); } catch ( NumberFormatException e ) { }
    // Parsed as an integer, so "100.0" fails and leaves the buffer size unchanged.
    try { c.setBufferSize( Integer.parseInt( bufferSize.getText().trim() ) ); } catch ( NumberFormatException e ) { }
    // Not wrapped in a try: with no selection getSelectedIndex returns -1, and that value is
    // passed on.
    c.setFitting( fitting.getSelectedIndex() );
    try { c.setFittingPower( Double.parseDouble( fittingPower.getText().trim() ) ); } catch ( NumberFormatException e ) { }
  }
}
