/*
 * Main window of the ramp utility: it builds a toolbar with a bold event field and two buttons
 * plus a menu of event choices, and main then adds the ramp group view to the shared center panel.
 * State used by other classes sits in static fields: the selected event, the ramp group view, the
 * slew status frame and the application itself. Choosing an event parses the hex code from the
 * menu text, updates the field and redraws the current group. Check Slew asks for a ramp number
 * from 1 to 15 and opens a slew status frame for that ramp.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil;

import gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame.ApplicationFrame;
import gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame.ApplicationToolBar;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ControlsApplication extends ApplicationFrame {

    private JTextField textField1;
    public static RampGroups ramps;
    /**
     * Stays null until Check Slew opens a frame; the group loader reads it to decide whether to
     * refresh slew status.
     */
    public static SlewRateStatusFrame slewStatus;
    /**
     * Selected event as an integer parsed from hex text, so "17" gives 23 and "1C" gives 28.
     */
    public static int eventNumber;
    public static ControlsApplication theApplication;
    public static JPanel panel;
    public static ApplicationToolBar toolBar;
    

    public ControlsApplication() {
        String startEvent = "17";
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        addPanel(panel);
        toolBar = new ApplicationToolBar(theApplication);
        
        /*Set initial event number*/
        eventNumber = Integer.parseInt(startEvent, 16);
        textField1 = new JTextField();
        int fontSize = textField1.getFont().getSize();
        String fontName = textField1.getFont().getName();
        Font newFont = new Font(fontName, Font.BOLD, fontSize);
        textField1.setFont(newFont);
        textField1.setHorizontalAlignment(SwingConstants.CENTER);
        Dimension dim = textField1.getPreferredSize();
        // The width is fixed at 125 and used as both preferred and maximum size, so the toolbar
        // cannot stretch the field.
        dim.width = 125;
        textField1.setPreferredSize(dim);
        textField1.setMaximumSize(dim);
        textField1.setText("Event: $" + startEvent);
        toolBar.add(textField1);
        
        /*Register Check Slew Action*/
        JButton button2 = new JButton(CheckSlew);
        button2.setText("Check Slew");
        toolBar.addToolBarButton(button2);
        
        /*Register More Info Action*/
        JButton button3 = new JButton(MoreInfo);
        button3.setText("More Info");
        toolBar.addToolBarButton(button3);
        
        addToolBar(toolBar);
        
        /*Add Menu Actions*/
        addMenuAction("Event$11", DataEvent);
        addMenuAction("Event$12", DataEvent);
        addMenuAction("Event$13", DataEvent);
        addMenuAction("Event$14", DataEvent);
        addMenuAction("Event$15", DataEvent);
        addMenuAction("Event$16", DataEvent);
        addMenuAction("Event$17", DataEvent);
        addMenuAction("Event$19", DataEvent);
        addMenuAction("Event$1C", DataEvent);
        addMenuAction("Event$1D", DataEvent);
        addMenuAction("Action2", MoreInfo);
        addMenuAction("Action3", CheckSlew);
    }

    public static void main(String[] args) {
        ApplicationManager.init(args);
        // init runs before the frame is built; theApplication is assigned only after the
        // constructor returns.
        ControlsApplication mainApplication = new ControlsApplication();
        theApplication = mainApplication;
        DaqUser user = new DaqUser(System.getProperty("user.name"), "daq-host.example");
        
        // The ramp group view is created after the frame, then placed in the center of the static
        // panel built by the constructor.
        ramps = new RampGroups();
        panel.add(ramps, BorderLayout.CENTER);
    }
    
    AbstractAction DataEvent = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Example: the command "Event$1C" splits on "$" into "1C", which parses as hex to 28
            // and is shown again as "1C".
            eventNumber = Integer.parseInt(e.getActionCommand().trim().split("[$]")[1], 16);
            textField1.setText("Event: $" + Integer.toHexString(eventNumber).toUpperCase());
            ramps.displayCurrentGroup();
        }
    };
        
    AbstractAction MoreInfo = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(theApplication, "Booster 473 Ramp Utility\n           developed by\n          Sam R. Example\nExample Research Group\n         Copyright 2012-17");
        }
    };
    
    AbstractAction CheckSlew = new AbstractAction() {
        private String[] rampSelections = {"Ramp 1", "Ramp 2", "Ramp 3", "Ramp 4", "Ramp 5",
                                "Ramp 6", "Ramp 7", "Ramp 8", "Ramp 9", "Ramp 10", "Ramp 11",
                                "Ramp 12", "Ramp 13", "Ramp 14", "Ramp 15"};
        private String rampSelection;
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Returns null when the dialog is cancelled, which the check below treats as no
            // selection.
            rampSelection = (String)JOptionPane.showInputDialog(theApplication, "Select Ramp", "Select ramp to check", 
                JOptionPane.PLAIN_MESSAGE, null, rampSelections, "Ramp 1");
            if((rampSelection != null) && (rampSelection.length() > 0)) {
                // "Ramp 12" splits on the space, giving 12, so ramp numbers are 1-based.
                int rIndex = Integer.parseInt(rampSelection.split(" ")[1]);
                // Each check replaces the shared frame reference, so loader refreshes go to the
                // newest frame.
                slewStatus = new SlewRateStatusFrame(rIndex);
            } 
        }
    };
    
    @Override
    public void applicationStart() {
        
    }

    @Override
    public void applicationStop() {
        
    }
}
