/*
 * A plot data item (type code 26) that collects data-logger plot requests in insertion order and
 * returns them from getPlotRequests.
 */
package gov.velvetro.controls.daq.items;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DataLoggerRetrievalItem extends PlotDataItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<Object> compoundItems = new LinkedList<Object>();

	public DataLoggerRetrievalItem()
	{
		super(26);
	}

	public void add(DataLoggerPlotRequest entry)
	{
		compoundItems.add(entry);
	}

	@Override
	public List<Object> getPlotRequests()
	{
		// Returns the live list rather than a copy, so a caller's changes show up in this item.
		return compoundItems;
	}

	/**
	 * With two entries this gives "DataLoggerRetrievalItem, 2 entries including " followed by the
	 * first entry's toString.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DataLoggerRetrievalItem, ");
		if (compoundItems != null)
		{
			sb.append(compoundItems.size() + " entries including ");
			if (compoundItems.size() > 0)
			{
				sb.append(compoundItems.get(0));
			}
		}
		return sb.toString();
	}
}
