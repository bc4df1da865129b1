package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Fixed input dialog used to get input from the
 * user for the job settings.
 */

public class FsmSetupDialog extends JDialog {

  /**
   * Modes are 1-based and follow the MODES order, so a combo index is the mode minus 1.
   */
  public final static int NORMAL_MODE = 1;
  public final static int SAFE_MODE   = 2;
  public final static int DEMO_MODE   = 3;

  private static final String MODES[]      = {"Normal", "Safe (Settings Disabled)", "Demo (Settings Disabled)"};
  private static final String EVENTS[]     = {"DeltaTimeEvent", "DefaultDataEvent"};
  private static final String TIMERS[]     = {"Device Rate", "Fixed Time", "Variable Time"};
  private static final String RUN[]        = {"Group Thread (Merged) ", "Group Thread (Sequential)", 
                                              "Group Thread (Random)", "Individual Jobs", "Individual Threads"};
  private String  ABS_NAMES[];
  private int     ABS_IDS[];
  private boolean isPetriNet = false;
  private int     jobMode    = NORMAL_MODE;
  /**
   * Update modes are kept as combo index plus 1, and run modes as the raw RUN index (see STATES
   * and close()).
   */
  private int     updateMode = FsmEmulator.serverInterface.getTypes("Update")[0];
  private int     runMode    = FsmEmulator.serverInterface.getTypes("Mode")[1];
  private int     plaRunMode = FsmEmulator.serverInterface.getTypes("Mode")[1];
  private int     plaUpdMode = FsmEmulator.serverInterface.getTypes("Update")[0];
  private int     traRunMode = FsmEmulator.serverInterface.getTypes("Mode")[4];
  private int     traUpdMode = FsmEmulator.serverInterface.getTypes("Update")[0];
  private String  dae        = "due28";
  private String  source     = "AcceleratorSource";
  private int     event      = 0;
  private int     rate       = 500;
  private int     state      = 0;
  private int     mappingID  = 0;
  private AbstractAction action = null;


  /**
   * FSM Setup Dialog Constructor
   */
  public FsmSetupDialog(JFrame frame, int jobMode, 
                        int updateMode, String dae, int event, int rate, int state, int mappingID, 
                        AbstractAction action) {
    super(frame);
    this.jobMode    = jobMode;
    this.updateMode = updateMode;
    this.dae        = dae;
    this.event      = event;
    this.rate       = rate;
    this.state      = state;
    this.mappingID  = mappingID;
    this.action     = action;
    setupDialog();
  }


  /**
   * PN Setup Dialog Constructor
   */
  public FsmSetupDialog(JFrame frame, int jobMode, 
                        int plaRunMode, int plaUpdMode, int traRunMode, int traUpdMode, 
                        String dae, int event, int rate, int state, 
                        AbstractAction action) {
    super(frame);
    // This flag selects the label and key set in setupPanel and the row count in close().
    this.isPetriNet = true;
    this.jobMode    = jobMode;
    this.plaRunMode = plaRunMode;
    this.plaUpdMode = plaUpdMode;
    this.traRunMode = traRunMode;
    this.traUpdMode = traUpdMode;
    this.dae        = dae;
    this.event      = event;
    this.rate       = rate;
    this.state      = state;
    this.action     = action;
    setupDialog();
  }


  // CONTENT PANE SETUP ---------------------------------------------------------------


  // Clean GUI element for rectangular tables
  private Panel panel = null;


