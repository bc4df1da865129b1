/*
 * Builds a vertical panel of five schedule-change radio buttons in one ButtonGroup, so at most one
 * can be picked. Each button is set up at construction with flags (absence, shift coverage, crew
 * chief substitute), an absence type and sometimes a crew to cover as if on. Two buttons open a
 * modal crew picker when clicked and store the chosen crew letter on themselves. If nothing is
 * picked, the group selection is cleared. The bulk time-off dialog calls isTypeSelected to check
 * for a choice, then getTypeSelected to read that button's settings.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BOSBulkTimeOffTypeSelector extends JPanel implements ActionListener
{
    /**
     * Keeps the five buttons mutually exclusive; its selection is null until one is clicked, and
     * again after clearSelection.
     */
    private ButtonGroup typeGroup;
    private BOSBulkTimeRadioButton vacationButton; // Absence
    private BOSBulkTimeRadioButton coveredOffShift;   // Absence
    private BOSBulkTimeRadioButton summerShutdown;  // Absence + shift coverage
    private BOSBulkTimeRadioButton addToShiftCrew; // Coverage
    private BOSBulkTimeRadioButton coverForCCWhenOnShift; // Crew chief

    public BOSBulkTimeOffTypeSelector()
    {
        setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
        typeGroup = new ButtonGroup();

        // --------------------------------------------------- Set up Absences select panel --------------------------------------------------- 
        add(new JLabel("<html><font size=+1><b><u>Absences</u></b></font></html>"));

        // Radio button, vacation 
        vacationButton = new BOSBulkTimeRadioButton("Vacation");
        vacationButton.setAbsence(true);
        vacationButton.setShiftCoverage(false);
        vacationButton.setSubCrewChief(false);
        vacationButton.setAbsenceType("Vacation");
        typeGroup.add(vacationButton);
        add(vacationButton);

        // Radio button, shift trade
        coveredOffShift = new BOSBulkTimeRadioButton("Shift Trade");
        coveredOffShift.setAbsence(true);
        coveredOffShift.setShiftCoverage(false);
        coveredOffShift.setSubCrewChief(false);
        coveredOffShift.setAbsenceType("Shift Trade");
        typeGroup.add(coveredOffShift);
        add(coveredOffShift);

        // Radio button, summer shutdown
        summerShutdown = new BOSBulkTimeRadioButton("Off rotation for summer shutdown");
        summerShutdown.setAbsence(true);
        summerShutdown.setShiftCoverage(true);
        summerShutdown.setSubCrewChief(false);
        summerShutdown.setAbsenceType("Shift Trade");
        // Summer shutdown gets a fixed coverage crew here, while the "add on crew" button gets its
        // crew from the picker at click time.
        summerShutdown.setCoverAsIfOnCrew("Non Shift");
        typeGroup.add(summerShutdown);
        add(summerShutdown);

        // --------------------------------------------------- Set up Coverages select panel --------------------------------------------------- 
        add(new JLabel("<html><font size=+1><b><u>Coverages</u></b></font></html>"));

        // Radio button, temporarily add to another shift crew
        addToShiftCrew = new BOSBulkTimeRadioButton("Temporarily add on crew");
        // Marked both absence and coverage, so a shift-trade absence is written for the user's own
        // shifts and a coverage entry for the chosen crew's shift; the crew is unset until the
        // picker returns one.
        addToShiftCrew.setAbsence(true);
        addToShiftCrew.setAbsenceType("Shift Trade");
        addToShiftCrew.setShiftCoverage(true);
        addToShiftCrew.setSubCrewChief(false);
        addToShiftCrew.setAbsenceType("Shift Trade");
        // The listener fires on every click, even on an already selected button, so the picker
        // reopens and may replace the stored crew.
        addToShiftCrew.setActionCommand("PICK_OPERATOR_CREW_COVERAGE");
        addToShiftCrew.addActionListener(this);
        typeGroup.add(addToShiftCrew);
        add(addToShiftCrew);

        // Radio button, temporarily take on the crew chief duties of another crew
        coverForCCWhenOnShift = new BOSBulkTimeRadioButton("Temporarily set as Crew Chief while usual Crew Chief is gone");
        // Only the crew chief flag is set; the crew whose chief is being replaced comes from the
        // picker in actionPerformed.
        coverForCCWhenOnShift.setAbsence(false);
        coverForCCWhenOnShift.setShiftCoverage(false);
        coverForCCWhenOnShift.setSubCrewChief(true);
        coverForCCWhenOnShift.setActionCommand("PICK_SUB_CREW_CHIEF");
        coverForCCWhenOnShift.addActionListener(this);
        typeGroup.add(coverForCCWhenOnShift);
        add(coverForCCWhenOnShift);

        setVisible(true);
    }

    /**
     *
     * For ensuring that a radio button is selected before allowing the user to proceed
     */ 
    public boolean isTypeSelected()
    {
        // getSelection returns the selected button's model, or null when none is selected.
        if(typeGroup.getSelection() == null)
            return false;
        return true;
    }

    public BOSBulkTimeRadioButton getTypeSelected()
    {
        // Walks the panel's children in the order they were added. The heading labels fail the
        // cast, and each one met before the selected button prints its exception. The first
        // selected radio button is returned, or null if none is selected.
        for(int i = 0; i < getComponentCount(); i++)
        {
            try
            {
                BOSBulkTimeRadioButton b = (BOSBulkTimeRadioButton) getComponent(i);
                if(b.isSelected())
                    return b;
            }
            catch (Exception e)
            { System.out.println(e); }
        }
        return null;
    } 

    public void actionPerformed(ActionEvent ae)
    {
        // CrewSelectFrame is modal, so its constructor blocks until the picker is disposed; only
        // then is getSelectedCrew read. A null result comes from closing the picker or pressing
        // Select with nothing chosen, and it deselects the button just clicked.
        if(ae.getActionCommand().equals("PICK_OPERATOR_CREW_COVERAGE"))
        {
            CrewSelectFrame user = new CrewSelectFrame(false);            
            if(user.getSelectedCrew() == null)
                typeGroup.clearSelection();
            else
            {
                // Stores a crew letter, "A" to "E", that the dialog later uses to look up that
                // crew's shift for each date.
                addToShiftCrew.setCoverAsIfOnCrew(user.getSelectedCrew());
                System.out.println("Will try to cover as if on crew " + user.getSelectedCrew());
            }
        }
        else if(ae.getActionCommand().equals("PICK_SUB_CREW_CHIEF"))
        {
            CrewSelectFrame user = new CrewSelectFrame(true);            
            if(user.getSelectedCrew() == null)
                typeGroup.clearSelection();
            else
            {
                coverForCCWhenOnShift.setCrewChiefToSub(user.getSelectedCrew());
                System.out.println("Will try to cover as if CC " + user.getSelectedCrew());
            }
        }
    }

    /**
     * A modal picker of five crews that records the chosen crew's letter; crewChiefMode only
     * changes the button labels.
     */
    private class CrewSelectFrame extends JDialog implements ActionListener
    {
        private String selectedCrew = null;
        private JRadioButton crewA, crewB, crewC, crewD, crewE;
        private boolean isCC;
        
        public  CrewSelectFrame(boolean crewChiefMode)
        {
            // Does the crew selector need to present FIRST names (for crew chiefs) or crew names (for shift coverage times)
            isCC = crewChiefMode;

            Container pane = getContentPane();
            pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));

            ButtonGroup choices = new ButtonGroup();
            crewA = new JRadioButton();
            crewB = new JRadioButton();
            crewC = new JRadioButton();
            crewD = new JRadioButton();
            crewE = new JRadioButton();
            choices.add(crewA);
            choices.add(crewB);
            choices.add(crewC);
            choices.add(crewD);
            choices.add(crewE);

            // In crew chief mode each button shows that crew's chief's first name, but the
            // recorded value is still the crew letter.
            if(isCC)
            {
                crewA.setText(BOSShiftCalculator.getCrewChiefFirstName("A"));
                crewB.setText(BOSShiftCalculator.getCrewChiefFirstName("B"));
                crewC.setText(BOSShiftCalculator.getCrewChiefFirstName("C"));
                crewD.setText(BOSShiftCalculator.getCrewChiefFirstName("D"));
                crewE.setText(BOSShiftCalculator.getCrewChiefFirstName("E"));
            }
            else
            {
                crewA.setText("Crew A");
                crewB.setText("Crew B");
                crewC.setText("Crew C");
                crewD.setText("Crew D");
                crewE.setText("Crew E");
            }

            JButton select = new JButton("Select");
            select.setActionCommand("SELECT");
            select.addActionListener(this);

            add(crewA);
            add(crewB);
            add(crewC);
            add(crewD);
            add(crewE);
            add(select);

            // Set before setVisible, so setVisible blocks this constructor until the dialog is
            // disposed.
            setModal(true); // Makes it a blocking dialog
            setAlwaysOnTop(true);
            pack();
            setLocationRelativeTo(BossOSchedule.main);
            setResizable(false);
            setVisible(true);
        }

        public String getSelectedCrew()
        {
            return selectedCrew;
        }

        /**
         *
         * On selection made, closes the dialog box
         */
        public void actionPerformed(ActionEvent ae)
        {
            // The ButtonGroup allows at most one selected button, so at most one letter is
            // assigned; with none selected, selectedCrew stays null. dispose ends the blocking
            // setVisible in the constructor.
            if(ae.getActionCommand().equals("SELECT"))
            {
                if(crewA.isSelected())
                    selectedCrew = "A"; 
                if(crewB.isSelected())
                    selectedCrew = "B"; 
                if(crewC.isSelected())
                    selectedCrew = "C"; 
                if(crewD.isSelected())
                    selectedCrew = "D"; 
                if(crewE.isSelected())
                    selectedCrew = "E"; 
                dispose();
            }
        }
    }
}
