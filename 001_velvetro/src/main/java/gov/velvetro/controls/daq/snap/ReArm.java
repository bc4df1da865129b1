package gov.velvetro.controls.daq.snap;

public class ReArm {
}
