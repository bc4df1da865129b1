package gov.velvetro.controls.daq.events;

public class SavedDataEvent extends DataEvent {
 public void addObserver(DataEventObserver o) {}
 public void deleteObserver(DataEventObserver o) {}
}
