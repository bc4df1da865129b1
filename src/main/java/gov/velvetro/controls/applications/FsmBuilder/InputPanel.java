/*
 * Shows one condition input as read-only text. The full constructor puts the input's tabbed
 * description into a non-editable text area and wraps it in a scroll pane of the requested size,
 * while the no-argument constructor shows only a label.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmInput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * One input of a condition, as the parser writes it. Plain stand-in for the input editor: the
 * input is shown, not edited.
 */
public class InputPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  public InputPanel() {
    add(new JLabel("Inputs are edited in the input tabs."));
  }

  public InputPanel(JPanel owner, JDialog dialog, FsmEmulator fsm, FsmDisplay fsmDisplay,
                    FsmInput input, double[][][] cache, int[] view, boolean isEditable,
                    int width, int height) {
    super(new BorderLayout());
    JTextArea text = new JTextArea(FsmParseDialog.getTabbedDesc(input));
    text.setEditable(false);
    JScrollPane pane = new JScrollPane(text);
    // The size is set on the scroll pane rather than the text area, so a long description scrolls
    // inside width by height.
    pane.setPreferredSize(new Dimension(width, height));
    add(pane, BorderLayout.CENTER);
  }
}
