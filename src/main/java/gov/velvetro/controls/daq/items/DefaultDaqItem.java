/*
 * A DAQ data item (type code 9) that has no acquisitions of its own. whatDaqs returns null for
 * every argument, and toString gives a fixed label.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Vector;

public class DefaultDaqItem extends DaqDataItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public DefaultDaqItem()
	{
		super(9);
	}

	public String toString()
	{
		return "DefaultDaqItem ";
	}

	/**
	 * Callers get null, not an empty Vector.
	 */
	public Vector<Serializable> whatDaqs(int DDID, ReceiveData rd, DataSchedulerInterface tds)
	{
		return null;
	}
}