  /**
   * Setup and display the panel
   */
  private void setupDialog() {

    // Set up the abstraction pull-down
    loadAbstraction();

    // Generate the actuall panel
    panel = new Panel();

    // Add a window listener to trap window close
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window still copies the values and notifies the owner, but this path does
        // not dispose the dialog.
        closeWindow(false);
      }
    });

    // Display the panel
    getContentPane().add(panel);
    pack();
    setTitle(" Configure Job ");
  }


  /**
   * Closes the window and notify the owner of the important fields
   */
  public void closeWindow(boolean hide) {
    panel.close();
    // Values are copied before the owner is notified, so the listener can read the new ones
    // through the accessors.
    action();

    // Just apply the changes and return but don't destroy
    if (hide) {
      setVisible(false);
      dispose();
    }
  }


  /**
   * Fire local listener to inform main application
   */
  public void action() {
    // The listener receives a null event.
    if (action != null) action.actionPerformed(null);
  }


  // INTERIOR CLASS --------------------------------------------------------------------


  /**
   * A clean panel that contains all the GUI elements in the dialog.
   * Here we track and register all entries in the main a clean
   * interior class so that the main thread doesn't get cluttered.
   */ 
  public class Panel extends GenericPanel {
    

    /**
     * Set up the GUI and display.
     */
    public Panel() {
      setupPanel();
    }


    // PANEL SETUP ---------------------------------------------------------------------


    /**
     * Main setup routine.   
     */
    public void setupPanel() {
 
      // Set up the component callback listeners
      action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) { action(e); }
      };
 
      // Hardcode all fields on this panel
      int whichSet = (isPetriNet == true)?1:0;

      // Instructive labels
      String[][] LABELS = { 
        // ABSTRACTED TASK
        { " Job Mode Is ", " Update At ", " Server Name Is ", " Job Source Is ", " Job Event Is ", " Job Rate (msecs) Is ", "State Update Rate (msecs) Is", "Abstraction Mapping is"  },
        // PETRINET RUN/UPDATE TASK
        { " Job Mode Is ", " Execute Places In ", " Execute Transitions In ", " Update Places At ", " Update Transitions At ", " Server Name Is ", " Job Source Is ", " Job Event Is ", " Job Rate (msecs) Is ", "State Update Rate Is " }
      };

      // Use a negative index to indicate that the field is an (editable) text field
      int[][]    KEYS    = {{ 0, 1, -1, -2,  2, -3, -4,  3 }, { 0, 1, 2, 3, 4, -1, -2,  5, -3, -4 }};

      // Non-numerical (text) entry fields 
      String[][] VALUES  = { { "" + dae, "" + source, "" + rate, "" + state }, { "" + dae, "" + source, "" + rate, "" + state }
      };

      // Numerical entry pull-down menu fields
      String[][][] BOXES = { { MODES, TIMERS, EVENTS, ABS_NAMES },
                             { MODES, RUN, RUN, TIMERS, TIMERS, EVENTS }
      };

      // And current states for the pulldown fields
      int[][]    STATES  = { { jobMode-1, updateMode-1, event, getAbstractionIndex(mappingID) }, 
                             { jobMode-1, plaRunMode,    traRunMode, 
                               plaUpdMode-1, traUpdMode-1, event }
      };

      // Create the main panel
      map = new HashMap();
      setLayout(new GridLayout(0,2));

      // Build all the elements in this panel
      for (int i=0; i<LABELS[whichSet].length; i++) {
        // A negative key -k takes its text from VALUES[k-1], so -3 gives rate. A nonnegative key
        // indexes BOXES and STATES.
        int key     = KEYS[whichSet][i];
        int current = (key < 0) ? 0:STATES[whichSet][key];

        // Two columns, name and value (menu or field)
        add(label("" + LABELS[whichSet][i], 200, 20));
        // Components are named by row number, and close() reads them back by the same names in the
        // same order.
        if (key < 0) {

          // User can edit non-critical fields
          add(field("" + i, VALUES[whichSet][-key-1], "", 200, 20));
        }
        else {

          // Critical user fields are hardcoded
          add(box("" + i, BOXES[whichSet][key][current], BOXES[whichSet][key], "", 200, 20));
        }
      }
    }


    // INTERNAL CLASS CALLBACK METHODS -------------------------------------------------


    /**
     * Implemented action listener that closes the window when an edit field is
     * [return] terminated.
     */
    public void action(ActionEvent e) {
      // Only Enter in a text field applies and closes; combo changes are read when the dialog
      // closes.
      if (e.getSource() instanceof JTextField) closeWindow(true); 
    }
 

    /**
     * Grab all the current values of the items on this panel and store them in the
     * main Setup dialog's mode variables.
     */
    public void close() {
      // This must equal the label count of the active set: 10 rows for a Petri net, 8 otherwise.
      int footprint = isPetriNet ? 10 : 8;
      for (int row=0; row<footprint; row++) {

        // These are the fields in the main panel (fixed) in the order they are instantiated
        // similar to the order above in setupPanel. (We need to manually copy them out.)
        Object item = get("" + row);
        // Combo rows yield their selected index as text, so both kinds of row pass through one
        // parse.
        String name = (item instanceof JTextField)           ? ((JTextField)item).getText().trim() :
                                                               "" + ((JComboBox)item).getSelectedIndex();

        // Numerical value of the entry (0 if not a number)
        int State = 0;
        // Non-numeric text leaves State at 0. Text rows store the text itself, so a server name
        // never has to parse.
        try  { State = Integer.parseInt(name); 
        } catch (Exception e) {}

        // Pack all this data in the containing Dialog
        switch(row) {
          case 0:  jobMode = State + 1; break;
          // Rows follow the LABELS order of the active set. Row 1 is the place run mode for a
          // Petri net but the update mode otherwise.
          case 1:  if (isPetriNet)  plaRunMode = State;
                   else             updateMode = State + 1; 
                   break;
          case 2:  if (isPetriNet)  traRunMode = State; 
                   else             dae        = name; 
                   break;
          case 3:  if (isPetriNet)  plaUpdMode = State + 1; 
                   else             source     = name; 
                   break;
          case 4:  if (isPetriNet)  traUpdMode = State + 1; 
                   else             event         = State; 
                   break;
          case 5:  if (isPetriNet)  dae         = name; 
                   else             rate         = State; 
                   break;
          case 6:  if (isPetriNet)  source      = name; 
                   else             state        = State; 
                   break;
          case 7:  if (isPetriNet)  event       = State; 
                   else             mappingID    = ABS_IDS[State]; 
                   break;
          case 8:  rate  = State; break;
          case 9:  state = State; break;
        }
      }
    }
  }


  // ABSTRACTION POPULATION ------------------------------------------------------------


  /**
   * Query the abtractions that are currently active.
   */
  private void loadAbstraction() {

    // Load the description array, prefixed with a blank entry
    String[] descArray = new String[]{""};
    try { 
      Object  result = FsmEmulator.serverInterface.queryRepository("getAbstractionNames", null);
      String[] desc = (String[])((List)result).toArray(new String[0]);

      // Massage it to match expected input
      descArray    = new String[desc.length+1];
      descArray[0] = " ";

      // Insert them after a null value
      for (int i=0; i<desc.length; i++) descArray[i+1] = desc[i];
    } catch (Exception e) {}
    // Names and IDs are paired by position after the leading placeholder. If the names query
    // fails, only the blank entry remains.
    ABS_NAMES = descArray;

    // Load the ID array
    String[] id;
    try { 
      Object  result = FsmEmulator.serverInterface.queryRepository("getAbstractionIds", null);
      id   = (String[])((List)result).toArray(new String[0]);
    } catch (Exception e) { id   = new String[0]; }

    // Massage it to match expected input
    String[] idArray = new String[id.length+1];
    // Placeholder ID 0 pairs with the blank name at index 0, which is also where
    // getAbstractionIndex falls back for an unknown ID.
    idArray[0]       = "0";
 
    // Insert them after a null value
    for (int i=0; i<id.length; i++) idArray[i+1] = id[i];

    // And translate it to integers
    ABS_IDS = new int[idArray.length];
    // An ID that is not an integer throws NumberFormatException out of the constructor.
    for (int i=0; i<idArray.length; i++) ABS_IDS[i] = Integer.parseInt(idArray[i].trim());

    return;
  }


  /**
   * Return the index of the particular ID
   *
   * @param id requested
   * @return index of the correct array position
   */
  private int getAbstractionIndex(int id) {

    // Find the matching ID
    for (int j=0; j<ABS_IDS.length; j++) { if (ABS_IDS[j] == id) return j; }

    // Could not find requested ID
    return 0;
  }


  // ACCESSORS -------------------------------------------------------------------------


  public int    getJobMode() { return jobMode;    }
  /**
   * Petri net modes keep their field defaults under the FSM constructor, and the mapping ID stays
   * 0 under the Petri net one.
   */
  public int    getPlaRunMode() { return plaRunMode;  }
  public int    getTraRunMode() { return traRunMode;  }
  public int    getPlaUpdMode() { return plaUpdMode;  }
  public int    getTraUpdMode() { return traUpdMode;  }
  public int    getUpdateMode()  { return updateMode;  }
  public String getServer()   { return dae;        }
  public int    getEvent()    { return event;      }
  public int    getRate()     { return rate;       }
  public int    getStateRate() { return state;       }
  public int    getMappingID() { return mappingID;   }
}
