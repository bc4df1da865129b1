package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.synoptix.runtime.daq.LoggedReadingChannel;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.tools.drf2.DeviceParser;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches history from data loggers once and hands it to logged reading channels.
 */
public class AcnetLoggedData {
	private final static Logger log = Logger.getLogger(AcnetLoggedData.class.getName());

	private final ScheduledExecutorService exec;
	private final DaqUser daqUser;
	
	public AcnetLoggedData(DaqUser daqUser) {
		assert daqUser != null;
		
		this.exec = Executors.newSingleThreadScheduledExecutor();
		this.daqUser = daqUser;
		
		log.info("Created " + this);
	}
	
	/**
	 * Deliver batches of logged data to components
	 * @param channels the logged reading channels to feed
	 */
	public void deliverLoggedData(Set<LoggedReadingChannel> channels) {
		// Taken before the task runs; it becomes the end of every retrieval window.
		final long now = System.currentTimeMillis();
		
		if(channels.isEmpty()) {
			return;
		}
		
		try {	
			log.info("Starting a Logger job with " + channels.size() + " item(s)");
			
			// get() blocks the caller until every group has been delivered.
			exec.submit(new DataDelivererTask(now, channels)).get();
			
		} catch (Exception e) {
			log.log(Level.WARNING, "unable to start task to deliver logged data", e);
		}
		
		try {
			// The executor is shut down after one delivery, so an instance serves a single call. A
			// later submit is rejected, and that is caught and logged above.
			exec.shutdownNow();
		} catch(Exception e) {
			log.log(Level.WARNING, "unable to shutdown data delivery task", e);
		}
	}
		
	
	/**
	 * The task that asks for logged data and sends it back to requester
	 */
	private class DataDelivererTask implements Runnable {
		private final long endTime;
		private final Set<LoggedReadingChannel> loggedChannels;
		
		DataDelivererTask(long endTime, Set<LoggedReadingChannel> loggedChannels) {
			this.endTime = endTime;
			this.loggedChannels = loggedChannels;
		}
			
		@Override
		public void run() {
			HashMap<String, HashSet<LoggedReadingChannel>> groupings = new HashMap<String, HashSet<LoggedReadingChannel>>();
			for(LoggedReadingChannel component : this.loggedChannels) {
				// Channels with the same logger and history share one retrieval. The tab joins the
				// two parts and deliverData splits them again, e.g. logger X with history 60 gives
				// "X\t60".
				String groupingName = component.getDataLogger() + "\t" + component.getDataHistory();
				HashSet<LoggedReadingChannel> c = groupings.containsKey(groupingName) 
					? groupings.get(groupingName) 
					: new HashSet<LoggedReadingChannel>();
				
				c.add(component);
				groupings.put(groupingName, c);
			}
			
			for(String groupingName : groupings.keySet()) {
				HashSet<LoggedReadingChannel> c = groupings.get(groupingName);
				
				deliverData(groupingName, c);
			}
		}
		
		private void deliverData(String groupingName, HashSet<LoggedReadingChannel> channels) {
			String logger = groupingName.split("\t")[0].trim();
			// History is read as seconds: history 60 with endTime 1,000,000 ms gives a start of
			// 940,000 ms. A non-integer history throws here, outside the try below, ending the
			// task; the caller logs it.
			long startTime = this.endTime - (1000L * Integer.parseInt(groupingName.split("\t")[1].trim()));
			int numberPoints = -1;
			
			HashSet<String> qualifiedDevices = new HashSet<String>();
			for(LoggedReadingChannel c : channels) {
				// The callback keys results by the request's text, so it must match this qualified
				// name for a channel to get data.
				qualifiedDevices.add(DeviceParser.getQualifiedDevice(c.getDrf2Request().getDevice(), 
						                                         c.getDrf2Request().getProperty()));
			}
				
			try {
				HashMap<String, List<TimedNumber>> m = getLoggedData(logger, numberPoints, qualifiedDevices, new Date(startTime), new Date(this.endTime));
				
				for(LoggedReadingChannel c : channels) {
					String key = DeviceParser.getQualifiedDevice(c.getDrf2Request().getDevice(), 
							                                     c.getDrf2Request().getProperty());
					
					// Channels with no points in the result receive nothing.
					if(m.containsKey(key)) {
						deliverData(c, m.get(key), startTime);
					}
				}
			} catch(Exception e) {
				log.log(Level.WARNING, "can't retrieve data from data logger " + logger, e);
			}
		}
		
		private void deliverData(LoggedReadingChannel channel, List<TimedNumber> dataList, long startTime) {
			assert channel != null;
			
			try {
				TimedLoggedData references = new TimedLoggedData(startTime, this.endTime, dataList);
				
				channel.deliver(references);
			} catch(Exception e) {
				log.log(Level.WARNING, "can't deliver data to components", e);
			}
		}
	}
	
