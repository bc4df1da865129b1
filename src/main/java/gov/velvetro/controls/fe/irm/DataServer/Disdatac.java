/*
 * Turns raw table records back into the text form that CDatac reads. getType decodes the type byte
 * at a record offset and stores it in type, which getFormat then uses, so getType must be called
 * first for the same offset. Fields after the first are read big-endian at the fixed offsets 2 to
 * 14.
 */
package gov.velvetro.controls.fe.irm.DataServer;

import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;

public class Disdatac
	{
	SystemTables t;
	byte[] data;
	int offset = 0;
	int type = 0;
	
	public Disdatac(byte[] buffer)
		{ data = buffer; t = new SystemTables(); }
	
	public String getType(int i)
		{
		StringBuffer sb = new StringBuffer("");
		type = data[i] & 0xff;
		// The hi bit adds "Disabled * " and is cleared; 127 then maps to the last type. Type 0 or
		// an out-of-range type returns null.
		if (type > 127)
			{ sb.append("Disabled * "); type &= 0x7f; }
		if (type == 127)
			type = t.numOfEntryTypes() - 1;
		if (type > t.numOfEntryTypes() || type == 0) return null;
		sb.append(t.getEntryType(type));
		return sb.toString() + "\n    ";
		}

	public String getFormat(int i)
		{
		StringBuffer sb = new StringBuffer("");
		String s1 = "";
		String que = t.getEntryFormat(type, 0);
		// A null first field prints the table name indexed by byte 1; "LstTyp" prints that byte in
		// hex.
		if (que == null)
			sb.append(t.getTableName(data[i + 1] & 0xff) + "  ");
		else if (que.compareTo("LstTyp") == 0)
			sb.append(que + "=" + Integer.toHexString(data[i + 1] & 0xff));
		else
			sb.append(que);
	
		que = t.getEntryFormat(type, 1);
		if (que != null)
			{
			sb.append("  " + que + "=" + wordHex(i + 2));
			}
	
		que = t.getEntryFormat(type, 2);
		if (que != null)
			{
			// An Mptr value is 32 bits wide and so covers the bytes of the following field.
			if (que.compareTo("Mptr") == 0)
				sb.append(" " + que + "=" + longHex(i + 4)); // 32 bit
			else
				sb.append(" " + que + "=" + wordHex(i + 4)); // 16 bit
			}
	
		que = t.getEntryFormat(type, 3);
		if (que != null)  sb.append(" " + que + "=" + wordHex(i + 6));
	
		que = t.getEntryFormat(type, 4);
		if (que != null)
			{
			if (que.compareTo("Mptr") == 0)
				sb.append(" " + que + "=" + longHex(i + 8));
			else
				sb.append(" " + que + "=" + wordHex(i + 8));
			}
		que = t.getEntryFormat(type, 5);
		if (que != null)
			{ sb.append(" " + que + "=" + wordHex(i + 10)); }
	
		que = t.getEntryFormat(type, 6);
		if (que != null)
			{ sb.append(" " + que + "=" + wordHex(i + 12)); }
	
		que = t.getEntryFormat(type, 7);
		if (que != null)
			{ sb.append(" " + que + "=" + wordHex(i + 14)); }
	
		sb.append("\n");
		return sb.toString();
		}
	
	String wordHex(int i)
		{
		// Bytes 0x1a, 0x2b give "1a2b"; leading zeros are dropped, so 0x00, 0x05 gives "5".
		int x = ((data[i] << 8) & 0xff00) + (data[i + 1] & 0xff);
		return Integer.toHexString(x);
		}
	
	String longHex(int i)
		{
		long x = ((data[i] << 24) & 0xff000000) + ((data[i + 1] << 16) & 0xff0000) +
			((data[i + 2] << 8) & 0xff00) + ((data[i + 3]) & 0xff);
		return Integer.toHexString((int)x);
		}

	}
