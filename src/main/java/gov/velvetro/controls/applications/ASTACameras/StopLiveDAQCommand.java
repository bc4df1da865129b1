package gov.velvetro.controls.applications.ASTACameras;

class StopLiveDAQCommand extends FrontEndCallable {
    public StopLiveDAQCommand(FrontEndController fec) {
        super(fec);
    }
	@Override
	public Integer doCall() throws Exception {
        ImageToolState ts = ImageToolState.getInstance();
        // The live reader is stopped before the front end, and the state reaches idle only if both
        // front-end settings succeed; otherwise it stays at stopping.
        ts.setDAQ(ImageToolState.DAQState.LIVE_STOPPING);
        LiveImageReader.getInstance().stop();
        _stopFE();
        ts.setDAQ(ImageToolState.DAQState.IDLE);
        return 0;
	}
    /**
     * Stop the live acquisition on the front end
     *
     * @exception Exception if unable to set the new values
     */
    private void _stopFE() throws Exception {
        _doSet("SNAPSHOTS", 0);
        _doSet("LIVE_DESTINATION", "Off");
    }
}
