/*
 * Singleton reader that subscribes to three front-end devices (the raw camera selection, the
 * camera list and the camera status list) and passes each change on to registered
 * ICameraListObserver instances. Incoming data goes to a single-thread executor, so observers are
 * called off the caller's thread and one at a time, in arrival order.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraListReader extends FrontEndReader {
	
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
			// A null request or null data returns -1 and notifies no one. A TimedError goes to
			// cameraListError with its error number, and any other data goes to cameraListUpdate.
			if (_request == null || _data == null) return -1;
			for (ICameraListObserver obs : _observers)
			{
				if (_data instanceof TimedError)
					obs.cameraListError(_request, ((TimedError) _data).getErrorNumber(), _data.toString());
				else obs.cameraListUpdate(getFrontEnd(), _request, _data);
			}
			return 0;
		}
	}
	
	private static CameraListReader instance = null;
	
	public void attach(ICameraListObserver observer)
	{
		_observers.add(observer);
	}

	List<ICameraListObserver> _observers = new ArrayList<ICameraListObserver>();
    ExecutorService _executor = Executors.newSingleThreadExecutor();

	private ReadingJob _readingJob;

	private CameraListReader() {}
	
	@Override
	public void dataChanged(String request, TimedNumber data)
	{
		_executor.submit(new DataChangedWorker(request, data));
	}
	
	public static CameraListReader getInstance()
	{
		// The instance is created on the first call.
		if (null == instance) instance = new CameraListReader();
		return instance;
	}
	
	public void start()
	{
		// Calling start again disposes the running job before subscribing anew.
		if (_readingJob != null) stop();
		
		_readingJob = DIODMQ.readDevice(
				new String[]{
						getFrontEnd().getDevice("CAMERA", "RAW"),
						getFrontEnd().getListDevice(),
						getFrontEnd().getCameraStatusListDevice()
				}, this);
	}
	
	public void stop()
	{
		if (_readingJob == null) return;
		_readingJob.dispose();
	}
}
