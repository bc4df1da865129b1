/*
 * Controls dialog that adds nothing to its base class except an empty jbInit and a fixed default
 * size of 300x200, with one constructor for each kind of parent.
 */
package gov.velvetro.controls.framework;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * JControlsDialog0 is a controls dialog with a default size of 300x200.
 */
public class JControlsDialog0 extends AbstractControlsDialog {
  /**
   * One static object is returned by every getDefaultSize call, so changing its width or height
   * changes it for all instances.
   */
  private static final Dimension DEFAULT_SIZE = new Dimension(300,200);

  public JControlsDialog0(JDialog parent) {
    super(parent);
  }

  public JControlsDialog0(JFrame parent) {
    super(parent);
  }

  public JControlsDialog0(Component parentComponent) {
    super(parentComponent);
  }

  protected void jbInit() throws Exception {
  }

  public Dimension getDefaultSize() { return(DEFAULT_SIZE); }

}
