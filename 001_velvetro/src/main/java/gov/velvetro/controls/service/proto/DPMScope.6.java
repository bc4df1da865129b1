package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

/**
 * This is the root of the scope message types. Instances are Java-serializable, and each concrete
 * reply also has its own byte encoding written by marshal and _marshal.
 */
public abstract class DPMScope implements Serializable {

    public enum PoolType {
        AcnetRepetitive, AcnetOneshot, PVAMonitors
    }


    /**
     * This is the base of the reply messages. Each concrete reply writes its own header in marshal
     * and _marshal and reaches a Receiver through deliverTo.
     */
    public abstract static class Reply extends DPMScope {

        public static class ServiceDiscovery extends Reply {

            /**
             * This is the Java serialization identifier. Changing it makes ServiceDiscovery
             * objects serialized under the old value fail to deserialize. The same holds for each
             * reply's serialVersionUID.
             */
            static final long serialVersionUID = -6015948564L;

            /**
             * {@code string} nodeName (default: empty string)
             */
            public String nodeName = "";

            /**
             * {@code string} hostName (default: empty string)
             */
            public String hostName = "";

            /**
             * {@code string} codeVersion (default: empty string)
             */
            public String codeVersion = "";

            /**
             * {@code int32} pid (default: 0)
             */
            public int pid = 0;

            /**
             * {@code int32} scopePort (default: 0)
             */
            public int scopePort = 0;

            /**
             * {@code int64} date (default: 0L)
             */
            public long date = 0L;

            /**
             * {@code int32} loadPct (default: 0)
             */
            public int loadPct = 0;

            /**
             * {@code int32} heapFreePct (default: 0)
             */
            public int heapFreePct = 0;

            /**
             * {@code int32} activeListCount (default: 0)
             */
            public int activeListCount = 0;

            /**
             * {@code int32} totalListCount (default: 0)
             */
            public int totalListCount = 0;

            /**
             * {@code int32} requestCount (default: 0)
             */
            public int requestCount = 0;

            /**
             * {@code int32} repliesPerSecond (default: 0)
             */
            public int repliesPerSecond = 0;

            /**
             * {@code int32} repliesPerSecondMax (default: 0)
             */
            public int repliesPerSecondMax = 0;

            /**
             * {@code string} logLevel (default: empty string)
             */
            public String logLevel = "";

            /**
             * {@code bool} activeRefresh (default: false)
             */
            public boolean activeRefresh = false;

            /**
             * {@code optional bool} restartScheduled
             */
            public Boolean restartScheduled;

            /**
             * Each subclass overrides this so that r.handle(this) binds at compile time to the
             * overload for its own type. A single inherited body would see only Reply and could
             * not choose among the handle overloads.
             */
            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                // Each reply starts with a ten-byte header before its body. The first eight bytes
                // are the same for every reply type in this file. The last two differ per type,
                // and they are what tells the reply types apart in the stream. The body written by
                // marshal(out, this) follows the header.
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                // writeByte keeps only the low 8 bits, so 180 goes out as 0xB4. That is the same
                // byte that (byte)180, which is -76, puts into the buffer in _marshal.
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(205);
                out.writeByte(126);
                marshal(out, this);
            }

