package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Dialog box for allowing a user to specify date ranges for which they would
 * like to modify the schedule; typically for vacations, shift-trades, summer
 * shut-down, reservations.  etc.
 *
 */

public class BOSBulkTimeOffDialog extends JDialog implements ActionListener, ChangeListener
{
    /**
     * The components of the dialog box
     */
    private JFrame owner;
    private JPanel okPane;
    private JTabbedPane mainTabbedPane;
    private JPanel opSelectorPane;
    private JPanel typePane;
    private JPanel datePane;

    /**
     *
     * Constructor of the dialog box
     *
     */
    public BOSBulkTimeOffDialog(JFrame owner)
    {
        // Keep a reference to the owning frame
        this.owner = owner;

        // Initialize the dialog box content pane and tabbed pane
        getContentPane().setLayout(new BorderLayout());
        // The button sits above the tabs rather than inside one, so the update can be started from
        // any tab; its action command is what actionPerformed checks for.
        okPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton okButton = new JButton(); 
        okButton.setText("Update Schedule");
        okButton.setActionCommand("SELECTION_DONE");
        okButton.addActionListener(this);
        okButton.setFocusPainted(false);
        okPane.add(okButton);
        add(okPane,BorderLayout.NORTH);
        mainTabbedPane = new JTabbedPane();

        // Construct/add tabs to the dialog box
        opSelectorPane = new BOSUserDBSelector();
        mainTabbedPane.addTab("Selection",opSelectorPane);
        typePane = new BOSBulkTimeOffTypeSelector();
        mainTabbedPane.addTab("Type",typePane);
        Calendar today = Calendar.getInstance();
        datePane = new BOSBulkTimeOffCalendar((GregorianCalendar) today);
        mainTabbedPane.addTab("Dates",datePane);

        // Give the date pane access to the stuff it needs to handle the tab state changing
        ((BOSBulkTimeOffCalendar) datePane).setTypePaneReference((BOSBulkTimeOffTypeSelector) typePane);
        ((BOSBulkTimeOffCalendar) datePane).setOpSelectorPane((BOSUserDBSelector) opSelectorPane);
        
        // Placed in the center so the tabs take any extra space when the dialog is resized.
        add(mainTabbedPane,BorderLayout.CENTER);

        // Refresh the date grid whenever the selected tab changes
        mainTabbedPane.addChangeListener(this);

        // Place the dialog relative to the owning frame
        setAlwaysOnTop(true);
        setLocationRelativeTo(owner);
        setResizable(true);
        pack();
        // The dialog is not made modal, so the constructor returns as soon as it is shown.
        setVisible(true);
    }

    /**
     *
     * Constructor that preselects the given operator
     *
     * @param opName , the name of the operator to preselect
     */
    public BOSBulkTimeOffDialog(JFrame frame, String opName)
    {
        // The dialog is already visible when this returns, so the operator is preselected after it
        // appears.
        this(frame);

        /* Give the operator selection pane access to opName */
        ((BOSUserDBSelector) opSelectorPane).setOpAsSelected(opName);
    }

