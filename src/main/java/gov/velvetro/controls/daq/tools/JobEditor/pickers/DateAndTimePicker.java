/*
 * Lets the user pick a calendar date and a time of day and turns the result into a Date spec. A
 * month combo, a year spinner, a day grid and a panel of hour, minute and second spinners all
 * start on the date and time read from gregCal when the picker is built. Changing the month or
 * year redraws the day grid and keeps the chosen day. getComponentValue writes the controls into
 * gregCal and builds a Date spec from its milliseconds. Both setComponentValue forms go the other
 * way and spread a Date over the controls.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for picking a date and a time of day.
 *
 */
public class DateAndTimePicker extends JPanel
implements ObjectBuilderComponent,ActionListener,ChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Index i is the month that GregorianCalendar numbers i, with January as 0, so combo indexes
	 * pass straight to and from the calendar.
	 */
	private String[] strMonths = { "January","February","March","April","May","June",
			"July","August","September","October","November","December"};
	private JComboBox   comboMonth  = new JComboBox(strMonths);
	private JSpinner    yearSpinner;
	private int         spinRange   = 130;
	private int         spinMax     = 2100;
	/**
	 * Years run from spinMin to spinMax - 1, here 1970 to 2099, giving 130 entries; a year outside
	 * that list makes the spinner's setValue throw.
	 */
	private int         spinMin     = spinMax - spinRange;
	/**
	 * Fields initialise in declaration order, so gregCal must come before the current fields, and
	 * those must come before calGrid and timePanel, which read them.
	 */
	private GregorianCalendar gregCal = new GregorianCalendar();
	private int         currentMonth     = gregCal.get(GregorianCalendar.MONTH);
	private int         currentDay        = gregCal.get(GregorianCalendar.DAY_OF_MONTH);
	private int         currentYear       = gregCal.get(GregorianCalendar.YEAR);
	private int         currentHour       = gregCal.get(GregorianCalendar.HOUR_OF_DAY);
	private int         currentMinute     = gregCal.get(GregorianCalendar.MINUTE);
	private int         currentSecond     = gregCal.get(GregorianCalendar.SECOND);
	private CalendarButtonGrid  calGrid   = new CalendarButtonGrid(currentMonth,currentDay,currentYear);
	private TimeSpinnerPanel timePanel  = new TimeSpinnerPanel();
	
	public DateAndTimePicker() 
	{
		setLayout(new GridBagLayout());
		GridBagConstraints defaultConstraints = new GridBagConstraints();
		defaultConstraints.fill       = GridBagConstraints.NONE;
		defaultConstraints.insets     = new Insets(5,5,5,5);
		
		
		defaultConstraints.gridx      = 0;
		defaultConstraints.gridy      = 0;
		defaultConstraints.gridwidth  = 1;
		defaultConstraints.gridheight = 1;
		defaultConstraints.weightx    = 0.0;
		defaultConstraints.weighty    = 0.0;
		// A blank label fills column 0 of the first row, which puts the month and year in columns
		// 1 and 2.
		add(new JLabel("                             "),defaultConstraints);
		
		comboMonth.setEditable(false);
		comboMonth.setMaximumRowCount(4);
		// Set before the listener is added, so the initial selection does not redraw the grid.
		comboMonth.setSelectedIndex(currentMonth);
		comboMonth.addActionListener(this);
		defaultConstraints.gridx      = 1;
		defaultConstraints.gridy      = 0;
		defaultConstraints.gridwidth  = 1;
		defaultConstraints.gridheight = 1;
		defaultConstraints.weightx    = 0.0;
		defaultConstraints.weighty    = 0.0;
		add(comboMonth,defaultConstraints);
		
		// strYears[x - spinMin] holds year x; for example, strYears[0] is "1970" and strYears[129]
		// is "2099".
		String[] strYears = new String[this.spinRange];
		for(int x=spinMin; x<spinMax; x++)
			strYears[x - spinMin] = String.valueOf(x);
		
		yearSpinner = new JSpinner(new SpinnerListModel(strYears));
		// Set before the change listener is added, like the month; a current year outside the list
		// would throw out of the constructor.
		yearSpinner.setValue(String.valueOf(currentYear));  
		JFormattedTextField field = ((JSpinner.DefaultEditor)
		yearSpinner.getEditor()).getTextField();
		field.setMargin( new Insets(0,3,0,3) );
		field.setFont(new Font(null,Font.PLAIN,14));
		yearSpinner.addChangeListener(this);
		defaultConstraints.gridx      = 2;
		defaultConstraints.gridy      = 0;
		defaultConstraints.gridwidth  = 1;
		defaultConstraints.gridheight = 1;
		defaultConstraints.weightx    = 0.0;
		defaultConstraints.weighty    = 0.0;
		add(yearSpinner,defaultConstraints);
		
		defaultConstraints.gridx      = 0;
		defaultConstraints.gridy      = 1;
		defaultConstraints.gridwidth  = 3;
		defaultConstraints.gridheight = 1;
		defaultConstraints.weightx    = 0.0;
		defaultConstraints.weighty    = 0.0;
		// The day grid spans all three columns of row 1, and the time panel goes under the month
		// in row 2.
		add(calGrid,defaultConstraints);
		
		defaultConstraints.gridx      = 1;
		defaultConstraints.gridy      = 2;
		defaultConstraints.gridwidth  = 1;
		defaultConstraints.gridheight = 1;
		defaultConstraints.weightx    = 0.0;
		defaultConstraints.weighty    = 0.0;
		add(timePanel,defaultConstraints);
	}

	public void setComponentValue(ObjectSpec spec)
	{
		try
		{
			// The spec must build a Date; any other object, or a year outside the spinner, throws
			// into the catch after the earlier controls have already changed.
			Date eVfVal = (Date)spec.newInstance();
			gregCal.setTimeInMillis(eVfVal.getTime());
			// Selecting the month and year can fire this picker's own listeners, which redraw the
			// grid with the old day; the full setCalButtonGrid call below comes last, so the new
			// day wins.
			comboMonth.setSelectedIndex(gregCal.get(GregorianCalendar.MONTH));
			yearSpinner.setValue(String.valueOf(gregCal.get(GregorianCalendar.YEAR)));
			calGrid.setCalButtonGrid(gregCal.get(GregorianCalendar.MONTH),
					gregCal.get(GregorianCalendar.DAY_OF_MONTH),
					gregCal.get(GregorianCalendar.YEAR));
			timePanel.setTime(gregCal.get(GregorianCalendar.HOUR_OF_DAY),
					gregCal.get(GregorianCalendar.MINUTE),
					gregCal.get(GregorianCalendar.SECOND));
		}
		catch ( Exception e ) 
		{
        System.out.println(" ![ Exception occurred while attempting to create a new instance of an ObjectSpec:");
        System.out.println(" Location: "+this.toString()+" ]!");
		}
	}

	public boolean setComponentValue(Object obj)
	{
		try
		{
			// Same steps as the spec form, applied to a Date passed in directly; returns false for
			// null or for a non-Date.
			Date eVfVal = (Date)obj;
			gregCal.setTimeInMillis(eVfVal.getTime());
			comboMonth.setSelectedIndex(gregCal.get(GregorianCalendar.MONTH));
			yearSpinner.setValue(String.valueOf(gregCal.get(GregorianCalendar.YEAR)));
			calGrid.setCalButtonGrid(gregCal.get(GregorianCalendar.MONTH),
					gregCal.get(GregorianCalendar.DAY_OF_MONTH),
					gregCal.get(GregorianCalendar.YEAR));
			timePanel.setTime(gregCal.get(GregorianCalendar.HOUR_OF_DAY),
					gregCal.get(GregorianCalendar.MINUTE),
					gregCal.get(GregorianCalendar.SECOND));
	
			return true;
		}
		catch(Exception e)
		{
			System.out.println(" ![ Exception <"+e+"> occurred at: "+this.toString()+"]!");
			return false;
		}
	}

	public ObjectSpec getComponentValue()
	{
		// The month is the combo index, 0-based as the calendar expects. The millisecond field is
		// not set here, so it keeps whatever gregCal last held. The calendar is lenient by
		// default, so a day past the end of the month rolls into the next month.
		gregCal.set(Integer.parseInt((String)yearSpinner.getValue()),
				comboMonth.getSelectedIndex(),
				calGrid.getDayInt(),
				timePanel.getHour(),
				timePanel.getMinute(),
				timePanel.getSecond());

ObjectSpec spec = new ObjectSpec( Date.class);
// the Date is built from its time in milliseconds
spec.addObjectSpec(new ObjectSpec(long.class,String.valueOf(gregCal.getTimeInMillis())));
return spec;
}
	/**
	 * Prints the controls and gregCal's milliseconds before and after writing the controls into
	 * it, so it changes gregCal the same way getComponentValue does.
	 */
	public void testDateAndTime()
	{
		System.out.println(" Before MilliSeconds = ["+gregCal.getTimeInMillis()+"]");
		gregCal.set(Integer.parseInt((String)yearSpinner.getValue()),
				comboMonth.getSelectedIndex(),
				calGrid.getDayInt(),
				timePanel.getHour(),
				timePanel.getMinute(),
				timePanel.getSecond());
		System.out.println("  MONTH = ["+comboMonth.getSelectedIndex()+"]");
		System.out.println("    DAY = ["+calGrid.getDayStr()+"]");
		System.out.println("   YEAR = ["+yearSpinner.getValue()+"]");
		System.out.println("   HOUR = ["+timePanel.getHour()+"]");
		System.out.println(" MINUTE = ["+timePanel.getMinute()+"]");
		System.out.println(" SECOND = ["+timePanel.getSecond()+"]");
		System.out.println("  After MilliSeconds = ["+gregCal.getTimeInMillis()+"]");
		System.out.println("------------------------------------------");
	}

	public void actionPerformed(ActionEvent event)
	{
		JComboBox temp = (JComboBox)event.getSource();
		// On a month change, redraws the day grid for the new month, keeping the chosen day and
		// the spinner's year.
		calGrid.setCalButtonGrid(temp.getSelectedIndex(),calGrid.getDayInt(),Integer.parseInt((String)yearSpinner.getValue()));
	}

	public void stateChanged(ChangeEvent event)
	{
		JSpinner temp = (JSpinner)event.getSource();
		// On a year change, redraws the grid for the new year with the same month and day.
		calGrid.setCalButtonGrid(comboMonth.getSelectedIndex(),calGrid.getDayInt(),Integer.parseInt((String)temp.getValue()));
	}

	/**
	 * An inner class rather than a static one, so it reads the outer current hour, minute and
	 * second when it is built.
	 */
	private class TimeSpinnerPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Two rows of three: the labels fill the first row and the spinners, added last, fill the
		 * second; columns are 12 pixels apart and rows 1 pixel apart.
		 */
		private GridLayout grdLayoutMgr = new GridLayout(2,3,12,1);
		private JSpinner hourSpinner;
		private JSpinner minuteSpinner;
		private JSpinner secondSpinner;
		private String[] hours   = new String[24];
		private String[] minutes = new String[60];
		private String[] seconds = new String[60];
		public TimeSpinnerPanel()
		{
			// Used as the top, left, bottom and right insets of each spinner's text field.
			int DMT = 0; 
			int DML = 3;
			int DMB = 0;
			int DMR = 3;
			Font mainFont = new Font(null,Font.PLAIN,14);
			Font labelFont = new Font(null,Font.PLAIN,10);
			this.setLayout(grdLayoutMgr);
			JLabel hrlbl = new JLabel(" HOUR ");
			hrlbl.setHorizontalAlignment(SwingConstants.CENTER);
			hrlbl.setFont(labelFont);
			this.add(hrlbl);
			JLabel minlbl = new JLabel("MINUTE");
			minlbl.setHorizontalAlignment(SwingConstants.CENTER);
			minlbl.setFont(labelFont);
			this.add(minlbl);
			JLabel seclbl = new JLabel("SECOND");
			seclbl.setHorizontalAlignment(SwingConstants.CENTER);
			seclbl.setFont(labelFont);
			this.add(seclbl);
			// The for covers only the if/else, so hour 7 becomes "07". The spinner lines below run
			// once, after all 24 strings exist, and must come before setHour, which sets the
			// spinner's value.
			for(int hour=0; hour<24; hour++)
				if(hour<10)
					hours[hour] = "0"+String.valueOf(hour);
				else
					hours[hour] = String.valueOf(hour);
					hourSpinner = new JSpinner(new SpinnerListModel(hours));
					this.setHour(currentHour);
					JFormattedTextField hTextField = ((JSpinner.DefaultEditor)
					
					hourSpinner.getEditor()).getTextField();
					hTextField.setMargin(new Insets(DMT,DML,DMB,DMR));
					hTextField.setFont(mainFont);
					
					for(int minute=0; minute<60; minute++)
						if(minute<10)
							minutes[minute] = "0"+String.valueOf(minute);
						else
							minutes[minute] = String.valueOf(minute);
							minuteSpinner = new JSpinner(new SpinnerListModel(minutes));
							this.setMinute(currentMinute);
							JFormattedTextField mTextField = ((JSpinner.DefaultEditor)
							minuteSpinner.getEditor()).getTextField();
							mTextField.setMargin(new Insets(DMT,DML,DMB,DMR));
							mTextField.setFont(mainFont);
							
							for(int second=0; second<60; second++)
								if(second<10)
									seconds[second] = "0"+String.valueOf(second);
								else
									seconds[second] = String.valueOf(second);
									secondSpinner = new JSpinner(new SpinnerListModel(seconds));
									this.setSecond(currentSecond);
									JFormattedTextField sTextField = ((JSpinner.DefaultEditor)
									secondSpinner.getEditor()).getTextField();
									sTextField.setMargin(new Insets(DMT,DML,DMB,DMR));
									sTextField.setFont(mainFont);
									// Added after the three labels, so each spinner sits under its
									// label.
									this.add(hourSpinner);
									this.add(minuteSpinner);
									this.add(secondSpinner);
		}
		
		public int getHour()
		{
			return (Integer.parseInt((String)hourSpinner.getValue()));
		}

		public int getMinute()
		{
			return (Integer.parseInt((String)minuteSpinner.getValue()));
		}

		public int getSecond()
		{
			return (Integer.parseInt((String)secondSpinner.getValue()));
		}

		private void setHour(int hour)
		{
			// Pads to two digits to match the list entries; a value not in the list, such as 24,
			// makes setValue throw.
			if(hour < 10)
				hourSpinner.setValue("0"+String.valueOf(hour));
			else
				hourSpinner.setValue(String.valueOf(hour));
		}

		private void setMinute(int minute)
		{
			if(minute < 10)
				minuteSpinner.setValue("0"+String.valueOf(minute));
			else
				minuteSpinner.setValue(String.valueOf(minute));
		}

		private void setSecond(int second)
		{
			if(second < 10)
				secondSpinner.setValue("0"+String.valueOf(second));
			else
				secondSpinner.setValue(String.valueOf(second));
		}

		/**
		 * Sets the hour, minute and second in turn; a value that throws stops the rest, and the
		 * fields set before it keep their new values.
		 */
		public void setTime(int hour, int minute, int second)
		{
			setHour  (hour  );
			setMinute(minute);
			setSecond(second);
		}
	}

	/**
	 * Shows the picker alone in a 500 by 500 window; closing the window exits the JVM with status
	 * 1.
	 */
	public static void main(String[] args) throws Exception
	{
		DateAndTimePicker picker = new DateAndTimePicker();
		JFrame dataFrame = new JFrame("Date and Time Picker Panel");
		dataFrame.getContentPane().add(picker);
		dataFrame.addWindowListener( new WindowAdapter() {public void windowClosing(WindowEvent e){System.exit(1) ;}} );
		dataFrame.setSize(500,500);
		dataFrame.setVisible(true);
	}
}
