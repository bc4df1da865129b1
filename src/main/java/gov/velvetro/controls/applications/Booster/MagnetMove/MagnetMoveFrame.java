/*
 * Builds the application's main window. The constructor looks up the status bar and thirteen view
 * widgets by name, places one MagnetMovePanel in the center of the content pane, and registers the
 * view and exit actions under string keys in the frame's ActionMap. The widgets are held in static
 * fields so the panel can call the static putStatus and enable/disable methods without a frame
 * reference. Those static methods therefore work only after a frame has been constructed, and
 * building a second frame would repoint them at the new frame's widgets. Every action just
 * forwards to the one panel.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;

/****************************************************************************
*                                                                           *
*                      MagnetMoveFrame                                      *
*                                                                           *
*****************************************************************************
* Frame class for MagnetMove program.  This is only a shell,
* containing all of the menu bars etc. JControlsFrame contains all of the
* framework code for implementing the menus. Most of the application code
* is placed in the various "Actions" that are defined in the application.
*****************************************************************************/

public class MagnetMoveFrame extends JControlsFrame {
  
  private   static final long        serialVersionUID = 1L;

   /**
    * Shared with the static putStatus. It stays null until the first frame is constructed, so
    * calling putStatus earlier throws a NullPointerException.
    */
   private static ControlsWidget statusBar = null;

   /**
    * These four move-view widgets are switched together by enableMoveViewItems and
    * disableMoveViewItems. The panel enables them only once an orbit exists for the selected
    * plane.
    */
   private static ControlsWidget viewMoveTable;
   private static ControlsWidget viewMoveSummary;
   private static ControlsWidget viewMoveDetail;
   private static ControlsWidget viewMoveEnvelope;
   /**
    * These nine survey-view widgets are switched together by enableSurveyViewItems and
    * disableSurveyViewItems, which the panel calls around building its survey calculations.
    */
   private static ControlsWidget viewSurveyVertDisp;
   private static ControlsWidget viewSurveyVertRoll;
   private static ControlsWidget viewSurveyVertSum;
   private static ControlsWidget viewSurveyHorzRDisp;
   private static ControlsWidget viewSurveyHorzSDisp;
   private static ControlsWidget viewSurveyHorzSum;
   private static ControlsWidget viewSurveyStraightSectSum;
   private static ControlsWidget viewSurveyMagnetMeasure;
   private static ControlsWidget viewSurveyMagnetMeasureSum;

   private JPanel                  contentPane;

   /**
    * The single panel that every action in setupAppSpecificMenuItems forwards to. The actions read
    * this field when they fire, not when they are created.
    */
   private MagnetMovePanel         magnetMovePanel_Database;  

