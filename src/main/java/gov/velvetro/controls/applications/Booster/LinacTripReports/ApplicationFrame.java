/*
 * Builds a main window whose content pane uses a border layout, with an application panel in the
 * center and an ApplicationToolBar along the bottom. A pair of run/stop widgets is kept in
 * opposite enable states. Start and stop requests arrive through the "RunAction"/"StopAction"
 * entries in the action map or through direct calls. They flip those states and are forwarded to
 * the center panel's applicationStart/applicationStop. Status text goes to a status widget, and
 * timestamped messages go to MessageViewer.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ApplicationFrame extends JControlsFrame {
   /**
    * The three widgets are static, so they are shared by every instance; each construction
    * reassigns them, and the most recently initialized frame's widgets win.
    */
   private static ControlsWidget  statusBar;
   private static ControlsWidget  runButton;
   private static ControlsWidget  stopButton;
   /**
    * Null until commonFrameInit runs, so it must run before addPanel or addToolBar.
    */
   public JPanel contentPane;
   private BorderLayout borderLayout = new BorderLayout();
   private JPanel panel;
   private ApplicationToolBar toolBar;
   /**
    * Field initializers run before the constructor body, so the map already exists when
    * commonFrameInit registers the run/stop actions.
    */
   private ActionMap actionMap = getActionMap();
   
   public ApplicationFrame()
   {
      commonFrameInit();
   } //constructor ApplicationFrame()
   
   public ApplicationFrame(JPanel initPanel)
  {
     commonFrameInit();
     addPanel(initPanel);
     
  } //constructor ApplicationFrame
   
   /**
    * startApp and stopApp cast this panel to ApplicationPanel, so the panel passed here must be
    * one if those are ever called.
    */
   public void addPanel(JPanel inputPanel)
   {
     panel = inputPanel;
     contentPane.add(panel, BorderLayout.CENTER);
     validate();
   } //method addPanel

   
  public void addToolBar(ApplicationToolBar inputToolbar)
  {
    toolBar = inputToolbar;
    contentPane.add(toolBar, BorderLayout.SOUTH);
    validate();
  } //method addToolBar
  
  /**
   * Relies on the toolbar that commonFrameInit always installs through addToolBar.
   */
  public void addToolBarButton(String menuTabText, JButton button)
  {
    button.setText(menuTabText);
    toolBar.addToolBarButton(button);
  }
  

   public void addMenuAction(Object key, Action action)
   {
     actionMap.put(key, action);
   } //method addMenuAction
   
   
  public void putStatus(String inputText)
  {
  statusBar.setText(inputText);
  } //putStatus
  
  public void putMessage(String inputText)
  {
    Date date = new Date();
    DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance();
    // Each message is prefixed with the current date and time in the default locale format,
    // followed by ": ".
    MessageViewer.publish(dateTimeFormatter.format(date)+": "+inputText);
  } //putMessage

  
    /**
     * No separate flag exists; "running" is read from the run widget being disabled, which is also
     * the state right after construction.
     */
    public boolean isAppRunning()
    {
     return !runButton.isEnabled();
    }

    AbstractAction RunAction = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
        	startApp();
        }
    };
    
    /**
     * The enable check makes a second start a no-op. It requires a panel added through addPanel,
     * since the cast panel is then called.
     */
    public void startApp()
    {
      if(runButton.isEnabled())
      {
       runButton.setEnabled(false);
       stopButton.setEnabled(true);
       ((ApplicationPanel)panel).applicationStart();
      }
    }

    AbstractAction StopAction = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
        	stopApp();
        }
    };
    
    /**
     * Mirrors startApp: it acts only while the stop widget is enabled, so repeated stops do
     * nothing.
     */
    public void stopApp()
    {
      if(stopButton.isEnabled())
      {
        stopButton.setEnabled(false);
        runButton.setEnabled(true);
        ((ApplicationPanel)panel).applicationStop();
      }
    }
    
    /**
     * Widgets and the content pane are fetched first because addToolBar and putStatus below use
     * them. The initial state (run disabled, stop enabled) makes isAppRunning return true,
     * although applicationStart is not called here.
     */
    private void commonFrameInit() {
        statusBar = getWidget("Status");
        runButton = getWidget("Run");
        stopButton = getWidget("Stop");
        contentPane = (JPanel) getContentPane(); // shortcut
        contentPane.setLayout(borderLayout);
        addMenuAction("RunAction", RunAction);
        addMenuAction("StopAction", StopAction);
        runButton.setEnabled(false);
        stopButton.setEnabled(true);
        addToolBar(new ApplicationToolBar(this));   
        putStatus("Application started!");
        putMessage("Application started!");
    } //commonFrameInit

 
} //class ApplicationFrame
