/*
 * A frame that holds one SnapPlotGUI filling the window with 3-pixel insets. jbInit creates the
 * panel and sets the title and an 800x600 size; the constructor registers the panel with PlotUtil
 * for this frame.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.plotWrappers.PlotUtil;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class PlotPanelFrame extends JControlsFrame {
  
  private static final long serialVersionUID = 1L;
  private SnapPlotGUI ng;

  public PlotPanelFrame() {
    // Registers ng as it is at this point, which is non-null only if jbInit has already run.
    PlotUtil.registerPlotWindow(ng, this);
    // Closing only hides the frame, so the panel and its plot remain and can be shown again.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
  }

  public SnapPlotGUI getPlotPanel() {
    return ng;
  }

  protected void jbInit() {
    ng = new SnapPlotGUI();
    getContentPane().setLayout(new GridBagLayout());
    setTitle("Plot Frame");
    getContentPane().add(ng, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    setSize(800,600);
  }  
}
