/*
 * Asks the user for a trigger clock event in hex and for a clock, then starts triggering on the
 * owning FTPFrame. The constructor shows the non-modal event dialog and then a clock chooser whose
 * position selects an entry of deviceNames. The Ok button, or Enter in the text field, parses the
 * event and calls startTrigger; Cancel only closes the dialog.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TriggerEventDialog extends Container implements ActionListener
{
	private static final long serialVersionUID = 1L;
JDialog dlg;
    JLabel label = new JLabel( "Trigger Event =", JLabel.LEFT );
    JTextField textField = new JTextField( 6 );
    JButton okButton = new JButton( "Ok" );
    JButton cancelButton = new JButton( "Cancel" );
    FTPFrame ftpFrame;
    int event;
    int index = 0;

    /**
     * Indexed by the clock choice, so its order must match selectionValues in the constructor:
     * Linac picks the first name.
     */
    String [] deviceNames = new String[] { "G:S616UT", "G:S508UT", "G:S656UT", "G:S653UT", "G:S599UT", "G:S652UT" };

    public TriggerEventDialog( JFrame f, int event )
    {
        dlg = new JDialog( f, "Trigger Event", false );
        ftpFrame = (FTPFrame) f;
        // Event 0x100 is shown as 0, and actionPerformed maps 0 back to 0x100.
        if ( event == 0x100 ) event = 0;
        this.event = event;
        try
        {
            jbInit();
            dlg.setLocationRelativeTo( f );
            dlg.setVisible( true );
            Object [] selectionValues = new Object[] { "Linac", "Tev", "NML", "HINS", "AZero", "HTS" };
            index = JOptionPane.showOptionDialog( f, "Select Clock", "Clock", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, selectionValues, selectionValues[0] );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        dlg.getContentPane().setLayout( new FlowLayout() );
        dlg.getContentPane().add( label );
        textField.setText( Integer.toHexString( event ) );
        textField.addActionListener( this );
        textField.selectAll();
        dlg.getContentPane().add( textField );
        dlg.getContentPane().add( okButton );
        dlg.getContentPane().add( cancelButton );
        dlg.pack();

    }

    public void actionPerformed( ActionEvent e )
    {
        if ( e.getSource() == cancelButton )
        {
            dlg.dispose();
            return;
        }
        try
        {
            // The text is read as hex: "1d" gives 29, and "0" becomes 0x100.
            event = Integer.parseInt( textField.getText(),16 );
            if ( event == 0 ) event = 0x100;
            ftpFrame.startTrigger( event, deviceNames[ index ] );
        }
        catch ( Exception ex )
        {
            // Any failure, such as text that is not hex or a clock index outside deviceNames,
            // falls back to event 0x100 on the first device.
            ftpFrame.startTrigger( 0x100, deviceNames[ 0 ] );
        }
        dlg.dispose();
    }
}
