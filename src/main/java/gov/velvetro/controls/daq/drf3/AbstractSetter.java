package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.service.proto.DAQData.Reply;
import gov.velvetro.controls.service.proto.DAQData.Reply.BooleanArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.BooleanSample;
import gov.velvetro.controls.service.proto.DAQData.Reply.DoubleArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.DoubleSample;
import gov.velvetro.controls.service.proto.DAQData.Reply.IntegerArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.IntegerSample;
import gov.velvetro.controls.service.proto.DAQData.Reply.LongArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.LongSample;
import gov.velvetro.controls.service.proto.DAQData.Reply.ShortArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.ShortSample;

/**
 * Any functionality that's useful for all the setters will go in this base class.
 */
abstract class AbstractSetter implements DataSetter {
    /**
     * Set once in the constructor; subclasses read both fields directly.
     */
    final AcceleratorDevice device;
    final Field field;

    // ==================================================
    // Conversion helpers.

    /**
     * Converts the given Reply object which is expected to be a numeric scalar sample into
     * its equivalent double value.
     *
     * @param data the incoming data object representing a scalar numeric value.
     * @return the equivalent double value.
     * @throws IllegalArgumentException is thrown if the incoming data object is not a numeric
     * scalar sample; ie. was an array sample, or a string sample.
     */
    static double toDouble(final Reply data) throws IllegalArgumentException {
        // Each scalar type maps to its numeric value and booleans to 1.0 or 0.0; arrays and
        // strings are rejected.
        if (data instanceof DoubleSample) {
            return ((DoubleSample) data).value;
        } else if (data instanceof ShortSample) {
            return ((ShortSample) data).value;
        } else if (data instanceof IntegerSample) {
            return ((IntegerSample) data).value;
        } else if (data instanceof LongSample) {
            // A long beyond 2^53 may lose precision as a double: 9007199254740993L becomes
            // 9007199254740992.0.
            return ((LongSample) data).value;
        } else if (data instanceof BooleanSample) {
            return ((BooleanSample) data).value ? 1.0 : 0.0;
        } else {
            throw new IllegalArgumentException("Cannot convert to double");
        }
    }

    /**
     * Converts the given Reply object which is expected to be a numberic array sample into
     * its equivalent double array value.
     *
     * @param data the incoming data object representing a numeric array value.
     * @return the equivalent double array value.
     * @throws IllegalArgumentException is thrown if the incoming data object is not a numeric
     * array sample; ie. was an scalar sample, or a string array sample.
     */
    static double[] toDoubleArray(final Reply data) throws IllegalArgumentException {
        if (data instanceof DoubleArraySample) {
            // The sample's own array is returned, not a copy, so changes to the result also change
            // the sample.
            return ((DoubleArraySample) data).value;
        } else if (data instanceof ShortArraySample) {
            // Other array types are widened element by element into a new array of the same
            // length; an empty array gives an empty result.
            final short[] array = ((ShortArraySample) data).value;
            final double[] result = new double[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i];
            }

            return result;
        } else if (data instanceof IntegerArraySample) {
            final int[] array = ((IntegerArraySample) data).value;
            final double[] result = new double[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i];
            }

