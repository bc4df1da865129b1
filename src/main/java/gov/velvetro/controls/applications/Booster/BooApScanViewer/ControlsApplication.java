/*
 * Main window of the scan viewer. main initializes the framework's ApplicationManager with the
 * command-line arguments and then builds the frame. The constructor puts a directory view in the
 * central panel and a toolbar with a "More Info" button at the bottom. Menu actions registered as
 * "Action1" and "Action2" open a new ControlsPlot window or show the info dialog.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame.ApplicationFrame;
import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame.ApplicationToolBar;
import gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface.ApScanDirView;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ControlsApplication extends ApplicationFrame {
  public static JPanel panel;
  public static ApplicationToolBar toolBar;

  private static ControlsApplication theApplication;
  private static ControlsPlot thePlot;

  /**
   * Each invocation opens a new plot frame and replaces the static reference to the previous one.
   */
  AbstractAction Plot = new AbstractAction () {
    @Override
    public void actionPerformed(ActionEvent e) {
      thePlot = new ControlsPlot();
    }
  };

  AbstractAction MoreInfo = new AbstractAction () {
    @Override
    public void actionPerformed(ActionEvent e) {
      JOptionPane.showMessageDialog(theApplication, "Booster Aperture Scan Viewer\n           developed by\n          Jordan T. Reyes\nNorthfield Science Group\n           Copyright 2013");
    }
  };

  public static void main(String[] args) {

    ApplicationManager.init(args);
    theApplication = new ControlsApplication();

  }

  public ControlsApplication() {
    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    addPanel(panel);

    // When called from main, theApplication is still null here because the assignment happens only
    // after this constructor returns, so the toolbar gets the name without a frame title.
    toolBar = new ApplicationToolBar(theApplication);
    JButton button = new JButton(MoreInfo);
    button.setText("More Info");
    toolBar.addToolBarButton(button);
    addToolBar(toolBar);

    addMenuAction("Action1", Plot);
    addMenuAction("Action2", MoreInfo);
    
    ApScanDirView dirView = new ApScanDirView();
    panel.add(dirView);

  }

  /**
   * The run and stop hooks from the base frame do nothing in this application.
   */
  @Override
  public void applicationStart() {}
  @Override
  public void applicationStop() {}
}
