/*
 * Holds one device's index, short name, full name, description and flag bits, read from the five
 * columns of a database row in that order, and answers questions about single flag bits.
 */
package gov.velvetro.controls.daq.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DeviceInfo
{
	public final int    di;
	public final String name;
	public final String fullName;
	public final String description;
	final          int  flags;

	/**
	 * Trims the text and turns a null or all-blank string into null, so callers test names and
	 * descriptions only for null.
	 */
	private String filter(String s)
	{
		if (s == null) return null;
		s = s.trim();
		if (s.isEmpty()) return null;
		return s;
	}

	/**
	 * A fixed placeholder entry that is built without any database row.
	 */
	protected DeviceInfo()
	{
		di          = 0;
		name        = "Z:BOGUS";
		fullName    = "Z:BOGUS";
		description = "";
		flags       = 0;
	}

	protected DeviceInfo(ResultSet rs) throws SQLException
	{
		di          = rs.getInt(1);
		name        = filter(rs.getString(2));
		fullName    = filter(rs.getString(3));
		description = filter(rs.getString(4));
		flags       = rs.getInt(5);
	}

	public boolean isObsolete()
	{
		// Bit 0x40 marks an obsolete device. It is tested on its own, independent of the deleted
		// bit 0x80 and the documented bit 0x20.
		return (0x40 & flags) != 0;
	}

	public boolean isDeleted()
	{
		return (0x80 & flags) != 0;
	}

	public boolean isDocumented()
	{
		return (0x20 & flags) != 0;
	}

	public String toString()
	{
		return "DeviceInfo: name:'" + name + "' di:" + di + " fullName:'" + fullName + "' description:'" + description +
		"' flags: " + flags;
	}
}
