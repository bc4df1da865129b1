package gov.velvetro.controls.applications.LinacDT;

import gov.velvetro.controls.applications.BoosterDT.DTDateChooser;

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

/**
 * Toolbar holding the time range fields. Their text is public and is what the reload button and
 * DTPlotFrame read, so the text, not the calendars below, defines the plotted range.
 */
public class DTToolBar extends JToolBar {

  // Time Range Selector:
  // * Preseleced time spans from 1 hour to 10 years.

  private String [] timeIntervalArray = {"1 Hour", "8 Hours", "12 Hours", "1 Day", "1 Week", "1 Month", "1 Year", "10 Years"};
  public JTextField timeRangeMinTextField;
  public JTextField timeRangeMaxTextField;
  public JTextField dateRangeMinTextField;  
  public JTextField dateRangeMaxTextField;  
  /**
   * These calendars only change through the combo box, T1/T2 and Now, not when the user types into
   * the fields.
   */
  private Calendar timeRangeMin = Calendar.getInstance();
  private Calendar timeRangeMax = Calendar.getInstance();

  public JButton reloadButton;



  // Purpose: Builds the time range toolbar.
  // Input:   nothing.
  // Output:  nothing.
  public DTToolBar () {  // The constructor adds all required components to the toolbar.

    this.setName("Linac DownTime ToolBar");
    this.setPreferredSize(new Dimension(600,25));

    // Get the current time and the current time minus 7 days:
    timeRangeMax = Calendar.getInstance();  
    // The default start is 7 days before now, matching the combo box default at index 4.
    timeRangeMin.setTime(timeRangeMax.getTime());  //  The default min is the current - 7 days.
    timeRangeMin.add(Calendar.DAY_OF_MONTH, -7);

    // Add a reload button.
    reloadButton = new JButton("Reload");
    reloadButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        Object[] selectedValues = LinacDT.controlsFrame.list.getSelectedValues();
        Date currentDate = new Date();
      
        // Min and max are passed as date and time joined with three spaces, the same format
        // DTPlotFrame parses.
        LinacDT.controlsFrame.table.updateTable(currentDate, selectedValues, (LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim()), (LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim()+ "   " + LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim()));

        // A reload resets the list's selectionChanged flag.
        LinacDT.controlsFrame.list.selectionChanged = false;

      }
    });

    this.add(reloadButton);
    this.addSeparator(new Dimension(10,0));

    // Button 1:  Add a period combo box.  Selecting an item in the combo box
    // sets the start time and date to the end time minus the selected interval.

    JComboBox timeIntervalComboBox = new JComboBox(timeIntervalArray);
    timeIntervalComboBox.setPreferredSize(new Dimension(100,25));
    timeIntervalComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
    timeIntervalComboBox.setBackground(Color.WHITE);
    timeIntervalComboBox.setFocusable(false);
    // Set before the listener is attached, so construction does not fire it while the text fields
    // are still null.
    timeIntervalComboBox.setSelectedIndex(4);  //  Default interval is 1 week.
    timeIntervalComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {

        try {
          // If parsing fails, timeRangeMax keeps its previous value and the start is computed from
          // that.
          timeRangeMax.setTime(LinacDT.normalDateOutFormat.parse(dateRangeMaxTextField.getText().trim() + "   " + timeRangeMaxTextField.getText().trim())); //  Read the end time from the text fields in case user has changed it.
        } catch (ParseException pe) {
          pe.printStackTrace();
          LinacDT.reportError(pe, null, false);
        }

        timeRangeMin.setTime(timeRangeMax.getTime());
	// These indexes must stay in the same order as timeIntervalArray.
	if (timeIntervalComboBox.getSelectedIndex() == 0)  //  1 Hour.
          timeRangeMin.add(Calendar.HOUR, -1);
        else if (timeIntervalComboBox.getSelectedIndex() == 1)  //  8 Hours.
          timeRangeMin.add(Calendar.HOUR, -8);
	else if (timeIntervalComboBox.getSelectedIndex() == 2)  //  12 Hours.
	  timeRangeMin.add(Calendar.HOUR, -12);
	else if (timeIntervalComboBox.getSelectedIndex() == 3)  //  1 Day.
	  timeRangeMin.add(Calendar.DATE, -1);
	else if (timeIntervalComboBox.getSelectedIndex() == 4)  //  1 Week.
          timeRangeMin.add(Calendar.DATE, -7);
	else if (timeIntervalComboBox.getSelectedIndex() == 5)  //  1 Month.
	  timeRangeMin.add(Calendar.MONTH, -1);
	else if (timeIntervalComboBox.getSelectedIndex() == 6)  //  1 Year.
	  timeRangeMin.add(Calendar.YEAR, -1);
	else if (timeIntervalComboBox.getSelectedIndex() == 7)  //  10 Years.
	  timeRangeMin.add(Calendar.YEAR, -10);
        // Only the start fields change; the end fields are left as the user typed them.
        dateRangeMinTextField.setText(LinacDT.normalDateFormat.format(timeRangeMin.getTime()));
	timeRangeMinTextField.setText(LinacDT.normalTimeFormat.format(timeRangeMin.getTime()));

      }
    });
    this.add(timeIntervalComboBox);

    this.addSeparator(new Dimension(10,0));


    // Button 2 and 3:  Add a text box for the date.
    dateRangeMinTextField = new JTextField();
    dateRangeMinTextField.setPreferredSize(new Dimension(100, 27));
    dateRangeMinTextField.setHorizontalAlignment(JTextField.CENTER);
    dateRangeMinTextField.setText(LinacDT.normalDateFormat.format(timeRangeMin.getTime()).toUpperCase());
    this.add(dateRangeMinTextField);
    // Add a text box for the time.
    timeRangeMinTextField = new JTextField();
    timeRangeMinTextField.setPreferredSize(new Dimension(50, 27));
    timeRangeMinTextField.setHorizontalAlignment(JTextField.CENTER);
    timeRangeMinTextField.setText(LinacDT.normalTimeFormat.format(timeRangeMin.getTime()).toUpperCase());
    this.add(timeRangeMinTextField);


    // Button 4:  Add a button that pops up a date chooser for the T1 date.
    JButton z1Button = new JButton("T1");
    z1Button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        DTDateChooser timeRangeMinDateChooser = new DTDateChooser(LinacDT.controlsFrame, (GregorianCalendar)timeRangeMin);
        timeRangeMinDateChooser.setTitle("Linac DownTime:  T1 Date");
        timeRangeMinDateChooser.setVisible(true);
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(timeRangeMinDateChooser.getDate().getTime());
        // Takes the date from the chooser but keeps timeRangeMin's hour, minute and second. Only
        // the date field is updated.
        timeRangeMin.set(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH), timeRangeMin.get(Calendar.HOUR), timeRangeMin.get(Calendar.MINUTE), timeRangeMin.get(Calendar.SECOND));
        dateRangeMinTextField.setText(LinacDT.normalDateFormat.format(timeRangeMin.getTime()));
      }
    });
    this.add(z1Button);

    this.addSeparator(new Dimension(10,0));  //  Make a gap between the 2 date text fields.

    // Button 5 and 6:  Add a text box for the date.
    dateRangeMaxTextField = new JTextField();
    dateRangeMaxTextField.setPreferredSize(new Dimension(100, 27));
    dateRangeMaxTextField.setHorizontalAlignment(JTextField.CENTER);
    dateRangeMaxTextField.setText(LinacDT.normalDateFormat.format(timeRangeMax.getTime()).toUpperCase());
    this.add(dateRangeMaxTextField);
    // Add a text box for the time.
    timeRangeMaxTextField = new JTextField();
    timeRangeMaxTextField.setPreferredSize(new Dimension(50, 27));
    timeRangeMaxTextField.setHorizontalAlignment(JTextField.CENTER);
    timeRangeMaxTextField.setText(LinacDT.normalTimeFormat.format(timeRangeMax.getTime()).toUpperCase());
    this.add(timeRangeMaxTextField);


    // Button 7:  Add a button that pops up a date chooser for the T2 date.
    JButton z2Button = new JButton("T2");
    z2Button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        DTDateChooser timeRangeMaxDateChooser = new DTDateChooser(LinacDT.controlsFrame, (GregorianCalendar)timeRangeMax);
        timeRangeMaxDateChooser.setTitle("Linac DownTime:  T2 Date");
        timeRangeMaxDateChooser.setVisible(true);
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(timeRangeMaxDateChooser.getDate().getTime());
        // Same as T1: the chooser's date replaces the date while the time fields of timeRangeMax
        // are kept, and only the date field is rewritten.
        timeRangeMax.set(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH), timeRangeMax.get(Calendar.HOUR), timeRangeMax.get(Calendar.MINUTE), timeRangeMax.get(Calendar.SECOND));
        dateRangeMaxTextField.setText(LinacDT.normalDateFormat.format(timeRangeMax.getTime()));
      }
    });
    this.add(z2Button);


    // Button 8:  Add a NOW button that resets the end of the date range to NOW.
    JButton nowButton = new JButton("Now");
    nowButton.setFocusable(false);
    nowButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Replaces the end calendar with the current time and rewrites both end fields. The start
        // is left unchanged.
        timeRangeMax = Calendar.getInstance();
        dateRangeMaxTextField.setText(LinacDT.normalDateFormat.format(timeRangeMax.getTime()));
        timeRangeMaxTextField.setText(LinacDT.normalTimeFormat.format(timeRangeMax.getTime()));
      }
    });
    this.add(nowButton);

  }


}
