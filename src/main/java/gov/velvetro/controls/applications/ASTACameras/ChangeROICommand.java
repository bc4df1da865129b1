/*
 * Pushes the current region of interest to the camera front end while a live acquisition is
 * active, or the full camera extent when no region is set. doCall checks the acquisition state and
 * works out begin and end corners. _setupFE then writes those corners to the live, PNG, fit and
 * histogram settings between two snapshot-count writes.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class ChangeROICommand extends FrontEndCallable
{	
	public ChangeROICommand(FrontEndController feCtrl)
	{
		super(feCtrl);
	}
	
	public Integer doCall() throws Exception
	{
		ImageToolState s = ImageToolState.getInstance();
		// Returns 0 without writing anything unless the acquisition state is one of the three live
		// states.
		if ( !s.getDAQ().equals(ImageToolState.DAQState.LIVE_READOUT) && !s.getDAQ().equals(ImageToolState.DAQState.LIVE_PENDING) && !s.getDAQ().equals(ImageToolState.DAQState.LIVE_REQUESTING) ) return 0;
		
		RegionOfInterest roi = _getFECtrl().getROI();
		CameraStationReader r = CameraStationReader.getInstance();
		
		// Each end corner is origin plus size, e.g. x=10 with width 100 gives endX 110; with no
		// region the last maxima read by the camera station reader are used.
		_setupFE(
			/*beginX*/roi==null ? 0 : roi.getX(), 
			/*beginY*/roi==null ? 0 : roi.getY(), 
			/*endX*/roi==null ? r.getLastMaxX().intValue() : roi.getX()+roi.getWidth(),
			/*endY*/roi==null ? r.getLastMaxY().intValue() : roi.getY()+roi.getHeight());
		
		return 0;
	}

	/**
	 * SNAPSHOTS is set to 0 before the region writes and to -1 after them. Each coordinate goes to
	 * both image outputs and to both analysis ranges, so all four always share one region.
	 */
	public void _setupFE(int begX, int begY, int endX, int endY) throws Exception
	{	
		//
		//	Snapshot buffer
		//
		
		_doSet("SNAPSHOTS", 0);
		
		//
		//	Front-end image region configuration
		//
		
		_doSet("LIVE_BEGX", begX);
		_doSet("PNG_BEGX", begX);
		
		_doSet("LIVE_BEGY", begY);
		_doSet("PNG_BEGY", begY);
		
		_doSet("LIVE_ENDX", endX); 
		_doSet("PNG_ENDX", endX); 
		
		_doSet("LIVE_ENDY", endY);
		_doSet("PNG_ENDY", endY);
				
		//
		//	Analysis configuration
		//

		_doSet("FIT_BEGX", begX);
		_doSet("HIST_BEGX", begX);
		
		_doSet("FIT_ENDX", endX);
		_doSet("HIST_ENDX", endX);
		
		_doSet("FIT_BEGY", begY);
		_doSet("HIST_BEGY", begY);
		
		_doSet("FIT_ENDY", endY);
		_doSet("HIST_ENDY", endY);
		
		//
		//	Snapshot buffer
		//
		
		_doSet("SNAPSHOTS", -1);

	}
}