            return result;
        } else if (data instanceof LongArraySample) {
            final long[] array = ((LongArraySample) data).value;
            final double[] result = new double[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i];
            }

            return result;
        } else if (data instanceof BooleanArraySample) {
            final boolean[] array = ((BooleanArraySample) data).value;
            final double[] result = new double[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i] ? 1.0 : 0.0;
            }

            return result;
        } else {
            throw new IllegalArgumentException("Cannot convert to double[]");
        }
    }

    /**
     * Converts the given Reply object which is expected to be a numeric scalar sample into
     * its equivalent int value.
     *
     * @param data the incoming data object representing a scalar numeric value.
     * @return the equivalent int value.
     * @throws IllegalArgumentException is thrown if the incoming data object is not a numeric
     * scalar sample; ie. was an array sample, or a string sample.
     */
    static int toInteger(final Reply data) throws IllegalArgumentException {
        if (data instanceof DoubleSample) {
            // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
            // values outside the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
            return (int) ((DoubleSample) data).value;
        } else if (data instanceof ShortSample) {
            return ((ShortSample) data).value;
        } else if (data instanceof IntegerSample) {
            return ((IntegerSample) data).value;
        } else if (data instanceof LongSample) {
            // Only the low 32 bits are kept: 4294967297L (2^32 + 1) gives 1.
            return (int) ((LongSample) data).value;
        } else if (data instanceof BooleanSample) {
            return ((BooleanSample) data).value ? 1 : 0;
        } else {
            throw new IllegalArgumentException("Cannot convert to integer");
        }
    }

    /**
     * Converts the given Reply object which is expected to be a numberic array sample into
     * its equivalent int array value.
     *
     * @param data the incoming data object representing a numeric array value.
     * @return the equivalent int array value.
     * @throws IllegalArgumentException is thrown if the incoming data object is not a numeric
     * array sample; ie. was an scalar sample, or a string array sample.
     */
    static int[] toIntegerArray(final Reply data) throws IllegalArgumentException {
        if (data instanceof DoubleArraySample) {
            final double[] array = ((DoubleArraySample) data).value;
            final int[] result = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                // Same truncation as toInteger: each element rounds toward zero and clamps to the
                // int range.
                result[i] = (int) array[i];
            }

            return result;
        } else if (data instanceof ShortArraySample) {
            final short[] array = ((ShortArraySample) data).value;
            final int[] result = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i];
            }

            return result;
        } else if (data instanceof IntegerArraySample) {
            return ((IntegerArraySample) data).value;
        } else if (data instanceof LongArraySample) {
            final long[] array = ((LongArraySample) data).value;
            final int[] result = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                // Each element keeps only its low 32 bits, as in toInteger.
                result[i] = (int) array[i];
            }

            return result;
        } else if (data instanceof BooleanArraySample) {
            final boolean[] array = ((BooleanArraySample) data).value;
            final int[] result = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i] ? 1 : 0;
            }

            return result;
        } else {
            throw new IllegalArgumentException("Cannot convert to int[]");
        }
    }

    /**
     * Converts the given Reply object which is expected to be a numeric scalar sample into
     * its equivalent boolean value.
     *
     * @param data the incoming data object representing a scalar numeric value.
     * @return the equivalent boolean value.
     * @throws IllegalArgumentException is thrown if the incoming data object is not a numeric
     * scalar sample; ie. was an array sample, or a string sample.
     */
    static boolean toBoolean(final Reply data) {
        if (data instanceof DoubleSample) {
            // Any nonzero value is true, including 0.5 and NaN; both 0.0 and -0.0 are false.
            return ((DoubleSample) data).value != 0;
        } else if (data instanceof ShortSample) {
            return ((ShortSample) data).value != 0;
        } else if (data instanceof IntegerSample) {
            return ((IntegerSample) data).value != 0;
        } else if (data instanceof LongSample) {
            return ((int) ((LongSample) data).value) != 0;
        } else if (data instanceof BooleanSample) {
            return ((BooleanSample) data).value;
        } else {
            throw new IllegalArgumentException("Cannot convert to boolean");
        }
    }

    /**
     * Converts the given Reply object which is expected to be a numberic array sample into
     * its equivalent boolean array value.
     *
     * @param data the incoming data object representing a numeric array value.
     * @return the equivalent boolean array value.
     * @throws IllegalArgumentException is thrown if the incoming data object is not a numeric
     * array sample; ie. was an scalar sample, or a string array sample.
     */
    static boolean[] toBooleanArray(final Reply data) throws IllegalArgumentException {
        if (data instanceof DoubleArraySample) {
            final double[] array = ((DoubleArraySample) data).value;
            final boolean[] result = new boolean[array.length];

            for (int i = 0; i < array.length; i++) {
                // Element by element, nonzero is true, so NaN elements also give true.
                result[i] = array[i] != 0;
            }

            return result;
        } else if (data instanceof ShortArraySample) {
            final short[] array = ((ShortArraySample) data).value;
            final boolean[] result = new boolean[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i] != 0;
            }

            return result;
        } else if (data instanceof IntegerArraySample) {
            final int[] array = ((IntegerArraySample) data).value;
            final boolean[] result = new boolean[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i] != 0;
            }

            return result;
        } else if (data instanceof LongArraySample) {
            final long[] array = ((LongArraySample) data).value;
            final boolean[] result = new boolean[array.length];

            for (int i = 0; i < array.length; i++) {
                result[i] = array[i] != 0;
            }

            return result;
        } else if (data instanceof BooleanArraySample) {
            return ((BooleanArraySample) data).value;
        } else {
            throw new IllegalArgumentException("Cannot convert to boolean[]");
        }
    }

    /**
     * Constructs the base class fields only.
     *
     * @param device Non-null device on which the set sequence (Setting, or Control) will be
     *               perfomed.
     * @param field  the type of interpretation of the data passed in.
     */
    protected AbstractSetter(final AcceleratorDevice device, final Field field) {
        // The assert runs only when assertions are enabled; otherwise a null device is stored and
        // fails at its first use, such as settingReady.
        assert device != null;

        this.device = device;
        this.field = field;
    }

    /**
     * Return true, if the device is deemed to be set-ready!
     */
    public boolean settingReady() {
        // Forwards to the device; this class keeps no ready state of its own.
        return device.settingReady();
    }

    /**
     * Passes the set-ready flag to the device and returns the device's result.
     */
    public boolean settingReady(final boolean ready) {
        return device.settingReady(ready);
    }
}
