/*
 * Turns image data into projection analyses and tells observers when results change. The
 * histograms come from one of two places: an ImageAnalysis of a stored image, or live X/Y
 * histograms pushed by a front end. Image, ROI, live-histogram and user-parameter events each
 * become a worker that runs on one single-thread executor, so workers run one at a time in
 * submission order. A synchronized counter lets the event callbacks hold at most three pending
 * workers and drops any update past that. Two Source flags pick which histograms and which
 * analysis objects the getters return.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActiveImageAnalysis implements 
	IActiveImageObserver, 
	ILiveImageObserver, 
	IActiveROIObserver 
{
	/**
	 * INTERNAL means the data or fit is computed here from a stored image. FRONTEND means it comes
	 * from values pushed by the front end.
	 */
	public static enum Source {
		INTERNAL,
		FRONTEND
	}

	/**
	 * A single worker thread, so no two workers touch the shared histogram and analysis fields at
	 * the same time.
	 */
	ExecutorService _executor;
	private ImageAnalysis _ia = null; //internal analysis of the current (non-live) image
	private ArrayList<IActiveImageAnalysisObserver> _observers = new ArrayList<IActiveImageAnalysisObserver>();
	private ProjectionAnalysis _iXPA = new ProjectionAnalysis(); //internal (recalculated) PA (used for fitting)
	private ProjectionAnalysis _iYPA = new ProjectionAnalysis();
	/**
	 * Taken from the latest active image and 0 until one arrives. While either is 0, live
	 * histograms are ignored.
	 */
	private int _maxX = 0;
	private int _maxY = 0;
	private OnlineProjectionAnalysis _oXPA = new OnlineProjectionAnalysis(); //camera's PA output
	private OnlineProjectionAnalysis _oYPA = new OnlineProjectionAnalysis(); //camera's PA output
	private double _pcc = 1.0;
	/**
	 * Counts workers that have been submitted but not yet finished. It goes up before each submit
	 * and down at the end of each worker.
	 */
	private int _queueLength = 0;
	private RegionOfInterest _roi;
	private Source _sourceAnalysis = Source.FRONTEND;
	private Source _sourceHist = Source.FRONTEND;
	/**
	 * Stores the new ROI, then re-runs analysis on whichever histogram source is active and
	 * notifies observers.
	 */
	private class ROIChangeAnalysisWorker implements Callable<Integer> {
		ActiveROI _aroi = null;
		ROIChangeAnalysisWorker(ActiveROI aroi) { _aroi = aroi; }
		public Integer call() throws Exception {
			_roi = _aroi.get();
			try {
				if(_sourceHist == Source.FRONTEND) {
					_analyzeX();
					_analyzeY();
				} else {
					_ia.setROI(_roi);
					_ia.analyze();
				}
				_notify();
			} catch(Exception x) {
				x.printStackTrace();
			}
			// Placed after the try/catch so the pending count still drops when the analysis throws
			// an Exception.
			_dequeue();
			return 0;
		}
	}
	/**
	 * A null image clears both live histograms. Otherwise a fresh ImageAnalysis of the image is
	 * run with the current ROI, and both sources switch to INTERNAL so the getters return its
	 * results.
	 */
	private class ImageChangeAnalysisWorker implements Callable<Integer> {
		ActiveImage _aimg = null;
		ImageChangeAnalysisWorker(ActiveImage aimg) {
			_aimg = aimg;
		}
		public Integer call() throws Exception {
			try {
				if(_aimg.getImage() == null) {
					_xHist = null;
					_yHist = null;
				} else {
					_ia = new ImageAnalysis(_aimg.getImage().getImage());
					_ia.setROI(_roi);
					_ia.analyze();
					_sourceHist = Source.INTERNAL;
					_sourceAnalysis = Source.INTERNAL;
				}
				_notify();
			} catch(Exception x) {
				x.printStackTrace();
			}
			_dequeue();
			return 0;
		}
	}
	/**
	 * The request name is compared with the front end's device names to tell X data from Y data;
	 * any other name only switches the source.
	 */
	private class LiveHistogramAnalysisWorker implements Callable<Integer> {
		String _request;
		TimedDoubleArray _data;
		FrontEnd _fe;
		LiveHistogramAnalysisWorker(FrontEnd fe,String request,TimedDoubleArray data) {
			_request = request;
			_data = data;
			_fe = fe;
		}
		public Integer call() throws Exception {
			try {
			if(_request.equals(_fe.getDevice("LIVE_X_HISTOGRAM"))) {
				// Normalises by the perpendicular extent: with an ROI height of 200, every X bin
				// is multiplied by 0.005.
				int span = _roi == null ? _maxY : _roi.getHeight();
				_xHist = _copyProjection(_data,1.0/span);
				_analyzeX();
			} else if (_request.equals(_fe.getDevice("LIVE_Y_HISTOGRAM"))) {
				int span = _roi == null ? _maxX : _roi.getWidth();
				_yHist = _copyProjection(_data,1.0/span);
				_analyzeY();
			}
			// Switching to FRONTEND also notifies observers, so no separate _notify call is
			// needed.
			selectSourceHistogram(Source.FRONTEND);
			} finally {
				_dequeue();
			}
			return 0;
		}
	}
	/**
	 * Re-runs the current analysis without new data, after a baseline or guess change.
	 */
	private class UserAnalysisWorker implements Callable<Integer> {
		public Integer call() throws Exception {
			try {
				if(_sourceHist == Source.FRONTEND) {
					_analyzeX();
					_analyzeY();
				} else {
					_ia.analyze();
				}
				_notify();
			} catch(Exception x) {
				x.printStackTrace();
			}
			_dequeue();
			return 0;
		}
	}
	/**
	 * Set only by the live worker, already rescaled, and cleared to null for an empty image. While
	 * null, _analyzeX and _analyzeY do nothing.
	 */
	double[] _xHist = null; //current internal x histogram (rescaled buffer)
	double[] _yHist = null;; //current internal y histogram
	

	public ActiveImageAnalysis() {
		_executor = Executors.newSingleThreadExecutor();
	}
	/**
	 * With capacity 3, this succeeds while fewer than three workers are pending, so a fourth
	 * simultaneous update is refused. It is synchronized so the check and the increment are one
	 * atomic step across callback threads.
	 */
	private synchronized boolean _tryEnqueue(int capacity) {
		if(_queueLength + 1 > capacity) return false;
		_queueLength++;
		return true;
	}
	/**
	 * No capacity check, so user parameter changes always get a worker.
	 */
	private synchronized void _enqueue() {
		_queueLength++;
	}
	private synchronized void _dequeue() {
		_queueLength--;
	}
	
	/**
	 * Image dimensions and pixel value are recorded before the live check, so later live
	 * histograms can be normalised.
	 */
	public void activeImageUpdate(ActiveImage aimg) {
		_maxX = aimg.getMaxX();
		_maxY = aimg.getMaxY();
		_pcc = aimg.getPixelCC();
		if(aimg.isLive()) return; //shouldnt be here
		//Internal analysis, internal histograms
		int CAPACITY = 3;
		if(!_tryEnqueue(CAPACITY)) return;
		_executor.submit(new ImageChangeAnalysisWorker(aimg));
	}
	public void activeROIUpdate(ActiveROI roi) {
		int CAPACITY = 3;
		if(!_tryEnqueue(CAPACITY)) return;
		_executor.submit(new ROIChangeAnalysisWorker(roi));
	}
	/**
	 * Loads the same histogram into both the online and the internal analysis. Limits come from
	 * the ROI's x range, or 0.._maxX-1 with no ROI. Only the internal one is fitted, and only when
	 * analysis is INTERNAL; the online one keeps the values pushed through liveAnalysisUpdate.
	 */
	private void _analyzeX() throws Exception {
		if(_xHist == null) return;
		_oXPA.load(_xHist);
		_iXPA.load(_xHist);
		if(_roi != null) {
			_oXPA.setLimits(_roi.getX(), (_roi.getX()+_roi.getWidth()));
			_iXPA.setLimits(_roi.getX(), (_roi.getX()+_roi.getWidth()));
		} else {
			_oXPA.setLimits(0, _maxX - 1);
			_iXPA.setLimits(0, _maxX - 1);
		}
		if(_sourceAnalysis == Source.INTERNAL) {
			_iXPA.analyze();
		}
	}
	private void _analyzeY() throws Exception {
		if(_yHist == null) return;
		_oYPA.load(_yHist);
		_iYPA.load(_yHist);
		if(_roi != null) {
			_oYPA.setLimits(_roi.getY(), (_roi.getY()+_roi.getHeight()));
			_iYPA.setLimits(_roi.getY(), (_roi.getY()+_roi.getHeight()));
		} else {
			_oYPA.setLimits(0, _maxY - 1);
			_iYPA.setLimits(0, _maxY - 1);
		}
		if(_sourceAnalysis == Source.INTERNAL) {
			_iYPA.analyze();
		}
	}
	public void attach(IActiveImageAnalysisObserver o) { 
		_observers.add(o); 
	}
	/**
	 * Copies exactly getArraySize() values through the iterator, multiplying each by rescale; 1.0
	 * gives a plain copy.
	 */
	private double[] _copyProjection(TimedDoubleArray source,double rescale) {
		double[] arr = new double[source.getArraySize()];
		Iterator<Double> it = source.iterator();
		for(int i = 0; i != source.getArraySize(); ++i) arr[i] = it.next() * rescale;
		return arr;
	}
	public double getPixelCC() {
		return _pcc;
	}
	public ProjectionAnalysis getProjectionAnalysisX() {
		//there are two machines -- one online and one offline,
		//while the raw image is selected as the data source,
		//: offline (manually generated, possibly fit projections)
		//while internal analysis selected:
		//: offline
		//while raw image is not selected as the data source,
		//: online (fe/camera's projections)
		if(_sourceHist == Source.INTERNAL) return _ia.getProjectionAnalysisX();
		// Front-end histograms with internal analysis give the locally fitted _iXPA. Front-end for
		// both gives _oXPA, which holds the camera's own results.
		if(_sourceHist == Source.FRONTEND && _sourceAnalysis == Source.INTERNAL) return _iXPA;
		return _oXPA;
	}
	public ProjectionAnalysis getProjectionAnalysisY() {
		if(_sourceHist == Source.INTERNAL) return _ia.getProjectionAnalysisY();
		if(_sourceHist == Source.FRONTEND && _sourceAnalysis == Source.INTERNAL) return _iYPA;
		return _oYPA;
	}
	/**
	 * Runs on the caller's thread, not on the executor. The FIT entries expect x to be a
	 * TimedDoubleArray.
	 */
	public void liveAnalysisUpdate(FrontEnd fe,String s,TimedNumber x) {
		//PA analysis data pushed from the frontend
		if(s.equals(fe.getDevice("LIVE_ANALYSIS_X_AMP"))) {
			_oXPA.setAmplitude(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_X_MEAN"))) {
			 _oXPA.setPosition(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_X_OFFSET"))) {
			 _oXPA.setOffset(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_X_RMS"))) {
			 _oXPA.setRMS(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_X_SIGMA"))) {
			 _oXPA.setSigma(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_Y_AMP"))) {
			 _oYPA.setAmplitude(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_Y_MEAN"))) {
			 _oYPA.setPosition(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_Y_OFFSET"))) {
			 _oYPA.setOffset(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_Y_RMS"))) {
			 _oYPA.setRMS(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_Y_SIGMA"))) {
			 _oYPA.setSigma(x.doubleValue());
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_X_FIT"))) {
			_oXPA.setGuassianCurve(_copyProjection((TimedDoubleArray)x,1.0));
		} else if(s.equals(fe.getDevice("LIVE_ANALYSIS_Y_FIT"))) {
			_oYPA.setGuassianCurve(_copyProjection((TimedDoubleArray)x,1.0));
		}
	}
	public void liveHistogramUpdate(FrontEnd fe,String s,TimedDoubleArray x) {
		//PA histogram data pushed from the frontend
		try {
			// Live histograms need the image size to pick a normalising span, so they are ignored
			// until one is known.
			if(_maxX == 0 || _maxY == 0) return; //wait until we've got max X,Y from the image
			int CAPACITY = 3;
			if(!_tryEnqueue(CAPACITY)) return;
			_executor.submit(new LiveHistogramAnalysisWorker(fe,s,x));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void liveImageError(FrontEnd fe,String s,int x,String m) { }
	public void liveImageUpdate(FrontEnd fe,TimeStampedBufferedImage timg) { }
	public void liveParameterUpdate(FrontEnd fe,String s,TimedDouble x) { }
	/**
	 * Observers run on whichever thread calls this: the worker thread, or the caller of
	 * selectSource*.
	 */
	private void _notify() {
		for(IActiveImageAnalysisObserver o : _observers) {
			o.activeAnalysisUpdate(this);
		}
	}
	public void selectSourceAnalysis(Source s) {
		_sourceAnalysis = s;
		_notify();
	}
	public void selectSourceHistogram(Source s) {
		_sourceHist = s;
		_notify();
	}
	/**
	 * The baseline goes to _iXPA when front-end histograms are active, otherwise to the image
	 * analysis. A re-analysis worker is then queued.
	 */
	public void setXBaseline(double baseline) {
		if(_sourceHist == Source.FRONTEND) _iXPA.setBaseline(baseline);
		else _ia.setXBaseline(baseline);
		_enqueue();
		_executor.submit(new UserAnalysisWorker());
	}
	public void setYBaseline(double baseline) {
		if(_sourceHist == Source.FRONTEND) _iYPA.setBaseline(baseline);
		else _ia.setYBaseline(baseline);
		_enqueue();
		_executor.submit(new UserAnalysisWorker());
	}
	public void setXGuess(int type,double A,double P,double S,double B) {
		if(_sourceHist == Source.FRONTEND) _iXPA.setGuess(A,P,S,B);
		else _ia.setXGuess(A,P,S,B);
		_enqueue();
		_executor.submit(new UserAnalysisWorker());
	}
	public void setYGuess(int type,double A,double P,double S,double B) {
		if(_sourceHist == Source.FRONTEND) _iYPA.setGuess(A,P,S,B);
		else _ia.setYGuess(A,P,S,B);
		_enqueue();
		_executor.submit(new UserAnalysisWorker());
	}
}
