package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.io.Serializable;

/**
 * Class for parsing a device request.
 * <p>
 * A device request is a string with following format:<br>
 *
 * "&lt;device_name&gt;&lt;property_modifier&gt;&lt;array_indexing&gt;"<br>
 * <table>
 * <tr><td><code>&lt;device_name&gt;</code></td><td>=&nbsp;&nbsp;&nbsp;</td>
 *      <td>valid name/types from device name index list</td></tr>
 * <tr><td><code>&lt;property_modifier&gt;</code></td><td>=&nbsp;&nbsp;&nbsp;</td>
 *      <td>optional, single colon character if omitted indicates default
 *      property of "Control Value"</td></tr>
 * <tr><td></td><td></td><td>or two character sequence indicating property</td></tr>
 * <tr><td></td><td></td><td>character may be either colon or one of</td><td>(;_&|$@!)</td></tr>
 * <tr><td></td><td></td><td>Only first two letters of string checked</td></tr>
 * <tr><td><code>&lt;array_indexing&gt;</code></td><td>=&nbsp;&nbsp;&nbsp;</td>
 *      <td>optional, if present must be characters range specification</td></tr>
 * <tr><td></td><td></td><td>for an array or scalar (e.g. [2] or [10:20])</td></tr>
 * <tr><td></td><td></td><td>other characters after closing bracket are allowed and ignored</td></tr>
 * <tr><td></td><td></td><td>indexing is either scaled ( [first_element:last_element] )</td><td>or</td></tr>
 * <tr><td></td><td></td><td>unscaled ( {first_element:element_count} )</td><td></td></tr>
 * <tr><td></td><td></td><td>beginning index of zero is assumed for scalar value, device is not checked</td></tr>
 * </table>
 * <p>
 * The class does not actually check whether the device or device index
 * specified is valid. If a user wishes to check the device index documentation
 * for a valid value the methods of {@link gov.velvetro.controls.daq.db.DeviceNameIndex DeviceNameIndex}
 * may be used.
 * <p>
 */
