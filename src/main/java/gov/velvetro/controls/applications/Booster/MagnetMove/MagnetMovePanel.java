package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor.MagnetMoveEditor;
import gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor.MagnetSurveyEditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/****************************************************************************
*                                                                           *
*                      MagnetMovePanel                                      *
*                                                                           *
****************************************************************************
* This class implements the methods to view the summary table,
* summary, detail and envelope graphs, vertical and horizontal
* displacement tables and graphs, vertical roll graphs, and magnet
* measurement displays.  Interim editing windows, if open, are saved
* when exiting the application.
****************************************************************************/

public class MagnetMovePanel extends JPanel {

  private static final long    serialVersionUID = 1L;

  /**
   * Plane index, 0 (horizontal) or 1 (vertical). It indexes moveParameters and orbitCalculations
   * and equals the combo box selection, because the box is filled from PLANE_TEXT.
   */
  private int                  plane;
  private double               tune;
  
  /**
   * One parameter set per plane, indexed by plane, so the two planes' move data and editors stay
   * separate.
   */
  private MagnetMoveParameters moveParameters[] = new MagnetMoveParameters[2];
  /**
   * An entry stays null until Calculate Orbit builds it for that plane. The orbit view methods
   * below dereference it without a check.
   */
  private OrbitCalculations    orbitCalculations[] = new OrbitCalculations[2];
  private MagnetSurveyParameters surveyParameters;
  /**
   * Null until Survey Statistics succeeds; the survey view methods dereference it without a check.
   */
  private SurveyCalculations   surveyCalculations;
  
