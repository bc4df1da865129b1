/*
 * Classifies packed integer error codes from data acquisition as resource-limiting or retryable,
 * and keeps static counters of how often each category matched. Each classifier splits the error
 * into a low-byte subsystem and a shifted code, then looks that pair up in nested switches. It
 * caches the last error and its answer, so a repeat of the same error skips the lookup.
 * reportStatistics renders the cached values and the nonzero counters as text, and clearStatistics
 * zeroes the counters but leaves the caches. All state is static and shared by every caller.
 */
package gov.velvetro.controls.daq.pool;

import java.util.Date;

public class DataAcquisitionErrors {
	/**
	 * One-entry cache for resourceLimitingError holding the last error seen and its answer;
	 * starting at 0 and false means an error of 0 is answered false from the cache without
	 * touching any counter.
	 */
	private static boolean	lastResourceLimitingResult	= false;
	private static int		lastResourceLimitingError	= 0;
	private static boolean	lastRetryableResult			= false;
	private static int		lastRetryableError			= 0;

	/**
	 * Resource-limiting counters; numRLMatchLast counts cache hits that answered true, and
	 * numRLNetworkTimeout is a subset of numRLNetwork.
	 */
	private static int		numRLMatchLast				= 0;
	private static int		numRLNetwork				= 0;
	private static int		numRLNetworkTimeout			= 0;
	private static int		numRLCamac					= 0;
	private static int		numRLLinac					= 0;
	private static int		numRLMoocMemory				= 0;
	private static int		numRLOacPend				= 0;
	private static int		numRLRetdatCamac			= 0;

	/**
	 * Retryable counters, kept the same way as the resource-limiting ones above.
	 */
	private static int		numRtyMatchLast				= 0;
	private static int		numRtyNetwork				= 0;
	private static int		numRtyCamac					= 0;
	private static int		numRtyOac					= 0;
	private static int		numRtyRetdatCamac			= 0;

	/**
	 * Set only by clearStatistics, so it stays null until the first clear.
	 */
	private static Date		lastClearedStatistics		= null;
	private static int		numReportStatistics			= 0;

	/**
	 * Returns true only for the subsystem and code pairs listed below; a repeat of the previous
	 * err is answered from the cache and counts in numRLMatchLast only when that answer was true.
	 */
	public static boolean resourceLimitingError(int err) {
		if (err == lastResourceLimitingError) {
			if (lastResourceLimitingResult)
				++numRLMatchLast;
			return lastResourceLimitingResult;
		}

		// The low byte selects the subsystem, and the arithmetic shift keeps the sign, so a
		// negative code comes back negative. Example: err 0xFFFFCF01 gives sub 0x01 and code -49,
		// the timeout case, which bumps both numRLNetwork and numRLNetworkTimeout.
		int sub = err & 0xff;
		int code = (err >> 8);

		// The cache is updated before classifying, so any pair not matched below is cached as
		// false.
		lastResourceLimitingError = err;
		lastResourceLimitingResult = false;
		switch (sub) {
			case 0x01: { // Network
				switch (code) {
					case -3: // io error
					case -31: // broken handle 0xFFFFFFE1
					case -32: // broken pipe 0xFFFFFFE0
					case -49: // timeout, 0xFFFFFFCF
						++numRLNetwork;
						if (code == -49)
							++numRLNetworkTimeout;
						lastResourceLimitingResult = true;
						break;
				}
				break;
			}
			case 0x12: { // Camac
				switch (code) {
					case -16: // inventory error
					case -18: // subsub resource limit error
					case -19: // subsub resource limit error
					case -41: // can't allocate block xfer device
					case -42: // can't get HOST xfer space
					case -44: // sorry try again
					case -45: // select error
					case -97: // can't create socket
					case -98: // can't connect
						++numRLCamac;
						lastResourceLimitingResult = true;
						break;
				}
				break;
			}
			case 0x21: { // Camac Retrigger direct access
				switch (code) {
					// These three sub 0x21 codes are also accepted by retryableError, so such an
					// error counts in both categories.
					case -81: // RetdatCamac.RSL_ALLOCATE_SOCKET_ERR
					case -84: // RetdatCamac.RSL_ALLOCATE_CAMAC_ERR
					case -104: // RetdatCamac.RSL_NETWORK_ALLOCATE_CAMAC_ERR
						++numRLRetdatCamac;
						lastResourceLimitingResult = true;
						break;
				}
				break;
			}
			case 0x24: { // LC Sender, LAN
				switch (code) {
					case -7: // LanSender.RSL_ALLOCATE_SOCKET_ERR
					case -8: // LanSender.RSL_NETWORK_ALLOCATE_LAN_ERR
						++numRLLinac;
						lastResourceLimitingResult = true;
						break;
				}
				break;
			}
			case 0x31: { // Consolidated Service
				switch (code) {
					// Unlike the other cases, this code is positive.
					case 1: // "service broken during call"
						++numRLOacPend;
						lastResourceLimitingResult = true;
						break;
				}
				break;
			}
			case 0x39: { // mooc interface
				switch (code) {
					case -12: // moocMemory.RSL_ALLOCATE_SOCKET_ERR
					case -13: // moocMemory.RSL_NETWORK_ALLOCATE_MOOC_ERR
						++numRLMoocMemory;
						lastResourceLimitingResult = true;
						break;
				}
				break;
			}
		}
		return lastResourceLimitingResult;
	}

