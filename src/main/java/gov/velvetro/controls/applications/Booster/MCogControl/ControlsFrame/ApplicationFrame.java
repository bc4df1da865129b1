/*
 * Base window for a run/stop application. It binds the framework's Status, Run and Stop widgets,
 * gives the content pane a BorderLayout, and maps the Run and Stop actions to the abstract
 * applicationStart and applicationStop hooks. The enabled state of the two buttons is the only
 * record of whether the application is running, and the guards keep a hook from firing twice in a
 * row. Subclasses add their panels and tool bar through the final helpers.
 */
package gov.velvetro.controls.applications.Booster.MCogControl.ControlsFrame;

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
     * These widgets are static, so every instance shares them, and they are rebound each time a
     * frame is constructed.
     */
    private static ControlsWidget statusBar, runButton, stopButton;
    public JPanel contentPane;
    private BorderLayout borderLayout = new BorderLayout();
    private ActionMap actionMap = this.getActionMap();
	
    AbstractAction RunAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            startApp();
        }
    };
    
    AbstractAction StopAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            stopApp();
        }
    };
    
    public ApplicationFrame()
    {
        commonFrameInit();
    }
    
    public final void addPanel(JPanel panel)
    {
        contentPane.add(panel, BorderLayout.CENTER);
        validate();
    }
    
    public final void addPanel(JPanel panel, Object obj)
    {
        contentPane.add(panel, obj);
        validate();
    }
    
    public final void removePanel(JPanel panel)
    {
        contentPane.remove(panel);
        validate();
    }
    
    public final void addToolBar(JToolBar toolBar)
    {
        contentPane.add(toolBar, BorderLayout.SOUTH);
        validate();
    }
    
    public final void addMenuAction(Object obj, Action menuAction)
    {
        actionMap.put(obj, menuAction);
    }
    
    public final void putStatus(String msg)
    {
        statusBar.setText(msg);
    }

    public final void putMessage(String msg)
    {
        // Prefixes the message with the current date and time, in the default locale's format,
        // before publishing it to the message viewer.
        String tstring=DateFormat.getDateTimeInstance().format(new Date());
        MessageViewer.publish(tstring+": "+msg);
    }
    
    /**
     * Running means the Run button is disabled.
     */
    public final boolean isAppRunning()
    {
        return !runButton.isEnabled();
    }
    
    /**
     * Switches the buttons without calling applicationStart, for code that has learned of the
     * state change some other way.
     */
    public final void setAppToRun()
    {
        if (runButton.isEnabled())
        {
            runButton.setEnabled(false);
            stopButton.setEnabled(true);
        }
    }
    
    public final void setAppToStop()
    {
        if (stopButton.isEnabled())
        {
            stopButton.setEnabled(false);
            runButton.setEnabled(true);
        }
    }
    
    private void startApp()
    {
        // The guard makes a second Run action do nothing while the application is running.
        if(runButton.isEnabled())
        {
            runButton.setEnabled(false);
            stopButton.setEnabled(true);
            applicationStart();
        }
    }
    
    private void stopApp()
    {
        if(stopButton.isEnabled())
        {
            stopButton.setEnabled(false);
            runButton.setEnabled(true);
            applicationStop();
        }
    }
    
    private void commonFrameInit()
    {
        statusBar = this.getWidget("Status");
        runButton = this.getWidget("Run");
        stopButton = this.getWidget("Stop");
        
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout);
        this.addMenuAction("RunAction",RunAction);
        this.addMenuAction("StopAction",StopAction);
        
        stopButton.setEnabled(false);
        runButton.setEnabled(true);
        // This runs from the superclass constructor, so a subclass's applicationStop executes
        // before that subclass's field initializers and constructor body and must not rely on
        // them.
        this.applicationStop();
        putStatus("Use above icons to start and stop application.");
        putMessage("Use above icons to start and stop application.");
    }
    
    public abstract void applicationStart();
    public abstract void applicationStop();
}
