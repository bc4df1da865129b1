package gov.velvetro.controls.daq.events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a DataEvent from its event string (the toString of each event class); case is ignored.
 * <ul>
 * <li>"i" once immediate, "m" multiple immediate, "n" never, "j" job completion, "client" client
 * logging</li>
 * <li>"e,&lt;hex event&gt;[,h|s|e[,&lt;delay ms&gt;]]" clock event: h hardware, s software, e either
 * (hardware, may substitute); e.g. "e,0f,e,200"</li>
 * <li>"p,&lt;period ms&gt;[,true|false]" periodic, true to start at once; e.g. "p,1000,true"</li>
 * <li>"d,&lt;start&gt;,&lt;stop&gt;[,&lt;period ms&gt;]" periodic between two dates</li>
 * <li>"s,&lt;device&gt;,&lt;state&gt;,&lt;delay ms&gt;,&lt;operator&gt;" state event; operator one of
 * = != &lt; &gt; &lt;= &gt;= *; e.g. "s,V:PING,0,0,*"</li>
 * <li>"a,&lt;time&gt;[,&lt;delay ms&gt;]" absolute time</li>
 * <li>"f,type=snp,..." and "f,type=ftp,..." snapshot and fast time plot specifications</li>
 * </ul>
 * Dates are milliseconds since the epoch or Date.toString text.
 */
public class DataEventFactory {

	private DataEventFactory() {
	}

	/**
	 * The event of an event string; a bad number is a ParseException too.
	 * @throws ParseException for a string that is no event
	 */
	public static DataEvent stringToEvent(String eventString) throws ParseException {
		try {
			return stringToEventEx(eventString);
		} catch (NumberFormatException e) {
			throw new ParseException("bad number in event string: " + eventString, 0);
		}
	}

	/**
	 * The event of an event string.
	 * @throws NumberFormatException for a bad number
	 * @throws ParseException for a string that is no event
	 */
	public static DataEvent stringToEventEx(String eventString) throws NumberFormatException, ParseException {
		if (eventString == null)
			throw new ParseException("no event string", 0);
		String s = eventString.trim();
		if (s.length() == 0)
			throw new ParseException("empty event string", 0);
		String lower = s.toLowerCase();

		if (lower.equals("i"))
			return new OnceImmediateEvent();
		if (lower.equals("m"))
			return new MultipleImmediateEvent();
		if (lower.equals("n"))
			return new NeverEvent();
		if (lower.equals("j"))
			return new JobCompletionEvent();
		if (lower.equals("client"))
			return new DataLoggerClientLoggingDataEvent();

		if (lower.startsWith("f,")) {
			if (lower.startsWith("f,type=snp"))
				return new SnapShotSpecificationEvent(s);
			if (lower.startsWith("f,type=ftp"))
				return new FastTimePlotSpecificationEvent(s);
			throw new ParseException("unknown plot specification: " + s, 2);
		}

		if (s.length() < 2 || s.charAt(1) != ',')
			throw new ParseException("not an event string: " + s, 0);
		String[] f = s.substring(2).split(",", -1);
		for (int i = 0; i < f.length; i++)
			f[i] = f[i].trim();

		switch (lower.charAt(0)) {
		case 'e':
			return clockEvent(s, f);
		case 'p': {
			long period = Long.parseLong(f[0]);
			boolean immediate = f.length > 1 && f[1].equalsIgnoreCase("true");
			return new DeltaTimeEvent(period, immediate);
		}
		case 'd': {
			if (f.length < 2)
				throw new ParseException("delta time event needs two dates: " + s, 2);
			Date start = parseDate(f[0]);
			Date stop = parseDate(f[1]);
			if (f.length > 2 && f[2].length() > 0)
				return new DeltaTimeEvent(start, stop, Long.parseLong(f[2]));
			return new DeltaTimeEvent(start, stop);
		}
		case 's':
			return stateEvent(s, f);
		case 'a': {
			Date at = parseDate(f[0]);
			if (f.length > 1 && f[1].length() > 0)
				return new AbsoluteTimeEvent(at, Long.parseLong(f[1]));
			return new AbsoluteTimeEvent(at);
		}
		default:
			throw new ParseException("unknown event type: " + s, 0);
		}
	}

	private static DataEvent clockEvent(String s, String[] f) throws ParseException {
		if (f[0].length() == 0)
			throw new ParseException("clock event without number: " + s, 2);
		int number = Integer.parseInt(f[0], 16);
		if (number < 0 || number > 0xff)
			throw new NumberFormatException("clock event out of range: " + s);
		boolean hard = true;
		boolean substitute = true;
		if (f.length > 1 && f[1].length() > 0) {
			switch (Character.toLowerCase(f[1].charAt(0))) {
			case 'h':
				hard = true;
				substitute = false;
				break;
			case 's':
				hard = false;
				substitute = false;
				break;
			case 'e':
				hard = true;
				substitute = true;
				break;
			default:
				throw new ParseException("clock event type not h, s or e: " + s, 2);
			}
		}
		long delay = (f.length > 2 && f[2].length() > 0) ? Long.parseLong(f[2]) : 0L;
		return new ClockEvent(number, hard, delay, substitute);
	}

	private static DataEvent stateEvent(String s, String[] f) throws ParseException {
		if (f.length < 2)
			throw new ParseException("state event needs a device and a state: " + s, 2);
		String device = f[0];
		int state = Integer.parseInt(f[1]);
		long delay = (f.length > 2 && f[2].length() > 0) ? Long.parseLong(f[2]) : 0L;
		byte flag = StateEvent.FLAG_ALL_VALUES;
		if (f.length > 3)
			flag = operatorFlag(f[3], s);
		if (device.length() > 0 && Character.isDigit(device.charAt(0)))
			return new StateEvent(Integer.parseInt(device), state, delay, flag);
		return new StateEvent(device, state, delay, flag);
	}

	private static byte operatorFlag(String operator, String s) throws ParseException {
		if (operator.equals("=") || operator.equals("=="))
			return StateEvent.FLAG_EQUALS;
		if (operator.equals("!="))
			return StateEvent.FLAG_NOT_EQUALS;
		if (operator.equals("<"))
			return StateEvent.FLAG_LESS_THAN;
		if (operator.equals(">"))
			return StateEvent.FLAG_GREATER_THAN;
		if (operator.equals("<="))
			return StateEvent.FLAG_EQUALS + StateEvent.FLAG_LESS_THAN;
		if (operator.equals(">="))
			return StateEvent.FLAG_EQUALS + StateEvent.FLAG_GREATER_THAN;
		if (operator.equals("*") || operator.length() == 0)
			return StateEvent.FLAG_ALL_VALUES;
		throw new ParseException("unknown state operator: " + s, 0);
	}

	/** Milliseconds since the epoch, or the text of Date.toString. */
	static Date parseDate(String text) throws ParseException {
		String t = text.trim();
		if (t.length() > 0 && (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-')) {
			try {
				return new Date(Long.parseLong(t));
			} catch (NumberFormatException e) {
				// not a number of milliseconds: try the date text
			}
		}
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(t);
	}
}
