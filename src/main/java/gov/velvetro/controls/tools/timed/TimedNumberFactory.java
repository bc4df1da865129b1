/*
 * Converts timed values to DAQData reply samples and back. The static toProto picks a private
 * builder through a chain of instanceof tests, and each builder copies the payload and time stamp
 * into a new sample; the numeric kinds also copy unit and format hint. The reverse path,
 * toTimedNumber, asks the reply to deliver itself to this instance's Receiver. The Receiver's
 * handle overload for that sample kind stores the rebuilt value in a field, which getResult then
 * reads and clears. The Receiver field therefore holds state between the delivery step and the
 * read step of each call.
 */
package gov.velvetro.controls.tools.timed;

import gov.velvetro.controls.service.proto.DAQData;

public class TimedNumberFactory {
    /**
     * A null argument throws NullPointerException before any test runs. The first instanceof test
     * that matches picks the builder, so a listed type that extends another listed type must be
     * tested before its parent, or it would go to the parent's builder.
     */
    public static DAQData.Reply toProto(TimedNumber number) {
        if (number == null) {
            throw new NullPointerException();
        }
        if (number instanceof TimedAnalogAlarm) {
            return analogAlarmToProto((TimedAnalogAlarm) number);
        }
        if (number instanceof TimedAnalogAlarmArray) {
            return analogAlarmArrayToProto((TimedAnalogAlarmArray) number);
        }
        if (number instanceof TimedBasicStatus) {
            return basicStatusToProto((TimedBasicStatus) number);
        }
        if (number instanceof TimedBasicStatusArray) {
            return basicStatusArrayToProto((TimedBasicStatusArray) number);
        }
        if (number instanceof TimedBoolean) {
            return booleanToProto((TimedBoolean) number);
        }
        if (number instanceof TimedBooleanArray) {
            return booleanArrayToProto((TimedBooleanArray) number);
        }
        if (number instanceof TimedBinary) {
            return binaryToProto((TimedBinary) number);
        }
        if (number instanceof TimedBasicControl) {
            return basicControlToProto((TimedBasicControl) number);
        }
        if (number instanceof TimedDigitalAlarm) {
            return digitalAlarmToProto((TimedDigitalAlarm) number);
        }
        if (number instanceof TimedDigitalAlarmArray) {
            return digitalAlarmArrayToProto((TimedDigitalAlarmArray) number);
        }
        if (number instanceof TimedDouble) {
            return doubleToProto((TimedDouble) number);
        }
        if (number instanceof TimedDoubleArray) {
            return doubleArrayToProto((TimedDoubleArray) number);
        }
        if (number instanceof TimedError) {
            return errorToProto((TimedError) number);
        }
        if (number instanceof TimedInteger) {
            return integerToProto((TimedInteger) number);
        }
        if (number instanceof TimedIntegerArray) {
            return integerArrayToProto((TimedIntegerArray) number);
        }
        if (number instanceof TimedLong) {
            return longToProto((TimedLong) number);
        }
        if (number instanceof TimedLongArray) {
            return longArrayToProto((TimedLongArray) number);
        }
        if (number instanceof TimedShort) {
            return shortToProto((TimedShort) number);
        }
        if (number instanceof TimedShortArray) {
            return shortArrayToProto((TimedShortArray) number);
        }
        if (number instanceof TimedString) {
            return stringToProto((TimedString) number);
        }
        if (number instanceof TimedStringArray) {
            return stringArrayToProto((TimedStringArray) number);
        }

        // Reached only when no test matched. The message names the runtime class, e.g.
        // "Unsupported data type: Foo" for a value of a class Foo that is not listed above.
        throw new IllegalArgumentException("Unsupported data type: " + number.getClass().getSimpleName());
    }

    /**
     * The block comes from analogAlarmValue() and goes through analogAlarmBlockToProto. The
     * single-value and array forms share that helper, so their fields are mapped the same way.
     */
    private static DAQData.Reply.AnalogAlarmSample analogAlarmToProto(TimedAnalogAlarm alarm) {
        DAQData.Reply.AnalogAlarmSample sample = new DAQData.Reply.AnalogAlarmSample();

        sample.value = analogAlarmBlockToProto(alarm.analogAlarmValue());
        sample.time = alarm.getTime();

        return sample;
    }

