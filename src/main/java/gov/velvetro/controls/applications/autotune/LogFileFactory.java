/*
 * Builds LogFile objects for a servlet and date, caching them by date so each date is fetched once
 * for the life of the class. getFile is synchronized, so lookup, fetch and store happen as one
 * step for concurrent callers.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.controlfile.LogFileImpl;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

/** Factory that creates log files from the servlet and caches them by date.
 *  
 * 
 */
public class LogFileFactory {

	private LogFileFactory() {assert false;}

	private static final Instances instances = new Instances();
	public static synchronized LogFile getFile(final Servlet servlet, final Date date) throws XmlRpcException, IOException, DeviceName.CannotParseException {

		if(instances.containsKey(date)) {
			return instances.get(date);
		} else {
			// On a miss, the servlet's reply holds the entry under "logFile", and its "fileId"
			// selects the control file that is wrapped with the logged data; an exception leaves
			// nothing cached.
			final Object fileInfo = ((Map)servlet.getLogFile(date)).get("logFile");
			final ControlFile fileImpl = ControlFileFactory.getFile(servlet, (Integer)((Map)fileInfo).get("fileId"));
			final LogFile wrapped = new LogFileImpl(fileImpl, fileInfo);
			instances.put(date, wrapped);
			return wrapped;
		}
	}

	private static final class Instances {

		/**
		 * Date keys compare by millisecond value, and this class offers no way to remove entries.
		 */
		private final Map<Date, LogFile> map = new HashMap<Date, LogFile>();

		public boolean containsKey(final Date key) {return map.containsKey(key);}
		public LogFile get(final Date key) {return map.get(key);}
		public void put(final Date key, final LogFile value) {map.put(key, value);}
	}
}