   private BorderLayout            borderLayout1 = new BorderLayout();

public MagnetMoveFrame()
{
   // Must run before the panel is created below, because the MagnetMovePanel constructor reports
   // the initial plane through putStatus, and putStatus needs statusBar to be set.
   statusBar = getWidget("Status");
  

   // Each name here is also the key under which the matching action is put in the ActionMap in
   // setupAppSpecificMenuItems; the two lists use the same strings.
   viewMoveTable            = getWidget("MoveTable");
   viewMoveSummary          = getWidget("MoveSummary");
   viewMoveDetail           = getWidget("MoveDetail");
   viewMoveEnvelope         = getWidget("MoveEnvelope");
   viewSurveyVertDisp       = getWidget("SurveyVertDisp");
   viewSurveyVertRoll       = getWidget("SurveyVertRoll");
   viewSurveyVertSum        = getWidget("SurveyVertSum");
   viewSurveyHorzRDisp      = getWidget("SurveyHorzRDisp");
   viewSurveyHorzSDisp      = getWidget("SurveyHorzSDisp");
   viewSurveyHorzSum        = getWidget("SurveyHorzSum");
   viewSurveyMagnetMeasure  = getWidget("SurveyMagnetMeasure");
   viewSurveyMagnetMeasureSum  = getWidget("SurveyMagnetMeasureSum");
   viewSurveyStraightSectSum= getWidget("SurveyStraightSectSum");


   // The cast assumes the content pane is a JPanel; any other container type would throw a
   // ClassCastException here.
   contentPane = (JPanel)this.getContentPane(); 
  contentPane.setLayout(borderLayout1);
  // Constructing the panel creates the move parameters for both planes and the survey parameters,
  // and posts "Plane = ..." for the initially selected plane to the status bar.
  magnetMovePanel_Database = new MagnetMovePanel();
  contentPane.add(magnetMovePanel_Database, BorderLayout.CENTER);

   // The actions are registered last, after the panel they forward to exists.
   setupAppSpecificMenuItems();
}

/****************************************************************************
* putStatus
*****************************************************************************
* Put the provided status message in the status bar below the menu bar.
****************************************************************************/
public static void putStatus(String svalue)
{
  // Replaces the whole status text, with no queue or history. The panel calls this on plane
  // changes and when it directs the user to open an editor.
  statusBar.setText(svalue);
}

/****************************************************************************
* enableMoveViewItems
*****************************************************************************
* Enable the 'View' menu items related to orbit display.
****************************************************************************/
public static void enableMoveViewItems()
{
   // Called by the panel after an orbit calculation finds BPM data, and when the user switches to
   // a plane whose orbit has already been calculated.
   viewMoveTable.setEnabled(true);
   viewMoveSummary.setEnabled(true);
   viewMoveDetail.setEnabled(true);
   viewMoveEnvelope.setEnabled(true);
}

/****************************************************************************
* disableMoveViewItems
*****************************************************************************
* Disable the 'View' menu items related to orbit display.
*****************************************************************************/
public static void disableMoveViewItems()
{
   // Called at the start of every orbit calculation, so an early return there leaves these items
   // off. That happens for missing move data, an empty move table or missing BPM data. Also called
   // when switching to a plane that has no orbit yet.
   viewMoveTable.setEnabled(false);
   viewMoveSummary.setEnabled(false);
   viewMoveDetail.setEnabled(false);
   viewMoveEnvelope.setEnabled(false);
}

/****************************************************************************
* enableSurveyViewItems
*****************************************************************************
* Enable the 'View' menu items related to survey display.
*****************************************************************************/
public static void enableSurveyViewItems()
{
  // Called by the panel only after it has built a new SurveyCalculations from the survey
  // parameters.
  viewSurveyVertDisp.setEnabled(true);
  viewSurveyVertRoll.setEnabled(true);
  viewSurveyVertSum.setEnabled(true);
  viewSurveyHorzRDisp.setEnabled(true);
  viewSurveyHorzSDisp.setEnabled(true);
  viewSurveyHorzSum.setEnabled(true);
  viewSurveyMagnetMeasure.setEnabled(true);
  viewSurveyMagnetMeasureSum.setEnabled(true);
  viewSurveyStraightSectSum.setEnabled(true);
}

/****************************************************************************
* disableSurveyViewItems
*****************************************************************************
* Disable the 'View' menu items related to survey display.
****************************************************************************/
public static void disableSurveyViewItems()
{
  // Called at the start of the survey statistics step, so these items stay off when no survey
  // editor is open.
  viewSurveyVertDisp.setEnabled(false);
  viewSurveyVertRoll.setEnabled(false);
  viewSurveyVertSum.setEnabled(false);
  viewSurveyHorzRDisp.setEnabled(false);
  viewSurveyHorzSDisp.setEnabled(false);
  viewSurveyHorzSum.setEnabled(false);
  viewSurveyMagnetMeasure.setEnabled(false);
  viewSurveyMagnetMeasureSum.setEnabled(false);
  viewSurveyStraightSectSum.setEnabled(false);
}

/****************************************************************************
* setupAppSpecificMenuItems
*****************************************************************************
* Implement the 'View' menu items and 'Exit' menu item.
****************************************************************************/
private void setupAppSpecificMenuItems() {

   // ----------------------------------------------------------------------------
   //   Action to view table of orbit data.
   // ----------------------------------------------------------------------------

   AbstractAction moveTableAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      // Shows the orbit for whichever plane is selected when the item fires. The panel indexes its
      // per-plane orbit calculations by its current plane, so switching planes changes what this
      // shows.
      magnetMovePanel_Database.viewSummaryTable();
   }
   };
   
   // ----------------------------------------------------------------------------
   //   Action to view summary orbit data.
   // ----------------------------------------------------------------------------

   AbstractAction moveSummaryAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewSummary();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action to view detailed orbit data.
   // ----------------------------------------------------------------------------

   AbstractAction moveDetailAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewDetail();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action to view envelope orbit data.
   // ----------------------------------------------------------------------------

   AbstractAction moveEnvelopeAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewEnvelope();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view vertical displacement graph.
   // ----------------------------------------------------------------------------

   AbstractAction surveyVertDispAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      // Unlike the move actions, the survey actions all go to one SurveyCalculations shared by
      // both planes.
      magnetMovePanel_Database.viewVertDisp();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view vertical roll graph.
   // ----------------------------------------------------------------------------

   AbstractAction surveyVertRollAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewVertRoll();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view vertical displacement summary.
   // ----------------------------------------------------------------------------

   AbstractAction surveyVertSumAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewVertSum();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view horizontal displacement relative to reference.
   // ----------------------------------------------------------------------------

   AbstractAction surveyHorzRDispAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewHorzRDisp();
   }
   };
   
   // ----------------------------------------------------------------------------
   //   Action for view horizontal displacement graph with respect to shims.
   // ----------------------------------------------------------------------------

   AbstractAction surveyHorzSDispAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewHorzSDisp();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view horizontal displacement summary.
   // ----------------------------------------------------------------------------

   AbstractAction surveyHorzSumAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewHorzSum();
   }
  };

   // ----------------------------------------------------------------------------
   //   Action for view straight section summary.
   // ----------------------------------------------------------------------------

   AbstractAction surveyStraightSectSumAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewStraightSectSum();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view magnet measurement tables.
   // ----------------------------------------------------------------------------

   AbstractAction surveyMagnetMeasureAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewMagnetMeasure();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for view magnet measurement summary.
   // ----------------------------------------------------------------------------

   AbstractAction surveyMagnetMeasureSumAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      magnetMovePanel_Database.viewMagnetMeasureSum();
   }
   };

   // ----------------------------------------------------------------------------
   //   Action for exit. Be sure all interim editor windows are closed.
   // ----------------------------------------------------------------------------

   AbstractAction exitAction = new AbstractAction() {
   private static final long serialVersionUID = 1L;

   public void actionPerformed(ActionEvent e)
   {
      // Saves through any open move or survey editor first, then closes the frame through the
      // inherited close.
      magnetMovePanel_Database.closeEditors();
      close();
   }
   };

   // ----------------------------------------------------------------------------
   //   Add the 'actions' to the appropriate menu items.
   // ----------------------------------------------------------------------------

   ActionMap actionMap = this.getActionMap();
   // These keys match the widget names looked up in the constructor.
   actionMap.put("MoveTable", moveTableAction);
   actionMap.put("MoveSummary", moveSummaryAction);
   actionMap.put("MoveDetail", moveDetailAction);
   actionMap.put("MoveEnvelope", moveEnvelopeAction);

   actionMap.put("SurveyVertDisp",surveyVertDispAction);
   actionMap.put("SurveyVertRoll",surveyVertRollAction);
   actionMap.put("SurveyVertSum", surveyVertSumAction);
   actionMap.put("SurveyHorzRDisp",surveyHorzRDispAction);
   actionMap.put("SurveyHorzSDisp",surveyHorzSDispAction);
   actionMap.put("SurveyHorzSum", surveyHorzSumAction);
   actionMap.put("SurveyMagnetMeasure", surveyMagnetMeasureAction);
   actionMap.put("SurveyMagnetMeasureSum", surveyMagnetMeasureSumAction);
   actionMap.put("SurveyStraightSectSum", surveyStraightSectSumAction);

       
   // No widget named ExitAction is looked up in this class; the exit action is registered only
   // under this key.
   actionMap.put("ExitAction",   exitAction);
}

} // end MagnetMoveFrame
