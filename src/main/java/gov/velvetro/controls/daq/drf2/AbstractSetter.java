/*
 * Base class for DataSetter implementations that write to one field of an AcceleratorDevice.
 * Subclasses get the device and field, ready-state calls forwarded to the device, and static
 * helpers that coerce a DAQData.Reply sample into double, int or boolean values, as scalars or
 * arrays. Each helper tests the reply against its known sample types in turn. Any other type
 * throws IllegalArgumentException, including a scalar sample passed to an array helper.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

abstract class AbstractSetter implements DataSetter {
final AcceleratorDevice device;
final Field field;

/**
 * Widens each numeric sample to double and maps booleans to 1.0 or 0.0; long values above 2^53 can
 * lose precision in the widening.
 */
static double toDouble(DAQData.Reply reply)
    throws IllegalArgumentException {
    if (reply instanceof DAQData.Reply.DoubleSample)
        return ((DAQData.Reply.DoubleSample) reply).value;
    else if (reply instanceof DAQData.Reply.ShortSample)
        return ((DAQData.Reply.ShortSample) reply).value;
    else if (reply instanceof DAQData.Reply.IntegerSample)
        return ((DAQData.Reply.IntegerSample) reply).value;
    else if (reply instanceof DAQData.Reply.LongSample)
        return ((DAQData.Reply.LongSample) reply).value;
    else if (reply instanceof DAQData.Reply.BooleanSample)
        return ( ((DAQData.Reply.BooleanSample) reply).value ? 1.0 : 0.0);
    else
        throw new IllegalArgumentException("Cannot convert to double");
}

/**
 * Builds a fresh double array for every element type except double, where the reply's own array is
 * returned. A caller that modifies that result therefore modifies the reply's data too. An empty
 * sample yields an empty array.
 */
static double[] toDoubleArray(DAQData.Reply reply)
    throws IllegalArgumentException {
    if (reply instanceof DAQData.Reply.DoubleArraySample)
        return ((DAQData.Reply.DoubleArraySample) reply).value;
    else if (reply instanceof DAQData.Reply.ShortArraySample) {
        short[] a = ((DAQData.Reply.ShortArraySample) reply).value;
        double[] to = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i];
        }
        return to;
    } else if (reply instanceof DAQData.Reply.IntegerArraySample) {
        int[] a = ((DAQData.Reply.IntegerArraySample) reply).value;
        double[] to = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i];
        }
        return to;
    } else if (reply instanceof DAQData.Reply.LongArraySample) {
        long[] a = ((DAQData.Reply.LongArraySample) reply).value;
        double[] to = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i];
        }
        return to;
    } else if (reply instanceof DAQData.Reply.BooleanArraySample) {
        boolean[] a = ((DAQData.Reply.BooleanArraySample) reply).value;
        double[] to = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i] ? 1.0 : 0.0;
        }
        return to;
    } else {
        throw new IllegalArgumentException("Cannot convert to double[]");
    }
}

/**
 * Narrowing follows Java casts. A double is truncated toward zero (2.7 gives 2, -2.7 gives -2, NaN
 * gives 0, and values beyond the int range clamp to its limits). A long keeps only its low 32 bits
 * (4294967297 gives 1).
 */
static int toInteger(DAQData.Reply reply)
    throws IllegalArgumentException {
    if (reply instanceof DAQData.Reply.DoubleSample)
        return (int) ((DAQData.Reply.DoubleSample) reply).value;
    else if (reply instanceof DAQData.Reply.ShortSample)
        return ((DAQData.Reply.ShortSample) reply).value;
    else if (reply instanceof DAQData.Reply.IntegerSample)
        return ((DAQData.Reply.IntegerSample) reply).value;
    else if (reply instanceof DAQData.Reply.LongSample)
        return (int) ((DAQData.Reply.LongSample) reply).value;
    else if (reply instanceof DAQData.Reply.BooleanSample)
        return ( ((DAQData.Reply.BooleanSample) reply).value ? 1 : 0);
    else
        throw new IllegalArgumentException("Cannot convert to integer");
}

/**
 * Element-wise version of toInteger using the same casts; an int array sample is returned as is,
 * not copied.
 */
