/*
 * Decodes a byte message into a header and a list of state reports. Each report takes eight bytes
 * in order: a two-byte type code, a four-byte device index and a two-byte state. The count and the
 * reports are read in sequence from one shared buffer.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetMessage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

class VMState {
	AcnetMCHeader mchdr;
	int numReports;
	Vector<VMStateReport> report;

	class VMStateReport {
		short typeCode;
		int deviceIndex;
		short state;

		VMStateReport(AcnetMessage buffer) {
			typeCode = swapBytes(buffer.getNextByte(), buffer.getNextByte());

			deviceIndex = swapWords(swapBytes(buffer.getNextByte(), buffer.getNextByte()), swapBytes(buffer.getNextByte(),
					buffer.getNextByte()));
			state = swapBytes(buffer.getNextByte(), buffer.getNextByte());
		}
	}

	VMState(byte[] message) {
		AcnetMessage buffer = new AcnetMessage(message, message.length);
		try {
			// The header is read from a separate stream over the same bytes; if this throws, mchdr
			// stays null and the reports are still decoded.
			mchdr = new AcnetMCHeader(new DataInputStream(new ByteArrayInputStream(message)));
		} catch (Exception e) {
		}

		numReports = swapWords(swapBytes(buffer.getNextByte(), buffer.getNextByte()), swapBytes(buffer.getNextByte(),
				buffer.getNextByte()));

		// Each report reads 8 bytes after the four count bytes, so the count is capped by the
		// message length: a 44-byte message allows at most 5 reports.
		if (numReports < 0) {
			numReports = 0;
		} else if (numReports > (message.length - 4) / 8) {
			numReports = (message.length - 4) / 8;
		}

		report = new Vector<VMStateReport>(numReports);

		for (int i = 0; i < numReports; i++) {
			VMStateReport r = new VMStateReport(buffer);
			report.addElement(r);
		}
	}

	/**
	 * Puts the first byte in the high half, so 0x12 and 0x34 give 0x1234.
	 */
	private short swapBytes(byte b1, byte b2) {
		short s1;

		s1 = (short) (b1 & 0xFF);
		s1 = (short) (s1 << 8);

		return ((short) (s1 | (short) (b2 & 0xFF)));
	}

	/**
	 * Masking keeps a negative low half from filling the upper bits: 0x0001 and (short) 0xFFFF
	 * give 0x0001FFFF.
	 */
	private int swapWords(short s1, short s2) {
		int i1;

		i1 = (s1 & 0xFFFF) << 16;
		i1 = i1 | (s2 & 0xFFFF);
		return i1;
	}

}
