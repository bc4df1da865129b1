/*
 * Lighter base frame built on JSimpleControlsFrame, without run or stop widgets. It gives the
 * content pane a BorderLayout and offers helpers to add or remove panels and to register actions.
 * addPanel defaults to the center position, and each change calls validate so the layout is
 * redone.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ApplicationPlotFrame extends JSimpleControlsFrame {
  public JPanel contentPane;
  private BorderLayout borderLayout = new BorderLayout();
  /**
   * Taken during field initialization, so the map is ready before any subclass registers menu
   * actions.
   */
  private ActionMap actionMap = getActionMap();

  public ApplicationPlotFrame() {
    commonSimpleFrameInit();
  }

  public void addPanel(JComponent thePanel) {
    contentPane.add(thePanel, BorderLayout.CENTER);
    validate();
  }

  public void addPanel(JComponent thePanel, Object thePanelLocation) {
    contentPane.add(thePanel, thePanelLocation);
    validate();
  }

  public void removePanel(JComponent thePanel) {
    contentPane.remove(thePanel);
    validate();
  }

  public void addMenuAction(Object o, Action a) {
    actionMap.put(o, a); 
  }

  private void commonSimpleFrameInit() {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout);
  }
}
