/*
 * Reads a named system table from a node's memory through Device. getTable finds the table's
 * position in SystemTables and reads an 8-byte descriptor at a fixed base plus 8 per position. It
 * then reads entry count times entry size bytes from the address in that descriptor. The decoded
 * counts back numOfEntry, entrySize and size, which stay 0 until a descriptor has been read.
 */
package gov.velvetro.controls.fe.irm.LocalApps;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;

public class LocalTable {
	Device device;
	String node;
	int numberOfEntry, sizeOfEntry, size;

	public LocalTable(String node) {
		this.node = node;
	}

	public int getCPU() {
		int cpu = 0;
		try {
			device = new Device(node);
			cpu = device.cpuType();
		} catch (Exception e) {
			System.err.println("getCPU Err: " + e);
		}
		return cpu;
	}

	public byte[] getTable(String tableName) {
		int address, index;
		SystemTables table = new SystemTables();
		byte[] b, bb;

		for (index = 0; index < table.numOfTables(); index++) {
			if (tableName.compareTo(table.getTableName(index)) == 0)
				break;
		}

		if (index == table.numOfTables()) {
			return null;
		}

		address = 0xd00 + (index * 8);
		b = new byte[8];

		try {
			device = new Device(node);
			device.firstIdent.address = address;
			b = device.getMemory(8);
		} catch (Exception e) {
			System.err.println("memory.get err: " + e);
			b = null;
		}

		if (b == null)
			return b;

		// Descriptor fields are big-endian: bytes 0-1 hold the entry count, 2-3 the entry size and
		// 4-7 the table address; for example, 00 0A 00 20 gives 10 entries of 32 bytes, 320 in
		// all.
		numberOfEntry = (b[0] & 0xff) << 8;
		numberOfEntry += (b[1] & 0xff);
		sizeOfEntry = (b[2] & 0xff) << 8;
		sizeOfEntry += (b[3] & 0xff);
		size = numberOfEntry * sizeOfEntry;
		int i = ((b[4] & 0xff) << 24);
		i += ((b[5] & 0xff) << 16);
		i += ((b[6] & 0xff) << 8);
		i += (b[7] & 0xff);

		bb = new byte[size];
		for (int j = 0; j < size; j++)
			bb[j] = 0;
		try {
			device.firstIdent.address = i;
			bb = device.getMemory(size);
			device.closeSockets();
		} catch (Exception e) {
			System.err.println("memory.get err: " + e);
		}
		return bb;
	}

	public int numOfEntry() {
		return numberOfEntry;
	}

	public int entrySize() {
		return sizeOfEntry;
	}

	public int size() {
		return size;
	}
}
