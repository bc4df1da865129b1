package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.BorderLayout;

import javax.swing.AbstractAction;

/**
 * Tab showing the destination of one FSM output as the parser writes it. Plain stand-in for the
 * destination editor: the destination is shown, not edited.
 */
public class DestinationTabbedPanel extends GenericPanel {
  public String key = "";
  private FsmEmulator fsm = null;
  private FsmOutput output = null;

  public DestinationTabbedPanel(FsmEmulator fsm, FsmOutput output, TabbedControl control, AbstractAction global) {
    this.fsm = fsm;
    this.output = output;
    this.global = global;
    setLayout(new BorderLayout());
    setupPanel(null);
  }

  public void setupPanel(String text) {
    removeAll();
    add(scroll("Destination", area("Destination", "Destination " + FsmParseDialog.getTabbedDesc(output), 400, 200), 420, 220), BorderLayout.CENTER);
    revalidate();
  }
}
