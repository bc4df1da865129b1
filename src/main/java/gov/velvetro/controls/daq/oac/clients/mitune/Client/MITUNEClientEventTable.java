package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;

import java.util.ArrayList;

/**
 * Columns are 0 row number, 1 clock event number, 2 delay, 3 virtual delay.
 */
public class MITUNEClientEventTable extends MITUNEClientTable
{	
	/**
	 * Needed per superclass java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

	/** 
	 * Constructs a new <tt>MITUNEClientEventTable</tt> whose
	 * view is initialized with the given <tt>rows</tt> and <tt>columns</tt>,
	 * and whose columns have the specified <tt>columnNames</tt>.
	 * 
	 * @param columnNames <tt>Object[]</tt> containing column names
	 * @param rows an <tt>int</tt> specifying the number of (empty) rows
	 */
	public MITUNEClientEventTable(final Object columnNames[], final int rows)
	{
		this(columnNames, rows, columnNames.length);
	}
	
	/** 
	 * Constructs a new <tt>MITUNEClientEventTable</tt> whose
	 * view is initialized with the given <tt>rows</tt> and <tt>columns</tt>,
	 * and whose columns have the specified <tt>columnNames</tt>.
	 * 
	 * @param columnNames <tt>Object[]</tt> containing column names
	 * @param rows an <tt>int</tt> specifying the number of (empty) rows
	 * @param columns an <tt>int</tt> specifying the number of columns
	 */
	public MITUNEClientEventTable(final Object columnNames[], final int rows, final int columns)
	{
		super(columnNames, rows, columns);
	}

	/**
	 * Sets the event objects to display in the table.
	 * 
	 * @param eventObjects array of events
	 */
	public void setEvents(final MITUNEEvent[] eventObjects)
	{
		if (null != eventObjects)
		{
			// Same fill rule as the corrector table: row numbers always, event columns only where
			// an event exists.
			for (int c = 0; c < this.getModel().getRowCount(); c++)
			{
				this.setValueAt(c, c, 0);
				if (c < eventObjects.length)
				{
					this.setValueAt((eventObjects[c].getClockEventNumber()),
							c, 1);
					this.setValueAt(
							(eventObjects[c].getDelay()), c, 2);
					this.setValueAt(
							(eventObjects[c].getVirtualDelay()), c, 3);
				}
			}
		}		
	}
	
	/**
	 * Transforms the table values into an array of
	 * event objects.
	 * 
	 * @return array of events
	 * @throws IllegalArgumentException
	 */
	public MITUNEEvent[] getEvents() throws IllegalArgumentException
	{
		/*
		 * Attempt an edit close.
		 */
		this.stopAllCellEditing();
		
		/*
		 * Necessary to maintain the row model order imposed by applying
		 * sort keys can cause validation errors.
		 */
		this.getRowSorter().setSortKeys(null);

		final ArrayList<MITUNEEvent> cols =
			new ArrayList<MITUNEEvent>();
		Integer clockEventNumber;
		Long delay;
		Long virtualDelay;
		
		// Each row must hold an Integer in column 1 and Longs in columns 2 and 3, otherwise the
		// casts throw ClassCastException.
		for (int col = 0; col < this.getModel().getRowCount(); col++)
		{
			clockEventNumber = (Integer)this.getModel().getValueAt(col, 1);
			delay = (Long)this.getModel().getValueAt(col, 2);
			virtualDelay = (Long)this.getModel().getValueAt(col, 3);
			
			cols.add(new MITUNEEvent(
					clockEventNumber, delay,
					virtualDelay));
		}
		
		return cols.toArray(
			new MITUNEEvent[cols.size()]);
	}

}
