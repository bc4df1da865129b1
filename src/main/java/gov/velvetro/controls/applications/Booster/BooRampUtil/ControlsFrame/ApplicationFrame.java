package gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame;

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
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class ApplicationFrame extends JControlsFrame
{
	 /**
	  * Static, so every ApplicationFrame shares one set of widgets; each new frame's constructor
	  * reassigns them to its own.
	  */
	 private static ControlsWidget statusBar, runButton, stopButton;
     public JPanel contentPane;
     private BorderLayout borderLayout = new BorderLayout();

     /**
      * Field initializers run before the constructor body, so actionMap and both actions already
      * exist when commonFrameInit registers them.
      */
     private ActionMap actionMap = getActionMap();

     AbstractAction RunAction = new AbstractAction () {
               public void actionPerformed(ActionEvent e)
               {
                    startApp();
               }
             };

     AbstractAction StopAction = new AbstractAction () {
               public void actionPerformed(ActionEvent e)
               {
                    stopApp();
               }
             };


     //Construct the frame
     public ApplicationFrame()
     {
          // This calls applicationStop() on the subclass before the subclass's own field
          // initializers have run.
          commonFrameInit();
     }

     /**
      * Adding panels to content pane.
      */
     public final void addPanel(JPanel panel)
	 {
		// A BorderLayout region lays out one component; a later panel added at CENTER takes the
		// region from the earlier one.
		contentPane.add (panel, BorderLayout.CENTER);
		validate();
	 }

     public final void addPanel(JPanel panel, Object location)
	 {
		contentPane.add (panel, location);
		validate();
	 }

	 /**
	 * Removes this panel from the ContentPane.
	 */
	 public final void removePanel(JPanel panel)
	 {
		contentPane.remove (panel);
		validate();
	 }

	 /**
	 * Adds a ToolBar to the content pane at the south location.
	 */
	 public final void addToolBar (JToolBar tools)
	 {
		contentPane.add (tools, BorderLayout.SOUTH);
		validate();
	 }

     /**
     * Adds an action to the action map.
     * @param name String name of the action.
     * @param action Action object.
     */
    public final void addMenuAction (Object name, Action action)
    {
		actionMap.put (name, action);
    }

	 /**
      * Puts the status text in the status bar widget.
      * @param text Status text to be put in the status bar of the frame.
      */

     public final void putStatus (String text)
     {
          statusBar.setText (text);
     }

     /**
     * Puts message text in the MessageViewer.
     * @param text Message text to be put in the MessageViewer.
     */
     public final void putMessage (String text)
     {
                DateFormat sdf = DateFormat.getDateTimeInstance();

        MessageViewer.publish(sdf.format(new Date())+": "+ text);
     }

	 /**
	 *  Returns true if application is currently "running", false otherwise.
	 */
	 public final boolean isAppRunning()
	 {
		  // The running state has no field of its own; it is read from the Run button's enabled
		  // flag.
		  return !runButton.isEnabled();
	 }

	 /**
	 * Sets application to the "running" state.
	 */
	 public final void setAppToRun()
	 {
		  // This only flips the buttons; unlike the Run action it never calls applicationStart().
		  if (runButton.isEnabled())
		  {
               runButton.setEnabled (false);
               stopButton.setEnabled (true);
		  }
	 }

	 /**
	 * Sets application to "stop" state.
	 */
	 public final void setAppToStop()
	 {
		  if (stopButton.isEnabled())
		  {
               stopButton.setEnabled (false);
               runButton.setEnabled (true);
		  }
	 }

	 /**
	 * Default action for "Run" button. Sets button enable states and
	 * execute  abstract method applicationStart().
      */

     private void startApp()
	 {
		 // The guard makes a repeated Run action a no-op, so applicationStart() runs once per
		 // start.
		 if (runButton.isEnabled())
		 {
               runButton.setEnabled (false);
               stopButton.setEnabled (true);
               applicationStart();
		 }
	 }

	 /**
	 * Default action for "Stop" button. Sets button enable states and
	 * executes abstract method applicationStop().
	 */
	 private void stopApp()
	 {
		  if (stopButton.isEnabled())
		  {
               stopButton.setEnabled (false);
               runButton.setEnabled (true);
               applicationStop();
		  }
     }

     /**
     * Initializations common to all application frames.
     */
     private void commonFrameInit()
     {
		  // These must be set before putStatus below and before any run or stop call, which use
		  // these widgets.
		  statusBar = getWidget ("Status");
		  runButton = getWidget ("Run");
		  stopButton = getWidget ("Stop");
          contentPane      = (JPanel) getContentPane();
          contentPane.setLayout (borderLayout);

          //build actionMap so we can use context menu actions
          addMenuAction ("RunAction", RunAction);
          addMenuAction ("StopAction", StopAction);

          // The frame begins stopped, and applicationStop() is called though nothing was started,
          // so implementations must cope with that.
          stopButton.setEnabled (false);
          runButton.setEnabled (true);
          applicationStop();
          putStatus("Use above icons to start and stop application.");
          putMessage("Use above icons to start and stop application.");
     }

     /**
      * Called by run action. Application code should implement this method
      * to perform their own startup tasks.
      */
     public abstract void applicationStart();


     /**
      * Called by stop action. Application code should implement this method
      * to perform their own cleanup tasks on stop.
      */
     public abstract void applicationStop();

}
