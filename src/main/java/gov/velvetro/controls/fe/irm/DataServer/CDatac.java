/*
 * Packs text-form table entries into a caller-supplied byte buffer, one record per entry. Callers
 * alternate table(s) for an entry-type line and format(s) for the field line that follows it.
 * table writes the type byte at the current offset and leaves the matched type index in entry,
 * which format then uses to choose the encoding and to advance offset. err and errString describe
 * the latest call, and count numbers entries in messages.
 */
package gov.velvetro.controls.fe.irm.DataServer;

import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;

import java.util.StringTokenizer;

public class CDatac
{
byte[] buf;
int entry, count = 1, offset = 0;
long x = 0;
boolean download = false, err = false;
SystemTables tables;
String errString = "";

/**
 * Zeroing the whole buffer leaves every slot that no entry writes as zero.
 */
public CDatac(byte[] buf0)
	{
	tables = new SystemTables();
	buf = buf0;
	for (int i = 0; i < buf.length; i++)
		buf[i] = 0;				// clear buffer
	}
	 
public boolean error()
	{ return err; }

public String getError()
	{ return errString; }

public String table(String s)
	{
	String entryName0;
	if (s.indexOf("Disabled") != -1)
		entryName0 = new String(s.substring((new String("Disabled * ")).length() ));
	else
		entryName0 = new String(s);
	for (entry = 0; entry < tables.numOfEntryTypes(); entry++)
		if (entryName0.compareTo(tables.getEntryType(entry)) == 0) break;	// check entry type

	if (entry == tables.numOfEntryTypes())
		{
		err = true;
		return count + " - Error in Table Entry Type! - " + entryName0;
		}

	// Disdatac.getType maps 127 back to the last type index.
	if (entry == tables.numOfEntryTypes() - 1)		// last entry type is stored as 127
		buf[offset] = 127;
	else
		buf[offset] = (byte)entry;
	String disabled = new String("");
	if (s.indexOf("Disabled *") != -1)
		{
		// Disdatac.getType reads any type byte above 127 as disabled.
		buf[offset] |= 0x80;	// set hi bit
		disabled = new String("Disabled *");
		}
	return count + " Entry = " + disabled + entryName0 + " (" + Integer.toHexString(entry) + ")";
	}

public void format(String s)
	{
	err = false;
	int i = 0;
	StringTokenizer st = new StringTokenizer(s);
	String entryFormat = st.nextToken();
	// Moves past the type byte that table just wrote.
	offset++;
	if (entry == 13)
		{
		int idx;
		if ((idx = entryFormat.indexOf('=')) != -1)
			{
			x = Long.parseLong(entryFormat.substring(idx + 1), 16);
			buf[offset++] = (byte)(x & 0xff);
			}
		else
			{
			err = true;
			errString = "Error with entry - " + count;
			}
		}

	else if (tables.getEntryFormat(entry, 0) == null)
		{
		// The first token only has to contain a table name; the matching table's index is stored.
		for (i = 0; i < tables.numOfTables(); i++)
			if (entryFormat.indexOf(tables.getTableName(i)) != -1) break;
				if (i == tables.numOfTables())
					{
					err = true;
					errString = "Error with Table Entry - " + count;
					}
				else
					buf[offset++] = (byte)i;
		}
	else
		{
		x = Long.parseLong(entryFormat, 16);
		buf[offset++] = (byte)(x);
		}

	// Each non-null field takes the next token and parses the text after '=' as hex, stored
	// big-endian (for example "Addr=1a2b" gives 0x1a, 0x2b). An Mptr field writes four bytes, and
	// i++ skips the next field, so the record length stays the same. Null fields write two zero
	// bytes.
	for (i = 1; i < 8; i++)	/* for each entry format field */		
		{
		if (tables.getEntryFormat(entry, i) != null)				/* if entry field format != null */
			{
			entryFormat = new String(st.nextToken());	/* get next entry format token */
			int idx = entryFormat.indexOf('=') + 1;
			try
				{
				x = Long.parseLong(entryFormat.substring(idx), 16);
				}
			catch (Exception e)
				{
				err = true;
				errString = "Error - " + count + " " + entryFormat.substring(idx);
				break;
				}
			if (entryFormat.indexOf("Mptr") != -1)
				{
				buf[offset++] = (byte)((x >> 24) & 0xff);
				buf[offset++] = (byte)((x >> 16) & 0xff);
				buf[offset++] = (byte)((x >> 8) & 0xff);
				buf[offset++] = (byte)((x >> 0) & 0xff);
				i++;
				}
			else
				{
				buf[offset++] = (byte)((x >> 8) & 0xff);
				buf[offset++] = (byte)((x) & 0xff);
				}
			}
		else
			{
			buf[offset++] = 0x00;
			buf[offset++] = 0x00;
			}
		}
	count++;
	}

}
