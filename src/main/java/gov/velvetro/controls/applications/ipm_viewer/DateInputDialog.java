/*
 * Shows a dialog with two editable date-time fields and records whether the user confirmed them.
 * The fields are prefilled with a range that ends now and starts seven days earlier. The
 * constructor builds the form and makes it visible itself. When modality is true, that Swing call
 * blocks until a button disposes the dialog, so getBegin, getEnd and isOK are read after
 * construction returns. Committed edits reach the stored dates through propertyChange, and the OK
 * handler copies both field values into them again through setDates before setting the decision
 * flag.
 */
package gov.velvetro.controls.applications.ipm_viewer;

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
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateInputDialog extends JDialog implements
                                                PropertyChangeListener
{
    private JLabel      T1Label;
    private JLabel      T2Label;
    private static String     T1String = "Start Date ";
    private static String     T2String = "Stop Date ";
    private JFormattedTextField T1Field;
    private JFormattedTextField T2Field;
    private SimpleDateFormat T1Format;

    private Date               T1Date;
    private Date               T2Date;

    private JButton             okButton;
    private JButton             cancelButton;

//    contains the decision (OK/Cancel ) set by ButtonHandler
     private boolean Decision;

    public DateInputDialog(JControlsFrame frame, boolean modality)
    {
         super(frame, modality);
         Container contentPane = getContentPane();
         contentPane.setLayout(new BorderLayout());

//         default range: the last week
         T2Date = new Date();
         // 604800000 ms is 7 × 24 × 3600 × 1000, so the start lies exactly one week before the
         // stop date taken from the same clock reading.
         T1Date = new Date(T2Date.getTime()-604800000L);

         T1Label = new JLabel(T1String);
         T2Label = new JLabel(T2String);

         // Both fields parse and display through this one format instance: month first, then day,
         // then year, with a 24-hour clock.
         T1Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

         T1Field = new JFormattedTextField(T1Format);
         T1Field.setValue(T1Date);
         T1Field.setColumns(20);
         T1Field.setEditable(true);
         // Red marks a value the user has not yet changed; propertyChange turns a field blue once
         // a new value is committed.
         T1Field.setForeground(Color.red);
         // Listening only to the "value" property means the stored date changes when an edit is
         // committed, not on each keystroke.
         T1Field.addPropertyChangeListener("value",this);

         T2Field = new JFormattedTextField(T1Format);
         T2Field.setValue(T2Date);
         T2Field.setColumns(20);
         T2Field.setEditable(true);
         T2Field.setForeground(Color.red);
         T2Field.addPropertyChangeListener("value",this);

         T1Label.setLabelFor(T1Field);
         T2Label.setLabelFor(T2Field);

         JPanel labelPanel = new JPanel(new GridLayout(0,1));
         labelPanel.add(T1Label);
         labelPanel.add(T2Label);

         JPanel fieldPanel = new JPanel(new GridLayout(0,1));
         fieldPanel.add(T1Field);
         fieldPanel.add(T2Field);

         okButton     = new JButton("OK");
         cancelButton = new JButton("Cancel");

         JPanel buttonPane = new JPanel(new GridLayout(0,2));
         buttonPane.add(okButton);
         buttonPane.add(cancelButton);

         getRootPane().setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

         contentPane.add(labelPanel, BorderLayout.WEST);
         contentPane.add(fieldPanel, BorderLayout.EAST);
         contentPane.add(buttonPane, BorderLayout.SOUTH);
 
         // Each button gets its own handler, but the handler tells OK from Cancel by the event
         // source, so either instance would act the same.
         ButtonHandler okHandler = new ButtonHandler(this);
         okButton.addActionListener(okHandler);

         ButtonHandler cancelHandler = new ButtonHandler(this);
         cancelButton.addActionListener(cancelHandler);
         setSize(400,200);
         setVisible(true);
    }

    public Date getBegin()
    {
        return T1Date;
    }
    public Date getEnd()
    {
        return T2Date;
    }
    public void setDates(Date tstart, Date tstop)
    {
        T1Date = tstart;
        T2Date = tstop;
        return;
    }

    public boolean isOK()
    {
        return Decision;
    }

    /**
     * Runs for a committed value in either field and stores a new Date copy, so the dialog does
     * not keep the field's own object; the copy is then put back into the field. Because this runs
     * as soon as an edit commits, T1Date and T2Date can already hold edited values when the user
     * later presses Cancel, so only isOK tells the two outcomes apart.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        Object source = e.getSource();

        if (source == T1Field) {
            T1Date = new Date(((Date)T1Field.getValue()).getTime());
            T1Field.setValue(T1Date);
            T1Field.setForeground(Color.blue);
        } else if (source == T2Field) {
            T2Date = new Date(((Date)T2Field.getValue()).getTime());
            T2Field.setValue(T2Date);
            T2Field.setForeground(Color.blue);
        }
    }

    private class ButtonHandler implements ActionListener
    {
        private DateInputDialog thisDialog;
        public  ButtonHandler(DateInputDialog dialog)
        {
            thisDialog = dialog;
        }
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == okButton ) {
                   Date d1, d2;
                   // Reads both fields directly and stores copies through setDates, so the result
                   // matches what the fields hold at the click, whatever propertyChange did
                   // earlier. Decision here is the enclosing dialog's field.
                   d1 = new Date(((Date)thisDialog.T1Field.getValue()).getTime());
                   d2 = new Date(((Date)thisDialog.T2Field.getValue()).getTime());
                   System.out.println("Dates accepted: "+d1 + " " + d2);
                   thisDialog.setDates(d1,d2);
                   Decision = true;
            } else {
                System.out.println("Access to the datalogger will be canceled");
                Decision = false;
            }
            // Disposing ends a modal dialog's blocking setVisible call, which lets the constructor
            // return to its caller.
            thisDialog.dispose();
        }
    }
}
