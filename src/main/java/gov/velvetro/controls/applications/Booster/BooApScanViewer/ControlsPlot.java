/*
 * Plot window that places a BooApScanViewerPanel in the center, a stats panel on the east side and
 * a control panel on the west side. Both constructors build the view panel, one of them from a CSV
 * file name, and then share the same layout setup. The control panel receives both the view and
 * stats panels. The Option1 and Option2 actions show or hide the control and stats panels to match
 * the state of their checkbox menu items. viewPanel is static, so it holds the panel of the most
 * recently built plot.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame.ApplicationPlotFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

public class ControlsPlot extends ApplicationPlotFrame {
  public static BooApScanViewerPanel viewPanel;
  
  private BooApScanControlPanel controlPanel = null;
  private BooApScanStatsPanel statsPanel = null;

  AbstractAction OptionOne = new AbstractAction() {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The action's source must be a JCheckBoxMenuItem, or the cast throws ClassCastException.
      if (((JCheckBoxMenuItem) e.getSource()).isSelected())
        controlPanel.setVisible(true);
      else
        controlPanel.setVisible(false);
    }
  };
  
  AbstractAction OptionTwo = new AbstractAction() {
    @Override
    public void actionPerformed(ActionEvent e) {
      if (((JCheckBoxMenuItem) e.getSource()).isSelected())
        statsPanel.setVisible(true);
      else
        statsPanel.setVisible(false);
    }
  };

  public ControlsPlot() {
    viewPanel = new BooApScanViewerPanel();

    commonControlsPlot();

  }

  public ControlsPlot(String apCsvFileName) {
    viewPanel = new BooApScanViewerPanel(apCsvFileName);

    commonControlsPlot();

  }

  private void commonControlsPlot() {
    addPanel(viewPanel);
    
    // The stats panel must exist before the control panel, whose constructor takes it.
    statsPanel = new BooApScanStatsPanel();
    addPanel(statsPanel, "East");

    controlPanel = new BooApScanControlPanel(viewPanel, statsPanel);
    addPanel(controlPanel, "West");

    // Add menus options
    addMenuAction("Option1", OptionOne);
    addMenuAction("Option2", OptionTwo);

  }

}