	/**
	 * Retrieve logged data from the DAQ system.
	 * @param logger
	 * @param numberPoints
	 * @param devices
	 * @param startDate
	 * @param stopDate
	 * @return the retrieved points, keyed by device
	 */
	public HashMap<String, List<TimedNumber>> getLoggedData(
				String logger, 
				int numberPoints,
				HashSet<String> devices, 
	    		Date startDate, 
	    		Date stopDate) throws Exception {
		// The callback fills this map while the job runs. It is returned empty if nothing arrives.
		HashMap<String, List<TimedNumber>> m = new HashMap<String, List<TimedNumber>>();
		
		try {
			String[] parsedLoggers = parse(logger);
			String needLogger = parsedLoggers[0];
			
			// An empty extra part means no label.
			String label = parsedLoggers[1].equals("") 
				? null 
				: parsedLoggers[1];
			
			DataLoggerSource src = source(needLogger);
			
			LoggerCallback cb = new LoggerCallback(m);
			DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(cb);
			
			DataLoggerRetrievalItem di = new DataLoggerRetrievalItem();
			for(String s : devices) {
				di.add(new DataLoggerPlotRequest(s, null));
			}
			
			LoggerRetrievalEvent ev = new LoggerRetrievalEvent(
					startDate, 
					stopDate, 
					false, 
					0, 
					0, 
					0, 
					numberPoints, 
					label);
			
			DaqJobControl jc = new DaqJobControl(null, null, null, true);
			
			DaqJob j = new DaqJob(src, disp, di, ev, this.daqUser, jc);
			j.start();
			// Waits for completion, so the map is complete when returned.
			j.waitForCompletion();
			j.stop();
		} catch(Exception e) {
			throw e;
		}
		
		return m;
	}
	
	
	/**
	 * Callback to give to the DAQ system
	 */
	public static class LoggerCallback implements PlotCallback {
		private HashMap<String, List<TimedNumber>> map = null;
		
		/**
		 * Constructor
		 * @param m the HashMap we drop raw data into
		 */
		public LoggerCallback(HashMap m) {
			this.map = m;			
		}
		
	 	/**
	 	 * Extract the data from the multi-return value that the DAQ
	 	 * system gives back.
		 * @param device The plot request the data belongs to
		 * @param refTime Server tick reference time
		 * @param context Contextual information
		 * @param pointCount The number of points
		 * @param validPoints The number of valid points in the times, statuses, and data arrays
		 * @param times The times when the corresponding data points were valid and arrived
		 * @param statuses ACNET status codes for the corresponding data points
		 * @param data The returned data points themselves
	 	 */
		@Override
		public void plotData(
				Object device,
				Date refTime,
				CollectionContext context,
				int pointCount,
				int validPoints,
				long[] times,
				short[] statuses,
				double[] data) {
			// The key is the request's text minus its "DataLoggerPlotRequest:" prefix. Text
			// shorter than the prefix makes substring throw.
			String devAndRep = device.toString().substring("DataLoggerPlotRequest:".length());
			devAndRep = devAndRep.trim();
			
			List<TimedNumber> l = this.map.containsKey(devAndRep)
				? this.map.get(devAndRep)
				: new LinkedList<TimedNumber>();
				
			// Only the first validPoints entries are used; pointCount is ignored.
			for(int i = 0; i < validPoints; ++i) {
				// Integer division: 1,234,567 becomes 1,234, dropping the remainder.
				TimedDouble td = new TimedDouble(data[i], times[i] / 1000);
				l.add(td);
			}
			
			// Repeated calls for one device append to its existing list.
			this.map.put(devAndRep, l);
		}
	}
	
	/**
	 * Give a new data source to the DAQ system.
	 * @param name Which logger
	 * @return the data logger source
	 */
	private DataLoggerSource source(String name) throws Exception {
		DataLoggerSource dls = null;
		try {
			// A numeric name is a logger id, e.g. "3" gives id 3. Anything that fails to parse is
			// used as a name.
			int logId = Integer.parseInt(name);
			dls = new DataLoggerSource(logId);
		} catch(Exception e) {
			dls = new DataLoggerSource(name);
		}
		
		return dls; 
	}
	
	
	/**
	 *  Parse out the logger string.  Whitespace means it's extra stuff for selection, like discriminator. 
	 * @param logger raw String, for parsing
	 * @return the logger string (nothing following whitespace), whitespace portion.
	 */
	private String[] parse(String logger) {
		// The name is the text before "(" when both parentheses appear, otherwise the first
		// space-separated token. The extra part is the last space-separated token, lower-cased, or
		// empty with only one token. E.g. "Alpha Beta" gives ["Alpha", "beta"].
		String rval = logger;
		String extra = "";
		
		// Any exception keeps the defaults: the whole string and an empty extra part. A null
		// logger yields a null name.
		try {
			int start = logger.indexOf("(");
			int stop = logger.indexOf(")");
			
			if(start < 0 || stop < 0) {
				rval = logger.split(" ")[0].trim();
			} else {
				rval = logger.substring(0, start).trim();
			}
			
			String[] tmp = logger.split(" ");
			int len = tmp.length;
			
			if(len > 1) {
				extra = tmp[len - 1].trim();
			}
		} catch(Exception e) {
			// swallow errors
		}
		
		String[] ret = new String[2];
		
		ret[0] = rval;
		ret[1] = extra.toLowerCase();
		
		return ret;
	}
}
