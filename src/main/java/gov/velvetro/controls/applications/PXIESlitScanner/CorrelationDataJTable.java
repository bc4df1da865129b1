package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
Correlation data JTable. 
*/
public class CorrelationDataJTable extends JTable {

	TableModel model;
	private static final long serialVersionUID = 1L;
	int numCol = 0;
	int numRow = 0;
	public Color darkGreen = PXIESlitScanner.darkGreen;
	
	// correlation table list of devices
	ArrayList<String> devices;
	
	// correlation DAQ data (there can be multiple readings stored for each device
	// each row has a hastable containing corresponding device/reading pairs
	ArrayList<Hashtable<String,DAQDataPoint>> dataList;


	// --------------------------------------------------------------------------------
	// correlation table -------------------------
	public CorrelationDataJTable(ArrayList<String> devices, ArrayList<Hashtable<String,DAQDataPoint>> dataList) {
		super();

		// device list to display (left to right, first column is the table time)
		this.devices =  devices;

		// correlation data
		this.dataList = dataList;

		// table configuration
		numCol = devices.size() + 1;
		numRow = dataList.size();
		setModel(new DataJTableModel(devices, dataList, this));
		model = this.getModel();
		for (int i=0; i<numCol; i++)
			getColumnModel().getColumn(i).setPreferredWidth(150);
		setShowGrid(false);
	}

	// --------------------------------------------------------------------------------
	// Correlation table ----------------------
	class DataJTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		String[] columnNames;
		Object[][] data;
		ArrayList<String> devices;
		ArrayList<Hashtable<String,DAQDataPoint>> dataList;
		JTable jTable;

		public DataJTableModel(ArrayList<String> d, ArrayList<Hashtable<String,DAQDataPoint>> correlationData, JTable jt) {
			super();

			// copy list of devices and correlation data
			devices = d;
			dataList = correlationData;

			// table
			jTable = jt;

			// Build column name array, first name is "Table Time"
			columnNames = new String[numCol];
			data = new Object [numRow][numCol];
			columnNames[0] = "Table Time";
			for (int i=1; i<numCol; i++)
				columnNames[i] = new String(devices.get(i-1));

			// place time stamps into table
			long t = (new Date()).getTime();
			for ( int row=0; row< numRow; row++) {
				data[row][0] = new Long(t);  // set all timestamps to the same value
				Hashtable<String,DAQDataPoint> values = dataList.get(row);
				for (int col=1; col<numCol; col++) {

					// fetch data for each column
					DAQDataPoint daqDataPoint = values.get(new String(devices.get(col-1)));

					// place timestamp in table(if value not fetched, place in error of -1)
					long timeStamp = -1;
					if (daqDataPoint != null)
						timeStamp = daqDataPoint.timeStamp;
					data[row][col] = new Long(timeStamp);
				}
			}
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return data.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		@Override
		public Class<?> getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Correlation table is read only
			return false ;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
}
