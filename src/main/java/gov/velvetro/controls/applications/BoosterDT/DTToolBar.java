/*
 * Builds the downtime application's toolbar, which holds a T1..T2 time window both as two Calendar
 * fields and as four text fields showing their date and time parts. The Reload button reads the
 * text fields and passes both ends, with the current list selection, to the frame's table. The
 * interval box re-reads T2 from its text fields and moves T1 back by the chosen span. The T1 and
 * T2 buttons change only the date part through a date chooser, and Now resets T2 to the current
 * moment. The Calendar fields and the text fields are kept in step only by these handlers, not by
 * typing.
 */
package gov.velvetro.controls.applications.BoosterDT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class DTToolBar extends JToolBar 
{
    /**
     * Labels for the interval box; their order has to match the index chain in its listener, which
     * maps index 0 to one hour through index 7 to ten years.
     */
    private String[]                timeIntervalArray = {"1 Hour", "8 Hours", "12 Hours", 
                                                        "1 Day", "1 Week", "1 Month", 
                                                        "1 Year", "10 Years"};

    /**
     * Public text fields holding the range ends as text; the Reload handler reads them through
     * BoosterDT.controlsFrame.toolBar, so that reference has to point at this toolbar for Reload
     * to see its edits.
     */
    public  JTextField              timeRangeMinTextField;
    public  JTextField              timeRangeMaxTextField;
    public  JTextField              dateRangeMinTextField;
    public  JTextField              dateRangeMaxTextField;

    /**
     * T1 and T2 as calendars; handlers set them and format them into the text fields, while text
     * typed into the fields reaches T2 only when the interval box parses it, and never reaches T1
     * directly.
     */
    private Calendar                timeRangeMin        = Calendar.getInstance();
    private Calendar                timeRangeMax        = Calendar.getInstance();

    public JButton                  reloadButton;


    public DTToolBar() 
    {
	super();
	setName("Linac DownTime ToolBar");
	setPreferredSize(new Dimension(600, 25));
        
        // Starting window: T2 is now and T1 is seven days earlier, matching the "1 Week" entry
        // selected below.
        timeRangeMax = Calendar.getInstance();
        timeRangeMin.setTime(timeRangeMax.getTime());
	timeRangeMin.add(Calendar.DAY_OF_MONTH, -7);


	// Reload Button
	//
        reloadButton = new JButton("Reload");
        // Builds each range string as date, three spaces, then time, the same joining the interval
        // handler parses, and passes both with the current time and the selected list values to
        // the table.
        reloadButton.addActionListener( 
	    new ActionListener() 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    Object[]  selected = BoosterDT.controlsFrame.list.getSelectedValues();
		    Date   now = new Date();
                    BoosterDT.controlsFrame.table.updateTable(now, 
			       selected,
			       BoosterDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + 
				"   " + 
				BoosterDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim(),
			       BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() + 
				"   " + 
				BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim());

		    // Clears the list's changed flag once the table has been reloaded with the current
		    // selection.
		    BoosterDT.controlsFrame.list.selectionChanged = false;
		}
	    }
	);
        add(reloadButton);
        addSeparator(new Dimension(10, 0));


	// Time interval Box
	//
	JComboBox   timeIntervalBox = new JComboBox(timeIntervalArray);
	timeIntervalBox.setPreferredSize(new Dimension(100, 25));
        timeIntervalBox.setFont(new Font("Arial", Font.PLAIN, 12));
	timeIntervalBox.setBackground(Color.WHITE);
	timeIntervalBox.setFocusable(false);
	// Index 4 is "1 Week"; selecting it before the listener is attached keeps the handler from
	// running while the text fields are still null.
	timeIntervalBox.setSelectedIndex(4);
	timeIntervalBox.addActionListener(
	    new ActionListener()
	    {
		public void actionPerformed(ActionEvent event)
		{
		    try
		    {
		        // T2 is re-read from its text fields so that a typed end time is used; if parsing
		        // fails the error is reported and T2 keeps its previous value.
		        timeRangeMax.setTime(BoosterDT.normalDateOutFormat.parse(dateRangeMaxTextField.getText().trim() + 
		        					      "   " + 
		        					      timeRangeMaxTextField.getText().trim()));
		    }
		    catch (ParseException e)
		    {
			e.printStackTrace();
			BoosterDT.reportError(e, null, false); 
		    }

	            // T1 is rebuilt from T2 each time, so spans never accumulate: with T2 at 12:00 on
	            // some day and "8 Hours" chosen, T1 becomes 04:00 that day. Only T1's fields are
	            // rewritten.
	            timeRangeMin.setTime(timeRangeMax.getTime());

		    if (timeIntervalBox.getSelectedIndex() == 0)
			timeRangeMin.add(Calendar.HOUR, -1);
		    else if (timeIntervalBox.getSelectedIndex() == 1)
			timeRangeMin.add(Calendar.HOUR, -8);
		    else if (timeIntervalBox.getSelectedIndex() == 2)
			timeRangeMin.add(Calendar.HOUR, -12);
		    else if (timeIntervalBox.getSelectedIndex() == 3)
			timeRangeMin.add(Calendar.DAY_OF_MONTH, -1);
		    else if (timeIntervalBox.getSelectedIndex() == 4)
			timeRangeMin.add(Calendar.DAY_OF_MONTH, -7);
		    else if (timeIntervalBox.getSelectedIndex() == 5)
			timeRangeMin.add(Calendar.MONTH, -1);
		    else if (timeIntervalBox.getSelectedIndex() == 6)
			timeRangeMin.add(Calendar.YEAR, -1);
		    else if (timeIntervalBox.getSelectedIndex() == 7)
			timeRangeMin.add(Calendar.YEAR, -10);
		    
		    dateRangeMinTextField.setText(BoosterDT.normalDateFormat.format(timeRangeMin.getTime()));
		    timeRangeMinTextField.setText(BoosterDT.normalTimeFormat.format(timeRangeMin.getTime()));
		}
	    }
	);
        add(timeIntervalBox);
        addSeparator(new Dimension(10, 0));


	// Min Date
	//
	dateRangeMinTextField = new JTextField();
	dateRangeMinTextField.setPreferredSize(new Dimension(100, 27));
	dateRangeMinTextField.setHorizontalAlignment(SwingConstants.CENTER);
	dateRangeMinTextField.setText(BoosterDT.normalDateFormat.format(timeRangeMin.getTime()).toUpperCase());
        add(dateRangeMinTextField);


	// Min Time
	//
	timeRangeMinTextField = new JTextField();
	timeRangeMinTextField.setPreferredSize(new Dimension(50, 27));
	timeRangeMinTextField.setHorizontalAlignment(SwingConstants.CENTER);
	timeRangeMinTextField.setText(BoosterDT.normalTimeFormat.format(timeRangeMin.getTime()).toUpperCase());
        add(timeRangeMinTextField);


	// Min Calendar Picker Button
	//
	JButton  timeMinButton = new JButton("T1");
	timeMinButton.addActionListener( 
	    new ActionListener() 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    // The chooser opens on T1; after setVisible returns, the picked day's year, month and
		    // day replace T1's, while T1's hour, minute and second fields are carried over. Only
		    // the date field is rewritten, and the time field is left as it was.
		    DTDateChooser dlg = new DTDateChooser(BoosterDT.controlsFrame, (GregorianCalendar)timeRangeMin );
                    dlg.setTitle("Linac DownTime:  T1 Date");
		    dlg.setVisible(true);

		    Calendar cal = Calendar.getInstance();
		    cal.setTime(dlg.getDate().getTime());
		    timeRangeMin.set(cal.get(Calendar.YEAR), 
				    cal.get(Calendar.MONTH), 
				    cal.get(Calendar.DAY_OF_MONTH),
				    timeRangeMin.get(Calendar.HOUR),
				    timeRangeMin.get(Calendar.MINUTE),
				    timeRangeMin.get(Calendar.SECOND));

		    dateRangeMinTextField.setText(BoosterDT.normalDateFormat.format(timeRangeMin.getTime()));
		}
	    }
	);
        add(timeMinButton);
        addSeparator(new Dimension(10, 0));


	// Max Date
	//
	dateRangeMaxTextField = new JTextField();
	dateRangeMaxTextField.setPreferredSize(new Dimension(100, 27));
	dateRangeMaxTextField.setHorizontalAlignment(SwingConstants.CENTER);
	dateRangeMaxTextField.setText(BoosterDT.normalDateFormat.format(timeRangeMax.getTime()).toUpperCase());
        add(dateRangeMaxTextField);


	// Max Time
	//
	timeRangeMaxTextField = new JTextField();
	timeRangeMaxTextField.setPreferredSize(new Dimension(50, 27));
	timeRangeMaxTextField.setHorizontalAlignment(SwingConstants.CENTER);
	timeRangeMaxTextField.setText(BoosterDT.normalTimeFormat.format(timeRangeMax.getTime()).toUpperCase());
        add(timeRangeMaxTextField);


	// Max Calendar Picker Button
	//
	JButton  timeMaxButton = new JButton("T2");
	timeMaxButton.addActionListener( 
	    new ActionListener() 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    // Works like the T1 button, but on T2 and its date field.
		    DTDateChooser dlg = new DTDateChooser(BoosterDT.controlsFrame, (GregorianCalendar)timeRangeMax );
                    dlg.setTitle("Linac DownTime:  T2 Date");
		    dlg.setVisible(true);

		    Calendar cal = Calendar.getInstance();
		    cal.setTime(dlg.getDate().getTime());
		    timeRangeMax.set(cal.get(Calendar.YEAR), 
				    cal.get(Calendar.MONTH), 
				    cal.get(Calendar.DAY_OF_MONTH),
				    timeRangeMax.get(Calendar.HOUR),
				    timeRangeMax.get(Calendar.MINUTE),
				    timeRangeMax.get(Calendar.SECOND));

		    dateRangeMaxTextField.setText(BoosterDT.normalDateFormat.format(timeRangeMax.getTime()));
		}
	    }
	);
        add(timeMaxButton);


	// Now Button
	//
	JButton  nowButton = new JButton("Now");
	nowButton.setFocusable(false);
	nowButton.addActionListener( 
	    new ActionListener() 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    // T2 gets a fresh Calendar for the current moment; T1 is left unchanged, so the window
		    // widens until an interval is chosen again.
		    timeRangeMax = Calendar.getInstance();
		    dateRangeMaxTextField.setText(BoosterDT.normalDateFormat.format(timeRangeMax.getTime()));
		    timeRangeMaxTextField.setText(BoosterDT.normalTimeFormat.format(timeRangeMax.getTime()));
		}
	    }
	);
        add(nowButton);
    }
}
