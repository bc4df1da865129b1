package gov.velvetro.controls.tools.RackMonitors;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rack monitor multicast messages contain specific data with specific placement
 * of values within the data that make up the message. This class handles
 * parsing and extracting information out of those multicast messages.
 */
class RackMonitorMulticastParser {
	
	private static final Logger logger = Logger.getLogger(RackMonitorMulticastParser.class.getName());

	/**
	 * Makes a more readable BCD string.
	 * 
	 * @param val
	 *            The value to be used to make a BCD string.
	 * @return A string containing the BCD value of the integer passed in.
	 */
	private static String getBCD(int val) {
		int msNibble = val / 16;
		int lsNibble = val - (msNibble * 16);
		if (val < 10)
			return "0" + lsNibble;
		else
			return "" + msNibble + lsNibble;
	}

	/**
	 * Parses any alarms represented within a datagram packet.
	 * 
	 * @param packet
	 *            The data to parse.
	 * @return The alarms extracted from the datagram packet.
	 */
	public static RackMonitorAlarm[] parseAlarms(DatagramPacket packet) {
		// List of alarms contained in the datagram packet.
		ArrayList<RackMonitorAlarm> alarms = new ArrayList<RackMonitorAlarm>();

		// Get the crate number of the packet source from the host name.
		InetAddress source = packet.getAddress();
		Integer crateNumber = Integer.decode("0x" + source.getHostName().substring(5, 8));

		// Constant field offsets in the multicast datagram.
		final int RECORD_LENGTH_FIELD_BYTE = 0; // unsigned short
		final int RECORD_LENGTH_FIELD_OFFSET = 2;

		final int LRC_ADDRESS_FIELD_BYTE = 6; // unsigned short
		final int LRC_ADDRESS_FIELD_OFFSET = 2;

		final int BEAM_INHIBIT_BYTE = 8; // 1 bit
		final int BEAM_INHIBIT_BIT_OFFSET = 0x20; // 0x20 (bit 5)

		final int LRC_DATA_TYPE_FIELD_BYTE = 4; // byte
		final int LRC_DATA_ANALOG_TYPE = 0x40; // Analog data type
		final int LRC_DATA_DIGITAL_TYPE = 0x50; // Digital data type
		final int LRC_DATA_COMMENT_TYPE = 0x60; // Comment data type

		final int LRC_TIME_YEAR_BYTE = 26; // byte
		final int LRC_TIME_YEAR_BYTE_OFFSET = 1;

		final int LRC_TIME_MONTH_BYTE = 27; // byte
		final int LRC_TIME_MONTH_BYTE_OFFSET = 1;

		final int LRC_TIME_DAY_BYTE = 28; // byte
		final int LRC_TIME_DAY_BYTE_OFFSET = 1;

		final int LRC_TIME_HOUR_BYTE = 29; // byte
		final int LRC_TIME_HOUR_BYTE_OFFSET = 1;

		final int LRC_TIME_MIN_BYTE = 30; // byte
		final int LRC_TIME_MIN_BYTE_OFFSET = 1;

		final int LRC_TIME_SEC_BYTE = 31; // byte
		final int LRC_TIME_SEC_BYTE_OFFSET = 1;

		final int LRC_TIME_HUNDREDTHS_BYTE = 32; // byte
		final int LRC_TIME_HUNDREDTHS_BYTE_OFFSET = 1;

		final int LRC_ANALOG_DEVICE_NAME_BYTE = 20; // 6 bytes
		final int LRC_ANALOG_DEVICE_NAME_OFFSET = 6;

		final int LRC_ANALOG_DATA_BYTE = 10; // short
		final int LRC_ANALOG_DATA_OFFSET = 2;

		final int LRC_ANALOG_UPPER_CALIB_BYTE = 34; // float field

		final int LRC_ANALOG_LOWER_CALIB_BYTE = 38; // float field

		final int LRC_ANALOG_UNITS_BYTE = 42; // 4 bytes
		final int LRC_ANALOG_UNITS_OFFSET = 4;

		final int LRC_DIGITAL_DEVICE_NAME_BYTE = 10; // 16 bytes
		final int LRC_DIGITAL_DEVICE_NAME_OFFSET = 16;

		final int LRC_COMMENT_MESSAGE_BYTE = 10; // 16 bytes
		final int LRC_COMMENT_MESSAGE_OFFSET = 16;

		// Constant status fields.
		final int LRC_DATA_ALARM_STATE = 0x1; // Raw Status Flag

		// Initialize temporary buffer.
		byte[] ascBuffer = new byte[25]; // Has extra bytes for nulls
		byte[] data = packet.getData();

		// Cycle through the data in the packet.
		int packetLength = packet.getLength();
		int totalLength = packetLength;
		int bufOffset = 0;
		int iCnt = 0;

		try {
			do {
				Number value = null;
				String units = null;
				String message = null;
				Number upperCalibration = null;
				Number lowerCalibration = null;
				String deviceName = null;
				String dataType = null;
				String status = null;

				// Stop if the common record fields do not fit in the packet.
				if (bufOffset + LRC_TIME_HUNDREDTHS_BYTE + LRC_TIME_HUNDREDTHS_BYTE_OFFSET > packetLength) {
					break;
				}

				// Get the length of this record.
				int recordLength = (data[RECORD_LENGTH_FIELD_BYTE + bufOffset + RECORD_LENGTH_FIELD_OFFSET - 2] & 0xff)
						* 0x100 + (data[RECORD_LENGTH_FIELD_BYTE + bufOffset + RECORD_LENGTH_FIELD_OFFSET - 1] & 0xff);
				if (recordLength <= 0) {
					break;
				}

				// Get the data type byte of the record.
				int signalData = data[LRC_DATA_TYPE_FIELD_BYTE + bufOffset];

				// Stop if the analog record fields do not fit in the packet.
				if (signalData == LRC_DATA_ANALOG_TYPE
						&& bufOffset + LRC_ANALOG_UNITS_BYTE + LRC_ANALOG_UNITS_OFFSET > packetLength) {
					break;
				}

				// Parse the data into the appropriate fields based on the data
				// type.
				switch (signalData) {
				case LRC_DATA_ANALOG_TYPE:
					dataType = RackMonitorDevice.TYPE_ANALOG;

					// Get the device name.
					for (int zz = 0; zz < LRC_ANALOG_DEVICE_NAME_OFFSET; zz++) {
						ascBuffer[zz] = data[LRC_ANALOG_DEVICE_NAME_BYTE + bufOffset + zz];
					}
					deviceName = new String(ascBuffer, 0, LRC_ANALOG_DEVICE_NAME_OFFSET, "ASCII").trim();
					if (data[LRC_ANALOG_DEVICE_NAME_BYTE + bufOffset] == 0) {
						deviceName = "NA";
					}

					// Get the raw analog, if it comes back with a $ then it's
					// raw, otherwise format.
					Float fltUpCal = Float.intBitsToFloat(((data[LRC_ANALOG_UPPER_CALIB_BYTE + bufOffset] << 0x18) + ((data[LRC_ANALOG_UPPER_CALIB_BYTE
							+ bufOffset + 1] << 0x10) & 0xFFFFFF)
							+ ((data[LRC_ANALOG_UPPER_CALIB_BYTE + bufOffset + 2] << 0x08) & 0xFFFF) + (data[LRC_ANALOG_UPPER_CALIB_BYTE
							+ bufOffset + 3] & 0xFF)));

					Float fltLoCal = Float.intBitsToFloat(((data[LRC_ANALOG_LOWER_CALIB_BYTE + bufOffset] << 0x18) + ((data[LRC_ANALOG_LOWER_CALIB_BYTE
							+ bufOffset + 1] << 0x10) & 0xFFFFFF)
							+ ((data[LRC_ANALOG_LOWER_CALIB_BYTE + bufOffset + 2] << 0x08) & 0xFFFF) + (data[LRC_ANALOG_LOWER_CALIB_BYTE
							+ bufOffset + 3] & 0xFF)));

					// Get the raw analog reading.
					value = new Double(new Integer((data[LRC_ANALOG_DATA_BYTE + bufOffset
							+ LRC_ANALOG_DATA_OFFSET - 2] << 0x08)
							+ (data[LRC_ANALOG_DATA_BYTE + bufOffset + LRC_ANALOG_DATA_OFFSET - 1] & 0xFF)).doubleValue());

					// Get the units and upper and lower calibrations and format
					// the value.
					for (int zz = 0; zz < LRC_ANALOG_UNITS_OFFSET; zz++) {
						ascBuffer[zz] = data[LRC_ANALOG_UNITS_BYTE + bufOffset + zz];
					}

					// Perform final formatting.
					units = new String(ascBuffer, 0, LRC_ANALOG_UNITS_OFFSET, "ASCII").trim();
					if (units.indexOf("$") != -1) {
						// Keep the raw value as an unsigned 16 bit hex value.
						value = value.intValue() & 0xffff;
						units = "HEX";
					} else {
						value = (double) ((value.intValue() / 32768.0f) * fltUpCal + fltLoCal);
					}

					break;
				case LRC_DATA_DIGITAL_TYPE:
					dataType = RackMonitorDevice.TYPE_BINARY;

					// Creates the digital device message, this is the device
					// name.
					for (int zz = 0; zz < LRC_DIGITAL_DEVICE_NAME_OFFSET; zz++) {
						ascBuffer[zz] = data[LRC_DIGITAL_DEVICE_NAME_BYTE + bufOffset + zz];
					}
					message = new String(ascBuffer, 0, LRC_DIGITAL_DEVICE_NAME_OFFSET, "ASCII").trim();
					break;
				case LRC_DATA_COMMENT_TYPE:
					dataType = RackMonitorDevice.TYPE_COMMENT;

					// Creates the comment message.
					for (int zz = 0; zz < LRC_COMMENT_MESSAGE_OFFSET; zz++) {
						ascBuffer[zz] = data[LRC_COMMENT_MESSAGE_BYTE + bufOffset + zz];
					}
					message = new String(ascBuffer, 0, LRC_COMMENT_MESSAGE_OFFSET, "ASCII").trim();
					break;
				default:
					logger.info("Multicast message did not contain alarms.");
					return new RackMonitorAlarm[0];
				}

				// Get the address and strip away any alarm/LRC flags at the
				// beginning.
				Integer address = (data[LRC_ADDRESS_FIELD_BYTE + bufOffset]) * 0x100
						+ ((data[LRC_ADDRESS_FIELD_BYTE + bufOffset + LRC_ADDRESS_FIELD_OFFSET - 1]) & 0xFF);
				int intAddress = address.intValue();
				intAddress &= 0xffff;
				address = new Integer(intAddress);

				// Get the date that this event was saved.
				Calendar logDate = Calendar.getInstance();
				logDate.set(Calendar.YEAR,
						2000 + Integer.parseInt(getBCD(data[LRC_TIME_YEAR_BYTE + bufOffset + LRC_TIME_YEAR_BYTE_OFFSET
								- 1])));
				logDate.set(Calendar.MONTH,
						Integer.parseInt(getBCD(data[LRC_TIME_MONTH_BYTE + bufOffset + LRC_TIME_MONTH_BYTE_OFFSET - 1])) - 1);
				logDate.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(getBCD(data[LRC_TIME_DAY_BYTE + bufOffset + LRC_TIME_DAY_BYTE_OFFSET - 1])));
				logDate.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(getBCD(data[LRC_TIME_HOUR_BYTE + bufOffset + LRC_TIME_HOUR_BYTE_OFFSET - 1])));
				logDate.set(Calendar.MINUTE,
						Integer.parseInt(getBCD(data[LRC_TIME_MIN_BYTE + bufOffset + LRC_TIME_MIN_BYTE_OFFSET - 1])));
				logDate.set(Calendar.SECOND,
						Integer.parseInt(getBCD(data[LRC_TIME_SEC_BYTE + bufOffset + LRC_TIME_SEC_BYTE_OFFSET - 1])));
				logDate.set(Calendar.MILLISECOND,
						Integer.parseInt(getBCD(data[LRC_TIME_HUNDREDTHS_BYTE + bufOffset
								+ LRC_TIME_HUNDREDTHS_BYTE_OFFSET - 1])) * 66);

				// Check to see if this data was inhibiting beam.
				boolean isBeamInhibiting = ((data[BEAM_INHIBIT_BYTE + bufOffset] & BEAM_INHIBIT_BIT_OFFSET) > 0);

				// Determine the alarm type.
				if ((data[BEAM_INHIBIT_BYTE + bufOffset] & LRC_DATA_ALARM_STATE) == 0) {
					status = RackMonitorAlarm.STATE_GOOD;
				} else {
					status = RackMonitorAlarm.STATE_BAD;
				}

				// Create the new rack monitor device.
				RackMonitorDevice monitor = new RackMonitorDevice(crateNumber, address);
				monitor.setName(deviceName);
				monitor.setType(dataType);
				monitor.setMessage(message);
				monitor.setUnits(units);

				// Create a new alarm.
				RackMonitorAlarm alarm = new RackMonitorAlarm();
				alarm.setDevice(monitor);
				alarm.setDate(logDate.getTime());
				alarm.setIsBeamInhibiting(isBeamInhibiting);
				alarm.setState(status);
				alarm.setValue(value);

				// Add the alarm to the list of alarms.
				alarms.add(alarm);

				bufOffset += recordLength;
				totalLength -= recordLength;
			} while (totalLength > 0);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.SEVERE, "Somehow ASCII is not allowed?");
		}

		// Return the list of alarms.
		return alarms.toArray(new RackMonitorAlarm[alarms.size()]);
	}
}