    private static DAQData.Reply.AnalogAlarmArraySample analogAlarmArrayToProto(TimedAnalogAlarmArray array) {
        DAQData.Reply.AnalogAlarmArraySample sample = new DAQData.Reply.AnalogAlarmArraySample();

        // The result array is sized from getArraySize() before the iteration, so the iterator must
        // yield exactly that many blocks. One extra block would overrun the array, and one fewer
        // would leave a null slot at the end.
        sample.value = new DAQData.AnalogAlarm[array.getArraySize()];

        int i = 0;
        for (AnalogAlarmBlock b : array) {
            sample.value[i++] = analogAlarmBlockToProto(b);
        }

        sample.time = array.getTime();

        return sample;
    }

    /**
     * Copies the two limits, the four alarm and abort flags, and both try counters into a new
     * DAQData.AnalogAlarm. The receiving side's handle(DAQData.AnalogAlarm) reads the same eight
     * fields back, in the same order.
     */
    private static DAQData.AnalogAlarm analogAlarmBlockToProto(AnalogAlarmBlock b) {
        DAQData.AnalogAlarm aa = new DAQData.AnalogAlarm();

        aa.minimum = b.getMinimum();
        aa.maximum = b.getMaximum();
        aa.alarm_enable = b.isAlarmEnable();
        aa.alarm_status = b.isAlarmStatus();
        aa.abort = b.isAbort();
        aa.abort_inhibit = b.isAbortInhibit();
        aa.tries_needed = b.getTriesNeeded();
        aa.tries_now = b.getTriesNow();

        return aa;
    }

    private static DAQData.Reply.BasicStatusSample basicStatusToProto(TimedBasicStatus status) {
        DAQData.Reply.BasicStatusSample sample = new DAQData.Reply.BasicStatusSample();

        sample.value = basicStatusBlockToProto(status.basicStatusValue());
        sample.time = status.getTime();

        return sample;
    }

    private static DAQData.Reply.BasicStatusArraySample basicStatusArrayToProto(TimedBasicStatusArray array) {
        DAQData.Reply.BasicStatusArraySample sample = new DAQData.Reply.BasicStatusArraySample();

        // Same sizing rule as the analog alarm array: the iterator must yield getArraySize()
        // blocks.
        sample.value = new DAQData.BasicStatus[array.getArraySize()];

        int i = 0;
        for (BasicStatusBlock b : array) {
            sample.value[i++] = basicStatusBlockToProto(b);
        }

        sample.time = array.getTime();

        return sample;
    }

    /**
     * Copies the five status flags. Receiver.handle(DAQData.BasicStatus) passes the same five
     * flags, in this order, to BasicStatusBlockImpl.
     */
    private static DAQData.BasicStatus basicStatusBlockToProto(BasicStatusBlock b) {
        DAQData.BasicStatus bs = new DAQData.BasicStatus();

        bs.on = b.isOn();
        bs.ready = b.isReady();
        bs.remote = b.isRemote();
        bs.positive = b.isPositive();
        bs.ramp = b.isRamp();

        return bs;
    }

    private static DAQData.Reply.BasicControlSample basicControlToProto(TimedBasicControl control) {
        DAQData.Reply.BasicControlSample sample = new DAQData.Reply.BasicControlSample();

        // The control value is assigned unchanged; no block conversion happens for this kind.
        sample.value = control.basicControlValue();
        sample.time = control.getTime();

        return sample;
    }

    private static DAQData.Reply.BinarySample binaryToProto(TimedBinary binary) {
        DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();

        sample.value = binary.copyArray();
        sample.time = binary.getTime();

        return sample;
    }

    private static DAQData.Reply.BooleanSample booleanToProto(TimedBoolean timedBoolean) {
        DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();

        // Boolean samples carry only value and time, with no unit or format hint.
        sample.value = timedBoolean.booleanValue();
        sample.time = timedBoolean.getTime();

        return sample;
    }

    private static DAQData.Reply.BooleanArraySample booleanArrayToProto(TimedBooleanArray array) {
        DAQData.Reply.BooleanArraySample sample = new DAQData.Reply.BooleanArraySample();

        sample.value = array.copyArray();
        sample.time = array.getTime();

        return sample;
    }