public class DeviceRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	// Possible property specifier characters
	static final String PropertyChars = ":;_&|$@!";
	// Property values corresponding to each property specifier character
	static final int[] PropertyIndex = new int[] {
		12, 12, 13, 3, 4, 5, 1, 22 };
	/**
	 * PropertyChars, PropertyIndex and IsSettable are parallel: position n in each describes the
	 * same property character, so all three must keep the same length and order.
	 */
	static final boolean[] IsSettable = new boolean[] {
		false, false, true, true, false, true, true, false };
	/**
	 * The property character is always the second character of a request, as in the ':' of
	 * "T:HA15".
	 */
	public static final int PropertyCharIndex = 1;
	public static final char DefaultPropertyChar = ':';

	// Array device character #2 possibilities
	static final char[] ScaledArrayBracketChars = { '[', ']' };
	static final char[] RawArrayBracketChars = { '{', '}' };
	static final int OpeningBracket = 0;
	static final int ClosingBracket = 1;
	// Array bracket character #3
	static final char ArrayIndexSeparatorChar = ':';

	// Contains the device name with property char normalized to ':'
	// and scaled array indexing if any normalized to upper case and leading/trailing
	// white space removed
	static final int MinimumDeviceRequestLength = 3;
	// Component values
	String deviceRequest = null;
	String deviceName = null;
	int property = 0;
	boolean isSettable = false;
	// Keep track of beginning of array and ending
	// for scaled array, starting element and ending element
	// for raw array, beginning element and number of elements
	int firstArrayIndex = 0;
	/**
	 * For a scaled request this holds the last index; for a raw request it holds the element
	 * count, as in {104:200}.
	 */
	int lastArrayIndex = 0;
	/**
	 * Stays null when no bracket is seen; otherwise it is one of the two static arrays, which
	 * isRawRequest compares by reference.
	 */
	char[] arrayBracketChars = null;
	boolean emptyBrackets = false;

	// Parsing states
	private static final int PS_DeviceName = 0;
	private static final int PS_StartArray = 1;
	private static final int PS_FirstArrayIndex = 2;
	private static final int PS_ArrayIndexSeparator = 3;
	private static final int PS_LastArrayIndex = 4;
	private static final int PS_EndArray = 5;

	/**
	 * Initialize a string that represents a device name
	 * and provides any modifiers or scaling.
	 * <p>
	 * @param request the String to parse
	 * @exception DeviceRequestFormatException thrown if the device request
	 * format is not valid
	 */
	public DeviceRequest(String request) {
		parseDeviceRequest(request);
	}

	/**
	 * Get the device name portion of the device request.
	 * <p>
	 * @return a String with the device name exclusive of
	 * device property and array specifications.
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Get the property value.
	 * <p>
	 * @return a property value from AcceleratorObject property constants.
	 */
	public int getProperty() {
		return property;
	}

	/**
	 * Get the starting array index.
	 * <p>
	 * @return the array index of the first element of the array.
	 */
	public int getFirstArrayIndex() {
		return firstArrayIndex;
	}

	/**
	 * Get the ending array index
	 * <p>
	 * @return the array index of the last element in the array.
	 */
	public int getLastArrayIndex() {
		if (isRawRequest()) {
			// The raw form stores a count, so {104:200} gives 104 + 200 - 1 = 303.
			return firstArrayIndex + lastArrayIndex - 1;
		}
		else {
			return lastArrayIndex;
		}
	}

	/**
	 * Get the array or bit field size. For a device name with
	 * no array/bit field or a request for a single array element
	 * this method returns one.
	 * <p>
	 * @return the number of elements or bits in the device's
	 * array. If there is no array specified the method may return
	 * zero or one.
	 */
	public int getArraySize() {
		if (isRawRequest()) {
			// With raw braces a single number is both first index and count, so {5} reports a size
			// of 5, and {} reports 0.
			return lastArrayIndex;
		}
		else {
			// Scaled [2:10] gives 10 - 2 + 1 = 9; with no brackets both indices are 0 and the size
			// is 1.
			return lastArrayIndex - firstArrayIndex + 1;
		}
	}

	/**
	 * Is this an array or bit field device request.
	 * <p>
	 * @return true if an array specification follows the
	 * tail end of device name, false if an array specification
	 * or just bit field not present.
	 */
	public boolean isArrayRequest() {
		// Empty brackets count as an array even though the computed size is 1.
		return isCompleteArrayRequest() || getArraySize() > 1;
	}

	/**
	 * Is this a request for the raw or unscaled array/bit field
	 * data.
	 * <p>
	 * @return true for raw array/bit request with unscaled
	 * indexing.
	 */
	public boolean isRawRequest() {
		// A reference comparison is enough because only the two static bracket arrays are ever
		// assigned.
		return arrayBracketChars == RawArrayBracketChars;
	}

	/**
	 * Is this request for a complete array.
	 * <p>
	 * @return true if an array request with specification of
	 * '[]' was detected.
	 */
	public boolean isCompleteArrayRequest() {
		return emptyBrackets;
	}

	/**
	 * Can the property for this device be set.
	 * <p>
	 * @return true if the requested property is one that
	 * would be allowed in a AtomicDevice store request.
	 */
	public boolean isSettable() {
		return isSettable;
	}

	/**
	 * Call this to validate that the device name stored in the
	 * DeviceRequest is in DeviceNameIndex.
	 * <p>
	 * @return true if the device name is in DeviceNameIndex.
	 */
	public boolean isValidDevice() {
		// A -1 in the returned index array marks a name not found in the index.
		return DeviceNameIndex.getIndices(new String[] { deviceName }) [0] != -1;
	}

	/**
	 * Get the String representation of this device request.
	 * <p>
	 * @return the string representation of the device
	 * request.
	 */
	public String toString() {
		// Built once and cached. It is rebuilt from the normalized parts, so "t:Ha15    []" comes
		// back as "T:HA15[]" and text after the closing bracket is dropped.
		if (deviceRequest == null) {
			deviceRequest = toString(deviceName, property, isRawRequest(), isCompleteArrayRequest(), getFirstArrayIndex(), getArraySize());
		}
		return deviceRequest;
	}

	/**
	 * Turn all the device name parameters into a device request string.
	 * Mainly for use internally.
	 * <p>
	 * @param name the device name to use in the request. The
	 * name is assumed to be valid.
	 * @param property a property value which will be converted into the
	 * correct two character DeviceRequest form. If a value of zero or less
	 * is passed then no property will be included in the returned String.
	 * @param raw true if the array/bit field request is to use the curly
	 * brace indices rather than square brackets.
	 * @param complete true if the array/bit field request is to use the
	 * special empty brackets which denote a complete array.
	 * @param firstIndex the array index of the beginning of the array.
	 * @param arraySize the number of elements represented by the array.
	 */
	public static String toString(String name, int property, boolean raw, boolean complete, int firstIndex, int arraySize) {
		StringBuffer buffer = new StringBuffer(name);
		char[] brackets = raw ? RawArrayBracketChars : ScaledArrayBracketChars;
		// For example, a first index of 5 and a size of 5 give a last index of 9, written as
		// "[5:9]".
		int lastIndex = firstIndex + arraySize - 1;

		// Do the property char if a valid property
		if (property > 0) {
			// The name must be at least two characters long or setCharAt throws. A property of
			// zero or less leaves the name's own second character unchanged.
			buffer.setCharAt(PropertyCharIndex, getPropertyChar(property));
		}

		// Do the array indexing
		// Is it a complete array
		if (complete) {
			// Appending the whole array writes both brackets, giving "[]" or "{}".
			buffer.append(brackets);
		}

		// Otherwise must be just scalar index or actual array indices
		// See if must be just scalar index - equal first and last indices
		else if (arraySize <= 1 && !raw) {
			// If the first index is zero then no array is
			// specified in the device request.
			if (firstIndex > 0) {
				buffer.append(brackets[OpeningBracket]);
				buffer.append(Integer.toString(firstIndex));
				buffer.append(brackets[ClosingBracket]);
			}
		}
		// Must be actual start and end indices
		else {
			buffer.append(brackets[OpeningBracket]);
			// The starting array element
			buffer.append(Integer.toString(firstIndex));
			// Append the separator char
			buffer.append(ArrayIndexSeparatorChar);
			// And append the last array element index unless
			// doing a raw request in which case request must
			// be the array size.
			if (raw) {
				// The raw form writes a count, so (0, 6) gives "{0:6}", while scaled (5, 5) gives
				// "[5:9]".
				buffer.append(Integer.toString(arraySize));
			}
			else {
				buffer.append(Integer.toString(lastIndex));
			}
			buffer.append(brackets[ClosingBracket]);
		}
		return buffer.toString();
	}

	/**
	 * Get string representation of a scaled array device request.
	 * <p>
	 * @param name the device name for the request
	 * @param complete true if the array request is for a the complete
	 * array.
	 * @param first the first, zero based array index to be
	 * included in the array request
	 * @param last the last, zero based array index to be
	 * included in the array request
	 * @return the String representation of the requested device.
	 */
	public static String toString(String name, boolean complete, int first, int last) {
		// The scaled range converts to a size, e.g. first 2 and last 10 give 9. Passing -1 keeps
		// the name's own property character.
		return toString(name, -1, false, complete, first, last - first + 1);
	}

	/**
	 * Get the character that will be embedded as the second
	 * character of a valid property specifier.
	 * <p>
	 * @param property a property value from AcceleratorObject
	 * property constants.
	 * @return the character by which the property requested
	 * will be embedded in a device request string.
	 * @exception a DeviceRequestFormatException is thrown
	 * if an unrecognized property is passed.
	 */
	public static char getPropertyChar(int property) {
		// The first match wins, so property 12 maps to ':' and never to ';'.
		for (int index = 0; index < PropertyIndex.length; index++) {
			if (property == PropertyIndex[index]) {
				return PropertyChars.charAt(index);
			}
		}
		// The index is always the property character position, because there is no request string
		// here.
		throw new DeviceRequestFormatException("Bad property specifier", PropertyCharIndex);
	}

	/**
	 * Does the passed character represent a property
	 * specifier character.
	 * <p>
	 * @param property_char the character to check
	 * @return true if the passed character is a valid
	 * property specifier character 
	 */
	public static boolean validPropertyChar(int property_char) {
		return PropertyChars.indexOf((char)property_char) != -1;
	}

	/**
	 * Change the property character for a given
	 * request string.
	 * <p>
	 * @param oldRequest the string to change
	 * @param propertyChar the new property character
	 * @return the string with the new property character
	 * @exception DeviceRequestFormatException thrown if
	 * the property char is not a valid specifier.
	 */
	public static String changeProperty(String oldRequest, char propertyChar) {
		if (PropertyChars.indexOf(propertyChar) != -1) {
			StringBuffer buffer = new StringBuffer(oldRequest);
			// Only the new character is checked. oldRequest must be at least two characters long
			// or setCharAt throws.
			buffer.setCharAt(PropertyCharIndex, propertyChar);
			return buffer.toString();
		}
		else {
			throw new DeviceRequestFormatException("Bad property specifier", PropertyCharIndex);
		}
	}

	/**
	 * Method that does the actually dirty work of the class.
	 * Parses the passed string for device name and array
	 * indexing.
	 * <p>
	 * Requests must conform to the following possible patterns:<br>
	 * <li>*<\empty String>*<\cr>
	 * &lt;device_name&gt;<br>
	 * <li>*&lt;device_name&gt;x[nnn]*<\cr>
	 * &lt;device_name&gt;[nnn]<br>
	 * <li>*&lt;device_name&gt;x[nnn:mmm]*<\cr>
	 * &lt;device_name&gt;[nnn:mmm]<br>
	 * <li>*&lt;device_name&gt;x[]*<\code><\cr>
	 * &lt;device_name&gt;[]<br>
	 * <li>*&lt;device_name&gt;x{nn:mm}*<\code><\cr>
	 * &lt;device_name&gt;{nn:mm}<br>
	 * <p>
	 * Where 'x' is the property specifier (only eight legal).
	 * Note: Only one pair of brackets is permitted. Anything after
	 * the closing brace is ignored.
	 * <p>
	 * If the requested array is out of bounds with respect
	 * to the actual array no exception is thrown here.
	 * <p>
	 * @param request the String optionally containing
	 * property/array qualification
	 * @exception DeviceRequestFormatException thrown if the
	 * device request format is not a valid pattern.
	 */
	private void parseDeviceRequest(String request) {
		StringBuffer buffer;
		int state;
		int indx;
		char character;

		// Kludge for insufficient device names
		if (request.length() < MinimumDeviceRequestLength) {
			// Requests shorter than three characters, such as "T" or "T:", parse as device
			// "Z:BOGUS" instead of failing. A null request throws NullPointerException.
			request = "Z:BOGUS";
		}

		// Is the property character we expect?
		if ((indx = PropertyChars.indexOf(request.charAt(PropertyCharIndex))) != -1) {
			property = PropertyIndex[indx];
			isSettable = IsSettable[indx];
			// Initialize state information
			buffer = new StringBuffer();
			state = PS_DeviceName;

			// Loop through all characters in device request passed
			for (indx = 0; indx < request.length(); indx++) {
				character = request.charAt(indx);

				// check state
				switch (state) {

				// Picking up device name sans property specification
				case PS_DeviceName:
					if (character == ScaledArrayBracketChars[OpeningBracket]) {
						state = PS_StartArray;
						arrayBracketChars = ScaledArrayBracketChars;
					}
					else if (character == RawArrayBracketChars[OpeningBracket]) {
						state = PS_StartArray;
						arrayBracketChars = RawArrayBracketChars;
					}
					else {
						// Just keep making up device name string until hits brace
						// or whatever string runs out
						buffer.append(character);
					}
					break;

					// Just saw the opening bracket for an array specification
				case PS_StartArray:
					if (Character.isDigit(character)) {
						// Setting both values makes a single index like [7] mean first == last ==
						// 7.
						firstArrayIndex = lastArrayIndex = Character.digit(character, 10);
						state = PS_FirstArrayIndex;
					}
					else if (character == arrayBracketChars[ClosingBracket]) {
						emptyBrackets = true;
						state = PS_EndArray;
					}
					else if (character == ArrayIndexSeparatorChar) {
						// A leading colon leaves the first index at 0, so "[:23]" means 0 through
						// 23.
						state = PS_ArrayIndexSeparator;
					}
					else {
						// Must be an invalid array specifier
						throw new DeviceRequestFormatException("Invalid array format", indx);
					}
					break;

					// Building the number for the first array index
				case PS_FirstArrayIndex:
					if (Character.isDigit(character)) {
						// The number builds up in decimal, so leading zeros as in "[00000000001]"
						// give 1.
						lastArrayIndex = firstArrayIndex = firstArrayIndex * 10 + Character.digit(character, 10);
					}
					else if (character == arrayBracketChars[ClosingBracket]) {
						state = PS_EndArray;
					}
					else if (character == ArrayIndexSeparatorChar) {
						state = PS_ArrayIndexSeparator;
						// Cleared so that "[23:" yields 0 as the last value. For scaled brackets
						// that is then rejected by the order check below.
						lastArrayIndex = 0;
					}
					else {
						// Must be an invalid array specifier
						throw new DeviceRequestFormatException("Invalid array format", indx);
					}
					break;

					// Skip over the colon character in the array specification
				case PS_ArrayIndexSeparator:
					if (Character.isDigit(character)) {
						lastArrayIndex = Character.digit(character, 10);
						state = PS_LastArrayIndex;
					}
					else if (character == arrayBracketChars[ClosingBracket]) {
						// This is really an exception but we'll let it slide
						state = PS_EndArray;
					}
					else {
						// Must be an invalid array specifier
						throw new DeviceRequestFormatException("Invalid array format", indx);
					}
					break;

					// Building the number for the last array index
				case PS_LastArrayIndex:
					if (Character.isDigit(character)) {
						lastArrayIndex = lastArrayIndex * 10 + Character.digit(character, 10);
					}
					else if (character == arrayBracketChars[ClosingBracket]) {
						state = PS_EndArray;
					}
					else {
						// Must be an invalid array specifier
						throw new DeviceRequestFormatException("Invalid array format", indx);
					}
					break;
				}
			}

			// Make sure that the array specification if there is one is meaningful
			// and doesn't break the sensibility of this class
			if (arrayBracketChars == ScaledArrayBracketChars &&
					lastArrayIndex < firstArrayIndex) {
				// The error index is the request length, pointing just past the end of the string.
				throw new DeviceRequestFormatException("Invalid array indicies", request.length());
			}

			// Names starting with '#' are in numeric index form: the text from position 2 on, as
			// in "#:004554", must parse as an int. This is checked before upcasing and trimming.
			if ((buffer.charAt(0) == '#')) {
				try {
					Integer.parseInt(buffer.substring(2));
				}
				catch (NumberFormatException exception) {
					throw new DeviceRequestFormatException("Invalid device index", 2);
				}
			}

			// Now set up the device name string
			// Place default property character in place of one that was seen
			buffer.setCharAt(PropertyCharIndex, DefaultPropertyChar);
			// And upcase and trim the string
			deviceName = buffer.toString().toUpperCase().trim();
		}
		else {
			// Bogus property specifier value
			throw new DeviceRequestFormatException("Bad property specifier", PropertyCharIndex);
		}
	}

	/**
	 * Test Harness.
	 * <p>
	 */
	public static void main(String args[]) {
		String testDeviceRequests[] = {
				"T", "T:", "T:HA15", "T;HA15", "T@HA15", "T|HA15", "T$HA15", "T@HA15", "T#HA15",
			"T:HA15[2:10]", "T:HA15[00000000001]", "T:HA15[2:10] junk at the end",
			"T:HA15[0]", "T:HA15[0:0]", "T:HA15[23:3]", "T:HA15[:23]", "T:HA15[:]", "T:HA15[]",
			"T:HA15{}", "T:HA15[23", "T:HA15[:23", "T:HA15[23:", "T:HA15[23:}", "T:HA15[@",
			"T:HA15 []", "t:Ha15    []", "#:004554", "#_123456[12:13]", "#$987654321", "#|123a",
			"S:S090DS{104:200}", "S:S090DS{208:192}" };
		DeviceRequest testDevice;

		for (int loop = 0; loop < testDeviceRequests.length; loop++) {
			System.out.println();
			try {
				System.out.println("*** '" + testDeviceRequests[loop] + "' ***");
				testDevice = new DeviceRequest(testDeviceRequests[loop]);
				System.out.println("Device Name: '" + testDevice.getDeviceName() + "'");
				System.out.println("Device Request: '" + testDevice + "'");
				System.out.println("Property: " + AcceleratorObject.getPropertyName(testDevice.getProperty()));
				System.out.println("Is Array Request: " + testDevice.isArrayRequest());
				System.out.println("Complete Array Request: " + testDevice.isCompleteArrayRequest());
				System.out.println("First Index: " + testDevice.getFirstArrayIndex());
				System.out.println("Last Index: " + testDevice.getLastArrayIndex());
				System.out.println("Array Size: " + testDevice.getArraySize());
				System.out.println("Is Raw Request: " + testDevice.isRawRequest());
				System.out.println("Is Valid Device: " + testDevice.isValidDevice());
			}
			catch(DeviceRequestFormatException exception) {
				System.out.println(exception);
				System.out.println(testDeviceRequests[loop]);
				// Prints one dash per character before the reported error index, so the caret
				// lands under the offending character.
				for (int indx = 0; indx < exception.getExceptionIndex(); indx++) {
					System.out.print('-');
				}
				System.out.println('^');
			}
		}
		testDevice = new DeviceRequest("M:OUTTMP");
		System.out.println();
		System.out.println(DeviceRequest.toString("T:HA15", 12, false, false, 5, 5));
		System.out.println(DeviceRequest.toString("T:HA15", 12, true, false, 0, 6));
		System.out.println(DeviceRequest.toString("T:HA15", 12, true, false, 0, 6));
		System.out.println(DeviceRequest.toString("T:HA15", 12, false, true, 0, 6));
		System.out.println(DeviceRequest.toString("T:HA15", 12, false, false, 3, 1));
	}
}