  private JButton    calcOrbitButton;
  private JButton    editMoveButton;
  private JButton    editSurveyButton;
  private JPanel     jPanel1;
  private JPanel     jPanel2;
  private JLabel     movesLabel;
  private JComboBox  planeSelectionBox;
  private JButton    surveyStatsButton;
  private JLabel     surveysLabel;
  
/****************************************************************************
*  MagnetMovePanel
*****************************************************************************
*  Creates the panel and the move and survey parameter sets.                *
****************************************************************************/

public MagnetMovePanel() {
   // Must run first, because planeSelectionBox is read a few lines below.
   initComponents();
   moveParameters[0] = new MagnetMoveParameters(0);
   moveParameters[1] = new MagnetMoveParameters(1);
   surveyParameters = new MagnetSurveyParameters();
   // A JComboBox built from a non-empty array selects its first item, so the panel starts on plane
   // 0, Horizontal.
   plane = planeSelectionBox.getSelectedIndex();
   tune = moveParameters[plane].tune;
   // Requires the enclosing MagnetMoveFrame to have already fetched its status widget.
   MagnetMoveFrame.putStatus("Plane = " + MagnetMoveParameters.PLANE_TEXT[plane]);
}

/****************************************************************************
* viewSummaryTable
*****************************************************************************
* Displays the orbit calculation results in a table.
****************************************************************************/
public void viewSummaryTable()
{
  // Guarded only by the menu item's enabled state: a null entry for this plane would throw
  // NullPointerException.
  orbitCalculations[plane].displayOrbitSummaryTable();
}

/****************************************************************************
* viewSummary
*****************************************************************************
* Displays the orbit calculation results in a summary.
****************************************************************************/
public void viewSummary() {
 
  orbitCalculations[plane].displayOrbitSummary();
}

/****************************************************************************
* viewDetail
*****************************************************************************
* Allow user to see this move in detail.
****************************************************************************/
public void viewDetail()
{
  orbitCalculations[plane].displayOrbitDetail();
}

/****************************************************************************
* viewEnvelope
*****************************************************************************
* Displays the orbit envelope.
*****************************************************************************/
public void viewEnvelope()
{
  orbitCalculations[plane].displayOrbitEnvelope();
}

/****************************************************************************
* viewVertDisp
*****************************************************************************
* Displays a graph of the vertical magnet displacement along the ring.
****************************************************************************/
public void viewVertDisp()
{
 // Throws NullPointerException if no survey statistics have been computed yet; the menu item is
 // enabled only afterwards.
 surveyCalculations.displayVerticalDisplacement();
}
/****************************************************************************
* viewVertRoll
*****************************************************************************
* Displays the rolls of each magnet.
****************************************************************************/
public void viewVertRoll()
{
 surveyCalculations.displayVerticalRoll();
}
/****************************************************************************
* viewVertSum
*****************************************************************************
* Displays the summary of vertical measurements.
****************************************************************************/
public void viewVertSum()
{
 surveyCalculations.displayVerticalSummary();
}

/****************************************************************************
* viewHorzRDisp
*****************************************************************************
* Displays a graph of the horizontal magnet displacement along the ring
* with respect to the reference position.
****************************************************************************/
public void viewHorzRDisp()
{
 surveyCalculations.displayHorizontalRDisp();
}
/****************************************************************************
* viewHorzSDisp
*****************************************************************************
* Displays a graph of the horizontal magnet displacement along the ring.
****************************************************************************/
public void viewHorzSDisp()
{
 surveyCalculations.displayHorizontalSDisp();
}

/****************************************************************************
* viewHorzSum
*****************************************************************************
* Displays the summary of horizontal measurements.
****************************************************************************/
public void viewHorzSum()
{
 surveyCalculations.displayHorizontalSummary();
}

/****************************************************************************
* viewStraightSectSum
**************************************************************************** 
* Displays the straight section summary. 
****************************************************************************/
public void viewStraightSectSum()
{
 surveyCalculations.displayStraightSectSummary();
}


/****************************************************************************
* viewMagnetMeasure
*****************************************************************************
* Displays measured magnet displacement and roll measurements.
****************************************************************************/
public void viewMagnetMeasure()
{
 surveyCalculations.displayMagnetMeasure();
}

/****************************************************************************
* viewMagnetMeasureSum
*****************************************************************************
* Displays the magnet measurement summary.
****************************************************************************/
public void viewMagnetMeasureSum()
{
 surveyCalculations.displayMagnetMeasureSummary();
}


/****************************************************************************
* closeEditors
*****************************************************************************
* Save the edits of the move and survey editor windows that the user
* may have left open. This is called as a prelude to shutting the
* entire program down.
****************************************************************************/
public void closeEditors()
{
  // An editor opened for either plane triggers the save. The save goes through
  // MagnetMoveEditor.frame, a field reached through the class, so one editor frame serves
  // whichever plane opened it.
  if ((moveParameters[0].moveDataWin != null) || (moveParameters[1].moveDataWin != null)) {
       MagnetMoveEditor.frame.saveMoveEdits();
     }
     // The survey editor is saved independently of the move editor, so either, both or neither may
     // be written.
     if (surveyParameters.surveyDataWin != null) {
       surveyParameters.surveyDataWin.frame.saveSurveyEdits();

     }
}

/****************************************************************************
* initComponents
*****************************************************************************
* This method is called from within the constructor to initialize
* the form with the appropriate widgets and properties.
****************************************************************************/
private void initComponents() {

   jPanel1 = new JPanel();
   movesLabel = new JLabel();
   // Item order follows PLANE_TEXT, so getSelectedIndex() yields HORIZONTAL_PLANE or
   // VERTICAL_PLANE directly.
   planeSelectionBox = new JComboBox<String>(MagnetMoveParameters.PLANE_TEXT);
   editMoveButton = new JButton();
   calcOrbitButton = new JButton();
   jPanel2 = new JPanel();
   surveysLabel = new JLabel();
   editSurveyButton = new JButton();
   surveyStatsButton = new JButton();
   
   // Two equal columns, moves on the left and surveys on the right, with a 15-pixel gap between
   // them.
   setLayout(new GridLayout(1, 2, 15, 0));
   setBorder(new BevelBorder(BevelBorder.RAISED));
   // Five rows hold four components here and three in jPanel2. The fixed count keeps row heights
   // equal in both columns.
   jPanel1.setLayout(new GridLayout(5, 1, 0, 5));

   jPanel1.setBorder(new EtchedBorder(EtchedBorder.RAISED));
   movesLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
   movesLabel.setHorizontalAlignment(SwingConstants.CENTER);
   movesLabel.setText("Magnet Moves");
   jPanel1.add(movesLabel);

    planeSelectionBox.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), "Plane", TitledBorder.TOP, TitledBorder.CENTER, new Font("Dialog", Font.BOLD, 11)));
    planeSelectionBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        planeSelectionBoxActionPerformed(evt);
      }
    });
    jPanel1.add(planeSelectionBox);

   editMoveButton.setText("Select/Edit Moves");
   editMoveButton.setBorder(new CompoundBorder(new LineBorder(new Color(204, 204, 204), 3, false), new BevelBorder(BevelBorder.RAISED)));
   editMoveButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent evt) {
       editMoveButtonActionPerformed(evt);
     }
   });
   jPanel1.add(editMoveButton);

   calcOrbitButton.setText("Calculate Orbit");
   calcOrbitButton.setBorder(new CompoundBorder(new LineBorder(new Color(204, 204, 204), 3, false), new BevelBorder(BevelBorder.RAISED)));
   calcOrbitButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent evt) {
       calcOrbitButtonActionPerformed(evt);
     }
   });
   jPanel1.add(calcOrbitButton);

  add(jPanel1);

   jPanel2.setLayout(new GridLayout(5, 1, 0, 5));

   jPanel2.setBorder(new EtchedBorder(EtchedBorder.RAISED));
   surveysLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
   surveysLabel.setHorizontalAlignment(SwingConstants.CENTER);
   surveysLabel.setText("Magnet Surveys");
   jPanel2.add(surveysLabel);

   editSurveyButton.setText("View/Import Survey");
   editSurveyButton.setBorder(new CompoundBorder(new LineBorder(new Color(204, 204, 204), 3, false), new BevelBorder(BevelBorder.RAISED)));
   editSurveyButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent evt) {
       editSurveyButtonActionPerformed(evt);
     }
   });
   jPanel2.add(editSurveyButton);

   surveyStatsButton.setText("Survey Statistics");
   surveyStatsButton.setBorder(new CompoundBorder(new LineBorder(new Color(204, 204, 204), 3, false), new BevelBorder(BevelBorder.RAISED)));
   surveyStatsButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent evt) {
       surveyStatsButtonActionPerformed(evt);
     }
   });
   jPanel2.add(surveyStatsButton);

   add(jPanel2);

}

