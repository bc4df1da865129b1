/*
 * Table model that reports a fixed value class for each column, so JTable chooses renderers and
 * editors by type.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import javax.swing.table.DefaultTableModel;

class MITUNEClientEventTableModel extends DefaultTableModel
{
	/**
	 * Needed per superclass java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(final int column)
	{
		switch (column)
		{
			case 0: return Integer.class;
			case 1: return Long.class;
			case 2: return Long.class;
			
			// Any other index, including negative ones, reports Object.class.
			default: return Object.class;
		}
	}

}
