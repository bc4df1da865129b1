/*
 * Models one transition: a target state guarded by a set of conditions. Its flat layout is id,
 * nextState, then the conditions' own values. expand reads this layout, and compress writes it
 * back into an array sized by getLength. execute simply reports whether the conditions hold for
 * the given action type.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;

public class FsmTransition implements Serializable {
							/* Transients are not included
								 in serialization */ 
  private transient int id = 0;
  private transient int transitionIndex = 0;
  private transient String name = null;
  /**
   * Zero-based target state. A negative value is resolved by the owning state through its scratch
   * data.
   */
  private int nextState = 0;
  private FsmMultipleConditions multipleConditions = null;

  public FsmTransition() {}

  public FsmTransition(int index) {
    transitionIndex = index;
    name = new String("Transition " + (transitionIndex + 1));
  }

  /**
   * Returns the position just after the last value the conditions consumed.
   */
  public int expand(double[] data, int i) {
    id = (int)data[i++];
    nextState = (int)data[i++];
    multipleConditions = new FsmMultipleConditions(transitionIndex);
    i = multipleConditions.expand(data, i);
    return i;
  }

  public void expand(XmlParser parser) {
    multipleConditions.expand(parser);
  }

  public double[] compress() {
    int i = 0;

    double[] data = new double[getLength()];
    data[i++] = (double)id;
    data[i++] = (double)nextState;
    double[] subdata;
    subdata = multipleConditions.compress();
    for (int k = 0; k < subdata.length; k++)
      data[i++] = subdata[k];
    return data;
  }

  public int getLength() {
    // Two values for id and nextState, plus the conditions' length.
    int i = 2;

    i += multipleConditions.getLength();
    return i;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getNextState() {
    return nextState;
  }

  public FsmMultipleConditions getMultipleConditions() {
    return multipleConditions;
  }

  public int getIndex() {
    return transitionIndex;
  }

  public void setIndex(int index) {
    transitionIndex = index;
  }

  public void setNextState(int newState) {
    nextState = newState;
  }

  public String toString() {
    // One-based target; for example, "Transition 1 To State 3" when nextState is 2.
    return new String(name + " To State " + (nextState + 1));
  }

  public boolean execute(int actionType) {
    return multipleConditions.execute(actionType);
  }

  public void init() {
    delete();
    multipleConditions = new FsmMultipleConditions(transitionIndex);
    multipleConditions.init();
  }

  public void delete() {
    if (multipleConditions != null) multipleConditions.delete();
    multipleConditions = null;
  }

  /**
   * The transition keeps its own index and name; the conditions are rebuilt under this
   * transition's index.
   */
  public void copy(FsmTransition transition) {
    delete();
    nextState = transition.getNextState();
    multipleConditions = new FsmMultipleConditions(transitionIndex);
    multipleConditions.copy(transition.getMultipleConditions());
  }
}
