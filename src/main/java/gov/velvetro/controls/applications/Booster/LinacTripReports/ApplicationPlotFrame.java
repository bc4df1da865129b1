/*
 * Provides a plain frame for charts: the content pane uses a border layout, with the main panel in
 * the center and an optional side component on the east that can be added and removed later.
 * Actions can be registered in the frame's action map. Unlike ApplicationFrame, it has no toolbar,
 * status widget or run/stop state.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

public class ApplicationPlotFrame extends JSimpleControlsFrame {
  public JPanel contentPane;
  private BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Initialized before the constructor body runs, so it is available as soon as the frame exists.
   */
  private ActionMap actionMap = getActionMap();

  public ApplicationPlotFrame() {
    commonSimpleFrameInit();
  } // constructor ApplicationPlotFrame()

  public ApplicationPlotFrame(JPanel initPanel) {
    commonSimpleFrameInit();
    addPanel(initPanel);
  } // constructor ApplicationPlotFrame

  public void addPanel(JPanel inputPanel) {
    contentPane.add(inputPanel, BorderLayout.CENTER);
    validate();
  } // method addPanel

  public void addPanelRight(Component inputComponent) {
    contentPane.add(inputComponent, BorderLayout.EAST);
    validate();
  } // method addPanelRight

  /**
   * This removes the given component from whichever region holds it, then re-validates so the
   * center panel takes up the freed space.
   */
  public void removePanelRight(Component inputComponent) {
    contentPane.remove(inputComponent);
    validate();
  } // method removePanelRight
  
  public void addMenuAction(Object key, Action action) {
    actionMap.put(key, action);
  }

  private void commonSimpleFrameInit() {
    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(borderLayout1);
  } // method commonSimpleFrameInit
} // class ApplicationPlotFrame
