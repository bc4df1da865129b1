package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;

public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener,
        PropertyChangeListener, DataEventObserver {
    private JRadioButton position;
    private JRadioButton positionMeters;
    private JRadioButton positionPhase;
    private JRadioButton viewHoriz;
    private JRadioButton viewVert;
    private JRadioButton intensity;
    private JRadioButton[] radioButtonReferences = new JRadioButton[18];
    private JButton[] buttonReferences = new JButton[3];
    private JComboBox detectorNameComboBox;
    private JComboBox beamlineNameComboBox;
    private static boolean classBugs = false;
    // Detector Frame
    private JSimpleControlsFrame detectorSelectFrame = null;

    // While performing an operation this progress bar will appear.
    // Testing Progress Frame
    private JSimpleControlsFrame testingProgressFrame = null;
    private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;
    // Beamline Frame
    private JSimpleControlsFrame beamlineSelectFrame = null;
    private int intensityThresholdDetectorIndex = 0;
    /**
     * Shared by all instances and writable from outside, so a change here alters the next beamline
     * dialog's starting choice.
     */
    public static int BEAMLINE = 3;

    // ############################# Empty Arguments Frame
    // Choose Intensity Threshold Detector
    // Detector Frame
    private void selectIntensityThresholdDetector() {
        detectorSelectFrame = new JSimpleControlsFrame();
        detectorSelectFrame.getContentPane().setLayout(new FlowLayout());
        // The index must lie inside the combo's items, or Swing throws IllegalArgumentException,
        // even for 0 when the list is empty.
        detectorNameComboBox.setSelectedIndex(intensityThresholdDetectorIndex);
        detectorNameComboBox.addActionListener(this);
        // A Swing component has one parent, so adding the shared combo here takes it out of any
        // earlier frame.
        detectorSelectFrame.getContentPane().add(detectorNameComboBox);
        detectorSelectFrame.setSize(300, 100);
        detectorSelectFrame.setTitle(" Intensity Threshold Detector Select ");
        detectorSelectFrame.setLocationRelativeTo(null);
        detectorSelectFrame.setVisible(true);
        detectorSelectFrame.setResizable(false);
    }

    // ##############################Beamline Selection Frame
    // Choose Beamline to Display
    // Beamline Frame
    private void selectBeamlines() {
        beamlineSelectFrame = new JSimpleControlsFrame();
        beamlineSelectFrame.getContentPane().setLayout(new FlowLayout());
        // Needs at least four beamline entries for the default index 3.
        beamlineNameComboBox.setSelectedIndex(BEAMLINE);
        beamlineNameComboBox.addActionListener(this);
        beamlineSelectFrame.getContentPane().add(beamlineNameComboBox);
        beamlineSelectFrame.setSize(350, 100);
        beamlineSelectFrame.setTitle(" Select A Beamline To Display");
        beamlineSelectFrame.setLocationRelativeTo(null);
        beamlineSelectFrame.setVisible(true);
        beamlineSelectFrame.setResizable(false);
    }

    // ################################DISABLE (1) OR ENABLE (2) THE BUTTONS/CONTROLS
    private void setRadioButtons(int whichAction) {
        // Disabling Radio Buttons()
        if (whichAction == 1) {
            // The loop bounds 18 and 3 must match the array sizes, and every slot must be filled
            // before this call.
            for (int i = 0; i < 18; ++i) {
                radioButtonReferences[i].setEnabled(false);
            }
        }
        // Enabling Radio Buttons()
        if (whichAction == 2) {
            for (int i = 0; i < 18; ++i) {
                radioButtonReferences[i].setEnabled(true);
            }
        }
        // Disabling Buttons()
        if (whichAction == 1) {
            for (int i = 0; i < 3; ++i) {
                buttonReferences[i].setEnabled(false);
            }
        }
        // Enabling Buttons()
        if (whichAction == 2) {
            for (int i = 0; i < 3; ++i) {
                buttonReferences[i].setEnabled(true);
            }
        }
        // Must follow the blanket enable above, which would otherwise turn these back on. In
        // intensity mode the units and axis choices do not apply.
        if (intensity.isSelected() && (whichAction == 2)) {
            positionMeters.setEnabled(false);
            positionPhase.setEnabled(false);
            viewHoriz.setEnabled(false);
            viewVert.setEnabled(false);
        }
        if (position.isSelected() && (whichAction == 2)) {
            positionMeters.setEnabled(true);
            positionPhase.setEnabled(true);
            viewHoriz.setEnabled(true);
            viewVert.setEnabled(true);
        }
    }

    // Disabling (1) or Enabling (2) Intensity Threshold Menu()
    private static void setIntensityThresholdParamsMenuItem(int action) {
        // Only 1 disables and only 2 enables; any other value changes nothing.
        if (action == 1) {
            JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
            // Reaches the menu through the static instance, so that field must be set before this
            // runs, or it throws. Index 3 is the fourth menu, and the bar must hold at least four.
            JMenu menu = menuBar.getMenu(3);
            menu.setEnabled(false);
        }
        if (action == 2) {
            JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
            JMenu menu = menuBar.getMenu(3);
            menu.setEnabled(true);
        }
    }

    // ############################Create the Progress bar to display while waiting
    private JProgressBar testingProgress = null;

    // Create a Progress Bar
    private void createProgressBar(int start, int end, String title, boolean state) {
        testingProgress = new JProgressBar(start, end);
        // True gives a moving bar with no value. False shows a percentage instead: range 0 to 200
        // at value 50 reads 25%.
        testingProgress.setIndeterminate(state);
        testingProgress.setEnabled(true);
        testingProgress.setVisible(true);
        if (state == false) {
            testingProgress.setStringPainted(true);
        }

        // Create A Frame for the Progress Bar
        testingProgressFrame = new JSimpleControlsFrame();
        testingProgressFrame.setSize(400, 75);
        testingProgressFrame.getContentPane().setLayout(new GridLayout(1, 1));
        testingProgressFrame.getContentPane().add(testingProgress);
        testingProgressFrame.setTitle(title);
        testingProgress.setEnabled(true);
        testingProgressFrame.setVisible(true);
        // Not resizeable
        testingProgressFrame.setResizable(false);
        testingProgressFrame.setLocationRelativeTo(null);
    }
    // ############################Define the Accessor and Mutator Methods

    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    public static boolean isClassBugs() {
        return (classBugs);
    }

    // ###########################Create a String of the class name and hash code
    @Override
    public String toString() {
        // Builds the class name, a fixed separator character and the hash code in hex; a hash of
        // 255 appears as "ff".
        return getClass().getName() + (char) 64 + Integer.toHexString(hashCode());
    }
}
