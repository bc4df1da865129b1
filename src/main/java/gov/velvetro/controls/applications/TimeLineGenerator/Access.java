/*
 * Saves and activates timelines by writing to and reading from front-end devices through Settings
 * and OneShot. save maps the timeline into a saved record and writes it in a single setting.
 * activate reads the control device to check the lock, writes a control record, and then reads it
 * back to confirm. Both methods return an error string, where "" means success, and turn any
 * exception into its message.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.Vector;

public class Access {

	/**
	 * Returns "" on success, the setting's error when the device refuses it, or the exception
	 * message if any step throws.
	 */
	public static String save(TimelineDisplay timeline, ComputeThread compute) {

		String errors = "";

		try {

			// Get Current timeline

			Compute.FE_SAVED_TIMELINE_S saved = new Compute.FE_SAVED_TIMELINE_S();
			compute.mapTo(timeline, saved, new Vector());

			// The id is padded to two hex digits, so id 10 gives device TLGT0a; the record is
			// padded or cut to 1900 shorts, which is 3800 bytes.
			int error = Settings.setting(device("TLGT" + id(saved.id), compute.getSource()), 0, 0, 3800, extend(saved.compress(), 1900));
			if (error != 0) errors = "ERROR: Saving Timeline : " + Integer.toHexString(error);

		} catch (Exception e) {
			errors = e.getMessage();
		}


		return errors;
	}


	public static String activate(TimelineDisplay timeline, int[] codes, boolean active,
			ComputeThread compute) {

		String errors = "";

		try {

			// Check if locked

			String device = device("TLGACT", compute.getSource());

			Compute.FE_TIMELINE_CONTROL_S active_out =
				new Compute.FE_TIMELINE_CONTROL_S(); Object[] data;

			// data[0] holds the values as doubles and data[1] holds a one-element error code
			// array.
			data = readRetry(device, 1, 0, 2 * active_out.compress().length, active_out.compress().length, 256);

			if (data == null) { errors = "ERROR: Waiting for Activate to Start : Exception"; }
			else {
				// On a clean read, the doubles are truncated to shorts and expanded into the
				// record, and is_locked then becomes the error, so a locked control stops
				// activation.
				int ndx = 1; int error = ((int[]) data[ndx])[0];
				if (error == 0) {

					double[] wdata = (double[]) data[0];
					short[] values = new short[wdata.length]; for (int index = 0; index < values.length; index++) 
					values[index] = (short) ((int) wdata[index]);
					active_out.expand(values, 0); error = active_out.is_locked;
				}
				if (error != 0) { errors = "ERROR: Waiting for Activate to Start : " + Integer.toHexString(error); }
			}

			// A failed lock check returns here, before any control write.
			if (!"".equals(errors)) return errors;

			// Set-up Control...

			Compute.FE_TIMELINE_CONTROL_S active_in = new Compute.FE_TIMELINE_CONTROL_S();
			active_in.id = (short) ComputeThread.getId(timeline, codes);
			// Activating sends type 2 with one repetition; deactivating sends type 1 with zero
			// repetitions.
			active_in.type = (short) (active ? 2 : 1); active_in.source = (short) 2;
			active_in.Nrepetitions = (short) (active ? 1 : 0);

			int error = setRetry(device, 0, 0, 2 * active_in.compress().length, active_in.compress(), 256);
			if (error != 0) return "ERROR: Setting Timeline control : " + Integer.toHexString(error);

			data = readRetry(device, 0, 0, 2 * active_in.compress().length, active_in.compress().length, 256);

			if (data == null) {
				errors = "ERROR: Waiting for Activate to Complete : Exception";
			} else {
				int ndx = 1; error = ((int[]) data[ndx])[0];
				if (error != 0) errors = "ERROR: Waiting for Activate to Complete : " + Integer.toHexString(error);
			}


		} catch (Exception e) {
			errors = e.getMessage();
		}

		return errors;
	}

	// No validation is performed; always reports invalid.

	public static boolean validate(int id, short[] displays) {

		return false;
	}

	// Retry until success, a known fatal error, or the retry limit is reached...

	static private int setRetry(String device, int index, int ndx, int doubles, Object data, int threshold) {

		// The loop ends on success, on the known code -1, or when retries reaches threshold; with
		// 256 that is at most 257 attempts. Because set returns -1 when Settings throws, an
		// exception ends the loop at once.
		int error = -1; int[] knownErrors = new int[]{ -1 }; int retries = 0; boolean isOK = false;
		while (!isOK) {
			error = set(device, index, ndx, doubles, data); isOK = !(error != 0 && !isFatal(error, knownErrors) && retries < threshold);
			retries++;
		}
		return error;
	}

	static private Object[] readRetry(String device, int index, int ndx, int doubles, int bytes, int threshold) {

		Object[] data = new Object[] { new double[bytes], new int[] { -1 } };

		// -3312 also ends the read loop, as does the -1 that read returns when OneShot throws.
		int[] knownErrors = new int[]{ -1, -3312 }; int retries = 0; boolean isOK = false;

		while (!isOK) {
			data = read(device, index, ndx, doubles, bytes); int error = ((int[]) data[1])[0];
			isOK = !(error != 0 && !isFatal(error, knownErrors) && retries < threshold);
			retries++;
		}
		return data;
	}

	static private int set(String device, int I, int N, int B, Object data) {

		int error = -1;
		try {
			error = Settings.setting(device, I, N, B, data);
		} catch (Exception e) { }

		return error;
	}

	static private Object[] read(String device, int I, int N, int B, int L) {

		Object[] data = new Object[] { new double[L], new int[] { -1 } };

		try {
			data = OneShot.readDevice(device, I, N, B, L);
		} catch (Exception e) { }

		return data;
	}

	static private boolean isFatal(int error, int[] errors) {

		boolean isFatal = false; int index = 0;
		while (!isFatal && (index < errors.length)) isFatal = error == errors[index++];

		return isFatal;
	}

	static private short[] extend(short[] data, int limit) {

		// Longer data is cut at limit, and shorter data is padded with zeros.
		short[] values = new short[limit];

		for (int index = 0; index<limit; index++) {
			values[index] = (index < data.length) ? data[index] : 0;
		}
		return values;
	}

	static private String id(int index) { return (index < 16 ? "0" : "") + Integer.toHexString(index); }

	static private String device(String name, int source) {
		return ((source % 2) == 0 ? "Z:" : "Z:") + name;
	}
}
