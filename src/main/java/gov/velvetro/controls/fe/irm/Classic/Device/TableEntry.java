/*
 * Holds a table's entry count, entry size and address, set field by field or decoded from an
 * 8-byte header.
 */
package gov.velvetro.controls.fe.irm.Classic.Device;

public class TableEntry
{

	public int numOfEntries;

	public int sizeOfEntry;

	public int address;

	public TableEntry()
	{

	}

	/**
	 * Big-endian: bytes 0-1 give the count, 2-3 the size, 4-7 the address; e.g. 00 02 00 10 gives
	 * 2 entries of 16.
	 */
	public TableEntry(byte[] b)
	{
		numOfEntries = (b[0] & 0xff) << 8;
		numOfEntries += (b[1] & 0xff);
		sizeOfEntry = (b[2] & 0xff) << 8;
		sizeOfEntry += (b[3] & 0xff);
		address = (b[4] & 0xff) << 24;
		address += (b[5] & 0xff) << 16;
		address += (b[6] & 0xff) << 8;
		address += (b[7] & 0xff);
	}
}
