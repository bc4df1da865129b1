/*
 * Lets the user pick a start and stop date, in a dialog that its own constructor builds and shows.
 * The constructor fills two formatted fields with defaults. Property-change events copy each
 * committed edit into the matching date field. The OK handler reads both fields, stores them
 * through setDates and disposes the dialog. When the dialog is built as modal, the closing
 * setVisible call blocks until OK is pressed, so callers can read getBegin and getEnd as soon as
 * the constructor returns.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateInputDialog extends JDialog
                             implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
private JLabel T1Label,
                 T2Label;
  private static String T1String = "Start Date ",
                        T2String = "Stop Date ";
  private JFormattedTextField T1Field,
                              T2Field;
  private SimpleDateFormat    T1Format;  
  private Date T1Date, 
               T2Date;
  private JButton okButton;

  public DateInputDialog( JControlsFrame jCF, boolean isModal) {

    super( jCF, isModal);

    Container container = getContentPane();
    container.setLayout( new BorderLayout() );

    // Defaults to dates for start and stop a week apart

    Calendar now = Calendar.getInstance();
    // Stop defaults to local midnight at the start of today; the year is offset by 1900 because
    // this Date constructor counts years from 1900.
    T2Date = new Date(now.get(Calendar.YEAR) - 1900,
			now.get(Calendar.MONTH),
			now.get(Calendar.DATE)
			);
    // Start defaults to 7 days before stop: 24*60*60*1000*7 = 604,800,000 ms earlier.
    T1Date = new Date(T2Date.getTime() - 24L*60*60*1000*7);

    T1Label = new JLabel( T1String );
    T2Label = new JLabel( T2String );

    // Both fields parse and display text with this one pattern, month/day/year followed by hours,
    // minutes and seconds, so typed text must match it to be committed.
    T1Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    T1Field = new JFormattedTextField(T1Format);
    T1Field.setValue( T1Date );
    T1Field.setColumns(20);
    T1Field.setEditable(true);
    // Red marks a default value; propertyChange turns a field blue once the user commits an edit
    // to it.
    T1Field.setForeground(Color.red);
    T1Field.addPropertyChangeListener( "value",this );

    T2Field = new JFormattedTextField(T1Format);
    T2Field.setValue( T2Date );
    T2Field.setColumns(20);
    T2Field.setEditable(true);
    T2Field.setForeground(Color.red);
    T2Field.addPropertyChangeListener( "value",this );

    T1Label.setLabelFor( T1Field );
    T2Label.setLabelFor( T2Field );

    JPanel labelPane = new JPanel(new GridLayout( 0, 1 ) );
         labelPane.add( T1Label );
         labelPane.add( T2Label );

    JPanel fieldPane = new JPanel(new GridLayout( 0, 1 ) );
         fieldPane.add( T1Field );
         fieldPane.add( T2Field );

    okButton = new JButton( "OK" );

    JPanel  buttonPane = new JPanel( new GridLayout( 0, 2 ) );
          buttonPane.add( okButton );

    getRootPane().setBorder(BorderFactory.createEmptyBorder( 20,20,20,20 ) );
    container.add( labelPane, BorderLayout.WEST );
    container.add( fieldPane, BorderLayout.EAST );
    container.add( buttonPane, BorderLayout.SOUTH );

    ButtonHandler okHandler = new ButtonHandler( this );

    okButton.addActionListener( okHandler );

    setSize( 400, 200 );
    // For a modal dialog this call does not return until the OK handler calls dispose.
    setVisible( true );

  }

  public Date getBegin() {
    return T1Date;
  }

  public Date getEnd() {
    return T2Date;
  }

  public void setDates( Date bD, Date eD ) {
    T1Date = bD;
    T2Date = eD;
  }

  /**
   * Called on each "value" change of either field, and copies the committed Date into T1Date or
   * T2Date, so getBegin and getEnd follow the edits even before OK is pressed.
   */
  public void propertyChange( PropertyChangeEvent e ) {
    Object source = e.getSource();
    if ( source == T1Field ) {
      T1Date = new Date(((Date) T1Field.getValue()).getTime());
      T1Field.setValue( T1Date );
      T1Field.setForeground(Color.blue);
    } else {
      if ( source == T2Field ) {
        T2Date = new Date(((Date) T2Field.getValue()).getTime());
        T2Field.setValue( T2Date );
        T2Field.setForeground(Color.blue);
      }
    }

  }

  private class ButtonHandler implements ActionListener 
  {
    private DateInputDialog thisDialog;

    public ButtonHandler( DateInputDialog dialog1 ) {
      this.thisDialog = dialog1; 
    }

    public void actionPerformed ( ActionEvent event ) {
      // Reads the fields' current values rather than T1Date and T2Date, and hands fresh copies to
      // setDates before closing the dialog.
      Date begin = new Date(((Date) thisDialog.T1Field.getValue()).getTime());
      Date end = new Date(((Date) thisDialog.T2Field.getValue()).getTime());
      System.out.println( "buttons "+begin+" "+end );
      thisDialog.setDates( begin, end );
      thisDialog.dispose();
    }

  }

}
