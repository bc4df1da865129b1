/*
 * Opens a plot window that holds a DipoleTablePanel for one group and ramp index, filling the
 * table before the window is shown.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil;

import gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame.ApplicationPlotFrame;

public class DipoleTableFrame extends ApplicationPlotFrame {
    
    private DipoleTablePanel tablePanel;
    private int rampIndex;
    
    public DipoleTableFrame(String group, int r) {
        rampIndex = r;

        tablePanel = new DipoleTablePanel(group, rampIndex);

        this.addPanel(tablePanel);
        tablePanel.displayTable();
        this.setVisible(true);
    }
}
