/*
 * Builds a Swing window for loading beam lines and beams (phase spaces) from a database, editing
 * them in table windows, and plotting horizontal and vertical beam envelopes along the line. Menu
 * actions read, write and delete records through BeamLineDBUtility, then rebuild the Read and
 * Delete submenus from freshly read tables, so each menu label maps to a record name through the
 * current HashMapList. The current beam line and beam live in two shared fields. newBeam links
 * them and rebuilds the profile list, and displayStatus mirrors them in the info labels. The
 * Envelope button transports the beam through the line, queues the widths onto two traces and
 * fills the matching profile records for a profile window.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.Trace;
import gov.velvetro.controls.tools.swingworkerv3.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Main frame and holder of all application state. The listener and worker classes are inner
 * classes, so they read and replace beamline, beam, the lists and the menus of the enclosing frame
 * directly.
 */
public class SimpleOptics extends JControlsFrame {

  private static final long serialVersionUID = 1L; // eliminates warning

  /**
   * Color for the vertical trace and for labels in a good state. jbInit assigns it again.
   */
  public Color DARK_GREEN = new Color(0,192,0);

  // TOP LEVEL WINDOW
  PlotDisplay plotDisplay;
  /**
   * Holds three traces. Index 0 is the horizontal envelope and index 1 the vertical envelope.
   * Index 2 is never added as a plotted trace and only carries the axis grid labels.
   */
  Trace [] traces;
  WhiteJPanel topPanel;
  WhiteJPanel infoPanel;
  WhiteJPanel statusPanel;
  WhiteJPanel beamLinePanel;
  WhiteJPanel beamPanel;
  JLabel statusLabel;
  JLabel beamLineLabel;
  JLabel beamLabel;
  JLabel tempLabel;
  JMenuBar topMenuBar;
  JMenu menuBarRead;
  JMenu menuBarWrite;
  JMenu menuBarDelete;
  JMenu menuBarDisplay;
  JMenu menuBarEdit;
  JMenu menuBarOptions;

  // LISTS

  List<BeamLinesTableEntry> beamLinesList;
  /**
   * Maps each beam line menu label to the beam line name passed to the database. Its list iterator
   * supplies the labels, and get turns a clicked label back into a name.
   */
  HashMapList<String,String> beamLinesHashMapList;
  List<PhaseSpaceTableEntry> phaseSpaceList;
  /**
   * Same role as the beam line map, for phase space menu labels and names.
   */
  HashMapList<String,String> phaseSpaceHashMapList;

  // MENUS

  JMenu readBeamLineMenu;
  JMenu readPhaseSpaceMenu;
  JMenu deleteBeamLineMenu;
  JMenu deletePhaseSpaceMenu;
  JMenuItem displayBeamLine;
  JMenuItem displayQuad;
  JMenuItem displaySRot;
  JMenuItem displayMarker;
  JMenuItem displayRBend;
  JMenuItem displayDrift;
  JMenuItem displayMagnetMult;
  JMenuItem displayQuadMult;
  JMenuItem displayRBendMult;
  JMenuItem displayPhaseSpace;

  /**
   * Each FWData and window field pair below follows one pattern. The FWData reports whether its
   * window is open. A handler creates a new window only when it is not open, and otherwise reuses
   * the window already held in the field.
   */
  FWData phaseSpaceListFWData = new FWData();
  FWPhaseSpaceList fwPhaseSpaceList = null;

  FWData beamLineDisplayFWData = new FWData();
  FWBeamLineDisplay fwBeamLineDisplay = null;

  FWData srotDisplayFWData = new FWData();
  FWSRotsDisplay fwSRotDisplay = null;

  FWData markerDisplayFWData = new FWData();
  FWMarkersDisplay fwMarkerDisplay = null;

  FWData driftDisplayFWData = new FWData();
  FWDriftsDisplay fwDriftDisplay = null;

  FWData quadDisplayFWData = new FWData();
  FWQuadsDisplay fwQuadDisplay = null;

  FWData rbendDisplayFWData = new FWData();
  FWRBendsDisplay fwRBendDisplay = null;

  FWData magnetMultDisplayFWData = new FWData();
  FWMagnetMultDisplay fwMagnetMultDisplay = null;

  FWData quadMultDisplayFWData = new FWData();
  FWQuadMultDisplay fwQuadMultDisplay = null;

  FWData rbendMultDisplayFWData = new FWData();
  FWRBendMultDisplay fwRBendMultDisplay = null;

  FWData phaseSpaceEditFWData = new FWData();
  FWPhaseSpaceEdit fwPhaseSpaceEdit = null;

  FWData beamLineEditFWData = new FWData();
  FWBeamLineEdit fwBeamLineEdit = null;

  FWData profileDisplayFWData = new FWData();
  FWProfileDisplay fwProfileDisplay = null;
  /**
   * Profile records are rebuilt by newBeam from the beam line. The Envelope action writes the
   * computed widths into them before showing them.
   */
  ArrayList<ProfileRecord> profileList = new ArrayList<>();

