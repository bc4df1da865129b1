/*
 * Right-click menu for a shift schedule panel, built once with every possible item and trimmed
 * before each display. showPopup stores the clicked component and calls validatePopupMenus. That
 * method refreshes the operator and comment-type lists, sets item texts and visibility from the
 * clicked button's state, then hides further items by permission level. Choosing an item runs
 * actionPerformed, which acts on the stored component, mostly by changing its off-shift, crew
 * chief, coverage or comment state. The owning panel and the stored component are available
 * through getters, and the operator, comment and "Other" items are built with a reference to this
 * popup.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class BOSShiftSchedulePopup extends JPopupMenu implements ActionListener, PopupMenuListener {

    private JMenuItem           onMenuItem;
    private JMenu               offMenu;
    private JMenuItem           onChiefMenuItem;
    private JMenuItem           offChiefMenuItem;
    private JMenuItem           sendMailMenuItem;
    private BOSAddOperatorMenuItem addCoverageMenuItem;
    private JPopupMenu.Separator menuSeparator;
    private JMenu               addCoverageMenu;
    /**
     * Target of the most recent showPopup, either a BOSShiftScheduleButton or the panel's crewBox;
     * actionPerformed and getScheduleButton cast it to a button.
     */
    private Component           component;
    private BOSShiftSchedulePanel  schedulePanel;
    private JMenuItem           removeCoverageMenuItem;
    private JMenu               addCommentMenu;
    private BOSShiftAddCommentMenuItem addCommentMenuItem;
    private JMenuItem           removeCommentMenuItem;
    private BOSShiftOffOtherMenuItem otherMenuItem;
    private JMenu               requestMenu;
    private JMenuItem           setBulkTimeOff;


    /**
     * Every item is created here once; the on/off, chief, mail and coverage texts are left blank
     * because validatePopupMenus fills them with the clicked person's name.
     */
    public BOSShiftSchedulePopup(BOSShiftSchedulePanel schedulePanel){

        this.schedulePanel = schedulePanel;
        // Listens to its own show and hide events, though the handlers below do nothing.
        this.addPopupMenuListener(this);

        setBulkTimeOff = new JMenuItem("Set Bulk Time Off");
        setBulkTimeOff.addActionListener(this);
        // actionPerformed compares this command; items given no command report their own text as
        // the command instead.
        setBulkTimeOff.setActionCommand("BULK_TIME_OFF");
        // Stays hidden until a person's button is right-clicked.
        setBulkTimeOff.setVisible(false);
        this.add(setBulkTimeOff);

        offMenu = new JMenu();
        this.add(offMenu);

        requestMenu = new JMenu("Request yourself off shift");
        this.add(requestMenu);


        // Create the JMenuItems for the off shift submenu.
        JMenuItem tempMenuItem = new JMenuItem("Vacation");
        tempMenuItem.addActionListener(this);
        tempMenuItem.setActionCommand("VACATION");
        offMenu.add(tempMenuItem);

        tempMenuItem = new JMenuItem("Call In");
        tempMenuItem.addActionListener(this);
        tempMenuItem.setActionCommand("CALL_IN");
        offMenu.add(tempMenuItem);

        tempMenuItem = new JMenuItem("Shift Trade");
        tempMenuItem.addActionListener(this);
        tempMenuItem.setActionCommand("SHIFT_TRADE");
        offMenu.add(tempMenuItem);

        JMenu submenu = new JMenu("Other");
        offMenu.add(submenu);
        otherMenuItem = new BOSShiftOffOtherMenuItem(this);
        submenu.add(otherMenuItem);


        onMenuItem = new JMenuItem();
        onMenuItem.addActionListener(this);
        this.add(onMenuItem);

        onChiefMenuItem = new JMenuItem();
        onChiefMenuItem.addActionListener(this);
        this.add(onChiefMenuItem);

        offChiefMenuItem = new JMenuItem();
        offChiefMenuItem.addActionListener(this);
        this.add(offChiefMenuItem);

        sendMailMenuItem = new JMenuItem();
        sendMailMenuItem.addActionListener(this);
        this.add(sendMailMenuItem);

        menuSeparator = new JPopupMenu.Separator();
        this.add(menuSeparator);

        // Comment Menu
        addCommentMenu = new JMenu("Add comment");
        this.add(addCommentMenu);

        // Menu item to remove a comment, only shown when a comment exists
        removeCommentMenuItem = new JMenuItem("Remove comment");
        removeCommentMenuItem.addActionListener(this);
        this.add(removeCommentMenuItem);



        // This Menu will remove coverage, may only be visible when coverage exist
        removeCoverageMenuItem = new JMenuItem();
        removeCoverageMenuItem.addActionListener(this);
        this.add(removeCoverageMenuItem);

        // The Add Coverage sub menu
        addCoverageMenu = new JMenu("Add operator to shift");
        this.add(addCoverageMenu);

        // Submenu item presenting a list of operators
        addCoverageMenuItem = new BOSAddOperatorMenuItem(this);
        addCoverageMenu.add(addCoverageMenuItem);

    }

    /**
     * Runs before every display, so the menu matches the clicked item and picks up operators or
     * comment types added since the last display.
     */
    private void validatePopupMenus() {

        // Update the operator list and the comment types
        addCoverageMenuItem.setOperatorList();
        // Comment types are reloaded, then the comment submenu is rebuilt from empty so entries
        // from earlier displays don't pile up.
        BOSShiftCalculator.updateCommentTypes();
        addCommentMenu.removeAll();
        addCommentMenuItem = new BOSShiftAddCommentMenuItem(this);
        addCommentMenu.add(addCommentMenuItem);
        for (String array[] : BOSShiftCalculator.getCommentTypes()) {
            // Each type is an array with a label at 0 and a code at 1; a hypothetical {"Late","L"}
            // gives the text "Late, (L)" and the command "c-L", and actionPerformed strips the
            // "c-" to pass "L".
            JMenuItem item = new JMenuItem(array[0] + ", " + "(" +  array[1] +  ")");
            item.addActionListener(this);
            item.setActionCommand("c-" + array[1]);
            addCommentMenu.add(item);
        }
       // Handle the popup for a shift person
        if (component instanceof BOSShiftScheduleButton) {

            // build default popup menu text
            String  firstName    = ((BOSShiftScheduleButton)component).getFirstName();
            String  IDNumber     = ((BOSShiftScheduleButton)component).getIDNumber();
            String jobTitle      = ((BOSShiftScheduleButton)component).getJobTitle();
            ((BOSShiftScheduleButton)component).getShift();
            Boolean isOffShift   = ((BOSShiftScheduleButton)component).isOff();
            Boolean isCrewChief  = ((BOSShiftScheduleButton)component).isChief();
            Boolean isCoverage    = ((BOSShiftScheduleButton)component).isCoverage();
            Boolean isComment      = ((BOSShiftScheduleButton)component).isComment();

            setBulkTimeOff.setVisible(true);

            menuSeparator.setVisible(true);

            // Set the mail line that will be displayed
            sendMailMenuItem.setVisible(true);
            sendMailMenuItem.setText("Email " +  firstName);

            // Set the off Shift line that will be displayed.
            if (isOffShift) {
                offMenu.setVisible(false); // hide this menuItem
                onMenuItem.setText("Mark " + firstName + " on shift");
                onMenuItem.setVisible(true);
                offChiefMenuItem.setVisible(false);
                onChiefMenuItem.setVisible(false);
            } else {
                offMenu.setVisible(true);
                offMenu.setText("Mark " + firstName + " off shift");
                onMenuItem.setVisible(false);
            }

            // Crew chief options only for on-shift members who are not Operator 1
            if (isCrewChief &&  !jobTitle.equals("Operator 1") && !isOffShift) {
                offChiefMenuItem.setText("Mark " + firstName + " as not Crew Chief");
                offChiefMenuItem.setVisible(true);
                onChiefMenuItem.setVisible(false);
            }
            else if (!isCrewChief && !jobTitle.equals("Operator 1") && !isOffShift) {
                offChiefMenuItem.setVisible(false);
                onChiefMenuItem.setText("Mark " + firstName + " as Crew Chief");
                onChiefMenuItem.setVisible(true);
            }
            else {
                offChiefMenuItem.setVisible(false);
                onChiefMenuItem.setVisible(false);
            }

            // Set remove cover age line
            if (isCoverage) {
                removeCoverageMenuItem.setText("Remove " + firstName + " from shift");
                removeCoverageMenuItem.setVisible(true);
            }
            else {
                removeCoverageMenuItem.setVisible(false);
            }

            // set remove comment line
            if (isComment) {
                addCommentMenu.setVisible(false);
                removeCommentMenuItem.setVisible(true);
            }
            else {
                addCommentMenu.setVisible(true);
                removeCommentMenuItem.setVisible(false);
            }

            if (IDNumber.equals(BossOSchedule.main.getUserIDNumber())) {
                requestMenu.setVisible(false);
            } else {
                requestMenu.setVisible(false);
            }

        }

        // Handle clicks on blank parts of the schedule box
        else if (component instanceof Box) {
            setBulkTimeOff.setVisible(false);
            requestMenu.setVisible(false);
            removeCoverageMenuItem.setVisible(false);
            menuSeparator.setVisible(false);
            addCommentMenu.setVisible(false);
            removeCommentMenuItem.setVisible(false);
            sendMailMenuItem.setVisible(false);
            offMenu.setVisible(false);
            onMenuItem.setVisible(false);
            offChiefMenuItem.setVisible(false);
            onChiefMenuItem.setVisible(false);
        }

        // Must check permission level to hide options that cannot be used
        if (BossOSchedule.main.getUserPermissions() == 2) {
            menuSeparator.setVisible(true);
            offMenu.setVisible(false);
            onMenuItem.setVisible(false);
            onChiefMenuItem.setVisible(false);
            offChiefMenuItem.setVisible(false);
            menuSeparator.setVisible(false);
            removeCoverageMenuItem.setVisible(false);
            addCoverageMenu.setVisible(false);
            setBulkTimeOff.setVisible(false);
        }

        else if (BossOSchedule.main.getUserPermissions() == 1) {
            menuSeparator.setVisible(true);
            offMenu.setVisible(false);
            onMenuItem.setVisible(false);
            onChiefMenuItem.setVisible(false);
            offChiefMenuItem.setVisible(false);
            menuSeparator.setVisible(false);
            removeCoverageMenuItem.setVisible(false);
            addCoverageMenu.setVisible(false);
            addCommentMenu.setVisible(false);
            removeCommentMenuItem.setVisible(false);
            setBulkTimeOff.setVisible(false);
        }
    }

    public void showPopup(Component target, int x, int y) {
        // Permission level 0 gets no menu at all; the component is stored before
        // validatePopupMenus because that method reads it.
        if (BossOSchedule.main.getUserPermissions() != 0) {
            component = target;
            validatePopupMenus();
            show(target, x, y);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast requires the last target to be a schedule button; both names are read up front
        // for the email dialog.
        String lastName = ((BOSShiftScheduleButton)component).getlastName();
        String firstName = ((BOSShiftScheduleButton)component).getFirstName();

        // The off-shift reasons, comment items and bulk time off are matched by action command,
        // and the remaining items by source, since their commands are just their changing texts.
        if (e.getActionCommand() == "VACATION") {
            ((BOSShiftScheduleButton)component).setOffShift(true, "Vacation", true);
        }
        else if (e.getActionCommand() == "CALL_IN") {
            ((BOSShiftScheduleButton)component).setOffShift(true, "Call In", true);
        }
        else if (e.getActionCommand() == "SHIFT_TRADE") {
            ((BOSShiftScheduleButton)component).setOffShift(true, "Shift Trade", true);
        }

        else if (e.getActionCommand().substring(0,2).equals("c-")) {
            ((BOSShiftScheduleButton)component).setComment(e.getActionCommand().substring(2), true, true);
        }

        else if (e.getSource() == onMenuItem) {
            ((BOSShiftScheduleButton)component).setOffShift(false, "", true);
        }

        else if (e.getSource() == onChiefMenuItem) {
            ((BOSShiftScheduleButton)component).setAsCrewChief(true, true);
        }

        else if (e.getSource() == offChiefMenuItem) {
            ((BOSShiftScheduleButton)component).setAsCrewChief(false, true);
        }

        else if (e.getSource() == sendMailMenuItem) {
            // Unlike the other items, email changes no button state; the dialog receives the last
            // name first.
            new BOSSendEmailDialog(lastName, firstName);

        }


        else if (e.getSource() == removeCoverageMenuItem) {
            ((BOSShiftScheduleButton)component).setAsShiftCoverage(false, true);
        }

        else if (e.getSource() == removeCommentMenuItem) {
            ((BOSShiftScheduleButton)component).setComment("", false, true );
        }

        else if (e.getActionCommand() == "BULK_TIME_OFF") {

            // Bulk time off goes to a dialog keyed by the person's ID instead of changing the
            // button.
            String idNumber = ((BOSShiftScheduleButton)component).getIDNumber();

            // call the bulk time off dialog
            new BOSBulkTimeOffDialog(BossOSchedule.main, idNumber);
        }
    }

    /**
     * The three popup listener methods are required by PopupMenuListener and take no action.
     */
    @Override
    public void popupMenuCanceled(PopupMenuEvent arg0) {

    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {

    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {

    }

    public BOSShiftSchedulePanel getSchedulePanel() {
        return schedulePanel;
    }

    /**
     * Returns the last target cast to a button; this throws ClassCastException if the last
     * right-click was on blank space.
     */
    public BOSShiftScheduleButton getScheduleButton() {
        return (BOSShiftScheduleButton) component;
    }
}
