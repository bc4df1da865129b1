package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedBinary;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Performs continuous reading of the live image.
 */
public class LiveImageReader extends FrontEndReader {

	/**
	 * Callback class.
	 */
	private class DataChangedWorker implements Callable<Integer> {

		/**
		 * The request and data are captured at callback time, because the worker runs later on the
		 * executor thread.
		 */
		String _request;
		TimedNumber _data;

		/**
		 * C'tor.
		 * 
		 * @param qualifiedRequest the qualified name of the device.
		 * @param data the new data.
		 */
		DataChangedWorker(String qualifiedRequest, TimedNumber data) {
			_request = qualifiedRequest;
			_data = data;
		}

		@Override
		public Integer call() throws Exception {

			// Returns -1 for an incomplete event and 0 in every other case.
			if (_request == null || _data == null)
				return -1;

			// If the DAQ is in the process of shutting down, ignore events like this
			if (ImageToolState.getInstance().getDAQ().equals(ImageToolState.DAQState.LIVE_STOPPING))
				return 0;

			// Force a state change to live readout.
			try {
				// Any event that reaches this point, including an error reading, moves the DAQ
				// state to live readout.
				ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.LIVE_READOUT);
				FrontEnd fe = getFrontEnd();

				// Special case: if the reading resulted in an error, notify the observers
				// Note that a MOOC_TIMEOUT error (-107) should be ignored
				if (_data instanceof TimedError) {
					// A timeout is only logged. No observer is notified and the method returns 0.
					if (((TimedError) _data).getErrorNumber() == -107) {
						System.out.println("LiveImageReader: Ignoring MOOC_TIMEOUT.");
					} else {
						System.out.println(_data.stringValue());
						throw new Exception(_data.toString());
					}
				}

				// Image update
				else if (_request.equals(fe.getDevice("LIVE_JPEG", _size, "RAW", "P," + _frequency))
						&& _data instanceof TimedBinary) {

					TimeStampedBufferedImage tsbi = TimeStampedBufferedImage.createFrom((TimedBinary) _data);

					// Exit if we were unable to construct a valid image
					if (tsbi == null || tsbi.getImage() == null)
						return 0;

					// Notify the observers
					for (ILiveImageObserver obs : observers)
						obs.liveImageUpdate(fe, tsbi);
				}

				// Histogram update
				else if (_request.equals(fe.getDevice("LIVE_X_HISTOGRAM"))
						|| _request.equals(fe.getDevice("LIVE_Y_HISTOGRAM"))) {

					// Notify the observers
					for (ILiveImageObserver obs : observers)
						obs.liveHistogramUpdate(fe, _request, (TimedDoubleArray) _data);
				}

				// Parameter update (size/quality/scale)
				else if (_request.equals(fe.getDevice("LIVE_SIZE")) || _request.equals(fe.getDevice("LIVE_QUALITY"))
						|| _request.equals(fe.getDevice("LIVE_SCALE"))) {

					// Notify the observers
					for (ILiveImageObserver obs : observers)
						obs.liveParameterUpdate(fe, _request, (TimedDouble) _data);
				}

				// Image analysis update
				else if (_request.equals(fe.getDevice("LIVE_ANALYSIS_X_FIT"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_Y_FIT"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_X_AMP"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_Y_AMP"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_X_MEAN"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_X_OFFSET"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_Y_OFFSET"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_Y_MEAN"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_X_SIGMA"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_Y_SIGMA"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_X_RMS"))
						|| _request.equals(fe.getDevice("LIVE_ANALYSIS_Y_RMS"))) {

					// Notify the observers
					for (ILiveImageObserver obs : observers)
						obs.liveAnalysisUpdate(fe, _request, _data);
				} else {
					System.out.println(_request + " returned a " + _data.getClass().getName());
				}
			} catch (ChecksumException x) {
				// A checksum failure is reported to observers with code -2.
				for (ILiveImageObserver obs : observers)
					obs.liveImageError(getFrontEnd(), _request, -2, "Bad Checksum");
			} catch (Exception e) {
				e.printStackTrace();

				// Notify the observers
				for (ILiveImageObserver obs : observers)
					obs.liveImageError(getFrontEnd(), _request,
							_data instanceof TimedError ? ((TimedError) _data).getErrorNumber() : -1, e.toString());
			}

			return 0;
		}
	}

	private static LiveImageReader instance = null;

	private ReadingJob readingJob = null;

	List<ILiveImageObserver> observers = new ArrayList<ILiveImageObserver>();

	private String _frequency;

	private int _size;

	ExecutorService _executor;

	public void attach(ILiveImageObserver observer) {
		observers.add(observer);
	}

	@Override
	public void dataChanged(String qualifiedRequest, TimedNumber data) {

		// A single-thread executor handles events one at a time, in the order submitted. Observer
		// callbacks therefore run on that thread, not on the caller's thread.
		_executor.submit(new DataChangedWorker(qualifiedRequest, data));

	}

	static public LiveImageReader getInstance() {
		// Created lazily on the first call. The public constructor still allows separate
		// instances, as main uses.
		if (instance == null)
			instance = new LiveImageReader();
		return instance;
	}

	public LiveImageReader() {
		_executor = Executors.newSingleThreadExecutor();
	}

	public void start() {
		// Defaults to a frequency of "1H" and an image size of 32000.
		start("1H", 32000);
	}

	public void start(String frequency, int imageSize) {

		// Stop any previous reading job before creating a new one
		if (readingJob != null)
			stop();

		// Saved so that workers can rebuild the exact image device string for matching.
		_frequency = frequency;
		_size = imageSize;
		FrontEnd fe = getFrontEnd();

		// One job subscribes to the image, histogram, parameter and analysis devices, and every
		// reading arrives through dataChanged.
		readingJob = DIODMQ
				.readDevice(
						new String[] { fe.getDevice("LIVE_JPEG", imageSize, "RAW", "P," + frequency),
								fe.getDevice("LIVE_X_HISTOGRAM"), fe.getDevice("LIVE_Y_HISTOGRAM"),
								fe.getDevice("LIVE_SIZE"), fe.getDevice("LIVE_SCALE"), fe.getDevice("LIVE_QUALITY"),
								fe.getDevice("LIVE_ANALYSIS_X_FIT"), fe.getDevice("LIVE_ANALYSIS_X_AMP"),
								fe.getDevice("LIVE_ANALYSIS_X_MEAN"), fe.getDevice("LIVE_ANALYSIS_X_OFFSET"),
								fe.getDevice("LIVE_ANALYSIS_X_SIGMA"), fe.getDevice("LIVE_ANALYSIS_X_RMS"),
								fe.getDevice("LIVE_ANALYSIS_Y_FIT"), fe.getDevice("LIVE_ANALYSIS_Y_AMP"),
								fe.getDevice("LIVE_ANALYSIS_Y_MEAN"), fe.getDevice("LIVE_ANALYSIS_Y_OFFSET"),
								fe.getDevice("LIVE_ANALYSIS_Y_SIGMA"), fe.getDevice("LIVE_ANALYSIS_Y_RMS") }, this);

	}

	public void stop() {
		if (readingJob == null)
			return;
		readingJob.dispose();
	}

	public static void main(String[] args) {

		// Create an instance of the LiveImageTest class and start reading the
		// live image at the default rate
		LiveImageReader reader = new LiveImageReader();
		reader.attach(new LiveImageTest());
		try {
			reader.start();

			// Sleep for 10 seconds and then stop
			Thread.sleep(10000);
			reader.stop();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
