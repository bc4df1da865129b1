/*
 * Saves timeline records to the frontend and activates a stored timeline there, returning an empty
 * string on success or an error text otherwise. Both public methods address a device name built by
 * device() and go through Settings.setting and OneShot.readDevice, and the activation path wraps
 * these in setRetry and readRetry. Activation runs in a fixed order: read the control block's
 * subdevice 1 to see that it is unlocked, write a new control record to subdevice 0, then read
 * subdevice 0 back and check only its status. Each retry helper repeats its call until it
 * succeeds, returns a status from its stop list, or runs out of attempts.
 */
package gov.velvetro.controls.applications.tlg.server;

import java.util.LinkedList;

public class Access {
    /**
     * Maps the display into a saved-timeline record and writes it to the frontend. Returns an
     * empty string on success, otherwise the setting's error or the exception's message.
     */
    public static String save(TimelineDisplay dTLG, ComputeThread theCompute) {
        String error = "";
        try {
            Compute.FE_SAVED_TIMELINE_S save = new Compute.FE_SAVED_TIMELINE_S();
            // mapTo fills the record, id included, so it must run before id(save.id) builds the
            // device name below.
            theCompute.mapTo(dTLG, save, new LinkedList());
            // The record is zero-padded or cut to 1900 shorts and written as 3800 bytes, the same
            // two-per-short count used in activate; a record id of 10 targets "Z:TLGT0a".
            int status = Settings.setting(device("TLGT" + id(save.id), theCompute.getSource()), 0, 0, 3800, extend(save.compress(), 1900));
            if (status != 0) error = "ERROR: Saving Timeline : " + Integer.toHexString(status);
        } catch (Exception e) {
            // getMessage() can be null, and then null is returned instead of a text.
            error = e.getMessage();
        }
        return error;
    }

    public static String activate(TimelineDisplay dTLG, int[] index, boolean repeat, ComputeThread theCompute) {
        String error = "";
        try {
            String taskDevice = device("TLGACT", theCompute.getSource());
            Compute.FE_TIMELINE_CONTROL_S check = new Compute.FE_TIMELINE_CONTROL_S();
            // The read covers subdevice 1 with a byte length of twice the record's short count,
            // and up to that many values come back as doubles.
            Object[] read = readRetry(taskDevice, 1, 0, 2 * check.compress().length, check.compress().length, 256);
            if (read == null) {
                error = "ERROR: Waiting for Activate to Start : Exception";
            } else {
                // a failed read reports its status, a good read reports the lock state
                int lockStatus = ((int[]) read[1])[0];
                if (lockStatus == 0) {
                    // Values arrive as doubles and are narrowed to shorts so the record can be
                    // unpacked from them at offset 0.
                    double[] rawStatus = (double[]) read[0];
                    short[] shortStatus = new short[rawStatus.length];
                    for (int icount = 0; icount < shortStatus.length; icount++) {
                        shortStatus[icount] = (short) rawStatus[icount];
                    }
                    check.expand(shortStatus, 0);
                    lockStatus = check.is_locked;
                }
                if (lockStatus != 0) {
                    error = "ERROR: Waiting for Activate to Start : " + Integer.toHexString(lockStatus);
                }
            }
            if (!"".equals(error)) {
                return error;
            }
            // A fresh record is built, so any field not assigned here keeps its default rather
            // than what was read above.
            Compute.FE_TIMELINE_CONTROL_S save = new Compute.FE_TIMELINE_CONTROL_S();
            save.id = (short) ComputeThread.getId(dTLG, index);
            // Repeat selects type 2 with one repetition, otherwise type 1 with none.
            save.type = (short) (repeat ? 2 : 1);
            save.source = 2;
            save.Nrepetitions = (short) (repeat ? 1 : 0);
            int status = setRetry(taskDevice, 0, 0, 2 * save.compress().length, save.compress(), 256);
            if (status != 0) {
                return "ERROR: Setting Timeline control : " + Integer.toHexString(status);
            }
            // Only the status of this read-back is checked; the values read are not compared with
            // what was written.
            read = readRetry(taskDevice, 0, 0, 2 * save.compress().length, save.compress().length, 256);
            if (read == null) {
                error = "ERROR: Waiting for Activate to Complete : Exception";
            } else if (((int[]) read[1])[0] != 0) {
                error = "ERROR: Waiting for Activate to Complete : " + Integer.toHexString(((int[]) read[1])[0]);
            }
        } catch (Exception e) {
            error = e.getMessage();
        }
        return error;
    }

