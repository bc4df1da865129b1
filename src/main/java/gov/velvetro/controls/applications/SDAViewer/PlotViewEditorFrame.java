/*
 * A frame that hosts a PlotViewsEditor and puts its save, load, invert-Y and absolute/relative
 * actions into the frame's action map under SaveAction, OpenAction, InvertYAction and
 * AbsoluteRelativeAction. It also enables the SaveView and OpenView widgets. main runs the editor
 * on its own.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class PlotViewEditorFrame extends JControlsFrame {
  
  private static final long serialVersionUID = 1L;
  private PlotViewsEditor ng;

  public PlotViewEditorFrame() {
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    // ng is used here, so jbInit must have created the editor before this constructor body runs.
    getActionMap().put("SaveAction", ng.getSaveViewAction());
    getActionMap().put("OpenAction", ng.getLoadViewAction());
    getWidget("SaveView").setEnabled(true);
    getWidget("OpenView").setEnabled(true);
    getActionMap().put("InvertYAction", ng.getInvertYAction());
    getActionMap().put("AbsoluteRelativeAction", ng.getAbsoluteRelativeAction());
  }

  public PlotViewsEditor getEditorPanel() {
    return ng;
  }

  protected void jbInit() {
    ng = new PlotViewsEditor();
    getContentPane().setLayout(new GridBagLayout());
    setTitle("Plot Views Editor Frame");
    getContentPane().add(ng, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    setSize(800,600);
  }  

  public static void main(String[] argv) {
    ApplicationManager.init(argv);
    PlotViewEditorFrame frame = new PlotViewEditorFrame();
    // When run on its own, closing the frame exits the JVM instead of hiding it.
    frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
  }
}