  JMenuItem editBeamLine;
  JMenuItem editPhaseSpace;
  JMenuItem newPhaseSpace;
  JMenuItem newBeamLine;
  JMenuItem associateBeamLinePhaseSpace;
  JMenuItem initializeBeamLine;

  JMenuItem  limitsItem;

  // PANEl OPTION BUTTONS

  JButton envelButton;

  // PLOT LIMITS

  PlotLimits plotLimits;

  // DEVICES

  static String [] devices = {"Horizontal", "Vertical"};

  // BEAM LINE, PHASESPACE, and LIST

  BeamLine beamline;
  /**
   * Current beam. It is replaced by reads, by the New menu item, and by a read beam line's own
   * phase space; the previous object is delete()d before each of these replacements.
   */
  PhaseSpace beam;
  /**
   * Transported beam states from the last Envelope run, one per station. newBeam resets it to an
   * empty list.
   */
  List<PhaseSpace> beamsigmalist;

  // static instance

  private static SimpleOptics instance;

  /**
   * ApplicationManager.init runs first, so the framework is set up before the constructor reads
   * the database tables and fills menus.
   */
  public static void main(String[] args) {
    ApplicationManager.init(args);
    instance = new SimpleOptics();
  }

  public static Object getInstance() {
    return instance;
  }