	/**
	 * Same scheme as resourceLimitingError, with its own cache and counters; the same code can
	 * differ by category, e.g. under sub 0x01 code -3 is resource-limiting but not retryable.
	 */
	public static boolean retryableError(int err) {
		if (err == lastRetryableError) {
			if (lastRetryableResult)
				++numRtyMatchLast;
			return lastRetryableResult;
		}
		int sub = err & 0xff;
		int code = (err >> 8);

		lastRetryableError = err;
		lastRetryableResult = false;
		switch (sub) {
			case 0x01: { // Network
				switch (code) {
					case -1: // broken handle 0xFFFFFFFF
					case -2: // broken pipe 0xFFFFFFFE
					case -4: // timeout, 0xFFFFFFFC
					case -5: // select err  0xFFFFFFFB
					case -8: // io error  0xFFFFFFF8
						++numRtyNetwork;
						lastRetryableResult = true;
						break;
				}
				break;
			}
			case 0x12: { // Camac
				switch (code) {
					case -29: // link broken error
					case -3: // KillCamac2.LINK broken error
					case -40: // IncrementalReadOut.RRO_SELECT_ERROR
					case -60: // KillCamac3.BRANCH_CRATE_BROKEN
					case -91: // KillCamac2.CAMAC_DEVICE_NOT_FOUND
					case -101: // KillCamac3.CAMAC_DEVICE_NOT_FOUND
						++numRtyCamac;
						lastRetryableResult = true;
						break;
				}
				break;
			}
			case 0x42: {// Accelerator Data Acquisition //
				switch (code) {
					case -52: // StandardOpenAccess.MJ_CORF
					case -55: // StandardOpenAccess.MJ_CUNF
						++numRtyOac;
						lastRetryableResult = true;
						break;
				}
				break;
			}
			case 0x39: { // mooc interface
				switch (code) {
				}
				break;
			}
			case 0x21: { // Retrigger Camac Interface / RetdatCamac (retriggder camac interface library)
				switch (code) {
					case -81: // RetdatCamac.RSL_ALLOCATE_SOCKET_ERR
					case -84: // RetdatCamac.RSL_ALLOCATE_CAMAC_ERR
					case -104: // RetdatCamac.RSL_NETWORK_ALLOCATE_CAMAC_ERR
						++numRtyRetdatCamac;
						lastRetryableResult = true;
						break;
				}
				break;
			}
		}
		return lastRetryableResult;
	}

	/**
	 * Increments its own call count first, so that count normally appears in the output. Only the
	 * low 16 bits of each cached error are printed in hex, so 0xFFFFCF01 shows as cf01, and
	 * counters print only when nonzero.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nDataAcquisitionErrors statistics:");
		sb.append("\r\nlastResouceLimitingResult: " + lastResourceLimitingResult);
		sb.append("\r\n\tlastResourceLimitingError: " + Integer.toHexString(lastResourceLimitingError & 0xffff));
		sb.append("\r\nlatRetryableResult: " + lastRetryableResult);
		sb.append("\r\n\tlastRetryableError: " + Integer.toHexString(lastRetryableError & 0xffff));

		if (numRLMatchLast != 0)
			sb.append("\r\n\tnumRLMatchLast: " + numRLMatchLast);
		if (numRLNetwork != 0)
			sb.append("\r\n\tnumRLNetwork: " + numRLNetwork);
		if (numRLNetworkTimeout != 0)
			sb.append("\r\n\tnumRLNetworkTimeout: " + numRLNetworkTimeout);
		if (numRLCamac != 0)
			sb.append("\r\n\tnumRLCamac: " + numRLCamac);
		if (numRLLinac != 0)
			sb.append("\r\n\tnumRLLinac: " + numRLLinac);
		if (numRLMoocMemory != 0)
			sb.append("\r\n\tnumRLMoocMemory: " + numRLMoocMemory);
		if (numRLOacPend != 0)
			sb.append("\r\n\tnumRLOacPend: " + numRLOacPend);
		if (numRLRetdatCamac != 0)
			sb.append("\r\n\tnumRLRetdatCamac: " + numRLRetdatCamac);

		if (numRtyMatchLast != 0)
			sb.append("\r\n\tnumRtyMatchLast: " + numRtyMatchLast);
		if (numRtyNetwork != 0)
			sb.append("\r\n\tnumRtyNetwork: " + numRtyNetwork);
		if (numRtyCamac != 0)
			sb.append("\r\n\tnumRtyCamac: " + numRtyCamac);
		if (numRtyOac != 0)
			sb.append("\r\n\tnumRtyOacd: " + numRtyOac);
		if (numRtyRetdatCamac != 0)
			sb.append("\r\n\tnumRtyRetdatCamac: " + numRtyRetdatCamac);

		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets the category counters and stamps the time; the last-error caches and
	 * numReportStatistics are not reset.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numRLMatchLast = 0;
		numRLNetwork = 0;
		numRLNetworkTimeout = 0;
		numRLCamac = 0;
		numRLLinac = 0;
		numRLMoocMemory = 0;
		numRLOacPend = 0;
		numRLRetdatCamac = 0;

		numRtyMatchLast = 0;
		numRtyNetwork = 0;
		numRtyCamac = 0;
		numRtyOac = 0;
		numRtyRetdatCamac = 0;
	}
}
