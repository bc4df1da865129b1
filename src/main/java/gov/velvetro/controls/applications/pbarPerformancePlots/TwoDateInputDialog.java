/*
 * Collects two date ranges from the user, a start and stop for each of two periods, through four
 * formatted text fields. The constructor fills in default dates, lays out a label column and a
 * field column, wires the listeners and then shows the dialog, so when modal is true the
 * constructor returns only after the dialog closes. Each committed edit reaches propertyChange,
 * which stores the date for that field and turns its text blue. The OK handler reads all four
 * fields, passes them to setDates and disposes the dialog. Callers then read the results with
 * getBegin and getEnd, passing 1 or 2.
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

public class TwoDateInputDialog extends JDialog implements PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;
	private JLabel T1Label;
	private JLabel T2Label;
	private JLabel T3Label;
	private JLabel T4Label;
	
	/**
	 * Label texts, listed in the same top-to-bottom order as the fields.
	 */
	private static String T1String = "Start Date Period 1";
	private static String T2String = "Stop Date Period 1";
	private static String T3String = "Start Date Period 2";
	private static String T4String = "Stop Date Period 2";
	
	private JFormattedTextField T1Field;
	private JFormattedTextField T2Field;
	private JFormattedTextField T3Field;
	private JFormattedTextField T4Field;
	
	/**
	 * Shared by all four fields, so every field parses and shows month/day/year with 24-hour time
	 * to the second.
	 */
	private SimpleDateFormat T1Format;
	
	/**
	 * Period 1 start and stop, then period 2 start and stop; propertyChange updates these on each
	 * commit and setDates overwrites all four on OK.
	 */
	private Date T1Date;
	private Date T2Date;
	private Date T3Date;
	private Date T4Date;
	
    private JButton okButton;

	private class ButtonHandler implements ActionListener {
		
		private TwoDateInputDialog thisDialog;

		public ButtonHandler(TwoDateInputDialog applicationHandle) {
			thisDialog=applicationHandle;
		}
		
		public void actionPerformed(ActionEvent e) {
			
			// Each field value is copied into a new Date through getTime, so the stored dates do
			// not share objects with the fields.
			Date year1AndBegin=new Date(((Date) thisDialog.T1Field.getValue()).getTime());
			Date year1AndEnd=new Date(((Date) thisDialog.T2Field.getValue()).getTime());
			Date year2AndBegin=new Date(((Date) thisDialog.T3Field.getValue()).getTime());
			Date year2AndEnd=new Date(((Date) thisDialog.T4Field.getValue()).getTime());
			
			System.out.println("buttons "+year1AndBegin+" " +year1AndEnd);
			thisDialog.setDates(year1AndBegin, year1AndEnd, year2AndBegin, year2AndEnd);
			
			// Closing the dialog here is what lets a modal constructor call return to its caller.
			thisDialog.dispose();

		}
        		
	}
	
	/* When the dialog is launched, the user can specify a certain time range for the plot of interest
	 */
	public TwoDateInputDialog(JControlsFrame me, boolean modal) {
		
		super (me, modal);

		Container contentPane = getContentPane ();
		contentPane.setLayout (new BorderLayout ());
		
		//Making up some default dates

		Calendar now    = Calendar.getInstance();
		// The deprecated year/month/day constructor takes the year minus 1900 and keeps no time of
		// day, so T2 becomes local midnight at the start of today.
		T2Date = new Date(now.get(Calendar.YEAR) - 1900, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

		// 604800000 ms is 7 * 24 * 60 * 60 * 1000, one week, so period 1 defaults to the seven
		// days ending at today's midnight.
		T1Date = new Date(T2Date.getTime() - 604800000);

		// Fixed defaults for period 2; the year argument is an offset from 1900 and the month is
		// zero-based, so this range starts on the first of one month and stops on the first of the
		// next.
		T4Date = new Date(103, 5, 01);
		T3Date = new Date(103, 4, 01);
		
		//Create the labels.
		T1Label = new JLabel(T1String);
		T2Label = new JLabel(T2String);
		T3Label = new JLabel(T3String);
		T4Label = new JLabel(T4String);
		
		//Create date fields.
		T1Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		
        // Red marks a value the user has not committed yet; propertyChange switches it to blue.
        T1Field = new JFormattedTextField(T1Format);
        T1Field.setValue (T1Date);
        T1Field.setColumns (20);
        T1Field.setEditable (true);
        T1Field.setForeground (Color.red);
        // The listener is added after setValue, so the default value does not trigger
        // propertyChange.
        T1Field.addPropertyChangeListener ("value", this);

        T2Field = new JFormattedTextField(T1Format);
        T2Field.setValue (T2Date);
        T2Field.setColumns (20);
        T2Field.setEditable (true);
        T2Field.setForeground (Color.red);
        T2Field.addPropertyChangeListener ("value", this);

        T3Field = new JFormattedTextField(T1Format);
        T3Field.setValue (T3Date);
        T3Field.setColumns (20);
        T3Field.setEditable (true);
        T3Field.setForeground (Color.red);
        T3Field.addPropertyChangeListener ("value", this);

        T4Field = new JFormattedTextField(T1Format);
        T4Field.setValue (T4Date);
        T4Field.setColumns (20);
        T4Field.setEditable (true);
        T4Field.setForeground (Color.red);
        T4Field.addPropertyChangeListener ("value", this);

        T1Label.setLabelFor(T1Field);
        T2Label.setLabelFor(T2Field);
        T3Label.setLabelFor(T3Field);
        T4Label.setLabelFor(T4Field);
		
        //Layout the labels in a panel.
        JPanel labelPane = new JPanel (new GridLayout(0,1));
        labelPane.add(T1Label);
        labelPane.add(T2Label);
        labelPane.add(T3Label);
        labelPane.add(T4Label);

        //Layout the text fields in a panel.
        JPanel fieldPane = new JPanel(new GridLayout(0,1));
        fieldPane.add(T1Field);
        fieldPane.add(T2Field);
        fieldPane.add(T3Field);
        fieldPane.add(T4Field);
        
        okButton = new JButton ("OK");

        // The grid has two columns but holds only the OK button.
        JPanel buttonPane = new JPanel (new GridLayout(0,2));
        buttonPane.add (okButton);

        this.getRootPane().setBorder(
                BorderFactory.createEmptyBorder(20,20,20,20));
        //Put everything together, using the content pane's BorderLayout.
        contentPane.add(labelPane, BorderLayout.WEST);
        contentPane.add(fieldPane, BorderLayout.EAST);
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        
        ButtonHandler bHandler = new ButtonHandler(this);
		okButton.addActionListener(bHandler);
        
        setSize (400, 200);
        // With modal true this call blocks until the dialog is disposed or hidden.
        setVisible (true);
		
	}

	
	/**
	 * Choice 1 gives the period 1 start, 2 gives the period 2 start, and any other value gives
	 * null.
	 */
	public Date getBegin(int yearChoice) {
		
		if (1 == yearChoice) {
			return T1Date;
		} else if (2 == yearChoice) {
			return T3Date;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Choice 1 gives the period 1 stop, 2 gives the period 2 stop, and any other value gives null.
	 */
	public Date getEnd(int yearChoice) {
		
		if (1 == yearChoice) {
			return T2Date;
		} else if (2 == yearChoice) {
			return T4Date;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Stores the four dates as given, without checking their order or testing for null.
	 */
	public void setDates(Date year1AndBegin, Date year1AndEnd, Date year2AndBegin, Date year2AndEnd) {
		T1Date = year1AndBegin;
		T2Date = year1AndEnd;
		T3Date = year2AndBegin;
		T4Date = year2AndEnd;
	}
	
	/**
	 * Finds the edited field by reference, copies its committed Date into the matching stored
	 * date, sets the copy back on the field and turns its text blue.
	 */
	public void propertyChange(PropertyChangeEvent event) {
	
		Object source = event.getSource ();
		
        if (source == T1Field) {
            T1Date = new Date(((Date)T1Field.getValue()).getTime());
            T1Field.setValue (T1Date);
            T1Field.setForeground (Color.blue);
        } else if (source == T2Field) {
            T2Date = new Date(((Date)T2Field.getValue()).getTime());
            T2Field.setValue (T2Date);
            T2Field.setForeground (Color.blue);
        } else if (source == T3Field) {
            T3Date = new Date(((Date)T3Field.getValue()).getTime());
            T3Field.setValue (T3Date);
            T3Field.setForeground (Color.blue);
        } else if (source == T4Field) {
            T4Date = new Date(((Date)T4Field.getValue()).getTime());
            T4Field.setValue (T4Date);
            T4Field.setForeground (Color.blue);
        }
        
	}

}