  /**
   * These static helpers parent every JOptionPane on the single frame instance, so any listener
   * can call them. While instance is still null, JOptionPane falls back to its default frame.
   */
  public static void displayError(String message, String title) {
    JOptionPane.showMessageDialog(instance, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static int showConfirmDialog(Object message, String title, int optionType, int messageType) {
    return JOptionPane.showConfirmDialog(instance, message, title, optionType, messageType);
  }

  public static Object showInputDialog(Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
    return JOptionPane.showInputDialog(instance, message, title, messageType, icon, selectionValues, initialSelectionValue);
  }

  public static void showMessageDialog(Object message, String title, int messageType) {
    JOptionPane.showMessageDialog(instance, message, title, messageType);
  }

  public static int showOptionDialog(Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
    return JOptionPane.showOptionDialog(instance, message, title, optionType, messageType, icon, options, initialValue);
  }

  // Fill Menu from Hash Map List

  public JMenu fillHashMapListMenu(HashMapList<String, String> hashMapList, JMenu jMenu, ActionListener listener) {

    // Empties the menu first, so the calls made after each database change replace the old entries
    // instead of appending duplicates.
    JMenu amenu = jMenu;
    amenu.removeAll();

    JMenuItem jMenuItem;

    // Only String elements become items, and every item gets the same listener. That listener
    // later reads the item text and looks it up with get in the same HashMapList, so the labels
    // shown here are what those lookups receive.
    ListIterator iter = hashMapList.listIterator();

    while (iter.hasNext()) {
      Object object = iter.next();
      if (object instanceof String) {
        jMenuItem = new JMenuItem((String)object);
        jMenuItem.addActionListener(listener);
        jMenu.add(jMenuItem);
      }

    }
    // Returns the same menu that was passed in, now filled in place.
    return jMenu;
  }

  // Constructor

  public SimpleOptics(){
    // The four menus filled below are created in jbInit, so jbInit has to have run before these
    // lines. Otherwise fillHashMapListMenu is handed a null menu.
    super();
    // Setting instance here gives the static dialog helpers their parent as soon as the frame
    // exists, before main's own assignment.
    instance = this;
    // Reads the beam line table and fills both beam line submenus from it. The next block does the
    // same for phase spaces.
    beamLinesList = BeamLineDBUtility.readBeamLinesTable();
    beamLinesHashMapList = BeamLinesTableEntry.menuHashMapList(beamLinesList);
    fillHashMapListMenu(beamLinesHashMapList, readBeamLineMenu, new ReadBeamLine());
    fillHashMapListMenu(beamLinesHashMapList, deleteBeamLineMenu, new DeleteBeamLine());
    phaseSpaceList = BeamLineDBUtility.readPhaseSpaceTable();
    phaseSpaceHashMapList = PhaseSpaceTableEntry.menuHashMapList(phaseSpaceList);
    fillHashMapListMenu(phaseSpaceHashMapList, readPhaseSpaceMenu, new ReadPhaseSpace());
    fillHashMapListMenu(phaseSpaceHashMapList, deletePhaseSpaceMenu, new DeletePhaseSpace());
  }

  // jbInit

  protected void jbInit() throws Exception {

    // Java runs field initializers only after super() returns. If this method is reached from the
    // superclass constructor, the field is still null at this point, so assigning it here gives
    // the traces below a real color.
    DARK_GREEN = new Color(0,192,0);

    // DEFAULTS

    plotLimits = new PlotLimits();

    // TOP MENU BAR - BEAMLINE, PHASESPACE;  READ, WRITE, DELETE

    getContentPane().setLayout(new BorderLayout());

    // Local panel that stacks the menu bar (north) over the info panel (center).
    WhiteJPanel topPanel = new WhiteJPanel();
    topPanel.setLayout(new BorderLayout());

    topMenuBar = new JMenuBar();
    topMenuBar.setBackground(Color.WHITE);

    // Read and Delete hold submenus whose items are filled later from database tables. Write,
    // List/Modify, Edit and Options get fixed items with their listeners here.
    menuBarRead = new JMenu("Read");
    menuBarRead.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    readBeamLineMenu = new JMenu("Beam Line");
    menuBarRead.add(readBeamLineMenu);

    readPhaseSpaceMenu = new JMenu("Beam (PhaseSpace)");
    menuBarRead.add(readPhaseSpaceMenu);

    topMenuBar.add(menuBarRead);

    menuBarWrite = new JMenu("Write");
    menuBarWrite.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    JMenuItem item;

    item = new JMenuItem("Beam Line");
    item.addActionListener(new WriteBeamLine());
    menuBarWrite.add(item);

    item = new JMenuItem("Beam (PhaseSpace)");
    item.addActionListener(new WritePhaseSpace());
    menuBarWrite.add(item);

    topMenuBar.add(menuBarWrite);

    menuBarDelete = new JMenu("Delete");
    menuBarDelete.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    deleteBeamLineMenu = new JMenu("Beam Line");
    menuBarDelete.add(deleteBeamLineMenu);

    deletePhaseSpaceMenu = new JMenu("Beam (PhaseSpace)");
    menuBarDelete.add(deletePhaseSpaceMenu);

    topMenuBar.add(menuBarDelete);

    menuBarDisplay = new JMenu("List/Modify");
    menuBarDisplay.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    displayBeamLine = new JMenuItem("List Beam Line");
    displayBeamLine.addActionListener(new DisplayBeamLine());
    menuBarDisplay.add(displayBeamLine);

    displayQuad = new JMenuItem("Quads");
    displayQuad.addActionListener(new DisplayQuads());
    menuBarDisplay.add(displayQuad);

    displayRBend = new JMenuItem("RBends");
    displayRBend.addActionListener(new DisplayRBends());
    menuBarDisplay.add(displayRBend);

    displayDrift = new JMenuItem("Drifts");
    displayDrift.addActionListener(new DisplayDrifts());
    menuBarDisplay.add(displayDrift);

    displayMarker = new JMenuItem("Markers");
    displayMarker.addActionListener(new DisplayMarkers());
    menuBarDisplay.add(displayMarker);

    displaySRot = new JMenuItem("SRots");
    displaySRot.addActionListener(new DisplaySRots());
    menuBarDisplay.add(displaySRot);

    displayMagnetMult = new JMenuItem("Magnet Mults");
    displayMagnetMult.addActionListener(new DisplayMagnetMult());
    menuBarDisplay.add(displayMagnetMult);

    displayQuadMult = new JMenuItem("Quad Mults");
    displayQuadMult.addActionListener(new DisplayQuadMult());
    menuBarDisplay.add(displayQuadMult);

    displayRBendMult = new JMenuItem("RBend Mults");
    displayRBendMult.addActionListener(new DisplayRBendMult());
    menuBarDisplay.add(displayRBendMult);

    displayPhaseSpace = new JMenuItem("List Beam (PhaseSpace)");
    displayPhaseSpace.addActionListener(new DisplayPhaseSpace());
    menuBarDisplay.add(displayPhaseSpace);

    topMenuBar.add(menuBarDisplay);

    menuBarEdit = new JMenu("Edit");
    menuBarEdit.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    editBeamLine = new JMenuItem("Beam Line");
    editBeamLine.addActionListener(new EditBeamLine());
    menuBarEdit.add(editBeamLine);

    editPhaseSpace = new JMenuItem("Beam (PhaseSpace)");
    editPhaseSpace.addActionListener(new EditPhaseSpace());
    menuBarEdit.add(editPhaseSpace);

    newPhaseSpace = new JMenuItem("Empty Beam (Phase Space)");
    newPhaseSpace.addActionListener(new NewPhaseSpace());
    menuBarEdit.add(newPhaseSpace);

    newBeamLine = new JMenuItem("Empty Beam Line");
    newBeamLine.addActionListener(new NewBeamLine());
    menuBarEdit.add(newBeamLine);

    associateBeamLinePhaseSpace = new JMenuItem("Associate Beam and Beam Line");
    associateBeamLinePhaseSpace.addActionListener(new AssociateBeamLinePhaseSpace());
    menuBarEdit.add(associateBeamLinePhaseSpace);

    initializeBeamLine = new JMenuItem("Initialize Beam Line");
    initializeBeamLine.addActionListener(new InitializeBeamLine());
    menuBarEdit.add(initializeBeamLine);

    topMenuBar.add(menuBarEdit);

    menuBarOptions = new JMenu("Options");
    menuBarOptions.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    limitsItem = new JMenuItem("Plot Limits");
    limitsItem.addActionListener(new PlotLimitsAction());
    menuBarOptions.add(limitsItem);
    topMenuBar.add(menuBarOptions);

    topPanel.add(topMenuBar, BorderLayout.NORTH);

    // INFO PANELS (STATUS, BEAMLINE, BEAM)

    infoPanel = new WhiteJPanel();
    // All three info panels share one constraints object and only gridx changes (0, 2, 4), so they
    // sit on one row in that column order. GridBagLayout.setConstraints stores a copy, so later
    // changes to gbc do not move earlier panels.
    GridBagLayout gbl = new GridBagLayout();
    infoPanel.setLayout(gbl);

    GridBagConstraints gbc = new GridBagConstraints();

    double defaultweightx = 0.5;
    double defaultweighty = 0.5;

    gbc.weightx = defaultweightx;
    gbc.weighty = defaultweighty;

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;

    gbc.gridx = 0;
    statusPanel = new WhiteJPanel();
    gbl.setConstraints(statusPanel,gbc);
    tempLabel = new JLabel("Status: ");
    statusPanel.add(tempLabel);
    statusLabel = new JLabel("No Beam Line");
    // Starts red. displayStatus later rewrites the text and color from the current beam line and
    // beam.
    statusLabel.setForeground(Color.RED);
    statusPanel.add(statusLabel);
    infoPanel.add(statusPanel);

    gbc.gridx = 2;
    beamLinePanel = new WhiteJPanel();
    gbl.setConstraints(beamLinePanel,gbc);
    tempLabel = new JLabel("Beam Line: ");
    beamLinePanel.add(tempLabel);
    beamLineLabel = new JLabel("No Beam Line");
    beamLineLabel.setForeground(Color.RED);
    beamLinePanel.add(beamLineLabel);
    infoPanel.add(beamLinePanel);

    gbc.gridx = 4;
    beamPanel = new WhiteJPanel();
    gbl.setConstraints(beamPanel,gbc);
    tempLabel = new JLabel("Beam: ");
    beamPanel.add(tempLabel);
    beamLabel = new JLabel("No Beam");
    beamLabel.setForeground(Color.RED);
    beamPanel.add(beamLabel);
    infoPanel.add(beamPanel);

    // INSERT INFO PANEL

    topPanel.add(infoPanel, BorderLayout.CENTER);

    getContentPane().add(topPanel,BorderLayout.NORTH);

    // PLOT DISPLAY

    // THREE TRACES - HOR, VERT, LATTICE

    plotDisplay = new PlotDisplay();
    plotDisplay.setSweep(true);
    // Three traces are built: two envelopes plus one used only for axis labels.
    traces = new Trace[3];

    // Grid positions at quarter steps from 0 to 1, used only as axis labels for trace 2.
    double [] ygrid = { 0, .25, .50, .75, 1.0 };

    double [] xgrid = { 0, .25, .50, .75, 1.0 };

    // CREATE TRACES

    for (int i = 0; i < 3; i++) {
      // Every trace starts with the extrema of the default PlotLimits. setXExtrema and setYExtrema
      // can throw PropertyVetoException, which here propagates out of jbInit.
      traces[i] = new SequentialTrace();
      traces[i].setXExtrema(plotLimits.getXMin(), plotLimits.getXMax());
      traces[i].setYExtrema(plotLimits.getYMin(), plotLimits.getYMax());
    }
    // Horizontal is red and vertical is dark green. Trace 2 keeps its default color.
    traces[0].setColor(Color.red);
    traces[1].setColor(DARK_GREEN);

    // ADD DEVICES TO DISPLAY

    for (int i = 0; i < 2; i++) {
      // Only traces 0 and 1 are added and named from devices, so the plot shows just the two
      // envelopes.
      plotDisplay.addTrace(traces[i]);
      plotDisplay.setNameLabel(traces[i], devices[i]);
    }

    // ADD XY LABELS FOR LATTICE TRACE (3)

    plotDisplay.setXLabel(traces[2], xgrid);
    // Trace 2 serves only to carry the x and y grid labels and a left y axis.
    plotDisplay.setYAxis(traces[2], Side.LEFT);
    plotDisplay.setYLabel(traces[2], ygrid);

    plotDisplay.setBackground(Color.WHITE);
    plotDisplay.setPlotBackground(Color.WHITE);

    // ADD PLOT DISPLAY TO CONTENT

    getContentPane().add(plotDisplay, BorderLayout.CENTER);

    // BUTTONS PANEL

    JPanel buttonPanel = new WhiteJPanel();
    buttonPanel.setLayout(new FlowLayout());

    // ENVELOPE CALCULATION BUTTON

    envelButton = new JButton("Envelope");
    // This listener acts only when the event source is the Envelope button.
    ActionListener envelListener = new Action();
    envelButton.addActionListener(envelListener);
    buttonPanel.add(envelButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  // displayStatus

  private void displayStatus() {

    // STATUS

    if (beamline == null) {
      // Status is reported in order of precedence: a missing beam line first, then a missing beam.
      // Ready requires both.
      statusLabel.setText("No Beam Line");
      statusLabel.setForeground(Color.RED);
    }
    else if (beam == null) {
      statusLabel.setText("No Beam");
      statusLabel.setForeground(Color.RED);
    }
    else {
      statusLabel.setText("Ready");
      statusLabel.setForeground(DARK_GREEN);
    }

    // BEAM LINE

    if (beamline == null) {
      // The name labels are set independently of each other. For example, a loaded beam with no
      // beam line shows NONE beside the beam's name.
      beamLineLabel.setText("NONE");
      beamLineLabel.setForeground(Color.RED);
    }
    else {
      beamLineLabel.setText(beamline.getName());
      beamLineLabel.setForeground(DARK_GREEN);
    }

    // BEAM

    if (beam == null) {
      beamLabel.setText("NONE");
      beamLabel.setForeground(Color.RED);
    }
    else {
      beamLabel.setText(beam.getName());
      beamLabel.setForeground(DARK_GREEN);
    }
  }

  // newBeam

  private void newBeam() {
    // Without both objects nothing is linked, and only the labels are refreshed.
    if (beamline == null || beam == null) {
      displayStatus();
      return;
    }
    // Links the beam to the line, clears old envelope results and rebuilds the profile records
    // from the line. This drops the widths stored from any earlier line.
    beamline.setPhaseSpace(beam);
    beamsigmalist = new ArrayList<>();
    profileList = ProfileRecord.createProfileList(beamline);
    displayStatus();
  }

  // ACTION LISTENER

  class Action implements ActionListener{

    public void actionPerformed(ActionEvent evt){

      if (evt.getSource() == envelButton) {

        // ATTACH CURRENT BEAM

        newBeam();

        // CLEAR THE HOR AND VERT TRACES

        for (int i = 0; i < 2; i++) {
          // Clears both envelope traces before new points are queued. Trace 2 receives no points
          // and is left alone.
          traces[i].queueClear(traces[i]);
          traces[i].queueReset(traces[i]);
        }

        // CHECK PLOT LIMITS FOR EXTREMA

        for(int i = 0; i < 3; i++) {
          // Extrema are read again on every run, so limits changed in the Plot Limits dialog take
          // effect on the next press. If a change is vetoed, that trace keeps its old range.
          try {
        traces[i].setXExtrema(plotLimits.getXMin(), plotLimits.getXMax());
        traces[i].setYExtrema(plotLimits.getYMin(), plotLimits.getYMax());

          } catch (PropertyVetoException pve) { }
        }

        // NOTHING TO TRANSPORT WITHOUT A BEAM LINE AND A BEAM

        if (beamline == null || beam == null) return;

        // CALCULATE BEAM ENVELOPS

        beamsigmalist = beamline.transportBeam(beam);
        // transportBeam returns one PhaseSpace per station along the line. Each gives the station
        // s and widths that are scaled by 1000 to millimetres.
        ListIterator<PhaseSpace> iter = beamsigmalist.listIterator();
        while (iter.hasNext()) {
          PhaseSpace tmp = iter.next();
          double s = tmp.getStation(); // precalculated transport distance
          // Example: a width of 0.0025 becomes 2.5.
          double x = tmp.getWidthX()*1.0E3; // beam x width in mm
          double y = tmp.getWidthY()*1.0E3;

          // PLOT BEAM ENVELOPS

          traces[0].queuePoints(plotDisplay, s, x);
          // The vertical width is drawn negated. With x = 2.5 and y = 1.2 at s = 4.0, the red
          // point sits at +2.5 and the green point at -1.2, so the two envelopes lie on opposite
          // sides of the axis.
          traces[1].queuePoints(plotDisplay, s, -y);

          // UPDATE PROFILELIST HORITZONTAL AND VERTICAL BEAM WIDTHS

          ListIterator<ProfileRecord> iter2 = profileList.listIterator();
          while (iter2.hasNext()) {
            ProfileRecord pr = iter2.next();
            double prs = pr.getElement().getStation();
            if (prs == s) {
              pr.setHorzWidth(x);
              pr.setVertWidth(y);
            }
          }
        }

        // Reuses the profile window while it is open, otherwise creates a new one, then shows the
        // updated records.
        if (!profileDisplayFWData.isOpen()) fwProfileDisplay = new FWProfileDisplay(profileDisplayFWData);
        fwProfileDisplay.displayProfiles(profileList);
      }
    }

  }

  // WRITE BEAM LINE TO DATABASE

  class WriteBeamLine implements ActionListener {

    // ACTION PERFORMED

    public void actionPerformed(ActionEvent e) {

      // SET STATUS

      statusLabel.setText("Writing Beam Line");
      statusLabel.setForeground(Color.ORANGE);

      // BEAM LINE IS WRITTEN IN A SWING WORKER THREAD

      SwingWorker worker = new WriteBeamLineSwingWorker();
      worker.start(); // start swing worker thread
    }
  }

  // WRITE PHASESPACE (BEAM) TO DATABASE

  class WritePhaseSpace implements ActionListener {

    // ACTION PERFORMED

    public void actionPerformed(ActionEvent e) {

      // SET STATUS

      statusLabel.setText("Writing Phase Space");
      statusLabel.setForeground(Color.ORANGE);

      // WRITE

      BeamLineDBUtility.writePhaseSpace(beam, true);

      // UPDATE PHASE SPACE MENUS (READ AND DELETE)

      phaseSpaceList = BeamLineDBUtility.readPhaseSpaceTable();
      phaseSpaceHashMapList = PhaseSpaceTableEntry.menuHashMapList(phaseSpaceList);
      fillHashMapListMenu(phaseSpaceHashMapList, readPhaseSpaceMenu, new ReadPhaseSpace());
      fillHashMapListMenu(phaseSpaceHashMapList, deletePhaseSpaceMenu, new DeletePhaseSpace());

      // DISPLAY STATUS

      displayStatus();
    }
  }

  // READ BEAM LINE FROM DATABASE

  class ReadBeamLine implements ActionListener {

    // ACTION PERFORMED

    public void actionPerformed(ActionEvent e) {

      // SET STATUS

      statusLabel.setText("Reading Beam Line");
      statusLabel.setForeground(Color.ORANGE);

      // DETERMINE THE JMENUITEM THAT TRIGGERED THIS ACTION

      String item = ((JMenuItem)e.getSource()).getText();

      // RETRIEVE BEAM LINE NAME ASSIGNED TO ITEM (MENU SELECTION)

      String beamLineName = beamLinesHashMapList.get(item);

      // BEAM LINE IS READ IN A SWING WORKER THREAD

      SwingWorker worker = new ReadBeamLineSwingWorker(beamLineName);
      worker.start(); // start swing worker thread
    }
  }


  // READ BEAM (PHASESPACE) FROM DATABASE

  class ReadPhaseSpace implements ActionListener {

    // ACTION PERFORMED

    public void actionPerformed(ActionEvent e) {

      // SET STATUS

      statusLabel.setText("Reading Beam");
      // This read runs on the event thread, and a null result leaves the current beam in place.
      // Otherwise the old beam is deleted and the new one is tied to the current beam line, which
      // may be null. newBeam then links both, or only refreshes the labels if one of them is
      // missing.
      statusLabel.setForeground(Color.ORANGE);

      // DETERMINE THE JMENUITEM THAT TRIGGERED THIS ACTION

      String item = ((JMenuItem)e.getSource()).getText();

      // RETRIEVE PHASESPACE NAME ASSIGNED TO ITEM (MENU SELECTION)

      String phaseSpaceName = phaseSpaceHashMapList.get(item);


      // Read the beam (PhaseSpace name)

      PhaseSpace beamTemp = BeamLineDBUtility.readPhaseSpace(phaseSpaceName);

      // Check to see if a beam was actually returned
      //   by the retrieval from the persistence layer

      if (beamTemp != null) {

        // Clear the old beam memory

        if (beam != null) beam.delete();

        // Assign the new beam

        beam = beamTemp;

        // Set the beam line for the new beam to the current beam line

        beam.setBeamLine(beamline);

        // ESTABLISH ASSOCIATIONS BEAM LINE TO NEW BEAM

        newBeam();

      }
    }
  }

  // DELETE BEAM LINE FROM DATABASE

  class DeleteBeamLine implements ActionListener {

    // ACTION PERFORMED

    public void actionPerformed(ActionEvent e) {

      // SET STATUS

      statusLabel.setText("Deleting Beam Line");
      // After the delete, both tables are read again and all four submenus are rebuilt, so the
      // deleted entry disappears from Read and Delete. The beam line object held in memory is not
      // touched.
      statusLabel.setForeground(Color.ORANGE);

      // DETERMINE THE JMENUITEM THAT TRIGGERED THIS ACTION

      String item = ((JMenuItem)e.getSource()).getText();

      // RETRIEVE BEAM LINE NAME ASSIGNED TO ITEM (MENU SELECTION)

      String beamLineName = beamLinesHashMapList.get(item);

      // DELETE

      BeamLineDBUtility.deleteBeamLine(beamLineName, true);

      // UPDATE BEAM LINE MENUS (READ AND DELETE)

      beamLinesList = BeamLineDBUtility.readBeamLinesTable();
      beamLinesHashMapList = BeamLinesTableEntry.menuHashMapList(beamLinesList);
      fillHashMapListMenu(beamLinesHashMapList, readBeamLineMenu, new ReadBeamLine());
      fillHashMapListMenu(beamLinesHashMapList, deleteBeamLineMenu, new DeleteBeamLine());

      // UPDATE PHASE SPACE MENUS (READ AND DELETE)

      phaseSpaceList = BeamLineDBUtility.readPhaseSpaceTable();
      phaseSpaceHashMapList = PhaseSpaceTableEntry.menuHashMapList(phaseSpaceList);
      fillHashMapListMenu(phaseSpaceHashMapList, readPhaseSpaceMenu, new ReadPhaseSpace());
      fillHashMapListMenu(phaseSpaceHashMapList, deletePhaseSpaceMenu, new DeletePhaseSpace());

      // DISPLAY STATUS

      displayStatus();
    }
  }

  // DELETE PHASESPACE (BEAM) FROM DATABASE

  class DeletePhaseSpace implements ActionListener {

    // ACTION PERFORMED

    public void actionPerformed(ActionEvent e) {

      // SET STATUS

      statusLabel.setText("Deleting Beam");
      // Only the phase space submenus are rebuilt after this delete.
      statusLabel.setForeground(Color.ORANGE);

      // DETERMINE THE JMENUITEM THAT TRIGGERED THIS ACTION

      String item = ((JMenuItem)e.getSource()).getText();

      // RETRIEVE PHASESPACE NAME ASSIGNED TO ITEM (MENU SELECTION)

      String phaseSpaceName = phaseSpaceHashMapList.get(item);

      // DELETE

      BeamLineDBUtility.deletePhaseSpace(phaseSpaceName, true);

      // UPDATE PHASE SPACE MENUS (READ AND DELETE)

      phaseSpaceList = BeamLineDBUtility.readPhaseSpaceTable();
      phaseSpaceHashMapList = PhaseSpaceTableEntry.menuHashMapList(phaseSpaceList);
      fillHashMapListMenu(phaseSpaceHashMapList, readPhaseSpaceMenu, new ReadPhaseSpace());
      fillHashMapListMenu(phaseSpaceHashMapList, deletePhaseSpaceMenu, new DeletePhaseSpace());

      // DISPLAY STATUS

      displayStatus();
    }
  }

  // WRITE BEAM LINE TO DATABASE

  class WriteBeamLineSwingWorker extends SwingWorker {

    /**
     * Runs off the event thread. It writes the beam line.
     */
    public Object construct() {

      // WRITE

      BeamLineDBUtility.writeBeamLine(beamline);

      // construct returns nothing, and finished makes no use of the result.
      return null;
    }
    /**
     * finished runs on the event dispatch thread after construct returns. It re-reads both tables,
     * rebuilds the read and delete menus for beam lines and phase spaces, and then updates the
     * labels.
     */
    public void finished() {

      // UPDATE BEAM LINE MENUS (READ AND DELETE)

      beamLinesList = BeamLineDBUtility.readBeamLinesTable();
      beamLinesHashMapList = BeamLinesTableEntry.menuHashMapList(beamLinesList);
      fillHashMapListMenu(beamLinesHashMapList, readBeamLineMenu, new ReadBeamLine());
      fillHashMapListMenu(beamLinesHashMapList, deleteBeamLineMenu, new DeleteBeamLine());

      // UPDATE PHASE SPACE MENUS (READ AND DELETE)

      phaseSpaceList = BeamLineDBUtility.readPhaseSpaceTable();
      phaseSpaceHashMapList = PhaseSpaceTableEntry.menuHashMapList(phaseSpaceList);
      fillHashMapListMenu(phaseSpaceHashMapList, readPhaseSpaceMenu, new ReadPhaseSpace());
      fillHashMapListMenu(phaseSpaceHashMapList, deletePhaseSpaceMenu, new DeletePhaseSpace());

      // SET STATUS

      displayStatus();
    }
  }

  // READ BEAM LINE FROM DATABASE

  class ReadBeamLineSwingWorker extends SwingWorker {

    private String beamLineName;

    // CONSTRUCTOR
    public ReadBeamLineSwingWorker(String beamLineName) {
      this.beamLineName = beamLineName;
    }

    // CONSTRUCT
    public Object construct() {

      // Read the beam line (beam line name)

      return BeamLineDBUtility.readBeamLine(beamLineName);
    }
    public void finished() {

      // get returns the value produced by construct: the BeamLine, or null. newBeam runs at the
      // end in both cases, so a failed read re-links the previous line and beam.
      BeamLine beamLineTemp = (BeamLine) get();

      // Check to see if a beam line was actually returned

      if (beamLineTemp != null) {

        // Clear the old beam line memory

        if (beamline != null) beamline.delete();

        // Assign the new beam line

        beamline = beamLineTemp;

        // Get the phase space as read from DB.

        if (beamline.getPhaseSpace() != null)
        {
          // Clear old phase space (beam)

          if (beam != null) beam.delete();
          // The beam read with the line replaces the current beam. If the line carries none, the
          // previous beam stays and newBeam pairs it with the new line.
          beam = beamline.getPhaseSpace();
        }

      }

      // ATTACH CURRENT BEAM LINE TO NEW BEAM

      newBeam();
    }
  }

  // DISPLAY PHASESPACE (BEAM) IN DATA TABLE

  class DisplayPhaseSpace implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // If no beam exists, an empty PhaseSpace is created and becomes the current beam, so the
      // table has an object to show.
      if (!phaseSpaceListFWData.isOpen()) fwPhaseSpaceList = new FWPhaseSpaceList(phaseSpaceListFWData);
      if (beam == null) beam = new PhaseSpace();
      fwPhaseSpaceList.displayPhaseSpace(beam);
    }
  }

  // DISPLAY BEAM LINE IN DATA TABLE

  class DisplayBeamLine implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!beamLineDisplayFWData.isOpen()) fwBeamLineDisplay = new FWBeamLineDisplay(beamLineDisplayFWData);
      // When no line exists, an empty beam line named "" with two zero values becomes the current
      // line. It stays current afterwards for every other menu action, including Envelope.
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      fwBeamLineDisplay.displayBeamLine(beamline);
    }
  }

  // DISPLAY SROTS IN DATA TABLE

  class DisplaySRots implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!srotDisplayFWData.isOpen()) fwSRotDisplay = new FWSRotsDisplay(srotDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      // Same open-or-reuse pattern as the other list windows, showing the current line's SRots.
      fwSRotDisplay.displaySRots(beamline);
    }
  }

  // DISPLAY QUADS IN DATA TABLE

  class DisplayQuads implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!quadDisplayFWData.isOpen()) fwQuadDisplay = new FWQuadsDisplay(quadDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      fwQuadDisplay.displayQuads(beamline);
    }
  }

  // DISPLAY MARKERS IN DATA TABLE

  class DisplayMarkers implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!markerDisplayFWData.isOpen()) fwMarkerDisplay = new FWMarkersDisplay(markerDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      fwMarkerDisplay.displayMarkers(beamline);
    }
  }

  // DISPLAY RBENDS IN DATA TABLE

  class DisplayRBends implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!rbendDisplayFWData.isOpen()) fwRBendDisplay = new FWRBendsDisplay(rbendDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      // The window is given the current line object itself; Java passes the reference, not a copy.
      fwRBendDisplay.displayRBends(beamline);
    }
  }

  // DISPLAY DRIFTS IN DATA TABLE

  class DisplayDrifts implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!driftDisplayFWData.isOpen()) fwDriftDisplay = new FWDriftsDisplay(driftDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      fwDriftDisplay.displayDrifts(beamline);
    }
  }

  // DISPLAY MAGNET MULTIPOLES IN DATA TABLE

  class DisplayMagnetMult implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!magnetMultDisplayFWData.isOpen()) fwMagnetMultDisplay = new FWMagnetMultDisplay(magnetMultDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      fwMagnetMultDisplay.displayMagnetMult(beamline);
    }
  }

  // DISPLAY QUAD MULTIPOLES IN DATA TABLE

  class DisplayQuadMult implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!quadMultDisplayFWData.isOpen()) fwQuadMultDisplay = new FWQuadMultDisplay(quadMultDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      fwQuadMultDisplay.displayQuadMult(beamline);
    }
  }

  // DISPLAY RBEND MULTIPOLES IN DATA TABLE

  class DisplayRBendMult implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!rbendMultDisplayFWData.isOpen()) fwRBendMultDisplay = new FWRBendMultDisplay(rbendMultDisplayFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      // Last of the list handlers; like the others it creates an empty placeholder line if none is
      // loaded.
      fwRBendMultDisplay.displayRBendMult(beamline);
    }
  }

  // EDIT BEAM LINE (Modify values in data table)

  class EditBeamLine implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!beamLineEditFWData.isOpen()) fwBeamLineEdit = new FWBeamLineEdit(beamLineEditFWData);
      if (beamline == null) beamline = new BeamLine("", 0.0, 0.0);
      // The editor receives the same beamline reference that the list windows and the Envelope
      // action use.
      fwBeamLineEdit.editBeamLine(beamline);
    }
  }


  // EDIT PHASE SPACE (BEAM) (Modify values in data table)

  class EditPhaseSpace implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!phaseSpaceEditFWData.isOpen()) fwPhaseSpaceEdit = new FWPhaseSpaceEdit(phaseSpaceEditFWData);
      if (beam == null) beam = new PhaseSpace();
      // An empty PhaseSpace is created first if none exists, so the editor always gets a beam
      // object.
      fwPhaseSpaceEdit.editPhaseSpace(beam);
    }
  }

  // NEW PHASE SPACE (BEAM)

  class NewPhaseSpace implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The old beam is deleted before it is replaced. The beam line keeps whatever phase space it
      // was given until Associate or Initialize links the new one.
      if (beam != null) beam.delete();
      beam = new PhaseSpace();
      showMessageDialog("Empty phase space (beam) has been established", "", JOptionPane.INFORMATION_MESSAGE);
    }
  }


  // NEW BEAM LINE

  class NewBeamLine implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Replaces the line with an empty one. The current beam is kept, but it is not attached
      // until Associate or Initialize is used.
      if (beamline != null) beamline.delete();
      beamline = new BeamLine("", 0.0, 0.0);
      showMessageDialog("Empty beam line has been established", "", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  // ASSOCIATE PHASE SPACE TO BEAM LINE

  class AssociateBeamLinePhaseSpace implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (beam == null || beamline == null) {
        showMessageDialog("Either the beam or the beam line undefined", "", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // Sets only the link. Unlike Initialize, this does not rebuild the profile records or the
      // envelope list.
      beamline.setPhaseSpace(beam);
      showMessageDialog("Association has been Established", "", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  // INITIALIZE BEAM LINE

  class InitializeBeamLine implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (beamline == null || beam == null) {
        showMessageDialog("Either the beam or the beam line undefined", "", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // newBeam re-links beam and line, empties the envelope list and rebuilds the profile
      // records.
      newBeam();
      showMessageDialog("Beam Line Initialized", "", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  // LIMITS

  class PlotLimitsAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The dialog edits the shared plotLimits object. The new extrema reach the traces when
      // Envelope is next pressed.
      new JDialogPlotLimits(SimpleOptics.this, plotLimits);
    }
  }
}
