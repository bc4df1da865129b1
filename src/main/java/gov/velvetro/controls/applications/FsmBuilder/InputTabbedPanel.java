package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmInput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.BorderLayout;

import javax.swing.AbstractAction;

/**
 * Tab showing one FSM input as the parser writes it. Plain stand-in for the input editor: the
 * input is shown, not edited.
 */
public class InputTabbedPanel extends GenericPanel {
  public String key = "";
  private FsmEmulator fsm = null;
  private FsmInput input = null;

  public InputTabbedPanel(FsmEmulator fsm, FsmInput input, TabbedControl control, AbstractAction global) {
    this.fsm = fsm;
    this.input = input;
    this.global = global;
    setLayout(new BorderLayout());
    setupPanel(null);
  }

  public void setupPanel(String text) {
    removeAll();
    add(scroll("Input", area("Input", FsmParseDialog.getTabbedDesc(input), 400, 200), 420, 220), BorderLayout.CENTER);
    revalidate();
  }
}
