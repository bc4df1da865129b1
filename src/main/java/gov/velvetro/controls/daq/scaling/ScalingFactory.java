package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.util.AcnetException;

import java.sql.ResultSet;

/**
 * The scaling of a device property, by property index: analog alarm (1), basic control (3), basic
 * status (4), digital alarm (5), digital status (22), and reading/setting scaling for the reading
 * (12), the setting (13) and every other property. The ResultSet form reads a row of a device
 * query that carries the scaling columns (getPDBSelectSql of the class) from column startColumn on;
 * getResultSetCount tells how many those are.
 */
public class ScalingFactory {

	public static final int ANALOG_ALARM = 1;
	public static final int BASIC_CONTROL = 3;
	public static final int BASIC_STATUS = 4;
	public static final int DIGITAL_ALARM = 5;
	public static final int READING = 12;
	public static final int SETTING = 13;
	public static final int DIGITAL_STATUS = 22;

	private ScalingFactory() {
	}

	/** The scaling of property pi from the scaling columns of a device query row. */
	public static GenericRMITransferValueScalable getScaling(int pi, ResultSet rs, int startColumn)
			throws AcnetException {
		switch (pi) {
		case ANALOG_ALARM:
			return new AnalogAlarmScaling(rs, startColumn);
		case BASIC_CONTROL:
			return new BasicControlScaling(rs);
		case BASIC_STATUS:
			return new BasicStatusScaling(rs);
		case DIGITAL_ALARM:
			return new DigitalAlarmScaling(rs);
		case DIGITAL_STATUS:
			return new DigitalStatusScaling(rs);
		default:
			return new ReadSetScaling(rs, startColumn);
		}
	}

	/** The number of scaling columns a device query row carries for property pi. */
	public static int getResultSetCount(int pi) {
		switch (pi) {
		case ANALOG_ALARM:
			return ReadSetScaling.getPDBResultSetCount();
		case BASIC_CONTROL:
			return BasicControlScaling.getPDBResultSetCount();
		case BASIC_STATUS:
			return BasicStatusScaling.getPDBResultSetCount();
		case DIGITAL_ALARM:
			return DigitalAlarmScaling.getPDBResultSetCount();
		case DIGITAL_STATUS:
			return DigitalStatusScaling.getPDBResultSetCount();
		default:
			return ReadSetScaling.getPDBResultSetCount();
		}
	}

	/** The scaling of property pi of device di, read from the database. */
	public static GenericRMITransferValueScalable getScaling(int di, int pi) throws AcnetException {
		switch (pi) {
		case ANALOG_ALARM:
			return new AnalogAlarmScaling(di, pi);
		case BASIC_CONTROL:
			return new BasicControlScaling(di, pi);
		case BASIC_STATUS:
			return new BasicStatusScaling(di);
		case DIGITAL_ALARM:
			return new DigitalAlarmScaling();
		case DIGITAL_STATUS:
			return new DigitalStatusScaling(di, pi);
		default:
			return new ReadSetScaling(di, pi);
		}
	}

	/** The scaling of property pi of a named device, read from the database. */
	public static GenericRMITransferValueScalable getScaling(String deviceName, int pi) throws AcnetException {
		int di = DeviceNameIndex.deviceNameToIndex(deviceName);
		if (di <= 0)
			throw new AcnetException("ScalingFactory, no device " + deviceName);
		return getScaling(di, pi);
	}
}
