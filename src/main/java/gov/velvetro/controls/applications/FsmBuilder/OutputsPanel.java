package gov.velvetro.controls.applications.FsmBuilder;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Outputs of the action selected in a state panel. Plain stand-in: the outputs are edited in the
 * output tabs of the builder.
 */
public class OutputsPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  public OutputsPanel() {
    add(new JLabel("Outputs are edited in the output tabs."));
  }
}
