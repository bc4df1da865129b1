/*
 * Builds the main window of a real-time plotting application on top of the framework frame. Field
 * initializers take the tool bar, menu bar, status bar, setup button, tab bar and progress bar
 * from named widgets. The private constructor then adds a plot desktop holding one plot frame.
 * jbInit registers named actions that add, tile, set up and close plot frames and switch the tool
 * bar and status bar on or off. Window focus events share one 250 ms one-shot timer, whose action
 * command tells ActionListen whether to show the tools or auto-hide them. Closing the window runs
 * safeClose, which stops plot jobs and disconnects before the framework's own close runs.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.ControlsException;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.UIManager;

//-----------------------------------------------------------------------------------
/**
 *  This class is the main class for creating the entire RealTimePlotter.<br>
 *
 *  @see         gov.velvetro.controls.applications.RealTimePlotterTest.RTPPlotFrame
 *
 *
 */
//-----------------------------------------------------------------------------------
public class RealTimePlotterTest extends JControlsFrame
{
    /**
     * Set to the instance inside the constructor so other classes can reach the running
     * application statically; it stays null until main has built the frame.
     */
    public static RealTimePlotterTest main;
    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * the named widgets are already available here; each field casts the first child component of
     * its widget.
     */
    private JToolBar toolBar = (JToolBar)getWidget("ToolBar").getComponents()[0];
    private JMenuBar menuBar = (JMenuBar)getWidget("MenuBar").getComponents()[0];
    private JPanel statusBar = (JPanel)getWidget("StatusBar").getComponents()[0];
    private JButton setupPlotButton = (JButton)getWidget("SetupPlot").getComponents()[0];
    private RTPPlotTabBar plotTabBar = (RTPPlotTabBar)getWidget("PlotTabBar").getComponents()[0];
    private JProgressBar progressBar = (JProgressBar)getWidget("Progress").getComponents()[0];

    private RTPPlotDesktopPane plotDesktopPane;
    /**
     * One listener object serves both the focus events and the window events registered in the
     * constructor.
     */
    private WindowListen windowListen = new WindowListen();
    private RTPDBAccess dbAccess = new RTPDBAccess();
    private ActionListen actionListen = new ActionListen(); 
    /**
     * Both focus events reuse this timer and set its action command before starting it, so
     * ActionListen sees the command that was set last before the timer fires.
     */
    private Timer focusTimer;

