/*
 * Keeps a time-ordered window of device readings fed by servlet updates, and tells
 * HistogramListeners about added points, deleted points and clears. The constructor registers a
 * servlet listener that calls updateData. Each update replaces readingData and loads the servlet's
 * history when the previous file id was 0. It clears the window when the file id changes, appends
 * the new reading unless it is flagged bad, then drops points older than the newest by more than
 * saveTime. The index getters map a display index onto interleaved horizontal and vertical
 * devices, and they read readingData, which stays null until the first update.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.MessageServletEvent;
import gov.velvetro.controls.applications.autotune.ReadingData;
import gov.velvetro.controls.applications.autotune.ReadingDataServletListener;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.Util;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation.Constants;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

public class HistogramData {
	private static final Logger logger = Logger.getLogger(HistogramData.class.getName());
	private final EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Window length, read once from the servlet. Purge subtracts it from a point time in
	 * milliseconds.
	 */
	private final int saveTime;
	private final LinkedList<HistogramPoint> points;
	private final Servlet servlet;

	/**
	 * Stays null until the first servlet update. The getNames, getNominal and getTolerance methods
	 * dereference it without a check.
	 */
	private ReadingData readingData = null;
	
	public HistogramData(Servlet servlet) {
		super();
		
		points = new LinkedList<HistogramPoint>();
		
		this.servlet = servlet;
		this.saveTime = servlet.getHistSaveTime();
		
		servlet.addServletListener(new ReadingDataServletListener() {
			@Override
			public void servletReceiveUpdate(MessageServletEvent event) {
				updateData(event);
			}
		});
	}
	
	@SuppressWarnings({"unchecked"})
	private void getInitialPoints(ReadingData data) {
		try {
			logger.info("SaveTime: " + saveTime);
			long t0 = System.currentTimeMillis();
			logger.info("getInitialPoints(): start");
			// The history map holds a historyData map whose baseTime, times and readings entries
			// are serialized byte arrays. Each entry in times is an offset added to baseTime.
			Map<String, Serializable> history = (Map<String, Serializable>) servlet.getHistory();
			Map<String, Object> historyData = (Map<String, Object>) history.get("historyData");
			long baseTime = ((Date) Util.deserialize((byte[])historyData.get("baseTime"))).getTime();
			int[] times = (int[]) Util.deserialize((byte[])historyData.get("times"));
			float[][] readings = (float[][]) Util.deserialize((byte[])historyData.get("readings")); 
			int hCount = data.getBpmCt(Constants.HOR);
			int vCount = data.getBpmCt(Constants.VERT);
			Orientation[] orientations = data.getBpmOrientations();
			// The readings array is indexed [device][sample]. For each sample, the devices are
			// split by orientation, keeping their order within each side. Any exception is logged,
			// and the points already added stay in the list.
			for (int i = 0 ; i < times.length ; i++) {
				float[] h = new float[hCount];
				float[] v = new float[vCount];
				int hi = 0, vi = 0;
				for (int j = 0 ; j < readings.length ; j++) {
					// Every orientation other than HOR is counted as vertical.
					if (orientations[j] == Constants.HOR) {
						h[hi++] = readings[j][i];
					} else {
						v[vi++] = readings[j][i];
					}
				}
				points.add(new PointImpl(new Date(baseTime + times[i]), h, v));
			}
			logger.info("getInitialPoints(): "+(System.currentTimeMillis()-t0));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unable to get logged data from server", e);
		}
	}

	/**
	 * @return the saveTime
	 */
	public int getSaveTime() {
		return saveTime;
	}

	public String getNames(int i) {
		int bpmCt = readingData.getBpmCt();
		int hCt = readingData.getBpmCt(Constants.HOR);
		int vCt = readingData.getBpmCt(Constants.VERT);
		if (i >= bpmCt) {
			return null;
		}
		
		DeviceName name;
		// Example with hCt=3, vCt=2 and bpmCt=5: i=0 gives HOR 2, i=1 gives VERT 1, i=2 gives HOR
		// 1 and i=3 gives VERT 0. Then i=4 falls past 2*min=4 and maps to HOR index 5-4-1=0. The
		// two lists are interleaved from their last entries, and the longer list finishes the
		// order.
		if (i < 2 * Math.min(hCt, vCt)) {
			// between
			if (i % 2 == 0) {
				// horizontal
				name = readingData.getBpmNames(Constants.HOR, hCt-i/2-1);
			} else {
				// vertical
				name = readingData.getBpmNames(Constants.VERT, vCt-i/2-1);
			}
		} else {
			if (i < 2 * hCt) {
				name = readingData.getBpmNames(Constants.HOR, bpmCt-i-1);
			} else {
				name = readingData.getBpmNames(Constants.VERT, bpmCt-i-1);
			}
		}
		
		return name.toString();
	}
	
	public String[] getNames() {
		int j=0;
		int hCt = readingData.getBpmCt(Constants.HOR)-1;
		int vCt = readingData.getBpmCt(Constants.VERT)-1;
		String[] names = new String[readingData.getBpmCt()];
		// Produces the same order as getNames(int): the last remaining horizontal name, then the
		// last remaining vertical name, repeated until both lists are used up.
		while (hCt >= 0 || vCt >= 0) {
			if (hCt >= 0) {
				names[j++] = readingData.getBpmNames(Constants.HOR, hCt--).toString();
			}
			if (vCt >= 0) {
				names[j++] = readingData.getBpmNames(Constants.VERT, vCt--).toString();
			}
		}
		
		return names;
	}
	
	public double getNominal(int i) {
		int bpmCt = readingData.getBpmCt();
		int hCt = readingData.getBpmCt(Constants.HOR);
		int vCt = readingData.getBpmCt(Constants.VERT);
		if (i >= bpmCt) {
			return Double.NaN;
		}
		
		// Uses the same index mapping as getNames(int). Indices at or past the device count give
		// NaN.
		if (i < 2 * Math.min(hCt, vCt)) {
			// between
			if (i % 2 == 0) {
				// horizontal
				return readingData.getBpmNominals(Constants.HOR, hCt-i/2-1);
			} else {
				// vertical
				return readingData.getBpmNominals(Constants.VERT, vCt-i/2-1);
			}
		} else {
			if (i < 2 * hCt) {
				return readingData.getBpmNominals(Constants.HOR, bpmCt-i-1);
			} else {
				return readingData.getBpmNominals(Constants.VERT, bpmCt-i-1);
			}
		}
	}
	
	public double getTolerance(int i) {
		int bpmCt = readingData.getBpmCt();
		int hCt = readingData.getBpmCt(Constants.HOR);
		int vCt = readingData.getBpmCt(Constants.VERT);
		if (i >= bpmCt) {
			return Double.NaN;
		}
		
		// Uses the same index mapping as getNames(int) and getNominal.
		if (i < 2 * Math.min(hCt, vCt)) {
			// between
			if (i % 2 == 0) {
				// horizontal
				return readingData.getBpmTolerances(Constants.HOR, hCt-i/2-1);
			} else {
				// vertical
				return readingData.getBpmTolerances(Constants.VERT, vCt-i/2-1);
			}
		} else {
			if (i < 2 * hCt) {
				return readingData.getBpmTolerances(Constants.HOR, bpmCt-i-1);
			} else {
				return readingData.getBpmTolerances(Constants.VERT, bpmCt-i-1);
			}
		}
	}
	
	private void updateData(MessageServletEvent event) {
		// check to see if this is a new file
		int fileId = readingData == null ? 0 : readingData.getFileId();
		readingData = event.getReadingData();
		if (fileId == 0) {
			getInitialPoints(readingData);
		}
		// A change from one nonzero file id to another empties the window and notifies listeners
		// before the new point is added. The new point then starts a fresh history.
		if (fileId > 0 && fileId != readingData.getFileId()) {
			// clear the data
			points.clear();
			fireHistogramClear(readingData.getFileId());
		}
		
		// add any new data
		HistogramPoint point = add(readingData);
		if (point != null) {
			points.add(point);
			fireHistogramAddPoint(point, readingData.getFileId());
		}
		
		// purge out old data
		Collection<HistogramPoint> discard = purge(saveTime);
		if (!discard.isEmpty()) {
			fireHistogramDeletePoints(discard, readingData.getFileId());
			points.removeAll(discard);
		}
	}
	
	private HistogramPoint add(ReadingData pointData) {
		
		// A reading with a read error, a bad aux value or low intensity yields no point. It
		// therefore reaches no listener and does not move the purge cutoff.
		if (pointData.isReadError()) {
			return null;
		}
		
		if (pointData.isAuxValueBad()) {
			return null;
		}
		
		if (pointData.isIntensityLow()) {
			return null;
		}
		
		Date date = pointData.getCreateTime();
		float[] h = new float[pointData.getBpmCt(Constants.HOR)];
		for (int i = 0; i < h.length; i++) {
			// Readings are narrowed from double to float for the point arrays.
			h[i] = (float) pointData.getBpmReadings(Constants.HOR, i);
		}
		float[] v = new float[pointData.getBpmCt(Constants.VERT)];
		for (int i = 0; i < v.length; i++) {
			v[i] = (float) pointData.getBpmReadings(Constants.VERT, i);
		}
		
		return new PointImpl(date, h, v);
	}

	/**
	 * Collects the leading points that are older than the last point by more than saveTime.
	 */
	private Collection<HistogramPoint> purge(int saveTime) {
		Collection<HistogramPoint> discard = new LinkedList<HistogramPoint>();
		
		// The scan relies on points being in time order and stops at the first point not before
		// the cutoff. Example: the newest point is at 100000 ms and saveTime is 60000, so the
		// cutoff is 40000. Points at 30000 and 35000 are discarded, and the scan stops at 45000.
		if (!points.isEmpty()) {
			// get the last time so we can determine cut off
			Date cutoff = new Date(points.getLast().getTime() - saveTime);
			for (HistogramPoint p : points) {
				if (((PointImpl) p).before(cutoff)) {
					discard.add(p);
				} else {
					break;
				}
			}
		}
		return discard;
	}

	public HistogramPoint[] getPoints() {
		// Returns a copy as an array, so callers can iterate it while later updates change the
		// list.
		return points.toArray(new HistogramPoint[0]);
	}

	public void addHistogramListener(HistogramListener l) {
		listenerList.add(HistogramListener.class, l);
	}

	public void removeHistogramListener(HistogramListener l) {
		listenerList.remove(HistogramListener.class, l);
	}
	
	private void fireHistogramClear(int fileId) {
		HistogramEvent e = null;
		Object[] listeners = listenerList.getListenerList();

		// Walks the listener pairs from last to first and builds one shared event lazily, only
		// once a HistogramListener is found. An exception from one listener is logged, and the
		// remaining listeners still run.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != HistogramListener.class) {
				continue;
			}

			try {
				if (e == null) {
					e = new HistogramEvent(this, null, fileId);
				}

				((HistogramListener) listeners[i + 1]).histogramClear(e);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception dispatching histogram message",
						ex);
			}
		}
	}
	
	private void fireHistogramAddPoint(HistogramPoint point, int fileId) {
		HistogramEvent e = null;
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != HistogramListener.class) {
				continue;
			}

			try {
				if (e == null) {
					// The single new point is wrapped in a one-element array.
					e = new HistogramEvent(this, new HistogramPoint[] {point}, fileId);
				}

				((HistogramListener) listeners[i + 1]).histogramAddPoints(e);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception dispatching histogram message",
						ex);
			}
		}
	}
	
	private void fireHistogramDeletePoints(Collection<HistogramPoint> points, int fileId) {
		HistogramEvent e = null;
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != HistogramListener.class) {
				continue;
			}

			try {
				if (e == null) {
					// The discarded collection is copied into the event's array.
					e = new HistogramEvent(this, points.toArray(new HistogramPoint[0]), fileId);
				}

				((HistogramListener) listeners[i + 1]).histogramDeletePoints(e);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception dispatching histogram message",
						ex);
			}
		}
	}
}
