package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * Root of the serializable DPM message types. Each message can be written to a DataOutputStream or
 * a ByteBuffer, and the two forms must produce the same bytes.
 */
public abstract class DPM implements Serializable {

    /**
     * Base for requests. They are decoded by unmarshal(ByteBuffer) and then routed to code with
     * deliverTo.
     */
    public static abstract class Request extends DPM {
        /**
         * There is one handle overload per request type. deliverTo picks the overload at compile
         * time from the subclass's own type, so a new request type needs both a new overload here
         * and its own deliverTo override.
         */
        public interface Receiver {
            void handle(OpenList request);
            void handle(AddToList request);
            void handle(RemoveFromList request);
            void handle(StartList request);
            void handle(ClearList request);
            void handle(StopList request);
            void handle(Authenticate request);
            void handle(EnableSettings request);
            void handle(ApplySettings request);
            void handle(ServiceDiscovery request);
        }

        /**
         * Each subclass implements this as receiver.handle(this), which sends the object to the
         * overload for its concrete type.
         */
        public abstract void deliverTo(Receiver receiver);

        public static class ServiceDiscovery extends Request {
            /**
             * Pins the Java serialization identity. Change it only when the serialized form of
             * this class changes.
             */
            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                // _marshal writes these same ten prefix bytes. Keep the two lists identical, or
                // stream and buffer output will decode as different messages.
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                stream.writeByte(-33);
                stream.writeByte(-38);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-33);
                buf.put((byte)-38);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                // There are no fields, so any two ServiceDiscovery instances compare equal.
                return other instanceof Request.ServiceDiscovery;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request ServiceDiscovery {\n");
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * The body is always empty: a count of 0 and no fields. unmarshal_ServiceDiscovery rejects
         * any other count.
         */
        static void marshal(ByteBuffer buf, ServiceDiscovery request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)0);
        }

