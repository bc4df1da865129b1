package gov.velvetro.controls.tools.errors;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One row of the shared log entries; constructor parameters follow the column order that
 * ExceptionLogDB reads.
 */
public class ExceptionEntryDB {

    private int log_id = 0;
    private int entry_number = 0;
    private int priority = 0;
    private int log_type;
    private String author = "";
    private String log_date = "";
    private String log_text = "";
    private int text_color = 0;
    private int error_code = 0;
    private int hidden = 0;
    private String process_name = "";
    private int console_number = 0;
    private int slot = 0;
    private int color_id = 0;
    /** An upper bound on console numbers. */
    private static final int MAX_CONSOLE_NUMBER = 300;
    


    public ExceptionEntryDB() {
    }

    public ExceptionEntryDB(int log_id, int entry_number, int priority, String author, String log_date, int log_type, String log_text, int text_color, int error_code, int hidden, String process_name, int console_number, int slot, int color_id) {
        this.log_id = log_id;
        this.entry_number = entry_number;
        this.priority = priority;
        this.author = author;
        this.log_date = log_date;
        this.log_type = log_type;
        this.log_text = log_text;
        this.text_color = text_color;
        this.error_code = error_code;
        this.hidden = hidden;
        this.process_name = process_name;
        this.console_number = console_number;
        this.slot = slot;
        this.color_id = color_id;
    }

    public String getAuthor() {
        return author;
    }

    public Color getColor() {
        // new Color(int) keeps only the low 24 bits as RGB and is always opaque.
        return new Color(text_color);
    }

    public int getColorID() {
        return color_id;
    }

    /**
     * Only 0 through 299 count as console numbers; anything else is taken to be a packed IPv4
     * address.
     */
    public int getConsoleNumber() throws NoSuchFieldException {
        if (console_number >= 0 && console_number < MAX_CONSOLE_NUMBER) {
            return console_number;
        }
        throw new NoSuchFieldException("Don't have a console number");
    }

    public int getEntryNumber() {
        return entry_number;
    }

    public int getErrorCode() {
        return error_code;
    }

    public int getHidden() {
        return hidden;
    }

    /**
     *  Get the InetAddress corresponding to the host where this entry was
     *  originated. If the console_number is a proper one, its assumed that
     *  its a naming convention whose hostname is "cns" followed by the
     *  console number. If its not a proper one, then the equivalent IP
     *  address is used.
     * @return InetAddress the InetAddress of the originating console.
     * @throws java.net.UnknownHostException If the host is not known to the resolver.
     */
    public InetAddress getInetAddress() throws UnknownHostException {
	InetAddress i = null;
	// Masking with 0xFF turns each signed byte back into 0..255: 0xC0A80105 unpacks to {-64, -88,
	// 1, 5} and prints as 192.168.1.5.
	byte[] standard = unpack(console_number);
	byte[] ip = new byte[4];

	if(console_number >= 0 && console_number < MAX_CONSOLE_NUMBER) {
            // Console 12 resolves as "cns12.controls.example".
            i = InetAddress.getByName("cns"+console_number+".controls.example");
	} else {
	    i = InetAddress.getByName((standard[0] & 0x000000FF)+"."+(standard[1] & 0x000000FF)+"."+
		  (standard[2] & 0x000000FF)+"."+(standard[3] & 0x000000FF));
	}
	return i;
    }

    public String getLogDate() {
        return log_date;
    }

    public String getLogText() {
        return log_text;
    }

    public int getLogType() {
        return log_type;
    }

    public int getPriority() {
        return priority;
    }

    public String getProcessName() {
        return process_name;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Format is entry number, first 80 characters of text, date, optional "process.", trimmed
     * author, "@", console number as a dotted quad, then ":slot" only when slot is nonzero.
     * Console 42 prints as 0.0.0.42.
     */
    public String toString() {
        String text;		// Log text, first 80 characters
	String slotSuffix = "";	// Slot name, as in ":slot"
	String processPrefix = "";	// Process name, as in "proxy."
	byte[] ip = new byte[4];// IP address
	int i = 0;

	if(!process_name.equals("")) processPrefix = process_name.trim()+".";
	if(slot != 0) slotSuffix = ":"+slot;
	if(log_text.length() > 80) {
	    text = log_text.substring(0,80);
	} else {
	    text = log_text;
	}
	ip = unpack(console_number);

	return(entry_number+" "+text+" "+log_date+" "+processPrefix+author.trim()+
	    "@"+(ip[0] & 0x000000FF)+"."+(ip[1] & 0x000000FF)+"."+
	    (ip[2] & 0x000000FF)+"."+(ip[3] & 0x000000FF)+slotSuffix);
    }
    /**
     *  Unpack an 32-bit integer into a 4-byte representation.
     * @param   i  The integer to unpack.
     * @return  An array of 4 bytes where the LSB is unpack[3] and the MSB is unpack[0].
     */
    private static byte[] unpack(int i) {
	
	byte []a = new byte[4];
	// Fills from index 3 down, so the most significant byte lands in index 0.
	for(int x=3; x>-1; x--) {
	    a[x] = (byte)(i & 0x000000FF);
	    i = (i >>> 8);
	}
	return a;
    }
}