    private static DAQData.Reply.DigitalAlarmSample digitalAlarmToProto(TimedDigitalAlarm alarm) {
        DAQData.Reply.DigitalAlarmSample sample = new DAQData.Reply.DigitalAlarmSample();

        // The alarm itself is passed as the block. This compiles only because TimedDigitalAlarm is
        // a DigitalAlarmBlock, unlike the analog case, which unwraps a separate block value.
        sample.value = digitalAlarmBlockToProto(alarm);
        sample.time = alarm.getTime();

        return sample;
    }

    private static DAQData.Reply.DigitalAlarmArraySample digitalAlarmArrayToProto(TimedDigitalAlarmArray array) {
        DAQData.Reply.DigitalAlarmArraySample sample = new DAQData.Reply.DigitalAlarmArraySample();

        // The loop must fill exactly getArraySize() slots, as with the other block arrays.
        sample.value = new DAQData.DigitalAlarm[array.getArraySize()];


        int i = 0;
        for (DigitalAlarmBlock b : array) {
            sample.value[i++] = digitalAlarmBlockToProto(b);
        }

        sample.time = array.getTime();

        return sample;
    }

    /**
     * Nominal and mask take the place of the analog minimum and maximum. The flags and try
     * counters are copied the same way as in analogAlarmBlockToProto.
     */
    private static DAQData.DigitalAlarm digitalAlarmBlockToProto(DigitalAlarmBlock b) {
        DAQData.DigitalAlarm da = new DAQData.DigitalAlarm();

        da.nominal = b.getNominal();
        da.mask = b.getMask();
        da.alarm_enable = b.isAlarmEnable();
        da.alarm_status = b.isAlarmStatus();
        da.abort = b.isAbort();
        da.abort_inhibit = b.isAbortInhibit();
        da.tries_needed = b.getTriesNeeded();
        da.tries_now = b.getTriesNow();

        return da;
    }

