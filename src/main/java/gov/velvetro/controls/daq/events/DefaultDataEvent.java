/*
 * Marks an event as repetitive through setRepetitive. Its observer methods are empty, so
 * registering an observer has no effect.
 */
package gov.velvetro.controls.daq.events;

public class DefaultDataEvent extends DataEvent {
  private static final long serialVersionUID = 1L;

  public DefaultDataEvent() {
    setRepetitive();
  }

  public String toString() {
    return "DefaultDataEvent";
  }

  public void addObserver(DataEventObserver observer) {
  }

  public void deleteObserver(DataEventObserver observer) {
  }
}
