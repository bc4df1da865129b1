/*
 * Facility and status codes shared by this package's exceptions, where zero and one mean success
 * and pending and negative values name failure kinds. Implementing classes inherit them as
 * constants.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.DaqStatus;

public interface DmqStatus extends DaqStatus {
	public static final int FACILITY_DMQ = 72;

	public static final int STATUS_OK = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_SECURITY_VIOLATION = -99;
	public static final int STATUS_INVALID_REQUEST = -98;
	public static final int STATUS_LOGIN_REQUIRED = -97;
	public static final int STATUS_CHANNEL_NOT_READY = -96;
	public static final int STATUS_SYSTEM_ERROR = -95;
	public static final int STATUS_SETTING_DISABLED = -94;
	public static final int INVALID_DATA_TYPE = -93;
}
