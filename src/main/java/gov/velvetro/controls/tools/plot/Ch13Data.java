/*
 * Turns samples from one accelerator device into x, y pairs and hands them to a single
 * DataListener; each x is seconds since the first sample of the current cycle. The constructor
 * starts a data acquisition job, and that job calls back through MyPlotCallback into plotData. The
 * first constructor, through initialize, sets up a static clock observer that stamps lastSCReset
 * with wall-clock milliseconds when the observed clock event fires. plotData compares that stamp
 * with the instance's savedReset to detect a new cycle. On a new cycle it queues a reset and
 * recomputes the time offset.
 */
package gov.velvetro.controls.tools.plot;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Date;

class Ch13Data {
	private static boolean initialized = false;
	
	private final DataListener listener;
	
	public Ch13Data(final String name, final DataListener lnr) {
		listener = lnr;
		try {
			Ch13Data.initialize();
			final DaqJob job = new DaqJob(new AcceleratorSource(),
					new MonitorChangeDisposition(),
					new FTPRequest(name, getClassCode(name), new FTPScope(100.0),
							new MyPlotCallback(this)), new DefaultDataEvent(),
					DaqUser.get(), new DaqJobControl());
			// Acquisition and remote failures are only printed; the constructor still returns
			// normally.
			job.start();
		} catch (final AcnetException e) {
			e.printStackTrace();
		} catch (final java.rmi.RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private static int clock_ct = 0;
	private static void initialize() throws AcnetException, RemoteException {
		if (initialized) {
			return;
		}
		synchronized (Ch13Data.class) {
			if (initialized) {
				return;
			}
			// The flag is set before the observer is registered, so later constructors do not
			// retry a setup that failed below.
			initialized = true;
		}
		// set up scaling trigger
		final EventDataItem clock_ed = new EventDataItem();
		final DataEventObserver clock_obs = new DataEventObserver() {
			public void update(final DataEvent whatever,
					final DataEvent whichEvent) {
				final long now = System.currentTimeMillis();
				// Only a later time is stored, so lastSCReset never moves backwards.
				if (now > lastSCReset) {
					synchronized (Ch13Data.class) {
						lastSCReset = now;
					}
				}
			}
		};
		clock_ed.add(new ClockEvent(0), clock_obs);
		clock_ed.startObserving(new AcceleratorSource(), 0L);
	}
	
	private static DataEvent getDataEvent(final String name) {
		try {
			return DataEventFactory.stringToEvent(name);
		} catch (final ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static ClassCode getClassCode(final String name)
			throws AcnetException, RemoteException {
		return DaqUser.get().getPlotClassCode(FTPRequest.ftpNameToWhatDaq(name));
	}
	
	private static long lastSCReset = 0L;
	
	private long savedReset = 0L;
	private double corr;
	
	/**
	 * Queues a reset when the scaling cycle reset has changed, then queues
	 * the extracted points with times in seconds since the last reset.
	 * 
	 * @param status -
	 *            collection status (non-zero results are ignored)
	 * @param numExtracted -
	 *            number of data points extracted
	 * @param timeData -
	 *            sample times in microseconds
	 * @param yData -
	 *            data to be plotted
	 */
	public void plotData(final Object plotId, final Date timestamp,
			final CollectionContext context, final int status,
			final int numExtracted, final long[] timeData,
			final short[] statusFlags, final double[] yData) {
		if (status != 0) {
			return;
		}
		synchronized (Ch13Data.class) {
			// Until the first clock update arrives there is no cycle start, so data is dropped.
			if (lastSCReset == 0L) {
				return;
			}
			if (lastSCReset != savedReset) {
				listener.queueReset(this);
				// corr cancels the first sample's offset from the reset, so that sample plots at x
				// = 0. A reset at 5000 ms and timeData[0] = 5200000 µs give corr = -0.2, and a
				// later 5300000 µs sample then plots at 0.1. With nothing extracted corr becomes
				// 0, and later batches of that cycle are timed from the reset itself.
				corr = (numExtracted > 0)
					? -(timeData[0] - lastSCReset * 1000L) / 1e6
					: 0;
			}
			savedReset = lastSCReset;
		}
		if (numExtracted > 0) {
			// Points are interleaved as x0, y0, x1, y1, so the array holds 2 * numExtracted
			// values.
			final double[] data = new double[2 * numExtracted];
			for (int i = 0; i < numExtracted; i++) {
				data[2 * i] = (timeData[i] - savedReset * 1000L) / 1e6 + corr;
				data[2 * i + 1] = yData[i];
			}
			listener.queuePoints(this, data);
		}
	}
	
	/**
	 * Adapter that lets the acquisition job deliver data to its Ch13Data; the reference is
	 * transient, so a deserialized copy has no Ch13Data to forward to.
	 */
	private static class MyPlotCallback implements PlotCallback, Serializable {
		static final long serialVersionUID = -7651450394400450367L;
		
		private final transient Ch13Data callback;
		
		public MyPlotCallback(final Ch13Data cb) {
			callback = cb;
		}
		
		/**
		 * Forwards the collected data to the owning Ch13Data.
		 */
		public void plotData(final Object id, final Date time,
				final CollectionContext context, final int status,
				final int extracted, final long[] offset, final short[] flags,
				final double[] data) {
			callback.plotData(id, time, context, status, extracted, offset,
					flags, data);
		}
	}
}
