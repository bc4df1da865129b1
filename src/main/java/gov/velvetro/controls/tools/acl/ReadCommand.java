/*
 * Reads one device value through a data source and writes it out as text. Parsing accepts one
 * device request expression plus dash qualifiers, whose handler methods set the flags and the
 * request parameters. At run time execute evaluates the request, fetches the value and passes it,
 * by data type, to outputReading or outputRaw. Both print into a fresh buffer made on each
 * execution, using the prefix and fill strings that execute builds first.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.tools.print.HexPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;

/**
 * The <code>ReadCommand</code> class implements the read command of the
 * AclTcl language which reads a device value from a data source.
 * <p>
 * @see ReadingValue
 * @see DoubleValue
 * @see IntegerValue
 */
public class ReadCommand extends Command {

	boolean columnFormat = false;
	boolean singleRow = false; // used in conjunction with columnFormat
	boolean string = false;
	boolean display = true;
	DeviceRequestExpression deviceExp = null;
	DeviceValueParams params = new DeviceValueParams();
	AclDataSource source = null;

	ByteArrayOutputStream outputStream;
	PrintStream out;

	String deviceEqualsStr;
	String columnFillStr;

	void parse(Parser parser) throws ParseException, IOException {
		// Uses the scanner the parser assigned when it created this command; a second
		// non-qualifier expression is rejected, so at most one device request is kept.
		while (!endOfCommand(scan)) {
			if (scan.lookAheadAndEat(1)) {
				parseQualifier(scan.nextToken());
			} else {
				// the only non-qualifier expression is the device
				if (deviceExp != null) {
					throw new ParseException("Bad read command format", scan.lookAhead(1));
				}
				deviceExp = new DeviceRequestExpression(scan);
			}
		}
	}

	public void parseQualifier_scaled() {
		params.raw = false;
	}

	public void parseQualifier_raw() {
		params.raw = true;
	}

	public void parseQualifier_column() {
		columnFormat = true;
	}

	public void parseQualifier_row() {
		singleRow = true;
	}

	public void parseQualifier_nodisplay() {
		display = false;
	}

	public void parseQualifier_primary() {
		params.primary = true;
	}

	public void parseQualifier_string()
	{
		string = true;
		// Forces raw data, so outputRaw can print the bytes as quoted text.
		params.raw = true;
	}

	/** Implements the ftd qualifer. */
	public void parseQualifier_ftd_1hz() {
		params.event = "p,1000,false";
	}

	/** Implements the ftd qualifier. */
	public void parseQualifier_ftd_oneshot() {
		params.event = "i";
	}

	/** Implements the ftd qualifier. */
	public void parseQualifier_ftd_15hz() {
		params.event = "p,66,false";
	}

	/** Implements the ftd qualifier. */
	public void parseQualifier_ftd() throws ParseException, IOException {
		if (scan.lookAheadAndEat(8)) {
			Token exp = scan.nextToken();
			params.event = parseEventEntry(exp);
		} else {
			throw new ParseException("Bad ftd qualifier format", scan.nextToken());
		}
	}

	/** Called by parseQualifier_ftd(). */
	String parseEventEntry(Token exp) throws ParseException {
		// Takes text such as "evt1A": the remainder after "evt" is trimmed and read as hex, 0x1A =
		// 26 is within 255, and the result is "e,1A,e,0". "evt1FF" (511) or a non-hex remainder
		// ends in the ParseException below.
		if (exp.text.startsWith("evt")) {
			try {
				String token = exp.text.substring(3).trim();
				if (Integer.parseInt(token, 16) > 255) {
					throw new Exception();
				}
				return "e," + token + ",e,0";
			} catch (Exception e) {
				// reported by the exception below
			}
		}
		throw new ParseException("Invalid ftd", exp);
	}

	/** Implements the source qualifier. */
	public void parseQualifier_src() throws ParseException, IOException {
		parseQualifier_source();
	}

	/** Implements the source qualifier. */
	public void parseQualifier_source() throws ParseException, IOException {
		if (scan.lookAheadAndEat(8)) {
			source = new AclDataSource(token, scan);
		} else {
			throw new ParseException("No data source specified", scan.lookAhead(1));
		}
	}

