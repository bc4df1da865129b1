package gov.velvetro.controls.servers.TCPort;

import java.util.ArrayList;

/**
 * The list of entries of a message (devices of a request, values of a reply) with a read
 * pointer: getNextData walks the entries in the order they were added and returns null past the
 * last one; resetPointer goes back to the first.
 */
public class TCPortDataBlock
{
	private ArrayList<Object> data;
	private int pointer;

	public TCPortDataBlock()
	{
		data = new ArrayList<Object>();
		pointer = 0;
	}

	public void addData(Object o)
	{
		data.add(o);
	}

	/**
	 * Drops every entry and resets the pointer.
	 */
	public void removeData()
	{
		data.clear();
		pointer = 0;
	}

	public Object getNextData()
	{
		if (pointer >= data.size())
		{
			return null;
		}
		return data.get(pointer++);
	}

	public void resetPointer()
	{
		pointer = 0;
	}

	public int size()
	{
		return data.size();
	}
}
