/*
 * Shows one FSM state as an editable form and writes the edits back into it. setupPanel clears the
 * panel and rebuilds a grid of labels, fields, combo boxes and buttons from the state's current
 * transitions, conditions, actions and outputs, naming each widget with the indices of the item it
 * edits. close reads those widgets back into the state by the same names. Changing a count field
 * or choosing a popup entry first calls close so pending edits are kept, then changes the model's
 * structure and rebuilds the whole panel. A non-left click on an input or output field asks the
 * shared handler, through global, to open a tab for that item.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmAction;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;
import gov.velvetro.controls.tools.FsmEmulator.FsmTransition;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class StateTabbedPanel extends GenericPanel {
  private FsmEmulator fsm     = null;
  private FsmState     state   = null;
  private TabbedControl control = null;
  /**
   * This panel's own tab key. It is copied from the control once, because clicked later overwrites
   * the control's destination key with a field name.
   */
  private String        key     = "";

  /**
   * The state is edited in place: close writes into this same object, and the add, delete and copy
   * calls change it directly.
   */
  public StateTabbedPanel (FsmEmulator fsm, FsmState state, TabbedControl control,
                           AbstractAction global) {
    this.fsm     = fsm;
    this.state   = state;
    this.control = control;
    this.global  = global;
    key          = new String(control.getDstKey());
    setupPanel(null);
  }

  /**
   * Rebuilds everything from scratch: the old widgets are removed, and the handlers and the map
   * are recreated, so the layout always matches the state's current counts. focus may name a text
   * field whose text is selected and focused afterwards. Every caller shown here passes null.
   */
  public void setupPanel (String focus) {
    this.removeAll();
    font   = new Font("Arial", Font.BOLD, 10);

    action = new AbstractAction () {
      public void actionPerformed (ActionEvent e) {
        action(e);
      }
    };

    listen = new MouseListener () {
      public void mouseClicked  (MouseEvent e) {
        clicked(e);
      }
      public void mouseEntered  (MouseEvent e) { }
      public void mouseExited   (MouseEvent e) { }
      public void mouseReleased (MouseEvent e) { }
      public void mousePressed  (MouseEvent e) { }
    };

    map = new HashMap();

    this.setLayout(new BorderLayout());
    setupBottomPanel();

    this.revalidate();
    this.repaint();

    if (focus != null) {
      ((JTextField) get(focus)).selectAll(); 
      ((JTextField) get(focus)).requestFocus();
    }
  }

  /**
   * Lays out rows top to bottom, using row as the running grid row. Each label and widget pair
   * shares a row, and row++ on the last cell of a line moves to the next row.
   */
  private void setupBottomPanel () {
    GridBagConstraints gbc = new GridBagConstraints();

    JPanel bottom = new JPanel(new GridBagLayout());
    int ntran     = state.getNtransitions();
    int nact      = state.getNactions();
    int row       = 0;

    // Anchoring at the top-left keeps each widget at the start of its cell when rows receive extra
    // space from weighty.
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;

    bottom.add(label ("State Name", 100, 20),                       grid(gbc, 0, 2, row    ));
    bottom.add(field("Name", state.getName().trim(), state.getName(), 500, 20), grid(gbc, 2, 10, row++ ));

    bottom.add(label ("Nested Fsm", 100, 20),                       grid(gbc, 0, 2, row    ));
    // The combo shows the nested FSM's display name, resolved from the state's FSM id by
    // getNestedName. close converts it back with getNestedId.
    bottom.add(box   ("Nested", getNestedName(), ComputeThread.getFsmNames(), "", 500, 20), grid(gbc, 2, 10, row++ ));

    bottom.add(label ("Number Transitions", 100, 20),               grid(gbc, 0, 2, row    ));
    bottom.add(field ("nTransitions", ntran+"", ntran+"", 50, 20),  grid(gbc, 2, 1, row    ));
    bottom.add(label ("", 450, 20),                                 grid(gbc, 3, 9, row++  ));

    for (int t = 0; t < ntran; t++) {
      FsmTransition tran = state.getTransition(t);
      int nconds = tran.getMultipleConditions().getNconditions();

      bottom.add(button("SelectTransition:"+t,       "Transition "+(t+1), 100, 20),                                    grid(gbc, 0, 2, row    ));
      // When codes start at 1, so getWhen()-1 indexes the name table. close converts selections
      // back with getSelectedIndex()+1.
      bottom.add(box   (""                          , FsmDefinitions.WHEN_NAMES[tran.getMultipleConditions().getWhen()-1], FsmDefinitions.WHEN_NAMES, "", 150, 20),  grid(gbc, 2, 3, row    ));
      bottom.add(label ( " ",                         350, 20),                                                             grid(gbc, 5, 7, row++  ));

      bottom.add(label ( " ",                        100, 20),                                                             grid(gbc, 0, 2, row    ));
      bottom.add(label ( "  IF",                     50, 20),                                                             grid(gbc, 2, 1, row    ));
      bottom.add(box   ( "mTCond:"+t,                FsmDefinitions.MOPERATION_NAMES[tran.getMultipleConditions().getOperation()-1], FsmDefinitions.MOPERATION_NAMES, "", 100, 20),   grid(gbc, 3, 2, row    ));
      bottom.add(field ("nTCond:"+t, nconds+"",      nconds+"",                                            50, 20),                    grid(gbc, 5, 1, row    ));
      bottom.add(label (" CONDITIONS GOTO",          100, 20),                                                             grid(gbc, 6, 2, row    ));
      // The next state is a 0-based index into the state name list. close stores
      // getSelectedIndex() directly, with no offset.
      bottom.add(box   ("next:"+t,                   ComputeThread.getStateNames(false, fsm)[tran.getNextState()], ComputeThread.getStateNames(false, fsm),           "", 200, 20),   grid(gbc, 8, 4, row++  ));

      for (int c = 0; c < nconds; c++) {
        // Key layout: the 1 marks a transition condition, followed by state index, transition,
        // condition and then the input side appended as 0 or 1. Example: state 4, transition 0,
        // condition 2, left input gives "Input:1:4:0:2:0".
        String key = "Input:1:"+state.getIndex()+":"+t+":"+c+":";
        bottom.add(label(" ",                                               150, 20),  grid(gbc, 0, 3, row     ));
        bottom.add(field(key+0, ""+FsmParseDialog.getTabbedDesc(tran.getMultipleConditions().getCondition(c).getInput(0)).trim(), "Right click to view", 150, 20),    grid(gbc, 3, 3, row    ));
        bottom.add(box  ("oTCond:"+t+":"+c, FsmDefinitions.OPERATION_NAMES[tran.getMultipleConditions().getCondition(c).getOperation()-1], FsmDefinitions.OPERATION_NAMES, "", 100, 20), grid(gbc, 6, 2, row    ));
        bottom.add(field(key+1, ""+FsmParseDialog.getTabbedDesc(tran.getMultipleConditions().getCondition(c).getInput(1)).trim(), "Right click to view", 200, 20),            grid(gbc, 8, 4, row++  ));
      }
    }

    // With no actions, the Number Actions row is the last row and takes all spare vertical height,
    // so the form stays packed at the top.
    gbc.weighty = (nact == 0) ? 1.0 : 0.0;

    bottom.add(label (      "Number Actions",                   100, 20), grid(gbc, 0, 2, row   ));
    bottom.add(field ("nActions", nact+"", nact+"",              50, 20), grid(gbc, 2, 1, row   ));
    bottom.add(label (      "",                                450, 20), grid(gbc, 3, 9, row++ ));

    for (int a = 0; a < nact; a++) {
      FsmAction action  = state.getAction(a);
      int       nconds  = action.getMultipleConditions().getNconditions();
      int       noutp   = action.getNoutputs();

      bottom.add(button("SelectAction:"+a, "Action "+(a+1), 100, 20),   grid(gbc, 0, 2, row    ));
      bottom.add(box   ("wACond:"+a, FsmDefinitions.WHEN_NAMES[action.getMultipleConditions().getWhen()-1], FsmDefinitions.WHEN_NAMES, "", 150, 20), grid(gbc, 2, 3, row    ));
      bottom.add(label ( " ", 350, 20),                                                               grid(gbc, 5, 7, row++  ));

      bottom.add(label(" ",            100, 20),                     grid(gbc, 0, 2, row   ));
      bottom.add(label(     "  IF",     50, 20),                     grid(gbc, 2, 1, row   ));
      bottom.add(box  ("mACond:"+a,  FsmDefinitions.MOPERATION_NAMES[action.getMultipleConditions().getOperation()-1], FsmDefinitions.MOPERATION_NAMES, "", 100, 20), grid(gbc, 3, 2, row   ));
      bottom.add(field("nACond:"+a, nconds+"", nconds+"",             50, 20),  grid(gbc, 5, 1, row   ));
      bottom.add(label(     " CONDITIONS SET",        100, 20),     grid(gbc, 6, 2, row   ));
      bottom.add(field("nAOut:"+a, noutp+"",   noutp+"",              50, 20),  grid(gbc, 8, 1, row   ));
      bottom.add(label(     " OUTPUTS",               150, 20),     grid(gbc, 9, 3, row++ ));

      for (int c = 0; c < nconds; c++) {
        // Only the last condition row of the last action takes the spare height, and only when
        // that action has no outputs. Otherwise the output loop below gives it to the last output
        // row.
        gbc.weighty = ((a == nact-1) && (noutp == 0) && (c == nconds-1)) ? 1.0 : 0.0;

        // The 2 marks an action condition, so these keys cannot collide with the transition
        // condition keys built above.
        String key = "Input:2:"+state.getIndex()+":"+a+":"+c+":";
        bottom.add(label(" ",     150, 20),  grid(gbc, 0, 3, row    ));
        bottom.add(field( key+0,  ""+FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(c).getInput(0)), "Right click to view", 150, 20), grid(gbc, 3, 3, row    ));
        bottom.add(box  ("oACond:"+a+":"+c,  FsmDefinitions.OPERATION_NAMES[action.getMultipleConditions().getCondition(c).getOperation()-1], FsmDefinitions.OPERATION_NAMES, "", 100, 20), grid(gbc, 6, 2, row    ));
        bottom.add(field( key+1,  ""+FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(c).getInput(1)), "Right click to view", 200, 20), grid(gbc, 8, 4, row++  ));
      }

      for (int o = 0; o < noutp; o++) {
        gbc.weighty = (a == (nact-1)) && (o == (noutp-1)) ? 1.0 : 0.0;

        // Output keys carry no trailing side number. The row's button is named "Select"+key, which
        // is how select recognises it by the "SelectOutput" prefix.
        String key = "Output:"+state.getIndex()+":"+a+":"+o;
        bottom.add(label (  " ",     100, 20),  grid(gbc, 0, 2, row    ));
        // Only the first output row of an action shows the SET label.
        bottom.add(label (  (o == 0) ? " SET " : " ",     50, 20),  grid(gbc, 2, 1, row    ));
        bottom.add(button(  "Select"+key,       " OUTPUT "+(o+1), 150, 20), grid(gbc, 3, 3, row    ));
        bottom.add(field (  key,                ""+FsmParseDialog.getTabbedDesc(action.getOutput(o)), "Right click to view", 300, 20),            grid(gbc, 6, 6, row++  ));
      }
    }

    this.add(new JScrollPane(bottom), BorderLayout.CENTER);
  }

  /**
   * A text field fires here when Enter is pressed. Count fields resize the model, and any other
   * field closes the tab.
   */
  private void action (ActionEvent e) {
    Object obj = e.getSource();

    if (obj instanceof JTextField) {
      JTextField field = (JTextField)obj;  
      String     name  = field.getName();

      // The which codes passed to addWidgits are 0 transitions, 1 actions, 2 transition
      // conditions, 3 action conditions, 4 outputs. Non-numeric text makes Integer.parseInt throw
      // before close runs, so nothing is changed.
      if (name.startsWith("nTransitions")) {
        if (addWidgits(name, 0, Integer.parseInt(field.getText().trim()))) setupPanel(null);
      } else         
      if (name.startsWith("nActions")) {
        if (addWidgits(name, 1, Integer.parseInt(field.getText().trim()))) setupPanel(null);
      } else         
      if (name.startsWith("nTCond:")) {
        if (addWidgits(name, 2, Integer.parseInt(field.getText().trim()))) setupPanel(null);
      } else         
      if (name.startsWith("nACond:")) {
        if (addWidgits(name, 3, Integer.parseInt(field.getText().trim()))) setupPanel(null);
      } else         
      if (name.startsWith("nAOut:")) {
        if (addWidgits(name, 4, Integer.parseInt(field.getText().trim()))) setupPanel(null);
      } else {
        // Enter in a non-count field asks the shared handler to close this panel's tab, using the
        // key captured at construction.
        global("TabClose:"+key);
      }
    } else
    if (obj instanceof JButton) {
      JButton button = (JButton)obj;
      String  name   = button.getName();

      if (name.startsWith("Select")) {
        String[] selections = new String[] {"Insert Before", "Insert After", "Copy", "Paste", "Delete"};
        // The select handlers read the chosen entry as a number from 0 to 4, in the order of this
        // list: insert before, insert after, copy, paste, delete.
        popup(name+":", selections, null, null).show(button, 0, 20);
      }
    } else
    if (obj instanceof JComboBox) {
      // combo box selections are read back in close()
    } else
    if (obj instanceof JMenuItem) {
      String name = ((JMenuItem)obj).getName();

      // Popup items are dispatched by their "Select" prefix, which comes from the button name
      // passed to popup.
      if (name.startsWith("Select")) select(name);
    }
  }

  public void clicked (MouseEvent e) {
    // Left clicks are ignored. Any other button on an input or output field opens that item in its
    // own tab.
    if (e.getButton() == MouseEvent.BUTTON1) return;

    Object obj = e.getSource();

    if (obj instanceof JTextField) {
      String name  = ((JTextField)obj).getName();

      // Both branches do the same thing: record this panel as the source and the clicked field as
      // the destination before requesting the tab.
      if (name.startsWith("Output")) {
        control.setSrcKey(key);
        control.setDstKey(name);
        global("TabOpen:"+name);
      } else if (name.startsWith("Input")) {
        control.setSrcKey(key);
        control.setDstKey(name);
        global("TabOpen:"+name);
      }
    }
  }

  /**
   * Reads every widget back by the names setupPanel gave it, so it must run while the widgets
   * still match the model's counts. Combo selections are always written. The name, inputs and
   * outputs are written only when isModified reports a change, and inputs and outputs go through
   * control.parse rather than being set directly.
   */
  public void close () {
    if (isModified("Name", state.getName())) 
      state.setName(((JTextField)get("Name")).getText().trim());
    // The nested FSM id is recomputed from the combo's text on every close, even when unchanged.
    state.setFsm(getNestedId((String)((JComboBox)get("Nested")).getSelectedItem()));
    int ntran = state.getNtransitions();
    int nact = state.getNactions();

    for (int t = 0; t < ntran; t++) {
      FsmTransition tran     = state.getTransition(t);
      int           nconds   = tran.getMultipleConditions().getNconditions();
      
      // The +1 turns the 0-based combo index back into the 1-based operation code used when the
      // panel was built.
      tran.getMultipleConditions().setOperation(((JComboBox)get("mTCond:"+t)).getSelectedIndex() + 1);
      tran.setNextState(((JComboBox)get("next:"+t)).getSelectedIndex());

      for (int c = 0; c < nconds; c++) {
        String key = "Input:1:"+state.getIndex()+":"+t+":"+c+":";
        tran.getMultipleConditions().getCondition(c).setOperation(((JComboBox)get("oTCond:"+t+":"+c)).getSelectedIndex() + 1);
        // Each condition has two inputs, keyed with the trailing 0 or 1, and each is parsed only
        // if its text differs from the current description.
        if (isModified(key+0, FsmParseDialog.getTabbedDesc(tran.getMultipleConditions().getCondition(c).getInput(0)))) control.parse(key+0, ((JTextField)get(key+0)).getText().trim(), fsm);
        if (isModified(key+1, FsmParseDialog.getTabbedDesc(tran.getMultipleConditions().getCondition(c).getInput(1)))) control.parse(key+1, ((JTextField)get(key+1)).getText().trim(), fsm);
      }
    }

    for (int a = 0; a < nact; a++) {
      FsmAction     action  = state.getAction(a);
      int           nconds  = action.getMultipleConditions().getNconditions();
      int           noutp   = action.getNoutputs();

      // Unlike transitions, each action's When code is read back from its named combo.
      action.getMultipleConditions().setWhen(((JComboBox)get("wACond:"+a)).getSelectedIndex() + 1);
      action.getMultipleConditions().setOperation(((JComboBox)get("mACond:"+a)).getSelectedIndex() + 1);
      for (int c = 0; c < nconds; c++) {
        String key = "Input:2:"+state.getIndex()+":"+a+":"+c+":";
        action.getMultipleConditions().getCondition(c).setOperation(((JComboBox)get("oACond:"+a+":"+c)).getSelectedIndex() + 1);
        if (isModified(key+0, FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(c).getInput(0)))) control.parse(key+0, ((JTextField)get(key+0)).getText().trim(), fsm);
        if (isModified(key+1, FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(c).getInput(1)))) control.parse(key+1, ((JTextField)get(key+1)).getText().trim(), fsm);
      }
      for (int o = 0; o < noutp; o++) {
        String key = "Output:"+state.getIndex()+":"+a+":"+o;
        // Output keys match those built in setupBottomPanel, with no trailing side number.
        if (isModified(key, FsmParseDialog.getTabbedDesc(action.getOutput(o))))   control.parse(key, ((JTextField)get(key)).getText().trim(), fsm);
      }
    }
  }

  /**
   * Makes the chosen item count equal inwidgets and returns true only when the count changed,
   * which is the caller's cue to rebuild.
   */
  private boolean addWidgits (String name, int which, int inwidgets) {
    // Edits are saved first, because the structural change below shifts the indices baked into the
    // widget names.
    close();

    // bs[i] is false only for the chosen kind. The array below evaluates every element, so the
    // flags make the non-chosen per-item counts 0. Without them, a name like "nTransitions" with
    // no index would still index indices[0].
    boolean[] bs = {(which != 0), (which != 1), (which != 2), (which != 3), (which != 4)};
    int[] indices = control.getIndices(name);
    // indices[0] is the transition or action number taken from the field name. Example: "nTCond:1"
    // with which 2 yields the condition count of transition 1.
    int widgets = (new int[] {state.getNtransitions(), state.getNactions(), (bs[2])?0:state.getTransition(indices[0]).getMultipleConditions().getNconditions(), (bs[3])?0:state.getAction(indices[0]).getMultipleConditions().getNconditions(), (bs[4])?0:state.getAction(indices[0]).getNoutputs()})[which];
    int diff  = inwidgets - widgets;

    // Growth appends new items at the end.
    if ((diff > 0) && (which == 0)) state.addTransitions(diff);
    if ((diff > 0) && (which == 1)) state.addActions(diff);
    if ((diff > 0) && (which == 2)) state.getTransition(indices[0]).getMultipleConditions().addConditions(diff);
    if ((diff > 0) && (which == 3)) state.getAction(indices[0]).getMultipleConditions().addConditions(diff);
    // The else below belongs only to this outputs test, but it is still reached for every other
    // kind, since this test is false whenever which is not 4.
    if ((diff > 0) && (which == 4)) state.getAction(indices[0]).addOutputs(diff);

    else if (diff < 0) {
      // Shrinking removes trailing items. Example: 5 items with 3 entered gives diff -2, so
      // indices {3, 4} are deleted.
      int[] delete = new int[-diff];

      for (int d = 0; d < -diff; d++) delete[d] = inwidgets+d;

      if (which == 0) state.deleteTransitions(delete);
      else if (which == 1) state.deleteActions(delete);
      else if (which == 2) state.getTransition(indices[0]).getMultipleConditions().deleteConditions(delete);
      else if (which == 3) state.getAction(indices[0]).getMultipleConditions().deleteConditions(delete);
      else if (which == 4) state.getAction(indices[0]).deleteOutputs(delete);
    }

    // Any real change asks the shared handler to rebuild the FSM tree.
    if (diff != 0) global("RedefineFsmTree");

    return (diff != 0);
  }

  private void select (String name) {
    // Fields are read back by their names before a structural change moves the items under them,
    // and the panel is then rebuilt with the new counts.
    close();
    if (name.startsWith("SelectTransition")) selectTransition(control.getIndices(name));
    else
    if (name.startsWith("SelectAction"))     selectAction(control.getIndices(name));
    else
    if (name.startsWith("SelectOutput"))     selectOutput(control.getIndices(name));

    setupPanel(null);
  }

  /**
   * indices[0] is the transition number and indices[1] is the popup choice. Insert adds a slot at
   * the end, shifts the later transitions down by copying, and then clears the target.
   */
  private void selectTransition (int[] indices) {
    switch (indices[1]) {
      case 0: 
      case 1: {
        state.addTransitions(1);
        
        // Example: 3 transitions and Insert After 0. After adding there are 4, the target is 1,
        // t=3 copies 2, t=2 copies 1, and the loop stops at 1.
        for (int t = state.getNtransitions()-1; t > (indices[1] == 0 ? indices[0] : indices[0]+1); t--)
          state.getTransition(t).copy(state.getTransition(t-1));

        // The target slot holds a duplicate left by the shift, so init resets it to a fresh
        // transition.
        state.getTransition(indices[1] == 0 ? indices[0] : indices[0]+1).init();
      } break;
          
      case 2: {
        // Copy only stores a copy of the item in control under "Transition". Paste changes nothing
        // until a Copy has been done.
        FsmTransition transition = new FsmTransition();
        transition.copy(state.getTransition(indices[0]));
        control.put("Transition", transition);
      } break;

      case 3: {
        // Paste overwrites the selected transition in place rather than inserting a new one.
        if (control.containsKey("Transition")) state.getTransition(indices[0]).copy((FsmTransition)control.get("Transition"));
      } break;

      case 4: {
        int[] deleted = new int[] {indices[0]};
        state.deleteTransitions(deleted);
      } break;
    }
             
    // Copy leaves the model unchanged, so only the other choices rebuild the tree.
    if (indices[1] != 2) global("RedefineFsmTree");
  }

  /**
   * Same insert, copy, paste and delete scheme as for transitions, applied to actions, with the
   * clipboard entry stored under "Action".
   */
  private void selectAction (int[] indices) {
    switch (indices[1]) {
      case 0: 
      case 1: {
        state.addActions(1);
        
        for (int a = state.getNactions()-1; a > (indices[1] == 0 ? indices[0] : indices[0]+1); a--)
          state.getAction(a).copy(state.getAction(a-1));

        state.getAction(indices[1] == 0 ? indices[0] : indices[0]+1).init();
      } break;
          
      case 2: {
        FsmAction action = new FsmAction();
        action.copy(state.getAction(indices[0]));
        control.put("Action", action);
      } break;

      case 3: {
        if (control.containsKey("Action")) state.getAction(indices[0]).copy((FsmAction)control.get("Action"));
      } break;

      case 4: {
        int[] deleted = new int[] {indices[0]};
        state.deleteActions(deleted);
      } break;
    }
             
    if (indices[1] != 2) global("RedefineFsmTree");
  }

  /**
   * Here indices[1] is the action, indices[2] the output and indices[3] the popup choice. The
   * clipboard entry is stored under "Output".
   */
  private void selectOutput (int[] indices) {
    switch (indices[3]) {
      case 0: 
      case 1: {
        state.getAction(indices[1]).addOutputs(1);
        
        for (int o = state.getAction(indices[1]).getNoutputs()-1; o > (indices[3] == 0 ? indices[2] : indices[2]+1); o--)
          state.getAction(indices[1]).getOutput(o).copy(state.getAction(indices[1]).getOutput(o-1));

        state.getAction(indices[1]).getOutput(indices[3] == 0 ? indices[2] : indices[2]+1).init();
      } break;
          
      case 2: {
        FsmOutput output = new FsmOutput();
        output.copy(state.getAction(indices[1]).getOutput(indices[2]));
        control.put("Output", output);
      } break;

      case 3: {
        if (control.containsKey("Output")) state.getAction(indices[1]).getOutput(indices[2]).copy((FsmOutput)control.get("Output"));
      } break;

      case 4: {
        int[] deleted = new int[] {indices[2]};
        state.getAction(indices[1]).deleteOutputs(deleted);
      } break;
    }
             
    if (indices[3] != 2) global("RedefineFsmTree");
  }

  /**
   * Maps the state's nested FSM id to the display name used by the Nested combo.
   */
  private String getNestedName () {
    String[] names = ComputeThread.getFsmNames();
    int[] ids = null; 
  
    try {
      ids = (int[])FsmEmulator.serverInterface.queryRepository("Fsm Ids", null);
    } catch (Exception eo) { }
  
    // names[0] is returned when the id is 0 or matches nothing. names[i+1] pairs with ids[i],
    // because the name list has one leading entry before those that match ids.
    String name = names[0];
    // There is no break, so the last match wins. Example: ids {7, 9} and FSM id 9 give names[2].
    for (int i = 0; (state.getFsmId() != 0) && (i < ids.length); i++) name = ((state.getFsmId() == ids[i]) ? names[i+1] : name);
  
    return name;
  }

  /**
   * The inverse of getNestedName: "None" gives 0, and other names are matched case-insensitively
   * against the trimmed list. An unmatched name also gives 0.
   */
  private int getNestedId (String name) {
    String[] names = ComputeThread.getFsmNames();
    int[] ids = null; 
  
    try {
      ids = (int[])FsmEmulator.serverInterface.queryRepository("Fsm Ids", null);
    } catch (Exception eo) { }
  
    int id = 0;
    // names[i+1] is compared with ids[i], using the same offset as getNestedName, so a name shown
    // in the combo maps back to its own id.
    for (int i = 0; !name.equals("None") && (i < ids.length); i++) id = (name.equalsIgnoreCase(names[i+1].trim())) ? ids[i] : id;
  
    return id;
  }

}
