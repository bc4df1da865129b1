/*
 * Before a read's data is returned, swaps in a stored array of 16-bit values taken from a shared
 * map of per-page lists keyed by the page number as a decimal string. The read offset picks both
 * the page (32 bytes each) and a slot within it. The first list entry is a config pair that turns
 * the slot into a list index, and the lookup locks on the list while it reads.
 */
package gov.velvetro.controls.daq.oac.clients.fsmoac;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StatisticsReadingObserver implements BeforeReadObserver
{
	protected final HashMap<String,List<short[]>> map;
	
	public StatisticsReadingObserver(HashMap<String, List<short[]>> map)
	{
		super();
		this.map = map;
	}

	@Override
	public int beforeReturningData(DataEvent event, OpenAccessClientData oacData, WhatDaq what, int error, Date timestamp)
	{
		try
		{
			final int offset = what.getOffset();
			final int page = offset / 32;
			final int slot = (offset / 2) % 16; // the page is now in "slots" of 2 bytes each, and we extract the "slot" index of 16 values
			final List<short[]> list = map.get("" + page);
			// Only reads of exactly 4096 bytes on a page present in the map are replaced; any
			// other read is left untouched and the incoming error is returned as is.
			if (list == null || what.getLength() != 4096)
				;
			else
			{
				short[] sv;
				synchronized (list)
				{
					final short[] config = list.get(0);
					final int top = config[0] - slot;
					// Counts back from config[0] and wraps by config[1]: config[0]=5, config[1]=10
					// and slot 7 give top -2, so index 8; index 0 holds the config itself.
					final int idx = (top >= 1 ? top : top + config[1]);
					sv = (idx >= 1 && idx < list.size() ? list.get(idx) : new short[0]);
				}
				// An index out of range gives an empty array, which becomes all zero bytes.
				oacData.setData(true, 0, offset, expand(sv, what.getLength()), timestamp, false);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return error;
	}

	private byte[] expand(short[] values, int size)
	{
		final byte[] ret = new byte[size];
		final byte[] bytes = new byte[2 * values.length];
		int count = 0;
		for (int i = 0; i < values.length; i++)
		{
			final byte[] bb = expand(values[i]);
			for (int b = 0; b < bb.length; b++)
			{
				bytes[count++] = bb[b];
			}
		}
		if (values.length > 0)
			System.arraycopy(bytes, 0, ret, 0, Math.min(bytes.length, size));
		return ret;
	}

	private byte[] expand(short v)
	{
		// Low byte first, then high byte, so each value is laid out little-endian.
		return new byte[]{(byte) (v & 0xff), (byte) ((v & 0xff00) >> 8)};
	}
}
