package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel whose insets (the empty margin kept round its children) are set by the caller.
 */
public class InsetsPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private Insets insets = new Insets(0, 0, 0, 0);

  public InsetsPanel() {
    super();
  }

  public void setInsets(Insets insets) {
    this.insets = insets;
    revalidate();
  }

  public Insets getInsets() {
    return insets;
  }
}
