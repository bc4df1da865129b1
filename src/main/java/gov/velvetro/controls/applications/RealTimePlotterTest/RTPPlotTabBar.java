/*
 * Keeps a strip of small buttons, one for each plot frame, in a left-aligned flow panel. A map
 * from frame to button links the two: adding creates and maps a button, removing looks it up,
 * unmaps it and takes it off the panel, and setPlotTabTitle relabels it from device names.
 * Clicking a button restores, maximises and raises its frame through the main window's desktop
 * pane.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class RTPPlotTabBar extends JPanel {

  /**
   * Maps each frame to its button; removePlotTabButton and setPlotTabTitle expect the frame to
   * have been added first.
   */
  private HashMap<RTPPlotFrame, JButton> plotTabButtonHashMap = new HashMap<RTPPlotFrame, JButton>();
  
  public RTPPlotTabBar() {
    setSize(new Dimension(25, 5));
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    setVisible(true);
  }

  public void addPlotTabButton(RTPPlotFrame plotFrame) {
    JButton plotTabButton = new JButton();
    plotTabButton.setText("New Plot");
    plotTabButton.setSize(new Dimension(5, 5));
    plotTabButton.setFocusable(false);
    plotTabButton.setMargin(new Insets(0, 5, 0, 5));
    plotTabButton.setVisible(true);
    plotTabButton.setFont(new Font("Arial", Font.BOLD, 8));
    plotTabButton.addActionListener(new PlotTabButtonActionListen(plotFrame));
    add(plotTabButton);
    plotTabButtonHashMap.put(plotFrame, plotTabButton);

    // Repaint and validate so that the flow layout places the new button at once.
    repaint();
    validate();
  }

  public void removePlotTabButton(RTPPlotFrame plotFrame) {
    JButton plotTabButton = plotTabButtonHashMap.get(plotFrame);
    plotTabButtonHashMap.remove(plotFrame);
    remove(plotTabButton);
    repaint();
    validate();
  }

  private class PlotTabButtonActionListen extends AbstractAction {

    private RTPPlotFrame plotFrame;

    public PlotTabButtonActionListen(RTPPlotFrame plotFrame) {
      this.plotFrame = plotFrame;
    }

    public void actionPerformed(ActionEvent event) {
      RTPPlotDesktopPane plotDesktopPane = RealTimePlotterTest.main.getPlotDesktopPane();
      // The frame is deiconified before it is maximised so that a minimised frame is restored and
      // then fills the desktop.
      plotDesktopPane.getDesktopManager().deiconifyFrame(plotFrame);
      plotDesktopPane.getDesktopManager().maximizeFrame(plotFrame);
      plotDesktopPane.moveToFront(plotFrame);
    }

  }

  public JButton getPlotTabButton(RTPPlotFrame plotFrame) {
    return plotTabButtonHashMap.get(plotFrame);
  }

  public void setPlotTabTitle(RTPPlotFrame plotFrame, String[] deviceStrings) {
    JButton plotTabButton = getPlotTabButton(plotFrame);
    // Joins the names with a comma and a space, e.g. {A:X, B:Y} gives "A:X, B:Y"; element 0 is
    // read first, so the array needs at least one entry.
    StringBuffer sb = new StringBuffer(deviceStrings[0]);
    for (int i=1; i < deviceStrings.length; i++) {
      sb.append(", ");
      sb.append(deviceStrings[i]);
    }
    plotTabButton.setText(sb.toString());
  }

}
