package gov.velvetro.controls.daq.snap;

public class PlotClassCode {
}
