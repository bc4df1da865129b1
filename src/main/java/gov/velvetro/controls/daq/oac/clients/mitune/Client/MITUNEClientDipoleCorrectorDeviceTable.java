package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEDipoleCorrectorDevice;

import java.util.ArrayList;

/**
 * Columns are 0 row number, 1 device name, 2 minimum current, 3 maximum current, 4 maximum slew
 * rate, 5 ramp card type, 6 transverse plane.
 */
public class MITUNEClientDipoleCorrectorDeviceTable extends MITUNEClientTable
{	
	/**
	 * Needed per superclass java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

	/** 
	 * Constructs a new <tt>MITUNEClientDipoleCorrectorDeviceTable</tt> whose
	 * view is initialized with the given <tt>rows</tt> and <tt>columns</tt>,
	 * and whose columns have the specified <tt>columnNames</tt>.
	 * 
	 * @param columnNames <tt>Object[]</tt> containing column names
	 * @param rows an <tt>int</tt> specifying the number of (empty) rows
	 */
	public MITUNEClientDipoleCorrectorDeviceTable(final Object columnNames[], 
			final int rows)
	{
		this(columnNames, rows, columnNames.length);
	}
	
	/** 
	 * Constructs a new <tt>MITUNEClientDipoleCorrectorDeviceTable</tt> whose
	 * view is initialized with the given <tt>rows</tt> and <tt>columns</tt>,
	 * and whose columns have the specified <tt>columnNames</tt>.
	 * 
	 * @param columnNames <tt>Object[]</tt> containing column names
	 * @param rows an <tt>int</tt> specifying the number of (empty) rows
	 * @param columns an <tt>int</tt> specifying the number of columns
	 */
	public MITUNEClientDipoleCorrectorDeviceTable(final Object columnNames[], 
			final int rows, final int columns)
	{
		super(columnNames, rows, columns);
	}

	/**
	 * Sets the dipole correction device objects to display in the table.
	 * 
	 * @param deviceObjects array of dipole corrector devices
	 */
	public void setDipoleCorrectorDevices(
			final MITUNEDipoleCorrectorDevice[] deviceObjects)
	{
		if (null != deviceObjects)
		{
			// Every model row gets its row number. Device columns are written only for rows that
			// have a device. Rows beyond the array keep their old contents, and devices beyond the
			// row count are dropped.
			for (int c = 0; c < this.getModel().getRowCount(); c++)
			{
				this.setValueAt(c, c, 0);
				if (c < deviceObjects.length)
				{
					this.setValueAt(deviceObjects[c].getAcnetDeviceName(), c, 1);
					this.setValueAt(deviceObjects[c].getMinimumCurrent(), c, 2);
					this.setValueAt(deviceObjects[c].getMaximumCurrent(), c, 3);
					this.setValueAt(deviceObjects[c].getMaximumCurrentSlewRate(), c, 4);
					this.setValueAt(deviceObjects[c].getRampCardType(), c, 5);
					this.setValueAt(deviceObjects[c].getTransversePlane(), c, 6);
				}
			}
		}		
	}
	
	/**
	 * Transforms the table values into an array of dipole corrector devices.
	 * 
	 * @return array of dipole corrector devices
	 * @throws IllegalArgumentException
	 */
	public MITUNEDipoleCorrectorDevice[] getPositionDevices()
		throws IllegalArgumentException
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

		final ArrayList<MITUNEDipoleCorrectorDevice> cols =
			new ArrayList<MITUNEDipoleCorrectorDevice>();
		String acnetDeviceName;
		Double minimumCurrent;
		Double maximumCurrent;
		Double maximumCurrentSlewRate;
		Integer rampCardType;
		Integer transversePlane;
		
		// Every model row becomes a device. Each row must hold a String in column 1, Doubles in
		// 2–4 and Integers in 5–6; an empty cell or one of another type throws
		// NullPointerException or ClassCastException.
		for (int col = 0; col < this.getModel().getRowCount(); col++)
		{
			acnetDeviceName = (String)this.getModel().getValueAt(col, 1);
			minimumCurrent = (Double)this.getModel().getValueAt(col, 2);
			maximumCurrent = (Double)this.getModel().getValueAt(col, 3);
			maximumCurrentSlewRate = (Double)this.getModel().getValueAt(col, 4);
			rampCardType = (Integer)this.getModel().getValueAt(col, 5);
			transversePlane = (Integer)this.getModel().getValueAt(col, 6);
			
			// The constructor order differs from the column order: the plane comes second and the
			// ramp card type last.
			cols.add(new MITUNEDipoleCorrectorDevice(acnetDeviceName,
					transversePlane.intValue(), minimumCurrent.doubleValue(), 
					maximumCurrent.doubleValue(), 
					maximumCurrentSlewRate.doubleValue(), 
					rampCardType.intValue()));
		}
		
		return cols.toArray(
			new MITUNEDipoleCorrectorDevice[cols.size()]);
	}
}
