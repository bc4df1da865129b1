/*
 * Converts a fixed 744-byte little-endian record of wire background fits into an object tree and
 * back. deserialize reads a header (date, event average count, event and delay) and then a
 * horizontal and a vertical Plane, each holding two counts and ten WireBackground slots. serialize
 * writes the same fields in the same order, so the two methods must change together. The inner
 * classes are non-static, so their instances are built through an outer object.
 * getMostRecentWireBackgroundDate scans both planes' slots for the latest date.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

public class MIWIRSLatticeWireBackgrounds implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Total record length is 8 date bytes, 2 + 2 count and event bytes and 4 delay bytes, then two
	 * planes of Plane.BYTES each: 16 + 2 × 364 = 744.
	 */
	public static final int BYTES = 744;
	/**
	 * Slots per plane; both serialize and deserialize loop over the array length, which for a new
	 * Plane is this value, never over wireCount.
	 */
	public static final int MAX_WIRE_COUNT = 10;
	private Date date;
	private short eventAverageCount;
	private short event;
	/**
	 * Delay in whole milliseconds; the record carries it as float seconds.
	 */
	private long eventDelay;
	private Plane horizontalPlane = new Plane();
	private Plane verticalPlane = new Plane();

	public MIWIRSLatticeWireBackgrounds() {}
	
	public static MIWIRSLatticeWireBackgrounds deserialize(final byte[] data) {
		final MIWIRSLatticeWireBackgrounds miwirsLatticeWireBackgrounds = new MIWIRSLatticeWireBackgrounds();
		// Data shorter than BYTES makes a later get throw BufferUnderflowException; any bytes past
		// BYTES are ignored.
		final ByteBuffer bbuf = ByteBuffer.wrap(data);
		bbuf.order(ByteOrder.LITTLE_ENDIAN);
		// dates are stored as seconds followed by milliseconds
		miwirsLatticeWireBackgrounds.date = new Date((long) bbuf.getInt() * 1000 + (long) bbuf.getInt());
		miwirsLatticeWireBackgrounds.eventAverageCount = bbuf.getShort();
		miwirsLatticeWireBackgrounds.event = bbuf.getShort();
		// The record holds the delay as float seconds, but the field keeps whole milliseconds,
		// rounded to the nearest one: 0.0026 s becomes 3.
		miwirsLatticeWireBackgrounds.eventDelay = Math.round(bbuf.getFloat() * 1000.0);
		final Plane horizontalPlane = miwirsLatticeWireBackgrounds.new Plane();
		horizontalPlane.eventCount = bbuf.getShort();
		horizontalPlane.wireCount = bbuf.getShort();
		// All ten slots are decoded whatever wireCount says, so slots that serialize left as zeros
		// come back as WireBackground objects with an epoch date and zero values rather than as
		// null.
		for(int i = 0; i < horizontalPlane.wireBackgrounds.length; i ++) {
			final char[] name = new char[12];
			for(int j = 0; j < name.length; j ++)
				name[j] = (char) bbuf.get();
			final WireBackground wireBackgound = miwirsLatticeWireBackgrounds.new WireBackground();
			wireBackgound.name = String.valueOf(name);
			wireBackgound.date = new Date((long) bbuf.getInt() * 1000 + (long) bbuf.getInt());
			wireBackgound.peak = bbuf.getFloat();
			wireBackgound.mean = bbuf.getFloat();
			wireBackgound.sigma = bbuf.getFloat();
			wireBackgound.offset = bbuf.getFloat();
			horizontalPlane.wireBackgrounds[i] = wireBackgound;
		}
		miwirsLatticeWireBackgrounds.horizontalPlane= horizontalPlane;
		// The vertical plane follows the horizontal one directly, starting at byte 16 + 364 = 380.
		final Plane verticalPlane = miwirsLatticeWireBackgrounds.new Plane();
		verticalPlane.eventCount = bbuf.getShort();
		verticalPlane.wireCount = bbuf.getShort();
		for(int i = 0; i < verticalPlane.wireBackgrounds.length; i ++) {
			final char[] name = new char[12];
			for(int j = 0; j < name.length; j ++)
				name[j] = (char) bbuf.get();
			final WireBackground wireBackgound = miwirsLatticeWireBackgrounds.new WireBackground();
			wireBackgound.name = String.valueOf(name);
			wireBackgound.date = new Date((long) bbuf.getInt() * 1000 + (long) bbuf.getInt());
			wireBackgound.peak = bbuf.getFloat();
			wireBackgound.mean = bbuf.getFloat();
			wireBackgound.sigma = bbuf.getFloat();
			wireBackgound.offset = bbuf.getFloat();
			verticalPlane.wireBackgrounds[i] = wireBackgound;
		}
		miwirsLatticeWireBackgrounds.verticalPlane= verticalPlane;
		return miwirsLatticeWireBackgrounds;
	}

	public static byte[] serialize(final MIWIRSLatticeWireBackgrounds miwirsWireBackground) throws UnsupportedEncodingException {
		// allocate zero-fills the buffer, which is what leaves skipped slots as zeros.
		final ByteBuffer bbuf = ByteBuffer.allocate(MIWIRSLatticeWireBackgrounds.BYTES);
		bbuf.order(ByteOrder.LITTLE_ENDIAN);
		// Splits milliseconds into whole seconds and the remainder, the inverse of the read in
		// deserialize: 1500 ms is written as 1 and 500.
		bbuf.putInt((int) (miwirsWireBackground.date.getTime() / 1000.0));
		bbuf.putInt((int) (miwirsWireBackground.date.getTime() % 1000.0));
		bbuf.putShort(miwirsWireBackground.eventAverageCount);
		bbuf.putShort(miwirsWireBackground.event);
		// Converts back to float seconds, so 3 ms is written as 0.003.
		bbuf.putFloat((float) (miwirsWireBackground.eventDelay / 1000.0));
		bbuf.putShort(miwirsWireBackground.horizontalPlane.eventCount);
		bbuf.putShort(miwirsWireBackground.horizontalPlane.wireCount);
		// The buffer has room for exactly MAX_WIRE_COUNT slots per plane; an array longer than
		// that, set through setWireBackgrounds, runs past the buffer and throws
		// BufferOverflowException.
		for(int i = 0; i < miwirsWireBackground.horizontalPlane.wireBackgrounds.length; i ++) {
			if(miwirsWireBackground.horizontalPlane.wireBackgrounds[i] != null) {
				// A non-null slot needs a non-null name and date. The UTF-8 bytes are cut or
				// zero-padded to exactly 12, so a 5-byte name is followed by 7 zero bytes.
				bbuf.put(Arrays.copyOf(miwirsWireBackground.horizontalPlane.wireBackgrounds[i].name.getBytes("UTF-8"), 12));
				bbuf.putInt((int) (miwirsWireBackground.horizontalPlane.wireBackgrounds[i].date.getTime() / 1000.0));
				bbuf.putInt((int) (miwirsWireBackground.horizontalPlane.wireBackgrounds[i].date.getTime() % 1000.0));
				bbuf.putFloat(miwirsWireBackground.horizontalPlane.wireBackgrounds[i].peak);
				bbuf.putFloat(miwirsWireBackground.horizontalPlane.wireBackgrounds[i].mean);
				bbuf.putFloat(miwirsWireBackground.horizontalPlane.wireBackgrounds[i].sigma);
				bbuf.putFloat(miwirsWireBackground.horizontalPlane.wireBackgrounds[i].offset);
			} else {
				// A null slot is skipped by advancing WireBackground.BYTES, leaving 36 zero bytes
				// so that every later field stays at its fixed offset.
				bbuf.position(bbuf.position() + MIWIRSLatticeWireBackgrounds.WireBackground.BYTES);
			}
		}
		bbuf.putShort(miwirsWireBackground.verticalPlane.eventCount);
		bbuf.putShort(miwirsWireBackground.verticalPlane.wireCount);
		for(int i = 0; i < miwirsWireBackground.verticalPlane.wireBackgrounds.length; i ++) {
			if(miwirsWireBackground.verticalPlane.wireBackgrounds[i] != null) {
				bbuf.put(Arrays.copyOf(miwirsWireBackground.verticalPlane.wireBackgrounds[i].name.getBytes("UTF-8"), 12));
				bbuf.putInt((int) (miwirsWireBackground.verticalPlane.wireBackgrounds[i].date.getTime() / 1000.0));
				bbuf.putInt((int) (miwirsWireBackground.verticalPlane.wireBackgrounds[i].date.getTime() % 1000.0));
				bbuf.putFloat(miwirsWireBackground.verticalPlane.wireBackgrounds[i].peak);
				bbuf.putFloat(miwirsWireBackground.verticalPlane.wireBackgrounds[i].mean);
				bbuf.putFloat(miwirsWireBackground.verticalPlane.wireBackgrounds[i].sigma);
				bbuf.putFloat(miwirsWireBackground.verticalPlane.wireBackgrounds[i].offset);
			} else {
				bbuf.position(bbuf.position() + MIWIRSLatticeWireBackgrounds.WireBackground.BYTES);
			}
		}
		return bbuf.array();
	}

	public class Plane implements Serializable {
		/**
		 * A 2-byte event count, a 2-byte wire count and ten 36-byte slots: 4 + 360 = 364.
		 */
		public static final int BYTES = 364;
		private short eventCount;
		private short wireCount;
		private WireBackground[] wireBackgrounds = new WireBackground[MAX_WIRE_COUNT];
		public short getEventCount() {
			return eventCount;
		}
		public short getWireCount() {
			return wireCount;
		}
		/**
		 * Returns the plane's own array, so changes to its elements change this record.
		 */
		public WireBackground[] getWireBackgrounds() {
			return wireBackgrounds;
		}
		public void setEventCount(short eventCount) {
			this.eventCount = eventCount;
		}
		
		public void setWireCount(short wireCount) {
			this.wireCount = wireCount;
		}
		public void setWireBackgrounds(WireBackground[] wireBackgrounds) {
			this.wireBackgrounds = wireBackgrounds;
		}
		@Override
		public String toString() {
			return String.format("%1$d, %2$d, %3$s", eventCount, wireCount, Arrays.toString(wireBackgrounds));
		}
		
	}

	public class WireBackground implements Serializable {
		/**
		 * 12 name bytes, 8 date bytes and four 4-byte floats: 12 + 8 + 16 = 36.
		 */
		public static final int BYTES = 36;
		private String name;
		private Date date;
		private float peak;
		private float mean;
		private float sigma;
		private float offset;
		public void setName(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			// %S upper-cases the name and the date text. trim strips the NUL padding a decoded
			// name carries, since it removes every char up to the space char. A null name or date
			// throws NullPointerException here.
			return String.format("[%1$S, %2$S, %3$.6f, %4$.6f, %5$.6f, %6$.6f]", 
					name.trim(),
					date.toString(),
					peak,
					mean,
					sigma,
					offset
					);
		}
		public float getPeak() {
			return peak;
		}
		public void setPeak(float peak) {
			this.peak = peak;
		}
		public float getMean() {
			return mean;
		}
		public void setMean(float mean) {
			this.mean = mean;
		}
		public float getSigma() {
			return sigma;
		}
		public void setSigma(float sigma) {
			this.sigma = sigma;
		}
		public float getOffset() {
			return offset;
		}
		public void setOffset(float offset) {
			this.offset = offset;
		}
		public String getName() {
			return name;
		}
		public Date getDate() {
			return date;
		}
		public void setDate(Date date) {
			this.date = date;
		}
	}
	
	public short getEvent() {
		return event;
	}
	public short getEventAverageCount() {
		return eventAverageCount;
	}
	public Plane getHorizontalPlane() {
		return horizontalPlane;
	}
	public Date getDate() {
		return date;
	}
	public Plane getVerticalPlane() {
		return verticalPlane;
	}
	public void setEvent(short event) {
		this.event = event;
	}
	public void setEventAverageCount(short eventAverageCount) {
		this.eventAverageCount = eventAverageCount;
	}
	public void setHorizontalPlane(Plane horizontalPlane) {
		this.horizontalPlane = horizontalPlane;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setVerticalPlane(Plane verticalPlane) {
		this.verticalPlane = verticalPlane;
	}
	
	@Override
	public String toString() {
		// The literal $ before %2$X prints the event in hex, so event 29 shows as $1D.
		return String.format("%1$s, $%2$X, %3$d, %4$d, [%5$s], [%6$s]", date, event, eventDelay, eventAverageCount, horizontalPlane, verticalPlane);
	}
	public long getEventDelay() {
		return eventDelay;
	}
	public void setEventDelay(long eventDelay) {
		this.eventDelay = eventDelay;
	}
	
	/**
	 * Returns the latest date among the non-null slots of both planes that have a non-null date,
	 * or null when there is none. The strict compareTo keeps the first of equal dates. After
	 * deserialize every slot has a date, so the result is never null there.
	 */
	public Date getMostRecentWireBackgroundDate() {
		Date d = null;
		for(int i = 0; i < horizontalPlane.getWireBackgrounds().length; i ++) {
			if(
					horizontalPlane.getWireBackgrounds()[i] != null &&
					((horizontalPlane.getWireBackgrounds()[i].getDate() != null && d == null) ||
					(horizontalPlane.getWireBackgrounds()[i].getDate() != null && d != null && horizontalPlane.getWireBackgrounds()[i].getDate().compareTo(d) > 0))) {
				d = horizontalPlane.getWireBackgrounds()[i].getDate();
			}
		}
		for(int i = 0; i < verticalPlane.getWireBackgrounds().length; i ++) {
			if(
					verticalPlane.getWireBackgrounds()[i] != null &&
					((verticalPlane.getWireBackgrounds()[i].getDate() != null && d == null) ||
					(verticalPlane.getWireBackgrounds()[i].getDate() != null && d != null && verticalPlane.getWireBackgrounds()[i].getDate().compareTo(d) > 0))) {
				d = verticalPlane.getWireBackgrounds()[i].getDate();
			}
		}
		return d;
	}
	
}