	/**
	 * Executes the read command.
	 */
	void execute(Runtime runtime) throws RuntimeException, RemoteException {
		Value curRequestValue = deviceExp.evaluate(runtime);
		params.deviceRequest = curRequestValue.stringValue();
		// Once fetched, the default source stays in the field, so later executions of this command
		// reuse it.
		if (source == null) {
			source = runtime.getDefaultDataSource();
		}
		DeviceValue value = source.getDeviceValue(token, runtime, params);
		outputStream = new ByteArrayOutputStream();
		out = new PrintStream(outputStream);
		deviceEqualsStr = curRequestValue.stringValue() + " = ";
		// Builds as many spaces as the "name = " prefix has characters, e.g. four for "X = ", so
		// continuation lines line up under the first value.
		StringBuffer buf = new StringBuffer(deviceEqualsStr.length());
		for (int i = 0; i < deviceEqualsStr.length(); i++) {
			buf.append(' ');
		}
		columnFillStr = buf.toString();
		// Case 9 matches what ReadingValue.dataType returns and case 14 matches RawData.dataType.
		// With display off, the value is still fetched but nothing is printed.
		switch (value.dataType()) {
		case 9:
		case 10: {
			if (display) {
				outputReading(runtime, (ReadingValue) value);
			}
			break;
		}
		case 14: {
			if (display) {
				outputRaw(runtime, (RawData)value);
			}
			break;
		}
		default:
			throw new RuntimeException("Invalid data type", token);
		}
	}

	/**
	 * Outputs a raw data value to the standard `show' windows.
	 * 
	 * @param value
	 *            The raw data value.
	 */
	void outputRaw(Runtime runtime, RawData value) throws RuntimeException {
		byte[] rawData = value.rawData;
		if (outputType == 3) {
			return;
		}
		if (string) {
			String rawDataStr = new String(rawData);
			out.print(deviceEqualsStr + "'" + rawDataStr + "'");
			out.println();
		} else {
			out.print(deviceEqualsStr);
			int defaultDataLength = value.defaultDataLength;
			int curOutputLength = deviceEqualsStr.length();
			// Walks the bytes in groups of the value's default data length. Unless column or
			// single-row output is on, it starts a new padded line before a group would pass 80
			// characters.
			for (int i = 0; i < rawData.length; i += defaultDataLength) {
				if (!columnFormat && !singleRow && curOutputLength + defaultDataLength > 80) {
					out.println();
					out.print(columnFillStr);
					curOutputLength = deviceEqualsStr.length();
				}
				// Prints each group from its highest index down to its lowest and skips indices
				// past the end, so a short final group is printed only in part.
				for (int j = i + defaultDataLength - 1; j >= i && j < rawData.length; j--) {
					HexPrinter.print(rawData[j], out);
				}
				if (columnFormat) {
					out.println();
					out.print(columnFillStr);
				} else {
					// Adds two characters per byte plus one for the space, e.g. 5 for a 2-byte
					// group.
					curOutputLength += defaultDataLength * 2 + 1;
					out.print(' ');
				}
			}
			out.println();
		}
		output(outputStream, runtime);
	}

	/**
	 * Outputs a device value to the standard `show' windows.
	 * 
	 * @param value
	 *            The reading value.
	 */
	void outputReading(Runtime runtime, ReadingValue value) throws RuntimeException {
		if (outputType == 3) {
			return;
		}
		out.print(deviceEqualsStr);
		for (int i = 0; i < value.size(); i++) {
			// In column format each element goes on its own padded line. Otherwise elements are
			// separated by spaces, and the last one is followed by a space, the units and a
			// newline, e.g. "X = 1.5 2.0 " and then the units.
			boolean lastValue = i == value.size() - 1;
			out.print(value.stringValue(i));
			if (columnFormat && !lastValue) {
				out.println();
				out.print(columnFillStr);
			} else {
				out.print(" ");
			}
			if (lastValue) {
				out.println(value.units);
			}
		}
		output(outputStream, runtime);
	}

}
