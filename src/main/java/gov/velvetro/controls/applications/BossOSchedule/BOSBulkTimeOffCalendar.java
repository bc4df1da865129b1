package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 * Calendar panel for choosing the date range of a bulk time off change.
 * 
 */
public class BOSBulkTimeOffCalendar extends JPanel implements ActionListener {
  
  public static final int OK_OPTION = 1; //Return value if OK is chosen.
  public static final int CANCEL_OPTION = 2;
  /**
   * Month index matches Calendar.MONTH (0 to 11). The month label is only ever set from these
   * entries, so indexOf on the label text finds its index.
   */
  private static final ArrayList monthNames = new ArrayList(12); //Array containing names of months
  static { //Initialize months array
    
    monthNames.add("January");
    monthNames.add("February");
    monthNames.add("March");
    monthNames.add("April");
    monthNames.add("May");
    monthNames.add("June");
    monthNames.add("July");
    monthNames.add("August");
    monthNames.add("September");
    monthNames.add("October ");
    monthNames.add("November");
    monthNames.add("December");
    
  }
  private GregorianCalendar date; //The selected date.  Does not need to be global...
  private JLabel monthLabel; //Display month
  private JLabel yearLabel; //Display year
  private JPanel dayGrid; //Panel containing the calendar.
  private boolean ready; //Indicates status of the calendar.  If ready == true, a date has been selected.
  private GregorianCalendar sDate; //initial start date initialized to the current and later changed when selected
  private GregorianCalendar eDate;//initial end date initialized to the current + one day and later changed when selected
  private BOSBulkTimeOffTypeSelector shiftChangeTypePane = null;
  private BOSUserDBSelector opSelectorPane = null;
  private JLabel dateSelectionLabel;
  private boolean startTime = true;//Boolean to keep track of which date (start/end) is being set if true Start if false end.
  
  
  
  
  public BOSBulkTimeOffCalendar(GregorianCalendar date){
    this.date = date;
    //Initial start date and end date set to reasonable values
    sDate = date;
    eDate = (GregorianCalendar) date.clone();
    eDate.add(Calendar.DAY_OF_MONTH,1);
    this.setLayout(new BorderLayout(0,0));
    JPanel yearPanel = new JPanel();
    JPanel monthPanel = new JPanel();
    yearPanel.setLayout(new BoxLayout(yearPanel,BoxLayout.X_AXIS));
    yearPanel.setOpaque(false);
    monthPanel.setLayout(new BoxLayout(monthPanel,BoxLayout.X_AXIS));
    monthPanel.setOpaque(false);
    JPanel topPanel = new JPanel(); 
    topPanel.setLayout(new BorderLayout());
    topPanel.setBorder(new EmptyBorder(0,5,5,5));
    JButton[] buttons = new JButton[4];
    
    /////  Create the Buttons, Labels.
    monthPanel.add( buttons[0] = new JButton(new ImageIcon(this.getClass().getResource("Graphics/Back24.gif"))));
    buttons[0].setBackground(new Color(238,238,238));
    buttons[0].setPreferredSize(new Dimension(26,26));
    buttons[0].setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
    buttons[0].setActionCommand("MONTH_BACK");
    buttons[0].addActionListener(this);
    monthPanel.add( monthLabel = new JLabel(String.valueOf(monthNames.get(date.get(Calendar.MONTH))),JLabel.CENTER) );
    monthLabel.setMinimumSize(new Dimension(80,17));
    monthLabel.setMaximumSize(new Dimension(80,17));
    monthLabel.setPreferredSize(new Dimension(80,17));
    monthPanel.add( buttons[1] = new JButton(new ImageIcon(this.getClass().getResource("Graphics/Forward24.gif"))));
    buttons[1].setBackground(new Color(238,238,238));
    buttons[1].setPreferredSize(new Dimension(26,26));
    buttons[1].setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
    buttons[1].setActionCommand("MONTH_FORWARD");
    buttons[1].addActionListener(this);
    
    yearPanel.add( buttons[2] = new JButton(new ImageIcon(this.getClass().getResource("Graphics/Back24.gif"))));
    buttons[2].setBackground(new Color(238,238,238));
    buttons[2].setPreferredSize(new Dimension(26,26));
    buttons[2].setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
    buttons[2].setActionCommand("YEAR_BACK");
    buttons[2].addActionListener(this);
    yearPanel.add( yearLabel = new JLabel(String.valueOf(date.get(Calendar.YEAR)),JLabel.CENTER), BorderLayout.CENTER );
    yearLabel.setMinimumSize(new Dimension(50,17));
    yearLabel.setMaximumSize(new Dimension(50,17));
    yearLabel.setPreferredSize(new Dimension(50,17));
    yearPanel.add( buttons[3] = new JButton(new ImageIcon(this.getClass().getResource("Graphics/Forward24.gif"))));
    buttons[3].setBackground(new Color(238,238,238));
    buttons[3].setPreferredSize(new Dimension(26,26));
    buttons[3].setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
    buttons[3].setActionCommand("YEAR_FORWARD");
    buttons[3].addActionListener(this);
    
    buttons[0].setToolTipText("Go to the previous month");
    buttons[1].setToolTipText("Go to tne next month");
    buttons[2].setToolTipText("Go to the previous year");
    buttons[3].setToolTipText("Go to the next year");
    
    
    JPanel datePickerPanel = new JPanel(new FlowLayout(25, 25, 1));
    datePickerPanel.setOpaque(false);
    datePickerPanel.add(monthPanel);
    datePickerPanel.add(yearPanel);
    
    
    // 7 columns by 7 rows = 49 cells: one header row plus 42 day cells. updateDayGrid pads the day
    // cells to exactly 42.
    dayGrid = new JPanel(new GridLayout(7, 7, 1, 1));
    dayGrid.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    updateDayGrid(); //Draw calendar.
    
    
    
    dateSelectionLabel =  new JLabel("--- Select start date ----");
    dateSelectionLabel.setFont(new Font("Arial", Font.BOLD, 16));
    topPanel.add(dateSelectionLabel,BorderLayout.WEST);
    
    
    JToolBar toolBar = new JToolBar();
    // Takes its height from the first component of the main "ToolBar" widget so both toolbars line
    // up.
    toolBar.setPreferredSize(new Dimension(20, ((JToolBar)BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
    toolBar.setFloatable(false);
    toolBar.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    toolBar.add(datePickerPanel);
    this.add(toolBar, BorderLayout.NORTH);

    this.add(dayGrid, BorderLayout.CENTER);
    this.add(topPanel, BorderLayout.SOUTH);
    ready = false; //date hasn't been chosen, status is not ready.
  }
  
  public GregorianCalendar getDate() {
    
    
    return date; //Return the selected date
  }
  public GregorianCalendar getStartDate() {
   
    return sDate; //Return the selected date
  }
  
  public GregorianCalendar getEndDate() {
  
    return eDate; //Return the selected date
  }
  
  //This method responds to button actions in the BulkTimeOffCalendar.
  public void actionPerformed(ActionEvent e) {
	  //go to the previous month
    if (e.getActionCommand() == "MONTH_BACK") {
      // Only the month wraps. Going back from January shows December of the same year, and forward
      // from December shows January of the same year.
      int prevMonth = prevMonth(monthNames.indexOf(monthLabel.getText()));
      monthLabel.setText(String.valueOf(monthNames.get(prevMonth)));
      updateDayGrid();
    //go to the next month
    } else if (e.getActionCommand() == "MONTH_FORWARD") {
      int nextMonth = nextMonth(monthNames.indexOf(monthLabel.getText()));
      monthLabel.setText(String.valueOf(monthNames.get(nextMonth)));
      updateDayGrid();
    // go to the previous year
    } else if (e.getActionCommand() == "YEAR_BACK") {
      // The year label is only ever set from an int. If parsing fails, year stays 0 and the label
      // moves to -1 or 1.
      int year = 0;
      try {
        year = Integer.parseInt(yearLabel.getText());
      } catch (NumberFormatException ex) {
        System.err.println(ex.toString());
      }
      yearLabel.setText(String.valueOf(--year));
      updateDayGrid();
    // go to next year
    } else if (e.getActionCommand() == "YEAR_FORWARD") {
      int year = 0;
      try {
        year = Integer.parseInt(yearLabel.getText());
      } catch (NumberFormatException ex) {
        System.err.println(ex.toString());
      }
      yearLabel.setText(String.valueOf(++year));
      updateDayGrid();
      
  //////////////////  Someone has selected a date in the calendar: //////////////////
    } else if (e.getActionCommand() == "DATE_RANGE_OK"){
        //a confirmed date range needs no further action here
    }else{
      int month = monthNames.indexOf(monthLabel.getText());
      int year = 0, day = 0;
      try {
        year = Integer.parseInt(yearLabel.getText());
        // A day button's action command is its day number, 1 to getLastDay(), so the date built
        // below is always valid.
        day = Integer.parseInt(((JButton)e.getSource()).getActionCommand());
      } catch (NumberFormatException ex) {
        System.err.println(ex.toString());
      }

      date = new GregorianCalendar(year, month, day,12,0);
      // Set after construction; the non-lenient check applies when the fields are next computed.
      date.setLenient(false);//set the calendar to be non-lenient 
      //determine if this is start date or end date selection
      if (startTime){
        sDate = date;//this is the start date
        // update the label for the end date
        dateSelectionLabel.setText("--- Select end date ---");
        //reset the end date if it is not after the start date:
        if(compareDates(sDate, eDate).equals(eDate)){ //if the new start date is greater than or equal to the end date set the end date to the start date + one day
             eDate = (GregorianCalendar)sDate.clone();//valid dates
             eDate.add(Calendar.DAY_OF_MONTH,1);
        }//if the new start date is greater then the endDate
      }else {
        eDate = date;//this is the end date
        dateSelectionLabel.setText("--- Select start date ---");
        // Same test from the other side. Example: end Mar 10 with start Mar 12 moves the start to
        // Mar 9. After every pick the start is at least one day before the end.
        if(compareDates(sDate, eDate).equals(eDate)){ //if the new end date is less than or equal to the start date set the start date to the end date - one day
             sDate = (GregorianCalendar)eDate.clone();//valid dates
             sDate.add(Calendar.DAY_OF_MONTH,-1);
        }//if the new end date is not after the startDate
      }//test if this is the start or end date time
      
      // Picks alternate between start and end; the label set above shows which one comes next.
      startTime = !startTime;
    
      
      ready = true; //Date has been selected, calendar status is now "ready".
      updateDayGrid();
   
      
     Calendar cal1 = Calendar.getInstance();
     cal1.setTime(sDate.getTime());
     System.out.println(cal1.getTime());
     Calendar cal2 = Calendar.getInstance();
     cal2.setTime(eDate.getTime());
     System.out.println(cal2.getTime());
      
    }
  }
  
  // Updates the calendar to reflect the current month/year.
  
  public void updateDayGrid() {
    dayGrid.removeAll();
    int month = monthNames.indexOf(monthLabel.getText());
    int year = 0;
    try {
      year = Integer.parseInt(yearLabel.getText());
    } catch (NumberFormatException e) {
      System.err.println(e.toString());
    }
    GregorianCalendar d = new GregorianCalendar(year, month, 1);
    d.setLenient(false);
    int adjust = 0;
    // Converts Calendar's Sunday-first day numbers to a Monday-first column offset. Example: a
    // month starting on Wednesday gets 2 blank cells before day 1.
    switch (d.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SUNDAY: adjust = 6; break;
      case Calendar.MONDAY: adjust = 0; break;
      case Calendar.TUESDAY: adjust = 1; break;
      case Calendar.WEDNESDAY: adjust = 2; break;
      case Calendar.THURSDAY: adjust = 3; break;
      case Calendar.FRIDAY: adjust = 4; break;
      case Calendar.SATURDAY: adjust = 5; break;
    }
    // Writes Monday - Sunday row
    dayGrid.add(new JLabel("Mon", JLabel.CENTER));
    dayGrid.add(new JLabel("Tue", JLabel.CENTER));
    dayGrid.add(new JLabel("Wed", JLabel.CENTER));
    dayGrid.add(new JLabel("Thu", JLabel.CENTER));
    dayGrid.add(new JLabel("Fri", JLabel.CENTER));
    dayGrid.add(new JLabel("Sat", JLabel.CENTER));
    dayGrid.add(new JLabel("Sun", JLabel.CENTER));

    for (int i = 1; i <= adjust; i++) {
      dayGrid.add(new JLabel(""));
    }
    
    //Get the selected type of change:
    BOSBulkTimeRadioButton typeOfChange = null;
    String typeOfChangeHtml;
    ArrayList opsOnShift = null;
    String opId = "";
    boolean typeSelectedAndOperatorSelected = false;
    //if the user selected a type of change and a user or list of users
    if(shiftChangeTypePane != null && opSelectorPane != null 
        && shiftChangeTypePane.isTypeSelected() && opSelectorPane.isAUserSelected()){
     //configure the line for the day grid
      typeOfChange = shiftChangeTypePane.getTypeSelected();
      //Get the list of users selected
      opsOnShift = opSelectorPane.getSelectedUsers();
      typeSelectedAndOperatorSelected = true;
    }
       
    for (int i = 1; i <= getLastDay(); i++) {
      d = new GregorianCalendar(year, month, i,12,0);
      d.setLenient(false);
      JButton b = new JButton();
      b.setText(String.valueOf(i));
      b.setActionCommand(String.valueOf(i));
      //if this day lies within the selected range
      if(compareDates(eDate,d).equals(d) && compareDates(d,sDate).equals(sDate)){
        if(typeSelectedAndOperatorSelected){
          typeOfChangeHtml = "<html>" + String.valueOf(i);
          for(int ii = 0; ii < opsOnShift.size(); ii++){
            // Each selected user is an array: [0] first name, [1] last name, [2] operator ID, [3]
            // phone.
            opId = ((String[]) opsOnShift.get(ii))[2]; //Get the operator ID
            String operatorsLastName = ((String[]) opsOnShift.get(ii))[1];
            String operatorFirstName = ((String[]) opsOnShift.get(ii))[0];
            String operatorPhoneNumber = ((String[]) opsOnShift.get(ii))[3];
           
            ArrayList opSched = BOSShiftCalculator.getAllShifts(opId, d); //Get the operator's shifts for this day
            String scheduledShift =  BOSShiftCalculator.getScheduledShiftString(opId, d);           
 
            //check to see if this operator is scheduled to cover the requested shift
            if(typeOfChange.isAbsence() && typeOfChange.isShiftCoverage() ){
               String coverTypeAsIfOnCrew=  typeOfChange.getCoverAsIfOnCrew();
               String shiftOnCoverDate =BOSShiftCalculator.getShiftAsIfOnCrew(coverTypeAsIfOnCrew,d).getType()  ;
               if (shiftOnCoverDate.equals(scheduledShift)){
                   continue;
               }
            }//if coverage with user on a crew absence
            
            BOSShift shift;
            BOSShift cShift;
            //if typeOfChange is Sub Crew Chief (these users already have schedules)
            if(typeOfChange.isSubCrewChief()){
              String subCrewChiefAsIfType= typeOfChange.getCrewChiefToSub();
              cShift = BOSShiftCalculator.getShiftAsIfCrewChief(subCrewChiefAsIfType,d);
              String shiftToCover = cShift.getType();
              // Operators with no scheduled shift, a Day Off or Backup never get a crew chief
              // marker.
              if (scheduledShift != null && !scheduledShift.equals("Day Off") && !scheduledShift.equals("Backup")){//if this operator is not on vacation for this day
                if (scheduledShift.equals(shiftToCover)){
                  // Markers are last-name initial, first-name initial, then the shift; charAt(0)
                  // requires both names to be non-empty. Yellow = crew chief substitution, red =
                  // absence, green = coverage.
                  typeOfChangeHtml = typeOfChangeHtml + "<br><font color=yellow>" + operatorsLastName.charAt(0) + operatorFirstName.charAt(0) + ": " + scheduledShift + "</font>";
                }//if the operator is scheduleded to work the shift that needs covering 
              } //if the operator is not on vacation etc.
            } // If the type of change is a CrewChief substitution
 
            if (typeOfChange.isAbsence()){
              typeOfChange.getAbsenceType();
              for(int j = 0; j < opSched.size(); j++){
                shift = ((BOSShift) opSched.get(j)); //Get the operator's shift for this day
                // Every working, non-absent shift the operator has that day is listed as a shift
                // to be taken off.
                if (!shift.getType().equals("Day Off") && !shift.isAbsentShift()){ //if this operator is working a shift that is not an absence
                  typeOfChangeHtml = typeOfChangeHtml + "<br><font color=red>" + operatorsLastName.charAt(0) + operatorFirstName.charAt(0) + ": " + shift.getType() + "</font>";
                }
              }
            }//if absence type is selected
           
            //if typeOfChange is Shift Coverage
            if(typeOfChange.isShiftCoverage()){
              String coveringAsIfOnCrew=  typeOfChange.getCoverAsIfOnCrew();
              cShift = BOSShiftCalculator.getShiftAsIfOnCrew(coveringAsIfOnCrew,d);
              String coveringShift = cShift.getType();

              // Coverage is shown only when the covered crew works that day and the shift differs
              // from the operator's own scheduled shift.
              if (!coveringShift.equals("Day Off") && !coveringShift.equals(scheduledShift)){//if the covered shift is a working shift the operator is not already scheduled for
                typeOfChangeHtml = typeOfChangeHtml + "<br><font color=green>" + operatorsLastName.charAt(0) + operatorFirstName.charAt(0) + ": " + coveringShift + "</font>";
              }
            } //if the type is shift covering
          } // for each selected operator
          b.setText(typeOfChangeHtml + "</html>");
        }//if the user selected a change to be made show it
        b.setBackground(Constants.COLOR_DATE_RANGE);
      }else{ //date is not in range 
        b.setBackground(Constants.COLOR_PRIMARY);
      }//end if to set color for each day and operator to be on shift
      
      dayGrid.add(b);
      b.setToolTipText("Click on a day to choose it");
      b.addActionListener(this);
      
      //if this day is a start or end date show it in a different color
    
      if (isSameDay(d,sDate) || isSameDay(d,eDate))
        b.setForeground(new Color(168,50,160));
     
    }//for every day in the month
      //This could be a constant.
    for (int i = adjust + getLastDay() + 1; i <= 42; i++) {
      dayGrid.add(new JLabel(""));
    }
    // The grid's children were replaced, so it must be laid out and repainted again.
    repaint();
    validate();
  }
  
  //returns the index of the next month relative to current.
  private int nextMonth(int month) {
    return (month == 11 ? 0 : ++month);
  }
  
  //returns the index of the previous month relative to current.
  private int prevMonth(int month) {
    return (month == 0 ? 11 : --month);
  }
  
  //returns the last day of the current month and year.
  private int getLastDay() {
    // Month is 1-based here (January = 1), unlike Calendar.MONTH.
    int month = monthNames.indexOf(monthLabel.getText()) + 1;
    int year = 0;
    try {
      year = Integer.parseInt(yearLabel.getText());
    } catch (NumberFormatException e) {
      System.err.println(e.toString());
    }
    if (month == 4 || month == 6 || month == 9 || month == 11) {
      return 30;
    } else if (month == 2) {
      // Uses GregorianCalendar's own leap-year rule; only the year passed in matters, not the date
      // field's value.
      if (date.isLeapYear(year)) {
        return 29;
      }
      else {
        return 28;
      }
    } else {
      return 31;
    }
  }
  
  
   /** 
   * Compares two dates while dismissing the time part and returns the earlier one
   * @param calendarOne The first date to be compared 
   * @param calendarTwo The second date to be compared
   * @return The earlier date, or the second date if both fall on the same day.
   */
   public static GregorianCalendar compareDates(GregorianCalendar calendarOne, GregorianCalendar calendarTwo){
    // Only year, month and day are compared; time of day is ignored. Ties return calendarTwo, so
    // compareDates(a, b).equals(b) means a is on or after b.
    int year1 = calendarOne.get(Calendar.YEAR);
    int year2 = calendarTwo.get(Calendar.YEAR);
    int month1 = calendarOne.get(Calendar.MONTH);
    int month2 = calendarTwo.get(Calendar.MONTH);
    int day1 = calendarOne.get(Calendar.DAY_OF_MONTH);
    int day2 = calendarTwo.get(Calendar.DAY_OF_MONTH);
    
      //test if the year of one is less than two
    if(year1 < year2)
      return calendarOne;
    //if the year one is the same as year two but the month one is less then month two
    else if((year1 == year2) && (month1 < month2))
      return calendarOne;
    else if((year1 == year2) && (month1 == month2) && (day1 < day2))
      return calendarOne;
    else 
      return calendarTwo;
  
  }//compareDates
  
  
 /** 
   * Checks whether two dates fall on the same day
   * @param calendar1 The first date to be compared 
   * @param calendar2 The second date to be compared
   * @return True if both dates have the same year, month and day of month.
   */
   public static boolean isSameDay(GregorianCalendar calendar1, GregorianCalendar calendar2){
    // Compares calendar fields only, so two times on the same day match.
    int year1 = calendar1.get(Calendar.YEAR);
    int year2 = calendar2.get(Calendar.YEAR);
    int month1 = calendar1.get(Calendar.MONTH);
    int month2 = calendar2.get(Calendar.MONTH);
    int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
    int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
    
    if(year1 !=year2)
      return false;
    if(month1 != month2)
      return false;
    if(day1 != day2)
      return false;
    //this is the same day
    return true;
  }
 
 /** 
   * Sets the reference of the <CODE>BOSBulkTimeOffTypeSelector</CODE> to the calendar so the type of change can be displayed in the days as they are selected.
   * @param chngRequestPane The reference to the <CODE>BOSBulkTimeOffTypeSelector</CODE>  
   */
 public void setTypePaneReference(BOSBulkTimeOffTypeSelector chngRequestPane){
    // Setting a pane does not redraw the grid; the change shows on the next updateDayGrid call.
    shiftChangeTypePane = chngRequestPane;
 }
 
  /** 
   * Sets the reference of the <CODE>BOSUserDBSelector</CODE> to the calendar so the selected operators can be displayed in the days as they are selected.
   * @param sopSelectorPane The reference to the <CODE>BOSUserDBSelector</CODE>  
   */
  public void setOpSelectorPane(BOSUserDBSelector sopSelectorPane){
    opSelectorPane = sopSelectorPane;
 }
  
  
 }
