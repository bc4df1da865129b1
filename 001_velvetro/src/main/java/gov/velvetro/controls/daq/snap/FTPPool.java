package gov.velvetro.controls.daq.snap;

public class FTPPool {
}
