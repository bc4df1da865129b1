package gov.velvetro.controls.service.proto;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Root of the message types. Every concrete reply below writes a fixed ten-byte header and then
 * hands its fields to DPM.marshal.
 */
public abstract class DPM implements Serializable {

    /**
     * Base of all reply messages. Each subclass implements deliverTo as receiver.handle(this), so
     * the compiler picks the Receiver.handle overload from that subclass's own type.
     */
    public abstract static class Reply extends DPM {

        /**
         * Reply carrying one string value along with its reference id, timestamp, cycle and
         * status.
         */
        public static class Text extends Reply {
            /**
             * Changing this value makes Text objects serialized earlier fail Java deserialization
             * with InvalidClassException.
             */
            static final long serialVersionUID=4629671542L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public short status=0;
            /**
             * Defaults to the empty string rather than null, so a freshly built Text can be hashed
             * without first setting data.
             */
            public String data="";

            /**
             * Overload resolution uses the static type of this. If this method moved up into
             * Reply, it would need a handle(Reply) overload, and Receiver declares none.
             */
            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            /**
             * Writes the ten-byte header, then the fields. The first eight header bytes are the
             * same for every reply type here. Only the last two differ, and they must match the
             * ones written in _marshal.
             */
            void marshal( DataOutputStream output )
                throws IOException
            {
                // writeByte keeps only the low eight bits of its int argument. So -79 and the
                // octal escapes above 127 produce the same bytes as the (byte) casts in _marshal.
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                output.writeByte('\217');
                output.writeByte('2');
                // The body goes right after the complete header. No length or separator is written
                // between them here.
                DPM.marshal(output,this);
            }

            /**
             * ByteBuffer version of marshal. put advances the buffer's position and throws
             * BufferOverflowException when too few bytes remain, so the caller must size the
             * buffer for header plus body.
             */
            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'\217');
                output.put((byte)'2');
                DPM.marshal(output,this);
            }

