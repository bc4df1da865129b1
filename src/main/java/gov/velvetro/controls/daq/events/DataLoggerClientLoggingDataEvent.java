/*
 * Marks a "client" event as repetitive. Adding or removing an observer does nothing here, so no
 * observer is ever registered.
 */
package gov.velvetro.controls.daq.events;

public class DataLoggerClientLoggingDataEvent extends DataEvent {
  private static final long serialVersionUID = 1L;

  public DataLoggerClientLoggingDataEvent() {
    super("client");
    repetitive = true;
  }

  public String toString() {
    return "DataLoggerClientLoggingDataEvent";
  }

  public void addObserver(DataEventObserver observer) {
  }

  public void deleteObserver(DataEventObserver observer) {
  }
}
