package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

/**
 * DetailPlotFrame is the top level frame for displaying time periods of status changes (alarms) for the selected bit and report.
 */
public class DetailPlotFrame extends JSimpleControlsFrame {
    /** the frame content pane */
    public JPanel                   contentPane;
    /** the frame layout */
    private BorderLayout            borderLayout1 = new BorderLayout();
    /** the frame ActionMap */
    private ActionMap               actionMap = getActionMap();

    /**
     * Constructor.
     * Creates the main frame panel and sets up the frame layout.
     */
    public DetailPlotFrame() {
        super();
        
        // Must run before addPanel, which adds into the contentPane field that this sets.
        commonSimpleFrameInit();
    }

    /**
     * Constructor.
     * Creates the main frame panel, sets up the frame layout and adds the supplied panel.
     * @param jpanel The panel to be added.
     */
    public DetailPlotFrame(JPanel jpanel) {
        super();
        
        commonSimpleFrameInit();

        addPanel(jpanel);
    }

    /**
     * Add the passed panel to the frame and display.
     * @param jpanel The panel to be added.
     */
    public void addPanel(JPanel jpanel) {
        //Add the panel into the center
        this.contentPane.add(jpanel, BorderLayout.CENTER);

        //Display
        this.validate();
    }

    /**
     * Add the passed Component to the frame on the right-hand side and display.
     * @param component The Component to be added.
     */
    public void addPanelRight(Component component) {
        // BorderLayout.EAST keeps the component at its preferred width while the CENTER panel
        // takes the rest; removePanelRight needs this same instance.
        contentPane.add(component, BorderLayout.EAST);

        // Re-lays out at once so the added or removed component shows without a resize.
        this.validate();
    }

    /**
     * Remove the passed Component from the frame.
     * @param component The Component to be removed.
     */
    public void removePanelRight(Component component) {
        contentPane.remove(component);

        this.validate();
    }

    /**
     * Register an action in the frame ActionMap.
     * @param obj The key of the action.
     * @param action The action to be performed.
     */
    public void addMenuAction(Object obj, Action action) {
        // Goes into the map taken from getActionMap() when the frame was built; a key already
        // present has its action replaced.
        actionMap.put(obj, action);
    }

    /**
     * Link and initialize the frame panels.
     */
    private void commonSimpleFrameInit() {
        // The cast assumes the content pane is a JPanel; the BorderLayout set next is what gives
        // the CENTER and EAST constraints their meaning.
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
    }
}
