/*
 * Names a data logger as the destination for client logging and resolves it at construction. The
 * logger name is looked up to a DataLoggerSource, and when running as an engine on the same host
 * as that logger's node, the local DataLoggerDisposition is also fetched. ACNET error callbacks
 * are only printed.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;

public class ClientLoggingDisposition extends DataSource implements
		Serializable, AcnetErrorCallback {
	private String						logger;
	private DataLoggerSource			loggerSource;
	private DataLoggerDisposition 		localClientLoggingDisposition = null;
    private boolean						localLogger = false;

	/**
	 * If the lookup finds no source, a message is printed and the logger is never treated as
	 * local.
	 */
	public ClientLoggingDisposition(String logger) throws AcnetException {
		super(22);
		this.logger = logger;

		loggerSource = DataLoggerSource.get(logger);
		
		if(loggerSource == null) {
			System.out.println("ClientLoggingDisposition, no logger source for "+logger);
		}
		
		if(Monitor.isEngine() && loggerSource != null) {
			if(loggerSource.getNode().areSameHost(DAEStatus.getLocalEngine().getLocalNode())) {
				localLogger = true;
			}
		}
		
		if(localLogger == true) {
			localClientLoggingDisposition = DataLoggerDisposition.getLocalLogger(logger);
		}
	}

	public String getLoggerName() {
		return logger;
	}

	public DataLoggerSource getDataLoggerSource() {
		return loggerSource;
	}

	/**
	 * Assumes the constructor found a logger source.
	 */
	public AcnetNodeInfo getDataLoggerInfo() {
		return loggerSource.getNode();
	}
	
	public boolean isLocalLogger() {
		return localLogger;
	}
	
	public DataLoggerDisposition getLocalLogger() {
		return localClientLoggingDisposition;
	}
	
	
	public String toString() {
		return "ClientLoggingDispostion: " + logger;
	}
	
    /**
     * Prints only the low 16 bits of the error, in hex.
     */
    public void acnetError(Object context, int error) {
    	System.out.println("ClientLoggingDisposition, acnetError callback "+context+", "+Integer.toHexString(error & 0xFFFF));
    }

	private static final long	serialVersionUID	= 1L;

}
