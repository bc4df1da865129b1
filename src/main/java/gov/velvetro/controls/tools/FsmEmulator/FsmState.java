/*
 * Models one state of an emulated state machine: an ordered list of transitions, an ordered list
 * of actions, and optionally a nested machine one level deeper. A state is built either from a
 * flat double array or from XML. The array form is written back by compress in the same order that
 * expand(double[], int) reads it, and getLength gives its size. execute runs the state's actions
 * and picks the next state, or hands control to the nested machine. setData and setHeader supply
 * the device interface, scratch data and header that execute and getNextState use.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.Vector;

public class FsmState implements Serializable {
							/* Transients are not included
								 in serialization */ 
  private transient int id = 0;
  private transient String name = null;
  private transient int nestedFsmLevel = 0;
  private transient FsmDeviceInterface fsmDeviceInterface = null;
  private transient FsmEmulator stateFsm = null;
  private transient FsmEmulator header = null;
  /**
   * Zero-based position of the state; default names and toString show it one-based, so index 0
   * prints as "State 1".
   */
  private int stateIndex = 0;
  private int unused = 0;
  /**
   * The add and delete methods keep this count in step with the transitions vector; compress,
   * getLength and execute loop by the count, not by the vector size.
   */
  private int nTransitions = 0;
  private int nActions = 0;
  private Vector transitions = null;
  private Vector actions = null;
  private String nestedFsmName = null;
  private int fsmId = 0;
  /**
   * Lookup table for transitions whose next state is negative; see getNextState.
   */
  private transient double[] scratchData = null;

  public FsmState() {}

  public FsmState(int index) {
    stateIndex = index;
    name = new String("State " + (stateIndex + 1));
  }

  public FsmState(int level, int index) {
    nestedFsmLevel = level;
    stateIndex = index;
    name = new String("State " + (stateIndex + 1));
  }

  /**
   * Reads five header values (id, fsmId, unused, transition count, action count), then each
   * transition's values and then each action's values. Each child advances i past what it
   * consumed. Returns the position just after this state, so the caller can read the next state
   * from the same array. With zero transitions and zero actions it returns i + 5.
   */
  public int expand(double[] data, int i) {
    int j;
    id = (int)data[i++];
    fsmId = (int)data[i++];
    unused = (int)data[i++];
    nTransitions = (int)data[i++];
    nActions = (int)data[i++];
    transitions = new Vector();
    for (j = 0; j < nTransitions; j++) {
      FsmTransition transition = new FsmTransition(j);
      i = transition.expand(data, i);
      transitions.add(transition);
    }
    actions = new Vector();
    for (j = 0; j < nActions; j++) {
      FsmAction action = new FsmAction(j);
      i = action.expand(data, i);
      actions.add(action);
    }
    // A positive fsmId loads the nested machine from the server under the key "Fsm : Data : " +
    // fsmId, one nesting level deeper than this state.
    if (fsmId > 0) {
      stateFsm = new FsmEmulator(nestedFsmLevel + 1);
      try {
	double[] fsmdata = (double[])FsmEmulator.serverInterface.getFsmData("Fsm : Data : " + 
							fsmId);
        stateFsm.expand(fsmdata, 0);
      } catch(Exception e) {
        // the nested fsm is kept even if its data could not be loaded
      }
    }
   
    return i;
  }

  /**
   * Acts only when a nested machine name is set. The named machine is read into a temporary
   * emulator and copied into a fresh one one level deeper. After that, every transition and action
   * is expanded from the same parser. Any exception is printed and the remaining steps are
   * skipped.
   */
  public void expand(XmlParser parser) {
    if (nestedFsmName != null &&
	nestedFsmName.trim() != null) {
      try {
	FsmEmulator fsmData = new FsmEmulator();
	fsmData.init();
	parser.read(nestedFsmName, fsmData);
	stateFsm = new FsmEmulator(nestedFsmLevel + 1);
	stateFsm.init();
	stateFsm.copy(fsmData);
	for (int i = 0; i < nTransitions; i++) {
	  FsmTransition tran = (FsmTransition)transitions.get(i);
	  tran.expand(parser);
	}
	for (int i = 0; i < nActions; i++) {
	  FsmAction action = (FsmAction)actions.get(i);
	  action.expand(parser);
	}
	} catch (Exception exp) {
	exp.printStackTrace();
      }
    }
  }

  /**
   * Writes the same layout that expand(double[], int) reads. The array is sized by getLength, so
   * each child's compress must return exactly its getLength values or the copy runs past the end
   * or leaves a gap.
   */
  public double[] compress() {
    int i = 0, j = 0;

    double[] data = new double[getLength()];
    data[i++] = (double)id;
    data[i++] = (double)fsmId;
    data[i++] = (double)unused;
    data[i++] = (double)nTransitions;
    data[i++] = (double)nActions;
    double[] subdata;
    for (j = 0; j < nTransitions; j++) {
      subdata = ((FsmTransition)transitions.get(j)).compress();
      for (int k = 0; k < subdata.length; k++)
        data[i++] = subdata[k];
    }
    for (j = 0; j < nActions; j++) {
      subdata = ((FsmAction)actions.get(j)).compress();
      for (int k = 0; k < subdata.length; k++)
        data[i++] = subdata[k];
    }
    return data;
  }

  public int getLength() {
    // Five header values: id, fsmId, unused, nTransitions, nActions.
    int i = 5;

    for (int j = 0; j < nTransitions; j++)
      i += ((FsmTransition)transitions.get(j)).getLength();
    for (int j = 0; j < nActions; j++)
      i += ((FsmAction)actions.get(j)).getLength();
    return i;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getNtransitions() {
    return nTransitions;
  }

  public FsmTransition getTransition(int i) {
    // The index wraps modulo the count, so i = 5 with 3 transitions returns transition 2; a count
    // of zero throws ArithmeticException.
    return (FsmTransition)transitions.get(i % nTransitions);
  }

  public int getNactions() {
    return nActions;
  }

  public FsmAction getAction(int i) {
    // Same wrap-around as getTransition: the index is taken modulo nActions.
    return (FsmAction)actions.get(i % nActions);
  }

  public FsmEmulator getFsm() {
    return stateFsm;
  }

  public void setNestedFsm(FsmEmulator fsm) {
    stateFsm = fsm;
  }

  public int getFsmId() {
    return fsmId;
  }

  public void setFsm(int id) {
    fsmId = id;
  }

  public int getIndex() {
    return stateIndex;
  }

  public void setIndex(int index) {
    stateIndex = index;
  }

  /**
   * Appends the nested machine's name when there is one; otherwise appends a custom name only when
   * it differs from the default. For example, index 2 with name "Heat" gives "State 3 : Heat".
   */
  public String toString() {
    String returnString = "State " + (stateIndex + 1);
    if (stateFsm != null) {
      returnString = returnString.concat(" : " + stateFsm.getName());
    } else {
      if (name != null && !name.trim().equals(returnString.trim())) {
        returnString = returnString.concat(" : " + name);
      }
    }

    return returnString;
  }

  public void setData (FsmDeviceInterface fsmDeviceInterface,
		       double[] data) {
    this.fsmDeviceInterface = fsmDeviceInterface;
    scratchData = data;
  }

  public void setHeader (FsmEmulator header) {
    this.header = header;
  }

  /**
   * Stops the nested machine first, then each action's thread; the actions vector must already
   * exist.
   */
  public void stopFsm (boolean clearActions) {
    int i;

    if (stateFsm != null) stateFsm.stopFsm(clearActions);
    int size = actions.size();
    for (i = 0; i < size; i++) {
      ((FsmAction)actions.get(i)).stopThread();
    }
  }

  /**
   * Records whether the last execute ended in a transition back to this same state; it gates the
   * entry actions on the next call.
   */
  private transient boolean isSelfTransition = false;

  /**
   * Returns the next state index. When not looping and a nested machine exists, all of this
   * state's own loops are skipped and the nested machine's result is returned. Otherwise three
   * phases run in order. Entry actions (type 1) run only if isAlwaysUnlocked is set or the
   * previous call was a self transition. Stay actions (type 2) run on every call. Transitions are
   * then tested in order until one fires. Each action that fires sends a one-element array to the
   * device interface, tagged by getTypes(14, ...).
   */
  public int execute(boolean keepLooping, 
		     boolean isAlwaysUnlocked, int stateOffset, 
		     int nStates, int stateIndex) 
  {
    int i = 0;

    boolean doInternalFsm = !keepLooping && stateFsm != null;
    
    // execute the entry actions ...

    for (i = 0; !doInternalFsm && 
		(isAlwaysUnlocked || isSelfTransition) && 
		i < nActions; i++) {
      boolean executeEntry = ((FsmAction)actions.get(i)).execute(1);
      if (executeEntry) {
	try {
          int[] types = FsmDefinitions.getTypes(14, 
						stateIndex, 
						nestedFsmLevel, stateOffset, 
						i, 0, 0);
	  if (fsmDeviceInterface != null) {
	    fsmDeviceInterface.transmitUserData(types, 0, 
						new double[1]);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
      }
    }
    
    // execute the stay actions ...

    for (i = 0; !doInternalFsm && i < nActions; i++) {
      boolean executeStay = ((FsmAction)actions.get(i)).execute(2);
      if (executeStay) {
	try {
          int[] types = FsmDefinitions.getTypes(14, 
						stateIndex, 
						nestedFsmLevel, stateOffset, 
						i, 0, 0);
	  if (fsmDeviceInterface != null) {
	    fsmDeviceInterface.transmitUserData(types, stateIndex, 
						new double[1]);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
      }
    }
    
    // execute the exit actions and find the transition

    boolean foundTransition = false;
    // If no transition fires, the result stays at stateOffset, so the state repeats.
    int targetState = stateOffset;

    for (i = 0; !doInternalFsm && !foundTransition && i < nTransitions; i++) {
      // The first transition whose conditions hold wins, and only then are the exit actions (type
      // 3) run.
      foundTransition = ((FsmTransition)transitions.get(i)).execute(2);
      targetState = foundTransition ? 
		    getNextState(i, stateOffset, nStates) : stateOffset;
      for (int j = 0; foundTransition && j < nActions; j++) {
	boolean executeExit = ((FsmAction)actions.get(j)).execute(3);
	if (executeExit) {
          try {
	    int[] types = FsmDefinitions.getTypes(14,
						  stateIndex, 
						  nestedFsmLevel, stateOffset, 
						  j, 0, 0);
	    if (fsmDeviceInterface != null) {
	      fsmDeviceInterface.transmitUserData(types, 0, 
						  new double[1]);
	    }
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	}
      }
    }
    
    // This also counts as a self transition when getNextState fell back to the current state
    // because the target was out of range.
    isSelfTransition = foundTransition && (targetState == stateOffset);

    return doInternalFsm ?  
    	   stateFsm.executeState(header, this, stateOffset, nStates) :
	   targetState;
  }

  /**
   * A negative target n reads scratchData[(-n - 1) % length]: -1 reads index 0, and -3 with a
   * two-entry table also reads index 0. Any result outside 0 to numStates - 1 becomes
   * currentState.
   */
  private int getNextState(int translationIndex, int currentState, 
			   int numStates)
  {
    int newState = 0, index = 0;

    newState = ((FsmTransition)transitions.get(translationIndex)).getNextState();
    // a negative next state selects an entry of the scratch data
    if (newState < 0 && scratchData != null && scratchData.length > 0) {
      index = (-newState - 1) % scratchData.length;
      newState = (int)scratchData[index];
    }
    if (newState < 0 || newState >= numStates)
      newState = currentState;

    return newState;
  }

  /**
   * Resets the state to exactly one default transition and one default action.
   */
  public void init() {
    delete();
    addTransitions(1);
    addActions(1);
  }

  public void delete() {
    deleteTransitions(null);
    deleteActions(null);
    transitions = null;
    actions = null;
  }

  /**
   * Copies fsmId and deep copies the transitions and actions. The name, index, nesting level and
   * nested machine reference are left unchanged.
   */
  public void copy(FsmState state) {
    delete();
    fsmId = state.getFsmId();
    nTransitions = state.getNtransitions();
    nActions = state.getNactions();
    transitions = new Vector();
    int i;
    for (i = 0; i < nTransitions; i++) {
      FsmTransition transition = new FsmTransition(i);
      transition.copy(state.getTransition(i));
      transitions.add(transition);
    }
    actions = new Vector();
    for (i = 0; i < nActions; i++) {
      FsmAction action = new FsmAction(i);
      action.copy(state.getAction(i));
      actions.add(action);
    }
  }

  /**
   * New transitions are numbered on from the current count; a non-positive inc does nothing.
   */
  public void addTransitions(int inc) {
    int j;

    if (inc <= 0) return;

    if (transitions == null) {
      transitions = new Vector();
    }
    for (j = 0; j < inc; j++) {
      FsmTransition transition = new FsmTransition(j + nTransitions);
      transition.init();
      transitions.add(transition);
    }
    nTransitions += inc;
  }

  /**
   * The list must be in ascending order. Each removal shifts later elements left by one, hence
   * list[i] - i: for {1, 3} it removes element 1, then element 2, which was originally element 3.
   * Afterwards the survivors are renumbered from 0. A null list removes all transitions.
   */
  public void deleteTransitions(int[] list) {
    int i;

    if (list == null) {
      list = new int[nTransitions];
      for (i = 0; i < nTransitions; i++) list[i] = i;
    }
    for (i = 0; i < list.length; i++) {
      FsmTransition transition = 
	(FsmTransition)transitions.get(list[i] - i);
      transitions.remove(transition);
      transition.delete();
      transition = null;
    }
    nTransitions = nTransitions - list.length;
    for (i = 0; i < nTransitions; i++) {
      FsmTransition transition = 
	(FsmTransition)transitions.get(i);
      transition.setIndex(i);
    }
  }
  
  public void addActions(int inc) {
    int j;

    if (inc <= 0) return;

    if (actions == null) {
      actions = new Vector();
    }
    for (j = 0; j < inc; j++) {
      FsmAction action = new FsmAction(j + nActions);
      action.init();
      actions.add(action);
    }
    nActions += inc;
  }

  /**
   * Same ascending-list removal and renumbering as deleteTransitions, applied to the actions.
   */
  public void deleteActions(int[] list) {
    int i;

    if (list == null) {
      list = new int[nActions];
      for (i = 0; i < nActions; i++) list[i] = i;
    }
    for (i = 0; i < list.length; i++) {
      FsmAction action = (FsmAction)actions.get(list[i] - i);
      actions.remove(action);
      action.delete();
      action = null;
    }
    nActions = nActions - list.length;
    for (i = 0; i < nActions; i++) {
      FsmAction action = (FsmAction)actions.get(i);
      action.setIndex(i);
    }
  }

 }
