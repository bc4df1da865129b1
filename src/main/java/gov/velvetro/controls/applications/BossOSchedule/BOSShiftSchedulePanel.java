/*
 * Shows one shift's crew for one date column as a vertical list of schedule buttons inside a
 * scroll pane, with an optional strip of crew labels below it. addOpsMembers fills the list from
 * shift records: on-shift crew chiefs come first, then other on-shift members, then absences. It
 * also records which crews appear, for displayCrewLabels. addShiftCoverage appends a single
 * coverage button and writes a log entry. One mouse listener, attached to the list and to every
 * button, sends right clicks to one shared popup menu, which reads the clicked component to choose
 * its items.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class BOSShiftSchedulePanel extends JPanel {

    /**
     * Holds a leading 5-pixel strut followed by schedule buttons; both addOpsMembers and
     * addShiftCoverage append to it.
     */
    public  Box                         crewBox;
    private String                      shift;
    /**
     * Index into the parent table's scheduleDateLabels; addShiftCoverage reads the date for a new
     * coverage shift from that label.
     */
    private int                         dateColumn;
    public  JScrollPane                 crewBoxScrollPane;
    private BOSShiftSchedulePopup       popup;
    private MouseListen                 mouseListen      = new MouseListen();
    /**
     * Only the buttons made by addOpsMembers; hideAbsences, showAbsences and changeFontSize walk
     * this list rather than crewBox.
     */
    private Vector<BOSShiftScheduleButton>  scheduleButtons =  new Vector<BOSShiftScheduleButton>();
    private Calendar                    date;
    /**
     * Distinct crew names of regular shifts; being a HashSet, it gives displayCrewLabels no fixed
     * label order.
     */
    private Set<String>                 shiftCrews       = new HashSet<String>();
    /**
     * Kept across reloads so that addOpsMembers reapplies hiding to each fresh set of buttons.
     */
    private boolean                     showAbsences     = true;
    private JPanel crewLabelPane;


    public BOSShiftSchedulePanel(int width, int height, int[] borders, int dateColumn, String shift) {
        this.shift = shift;
        this.dateColumn = dateColumn;

        setBackground(Constants.COLOR_PRIMARY);
        setLayout(new BorderLayout(0,0));
        setPreferredSize(new Dimension(width, height));
        setOpaque(false);

        // borders is read as top, left, bottom, right for the matte border, so it needs at least
        // four entries.
        setBorder(BorderFactory.createMatteBorder(borders[0], borders[1], borders[2], borders[3], Constants.COLOR_BORDERS));

        // This is where the schedule members are listed
        crewBox = Box.createVerticalBox();
        crewBox.add(Box.createVerticalStrut(5));
        // A click on empty space lands on crewBox itself, which the popup treats as a blank-area
        // click with no person-specific items.
        crewBox.addMouseListener(mouseListen);
        crewBox.setOpaque(false);
        crewBoxScrollPane = new JScrollPane(crewBox);
        crewBoxScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        crewBoxScrollPane.setBorder(BorderFactory.createEmptyBorder());
        crewBoxScrollPane.setOpaque(true);
        crewBoxScrollPane.getViewport().setBackground(Constants.COLOR_PRIMARY);
        add(crewBoxScrollPane, BorderLayout.CENTER);

        crewLabelPane = new JPanel();
        crewLabelPane.setOpaque(true);
        // Stays hidden until displayCrewLabels(true) adds at least one label.
        crewLabelPane.setVisible(false);
        add(crewLabelPane, BorderLayout.SOUTH);

        setBackground(Constants.COLOR_PRIMARY);

        popup = new BOSShiftSchedulePopup(this);
    }

    // add a list of Ops Members to the panel
    public void addOpsMembers(ArrayList <BOSShift> scheduleLines) {
        Vector <BOSShift>     opsMembers = new Vector<BOSShift>();
        ArrayList<BOSShift>   absenceOpsMembers = new ArrayList <BOSShift> ();

        // crewBox itself is not emptied here; without a prior clearPanel, a second call appends
        // another full set of buttons after the old ones.
        shiftCrews.clear();
        scheduleButtons.clear();

        for (BOSShift scheduleLine : scheduleLines ) {
             // Crew chief shifts, non-shifts and coverage shifts contribute no crew name.
             if (!scheduleLine.isCCShift() && !scheduleLine.isNonShift() && !scheduleLine.isACoverage()) {
                 shiftCrews.add(scheduleLine.getOpCrewName());
             }
             // first list crew chiefs, then operators, then absences.
             if ( scheduleLine.isCCShift() || scheduleLine.isCoveringAsCC() ) {
                 if (!scheduleLine.isAbsentShift()) {
                     // Inserting at index 0 puts chiefs ahead of everyone, but in reverse input
                     // order: chiefs X then Y end up as Y, X, followed by the other on-shift
                     // members in input order.
                     opsMembers.add(0, scheduleLine);
                 }
                 else {
                     absenceOpsMembers.add(scheduleLine);
                 }
             } else {
                 if (!scheduleLine.isAbsentShift()) {
                     opsMembers.add(scheduleLine);
                 }
                 else {
                     absenceOpsMembers.add(scheduleLine);
                 }
             }
        }

        // Absences go last, in input order, whether or not they are chiefs.
        for (BOSShift scheduleLine : absenceOpsMembers) {
            opsMembers.add(scheduleLine);
        }
        for (BOSShift scheduleLine : opsMembers ) {
            // Create a new button with these as parameters
            BOSShiftScheduleButton button = new BOSShiftScheduleButton(scheduleLine, this);
            button.addMouseListener(mouseListen);
            crewBox.add(button);
            scheduleButtons.add(button);
        }

        if (!showAbsences) {
            hideAbsences();
        }

        crewBox.repaint();
    }

    // Add a temporary coverage shift for the employee with IDNumber param
    public void addShiftCoverage(String IDNumber) {

        // The parent must be a BOSShiftScheduleTable or the cast throws; if the label text doesn't
        // parse, the coverage shift is created for the current date instead.
        String clickedDate =((BOSShiftScheduleTable)getParent()).scheduleDateLabels[dateColumn].getText();
        Date newDate;
        try {
            newDate = Constants.DATE_FORMAT.parse(clickedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            newDate = new Date();
        }

        date = new GregorianCalendar();
        date.setTime(newDate);


        BOSShift scheduleLine = BOSShiftCalculator.createCoverageShift(IDNumber, shift, date);
        BOSShiftScheduleButton    button = new BOSShiftScheduleButton(scheduleLine, this);
        button.addMouseListener(mouseListen);
        // The button goes only into crewBox, not scheduleButtons, so absence hiding and font
        // changes don't reach it until the list is rebuilt; getListedOperatorsIDNumbers still sees
        // it.
        button.setAsShiftCoverage(true, true);
        crewBox.add(button);

        //Log the coverage
        BossOSchedule.main.getDBAccess().addLogEntry(
                Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()),
                BossOSchedule.main.getUserName(),       // Person logging the coverage
                BossOSchedule.main.getUserMachineName(),
                "Coverage Added",                       // Action taken
                "Added " + scheduleLine.getOpFirstName() + " " + scheduleLine.getOpLastName() + " to " +
                        this.shift + " shift, "  +
                        ((BOSShiftScheduleTable)getParent()).scheduleDateLabels[dateColumn].getText()   // Details regarding action taken
                );
        crewBox.repaint();
        // validate lays out the newly added button so it shows without waiting for another layout
        // pass.
        this.validate();
    }

    public void clearPanel() {
        crewBox.removeAll();
        // Make sure there's a small space between the top of scroller and the first shift entry
        crewBox.add(Box.createVerticalStrut(5));
        crewBox.repaint();
    }

    /**
     * Collects IDs from every button in crewBox in display order, including coverage buttons and
     * hidden absences; the type check skips the spacer strut.
     */
    public String[] getListedOperatorsIDNumbers() {
        Vector<String>   IDNums = new Vector<String>();

        for (int i = 0; i < crewBox.getComponents().length; i++) {
            if (crewBox.getComponents()[i] instanceof BOSShiftScheduleButton) {
                IDNums.add(((BOSShiftScheduleButton) crewBox.getComponents()[i]).getIDNumber());
            }
        }
        return IDNums.toArray(new String[IDNums.size()]);
    }

    public BOSShiftSchedulePopup getPopupMenu() {
        return popup;
    }

    /**
     * Hidden buttons stay in crewBox, so they keep their position and reappear in the same place
     * on showAbsences.
     */
    public void hideAbsences() {
        showAbsences = false;
        for (BOSShiftScheduleButton button : scheduleButtons) {
            if (button.getShiftInfo().isAbsentShift()) {
                button.setVisible(false);
            }
        }
    }

    public void showAbsences() {
        showAbsences = true;
        for (BOSShiftScheduleButton button : scheduleButtons) {
            if (button.getShiftInfo().isAbsentShift()) {
                button.setVisible(true);
            }
        }
    }
    /**
     * The size goes through a static setter shared by all buttons, then each button is told to
     * apply it.
     */
    public void changeFontSize(int size) {
        for (BOSShiftScheduleButton button : scheduleButtons) {
            BOSShiftScheduleButton.setFontSize(size);
            button.updateFontSize();
        }

    }

    /**
     * With b true, rebuilds the labels from shiftCrews in one row with a column per crew; three
     * crews give three equal columns, and Math.max keeps the count at one when no crews are known.
     * With no crews no label is added, and the pane's visibility stays as it was.
     */
    public void displayCrewLabels(boolean b) {
        if (b) {
            crewLabelPane.removeAll();
            crewLabelPane.setLayout(new GridLayout(0,Math.max(1, shiftCrews.size())));

            for (String crew : shiftCrews) {
                JLabel label = new JLabel(crew);
                Color color;
                // Crews A to E each get their own colour; any other name uses the highlight
                // colour.
                switch (crew) {
                    case "A":
                        color = Constants.CREW_A_COLOR;
                        break;
                    case "B":
                        color = Constants.CREW_B_COLOR;
                        break;
                    case "C":
                        color = Constants.CREW_C_COLOR;
                        break;
                    case "D":
                        color = Constants.CREW_D_COLOR;
                        break;
                    case "E":
                        color = Constants.CREW_E_COLOR;
                        break;
                    default:
                        color = Constants.COLOR_HIGHLITE;
                        break;
                }
                label.setBackground(color);
                label.setVisible(true);
                label.setOpaque(true);
                label.setFont(new Font("Arial", Font.PLAIN, 20));
                crewLabelPane.add(label);
                crewLabelPane.setVisible(true);
            }
        }

        else {
            crewLabelPane.setVisible(false);
        }
    }

    /**
     * Shared by crewBox and every button, so e.getComponent is either the Box or the clicked
     * button.
     */
    private class MouseListen extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // right click shows the popup menu
            if (e.getButton() == MouseEvent.BUTTON3) {
                // Coordinates are relative to the clicked component, which showPopup also stores
                // as the target for the menu's actions.
                popup.showPopup(e.getComponent(), e.getX(), e.getY());
            }
        }

    }


}
