package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Main window for choosing which BPM data to show and how to show it. The frame is its own
 * ActionListener for the two top-level radio buttons and the three command buttons.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {

// radioButtonReferences
  private JRadioButton position, intensity;
  private JRadioButton positionLive, positionRecall, positionLiveMinusRecall;
  private JRadioButton positionRecallMinusRecall, positionRecalledLoggedData;
  private JRadioButton positionMeters, positionPhase, positionCategory;
  private JRadioButton viewBothPlanes, viewHoriz, viewVert;
  private JRadioButton intensityLiveRaw, intensityLiveNormalized, intensityLiveDivRecall;
  private JRadioButton intensityRecallRaw, intensityRecallDivRecall, intensityRecallNormalized;
  private JRadioButton intensityRecalledLoggedData;

  private ButtonGroup bpmDataGroup;
  /**
   * The five groups are data type, position source, position display, intensity source and plane.
   */
  private ButtonGroup bpmPositionDataGroup, bpmPositionDisplayGroup, bpmIntensityDataGroup;
  private ButtonGroup bpmPlaneDisplayGroup;

  /**
   * buildDisplayChoicesFrame fills slots 0 to 17 in creation order: 0-1 data type, 2-5 position
   * source, 6-8 position display, 9-11 plane and 12-17 intensity source. The two "Recalled Logged
   * Data" buttons are given no slot, so code walking this array does not reach them.
   */
  private JRadioButton[] radioButtonReferences = new JRadioButton[18];

// buttonReferences
  private JButton recordsList, closePlotWindows, recallLoggedData;
  /**
   * Slot 0 is recallLoggedData, 1 is recordsList and 2 is closePlotWindows.
   */
  private JButton[] buttonReferences = new JButton[3];

// labels
  private JLabel beamPassesLabel, positionsLabel, intensitiesLabel, planeViewLabel, daqLabel, tclkLabel, delayLabel;

// textFields and their labels
  private JTextField positionLiveMinusRecallTextField;
  private JTextField positionRecallMinusRecallTextField1, positionRecallMinusRecallTextField2;
  private JTextField intensityLiveDivRecallTextField;
  private JTextField intensityRecallDivRecallTextField1, intensityRecallDivRecallTextField2;
  private JTextField beamPassesTextField, positionRecallTextField, intensityRecallRawTextField;
  private JTextField tclkTextField, delayTextField;
  private JTextField intensityRecallNormalizedTextField;

  private Container displayChoicesContainer = null;
  private GridBagLayout displayChoicesLayout = null;
  private GridBagConstraints displayChoicesConstraints = null;

  /**
   * Static switch for console tracing. While it is false, the System.out trace lines are skipped.
   */
  private static boolean classBugs = false;

  // Selects the default TCLK event (0..3)
  public static int BEAMLINE = 3;

  private JTextArea displayInfoText = null;

//...........................................................................
//...........................................................................
  private void buildDisplayChoicesFrame() {
    // Builds the entire choices window. It creates every radio button, group, label and field,
    // places them on the content pane's grid, then sizes, shows and centers the frame. Each call
    // replaces all the component fields and the reference arrays' entries.
    displaySomeStatus("Time: " + timeStamper() + " buildDisplayChoicesFrame()");
    publishMessage("Time: " + timeStamper() + " buildDisplayChoicesFrame()");
    if (classBugs)
      System.out.println("Time: " + timeStamper() + " buildDisplayChoicesFrame()");

    StringBuffer message = new StringBuffer(" PBAR Beamlines Beam Position Program ");

    // The text area is not editable, so the title banner cannot be typed into.
    displayInfoText = new JTextArea(message.toString());
    displayInfoText.setEditable(false);

    Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
    displayInfoText.setFont(messageFont);
    displayInfoText.setBackground(Color.LIGHT_GRAY);
    displayInfoText.setForeground(Color.BLACK);

    displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());

    // From here on, the whole content pane is laid out by this GridBagLayout, replacing its
    // previous layout.
    displayChoicesContainer = getContentPane();
    displayChoicesLayout = new GridBagLayout();
    displayChoicesContainer.setLayout(displayChoicesLayout);
    // One constraints object is reused for every component. GridBagLayout keeps its own copy of
    // the constraints for each component added, so later changes to fill or anchor do not move
    // components already placed.
    displayChoicesConstraints = new GridBagConstraints();

    // BOLD is 1 and ITALIC is 2, so their sum of 3 is the same as BOLD | ITALIC.
    Font buttonFont1 = new Font("Monospaced", Font.BOLD + Font.ITALIC, 20);

    //--------------------------------------------------------------------------
    // Position choices
    // position, live, recall, live - recall, recall - recall, recalled logged data,
    // meters, phase, category, both planes, horizontal, vertical.
    //--------------------------------------------------------------------------
    // Radio Buttons
    // The first one is selected.
    position = new JRadioButton(" Position ", true); // true selected initially
    radioButtonReferences[0] = position;
    // Among the radio buttons, only position and intensity register this frame as their
    // ActionListener. A choice in the other groups fires nothing here, so it has to be read from
    // the button's selected state.
    position.addActionListener(this);

    intensity = new JRadioButton(" Intensity "); // false; not selected initially
    radioButtonReferences[1] = intensity;
    intensity.addActionListener(this);

    //--------------------------------------------------------------------------
    // Button Group
    bpmDataGroup = new ButtonGroup();
    // Each ButtonGroup enforces a single selection only among its own buttons. One choice from
    // each of the five groups can be selected at the same time.
    bpmDataGroup.add(position);
    bpmDataGroup.add(intensity);

    //--------------------------------------------------------------------------
    positionLive = new JRadioButton(" Live ", true); // true selected initially
    radioButtonReferences[2] = positionLive;

    positionRecall = new JRadioButton(" Recall "); // false not selected initially
    radioButtonReferences[3] = positionRecall;

    positionLiveMinusRecall = new JRadioButton(" Live - Recall "); // false not selected initially
    radioButtonReferences[4] = positionLiveMinusRecall;

    positionRecallMinusRecall = new JRadioButton(" Recall - Recall "); // false not selected initially
    radioButtonReferences[5] = positionRecallMinusRecall;

    positionRecalledLoggedData = new JRadioButton(" Position Recalled Logged Data "); // false not selected initially

    //--------------------------------------------------------------------------
    // Button Group
    bpmPositionDataGroup = new ButtonGroup();
    bpmPositionDataGroup.add(positionLive);
    bpmPositionDataGroup.add(positionRecall);
    bpmPositionDataGroup.add(positionLiveMinusRecall);
    bpmPositionDataGroup.add(positionRecallMinusRecall);
    bpmPositionDataGroup.add(positionRecalledLoggedData);

    //--------------------------------------------------------------------------
    positionMeters = new JRadioButton(" Meters ", true); // true selected initially
    radioButtonReferences[6] = positionMeters;

    positionPhase = new JRadioButton(" Phase "); // false not selected initially
    radioButtonReferences[7] = positionPhase;

    // The trailing spaces widen the label text, and with it the button.
    positionCategory = new JRadioButton(" Category                   "); // false not selected initially
    radioButtonReferences[8] = positionCategory;

    //--------------------------------------------------------------------------
    // Button Group
    bpmPositionDisplayGroup = new ButtonGroup();
    bpmPositionDisplayGroup.add(positionMeters);
    bpmPositionDisplayGroup.add(positionPhase);
    bpmPositionDisplayGroup.add(positionCategory);

    //--------------------------------------------------------------------------
    viewBothPlanes = new JRadioButton(" Both Planes ", true); // true selected initially
    radioButtonReferences[9] = viewBothPlanes;

    viewHoriz = new JRadioButton(" Horizontal "); // false not selected initially
    radioButtonReferences[10] = viewHoriz;

    viewVert = new JRadioButton(" Vertical "); // false not selected initially
    radioButtonReferences[11] = viewVert;

    //--------------------------------------------------------------------------
    // Button Group
    bpmPlaneDisplayGroup = new ButtonGroup();
    bpmPlaneDisplayGroup.add(viewBothPlanes);
    bpmPlaneDisplayGroup.add(viewHoriz);
    bpmPlaneDisplayGroup.add(viewVert);

    //--------------------------------------------------------------------------
    // Intensity choices (select one)
    // live raw, live normalized, live / recall, recall / recall,
    // recall raw, recall normalized, recalled logged data.
    //--------------------------------------------------------------------------
    // The first is selected.

    intensityLiveRaw = new JRadioButton(" Live Raw ", true); // true selected initially
    radioButtonReferences[12] = intensityLiveRaw;

    intensityLiveNormalized = new JRadioButton(" Live Normalized "); // false not selected initially
    radioButtonReferences[13] = intensityLiveNormalized;

    intensityLiveDivRecall = new JRadioButton(" Live / Recall "); // false not selected initially
    radioButtonReferences[14] = intensityLiveDivRecall;

    intensityRecallDivRecall = new JRadioButton(" Recall / Recall "); // false not selected initially
    radioButtonReferences[15] = intensityRecallDivRecall;

    intensityRecallRaw = new JRadioButton(" Recall Raw ", true); // true selected initially
    radioButtonReferences[16] = intensityRecallRaw;

    intensityRecallNormalized = new JRadioButton(" Recall Normalized "); // false not selected initially
    radioButtonReferences[17] = intensityRecallNormalized;

    intensityRecalledLoggedData = new JRadioButton(" Intensity Recalled Logged Data "); // false not selected initially

    //--------------------------------------------------------------------------
    // Button Group
    bpmIntensityDataGroup = new ButtonGroup();
    bpmIntensityDataGroup.add(intensityLiveRaw);
    bpmIntensityDataGroup.add(intensityLiveNormalized);
    bpmIntensityDataGroup.add(intensityLiveDivRecall);
    bpmIntensityDataGroup.add(intensityRecallDivRecall);
    // ButtonGroup.add deselects a button that arrives already selected when the group already
    // holds a selection. intensityLiveRaw was added first, so it stays selected, and
    // intensityRecallRaw starts unselected even though it was built selected.
    bpmIntensityDataGroup.add(intensityRecallRaw);
    bpmIntensityDataGroup.add(intensityRecallNormalized);
    bpmIntensityDataGroup.add(intensityRecalledLoggedData);

    //--------------------------------------------------------------------------
    // Buttons: Color, Preferred Size
    //--------------------------------------------------------------------------
    recallLoggedData = new JButton(" Recall Logged Data ");
    buttonReferences[0] = recallLoggedData;
    recallLoggedData.setBorder(BorderFactory.createRaisedBevelBorder());
    recallLoggedData.setBackground(Color.CYAN);
    recallLoggedData.setPreferredSize(new Dimension(175, 35));
    recallLoggedData.addActionListener(this);
    recallLoggedData.setEnabled(true);

    recordsList = new JButton(" See Saved Records List ");
    buttonReferences[1] = recordsList;
    recordsList.setBorder(BorderFactory.createRaisedBevelBorder());
    recordsList.setBackground(Color.CYAN);
    recordsList.setPreferredSize(new Dimension(175, 35));
    recordsList.addActionListener(this);

    closePlotWindows = new JButton("Close All Plot Windows ");
    buttonReferences[2] = closePlotWindows;
    closePlotWindows.setBorder(BorderFactory.createRaisedBevelBorder());
    closePlotWindows.setBackground(Color.CYAN);
    closePlotWindows.setPreferredSize(new Dimension(175, 35));
    closePlotWindows.addActionListener(this);

    //--------------------------------------------------------------------------
    // Labels
    beamPassesLabel = new JLabel(" Beam Passes ");
    tclkLabel = new JLabel(" TCLK Event ");
    delayLabel = new JLabel(" Delay mSec.");

    positionsLabel = new JLabel(" Position Display ");
    positionsLabel.setFont(buttonFont1);
    positionsLabel.setForeground(Color.BLUE);

    intensitiesLabel = new JLabel(" Intensity Display");
    intensitiesLabel.setFont(buttonFont1);
    intensitiesLabel.setForeground(Color.BLUE);

    planeViewLabel = new JLabel(" Plane(s) Display ");
    planeViewLabel.setFont(buttonFont1);
    planeViewLabel.setForeground(Color.BLUE);

    daqLabel = new JLabel(" DAQ Parameters ");
    daqLabel.setFont(buttonFont1);
    daqLabel.setForeground(Color.BLUE);

    //--------------------------------------------------------------------------

    positionLiveMinusRecallTextField = new JTextField("1", 3);

    positionRecallTextField = new JTextField("1", 3);

    positionRecallMinusRecallTextField1 = new JTextField("1", 3);
    // The defaults of 1 and 2 give the two compared fields different starting values.
    positionRecallMinusRecallTextField2 = new JTextField("2", 3);

    intensityLiveDivRecallTextField = new JTextField("1", 3);

    intensityRecallRawTextField = new JTextField("1", 3);

    intensityRecallDivRecallTextField1 = new JTextField("1", 3);
    // As for the position pair, the defaults of 1 and 2 start the two intensity fields on
    // different values.
    intensityRecallDivRecallTextField2 = new JTextField("2", 3);

    beamPassesTextField = new JTextField("4", 3);

    // Default TCLK event depends on the beamline
    if (BEAMLINE == 0) {
      // The four ifs are independent, and at most one can match. Beamlines 0 and 1 share event 80,
      // 2 uses 99 and 3 uses 90. Two columns fit a two-digit event.
      tclkTextField = new JTextField("80", 2);
    }
    if (BEAMLINE == 1) {
      tclkTextField = new JTextField("80", 2);
    }
    if (BEAMLINE == 2) {
      tclkTextField = new JTextField("99", 2);
    }
    if (BEAMLINE == 3) {
      tclkTextField = new JTextField("90", 2);
    }

    delayTextField = new JTextField("0", 5);

    intensityRecallNormalizedTextField = new JTextField("1", 3);

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);

    //--------------------------------------------------------------------------
    displayChoicesConstraints.fill = GridBagConstraints.NONE;

    positionsLabel.setPreferredSize(new Dimension(100, 50));
    planeViewLabel.setPreferredSize(new Dimension(100, 50));

    daqLabel.setPreferredSize(new Dimension(100, 50));

    //--------------------------------------------------------------------------
    // Row 2
    //--------------------------------------------------------------------------
    displayChoicesConstraints.anchor = GridBagConstraints.LINE_START;
    displayChoicesConstraints.fill = GridBagConstraints.HORIZONTAL;

    addComponentDisplayChoices(positionsLabel, 2, 0, 3, 1, 0);
    addComponentDisplayChoices(planeViewLabel, 2, 3, 1, 1, 0);
    addComponentDisplayChoices(daqLabel, 8, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Position data choices
    //--------------------------------------------------------------------------
    displayChoicesConstraints.anchor = GridBagConstraints.LINE_START;
    displayChoicesConstraints.fill = GridBagConstraints.HORIZONTAL;
    JPanel positionPanel = new JPanel();
    positionPanel.add(position);
    positionPanel.setPreferredSize(new Dimension(87, 35));
    // With fill NONE, GridBagLayout keeps the panel at the preferred size set just above instead
    // of stretching it across the cell.
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionPanel, 3, 0, 1, 1, 0);

    JPanel livePositionPanel = new JPanel();
    livePositionPanel.add(positionLive);
    livePositionPanel.setPreferredSize(new Dimension(87, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(livePositionPanel, 3, 1, 1, 1, 0);

    JPanel livePositionMinusRecallPanel = new JPanel();
    livePositionMinusRecallPanel.add(positionLiveMinusRecall);
    livePositionMinusRecallPanel.add(positionLiveMinusRecallTextField);
    livePositionMinusRecallPanel.setPreferredSize(new Dimension(174, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(livePositionMinusRecallPanel, 4, 1, 1, 1, 0);

    JPanel positionRecallMinusRecallPanel = new JPanel();
    positionRecallMinusRecallPanel.add(positionRecallMinusRecall);
    positionRecallMinusRecallPanel.add(positionRecallMinusRecallTextField1);
    positionRecallMinusRecallPanel.add(positionRecallMinusRecallTextField2);
    positionRecallMinusRecallPanel.setPreferredSize(new Dimension(227, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionRecallMinusRecallPanel, 5, 1, 1, 1, 0);

    JPanel positionRecallPanel = new JPanel();
    positionRecallPanel.add(positionRecall);
    positionRecallPanel.add(positionRecallTextField);
    positionRecallPanel.setPreferredSize(new Dimension(140, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionRecallPanel, 6, 1, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Position display choices
    //--------------------------------------------------------------------------
    JPanel positionMetersPanel = new JPanel();
    positionMetersPanel.add(positionMeters);
    positionMetersPanel.setPreferredSize(new Dimension(90, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionMetersPanel, 3, 2, 1, 1, 0);

    JPanel positionPhasePanel = new JPanel();
    positionPhasePanel.add(positionPhase);
    positionPhasePanel.setPreferredSize(new Dimension(85, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionPhasePanel, 4, 2, 1, 1, 0);

    JPanel positionCategoryPanel = new JPanel();
    positionCategoryPanel.add(positionCategory);
    positionCategoryPanel.setPreferredSize(new Dimension(154, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionCategoryPanel, 5, 2, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Plane display choices
    //--------------------------------------------------------------------------
    JPanel viewBothPlanesPanel = new JPanel();
    viewBothPlanesPanel.add(viewBothPlanes);
    viewBothPlanesPanel.setPreferredSize(new Dimension(175, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(viewBothPlanesPanel, 3, 3, 1, 1, 0);

    JPanel viewHorizPanel = new JPanel();
    viewHorizPanel.add(viewHoriz);
    viewHorizPanel.setPreferredSize(new Dimension(165, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(viewHorizPanel, 4, 3, 1, 1, 0);

    JPanel viewVertPanel = new JPanel();
    viewVertPanel.add(viewVert);
    viewVertPanel.setPreferredSize(new Dimension(152, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(viewVertPanel, 5, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Row 8
    //--------------------------------------------------------------------------
    intensitiesLabel.setPreferredSize(new Dimension(300, 50));
    addComponentDisplayChoices(intensitiesLabel, 8, 0, 3, 1, 0);

    JPanel intensityPanel = new JPanel();
    intensityPanel.add(intensity);
    intensityPanel.setPreferredSize(new Dimension(87, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityPanel, 9, 0, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Intensity data choices
    //--------------------------------------------------------------------------
    JPanel intensityLivePanel = new JPanel();
    intensityLivePanel.add(intensityLiveRaw);
    intensityLivePanel.setPreferredSize(new Dimension(115, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityLivePanel, 9, 1, 1, 1, 0);

    JPanel intensityLiveNormalizedPanel = new JPanel();
    intensityLiveNormalizedPanel.add(intensityLiveNormalized);
    intensityLiveNormalizedPanel.setPreferredSize(new Dimension(153, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityLiveNormalizedPanel, 10, 1, 1, 1, 0);

    JPanel intensityLiveDivRecallPanel = new JPanel();
    intensityLiveDivRecallPanel.add(intensityLiveDivRecall);
    intensityLiveDivRecallPanel.add(intensityLiveDivRecallTextField);
    intensityLiveDivRecallPanel.setPreferredSize(new Dimension(173, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityLiveDivRecallPanel, 11, 1, 1, 1, 0);

    JPanel intensityRecallDivRecallPanel = new JPanel();
    intensityRecallDivRecallPanel.add(intensityRecallDivRecall);
    intensityRecallDivRecallPanel.add(intensityRecallDivRecallTextField1);
    intensityRecallDivRecallPanel.add(intensityRecallDivRecallTextField2);
    intensityRecallDivRecallPanel.setPreferredSize(new Dimension(227, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityRecallDivRecallPanel, 12, 1, 1, 1, 0);

    JPanel intensityRecallRawPanel = new JPanel();
    intensityRecallRawPanel.add(intensityRecallRaw);
    intensityRecallRawPanel.add(intensityRecallRawTextField);
    intensityRecallRawPanel.setPreferredSize(new Dimension(168, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityRecallRawPanel, 13, 1, 1, 1, 0);

    JPanel intensityRecallNormalizedPanel = new JPanel();
    intensityRecallNormalizedPanel.add(intensityRecallNormalized);
    intensityRecallNormalizedPanel.add(intensityRecallNormalizedTextField);
    intensityRecallNormalizedPanel.setPreferredSize(new Dimension(207, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityRecallNormalizedPanel, 14, 1, 1, 1, 0);

    //--------------------------------------------------------------------------
    JPanel tclkLabelPanel = new JPanel();
    tclkLabelPanel.add(tclkLabel);
    // tclkTextField is assigned only when BEAMLINE is 0, 1, 2 or 3. Any other value leaves it
    // null, and adding a null component here throws NullPointerException. BEAMLINE is a public,
    // non-final static, so it must hold a valid value before this method runs.
    tclkLabelPanel.add(tclkTextField);
    tclkLabelPanel.setPreferredSize(new Dimension(134, 33));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(tclkLabelPanel, 9, 3, 1, 1, 0);

    JPanel delayLabelPanel = new JPanel();
    delayLabelPanel.add(delayLabel);
    delayLabelPanel.add(delayTextField);
    delayLabelPanel.setPreferredSize(new Dimension(171, 33));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(delayLabelPanel, 10, 3, 1, 1, 0);

    JPanel beamPassesPanel = new JPanel();
    beamPassesPanel.add(beamPassesLabel);
    beamPassesPanel.add(beamPassesTextField);
    beamPassesPanel.setPreferredSize(new Dimension(150, 33));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(beamPassesPanel, 11, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Buttons
    //--------------------------------------------------------------------------
    displayChoicesConstraints.fill = GridBagConstraints.NONE;

    addComponentDisplayChoices(recallLoggedData, 12, 3, 1, 1, 0);
    addComponentDisplayChoices(recordsList, 13, 3, 1, 1, 0);
    addComponentDisplayChoices(closePlotWindows, 14, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    setSize(725, 625);
    // The fixed preferred sizes above are chosen to fit this 725 by 625 frame, and
    // setResizable(false) keeps the frame at that size.
    setVisible(true);
    setResizable(false);

// Center the display choices frame on the screen.
    setLocationRelativeTo(null);
  }
//...........................................................................
//...........................................................................


}