/****************************************************************************
* calcOrbitButtonActionPerformed
*****************************************************************************
* Calculate the orbit for the selected plane from the move data set in the
* move editor and enable the orbit views if BPM data exists.
*****************************************************************************/
private void calcOrbitButtonActionPerformed(ActionEvent evt) {

   // Views are switched off first and turned back on only when a full calculation with BPM data
   // succeeds.
   MagnetMoveFrame.disableMoveViewItems();
        
   // An editor the user has closed counts as no data set, so its stale reference is cleared before
   // the check below.
   if (moveParameters[plane].moveDataWin != null) {
      if (MagnetMoveEditor.frame.isFrameClosed()) {
         moveParameters[plane].moveDataWin = null;
      }
   }
    
   if (moveParameters[plane].moveDataWin == null) {
      JOptionPane.showMessageDialog(this, "Choose Select/Edit Moves.", "No Move Data Set Selected", JOptionPane.WARNING_MESSAGE);
      MagnetMoveFrame.putStatus("Select View from Magnet Move Editor");
      return;
   }
    
   // The data set is read from the shared editor frame, not from moveParameters.
   if (MagnetMoveEditor.frame.getMagnetMoveDataSet().isMoveTableEmpty()) {
        JOptionPane.showMessageDialog(this, "Choose New, Edit or View.", "No Move Data Set Selected", JOptionPane.WARNING_MESSAGE);
        MagnetMoveFrame.putStatus("Select Directory Entry");
        return;
    }
    // The previous result for this plane is replaced even when the BPM check below fails; in that
    // case the orbit views remain disabled.
    orbitCalculations[plane] = new OrbitCalculations(moveParameters[plane]);
    if (orbitCalculations[plane].bpmDataExists()) {
       MagnetMoveFrame.enableMoveViewItems();
    } else {
       JOptionPane.showMessageDialog(this, "Import BPM data file first.", "No BPM Data", JOptionPane.WARNING_MESSAGE);
    }
}

