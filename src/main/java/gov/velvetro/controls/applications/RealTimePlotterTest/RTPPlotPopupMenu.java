/*
 * Builds a right-click menu for a plot chart whose entries are shown or hidden again each time it
 * opens. showPopupMenu must be called to open it: it fetches the plot's current chart and setup
 * frame, records the click position, rebuilds the menu to match the chart's zoom state, the plot
 * job and the chart decorations, then shows the menu on the chart. One inner listener handles
 * every item by its action command string, using the chart stored by the last showPopupMenu call.
 * The plot and the click position can be read back through getters, and the add-comment item is
 * given this menu when it is built.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.ChartDecoration;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class RTPPlotPopupMenu extends JPopupMenu {
  
  public static final int CHART = 0;
  public static final int HEADER = 1;
  public static final int YSCALE = 2;
  public static final int XSCALE = 3;
  
  private RTPPlotChart chart;
  private RTPPlot plot;
  private RTPPlotSetupFrame plotSetupFrame;
  
  /**
   * Chart-relative coordinates passed to the last showPopupMenu call, kept so they can be read
   * after the menu is shown.
   */
  private int xPos;
  private int yPos;
  
  private JMenuItem zoomMenuItem;
  private JMenuItem legendMenuItem;
  private JMenuItem setupMenuItem;
  private JMenuItem closeMenuItem;

  private JSeparator separator1;
  
  private JMenu removeCommentMenu;
  private JMenu addCommentMenu;
  
  /**
   * Every item shares this one listener and is told apart only by its action command, so each
   * command string set below must match a branch in ActionListen.
   */
  private ActionListen actionListen = new ActionListen();

  /**
   * Builds each item once, in display order; the zoom item and the separator start hidden, and
   * updatePopupMenu resets their visibility and the comment menus' visibility on every open.
   */
  public RTPPlotPopupMenu(RTPPlot plot) {
    this.plot=plot;
    
    setupMenuItem = new JMenuItem();
    setupMenuItem.setIcon(new ImageIcon(getClass().getResource("Graphics/SetupPlot24.gif")));
    setupMenuItem.setText("Setup...");
    setupMenuItem.addActionListener(actionListen);
    setupMenuItem.setActionCommand("SETUP_SHOW");
    add(setupMenuItem);

    legendMenuItem = new JMenuItem();
    legendMenuItem.setIcon(new ImageIcon(getClass().getResource("Graphics/Legend24.gif")));
    legendMenuItem.setText("Hide Legend");
    legendMenuItem.addActionListener(actionListen);
    // The legend item toggles: clicking swaps this command between LEGEND_HIDE and LEGEND_SHOW
    // along with its text, so it starts in the state that matches a visible legend.
    legendMenuItem.setActionCommand("LEGEND_HIDE");
    add(legendMenuItem);
    
    closeMenuItem = new JMenuItem();
    closeMenuItem.setIcon(new ImageIcon(getClass().getResource("Graphics/ClosePlot24.gif")));
    closeMenuItem.setText("Close");
    closeMenuItem.addActionListener(actionListen);
    closeMenuItem.setActionCommand("CLOSE");
    add(closeMenuItem);

    addCommentMenu = new JMenu("Add Comment");
    addCommentMenu.setIcon(new ImageIcon(getClass().getResource("Graphics/Comment24.gif")));
    addCommentMenu.add(new RTPPlotAddCommentMenuItem(this));
    add(addCommentMenu);
    
    separator1 = new JSeparator();
    separator1.setVisible(false);
    add(separator1);

    // Starts empty; its items are rebuilt from the chart's decorations each time the menu opens.
    removeCommentMenu = new JMenu("Remove Comment");
    removeCommentMenu.setIcon(new ImageIcon(getClass().getResource("Graphics/RemoveComment24.gif")));
    add(removeCommentMenu);
    
    zoomMenuItem = new JMenuItem();
    zoomMenuItem.setIcon(new ImageIcon(getClass().getResource("Graphics/ZoomOut24.gif")));
    zoomMenuItem.setText("Zoom Out");
    zoomMenuItem.addActionListener(actionListen);
    zoomMenuItem.setActionCommand("ZOOM_OUT");
    zoomMenuItem.setVisible(false);
    add(zoomMenuItem);
    
  }

  public void showPopupMenu(int xPos, int yPos) {

    // The chart and setup frame are looked up again on every open rather than at construction, so
    // menu actions work on the chart as it was at the last open.
    chart = plot.getChart();
    plotSetupFrame = chart.getPlot().getPlotFrame().getPlotSetupFrame();
    this.xPos=xPos;
    this.yPos=yPos;
    updatePopupMenu();
    this.show(chart, xPos, yPos);

  }

  private void updatePopupMenu() {

    if (chart.isZoomedIn()) {
      zoomMenuItem.setVisible(true);
    } else {
      zoomMenuItem.setVisible(false);
    }
    
    // Comments can be added only while the setup frame holds a plot job.
    if (plotSetupFrame.getPlotJob() != null) {
      addCommentMenu.setVisible(true);
    } else {
      addCommentMenu.setVisible(false);
    }
    
    if (chart.getDecorations().length > 0) {
      removeCommentMenu.setVisible(true);

      // Drops the items from the previous open before adding one item per current decoration.
      removeCommentMenu.removeAll();
      // Walks the decorations from last to first, so the last one is listed at the top; each
      // command carries the array index, e.g. with three decorations the items are
      // REMOVE_COMMENT_2, _1 and _0, in that order.
      for (int i = chart.getDecorations().length - 1; i >= 0; i--) {
        // A decoration that is neither a data indicator nor an annotation keeps this fallback
        // label.
        String s = "Unknown Comment";

        ChartDecoration decoration = chart.getDecorations()[i];
        if (decoration instanceof DataIndicator) {
          s = ((DataIndicator) decoration).getText();
        } else if (decoration instanceof ChartAnnotation) {
          s = ((ChartAnnotation) decoration).getText();
        }

        JMenuItem item = new JMenuItem(s);
        item.addActionListener(actionListen);
        item.setActionCommand("REMOVE_COMMENT_" + i);
        removeCommentMenu.add(item);
      }
    } else {
      removeCommentMenu.setVisible(false);
    }

    // The separator shows only when the zoom item or the remove menu below it is visible.
    if (!zoomMenuItem.isVisible() && !removeCommentMenu.isVisible()) {
      separator1.setVisible(false);
    } else {
      separator1.setVisible(true);      
    }
    
  }
  
  private class ActionListen extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == "SETUP_SHOW") {
        // Setup is opened by clicking the main window's setup button, so it follows the same path
        // as that button.
        RealTimePlotterTest.main.getSetupPlotButton().doClick();
      } else if (e.getActionCommand() == "CLOSE") {
        RealTimePlotterTest.main.getPlotDesktopPane().removePlotFrame(plot.getPlotFrame());
      } else if (e.getActionCommand() == "ZOOM_OUT") {
        chart.getZoomInteractor().zoom(false);      
      } else if (e.getActionCommand() == "LEGEND_HIDE") {
        chart.setLegendVisible(false);
        legendMenuItem.setActionCommand("LEGEND_SHOW");
        legendMenuItem.setText("Show Legend");
      } else if (e.getActionCommand() == "LEGEND_SHOW") {
        chart.setLegendVisible(true);
        legendMenuItem.setActionCommand("LEGEND_HIDE");
        legendMenuItem.setText("Hide Legend");
      } else if (e.getActionCommand().startsWith("REMOVE_COMMENT_")) {
        // The index is the text after the 15-character REMOVE_COMMENT_ prefix, e.g.
        // REMOVE_COMMENT_3 gives 3, and it refers to the decorations array as it stood when the
        // menu was last built.
        Integer index = Integer.parseInt(e.getActionCommand().substring(15));
        chart.removeDecoration(chart.getDecorations()[index]);
        // The chart is repainted so that the removed comment disappears at once.
        chart.repaintChart(false);
      }
    }
  }
  
  public RTPPlot getPlot() {
    return plot;
  }

  public int getXPosition() {
    return xPos;
  }
  
  public int getYPosition() {
    return yPos;
  }

  
}
