/*
 * Holds one TCP connection to a board and exchanges single text lines over it: execCmd drains
 * stale input, sends a CR LF terminated command and reads one reply line. busRd and busWr build RD
 * and WR commands from hex, check the fixed 21-character reply and record the outcome in rwerror,
 * while busRdQ and busWrQ turn a thrown failure into -1. The constructor opens the socket at once,
 * and the synchronized line methods keep each command's write and read together.
 */
package gov.velvetro.controls.daq.oac.clients.dllrf;

import gov.velvetro.controls.daq.oac.clients.ap2bpm.Util;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class BoardTalker {
	Socket s;
	String host;
	int port;
	InputStream istream;
	OutputStream ostream;
	/**
	 * Read timeout in milliseconds set by open(); a read that blocks longer throws, and readLine
	 * then returns null.
	 */
	int timeout = 100;
	
	/**
	 * When true, busRd returns an increasing counter and busWr returns 0 without using the socket.
	 */
	boolean tempDebug = false;

	/**
	 * Outcome of the latest checked reply: true after an illegal one.
	 */
	boolean rwerror = false;
	int totReads = 0;
	
	BoardTalker(String host, int port) {
		this.host = host; this.port = port;
		open();
	}
	
	protected void finalize() {
		close();
	}
	
	boolean isOpen() {
		return s != null;
	}
	
	/**
	 * On failure all three stream fields are nulled so isOpen reports false.
	 */
	synchronized int open() {
		try {
			s = new Socket(host,port);
			istream = s.getInputStream();
			ostream = s.getOutputStream();
			s.setSoTimeout(timeout);
			return 0;
		}
		catch (IOException e) {
			s = null;
			istream = null;
			ostream = null;
			System.out.println("dllrf.BoardTalker can't open socket (host=" + host +
							 ",port=" + port + "): " + e);
			return -1;
		}
	}
	
	synchronized void close() {
		if (s != null) {
			try { s.close(); } catch (IOException e) {System.out.println("dllrf.BoardTalker.close: " + e);}
		}
		s = null;
	}
	
	/**
	 * A register holding 0xFFFFFFFF also yields -1, so rwError is needed to tell the cases apart.
	 */
	int busRdQ(int addr) {
		try {
			return busRd(addr);
		}
		catch (IOException e) { return -1; }
	}
	
	int busWrQ(int addr, int value) {
		try {
			return busWr(addr,value);
		}
		catch (IOException e) { return -1; }
	}
	
	boolean rwError() {
		return rwerror;
	}
	
	int busRd(int addr) throws IOException {
		if (tempDebug) return ++totReads;
		String q = "RD " + Util.intToHex(addr);
		String a = execCmd(q);
		// expected reply: "R aaaaaaaa vvvvvvvv 0"
		if (a                    == null ||
			a.length()           != 21 ||
			a.charAt(0)          != 'R' ||
			a.charAt(1)          != ' ' ||
			a.charAt(10)         != ' ' ||
			a.charAt(19)         != ' ' ||
			a.charAt(20)         != '0' ||
			Util.intFromHex(a.substring(2,10)) != addr) {
			System.out.println("dllrf.BusTalker.busRd(" + addr + "): illegal reply: " + a);
			rwerror = true;
			throw new IOException();
		}
		rwerror = false;
		// Characters 11-18 hold the value; the reply R 00000010 0000ABCD 0 returns 0xABCD = 43981.
		return Util.intFromHex(a.substring(11,19));
	}

	/**
	 * Same reply layout as busRd with W first; only the echoed address is compared, not the value.
	 */
	int busWr(int addr, int value) throws IOException {
		if (tempDebug) return 0;
		String q="WR "+Util.intToHex(addr)+" "+Util.intToHex(value);
		String a = execCmd(q);
		if (a                    == null ||
			a.length()           != 21 ||
			a.charAt(0)          != 'W' ||
			a.charAt(1)          != ' ' ||
			a.charAt(10)         != ' ' ||
			a.charAt(19)         != ' ' ||
			a.charAt(20)         != '0' ||
			Util.intFromHex(a.substring(2,10)) != addr) {
			System.out.println("dllrf.BusTalker.busWr(" + addr + "): illegal reply: " + a);
			rwerror = true;
			throw new IOException();
		}
		rwerror = false;
		return 0;

	}
	
	/**
	 * flush discards bytes left from an earlier timed-out reply, so the line read belongs to this
	 * command.
	 */
	synchronized String execCmd(String cmd) {
		flush();
		writeLine(cmd);
		return readLine();
	}
	
	synchronized void writeLine(String str) {
		String text = str + "\r\n";
		try { ostream.write(text.getBytes()); }
		catch (IOException e) {System.out.println("dllrf.BoardTalker.writeLine: " + e);}
	}
	
	/**
	 * Keeps only printable ASCII 32-126, dropping CR and LF, and stops at LF; characters past 100
	 * are read but discarded.
	 */
	synchronized String readLine() {
		final int maxlen = 100;
		char[] line = new char[maxlen];
		int linelen = 0;
		int c = 0;
		do {
			try { c = istream.read(); }
			catch (IOException e) {
				linelen = 0;
				c = 0;
				System.out.println("dllrf.BoardTalker.readLine: " + e);
				break;
			}
			// end of stream: the board closed the connection
			if (c < 0) {
				linelen = 0;
				c = 0;
				break;
			}
			if (c >= (int)' ' && c < 127 && linelen < maxlen) line[linelen++] = (char)c;
		} while (c != (int)'\n');
		// c is 0 only after a failure break, since a normal exit leaves it at LF.
		if (c == 0) return null;
		return new String(line,0,linelen);
	}
	
	/**
	 * Uses available() so it never blocks waiting for data; returns how many bytes were discarded.
	 */
	synchronized int flush() {
		int nread = 0;
		try {
			while (istream.available() > 0) {
				istream.read();
				++nread;
			}
		}
		catch (IOException e) {System.out.println("dllrf.BoardTalker.flush: " + e);}
		return nread;
	}

}
