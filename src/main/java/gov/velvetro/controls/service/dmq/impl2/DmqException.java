/*
 * Base for job errors of this facility: each carries the facility code and a status, and the cause
 * is attached only when non-null.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;

public class DmqException extends JobException implements DmqStatus {
	public DmqException(int status, String msg) {
		this(status, msg, null);
	}
	
	public DmqException(int status, String msg, Throwable cause) {
		super(FACILITY_DMQ, status, msg);
		if (cause != null) {
			initCause(cause);
		}
	}
}
