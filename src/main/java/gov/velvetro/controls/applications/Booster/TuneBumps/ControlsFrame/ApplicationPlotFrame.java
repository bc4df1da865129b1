package gov.velvetro.controls.applications.Booster.TuneBumps.ControlsFrame;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

/**
 * Frame based on JControlsFrame's simpler sibling. It has the same panel helpers as
 * ApplicationFrame but no status bar and no run/stop handling. Unlike ApplicationFrame, these
 * methods are not final.
 */
public abstract class ApplicationPlotFrame extends JSimpleControlsFrame {
    public JPanel contentPane;
    private BorderLayout borderLayout1 = new BorderLayout();

    private ActionMap actionMap = getActionMap();

    /**
     * <p>
     * Construct the frame and set up its content pane.
     */
    public ApplicationPlotFrame() {
        commonSimpleFrameInit();
    }

    /**
     * <p>
     * This method adds a JPanel to the JControls frame.
     * @param jPanel JPanel
     */
    public void addPanel(JPanel jPanel) {
        // BorderLayout lays out only the component added last to a region, so a second CENTER
        // panel takes the place of the first.
        contentPane.add(jPanel, BorderLayout.CENTER);
        validate();
    }
    /**
     * <p>
     * This method adds a JPanel to the JControls frame.
     * @param jPanel JPanel
     */
    public void addPanel(JPanel jPanel, Object constraints) {
        contentPane.add(jPanel, constraints);
        validate();
    }
    /**<p>
     * This method removes a JPanel from the base frame.
     * @param panel JPanel
     */
    public void removePanel(JPanel panel) {
        contentPane.remove( panel);
        validate();
    }

    /**<p>
     * Add an Action to the action list
     * @param a Action
     */
    public void addMenuAction(Object key, Action a) {
        actionMap.put(key, a);
    }

    private void commonSimpleFrameInit() {
        // The content pane must be a JPanel for this cast to succeed.
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
    }

}
