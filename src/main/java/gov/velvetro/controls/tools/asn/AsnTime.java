/*
 * Holds a GeneralizedTime as a Date. It is always encoded in a fixed 15-byte UTC form of fourteen
 * digits followed by Z, and parsing and encoding share one formatter pinned to UTC.
 */
package gov.velvetro.controls.tools.asn;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class AsnTime extends AsnEntry {
	/**
	 * Universal tag.
	 */
	public static final int TAG = 0x18;
	
	private static final int CONTENT_SIZE = 15;

	private static final DateFormat CONTENT_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss'Z'");

	static {
		CONTENT_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
	}

	protected static AsnTime derParseContent(ByteBuffer bbuf, int numBytes)
	throws BufferUnderflowException, DerFormatException {
		// Only this exact form is accepted; fractional seconds or offsets give a different length.
		if (numBytes != CONTENT_SIZE) {
			throw new DerFormatException("Invalid length of ASN.1 GENERALIZED TIME");
		}
		byte[] bytes = new byte[CONTENT_SIZE];
		bbuf.get(bytes);
		return new AsnTime(new String(bytes));
	}

	private final Date value;

	protected AsnTime(String s) throws DerFormatException {
		super(UNIVERSAL, TAG, true, CONTENT_SIZE);
		try {
			this.value = CONTENT_FORMAT.parse(s);
		}
		catch (ParseException e) {
			// Parse failures surface as DerFormatException, like other malformed content.
			throw new DerFormatException("Invalid time format");
		}
	}

	public AsnTime(Date date) {
		super(UNIVERSAL, TAG, true, CONTENT_SIZE);
		// A null date maps to the epoch, and a copy is stored so later changes to the caller's
		// Date do not affect this entry.
		this.value = (date == null) ? new Date(0) : (Date) date.clone();
	}

	public Date getTime() {
		return this.value;
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		bbuf.put(CONTENT_FORMAT.format(this.value).getBytes());
	}
}
