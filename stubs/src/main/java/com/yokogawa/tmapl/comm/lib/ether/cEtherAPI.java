/*
 * Stand-in for com.yokogawa.tmapl.comm.lib.ether.cEtherAPI, an instrument vendor's library for
 * talking to an instrument over Ethernet (not served by any registry). There is no vendor library
 * here, so no connection can be made: Initialize fails, and every exchange fails with the same
 * error code, which GetLastError returns. Methods return 0 on success, as callers test.
 */
package com.yokogawa.tmapl.comm.lib.ether;

public class cEtherAPI {
	/** The error code for "not connected". */
	private static final int NOT_CONNECTED = 1;

	private int lastError;

	/** Connects with "host,user,password"; returns 0 when connected. */
	public int Initialize(String credentials) {
		lastError = NOT_CONNECTED;
		return lastError;
	}

	public int Finish() {
		return 0;
	}

	public int SetTimeout(int milliseconds) {
		return 0;
	}

	public int GetLastError() {
		return lastError;
	}

	/** Sends a command; returns 0 when sent. */
	public int SendCmd(String command) {
		lastError = NOT_CONNECTED;
		return lastError;
	}

	/** Receives at most length bytes into buffer; returns the count, or -1 on failure. */
	public int Receive(byte[] buffer, int length) {
		lastError = NOT_CONNECTED;
		return -1;
	}

	/** Returns 0 when nothing is left to receive. */
	public int CheckEnd() {
		return 0;
	}
}