        /**
         * The count is fixed here because every field is always written. The byte after 81 is two
         * per field (ID and value), and there are three fields, so it is 6. The field ID bytes
         * must match the case values in unmarshal_AddToList.
         */
        static void marshal(ByteBuffer buf, AddToList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)6);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)30);
            buf.put((byte)-85);
            marshal(buf, request.ref_id);
            buf.put((byte)18);
            buf.put((byte)99);
            buf.put((byte)36);
            marshal(buf, request.drf_request);
        }

        /**
         * There are two fields, list_id and token, so the count byte is 4.
         */
        static void marshal(ByteBuffer buf, Authenticate request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)4);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)-115);
            buf.put((byte)-95);
            marshal(buf, request.token);
        }

        /**
         * There are three fields, so the count byte is 6. MIC is written before message, but the
         * reader accepts the fields in any order.
         */
        static void marshal(ByteBuffer buf, EnableSettings request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)6);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)31);
            buf.put((byte)-51);
            marshal(buf, request.MIC);
            buf.put((byte)18);
            buf.put((byte)49);
            buf.put((byte)2);
            marshal(buf, request.message);
        }

        /**
         * There are two fields, so the count byte is 4. It uses the same list_id and ref_id IDs as
         * AddToList.
         */
        static void marshal(ByteBuffer buf, RemoveFromList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)4);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)30);
            buf.put((byte)-85);
            marshal(buf, request.ref_id);
        }

        static void marshal(ByteBuffer buf, OpenList request) throws IOException {
            // The count covers only the fields actually written. A null location gives 0 and an
            // empty body.
            int fieldCount = 0;
            if (request.location != null) {
                fieldCount += 2;
            }
            // The count goes out before the fields and must equal the entries that follow. The
            // reader loops count/2 times, so a wrong count leaves fields unread or reads past the
            // message.
            writeLength(buf, 80, fieldCount);
            if (request.location != null) {
                buf.put((byte)18);
                buf.put((byte)-99);
                buf.put((byte)-32);
                marshal(buf, request.location);
            }
        }

        static void marshal(ByteBuffer buf, StartList request) throws IOException {
            // list_id is always written, which gives a base of 2. A non-null model adds 2 more.
            int fieldCount = 2;
            if (request.model != null) {
                fieldCount += 2;
            }
            writeLength(buf, 80, fieldCount);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            if (request.model != null) {
                buf.put((byte)18);
                buf.put((byte)94);
                buf.put((byte)99);
                marshal(buf, request.model);
            }
        }

        static void marshal(ByteBuffer buf, ClearList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)2);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
        }

        static void marshal(ByteBuffer buf, StopList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)2);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
        }

        static void marshal(ByteBuffer buf, ApplySettings request) throws IOException {
            // user_name and list_id are always written, giving a base of 4. Each non-null array
            // adds 2: with raw and text set and scaled null, the count is 4 + 2 + 2 = 8. An empty
            // but non-null array still counts and is still written.
            int fieldCount = 4;
            if (request.raw_array != null) {
                fieldCount += 2;
            }
            if (request.scaled_array != null) {
                fieldCount += 2;
            }
            if (request.text_array != null) {
                fieldCount += 2;
            }
            writeLength(buf, 80, fieldCount);
            // Required fields are written first. The reader takes fields in any order, so this
            // order is only a convention.
            buf.put((byte)18);
            buf.put((byte)86);
            buf.put((byte)72);
            marshal(buf, request.user_name);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            if (request.raw_array != null) {
                buf.put((byte)18);
                buf.put((byte)3);
                buf.put((byte)1);
                marshal(buf, request.raw_array);
            }
            if (request.scaled_array != null) {
                buf.put((byte)18);
                buf.put((byte)99);
                buf.put((byte)-50);
                marshal(buf, request.scaled_array);
            }
            if (request.text_array != null) {
                buf.put((byte)18);
                buf.put((byte)-50);
                buf.put((byte)-113);
                marshal(buf, request.text_array);
            }
        }

        // Each field on the wire is a 16-bit field ID followed by its value.
        static RemoveFromList unmarshal_RemoveFromList(DataInputStream stream) throws IOException {
            // The count is in entries, two per field (ID, then value). An odd count reads one
            // extra field: a count of 3 runs the loop at i = 0 and i = 2.
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            // There is one bit per required field. A repeated field overwrites its earlier value
            // and sets the same bit again, so a duplicate cannot stand in for a missing field.
            BitSet required = new BitSet(2);
            RemoveFromList request = new RemoveFromList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    case 7851:
                        required.set(1);
                        request.ref_id = unmarshal_int64(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static StartList unmarshal_StartList(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StartList request = new StartList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    // model is optional. It sets no bit, so the required check passes without it.
                    case 24163:
                        request.model = unmarshal_string(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static ClearList unmarshal_ClearList(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            ClearList request = new ClearList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static StopList unmarshal_StopList(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StopList request = new StopList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static ApplySettings unmarshal_ApplySettings(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            ApplySettings request = new ApplySettings();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case 22088:
                        required.set(0);
                        request.user_name = unmarshal_string(stream);
                        break;
                    case -6112:
                        required.set(1);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    case 769: {
                        // Each array field carries its own element count, read the same way as the
                        // message's field count.
                        int arrayLen = readLength(stream, 80);
                        if (arrayLen < 0) {
                            throw new IOException("invalid array size");
                        }
                        // A stream cannot report how many bytes are left. The list therefore grows
                        // as elements are read instead of being presized from the count taken off
                        // the input.
                        ArrayList<RawSetting> items = new ArrayList<RawSetting>();
                        for (int j = 0; j < arrayLen; j++) {
                            items.add(unmarshal_RawSetting(stream));
                        }
                        // A count of 0 gives an empty, non-null array. That differs from an absent
                        // field, which leaves the array null and keeps it out of the count when
                        // re-marshalled.
                        request.raw_array = items.toArray(new RawSetting[items.size()]);
                        break;
                    }
                    case 25550: {
                        int arrayLen = readLength(stream, 80);
                        if (arrayLen < 0) {
                            throw new IOException("invalid array size");
                        }
                        ArrayList<ScaledSetting> items = new ArrayList<ScaledSetting>();
                        for (int j = 0; j < arrayLen; j++) {
                            items.add(unmarshal_ScaledSetting(stream));
                        }
                        request.scaled_array = items.toArray(new ScaledSetting[items.size()]);
                        break;
                    }
                    case -12657: {
                        int arrayLen = readLength(stream, 80);
                        if (arrayLen < 0) {
                            throw new IOException("invalid array size");
                        }
                        ArrayList<TextSetting> items = new ArrayList<TextSetting>();
                        for (int j = 0; j < arrayLen; j++) {
                            items.add(unmarshal_TextSetting(stream));
                        }
                        request.text_array = items.toArray(new TextSetting[items.size()]);
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buf) throws IOException {
            // The body must carry no fields. Any count other than 0 is rejected.
            if (readLength(buf, 80) != 0) {
                throw new IOException("invalid message length");
            }
            return new ServiceDiscovery();
        }

        static RemoveFromList unmarshal_RemoveFromList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            RemoveFromList request = new RemoveFromList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 7851:
                        required.set(1);
                        request.ref_id = unmarshal_int64(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static StartList unmarshal_StartList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StartList request = new StartList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 24163:
                        request.model = unmarshal_string(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static ClearList unmarshal_ClearList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            ClearList request = new ClearList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static StopList unmarshal_StopList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StopList request = new StopList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static ApplySettings unmarshal_ApplySettings(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            ApplySettings request = new ApplySettings();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case 22088:
                        required.set(0);
                        request.user_name = unmarshal_string(buf);
                        break;
                    case -6112:
                        required.set(1);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 769: {
                        int arrayLen = readLength(buf, 80);
                        // The count is compared with the bytes left before the array is allocated.
                        // A count near Integer.MAX_VALUE therefore fails here instead of
                        // attempting a huge allocation.
                        if (arrayLen < 0 || arrayLen > buf.remaining()) {
                            throw new IOException("invalid array size");
                        }
                        // Unlike the stream version, this presizes the array, which is why the
                        // bound check above must run first.
                        request.raw_array = new RawSetting[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            request.raw_array[j] = unmarshal_RawSetting(buf);
                        }
                        break;
                    }
                    case 25550: {
                        int arrayLen = readLength(buf, 80);
                        if (arrayLen < 0 || arrayLen > buf.remaining()) {
                            throw new IOException("invalid array size");
                        }
                        request.scaled_array = new ScaledSetting[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            request.scaled_array[j] = unmarshal_ScaledSetting(buf);
                        }
                        break;
                    }
                    case -12657: {
                        int arrayLen = readLength(buf, 80);
                        if (arrayLen < 0 || arrayLen > buf.remaining()) {
                            throw new IOException("invalid array size");
                        }
                        request.text_array = new TextSetting[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            request.text_array[j] = unmarshal_TextSetting(buf);
                        }
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        // Message header: "SDD", version byte, then the protocol ID and the message ID.
        public static Request unmarshal(ByteBuffer buf) throws IOException {
            byte[] head = new byte[3];
            // buf.get throws the unchecked BufferUnderflowException if fewer than three bytes
            // remain. Callers that catch only IOException will not see it.
            buf.get(head);
            String preamble = new String(head);
            if (!preamble.equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            int version = buf.get();
            if (version != 2) {
                throw new IOException("invalid SDD version number");
            }
            if (readLength(buf, 80) != 3) {
                throw new IOException("invalid start of message for the 'DPM' protocol");
            }
            // The protocol ID must match the one DPM requests are written with. Any other value
            // means the message belongs to another protocol.
            if (unmarshal_int32(buf) != -1321570246) {
                throw new IOException("unknown protocol");
            }
            // Each case's message ID must match the prefix that the corresponding class's marshal
            // writes. An ID not listed here rejects the whole message.
            int messageID = unmarshal_int16(buf);
            switch (messageID) {
                case 2076:
                    return unmarshal_OpenList(buf);
                case 97:
                    return unmarshal_AddToList(buf);
                case -3807:
                    return unmarshal_RemoveFromList(buf);
                case -8779:
                    return unmarshal_StartList(buf);
                case -15607:
                    return unmarshal_ClearList(buf);
                case 21417:
                    return unmarshal_StopList(buf);
                case -15277:
                    return unmarshal_Authenticate(buf);
                case 21346:
                    return unmarshal_EnableSettings(buf);
                case -14728:
                    return unmarshal_ApplySettings(buf);
                case -8230:
                    return unmarshal_ServiceDiscovery(buf);
                default:
                    throw new IOException("invalid message for 'DPM' protocol");
            }
        }

        static OpenList unmarshal_OpenList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            // OpenList has no required fields, so there is no BitSet. An empty body yields an
            // OpenList whose location is null.
            OpenList request = new OpenList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -25120:
                        request.location = unmarshal_string(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            return request;
        }

        static AddToList unmarshal_AddToList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            // All three AddToList fields are required. A message that repeats one field while
            // omitting another fails the cardinality check.
            BitSet required = new BitSet(3);
            AddToList request = new AddToList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 7851:
                        required.set(1);
                        request.ref_id = unmarshal_int64(buf);
                        break;
                    case 25380:
                        required.set(2);
                        request.drf_request = unmarshal_string(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static Authenticate unmarshal_Authenticate(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            Authenticate request = new Authenticate();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case -29279:
                        required.set(1);
                        // token is read as raw bytes, not as a string, and it is required along
                        // with list_id.
                        request.token = unmarshal_binary(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }

        static EnableSettings unmarshal_EnableSettings(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(3);
            EnableSettings request = new EnableSettings();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 8141:
                        required.set(1);
                        // MIC and message are both binary and both required. Their order on the
                        // wire does not matter to this reader.
                        request.MIC = unmarshal_binary(buf);
                        break;
                    case 12546:
                        required.set(2);
                        request.message = unmarshal_binary(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }
    }
}
