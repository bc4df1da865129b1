/*
 * Adds tabs for a Petri net to a shared tabbed control: the net's own editing tab, or an FSM tab
 * for one place or transition. The select pair remembers the last place or transition opened,
 * stored plus one so 0 means none, and tabs of any other name reuse that FSM.
 */
package gov.velvetro.controls.applications.PetriNetBuilder;

import gov.velvetro.controls.applications.FsmBuilder.TabbedControl;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

public class PetriNetTabbedControl
extends TabbedControl {
  /**
   * {place+1, transition+1}; after an Fsm tab is added only one of the two is nonzero.
   */
  public int []select = new int[] {0,0};

  public PetriNetTabbedControl(JTabbedPane tabbedPane){
    super(tabbedPane);
  }

  public void addTab(String name,PetriNetEmulator emulator,AbstractAction action){
    int []indices = getIndices(name);
    if(name.startsWith("PetriNet")){
      select = new int[2];
      super.addTab(name,emulator.getName(),
          new Object[] { getSrcKey(),name,"PETRINET",new PetriNetTabbedPanel(emulator,this,action)},action);
    } else if(name.startsWith("Fsm:0")){
        select[0] = indices[1]+1;
        select[1] = 0;
        super.addTab(name,emulator.getPlace(indices[1]).getFsm(),action);
    } else if(name.startsWith("Fsm:1")){
        select[0] = 0;
        select[1] = indices[1]+1;
        super.addTab(name,emulator.getTransition(indices[1]).getFsm(),action);
    } else {
      // Other tabs use the Fsm of the last selected place or transition
      super.addTab(name,select[0]>0 ? emulator.getPlace(select[0]-1).getFsm()
                                    : emulator.getTransition(select[1]-1).getFsm(),action);
    }
  }
}
