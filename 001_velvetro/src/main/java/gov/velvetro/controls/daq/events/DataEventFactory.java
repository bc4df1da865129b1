package gov.velvetro.controls.daq.events;

public class DataEventFactory {
}
