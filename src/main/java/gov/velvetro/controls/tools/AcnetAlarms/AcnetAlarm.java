/*
 * Holds one decoded alarm record as public integer and string fields, which the package's
 * multicast parser fills in field by field. It turns those raw codes into readable text. Each
 * small string method maps one field to a label, while statusString decodes the sixteen status
 * bits, including two two-bit subfields. toString gathers all of them into one multi-line dump. No
 * method changes a field, so the helpers can be called in any order once the fields are set.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

import gov.velvetro.controls.daq.db.DeviceType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AcnetAlarm
{
    // For type codes
    public static final int TYPE_ANALOG    = 0;
    public static final int TYPE_DIGITAL   = 1;
    /**
     * TYPE_EXCEPTION and TYPE_EVENT are compared against typeCode, while the pair above is
     * compared against digital; both pairs use the values 0 and 1 but apply to different fields.
     */
    public static final int TYPE_EXCEPTION = 0;
    public static final int TYPE_EVENT     = 1;
    // For ERP types
    public static final int ERP_TYPE_BAD     = -1;
    public static final int ERP_TYPE_EVENT   =  0;
    public static final int ERP_TYPE_GOOD    =  1;
    public static final int ERP_TYPE_CLEARED =  2;
    // status field constants
    public static final int STATUS_K_S = 8;
    /**
     * The _S values are bit shifts and the _M values are masks: K at shift 8 and Q at shift 5,
     * both with mask 3, match the check-type and data-size fields that statusString decodes.
     */
    public static final int STATUS_K_M = 3;
    public static final int STATUS_Q_S = 5;
    public static final int STATUS_Q_M = 3;

    public static void main(String[] args){};

    // data members
    public int  typeCode;     // point or exception 
    public int  priority;     // duplication of prinority level
    public int  trunk;        // trunk#
    public int  node;         // node#
    public int  ssn;          // subsystem number 
    public int  basicStatus;  // duplication of basic status
    public int  erpType;      // ERP type (bad, event, good or cleared)
    public int  digital;      // 1 = indication is digital
    //                        0 = indication is analog
    public int  isBroken;     // 1 = bad connect/define  (reported via ACNET, no snap code data exists)
    public int  unused;       // reserved--value undefined
    /**
     * Read as a signed 16-bit value, so a set bit 15 makes this negative; statusString and
     * badString only test bits 0 to 15, so the sign extension does not change their text.
     */
    public int  status;       // alarm point status at time of exception handler snap
    public int  handlerCode;  // unique code of ACNET exception handler
    public int  alarmListId;  // optional list ID for bundling like devices into one alarm field
    public int  deviceIndex;  // index of ACNET device
    public int  deviceClass;  // class of ACNET device
    public int  deviceType;   // type of ACNET device
    public int  seconds;      // number of seconds since jan. 1, 1970
    public int  sequence;     // unique sequence number
    public int  soundId;      // noise ID
    public int  speechId;     // speech ID
    public int  rawData;      // data that caused ACNET event

    /**
     * These start empty and are replaced by the parser with fixed-width UTF-8 decodes; fullName
     * and text have control characters other than CR, LF and tab removed, but name keeps them.
     */
    public String name = new String();       // name of device
    public String fullName = new String();   // long version of node name
    public String text = new String();       // local bundle/device descriptor

    // Constructor
    AcnetAlarm()
    {
    };

    /**
     * Digital readings print as eight hex digits and others in signed decimal: rawData 255 gives
     * 0x000000FF when digital is 1, and 255 otherwise.
     */
    public String valueString()
    {
        String value = new String();
        if(digital == TYPE_DIGITAL) {
            value = String.format("0x%08X", rawData);
        } else {
            value = value + rawData;
        }
        return value;
    };
    public String erpTypeString()
    {
        String type = new String();
        if(erpType == ERP_TYPE_CLEARED) {
            type = "Cleared";
        } else if(erpType == ERP_TYPE_GOOD) {
            type = "Good";
        } else if(erpType == ERP_TYPE_EVENT) {
            type = "Event";
        } else if(erpType == ERP_TYPE_BAD) {
            type = "Bad";
        } else {
            type = "Unknown";
        }
        return type;
    }
    /**
     * Tests only bit 1 of status, the bit statusString reports as Bad [BG]: status 0x8003 gives
     * Bad, while 0x8001 gives Good.
     */
    public String badString()
    {
        String bad = new String();
        if((status & 0x02) != 0) {
            bad = "Bad";
        } else {
            bad = "Good";
        }
        return bad;
    }
    public String typeCodeString()
    {
        String code = new String();
        if(typeCode == TYPE_EVENT) {
            code = "Event";
        } else if(typeCode == TYPE_EXCEPTION) {
            code = "Exception";
        } else {
            code = "Unknown";
        }
        return code;
    }
    /**
     * Shared by every AcnetAlarm for timeString; the pattern prints year.month.day, 24-hour time
     * and the zone name, in the formatter's default time zone.
     */
    public static final Locale locale = new Locale("America/Chicago");
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z", locale);

    public String timeString()
    {
        // seconds is widened to long before scaling to milliseconds, because in int arithmetic any
        // value above 2,147,483 seconds would overflow; negative values give instants before 1970.
        Date date = new Date((long)seconds*1000);
        return format.format(date);
    }
    public String digitalString()
    {
        String type = new String();
        if(digital == TYPE_DIGITAL) {
            type = "Digital";
        } else if(digital == TYPE_ANALOG) {
            type = "Analog";
        } else {
            type = "Unknown";
        }

        return type + " [" + digital + "]";
    }
    public String deviceTypeString()
    {
        String result = new String();
        // Any exception thrown while building or labelling the DeviceType is printed to standard
        // output, and the result falls back to Unknown plus the raw code, so toString still
        // completes.
        try {
            DeviceType dt = new DeviceType(deviceType);
            result = dt.getLabel() + " [" + deviceType + "]";
        } catch(Exception e) {
            System.out.println(e.toString());
            result = "Unknown" + " [" + deviceType + "]";
        }
        return result;
    }
    /**
     * For status 0x8003 the output begins with Alarm Display Enabled and lists the cleared states
     * for bits 14 to 2. It then shows Bad and Enabled for bits 1 and 0, and ends with Data Size 1
     * byte and Nom/Tol Check.
     */
    public String statusString()
    {
        String any = new String();
        boolean set = false;

        // Walks the bits from 15 down to 0 and writes a line for each bit that has a label. Bits
        // 9, 8, 6 and 5 have no case here because they are decoded below as two-bit fields. The
        // first line has no indent because toString already places it after its own label; every
        // later line starts with 15 spaces to line up under it.
        for(int i = 15; i >= 0; i--) {
            set = (((status >> i) & 0x01) != 0);
            if(set) {
                switch(i) {
                    case 15: any = any + "Alarm Display Enabled [DE]\n"; break;
                    case 14: any = any + "               Alarm Logging Enabled [LE]\n"; break;
                    case 13: any = any + "               Event [EV]\n"; break;
                    case 12: any = any + "               Analog Reading High [HI]\n"; break;
                    case 11: any = any + "               Analog Reading Low [LO]\n"; break;
                    case 10: any = any + "               Disabled [DD]\n"; break;
                    case  7: any = any + "               Digital [AD]\n"; break;
                    case  4: any = any + "               Active [active]\n"; break;
                    case  3: any = any + "               Beam Abort Inhibited [AI]\n"; break;
                    case  2: any = any + "               Beam Abort Possible  [AB]\n"; break;
                    case  1: any = any + "               Bad [BG]\n"; break;
                    case  0: any = any + "               Enabled [BP]\n"; break;
                }
            } else {
                switch(i) {
                    case 15: any = any + "Display Disabled [DE]\n"; break;
                    case 14: any = any + "               Alarm Logging Disabled [LE]\n"; break;
                    case 13: any = any + "               Exception [EV]\n"; break;
                    case 12: break;
                    case 11: break;
                    case 10: any = any + "               Not Disabled [DD]\n"; break;
                    case  7: any = any + "               Analog [AD]\n"; break;
                    case  4: any = any + "               Inactive [active]\n"; break;
                    case  3: any = any + "               Beam Abort NOT Inhibited [AI]\n"; break;
                    case  2: any = any + "               Beam Abort NOT Possible  [AB]\n"; break;
                    case  1: any = any + "               Good [BG]\n"; break;
                    case  0: any = any + "               Disabled [BP]\n"; break;
                }
            }
        }
        // Bits 5 and 6 give the data size: status 0x0040 yields (0x40>>5)&3 = 2, which is 4 bytes.
        switch((status>>5) & 0x03) {
            case 0: any = any + "               Data Size 1 byte [Q]\n"; break;
            case 1: any = any + "               Data Size 2 bytes [Q]\n"; break;
            case 2: any = any + "               Data Size 4 bytes [Q]\n"; break;
            case 3: any = any + "               Data Size undefined [Q]\n"; break;
        }
        // Bits 8 and 9 give the check type; this last line has no trailing newline, and toString's
        // next field supplies its own.
        switch((status>>8) & 0x03) {
            case 0: any = any + "               Nom/Tol Check [K]"; break;
            case 1: any = any + "               Nom/Pct Check [K]"; break;
            case 2: any = any + "               Min/Max Check [K]"; break;
            case 3: any = any + "              Undefined Check [K]"; break;
        }
        return any;
    }
    /**
     * Builds a labelled dump with one field per line, using the string helpers for digital,
     * status, deviceType and seconds.
     */
    public String toString()
    {
        String msg = new String("AcnetAlarm message");
        msg += "\n  name:        " + name;
        msg += "\n  fullName:    " + fullName;
        msg += "\n  text:        " + text;
        msg += "\n  priority:    " + priority;
        msg += "\n  trunk:       " + trunk;
        msg += "\n  node:        " + node;
        msg += "\n  ssn:         " + ssn;
        msg += "\n  basicStatus: " + String.format("0x%08X", basicStatus);
        msg += "\n  erpType:     " + erpType;
        msg += "\n  digital:     " + digitalString();
        msg += "\n  isBroken:    " + isBroken;
        msg += "\n  unused:      " + unused;
        // A status read with bit 15 set is sign-extended, so 0x8003 prints here as 0xFFFF8003.
        msg += "\n  status:      " + String.format("0x%08X", status);
        msg += "\n               " + statusString();
        msg += "\n  handlerCode: " + handlerCode;
        msg += "\n  alarmListId: " + alarmListId;
        msg += "\n  deviceIndex: " + deviceIndex;
        msg += "\n  deviceClass: " + deviceClass;
        msg += "\n  deviceType:  " + deviceTypeString();
        msg += "\n  seconds:     " + timeString() + " [" + seconds + "]";
        msg += "\n  sequence:    " + sequence;
        msg += "\n  soundId:     " + soundId;
        msg += "\n  speechId:    " + speechId;
        // rawData prints three ways: 100 gives 100 100.0 0x00000064, where the float is a numeric
        // conversion, not a reinterpretation of the bits.
        msg += "\n  rawData:     " + rawData + " " + (float)rawData + " " + String.format("0x%08X", rawData);
        return msg;
    }
}