/****************************************************************************
* editMoveButtonActionPerformed
*****************************************************************************
* Start a new magnet move data editor unless one is already running.
****************************************************************************/
private void editMoveButtonActionPerformed(ActionEvent evt) {
  
    // Short-circuit order matters: when no editor was ever opened, the editor frame is not
    // consulted. An open editor is reused rather than duplicated.
    if ((moveParameters[plane].moveDataWin == null) || (MagnetMoveEditor.frame.isFrameClosed())) {
      moveParameters[plane].moveDataWin = new MagnetMoveEditor(plane);
    }
}

/****************************************************************************
* planeSelectionBoxActionPerformed
*****************************************************************************
* Sets the plane selected by the user. The orbit views are enabled only if
* an orbit has been calculated for that plane.
****************************************************************************/
private void planeSelectionBoxActionPerformed(ActionEvent evt) {

    // The index is taken from the event source, which is the plane selection box.
    plane = ((JComboBox<?>)evt.getSource()).getSelectedIndex();
    // Keeps the parameter set's own plane field equal to its array index.
    moveParameters[plane].plane = plane;
    MagnetMoveFrame.putStatus("Plane = " + MagnetMoveParameters.PLANE_TEXT[plane]);

    // Orbit views follow the selected plane: enabled only if that plane already has a calculation,
    // regardless of the other plane.
    if (orbitCalculations[plane] == null)
    {
       MagnetMoveFrame.disableMoveViewItems();
    }
    else
    {
       MagnetMoveFrame.enableMoveViewItems();
    }
   }

/****************************************************************************
* editSurveyButtonActionPerformed
*****************************************************************************
* Start the survey editor unless one is already running.
*****************************************************************************/
private void editSurveyButtonActionPerformed(ActionEvent evt) {

    // Short-circuit order avoids touching the frame of an editor that was never opened. A
    // still-open editor is kept.
    if ((surveyParameters.surveyDataWin == null) || (surveyParameters.surveyDataWin.frame.isFrameClosed())) {
        surveyParameters.surveyDataWin = new MagnetSurveyEditor();
    }
    }

/****************************************************************************
* surveyStatsButtonActionPerformed
*****************************************************************************
* Execute the statistics calculations afer a magnet survey has been
* imported. The user is directed to the survey editor, if needed.
****************************************************************************/
private void surveyStatsButtonActionPerformed(ActionEvent evt) {
    
    MagnetMoveFrame.disableSurveyViewItems();

    // An editor closed by the user is treated as no survey data.
    if (surveyParameters.surveyDataWin != null) 
      if (surveyParameters.surveyDataWin.frame.isFrameClosed())
        surveyParameters.surveyDataWin = null;
        
    if (surveyParameters.surveyDataWin == null) {
        JOptionPane.showMessageDialog(this, "Choose View/Import Survey.", "No Survey Data Selected", JOptionPane.WARNING_MESSAGE);
        MagnetMoveFrame.putStatus("Select View/Import Survey");
        return;
    }

    // Rebuilt from the current survey parameters on every press, so the views show the latest
    // imported survey.
    surveyCalculations = new SurveyCalculations(surveyParameters);
    MagnetMoveFrame.enableSurveyViewItems();
    }

                                       
} // end MagnetMovePanel