            /**
             * This must write exactly the same header bytes as marshal above. If the two differ,
             * the stream encoding and the buffer encoding of this reply no longer match.
             */
            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)205);
                out.put((byte)126);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                // instanceof is false for null, so a null argument compares unequal without a
                // separate check.
                if (oo instanceof ServiceDiscovery) {
                    ServiceDiscovery o = (ServiceDiscovery)oo;
                    return
                        equals(nodeName, o.nodeName) &&
                        equals(hostName, o.hostName) &&
                        equals(codeVersion, o.codeVersion) &&
                        pid == o.pid &&
                        scopePort == o.scopePort &&
                        date == o.date &&
                        loadPct == o.loadPct &&
                        heapFreePct == o.heapFreePct &&
                        activeListCount == o.activeListCount &&
                        totalListCount == o.totalListCount &&
                        requestCount == o.requestCount &&
                        repliesPerSecond == o.repliesPerSecond &&
                        repliesPerSecondMax == o.repliesPerSecondMax &&
                        equals(logLevel, o.logLevel) &&
                        activeRefresh == o.activeRefresh &&
                        equals(restartScheduled, o.restartScheduled)
                    ;
                } else {
                    return false;
                }
            }

            /**
             * The hash is the sum of the field hashes. The string fields are dereferenced
             * directly, so they must not be null when hashing; their defaults are empty strings.
             * restartScheduled is optional and adds 0 when unset. The Long hash folds the two
             * 32-bit halves together, so date = 1L << 32 adds 1. The Boolean hash adds 1231 for
             * true and 1237 for false.
             */
            @Override
            public int hashCode() {
                return
                    nodeName.hashCode() +
                    hostName.hashCode() +
                    codeVersion.hashCode() +
                    pid +
                    scopePort +
                    (new Long(date)).hashCode() +
                    loadPct +
                    heapFreePct +
                    activeListCount +
                    totalListCount +
                    requestCount +
                    repliesPerSecond +
                    repliesPerSecondMax +
                    logLevel.hashCode() +
                    (new Boolean(activeRefresh)).hashCode() +
                    (restartScheduled != null ? restartScheduled.hashCode() : 0)
                ;
            }

            /**
             * A string field is wrapped in quotes only when it is non-null. A null therefore
             * prints as a bare null, and an empty string prints as "". The optional
             * restartScheduled prints null when unset.
             */
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply ServiceDiscovery {\n");
                sb.append("    string nodeName = ");
                if (nodeName != null)
                    sb.append('"');
                sb.append(nodeName);
                if (nodeName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string hostName = ");
                if (hostName != null)
                    sb.append('"');
                sb.append(hostName);
                if (hostName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string codeVersion = ");
                if (codeVersion != null)
                    sb.append('"');
                sb.append(codeVersion);
                if (codeVersion != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    int32 pid = ");
                sb.append(pid);
                sb.append(";\n");
                sb.append("    int32 scopePort = ");
                sb.append(scopePort);
                sb.append(";\n");
                sb.append("    int64 date = ");
                sb.append(date);
                sb.append(";\n");
                sb.append("    int32 loadPct = ");
                sb.append(loadPct);
                sb.append(";\n");
                sb.append("    int32 heapFreePct = ");
                sb.append(heapFreePct);
                sb.append(";\n");
                sb.append("    int32 activeListCount = ");
                sb.append(activeListCount);
                sb.append(";\n");
                sb.append("    int32 totalListCount = ");
                sb.append(totalListCount);
                sb.append(";\n");
                sb.append("    int32 requestCount = ");
                sb.append(requestCount);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecond = ");
                sb.append(repliesPerSecond);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecondMax = ");
                sb.append(repliesPerSecondMax);
                sb.append(";\n");
                sb.append("    string logLevel = ");
                if (logLevel != null)
                    sb.append('"');
                sb.append(logLevel);
                if (logLevel != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    bool activeRefresh = ");
                sb.append(activeRefresh);
                sb.append(";\n");
                sb.append("    optional bool restartScheduled = ");
                sb.append(restartScheduled);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * There is one handle overload per concrete reply type. Adding a reply type means adding a
         * method here, and every implementation must then provide it.
         */
        public interface Receiver {
            void handle(ServiceDiscovery reply);
            void handle(Restart reply);
            void handle(DumpPools reply);
            void handle(SetLogLevel reply);
            void handle(DisposeList reply);
            void handle(List reply);
            void handle(ListOpened reply);
            void handle(ListStarted reply);
            void handle(ListSettingsStarted reply);
            void handle(ListSettingsComplete reply);
            void handle(ListProperties reply);
            void handle(ListHost reply);
            void handle(ListUser reply);
            void handle(ListReplyCount reply);
            void handle(ListDisposed reply);
            void handle(Requests reply);
            void handle(SettingRequests reply);
        }

        static Requests unmarshal_Requests(ByteBuffer buffer) throws IOException {
            // The count read here covers tags and values together, and the loop below steps by 2.
            // A reply with all three fields therefore arrives with a count of 6. A negative count
            // is rejected before any field is read.
            int fieldCount = readLength(buffer, 80);
            if (fieldCount < 0)
                throw new IOException("invalid array size");
            // One bit per required field: bit 0 for id, bit 1 for date, bit 2 for requests. A
            // repeated tag sets the same bit again, and its later value overwrites the earlier
            // one. Duplicates neither count twice nor fail the check below.
            BitSet seen = new BitSet(3);
            Requests reply = new Requests();
            // each field starts with its 16-bit tag
            for (int ii = 0; ii < fieldCount; ii += 2) {
                // Tags may arrive in any order. A tag not listed here aborts the whole message
                // rather than being skipped, so a reply carrying any extra field cannot be read by
                // this method.
                switch (unmarshal_int16(buffer)) {
                    case -18572:
                        seen.set(0);
                        reply.id = unmarshal_int32(buffer);
                        break;
                    case -3792: {
                        seen.set(2);
                        // The array is sized from the count on the wire before any element is
                        // read. A count of 0 gives an empty array, which still counts as the
                        // requests field being present.
                        int count = readLength(buffer, 80);
                        if (count < 0)
                            throw new IOException("invalid array size");
                        reply.requests = new DrfRequest[count];
                        for (int jj = 0; jj < count; jj++)
                            reply.requests[jj] = unmarshal_DrfRequest(buffer);
                        break;
                    }
                    case 12849:
                        seen.set(1);
                        reply.date = unmarshal_int64(buffer);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // The id, the date and the requests array must each appear at least once. Otherwise
            // the method throws instead of returning a partly filled reply.
            if (seen.cardinality() != 3)
                throw new IOException("missing required field(s)");
            return reply;
        }

        /**
         * This uses the same tags, bit assignments and checks as unmarshal_Requests, and only the
         * result type differs. Keep the two in step if the layouts are meant to stay alike.
         */
        static SettingRequests unmarshal_SettingRequests(ByteBuffer buffer) throws IOException {
            int fieldCount = readLength(buffer, 80);
            if (fieldCount < 0)
                throw new IOException("invalid array size");
            BitSet seen = new BitSet(3);
            SettingRequests reply = new SettingRequests();
            // each field starts with its 16-bit tag
            for (int ii = 0; ii < fieldCount; ii += 2) {
                switch (unmarshal_int16(buffer)) {
                    case -18572:
                        seen.set(0);
                        reply.id = unmarshal_int32(buffer);
                        break;
                    case -3792: {
                        seen.set(2);
                        int count = readLength(buffer, 80);
                        if (count < 0)
                            throw new IOException("invalid array size");
                        reply.requests = new DrfRequest[count];
                        for (int jj = 0; jj < count; jj++)
                            reply.requests[jj] = unmarshal_DrfRequest(buffer);
                        break;
                    }
                    case 12849:
                        seen.set(1);
                        reply.date = unmarshal_int64(buffer);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (seen.cardinality() != 3)
                throw new IOException("missing required field(s)");
            return reply;
        }

        /**
         * Callers holding a plain Reply reach the handler for its concrete type through this
         * method, without instanceof checks.
         */
        public abstract void deliverTo(Reply.Receiver r);

        public static class Restart extends Reply {

            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(87);
                out.writeByte(20);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)87);
                out.put((byte)20);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                // Restart has no fields, so any two Restart instances are equal.
                if (oo instanceof Restart) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply Restart {\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        public static class DumpPools extends Reply {

            static final long serialVersionUID = 1295105426L;

            /**
             * {@code PoolType} poolType
             */
            public PoolType poolType;

            /**
             * {@code string} text (default: empty string)
             */
            public String text = "";

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(58);
                out.writeByte(231);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)58);
                out.put((byte)231);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof DumpPools) {
                    DumpPools o = (DumpPools)oo;
                    return
                        equals(poolType, o.poolType) &&
                        equals(text, o.text)
                    ;
                } else {
                    return false;
                }
            }

            /**
             * poolType has no default, so it must be set before hashing, or this throws
             * NullPointerException. text defaults to an empty string.
             */
            @Override
            public int hashCode() {
                return
                    poolType.hashCode() +
                    text.hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply DumpPools {\n");
                sb.append("    PoolType poolType = ");
                sb.append(poolType);
                sb.append(";\n");
                sb.append("    string text = ");
                if (text != null)
                    sb.append('"');
                sb.append(text);
                if (text != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        public static class SetLogLevel extends Reply {

            static final long serialVersionUID = -663781715L;

            /**
             * {@code string} newLogLevel (default: empty string)
             */
            public String newLogLevel = "";

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(7);
                out.writeByte(40);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)7);
                out.put((byte)40);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof SetLogLevel) {
                    SetLogLevel o = (SetLogLevel)oo;
                    return
                        equals(newLogLevel, o.newLogLevel)
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // newLogLevel must be non-null when hashing. Its default is an empty string.
                return
                    newLogLevel.hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply SetLogLevel {\n");
                sb.append("    string newLogLevel = ");
                if (newLogLevel != null)
                    sb.append('"');
                sb.append(newLogLevel);
                if (newLogLevel != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        public static class DisposeList extends Reply {

            static final long serialVersionUID = 1686209283L;

            /**
             * {@code bool} succeeded (default: false)
             */
            public boolean succeeded = false;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(6);
                out.writeByte(20);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)6);
                out.put((byte)20);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof DisposeList) {
                    DisposeList o = (DisposeList)oo;
                    return
                        succeeded == o.succeeded
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // This is 1231 when succeeded is true and 1237 when it is false, so only two hash
                // values occur.
                return
                    (new Boolean(succeeded)).hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply DisposeList {\n");
                sb.append("    bool succeeded = ");
                sb.append(succeeded);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * This class shares its simple name with java.util.List. Inside this file, refer to the
         * collection type by its full name. properties defaults to an empty array, not null.
         */
        public static class List extends Reply {

            static final long serialVersionUID = 956556372L;

            /**
             * {@code int32} id (default: 0)
             */
            public int id = 0;

            /**
             * {@code int64} date (default: 0L)
             */
            public long date = 0L;

            /**
             * {@code string} hostName (default: empty string)
             */
            public String hostName = "";

            /**
             * {@code string} userName (default: empty string)
             */
            public String userName = "";

            /**
             * {@code string} properties[] (default: empty array)
             */
            public String properties[] = new String[0];

            /**
             * {@code int32} requestCount (default: 0)
             */
            public int requestCount = 0;

            /**
             * {@code int32} repliesPerSecond (default: 0)
             */
            public int repliesPerSecond = 0;

            /**
             * {@code int32} repliesPerSecondMax (default: 0)
             */
            public int repliesPerSecondMax = 0;

            /**
             * {@code int64} disposedDate (default: 0L)
             */
            public long disposedDate = 0L;

            /**
             * {@code int32} disposedStatus (default: 0)
             */
            public int disposedStatus = 0;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(214);
                out.writeByte(180);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)214);
                out.put((byte)180);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof List) {
                    List o = (List)oo;
                    // properties is compared element by element, matching Arrays.hashCode in
                    // hashCode. Two replies holding distinct but equal arrays are therefore equal.
                    return
                        id == o.id &&
                        date == o.date &&
                        equals(hostName, o.hostName) &&
                        equals(userName, o.userName) &&
                        Arrays.equals(properties, o.properties) &&
                        requestCount == o.requestCount &&
                        repliesPerSecond == o.repliesPerSecond &&
                        repliesPerSecondMax == o.repliesPerSecondMax &&
                        disposedDate == o.disposedDate &&
                        disposedStatus == o.disposedStatus
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // hostName and userName must be non-null here. properties may be null, since
                // Arrays.hashCode returns 0 for a null array. Each Long hash folds its two 32-bit
                // halves together.
                return
                    id +
                    (new Long(date)).hashCode() +
                    hostName.hashCode() +
                    userName.hashCode() +
                    Arrays.hashCode(properties) +
                    requestCount +
                    repliesPerSecond +
                    repliesPerSecondMax +
                    (new Long(disposedDate)).hashCode() +
                    disposedStatus
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply List {\n");
                sb.append("    int32 id = ");
                sb.append(id);
                sb.append(";\n");
                sb.append("    int64 date = ");
                sb.append(date);
                sb.append(";\n");
                sb.append("    string hostName = ");
                if (hostName != null)
                    sb.append('"');
                sb.append(hostName);
                if (hostName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string userName = ");
                if (userName != null)
                    sb.append('"');
                sb.append(userName);
                if (userName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string properties[] = ");
                // Only the length of properties is printed, for example string[3];, not its
                // elements. A null array prints null;.
                if (properties != null) {
                    sb.append("string[");
                    sb.append(properties.length);
                    sb.append("];\n");
                } else {
                    sb.append("null;\n");
                }
                sb.append("    int32 requestCount = ");
                sb.append(requestCount);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecond = ");
                sb.append(repliesPerSecond);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecondMax = ");
                sb.append(repliesPerSecondMax);
                sb.append(";\n");
                sb.append("    int64 disposedDate = ");
                sb.append(disposedDate);
                sb.append(";\n");
                sb.append("    int32 disposedStatus = ");
                sb.append(disposedStatus);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        public static class ListOpened extends Reply {

            static final long serialVersionUID = 479168990L;

            /**
             * {@code int32} id (default: 0)
             */
            public int id = 0;

            /**
             * {@code int64} date (default: 0L)
             */
            public long date = 0L;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                out.writeByte(101);
                out.writeByte(228);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)101);
                out.put((byte)228);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof ListOpened) {
                    ListOpened o = (ListOpened)oo;
                    return
                        id == o.id &&
                        date == o.date
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                return
                    id +
                    (new Long(date)).hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply ListOpened {\n");
                sb.append("    int32 id = ");
                sb.append(id);
                sb.append(";\n");
                sb.append("    int64 date = ");
                sb.append(date);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

    }

}
