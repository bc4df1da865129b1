/*
 * Singleton reader that subscribes to twelve front-end devices for the current camera station. It
 * caches the latest binning, maximum size, camera id, shutter, gain and pixel mode, and passes
 * every reading on to ICameraStationObserver instances. dataChanged queues each reading on a
 * single-thread executor, so readings are handled one at a time in order, and the cache is updated
 * before observers hear of the same reading. The getLast methods give other code access to the
 * cache, with defaults where no reading has arrived yet.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraStationReader extends FrontEndReader {
	
	private class DataChangedWorker implements Callable<Integer>
	{
		String _request;
		TimedNumber _data;
		
		DataChangedWorker(String request, TimedNumber data)
		{
			_request = request;
			_data = data;
		}
		
		public Integer call() throws Exception
		{
			if (_request == null || _data == null) return -1;
			// Errors reach camStationError only; they neither touch the cache nor call
			// camStationUpdate.
			if (_data instanceof TimedError)
			{
				for (ICameraStationObserver obs : _observers)
					obs.camStationError(_request, ((TimedError) _data).getErrorNumber(), _data.toString());
				return 0;
			}
			FrontEnd fe = getFrontEnd();
			// Devices not matched here, such as IPADDR, TRIGGER_MODE, BACKGROUND_IMAGE and
			// FRAMES_COMPLETE, are not cached but still reach the observers below.
			if (_request.equals(fe.getDevice("BINX")))
				CameraStationReader.this._binX = (TimedDouble) _data;
			else if(_request.equals(fe.getDevice("BINY")))
				CameraStationReader.this._binY = (TimedDouble) _data;
			else if(_request.equals(fe.getDevice("MAX_X")))
				CameraStationReader.this._maxX = (TimedDouble) _data;
			else if(_request.equals(fe.getDevice("MAX_Y")))
				CameraStationReader.this._maxY = (TimedDouble) _data;
			else if (_request.equals(fe.getDevice("CAMERA", "RAW")))
				CameraStationReader.this._camID = (TimedInteger) _data;
			else if (_request.equals(fe.getDevice("SHUTTER")))
				CameraStationReader.this._shutter = _data;
			else if (_request.equals(fe.getDevice("GAIN")))
				CameraStationReader.this._gain = _data;
			else if (_request.equals(fe.getDevice("PIXEL_MODE")))
				CameraStationReader.this._pixelFormat = _data;
			for (ICameraStationObserver obs : _observers) 
				obs.camStationUpdate(getFrontEnd(), _request, _data);
			return 0;
		}
	}
	
	
	private ReadingJob readingJob = null;
	private TimedDouble _binX = null, _binY = null;
	private TimedInteger _camID;
	private TimedNumber _gain;
	private static CameraStationReader instance = null;
	private TimedDouble _maxX = null, _maxY = null;
	private ArrayList<ICameraStationObserver> _observers = new ArrayList<ICameraStationObserver>();
	private TimedNumber _pixelFormat;
	private TimedNumber _shutter;
    ExecutorService _executor = Executors.newSingleThreadExecutor();
	
	private CameraStationReader() {}
	
	public static CameraStationReader getInstance()
	{
		if (null == instance) instance = new CameraStationReader();
		return instance;
	}
	
	public void attach(ICameraStationObserver observer)
	{
		_observers.add(observer);
	}
	
	@Override
	public void dataChanged(String request, TimedNumber data)
	{
		_executor.submit(new DataChangedWorker(request, data));
	}
	
	public TimedNumber getLastGain()
	{
		return _gain;
	}
	
	public TimedDouble getLastBinningX()
	{
		// Without a reading, binning defaults to a factor of 1.0.
		return _binX == null ? new TimedDouble(1.0) : _binX;
	}
	
	public TimedDouble getLastBinningY()
	{
		return _binY == null ? new TimedDouble(1.0): _binY;
	}
	
	public TimedDouble getLastMaxX()
	{
		// Without a reading, the maximum defaults to 0.0.
		return _maxX == null ? new TimedDouble(0.0) : _maxX;
	}
	
	public TimedDouble getLastMaxY()
	{
		return _maxY == null ? new TimedDouble(0.0) : _maxY;
	}
	
	public double getLastMicronsPerPixel()
	{
		// Returns 0 until a camera id has arrived. After that, the scale comes from the station
		// that CameraStation.retrieveById looks up and caches.
		return _camID == null ? 0 : CameraStation.retrieveById(_camID.intValue()).getUmPerPx();
	}
	
	public TimedNumber getLastPixelFormat()
	{
		return _pixelFormat;
	}
	
	public TimedNumber getLastShutter()
	{
		return _shutter;
	}
	
	public void start()
	{
		// A second start disposes the running job before subscribing again.
		if (readingJob != null) stop();
		FrontEnd fe = getFrontEnd();
		readingJob = DIODMQ.readDevice(
				new String[]{
						fe.getDevice("CAMERA", "RAW"),
						fe.getDevice("GAIN"),
						fe.getDevice("PIXEL_MODE"),
						fe.getDevice("SHUTTER"),
						fe.getDevice("IPADDR"),
						fe.getDevice("MAX_X"),
						fe.getDevice("MAX_Y"),
						fe.getDevice("BINX"),
						fe.getDevice("BINY"),
						fe.getDevice("TRIGGER_MODE"),
						fe.getDevice("BACKGROUND_IMAGE"),
						fe.getDevice("FRAMES_COMPLETE")
				}, this);
	}
	
	public void stop()
	{
		// Returns at once if start was never called.
		if (readingJob == null) return;
		readingJob.dispose();
	}
	
	// TEST
	public static void main(String[] args)
	{
		// Gets the singleton without calling start, waits ten seconds, then stops.
		CameraStationReader reader = getInstance();
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		reader.stop();
	}
}
