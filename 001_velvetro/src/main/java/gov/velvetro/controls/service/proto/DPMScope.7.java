package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Root of the generated message types; each nested class writes a fixed prefix and then its fields
 * through the static DPMScope.marshal overloads.
 */
public abstract class DPMScope implements Serializable
{
/**
 * Replies carry a shared wire header and a per-type tag. Receivers dispatch on the concrete class
 * through deliverTo, not on instanceof checks.
 */
public abstract static class Reply extends DPMScope
{
// Every reply starts with the same eight header bytes, followed by two bytes
// that identify the reply type, and then its fields.

/**
 *  {@code
reply ListStarted {
    int32 id = 0;
    int32 requestCount = 0;
    int64 date = 0;
};
 * }
 */
public static class ListStarted extends DPMScope.Reply
{
/**
 * ListSettingsStarted uses this same value. That causes no clash, because serialization checks the
 * UID together with the class name.
 */
static final long serialVersionUID = -1541144804L;

//
// id -- {@code int32}
//
public int id = 0;

//
// requestCount -- {@code int32}
//
public int requestCount = 0;

//
// date -- {@code int64}
//
public long date = 0L;

/**
 * Each subclass needs its own deliverTo: the handle overload is chosen at compile time from the
 * static type of this, so one shared copy in Reply could not pick the right overload.
 */
public void deliverTo(Receiver r)
{
    r.handle(this);
}

/**
 * Writes the ten-byte prefix and then the fields. The prefix bytes here must match _marshal byte
 * for byte, or the two encoders produce different messages.
 */
void marshal(DataOutputStream stream) throws IOException
{
// writeByte keeps only the low eight bits of its int argument, so a negative literal emits the
// same bit pattern as the matching (byte) cast in _marshal.
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// Only these last two bytes differ between reply types. They are the sole thing that tells
// ListStarted apart from ListSettingsStarted, whose fields are identical.
stream.writeByte(-112);
stream.writeByte(106);
marshal(stream, this);
}

/**
 * ByteBuffer twin of marshal(DataOutputStream). It throws BufferOverflowException rather than
 * growing if the buffer lacks room for the prefix and fields.
 */
void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-112);
buffer.put((byte)106);
DPMScope.marshal(buffer, this);
}

/**
 * The instanceof test also returns false for null. A ListSettingsStarted with the same field
 * values is never equal to this, even though its fields match.
 */
public boolean equals(Object o)
{
    if (o instanceof ListStarted)
    {
        ListStarted tmpl = (ListStarted)o;
        return
            this.id == tmpl.id &&
            this.requestCount == tmpl.requestCount &&
            this.date == tmpl.date;
    }
    return false;
}

public int hashCode()
{
// The hash is a plain sum, so swapped values collide: id=1, requestCount=2 hashes like id=2,
// requestCount=1. Overflow wraps silently. Long.hashCode folds the two halves of date, e.g. date=3
// gives 3, so id=1, requestCount=2, date=3 hashes to 6.
return this.id + this.requestCount + ((new Long(this.date)).hashCode());
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListStarted {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int32 requestCount = ").append(requestCount).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListSettingsStarted {
    int32 id = 0;
    int32 requestCount = 0;
    int64 date = 0;
};
 * }
 */
public static class ListSettingsStarted extends DPMScope.Reply
{
/**
 * Same UID as ListStarted; the class name keeps serialized forms apart.
 */
static final long serialVersionUID = -1541144804L;

//
// id -- {@code int32}
//
public int id = 0;

//
// requestCount -- {@code int32}
//
public int requestCount = 0;

//
// date -- {@code int64}
//
public long date = 0L;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// Type tag for ListSettingsStarted. The fields that follow are laid out exactly as in ListStarted.
stream.writeByte(34);
stream.writeByte(125);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)34);
buffer.put((byte)125);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListSettingsStarted)
    {
        ListSettingsStarted tmpl = (ListSettingsStarted)o;
        return
            this.id == tmpl.id &&
            this.requestCount == tmpl.requestCount &&
            this.date == tmpl.date;
    }
    return false;
}

public int hashCode()
{
return this.id + this.requestCount + ((new Long(this.date)).hashCode());
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListSettingsStarted {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int32 requestCount = ").append(requestCount).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListSettingsComplete {
    int32 id = 0;
};
 * }
 */
public static class ListSettingsComplete extends DPMScope.Reply
{
/**
 * Completes a settings listing begun by ListSettingsStarted with the same id, and carries no other
 * fields.
 */
static final long serialVersionUID = 1041267800L;

//
// id -- {@code int32}
//
public int id = 0;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(1);
stream.writeByte(91);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)1);
buffer.put((byte)91);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListSettingsComplete)
    {
        ListSettingsComplete tmpl = (ListSettingsComplete)o;
        return
            this.id == tmpl.id;
    }
    return false;
}