    /**
     * Calls set until it returns 0, returns a value in the stop list (-1, which set also yields
     * when the setting call throws), or retry reaches maxRetry; with maxRetry 256 that is at most
     * 257 calls, and the last status is returned.
     */
    private static int setRetry(String channel, int subdevice, int offset, int length, Object src, int maxRetry) {
        int result = -1;
        int[] stopHere = new int[]{-1};
        boolean success = false;
        int retry = 0;
        while (!success) {
            result = set(channel, subdevice, offset, length, src);
            success = (result == 0) || isFatal(result, stopHere) || retry >= maxRetry;
            retry += 1;
        }
        return result;
    }

    /**
     * Same loop as setRetry for reads, stopping on status 0, -1 or -3312, where the status is the
     * first entry of the int[] in the result's second element.
     */
    private static Object[] readRetry(String channel, int subdevice, int offset, int length, int capLength, int maxRetry) {
        Object[] result = new Object[]{new double[capLength], new int[]{-1}};
        int[] stopHere = new int[]{-1, -3312};
        boolean success = false;
        int retry = 0;
        while (!success) {
            result = read(channel, subdevice, offset, length, capLength);
            success = (((int[]) result[1])[0] == 0) || isFatal(((int[]) result[1])[0], stopHere) || retry >= maxRetry;
            retry += 1;
        }
        return result;
    }

    /**
     * Turns an exception from the setting call into -1, which setRetry treats as a stopping
     * status.
     */
    private static int set(String channel, int subdevice, int offset, int length, Object src) {
        int result = -1;
        try {
            result = Settings.setting(channel, subdevice, offset, length, src);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Starts from a zero-filled buffer with status -1, kept if readDevice throws, so readRetry
     * stops at once.
     */
    private static Object[] read(String channel, int subdevice, int offset, int length, int capLength) {
        Object[] result = new Object[]{new double[capLength], new int[]{-1}};
        try {
            result = OneShot.readDevice(channel, subdevice, offset, length, capLength);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Linear scan returning true as soon as result equals an entry of stopHere; an empty list
     * gives false.
     */
    private static boolean isFatal(int result, int[] stopHere) {
        boolean fatal = false;
        int i = 0;
        while (!fatal && (i < stopHere.length)) {
            fatal = result == stopHere[i];
            i += 1;
        }
        return fatal;
    }

    public static boolean validate(int source, short[] data) {
        boolean moduleStructureOK = false;
        return moduleStructureOK;
    }

    /**
     * Copies timeline into an array of exactly capLength shorts, zero-filling or truncating; {7,
     * 8, 9} with capLength 5 gives {7, 8, 9, 0, 0}.
     */
    private static short[] extend(short[] timeline, int capLength) {
        short[] cap = new short[capLength];
        for (int i = 0; i < capLength; i += 1) {
            cap[i] = (i < timeline.length) ? timeline[i] : 0;
        }
        return cap;
    }

    /**
     * Pads to at least two lowercase hex digits: 5 gives "05", 26 gives "1a", 300 gives "12c".
     */
    private static String id(int index) {
        return ((index < 0x10) ? "0" : "") + Integer.toHexString(index);
    }

    /**
     * Gives "Z:" plus the channel for every source value.
     */
    private static String device(String channel, int source) {
        return (((source % 2) == 0) ? "Z:" : "Z:") + channel;
    }

}
