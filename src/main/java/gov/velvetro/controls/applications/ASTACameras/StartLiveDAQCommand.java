/*
 * Starts live acquisition. The tool state is marked as requesting and the camera station reader is
 * stopped. The region, binning and fit/histogram windows are written to the front end, the state
 * is marked pending, then the live image reader starts and the station reader is restarted.
 * setFrequency and setSize must be called before doCall, because both values feed the front-end
 * setup and the live reader.
 */
package gov.velvetro.controls.applications.ASTACameras;

class StartLiveDAQCommand extends FrontEndCallable {
    public StartLiveDAQCommand(FrontEndController fec) {
        super(fec);
    }
	@Override
	public Integer doCall() throws Exception {
        ImageToolState ts = ImageToolState.getInstance();
        ts.setDAQ(ImageToolState.DAQState.LIVE_REQUESTING);
        // With no region of interest, the whole frame is used: from 0,0 to the last maximum X and
        // Y the station reader reported. With a region, the end corner is its origin plus its
        // size; for example, x 100 and width 50 give an end x of 150.
        RegionOfInterest roi = _getFECtrl().getROI();
        CameraStationReader cs = CameraStationReader.getInstance();
        cs.stop();
        _setupFE(_frequency.getAcqFrequency(),
                 roi == null ? 0 : roi.getX(), 
                 roi == null ? 0 : roi.getY(),
                 roi == null ? cs.getLastMaxX().intValue() : roi.getX()+roi.getWidth(),
                 roi == null ? cs.getLastMaxY().intValue() : roi.getY()+roi.getHeight(),
                 _size,
                 cs.getLastBinningX().intValue(),
                 cs.getLastBinningY().intValue());
        // Set only after every front-end write succeeds. If any _doSet throws, the state stays
        // LIVE_REQUESTING and the station reader stays stopped.
        ts.setDAQ(ImageToolState.DAQState.LIVE_PENDING);
        LiveImageReader.getInstance().start(_frequency.getFrequency(),
                                            _size);
        cs.start();
        return 0;
	}
    public void setFrequency(TransferFrequency frequency) {
        _frequency = frequency;
    }
    public void setSize(int size) {
        _size = size;
    }

    /**
     * Coordinates arrive in unbinned pixels and are divided by the binning factors with integer
     * division, so begx 101 with binx 2 gives 50. The same window is written to the live, fit and
     * histogram bounds. A binning factor of zero throws ArithmeticException.
     */
    public void _setupFE(double period,
                         int begx, 
                         int begy,
                         int endx, 
                         int endy,
                         int size,
                         int binx,
                         int biny) throws Exception {
        _doSet("PIXEL_MODE", "Mono8");
        _doSet("PERIOD", period);
        _doSet("BINX", binx);
        _doSet("BINY", biny);
        _doSet("LIVE_BEGX", begx/binx);
        _doSet("LIVE_BEGY", begy/biny);
        _doSet("LIVE_ENDX", endx/binx);
        _doSet("LIVE_ENDY", endy/biny);
        _doSet("AUTO_SIZE", size);
        _doSet("FIT_CONTROL", -1);
        _doSet("FIT_BEGX", begx/binx);
        _doSet("HIST_BEGX", begx/binx);
        _doSet("FIT_ENDX", endx/binx);
        _doSet("HIST_ENDX", endx/binx);
        _doSet("FIT_BEGY", begy/biny);
        _doSet("HIST_BEGY", begy/biny);
        _doSet("FIT_ENDY", endy/biny);
        _doSet("HIST_ENDY", endy/biny);
        _doSet("LIVE_DESTINATION", "Memory On");
        _doSet("SNAPSHOTS", -1);
    }
    ////////////
    // FIELDS //
    ////////////
    private TransferFrequency _frequency;
    private int _size;
}
