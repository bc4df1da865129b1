/*
 * Fills a fixed-size grid with position-device settings, one device per row, and rebuilds devices
 * from the grid. Writing and reading share one column layout: column 0 holds a row counter and
 * columns 1 to 7 hold the device fields. A change to one method's columns must be mirrored in the
 * other.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEPositionDevice;

import java.util.ArrayList;

public class MITUNEClientPositionDeviceTable extends MITUNEClientTable {
	private static final long serialVersionUID = 1L;
	
	public MITUNEClientPositionDeviceTable(Object[] columnNames, int rowCount) {
		this(columnNames, rowCount, columnNames.length);
	}
	
	public MITUNEClientPositionDeviceTable(Object[] columnNames, int rowCount, int columnCount) {
		super(columnNames, rowCount, columnCount);
	}
	
	/**
	 * A null array leaves the table unchanged. Every model row gets its index in column 0. With 5
	 * rows and 3 devices, rows 3 and 4 keep their old device cells, and devices past the row count
	 * are dropped.
	 */
	public void setPositionDevices(MITUNEPositionDevice[] positionDevices) {
		if (positionDevices != null) {
			for (int rowIndex = 0; rowIndex < this.getModel().getRowCount(); rowIndex++) {
				this.setValueAt(rowIndex, rowIndex, 0);
				if (rowIndex < positionDevices.length) {
					this.setValueAt(positionDevices[rowIndex].getAcnetPositionDeviceName(), rowIndex, 1);
					this.setValueAt(positionDevices[rowIndex].getAcnetIntensityDeviceName(), rowIndex, 2);
					this.setValueAt(positionDevices[rowIndex].getMinimumPosition(), rowIndex, 3);
					this.setValueAt(positionDevices[rowIndex].getMaximumPosition(), rowIndex, 4);
					this.setValueAt(positionDevices[rowIndex].getMinimumIntensity(), rowIndex, 5);
					this.setValueAt(positionDevices[rowIndex].getMaximumIntensity(), rowIndex, 6);
					this.setValueAt(positionDevices[rowIndex].getTransversePlane(), rowIndex, 7);
				}
			}
		}
	}
	
	public MITUNEPositionDevice[] getPositionDevices() throws IllegalArgumentException {
		// Stopping edits first commits a value still held by an open editor, which the model reads
		// below would otherwise miss.
		this.stopAllCellEditing();
		this.getRowSorter().setSortKeys(null);
		final ArrayList<MITUNEPositionDevice> positionDevices = new ArrayList<MITUNEPositionDevice>();
		for (int rowIndex = 0; rowIndex < this.getModel().getRowCount(); rowIndex++) {
			// Every model row yields a device, including rows whose cells are null. A cell holding
			// a type other than the cast throws ClassCastException. Column 0 is not read.
			String acnetPositionDeviceName = (String)this.getModel().getValueAt(rowIndex, 1);
			String acnetIntensityDeviceName = (String)this.getModel().getValueAt(rowIndex, 2);
			Double minimumPosition = (Double)this.getModel().getValueAt(rowIndex, 3);
			Double maximumPosition = (Double)this.getModel().getValueAt(rowIndex, 4);
			Double minimumIntensity = (Double)this.getModel().getValueAt(rowIndex, 5);
			Double maximumIntensity = (Double)this.getModel().getValueAt(rowIndex, 6);
			Integer transversePlane = (Integer)this.getModel().getValueAt(rowIndex, 7);
			// The plane goes third, right after both names, not in column order.
			positionDevices.add(new MITUNEPositionDevice(acnetPositionDeviceName, acnetIntensityDeviceName, transversePlane, minimumPosition, maximumPosition, minimumIntensity, maximumIntensity));
		}
		return positionDevices.toArray(new MITUNEPositionDevice[positionDevices.size()]);
	}
}
