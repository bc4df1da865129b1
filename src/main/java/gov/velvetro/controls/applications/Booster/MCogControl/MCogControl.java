/*
 * Entry point of the magnetic cogging control application. main initializes the framework, builds
 * the frame with a center panel and a tool bar, inserts the device control panel, and then
 * initializes its bit and integer devices, reporting progress to the status bar and message
 * viewer. The frame and its parts are kept in public static fields. Both run/stop hooks are empty,
 * so Run and Stop only toggle the buttons.
 */
package gov.velvetro.controls.applications.Booster.MCogControl;

import gov.velvetro.controls.applications.Booster.MCogControl.ControlsFrame.ApplicationFrame;
import gov.velvetro.controls.applications.Booster.MCogControl.ControlsFrame.ApplicationToolBar;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MCogControl extends ApplicationFrame
{	
    public static MCogControl theApplication = null;
    public static MCogDeviceControlPanel controlPanel;
    public static JPanel panel;
    public static ApplicationToolBar toolBar;
	
    AbstractAction MoreInfo=new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Shows a fixed information dialog parented to theApplication.
            JOptionPane.showMessageDialog(theApplication,
            "Booster Magnetic Cogging Control\n           developed by\n" +
             "          Jane Q. Developer\nFermiLab Research Alliance\n           Copyright 2015");
        }
    };
	
    public MCogControl()
    {	
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        addPanel(panel);
		
        // When called from main, theApplication is not yet assigned here, so the tool bar gets
        // null and is named without a title.
        toolBar = new ApplicationToolBar(theApplication);
        JButton infoButton = new JButton(MoreInfo);
        infoButton.setText("More Info");
        toolBar.addToolBarButton(infoButton);
        addToolBar(toolBar);
        
        addMenuAction("Action0",MoreInfo);
    }

    public static void main(String[] args)
    {	
        ApplicationManager.init(args);
		
        theApplication = new MCogControl();

        //Create panel for displaying application settings
        controlPanel = new MCogDeviceControlPanel(theApplication);
        // The constructor creates panel, so this must come after the new MCogControl call.
        panel.add(controlPanel, BorderLayout.CENTER);

        theApplication.putStatus("Initializing data retrieval from DMQ server.");
        theApplication.putMessage("Initializing data retrieval from DMQ server.");
			
        // The device sets are initialized only after the control panel is already in the frame.
        controlPanel.initBitDevices();
        controlPanel.initIntegerDevices();
			
        theApplication.putStatus("Initialization finished.");
        theApplication.putMessage("Initialization finished.");
    }

    @Override
    public void applicationStart()
    {
    }

    @Override
    public void applicationStop()
    {
    }
}