            /**
             * Compares every field, so any change to the field list must also be made in hashCode,
             * toString and the marshalled body. A null argument returns false, because instanceof
             * is false for null.
             */
            public boolean equals( Object o ) {
                if( o instanceof Text ) {
                    Text the = (Text)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.status == the.status ) &&
                        DPM.equals(this.data,the.data);
                }
                return false;
            }

            /**
             * Adds up per-field hashes; equal objects hash equal because the same five fields feed
             * both methods. Long.hashCode XORs the high and low 32 bits, so ref_id 5 adds 5. The
             * short status is sign-extended, so -1 adds -1. The sum may wrap on overflow, which
             * does no harm for hashing. data is dereferenced, so it must not be null when this
             * runs.
             */
            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    status +
                    data.hashCode();
            }

            /**
             * Renders a schema-like text form. For example, data "abc" prints as string data =
             * "abc"; a null data prints as null without quotes.
             */
            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply Text {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int16 status = ");
                buf.append(this.status);
                buf.append(";\n");
                buf.append("    string data = ");
                if( this.data != null ) buf.append('\"');
                buf.append(this.data);
                if( this.data != null ) buf.append('\"');
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        /**
         * Reply carrying an array of strings, with the same id, timestamp, cycle and status fields
         * as Text.
         */
        public static class TextArray extends Reply {
            /**
             * Java serialization checks this number per class, so sharing Text's value does not
             * make the two classes interchangeable in a stream.
             */
            static final long serialVersionUID=4629671542L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public short status=0;
            /**
             * A caller may set this to null. Arrays.equals treats two null arrays as equal,
             * Arrays.hashCode returns 0 for null, and toString prints null.
             */
            public String[] data=new String[] {
            };

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                // These last two header bytes are what set this header apart from Text's. Keep
                // them identical in _marshal.
                output.writeByte('\022');
                output.writeByte('2');
                output.writeByte('{');
                DPM.marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'2');
                output.put((byte)'{');
                DPM.marshal(output,this);
            }

            /**
             * Arrays.equals compares element by element with each string's equals.
             */
            public boolean equals( Object o ) {
                if( o instanceof TextArray ) {
                    TextArray the = (TextArray)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.status == the.status ) &&
                        Arrays.equals(this.data,the.data);
                }
                return false;
            }

            /**
             * Arrays.hashCode is content-based, which keeps it consistent with the content-based
             * equals above.
             */
            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    status +
                    Arrays.hashCode(data);
            }

            /**
             * Arrays print only their length, e.g. three strings show as string[3]. Element values
             * are never printed.
             */
            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply TextArray {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int16 status = ");
                buf.append(this.status);
                buf.append(";\n");
                buf.append("    string data[] = ");
                if( this.data != null ) {
                    buf.append("string[");
                    buf.append(this.data.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        /**
         * Reply for an analog alarm block: two double limits, four flags and two retry counters.
         */
        public static class AnalogAlarm extends Reply {
            static final long serialVersionUID=-3577669136L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public double minimum=0.0;
            public double maximum=0.0;
            public boolean alarm_enable=false;
            public boolean alarm_status=false;
            public boolean abort=false;
            public boolean abort_inhibit=false;
            public int tries_needed=0;
            public int tries_now=0;

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // Only these two bytes differ from the other replies' headers. Keep them in step
                // with _marshal.
                output.writeByte('u');
                output.writeByte('\210');
                DPM.marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'u');
                output.put((byte)'\210');
                DPM.marshal(output,this);
            }

            /**
             * All eleven fields take part, including both counters, so two replies that differ
             * only in tries_now are unequal.
             */
            public boolean equals( Object o ) {
                if( o instanceof AnalogAlarm ) {
                    AnalogAlarm the = (AnalogAlarm)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.minimum == the.minimum ) &&
                        ( this.maximum == the.maximum ) &&
                        ( this.alarm_enable == the.alarm_enable ) &&
                        ( this.alarm_status == the.alarm_status ) &&
                        ( this.abort == the.abort ) &&
                        ( this.abort_inhibit == the.abort_inhibit ) &&
                        ( this.tries_needed == the.tries_needed ) &&
                        ( this.tries_now == the.tries_now );
                }
                return false;
            }

            /**
             * Boolean.hashCode gives 1231 for true and 1237 for false. The four flags alone
             * therefore add between 4924 and 4948. Double.hashCode XORs the two halves of the
             * value's raw bits.
             */
            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    new Double(minimum).hashCode() +
                    new Double(maximum).hashCode() +
                    new Boolean(alarm_enable).hashCode() +
                    new Boolean(alarm_status).hashCode() +
                    new Boolean(abort).hashCode() +
                    new Boolean(abort_inhibit).hashCode() +
                    tries_needed +
                    tries_now;
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply AnalogAlarm {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    double minimum = ");
                buf.append(this.minimum);
                buf.append(";\n");
                buf.append("    double maximum = ");
                buf.append(this.maximum);
                buf.append(";\n");
                buf.append("    bool alarm_enable = ");
                buf.append(this.alarm_enable);
                buf.append(";\n");
                buf.append("    bool alarm_status = ");
                buf.append(this.alarm_status);
                buf.append(";\n");
                buf.append("    bool abort = ");
                buf.append(this.abort);
                buf.append(";\n");
                buf.append("    bool abort_inhibit = ");
                buf.append(this.abort_inhibit);
                buf.append(";\n");
                buf.append("    int32 tries_needed = ");
                buf.append(this.tries_needed);
                buf.append(";\n");
                buf.append("    int32 tries_now = ");
                buf.append(this.tries_now);
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        /**
         * Digital counterpart of AnalogAlarm. The int fields nominal and mask take the place of
         * the two double limits; the other fields are the same.
         */
        public static class DigitalAlarm extends Reply {
            static final long serialVersionUID=-5902342618L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public int nominal=0;
            public int mask=0;
            public boolean alarm_enable=false;
            public boolean alarm_status=false;
            public boolean abort=false;
            public boolean abort_inhibit=false;
            public int tries_needed=0;
            public int tries_now=0;

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // Last two header bytes for this type. They must match _marshal and must differ
                // from the other replies' pairs.
                output.writeByte('\307');
                output.writeByte('\233');
                DPM.marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'\307');
                output.put((byte)'\233');
                DPM.marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof DigitalAlarm ) {
                    DigitalAlarm the = (DigitalAlarm)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.nominal == the.nominal ) &&
                        ( this.mask == the.mask ) &&
                        ( this.alarm_enable == the.alarm_enable ) &&
                        ( this.alarm_status == the.alarm_status ) &&
                        ( this.abort == the.abort ) &&
                        ( this.abort_inhibit == the.abort_inhibit ) &&
                        ( this.tries_needed == the.tries_needed ) &&
                        ( this.tries_now == the.tries_now );
                }
                return false;
            }

            public int hashCode() {
                // nominal and mask are added as raw ints, e.g. nominal 3 and mask 6 add 9 to the
                // sum.
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    nominal +
                    mask +
                    new Boolean(alarm_enable).hashCode() +
                    new Boolean(alarm_status).hashCode() +
                    new Boolean(abort).hashCode() +
                    new Boolean(abort_inhibit).hashCode() +
                    tries_needed +
                    tries_now;
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply DigitalAlarm {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int32 nominal = ");
                buf.append(this.nominal);
                buf.append(";\n");
                buf.append("    int32 mask = ");
                buf.append(this.mask);
                buf.append(";\n");
                buf.append("    bool alarm_enable = ");
                buf.append(this.alarm_enable);
                buf.append(";\n");
                buf.append("    bool alarm_status = ");
                buf.append(this.alarm_status);
                buf.append(";\n");
                buf.append("    bool abort = ");
                buf.append(this.abort);
                buf.append(";\n");
                buf.append("    bool abort_inhibit = ");
                buf.append(this.abort_inhibit);
                buf.append(";\n");
                buf.append("    int32 tries_needed = ");
                buf.append(this.tries_needed);
                buf.append(";\n");
                buf.append("    int32 tries_now = ");
                buf.append(this.tries_now);
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        /**
         * Status reply whose five flags are Boolean objects, so each one can be absent (null) as
         * well as true or false. toString labels them optional bool.
         */
        public static class BasicStatus extends Reply {
            static final long serialVersionUID=2484976146L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            /**
             * null differs from false both in hashCode (0 versus 1237) and in toString (null
             * versus false).
             */
            public Boolean on=null;
            public Boolean ready=null;
            public Boolean remote=null;
            public Boolean positive=null;
            public Boolean ramp=null;

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // Last two header bytes for this type. They must match _marshal.
                output.writeByte('\362');
                output.writeByte('\371');
                DPM.marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'\362');
                output.put((byte)'\371');
                DPM.marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof BasicStatus ) {
                    BasicStatus the = (BasicStatus)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        DPM.equals(this.on,the.on) &&
                        DPM.equals(this.ready,the.ready) &&
                        DPM.equals(this.remote,the.remote) &&
                        DPM.equals(this.positive,the.positive) &&
                        DPM.equals(this.ramp,the.ramp);
                }
                return false;
            }

            /**
             * A null flag adds 0, so absent values hash without a NullPointerException.
             */
            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    (on != null ? on.hashCode() : 0) +
                    (ready != null ? ready.hashCode() : 0) +
                    (remote != null ? remote.hashCode() : 0) +
                    (positive != null ? positive.hashCode() : 0) +
                    (ramp != null ? ramp.hashCode() : 0);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply BasicStatus {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    optional bool on = ");
                buf.append(this.on);
                buf.append(";\n");
                buf.append("    optional bool ready = ");
                buf.append(this.ready);
                buf.append(";\n");
                buf.append("    optional bool remote = ");
                buf.append(this.remote);
                buf.append(";\n");
                buf.append("    optional bool positive = ");
                buf.append(this.positive);
                buf.append(";\n");
                buf.append("    optional bool ramp = ");
                buf.append(this.ramp);
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        /**
         * Reply carrying a double array and a long array named micros, alongside the usual id,
         * timestamp, cycle and status.
         */
        public static class TimedScalarArray extends Reply {
            static final long serialVersionUID=4429882412L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public short status=0;
            public double[] data=new double[] {
            };
            /**
             * Nothing here ties this array's length to data's. equals and hashCode compare each
             * array on its own.
             */
            public long[] micros=new long[] {
            };

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // Last two header bytes for this type. They must match _marshal.
                output.writeByte('z');
                output.writeByte('2');
                DPM.marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'z');
                output.put((byte)'2');
                DPM.marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof TimedScalarArray ) {
                    TimedScalarArray the = (TimedScalarArray)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.status == the.status ) &&
                        Arrays.equals(this.data,the.data) &&
                        Arrays.equals(this.micros,the.micros);
                }
                return false;
            }

            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    status +
                    Arrays.hashCode(data) +
                    Arrays.hashCode(micros);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply TimedScalarArray {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int16 status = ");
                buf.append(this.status);
                buf.append(";\n");
                // Only lengths are printed, e.g. double[4] and int64[4].
                buf.append("    double data[] = ");
                if( this.data != null ) {
                    buf.append("double[");
                    buf.append(this.data.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("    int64 micros[] = ");
                if( this.micros != null ) {
                    buf.append("int64[");
                    buf.append(this.micros.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        /**
         * Reply holding only an array of SettingStatus entries. Unlike the other replies, it has
         * no id, timestamp or cycle.
         */
        public static class ApplySettings extends Reply {
            static final long serialVersionUID=-1457047527L;

            public SettingStatus[] status=new SettingStatus[] {
            };

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // Last two header bytes for this type. They must match _marshal.
                output.writeByte('C');
                output.writeByte('\300');
                DPM.marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'C');
                output.put((byte)'\300');
                DPM.marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof ApplySettings ) {
                    ApplySettings the = (ApplySettings)o;
                    // Element comparison relies on SettingStatus.equals. A null element matches
                    // only another null.
                    return Arrays.equals(this.status,the.status);
                }
                return false;
            }

            public int hashCode() {
                // Stays consistent with equals only while SettingStatus.hashCode agrees with
                // SettingStatus.equals.
                return Arrays.hashCode(status);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply ApplySettings {\n");
                buf.append("    SettingStatus status[] = ");
                if( this.status != null ) {
                    buf.append("SettingStatus[");
                    buf.append(this.status.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }

        // Dispatch target for every reply type.
        public interface Receiver{
            /**
             * Implementors must supply every overload. Adding a reply type means adding a method
             * here and in every Receiver implementation.
             */
            public void handle( ServiceDiscovery deliver );
            public void handle( OpenList deliver );
            public void handle( Authenticate deliver );
            public void handle( AddToList deliver );
            public void handle( RemoveFromList deliver );
            public void handle( StartList deliver );
            public void handle( ListStatus deliver );
            public void handle( Status deliver );
            public void handle( DeviceInfo deliver );
            public void handle( Scalar deliver );
            public void handle( ScalarArray deliver );
            public void handle( Raw deliver );
            public void handle( Text deliver );
            public void handle( TextArray deliver );
            public void handle( AnalogAlarm deliver );
            public void handle( DigitalAlarm deliver );
            public void handle( BasicStatus deliver );
            public void handle( TimedScalarArray deliver );
            public void handle( ApplySettings deliver );
        }

    }

}