    //-----------------------------------------------------------------------------------
    /**
     * Constructor: Creates everything.<br>
     * -- Initializes all variables<br>
     * -- Sets up panels, frames, windows, etc...<br>
     * -- Creates all necessary listeners<br>
     * -- Preliminary database access
     * <br>
     * 
     */
    //-----------------------------------------------------------------------------------
    private RealTimePlotterTest()
    {
        //Save current application for global access
        main = this;

        //Set progress bar
        progressBar.setValue(100);
        // Shows the progress bar as full and not busy.
        progressBar.setIndeterminate(false);

        //Create focus timer
        focusTimer = new Timer(250, actionListen);
        // One-shot timer: each focus change produces a single delayed action rather than a
        // repeating one.
        focusTimer.setRepeats(false);

        this.setTitle("RTP Test");
        this.setSize(700, 600);
        this.setLayout(new BorderLayout(0,0));
        // Closing the window disposes the frame rather than exiting; shutdown work runs through
        // windowClosing and safeClose.
        this.setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);
        // The icon is resolved relative to this class's package, so the Graphics folder has to sit
        // beside the class on the classpath.
        this.setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());
        this.addWindowFocusListener(windowListen);
        this.addWindowListener(windowListen);

        //Create plot desktop
        plotDesktopPane = new RTPPlotDesktopPane();
        this.add(plotDesktopPane, BorderLayout.CENTER);

        //By default, have one plot frame
        plotDesktopPane.addPlotFrame();
    }


    //Sets up all window listener events
    private class WindowListen extends WindowAdapter
    {
        /**
         * Regaining focus schedules the tools to reappear after the timer delay.
         */
        public void windowGainedFocus(WindowEvent e)
        {
            focusTimer.setActionCommand("TIMER_GAINED_FOCUS");
            focusTimer.start();
        }

        public void windowLostFocus(WindowEvent e)
        {
            // Focus moving to a dialog leaves the tools in place. When focus goes to another
            // application the opposite window is null, which is not a JDialog, so hiding is
            // scheduled.
            if(!(e.getOppositeWindow() instanceof JDialog))
            {
                focusTimer.setActionCommand("TIMER_LOST_FOCUS");
                focusTimer.start();
            }
        }


        public void windowClosing(WindowEvent windowEvent)
        {
            System.out.println("Closing program");
            // The framework close runs inside safeClose, from its finally block.
            safeClose();
        }
    }


    //-----------------------------------------------------------------------------------
    /**
     * Initialize component images, widget listeners, etc...
     * 
     */
    //-----------------------------------------------------------------------------------
    protected void jbInit()
    throws Exception
    {
        //Create new plot action
        AbstractAction addPlotAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                plotDesktopPane.addPlotFrame();
            }
        };
        // Each action is stored in the frame's action map under a string key, so it can be looked
        // up by that name.
        getActionMap().put("AddPlot",addPlotAction);


        //Auto tile plots action
        AbstractAction autotilePlotsAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The first argument is the current state of the AutoTilePlots toggle; the second
                // is always true.
                plotDesktopPane.tilePlots(getWidget("AutoTilePlots").isSelected(),true);
            }
        };
        getActionMap().put("AutoTilePlots",autotilePlotsAction);


        //Setup plot action
        AbstractAction setupPlotAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
               // Acts only on the selected internal frame; with none selected, getSelectedFrame
               // returns null and nothing happens. The cast assumes every frame on the desktop is
               // an RTPPlotFrame.
               RTPPlotFrame plotFrame = (RTPPlotFrame)plotDesktopPane.getSelectedFrame();
               if(plotFrame != null) { plotFrame.setPlotSetupFrameVisible(true); }
            }
        };
        getActionMap().put("SetupPlot",setupPlotAction);


        //Close plot action
        AbstractAction closePlotAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
               RTPPlotFrame plotFrame = (RTPPlotFrame)plotDesktopPane.getSelectedFrame();
               // Removal goes through the desktop pane rather than disposing the frame directly.
               if(plotFrame != null) { getPlotDesktopPane().removePlotFrame(plotFrame); }
            }
        };
        getActionMap().put("ClosePlot",closePlotAction);


        //View tool bar action
        AbstractAction viewToolBarAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Tool bar visibility follows the ViewToolBar toggle, looked up afresh from the
                // widget rather than through the toolBar field.
                if(!getWidget("ViewToolBar").isSelected())
                {
                    ((JToolBar)getWidget("ToolBar").getComponents()[0]).setVisible(false);
                }
                else{
                    ((JToolBar)getWidget("ToolBar").getComponents()[0]).setVisible(true);
                }/* End If-Else */
            }
        };
        getActionMap().put("ViewToolBar",viewToolBarAction);


        //View status bar action
        AbstractAction viewStatusBarAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Same pattern as the tool bar action, driven by the ViewStatusBar toggle.
                if(!getWidget("ViewStatusBar").isSelected())
                {
                    ((JComponent)getWidget("StatusBar").getComponents()[0]).setVisible(false);
                }
                else{
                    ((JComponent)getWidget("StatusBar").getComponents()[0]).setVisible(true);
                }/* End If-Else */
            }
        };
        getActionMap().put("ViewStatusBar",viewStatusBarAction);
    }


    //Log error messages and optionally show them in a dialog
    public static void reportError(Exception e, String message, Component parentComponent, Boolean writeToFile, Boolean popupMessageDialog)
    {
        // Builds one comma-separated line. For example, message "x", one matching frame and
        // description "d" give "Error: x, Class: …, Method: …, Line: 42, Description: d".
        // String.valueOf turns a null exception message into the text "null".
        StringBuffer sb = new StringBuffer();
        if(e != null)
        {
            sb.append("Error: " + String.valueOf(e.getMessage()).replace("\"", ""));
            for(int a = 0; a < e.getStackTrace().length; a++)
            {
                // Only stack frames from classes under gov.velvetro.controls.applications are
                // appended. Double quotes are stripped from the text.
                if(e.getStackTrace()[a].getClassName().contains("gov.velvetro.controls.applications"))
                {
                    sb.append(", Class: " + e.getStackTrace()[a].getClassName().replace("\"", "") + ", ");
                    sb.append("Method: " + e.getStackTrace()[a].getMethodName().replace("\"", "") + ", ");
                    sb.append("Line: " + e.getStackTrace()[a].getLineNumber());
                }/* End If */
            }/* End For */
            // With no exception, only the description is written; with neither an exception nor a
            // message, the logged text is empty.
            if(message != null && message.length() > 0) { sb.append(", Description: " + message); }
        }
        else if(message != null && message.length() > 0) { sb.append("Description: " + message); }
        // writeToFile and popupMessageDialog are Boolean objects that are unboxed here and below,
        // so they must not be null.
        if(writeToFile) { Constants.ERROR_LOGGER.warning(sb.toString()); }
        // The dialog shows only the message argument, never the exception text. The two branches
        // show the same dialog, so it appears whenever popupMessageDialog is true.
        if(popupMessageDialog && e != null)
        {
            JOptionPane.showMessageDialog(parentComponent, message, "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE, null);
        }/* End If-Else */
        else if(popupMessageDialog && e == null)
        {
            JOptionPane.showMessageDialog(parentComponent, message, "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE, null);
        }/* End If-Else */
    }


    //-----------------------------------------------------------------------------------
    /**
     * Safely exit the program by closing all connections.
     * 
     */
    //-----------------------------------------------------------------------------------
    public void safeClose()
    {
        System.out.println("Trying to close");
        try{
            try {
                // Plot jobs are killed and the connection is closed only while the support layer
                // reports that it is connected.
                if(ApplicationManager.getDaeSupport().isConnected())
                {
					
                    try{
                        //Kill all running plot jobs
                        for(int a = 0; a < getPlotDesktopPane().getAllFrames().length; a++)
                        {
                          	// Every desktop frame is cast to RTPPlotFrame; frames whose setup has
                          	// no plot job are skipped.
                          	RTPPlotJob plotJob = ((RTPPlotFrame)getPlotDesktopPane().getAllFrames()[a]).getPlotSetupFrame().getPlotJob();
                            if(plotJob != null) { plotJob.killPlotJob(); }
                        }/* End For */
						
                        // Disconnects only after all plot jobs have been asked to stop.
                        ApplicationManager.getDaeSupport().disconnect();
                    }
					
                    catch(ControlsException e)
                    {
                        e.printStackTrace();
                        // A ControlsException from killing jobs or disconnecting is logged to file
                        // without a popup; any other exception is only printed by the outer catch.
                        reportError(e, null, this, true, false);
                    }/* End Try-Catch */
                }/* End If */
            }/* End Try */

            catch (Exception e)
            {
                e.printStackTrace();
            }/* End Try-Catch */
        }/* End Try-Catch */

        finally
        {
            // The finally block makes the framework's own close run even when killing jobs or
            // disconnecting throws.
            super.safeClose();
        }/* End Try */
    }

    //Returns program plot tab bar
    public RTPPlotTabBar getPlotTabBar() { return plotTabBar; }

    //Returns program plot desktop
    public RTPPlotDesktopPane getPlotDesktopPane() { return plotDesktopPane; }

    //Returns program toolbar
    public JToolBar getToolBar() { return toolBar; }

    //Returns progress bar
    public JProgressBar getProgressBar() { return progressBar; }

    //Returns setup plot button
    public JButton getSetupPlotButton() { return setupPlotButton; } 

    //Returns database access
    public RTPDBAccess getDBAccess() { return dbAccess; }


    //Handles 'automatic tool hiding'
    private class ActionListen extends AbstractAction
    {
        /**
         * Runs when the focus timer fires; the action command set by WindowListen selects the
         * branch.
         */
        public void actionPerformed(ActionEvent actionEvent)
        {
            if(actionEvent.getActionCommand() == "TIMER_GAINED_FOCUS")
            {
                // The menu bar always returns, but the tool bar and status bar return only if
                // their View toggles are selected, so auto-hide never overrides a bar the user
                // turned off.
                menuBar.setVisible(true);
                if(getWidget("ViewToolBar").isSelected()) { toolBar.setVisible(true); }
                if(getWidget("ViewStatusBar").isSelected()) { statusBar.setVisible(true); }
            }/* End If */

            else if(actionEvent.getActionCommand() == "TIMER_LOST_FOCUS")
            {
                // With AutoHideTools unchecked, losing focus changes nothing.
                if(getWidget("AutoHideTools").isSelected())
                {
                    menuBar.setVisible(false);
                    toolBar.setVisible(false);
                    statusBar.setVisible(false);
                }/* End If */
            }/* End If-Else */
        }
    }


    //-----------------------------------------------------------------------------------
    /**
     * Main program
     * 
     */
    //-----------------------------------------------------------------------------------
    public static void main(String[] args)
    {
        //Set up the Java look and feel
        UIManager.put("InternalFrame.titleFont", new Font("Arial", Font.PLAIN, 10));
        // The look-and-feel keys are set before any frame is created, so the internal plot frames
        // pick them up.
        UIManager.put("InternalFrame.border", BorderFactory.createBevelBorder(0, Constants.COLOR_BORDERS, Constants.COLOR_BORDERS));
        UIManager.put("InternalFrame.icon", new ImageIcon(""));
        // The framework is initialised with the command-line arguments before the frame is built.
        ApplicationManager.init(args);

        //Start up application
        new RealTimePlotterTest();
    }
}