    /**
     *
     * Handler of button presses for dialog box
     *
     * @param e, the action command that was sent out
     */
    public void actionPerformed(ActionEvent e)
    {
        // On "SELECTION_DONE", confirm the selections for the data range into the database
        if(e.getActionCommand() == "SELECTION_DONE")
        {
            // Type is checked before users. Either failure warns and returns before anything is
            // written, leaving the dialog open with its selections.
            if(!((BOSBulkTimeOffTypeSelector) typePane).isTypeSelected())
            {
                JOptionPane.showMessageDialog(this,"Please select schedule change type!",
                    "No schedule change type selected",JOptionPane.WARNING_MESSAGE);
                return;
            }
            if(!((BOSUserDBSelector) opSelectorPane).isAUserSelected())
            {
                JOptionPane.showMessageDialog(this,"Please select at least one Ops department member!",
                    "No Ops members selected",JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Calculate date range for the shift changes
            Calendar startDate = ((BOSBulkTimeOffCalendar) datePane).getStartDate();
            Calendar endDate = ((BOSBulkTimeOffCalendar) datePane).getEndDate();

            // Works on a copy so that stepping through days never changes the start date object
            // the pane returned.
            Calendar date = (Calendar) startDate.clone();
            
            // Last name, first name, user ID and room for each selected user
            ArrayList selectedUsers = ((BOSUserDBSelector) opSelectorPane).getSelectedUsers();

            // Associated BOSBulkTimeRadioButton for the type of changes to be made
            BOSBulkTimeRadioButton selectedType = ((BOSBulkTimeOffTypeSelector) typePane).getTypeSelected();
            
            // Loop over each day within the date range, making the shift changes for each day
            while(!date.after(endDate) || BOSBulkTimeOffCalendar.isSameDay((GregorianCalendar) date, (GregorianCalendar) endDate))
            {
                // Builds MM/DD/YYYY. MONTH is zero-based, hence the +1: a MONTH of 2 with day 5
                // gives "03/05/" followed by the four-digit year.
                String dateStr = formatDateStrings(Integer.toString((date.get(Calendar.MONTH)+1))) + "/" + 
                                 formatDateStrings(Integer.toString(date.get(Calendar.DAY_OF_MONTH))) + "/" +
                                 date.get(Calendar.YEAR);

                // Apply the changes across all of the selected operators
                for(int i = 0; i < selectedUsers.size(); i++)
                {
                    // User information
                    String dbUserId = ((String[]) selectedUsers.get(i))[2];
                    String first = ((String[]) selectedUsers.get(i))[1];
                    String last = ((String[]) selectedUsers.get(i))[0];
                    String room = ((String[]) selectedUsers.get(i))[3];

                    // Shift information for the current user on the given day
                    ArrayList userShifts = BOSShiftCalculator.getAllShifts(dbUserId, date);
                    // May be null; the crew-chief branch checks for that before comparing.
                    String currentShiftType = BOSShiftCalculator.getScheduledShiftString(dbUserId, date);

                    // Skip the day for an absence with coverage when the covering shift is the same as the scheduled one
                    if( !(selectedType.isAbsence() && selectedType.isShiftCoverage() && 
                         ( BOSShiftCalculator.getShiftAsIfOnCrew(selectedType.getCoverAsIfOnCrew(),date).getType().equals(currentShiftType) )))
                    {
                        // Check to see if they should be a crew chief on their current shift on the given day
                        if(selectedType.isSubCrewChief())
                        {
                            // This is the shift the chosen crew chief works that day. The user
                            // becomes chief only when their own scheduled shift matches it, and
                            // never on Day Off or Backup.
                            String currentDayShiftFromCC = BOSShiftCalculator.getShiftAsIfCrewChief(selectedType.getCrewChiefToSub(), date).getType();
                            if((currentShiftType != null) && (!currentShiftType.equals("Day Off")) && (!currentShiftType.equals("Backup")) && (currentShiftType.equals(currentDayShiftFromCC)))
                            {
                                // Delete the current entry (if one is there) and then log the new entry
                                BossOSchedule.main.getDBAccess().removeChiefEntry(last, first, currentShiftType, dateStr);
                                BossOSchedule.main.getDBAccess().addChiefEntry(last, first, dbUserId, currentShiftType, dateStr, "true");
                                // The log timestamp is the moment of the change, not the scheduled
                                // date being edited.
                                BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Crew Chief Added", "Marked " + first + " " + last + " as Crew Chief on " + currentShiftType + " shift, " + dateStr);
                            }
                        }
                        // Check to see if they are going to be marked absent on the given day
                        if(selectedType.isAbsence())
                        {
                            // The label stored with each absence, for example "Vacation" or "Shift
                            // Trade".
                            String type = selectedType.getAbsenceType();
                            // Loop over every shift they have on the given day
                            for(BOSShift selectedShift : (ArrayList<BOSShift>) userShifts)
                            {
                                // Day Off entries and shifts already flagged absent are left
                                // alone.
                                if(!selectedShift.getType().equals("Day Off") && !selectedShift.isAbsentShift())
                                {
                                    // Any existing absence for this user, shift and date is
                                    // cleared first, so the new type replaces it.
                                    BossOSchedule.main.getDBAccess().removeAbsenceEntry(dbUserId,selectedShift.getType(),dateStr);
                                    BossOSchedule.main.getDBAccess().addAbsenceEntry(last,first,dbUserId,selectedShift.getType(),type,"true",dateStr);
                                    BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Absence Added", "Marked " + first + " " + last + " as " +type+ " on " + selectedShift.getType() + " shift, " + dateStr);
                                }
                            }
                        }
                        // Check to see if the time being taken off of will trigger a shift coverage
                        if(selectedType.isShiftCoverage())
                        {
                            // Shift from the crew which the time is being taken "on behalf of"
                            BOSShift user2 = BOSShiftCalculator.getShiftAsIfOnCrew(selectedType.getCoverAsIfOnCrew(), date);

                            // Don't add a shift coverage if the shift selected is for a day off (or if on the same shift and no change really happenned)
                            if((!user2.getType().equals("Day Off")) && (!user2.getType().equals(currentShiftType)))
                            {
                                // The coverage records the covered crew's shift for that day, not
                                // the user's own shift.
                                BossOSchedule.main.getDBAccess().addCoverageEntry(last,first,dbUserId,user2.getType(),dateStr);
                            }
                        }
                    }
                }
                // Advances one calendar day. The loop stops once date passes endDate's day,
                // so endDate's day itself is processed.
                date.add(Calendar.DAY_OF_MONTH,1);
            }
            // Update the display of the shift scheduler to show the current schedule information
            Calendar cal = Calendar.getInstance();
            // Refreshes the schedule around today, not around the range that was edited.
            BossOSchedule.main.updateSchedules(cal);
            // The dialog closes only after every day and user has been processed.
            dispose();
        }
    }

    // Zero-pads a month or day number to two digits
    private String formatDateStrings(String prev)
    {
        // Expects one or two digits: "7" becomes "07" and "12" stays "12".
        if(prev.length() == 2)
            return prev;
        else
            return "0" + prev;
    }

    // Something has changed with the time off dialogue, namely the tab that is being viewed
    public void stateChanged(ChangeEvent event)
    {
        ((BOSBulkTimeOffCalendar) datePane).updateDayGrid();
    }
}