public int hashCode()
{
// Equal ids give equal hashes, matching equals, which compares only id.
return this.id;
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListSettingsComplete {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListProperties {
    int32 id = 0;
    string properties[] = {};
};
 * }
 */
public static class ListProperties extends DPMScope.Reply
{
/**
 * properties defaults to an empty array, not null, so a freshly built reply marshals with zero
 * entries.
 */
static final long serialVersionUID = 57737223L;

//
// id -- {@code int32}
//
public int id = 0;

//
// properties -- {@code string[]}
//
public String properties[] = new String[] {};

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(52);
stream.writeByte(-54);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)52);
buffer.put((byte)-54);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListProperties)
    {
        ListProperties tmpl = (ListProperties)o;
        // Arrays.equals compares element by element and treats two null arrays as equal, so
        // identity of the array object does not matter.
        return
            this.id == tmpl.id &&
            Arrays.equals(this.properties, tmpl.properties);
    }
    return false;
}

public int hashCode()
{
// Arrays.hashCode returns 0 for a null array and is content-based, keeping it consistent with the
// Arrays.equals above.
return this.id + Arrays.hashCode(this.properties);
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListProperties {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    string properties[] = ");
    // Only the element count is printed, e.g. "string[3]". The contents never appear in the log
    // text.
    if (properties != null) 
    {
        buf.append("string[").append(properties.length).append("]");
        buf.append(";\n");
    }
    else
    {
        buf.append("null;\n");
    }
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListHost {
    int32 id = 0;
    string hostName = "";
};
 * }
 */
public static class ListHost extends DPMScope.Reply
{
/**
 * hostName defaults to "" rather than null.
 */
static final long serialVersionUID = 2438071876L;

//
// id -- {@code int32}
//
public int id = 0;

//
// hostName -- {@code string}
//
public String hostName = "";

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(-97);
stream.writeByte(-75);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-97);
buffer.put((byte)-75);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListHost)
    {
        ListHost tmpl = (ListHost)o;
        // DPMScope.equals compares the strings, so two replies with the same host text match even
        // when they are distinct String objects.
        return
            this.id == tmpl.id &&
            DPMScope.equals(this.hostName, tmpl.hostName);
    }
    return false;
}

public int hashCode()
{
return this.id + this.hostName.hashCode();
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListHost {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    string hostName = ");
    // Quotes are added only around a non-null name, so a null prints as the bare word null and an
    // empty name prints as "".
    if (this.hostName != null)
    {
        buf.append('"');
    }
    buf.append(this.hostName);
    if (this.hostName != null)
    {
        buf.append('"');
    }
    buf.append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListUser {
    int32 id = 0;
    string userName = "";
};
 * }
 */
public static class ListUser extends DPMScope.Reply
{
static final long serialVersionUID = 308651549L;

//
// id -- {@code int32}
//
public int id = 0;

//
// userName -- {@code string}
//
public String userName = "";

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(-125);
stream.writeByte(-27);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-125);
buffer.put((byte)-27);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListUser)
    {
        ListUser tmpl = (ListUser)o;
        return
            this.id == tmpl.id &&
            DPMScope.equals(this.userName, tmpl.userName);
    }
    return false;
}

public int hashCode()
{
return this.id + this.userName.hashCode();
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListUser {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    string userName = ");
    if (this.userName != null)
    {
        buf.append('"');
    }
    buf.append(this.userName);
    if (this.userName != null)
    {
        buf.append('"');
    }
    buf.append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListReplyCount {
    int32 id = 0;
    int32 repliesPerSecond = 0;
    int32 repliesPerSecondMax = 0;
};
 * }
 */
public static class ListReplyCount extends DPMScope.Reply
{
static final long serialVersionUID = 2121872556L;

//
// id -- {@code int32}
//
public int id = 0;

//
// repliesPerSecond -- {@code int32}
//
public int repliesPerSecond = 0;

//
// repliesPerSecondMax -- {@code int32}
//
public int repliesPerSecondMax = 0;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(-114);
stream.writeByte(109);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-114);
buffer.put((byte)109);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListReplyCount)
    {
        ListReplyCount tmpl = (ListReplyCount)o;
        return
            this.id == tmpl.id &&
            this.repliesPerSecond == tmpl.repliesPerSecond &&
            this.repliesPerSecondMax == tmpl.repliesPerSecondMax;
    }
    return false;
}

