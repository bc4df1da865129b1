package gov.velvetro.controls.daq.items;

public class SnapRequest {
}
