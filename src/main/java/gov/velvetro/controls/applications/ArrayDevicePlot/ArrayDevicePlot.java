/*
 * Builds and runs a frame for plotting array devices: main initializes the controls framework and
 * constructs the frame, and the jbInit override fills the action map and installs a PlotMainPanel
 * as the content pane. Every named action maps to one shared listener that dispatches on the
 * action command string; run, stop, zoom and step-back requests go to the main panel. Run and stop
 * also flip which of the Run and StopTool widgets is enabled, looking them up by name on first
 * use. Debug output goes through the static pt methods, and user preferences are created lazily
 * and cached.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;

public class ArrayDevicePlot extends JControlsFrame
                             implements ADPConstant {

  private ADActionListener adActionListener;
  
  PlotMainPanel mainPane;

  ControlsWidget widgetRun;
  ControlsWidget widgetStop;
  private Preferences prefs;

  private static final long serialVersionUID = -500999343653L;

  /** Construct ArrayDevice application. */
  public static void main (String[] args) {

    // Initialize ControlsFramework
    ApplicationManager.init(args);

    new ArrayDevicePlot();
  } // end main

  /**
   * Initalize the content of the frame.
   * @throws Exception on any error.
   */
  @Override
  protected void jbInit() throws Exception {

    setTitle( "Array Device Plot" );
    
    createActionMap();
    mainPane = new PlotMainPanel( this );
    mainPane.setOpaque( true );

    setContentPane( mainPane );
    // pack() runs after this, so the 500 x 500 preferred size of the panel sets the frame's
    // initial size.
    Dimension preferred = new Dimension( 500, 500 );
    mainPane.setPreferredSize( preferred );

    pack();

  } // end jbInit

  /*
   * Create action map.
   */
  private void createActionMap() {

   // All names share a single listener instance, which tells them apart only by the event's action
   // command. A new action needs a key here, and it needs a branch in actionPerformed to do
   // anything beyond being printed.
   ActionMap actionMap = getActionMap();
   adActionListener = new ADActionListener();

   actionMap.put( "OpenToolAction", adActionListener );
   actionMap.put( "RunPlotAction", adActionListener );
   actionMap.put( "StopPlotAction", adActionListener );
   actionMap.put( "ZoomInToolAction", adActionListener );
   actionMap.put( "ZoomOutToolAction", adActionListener );
   actionMap.put( "StepBackToolAction", adActionListener );

   actionMap.put( "StepForwardToolAction", adActionListener );
   actionMap.put( "TimeRadioAction", adActionListener );
   actionMap.put( "SnapShotRadioAction", adActionListener );
   actionMap.put( "XYRadioAction", adActionListener );
   actionMap.put( "PointRadioAction", adActionListener );
   actionMap.put( "SymbolsRadioAction", adActionListener );

   actionMap.put( "LinesSymbolsRadioAction", adActionListener );
   actionMap.put( "SolidBoxRadioAction", adActionListener );
   actionMap.put( "BlinkCheckAction", adActionListener );
   actionMap.put( "GridRadioAction", adActionListener );
   actionMap.put( "BackgroundRadioAction", adActionListener );
   actionMap.put( "PlotRadioAction", adActionListener );

   actionMap.put( "StrokeItemAction", adActionListener );
   actionMap.put( "Hz1RadioAction", adActionListener );
   actionMap.put( "Hz3RadioAction", adActionListener );
   actionMap.put( "Hz5RadioAction", adActionListener );
   actionMap.put( "Hz75RadioAction", adActionListener );
   actionMap.put( "Hz15RadioAction", adActionListener );

   actionMap.put( "OneShotRadioAction", adActionListener );
   actionMap.put( "EventRadioAction", adActionListener );
   actionMap.put( "AutoCheckAction", adActionListener );
   actionMap.put( "NoDeviceAction", adActionListener );
   actionMap.put( "ContinuousRadioAction", adActionListener );
   actionMap.put( "OnceRadioAction", adActionListener );

   actionMap.put( "OncePlusRadioAction", adActionListener );
   actionMap.put( "DeviceItemAction", adActionListener );

  } // end createActionMap

  /** Action listener for ArrayDevicePlot. */

  private class ADActionListener extends AbstractAction {

    private static final long serialVersionUID = 2320000L;

    /**
    * Process actions - ie: Menu item, button press
    * @param event event passed to process, not null
    */
    @Override
    public void actionPerformed( ActionEvent event ) {

      String actionCommand = event.getActionCommand();
      
      // Every command is printed at level 0, so it shows whenever bugLevel is 0.
      pt( "actionCommand=" + actionCommand );

      // Commands without a matching branch are only printed.
      if ( actionCommand.equals( "OpenToolAction" ) ) {
         pt( "run OpenToolAction" );

      } else if ( actionCommand.equals( "RunPlotAction" ) ) {
         pt( "start RunPlotAction" );

         runPlot();

      } else if ( actionCommand.equals( "StopPlotAction" ) ) {
         pt( "run StopPlotAction" );

         stopPlot();

      } else if ( actionCommand.equals( "ZoomInToolAction" ) ) {
         pt( "run ZoomInAction" );

         mainPane.zoomInaction();

      }else if( actionCommand.equals( "ZoomOutToolAction" )){
         pt("run ZoomOutAction");
         
         mainPane.zoomOutAction();
         
      }else if( actionCommand.equals( "StepBackToolAction" )){
         pt( "run stepBackToolaction");
         
         mainPane.stepbackAction();

      }

    } // end actionPerformed

  } // end ADActionListener

  private void getParentComponents() {

   widgetRun = getWidget( "Run" );

   widgetStop = getWidget( "StopTool" );

  } //end getParentComponents
  

  private void runPlot() {

     pt( "1.runPlot" );
     // The widgets are fetched by name on the first run or stop, then kept in the fields. Only
     // widgetRun is tested, because getParentComponents always assigns both fields together.
     if ( widgetRun == null ) getParentComponents();
     // Disabling Run and enabling StopTool here, and the reverse in stopPlot, leaves one of the
     // two enabled after either call.
     widgetRun.setEnabled( false );
     widgetStop.setEnabled( true );

     mainPane.runPlot();

     updatePreferences();

  } // end runPlot

  private void updatePreferences() {

  } // end updatePreferences

  private void stopPlot() {
     if ( widgetRun == null ) getParentComponents();
     widgetRun.setEnabled( true );
     widgetStop.setEnabled( false );
     
     mainPane.stopPlot();

  } //end stopPlot();

  /**
   * Debug print.
   * @param level   bug level of this debug print, that is print this
   * debug message only when level>=ADPConstant.bugLevel
   * @param msg    debug message
   */
  public static void pt ( int level, String msg ) {

     // bugLevel resolves to the ADPConstant value 0, so a message printed at level 0 passes (0 >=
     // 0) and any negative level is dropped.
     if ( level >= bugLevel )
        System.out.println( msg );

  } // end pt

  /**
   * Debug print, call pt( 0, msg )
   * @param  msg    debug message
   */
  public static void pt ( String msg ) {
    // Level 0 means these messages are gated only by bugLevel being 0 or less.
    pt( 0, msg );
  } // end pt
  
  public Preferences getPrefs() {
  	if (prefs == null) {
  		// The node is keyed by the package of the runtime class and is created on the first call
  		// only. Later calls return the same cached Preferences object.
  		prefs = Preferences.userNodeForPackage(this.getClass());

  	}
  	return prefs;
  }

} // end ArrayDevicePlot