static int[] toIntegerArray(DAQData.Reply reply)
    throws IllegalArgumentException {
    if (reply instanceof DAQData.Reply.DoubleArraySample) {
        double[] a = ((DAQData.Reply.DoubleArraySample) reply).value;
        int[] to = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = (int) a[i];
        }
        return to;
    } else if (reply instanceof DAQData.Reply.ShortArraySample) {
        short[] a = ((DAQData.Reply.ShortArraySample) reply).value;
        int[] to = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i];
        }
        return to;
    } else if (reply instanceof DAQData.Reply.IntegerArraySample) {
        return ( (DAQData.Reply.IntegerArraySample) reply).value;
    } else if (reply instanceof DAQData.Reply.LongArraySample) {
        long[] a = ((DAQData.Reply.LongArraySample) reply).value;
        int[] to = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = (int) a[i];
        }
        return to;
    } else if (reply instanceof DAQData.Reply.BooleanArraySample) {
        boolean[] a = ((DAQData.Reply.BooleanArraySample) reply).value;
        int[] to = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i] ? 1 : 0;
        }
        return to;
    } else {
        throw new IllegalArgumentException("Cannot convert to int[]");
    }
}

/**
 * Any nonzero number is true; NaN also counts as true because NaN != 0.0 holds, while -0.0 is
 * false.
 */
static boolean toBoolean(DAQData.Reply reply) {
    if (reply instanceof DAQData.Reply.DoubleSample)
        return ((DAQData.Reply.DoubleSample) reply).value != 0.0;
    else if (reply instanceof DAQData.Reply.ShortSample)
        return ((DAQData.Reply.ShortSample) reply).value != 0;
    else if (reply instanceof DAQData.Reply.IntegerSample)
        return ((DAQData.Reply.IntegerSample) reply).value != 0;
    else if (reply instanceof DAQData.Reply.LongSample)
        return ((DAQData.Reply.LongSample) reply).value != 0;
    else if (reply instanceof DAQData.Reply.BooleanSample)
        return ((DAQData.Reply.BooleanSample) reply).value;
    else
        throw new IllegalArgumentException("Cannot convert to boolean");
}

/**
 * Element-wise version of toBoolean; a boolean array sample is returned itself, and every other
 * element type gives a new array of the same length.
 */
static boolean[] toBooleanArray(DAQData.Reply reply)
    throws IllegalArgumentException {
    if (reply instanceof DAQData.Reply.DoubleArraySample) {
        double[] a = ((DAQData.Reply.DoubleArraySample) reply).value;
        boolean[] to = new boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i] != 0.0;
        }
        return to;
    } else if (reply instanceof DAQData.Reply.ShortArraySample) {
        short[] a = ((DAQData.Reply.ShortArraySample) reply).value;
        boolean[] to = new boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i] != 0;
        }
        return to;
    } else if (reply instanceof DAQData.Reply.IntegerArraySample) {
        int[] a = ((DAQData.Reply.IntegerArraySample) reply).value;
        boolean[] to = new boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i] != 0;
        }
        return to;
    } else if (reply instanceof DAQData.Reply.LongArraySample) {
        long[] a = ((DAQData.Reply.LongArraySample) reply).value;
        boolean[] to = new boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            to[i] = a[i] != 0;
        }
        return to;
    } else if (reply instanceof DAQData.Reply.BooleanArraySample) {
        return ((DAQData.Reply.BooleanArraySample) reply).value;
    } else {
        throw new IllegalArgumentException("Cannot convert to int[]");
    }
}


/**
 * The null check on device runs only when assertions are enabled; field is stored without any
 * check.
 */
protected AbstractSetter(AcceleratorDevice device, Field field) {
    assert device != null;
    this.device = device;
    this.field = field;
}


/**
 * Delegates to the device; this class keeps no readiness state of its own.
 */
@Override
public boolean settingReady() {
    return device.settingReady();
}

/**
 * Passes the flag to the device and returns whatever the device reports.
 */
@Override
public boolean settingReady(boolean ready) {
    return device.settingReady(ready);
}
}
