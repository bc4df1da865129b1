package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A data event on a Tevatron clock (TCLK) event: the 8-bit event number, hardware or software
 * delivery, an optional delay in milliseconds, and whether the other delivery may be substituted.
 * <p>
 * The event string is "e,&lt;hex event&gt;,&lt;h|s|e&gt;,&lt;delay&gt;": h is hardware, s is
 * software, and e is either (hardware, substitution allowed); event 0x0F in hardware with no delay
 * is "e,f,h,0". An event seen on the clock multicast also carries its occurrence count, the
 * microseconds and time of its occurrence and the super cycle reset (event 0x00) before it.
 */
public class ClockEvent extends DataEvent {
    private static final long serialVersionUID = 1L;

    /** The super cycle reset event number. */
    public static final int SUPER_CYCLE_RESET = 0x00;

    /** A single decoder is shared by every ClockEvent. Observers are registered with it per event. */
    private static transient ClockEventDecoder clockEventDecoder = null;

    /** Names and descriptions of the clock events, read once from the database. */
    private static Map<Integer, String[]> eventNames = null;

    private final int eventNumber;
    private final boolean hardEvent;
    private final boolean substitute;

    int micros = 0;
    private int count = 0;
    private long sum = 0;
    private transient ClockEvent superCycleReset = null;

    /**
     * Hardware clock event, no delay, substitution allowed.
     * @param eventNumber clock event number
     */
    public ClockEvent(int eventNumber) {
	this(eventNumber, true, 0L, true);
    }

    /**
     * @param eventNumber clock event number
     * @param hardEvent true for the hardware clock, false for the software one
     */
    public ClockEvent(int eventNumber, boolean hardEvent) {
	this(eventNumber, hardEvent, 0L, false);
    }

    /**
     * @param eventNumber clock event number
     * @param hardEvent true for the hardware clock, false for the software one
     * @param delay milliseconds after the event
     */
    public ClockEvent(int eventNumber, boolean hardEvent, long delay) {
	this(eventNumber, hardEvent, delay, false);
    }

    /**
     * @param eventNumber clock event number
     * @param hardEvent true for the hardware clock, false for the software one
     * @param delay milliseconds after the event
     * @param substitute true when the other delivery may stand in for this one
     */
    public ClockEvent(int eventNumber, boolean hardEvent, long delay, boolean substitute) {
	super("e," + Integer.toHexString(eventNumber & 0xff) + "," + (hardEvent ? (substitute ? "e" : "h") : "s") + ","
		+ delay);
	this.eventNumber = eventNumber & 0xff;
	this.hardEvent = hardEvent;
	this.substitute = substitute;
	this.delay = delay;
	this.repetitive = true;
	this.ftd = (short) (0x8000 | this.eventNumber);
    }

    /**
     * An occurrence of the event read from the clock multicast.
     * @param mcce the multicast event
     * @param superCycleReset the last super cycle reset before it, or null
     */
    ClockEvent(MCClockEvent mcce, ClockEvent superCycleReset) {
	this(mcce.event() & MCClockEvent.EVENT_MASK, true, 0L, false);
	this.count = mcce.count();
	this.micros = mcce.micros();
	this.sum = mcce.eventSum();
	this.timestamp = new Date(mcce.millis());
	this.superCycleReset = superCycleReset;
    }

    private static synchronized ClockEventDecoder decoder() {
	if (clockEventDecoder == null)
	    clockEventDecoder = new ClockEventDecoder();
	return clockEventDecoder;
    }

    public void addObserver(DataEventObserver observer) {
	decoder().addObserver(observer, this);
    }

    public void deleteObserver(DataEventObserver observer) {
	decoder().deleteObserver(observer, this);
    }

    public int getClockEventNumber() {
	return eventNumber;
    }

    public boolean isSoftClockEvent() {
	return !hardEvent;
    }

    public boolean canSubstitute() {
	return substitute;
    }

    /** How many times the event occurred in the multicast frame (normally 1). */
    public int count() {
	return count;
    }

    /** The running sum of occurrences of this event, from the clock multicast. */
    public long eventSum() {
	return sum;
    }

    public int getMicros() {
	return micros;
    }

    /**
     * Microseconds from the last super cycle reset to this occurrence, or 0 when no reset has been
     * seen.
     */
    public long timeInSuperCycle() {
	if (superCycleReset == null)
	    return 0;
	return (timestamp.getTime() - superCycleReset.timestamp.getTime()) * 1000L;
    }

    public String getClockEventName() {
	return clockEventNumberToName(eventNumber);
    }

    public String getClockEventDescription() {
	return clockEventNumberToDescription(eventNumber);
    }

    public String toTerseString() {
	return string;
    }

    /**
     * Reads the names and descriptions of the clock events (event type 0) once.
     */
    private static synchronized Map<Integer, String[]> names() {
	if (eventNames == null) {
	    Map<Integer, String[]> map = new HashMap<Integer, String[]>();
	    try {
		ResultSet rs = DbServer.getDbServer("adbs").executeQuery(
			"select event_number, name, description from hendricks.clock_events where event_type = 0");
		while (rs.next()) {
		    String name = rs.getString(2);
		    String description = rs.getString(3);
		    map.put(rs.getInt(1), new String[] { name == null ? "" : name.trim(),
			    description == null ? "" : description.trim() });
		}
		rs.close();
	    } catch (Exception e) {
		System.out.println("ClockEvent, cannot read the clock event names: " + e);
	    }
	    eventNames = map;
	}
	return eventNames;
    }

    /** The hex form of an event number, two digits, e.g. "0F". */
    private static String hex(int eventNumber) {
	String s = Integer.toHexString(eventNumber & 0xff).toUpperCase();
	return s.length() == 1 ? "0" + s : s;
    }

    /** The name of the event, or its hex number when the database has none. */
    public static String clockEventNumberToName(int eventNumber) {
	String[] entry = names().get(eventNumber & 0xff);
	if (entry == null || entry[0].length() == 0)
	    return hex(eventNumber);
	return entry[0];
    }

    /** The description of the event, or "" when the database has none. */
    public static String clockEventNumberToDescription(int eventNumber) {
	String[] entry = names().get(eventNumber & 0xff);
	return entry == null ? "" : entry[1];
    }

    /**
     * The event number of a name (case ignored), or of a hex number ("0F", "0x0F", "$0F"); -1 when
     * it is neither.
     */
    public static int clockEventNameToNumber(String name) {
	if (name == null)
	    return -1;
	String n = name.trim();
	for (Map.Entry<Integer, String[]> e : names().entrySet()) {
	    if (e.getValue()[0].equalsIgnoreCase(n))
		return e.getKey();
	}
	if (n.startsWith("0x") || n.startsWith("0X"))
	    n = n.substring(2);
	else if (n.startsWith("$"))
	    n = n.substring(1);
	try {
	    int number = Integer.parseInt(n, 16);
	    return (number >= 0 && number <= 0xff) ? number : -1;
	} catch (NumberFormatException e) {
	    return -1;
	}
    }
}