    private static DAQData.Reply.DoubleSample doubleToProto(TimedDouble timedDouble) {
        DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();

        sample.value = timedDouble.doubleValue();
        sample.time = timedDouble.getTime();

        // The numeric kinds (short, integer, long, double and their arrays) also carry unit and
        // format hint. The string, boolean, binary, control, status and alarm samples carry only
        // value and time.
        sample.unit = timedDouble.getUnit();
        sample.format_hint = timedDouble.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.DoubleArraySample doubleArrayToProto(TimedDoubleArray array) {
        DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();

        sample.value = array.copyArray();
        sample.time = array.getTime();

        sample.unit = array.getUnit();
        sample.format_hint = array.getFormatHint();

        return sample;
    }

    /**
     * Error samples carry no value field. Facility code, error number and message stand in its
     * place, and the Receiver passes them back to TimedError in this same order.
     */
    private static DAQData.Reply.ErrorSample errorToProto(TimedError e) {
        DAQData.Reply.ErrorSample sample = new DAQData.Reply.ErrorSample();

        sample.facilityCode = e.getFacilityCode();
        sample.errorNumber = e.getErrorNumber();
        sample.message = e.getMessage();
        sample.time = e.getTime();

        return sample;
    }

    private static DAQData.Reply.IntegerSample integerToProto(TimedInteger timedInteger) {
        DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.value = timedInteger.intValue();
        sample.time = timedInteger.getTime();

        sample.unit = timedInteger.getUnit();
        sample.format_hint = timedInteger.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.IntegerArraySample integerArrayToProto(TimedIntegerArray array) {
        DAQData.Reply.IntegerArraySample sample = new DAQData.Reply.IntegerArraySample();

        // The array is obtained through copyArray(), as in every numeric array builder. For
        // TimedShortArray that method is shown returning a fresh copy, so the sample does not
        // share the timed value's internal array.
        sample.value = array.copyArray();
        sample.time = array.getTime();

        sample.unit = array.getUnit();
        sample.format_hint = array.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.LongSample longToProto(TimedLong timedLong) {
        DAQData.Reply.LongSample sample = new DAQData.Reply.LongSample();

        sample.value = timedLong.longValue();
        sample.time = timedLong.getTime();

        sample.unit = timedLong.getUnit();
        sample.format_hint = timedLong.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.LongArraySample longArrayToProto(TimedLongArray array) {
        DAQData.Reply.LongArraySample sample = new DAQData.Reply.LongArraySample();

        sample.value = array.copyArray();
        sample.time = array.getTime();

        sample.unit = array.getUnit();
        sample.format_hint = array.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.ShortSample shortToProto(TimedShort timedShort) {
        DAQData.Reply.ShortSample sample = new DAQData.Reply.ShortSample();

        sample.value = timedShort.shortValue();
        sample.time = timedShort.getTime();

        sample.unit = timedShort.getUnit();
        sample.format_hint = timedShort.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.ShortArraySample shortArrayToProto(TimedShortArray array) {
        DAQData.Reply.ShortArraySample sample = new DAQData.Reply.ShortArraySample();

        // TimedShortArray.copyArray returns a new array, so later writes to sample.value cannot
        // change the source TimedShortArray.
        sample.value = array.copyArray();
        sample.time = array.getTime();

        sample.unit = array.getUnit();
        sample.format_hint = array.getFormatHint();

        return sample;
    }

    private static DAQData.Reply.StringSample stringToProto(TimedString timedString) {
        DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();

        sample.value = timedString.stringValue();
        sample.time = timedString.getTime();

        return sample;
    }

    private static DAQData.Reply.StringArraySample stringArrayToProto(TimedStringArray array) {
        DAQData.Reply.StringArraySample sample = new DAQData.Reply.StringArraySample();

        sample.value = array.copyArray();
        sample.time = array.getTime();

        return sample;
    }

    /**
     * This one Receiver is reused by every toTimedNumber call on this factory instance; the result
     * field carries each outcome from deliverTo to getResult.
     */
    private final Receiver receiver = new Receiver();

    /**
     * deliverTo chooses the handle overload for the reply's concrete sample kind, and that
     * overload sets receiver.result. getResult then returns the value and resets the field. If
     * delivery reaches a handler that sets nothing, null is returned.
     */
    public TimedNumber toTimedNumber(DAQData.Reply reply) {
        reply.deliverTo(receiver);
        return receiver.getResult();
    }

    /**
     * Each public handle overload turns one sample kind into its timed counterpart. The private
     * handle overloads convert single blocks and are reused by both the single-value and array
     * handlers.
     */
    private static class Receiver implements DAQData.Reply.Receiver {
        TimedNumber result;

        /**
         * The finally block runs after the return value is taken, so the caller gets the stored
         * result while the field is reset to null. A later delivery that sets nothing then yields
         * null, not the previous call's value.
         */
        TimedNumber getResult() {
            try {
                return result;
            } finally {
                // Clean up
                result = null;
            }
        }

        public void handle(DAQData.Reply.BinarySample sample) {
            // Binary and boolean samples are rebuilt from value and time alone.
            result = new TimedBinary(sample.value, sample.time);
        }

        public void handle(DAQData.Reply.BooleanSample sample) {
            result = new TimedBoolean(sample.value, sample.time);
        }

        public void handle(DAQData.Reply.BooleanArraySample sample) {
            result = new TimedBooleanArray(sample.value, sample.time);
        }

        public void handle(DAQData.Reply.ShortSample sample) {
            // The numeric handlers pass value, time, unit and format_hint, the same four fields
            // that the matching toProto builders filled.
            result = new TimedShort(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.ShortArraySample sample) {
            // The TimedShortArray constructor copies sample.value and throws NullPointerException
            // if it is null, so the result never shares the sample's array.
            result = new TimedShortArray(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.IntegerSample sample) {
            result = new TimedInteger(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.IntegerArraySample sample) {
            result = new TimedIntegerArray(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.LongSample sample) {
            result = new TimedLong(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.LongArraySample sample) {
            result = new TimedLongArray(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.DoubleSample sample) {
            result = new TimedDouble(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.DoubleArraySample sample) {
            result = new TimedDoubleArray(sample.value, sample.time, sample.unit, sample.format_hint);
        }

        public void handle(DAQData.Reply.StringSample sample) {
            result = new TimedString(sample.value, sample.time);
        }

        public void handle(DAQData.Reply.StringArraySample sample) {
            // The TimedStringArray constructor also copies sample.value and rejects null. An empty
            // array gives a value whose stringValue() is null.
            result = new TimedStringArray(sample.value, sample.time);
        }

        public void handle(DAQData.Reply.BasicStatusSample sample) {
            // Because sample.value is statically a DAQData.BasicStatus, handle(sample.value)
            // resolves to the private block overload below, not to a public sample handler.
            result = new TimedBasicStatus(handle(sample.value), sample.time);
        }

        public void handle(DAQData.Reply.BasicStatusArraySample sample) {
            // Reading sample.value.length throws NullPointerException if the array is null. An
            // empty array yields an empty block array and a TimedBasicStatusArray of size 0.
            int length = sample.value.length;
            BasicStatusBlock[] blocks = new BasicStatusBlock[length];
            for (int i = 0; i < length; i++) {
                blocks[i] = handle(sample.value[i]);
            }
            result = new TimedBasicStatusArray(blocks, sample.time);
        }

        /**
         * Builds a block from the five flags, in the same order basicStatusBlockToProto reads
         * them.
         */
        private BasicStatusBlock handle(DAQData.BasicStatus status) {
            return new BasicStatusBlockImpl(status.on,
                                            status.ready,
                                            status.remote,
                                            status.positive,
                                            status.ramp);
        }

        public void handle(DAQData.Reply.AnalogAlarmSample sample) {
            // handle(sample.value) picks the private AnalogAlarm overload by its static type.
            result = new TimedAnalogAlarm(handle(sample.value), sample.time);
        }

        public void handle(DAQData.Reply.AnalogAlarmArraySample sample) {
            // The analog alarm array is converted element by element, with the same empty and null
            // behaviour as the status array.
            int length = sample.value.length;
            AnalogAlarmBlock[] blocks = new AnalogAlarmBlock[length];
            for (int i = 0; i < length; i++) {
                blocks[i] = handle(sample.value[i]);
            }
            result = new TimedAnalogAlarmArray(blocks, sample.time);
        }

        /**
         * Passes minimum, maximum, the four flags and the two try counters in the order
         * analogAlarmBlockToProto copied them.
         */
        private AnalogAlarmBlock handle(DAQData.AnalogAlarm alarm) {
            return new AnalogAlarmBlockImpl(alarm.minimum,
                                            alarm.maximum,
                                            alarm.alarm_enable,
                                            alarm.alarm_status,
                                            alarm.abort,
                                            alarm.abort_inhibit,
                                            alarm.tries_needed,
                                            alarm.tries_now);
        }

        public void handle(DAQData.Reply.DigitalAlarmSample sample) {
            // handle(sample.value) resolves to the private DigitalAlarm overload.
            result = new TimedDigitalAlarm(handle(sample.value), sample.time);
        }

        public void handle(DAQData.Reply.DigitalAlarmArraySample sample) {
            // The digital alarm array is converted element by element, as with the status and
            // analog alarm arrays.
            int length = sample.value.length;
            DigitalAlarmBlock[] blocks = new DigitalAlarmBlock[length];
            for (int i = 0; i < length; i++) {
                blocks[i] = handle(sample.value[i]);
            }
            result = new TimedDigitalAlarmArray(blocks, sample.time);
        }

        /**
         * Argument order matches the fields that digitalAlarmBlockToProto copied: nominal, mask,
         * the four flags and the two try counters.
         */
        private DigitalAlarmBlock handle(DAQData.DigitalAlarm alarm) {
            return new DigitalAlarmBlockImpl(alarm.nominal,
                                             alarm.mask,
                                             alarm.alarm_enable,
                                             alarm.alarm_status,
                                             alarm.abort,
                                             alarm.abort_inhibit,
                                             alarm.tries_needed,
                                             alarm.tries_now);
        }

        public void handle(DAQData.Reply.BasicControlSample sample) {
            result = new TimedBasicControl(sample.value, sample.time);
        }

        public void handle(DAQData.Reply.ErrorSample sample) {
            // The constructor takes facility code, error number, message and time, in that order.
            result = new TimedError(sample.facilityCode, sample.errorNumber, sample.message, sample.time);
        }

        /**
         * Open-list and service-discovery replies carry no timed value. Both handlers leave result
         * untouched, so toTimedNumber returns null for them.
         */
        public void handle(DAQData.Reply.OpenList list) {
        }

        public void handle(DAQData.Reply.ServiceDiscovery discovery) {
        }
    }
}