public int hashCode()
{
// All three int fields are summed, e.g. 1 + 10 + 25 = 36. Overflow wraps and does not throw.
return this.id + this.repliesPerSecond + this.repliesPerSecondMax;
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListReplyCount {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int32 repliesPerSecond = ").append(repliesPerSecond).append(";\n");
    buf.append("    int32 repliesPerSecondMax = ").append(repliesPerSecondMax).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply ListDisposed {
    int32 id = 0;
    int64 date = 0;
    int32 status = 0;
};
 * }
 */
public static class ListDisposed extends DPMScope.Reply
{
static final long serialVersionUID = -13121585L;

//
// id -- {@code int32}
//
public int id = 0;

//
// date -- {@code int64}
//
public long date = 0L;

//
// status -- {@code int32}
//
public int status = 0;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(-12);
stream.writeByte(-92);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-12);
buffer.put((byte)-92);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListDisposed)
    {
        ListDisposed tmpl = (ListDisposed)o;
        return
            this.id == tmpl.id &&
            this.date == tmpl.date &&
            this.status == tmpl.status;
    }
    return false;
}

public int hashCode()
{
// Field order in the sum does not matter. Adding, the hash equals id + Long.hashCode(date) +
// status.
return this.id + ((new Long(this.date)).hashCode()) + this.status;
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListDisposed {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("    int32 status = ").append(status).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply Requests {
    int32 id = 0;
    int64 date = 0;
    DrfRequest requests[] = {};
};
 * }
 */
public static class Requests extends DPMScope.Reply
{
/**
 * This value lies above Integer.MAX_VALUE but is a legal long literal. SettingRequests shares it.
 */
static final long serialVersionUID = 2148378766L;

//
// id -- {@code int32}
//
public int id = 0;

//
// date -- {@code int64}
//
public long date = 0L;

//
// requests -- {@code DrfRequest[] }
//
public DPMScope.DrfRequest requests[] = new DPMScope.DrfRequest[] {};

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(-95);
stream.writeByte(-56);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-95);
buffer.put((byte)-56);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof Requests)
    {
        Requests tmpl = (Requests)o;
        // Arrays.equals calls DrfRequest.equals on each element, so equality depends on how
        // DrfRequest defines it.
        return
            this.id == tmpl.id &&
            this.date == tmpl.date &&
            Arrays.equals(this.requests, tmpl.requests);
    }
    return false;
}

public int hashCode()
{
// Arrays.hashCode calls hashCode on each DrfRequest, and a null element counts as 0.
return this.id + ((new Long(this.date)).hashCode()) + Arrays.hashCode(this.requests);
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply Requests {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("    DrfRequest requests[] = ");
    if (requests != null) 
    {
        buf.append("DrfRequest[").append(requests.length).append("]");
        buf.append(";\n");
    }
    else
    {
        buf.append("null;\n");
    }
    buf.append("}\n");

    return buf.toString();
}

}

/**
 *  {@code
reply SettingRequests {
    int32 id = 0;
    int64 date = 0;
    DrfRequest requests[] = {};
};
 * }
 */
public static class SettingRequests extends DPMScope.Reply
{
/**
 * Same fields and UID as Requests; only the type tag bytes and class differ.
 */
static final long serialVersionUID = 2148378766L;

//
// id -- {@code int32}
//
public int id = 0;

//
// date -- {@code int64}
//
public long date = 0L;

//
// requests -- {@code DrfRequest[] }
//
public DPMScope.DrfRequest requests[] = new DPMScope.DrfRequest[] {};

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
stream.writeByte(87);
stream.writeByte(10);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)87);
buffer.put((byte)10);
DPMScope.marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof SettingRequests)
    {
        SettingRequests tmpl = (SettingRequests)o;
        return
            this.id == tmpl.id &&
            this.date == tmpl.date &&
            Arrays.equals(this.requests, tmpl.requests);
    }
    return false;
}

public int hashCode()
{
return this.id + ((new Long(this.date)).hashCode()) + Arrays.hashCode(this.requests);
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply SettingRequests {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("    DrfRequest requests[] = ");
    if (requests != null) 
    {
        buf.append("DrfRequest[").append(requests.length).append("]");
        buf.append(";\n");
    }
    else
    {
        buf.append("null;\n");
    }
    buf.append("}\n");

    return buf.toString();
}

}

/**
 * One overload per message kind, covering the reply classes here and the other DPMScope types.
 * Adding a reply class needs a matching handle overload here, and every implementor must then
 * supply it.
 */
public interface Receiver
{
public void handle(ListStarted msg);

public void handle(ListSettingsStarted msg);

public void handle(ListSettingsComplete msg);

public void handle(ListProperties msg);

public void handle(ListHost msg);

public void handle(ListUser msg);

public void handle(ListReplyCount msg);

public void handle(ListDisposed msg);

public void handle(Requests msg);

public void handle(SettingRequests msg);

/**
 * These overloads take non-reply DPMScope types, so one Receiver can handle all of them.
 */
public void handle(ServiceDiscovery msg);

public void handle(Restart msg);

public void handle(DumpPools msg);

public void handle(SetLogLevel msg);

public void handle(DisposeList msg);

public void handle(List msg);

public void handle(ListOpened msg);

}
}
}
