/*
 * Provides two JTable views inside a scroll pane, chosen by constructor. The int constructor
 * builds a per-circuit table of six limit/voltage rows, with 10 or 8 lead columns depending on qpm
 * % 4. update(qpm) then copies that circuit's values from Qpm.data into it and switches
 * column-header renderers to flag quenched leads. The no-argument constructor builds an
 * axis-selection table whose Device column uses a combo-box editor. Its propertyChange copies the
 * chosen Y and X devices into static fields shared by every instance, then calls
 * CirBuffer.getChooser(). update only fits a pane built with the int constructor for the same qpm
 * layout.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class TablePane extends JScrollPane implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
		
	public JTable dataTable = new JTable();
	public JTable plotTable = new JTable();
	/**
	 * Static and shared across all instances; written only by propertyChange from plotTable column
	 * 1 (row 1 for X, row 0 for Y).
	 */
	public static String xaxis;
	public static String yaxis;
	/**
	 * A qpm index selects the prefix of every column header, so valid qpm values are 0 to 23.
	 */
	public String[] circuitNames = new String[] {"A1","A2","A3","A4","B1","B2","B3","B4","C1","C2","C3","C4","D1","D2","D3","D4","E1", "E2", "E3", "E4", "F1", "F2", "F3", "F4"};

	/**
	 * Header renderers are compared by identity in update to decide whether a header needs
	 * repainting.
	 */
	NormalHeaderRenderer normalLabel = new NormalHeaderRenderer();
	QuenchedHeaderRenderer quenchedLabel = new QuenchedHeaderRenderer();
	
	/**
	 * Reads blocks of ten from the circuit's data array and writes them into rows by offset: 40
	 * Inductance (row 0), 50 AntiQ limit (1), 20 Vres Hi (2), 10 Vres (3), 0 Vres Lo (4), 60
	 * Quench limit (5). Column 0 holds the row labels, so data goes in columns 1 onward.
	 * Synchronized with propertyChange on the same pane.
	 */
	public synchronized void update(int qpm)
	{ 
		int q = qpm;
		
		double[] data = new double[120];		
		int cols=0;		
        
		data = Qpm.data.getQpmData(q);
		
		// Every fourth circuit has 10 data columns, all others have 8
		if (q%4 == 0) 
		{
			// Ten-column circuits use every slot of each block: slot i goes to column i+1.
			cols = 10;
			for (int i=0; i<cols; i++)
			{
				dataTable.setValueAt(new Float(data[i+10]), 3, i+1);
				dataTable.setValueAt(new Float(data[i]), 4, i+1);
				dataTable.setValueAt(new Float(data[i+20]), 2, i+1);
				dataTable.setValueAt(new Float(data[i+40]), 0, i+1);
				dataTable.setValueAt(new Float(data[i+60]), 5, i+1);
				dataTable.setValueAt(new Float(data[i+50]), 1, i+1);
			}
		}		
		else
		{		
			// Eight-column circuits skip slots 0 and 5 of each block. Slots 1 to 4 fill the L
			// columns 1 to 4, and slots 6 to 9 fill the U columns 5 to 8. For example, the first U
			// column's Vres comes from data[16].
			cols = 8;
			for (int i=0; i<4; i++)
			{			
				dataTable.setValueAt(new Float(data[i+11]), 3, i+1);
				dataTable.setValueAt(new Float(data[i+1]), 4, i+1);
				dataTable.setValueAt(new Float(data[i+21]), 2, i+1);
				dataTable.setValueAt(new Float(data[i+41]), 0, i+1);
				dataTable.setValueAt(new Float(data[i+61]), 5, i+1);
				dataTable.setValueAt(new Float(data[i+51]), 1, i+1);
			}

			for (int i=0; i<4; i++)   
			{
				dataTable.setValueAt(new Float(data[i+16]), 3, i+5);
				dataTable.setValueAt(new Float(data[i+6]), 4, i+5);
				dataTable.setValueAt(new Float(data[i+26]), 2, i+5);
				dataTable.setValueAt(new Float(data[i+46]), 0, i+5);
				dataTable.setValueAt(new Float(data[i+66]), 5, i+5);
				dataTable.setValueAt(new Float(data[i+56]), 1, i+5);
			}
		}

		// Quench flags sit at data[92] to data[101]; a negative value marks that lead's column as
		// quenched.
		if(cols == 10)
		{
			for(int i = 0; i < cols; i++)
			{
				if (data[i+92] < 0.0)
				{	
					// A renderer is set and the header repainted only when it changes, so
					// unchanged states cause no header repaint on each update.
					if (dataTable.getColumnModel().getColumn(i+1).getHeaderRenderer() != quenchedLabel)
					{
						dataTable.getColumnModel().getColumn(i+1).setHeaderRenderer(quenchedLabel);
						dataTable.getTableHeader().resizeAndRepaint();
					}
				}
				else
				{				
					if (dataTable.getColumnModel().getColumn(i+1).getHeaderRenderer() != normalLabel)
					{
						dataTable.getColumnModel().getColumn(i+1).setHeaderRenderer(normalLabel);
						dataTable.getTableHeader().resizeAndRepaint();
					}
				}
			}
		}		

		// L leads then U leads; mark quenched HiDacs in the column headers
		if(cols == 8)
		{
			// For eight-column circuits the L flags are data[93..96] (columns 1 to 4) and the U
			// flags are data[98..101] (columns 5 to 8); slots 92 and 97 are not read.
			for(int i = 0; i < 4; i++)
			{
				// Check HiDac L leads
				if (data[i+93] < 0.0)
				{	
					if (dataTable.getColumnModel().getColumn(i+1).getHeaderRenderer() != quenchedLabel)
					{						
						dataTable.getColumnModel().getColumn(i+1).setHeaderRenderer(quenchedLabel);
						dataTable.getTableHeader().resizeAndRepaint();
					}
				}
				else
				{
					if (dataTable.getColumnModel().getColumn(i+1).getHeaderRenderer() != normalLabel)
					{
						dataTable.getColumnModel().getColumn(i+1).setHeaderRenderer(normalLabel);
						dataTable.getTableHeader().resizeAndRepaint();
					}
				}

				// Check HiDac U leads
				if (data[i+98] < 0.0)
				{	
					if (dataTable.getColumnModel().getColumn(i+5).getHeaderRenderer() != quenchedLabel)
					{						
						dataTable.getColumnModel().getColumn(i+5).setHeaderRenderer(quenchedLabel);
						dataTable.getTableHeader().resizeAndRepaint();
					}
				}
				else
				{
					if (dataTable.getColumnModel().getColumn(i+5).getHeaderRenderer() != normalLabel)
					{
						dataTable.getColumnModel().getColumn(i+5).setHeaderRenderer(normalLabel);
						dataTable.getTableHeader().resizeAndRepaint();
					}
				}
			}
		}
		
	}


	/**
	 * Uses the qpm % 4 == 0 test also used by update: A1, B1, C1, D1, E1 and F1 get odd-numbered
	 * leads 1 to 9 (10 columns), and the rest get even leads 2 to 8 (8 columns). For example, qpm
	 * 1 gives headers A22L to A28U.
	 */
	public TablePane(int qpm) 
	{
		setPreferredSize(new Dimension(400, 116));
		dataTable.setPreferredSize(new Dimension(400, 96));

		if (qpm%4 == 0)
		{		
			// The six row labels here must stay in the order update writes them (rows 0 to 5).
			dataTable.setModel(new TevQpmTableModel(new Object[][] {{"Inductance", "", "",  "",  "",  "",  "",  "",  "",  "",  ""},
																	{"AntiQ limit", "", "",  "",  "",  "",  "",  "",  "",  "",  ""},
																	{"Vres Hi", "", "",  "",  "",  "",  "",  "",  "",  "",  ""},
																	{"Vres", "", "",  "",  "",  "",  "",  "",  "",  "",  ""},
																	{"Vres Lo", "", "",  "",  "",  "",  "",  "",  "",  "",  ""},
																	{"Quench limit", "", "",  "",  "",  "",  "",  "",  "",  "",  ""},
		                               	 },
							new String[] {"", circuitNames[qpm]+"1L" , circuitNames[qpm]+"3L" , circuitNames[qpm]+"5L" , circuitNames[qpm]+"7L" , circuitNames[qpm]+"9L" , circuitNames[qpm]+"1U" , circuitNames[qpm]+"3U" , circuitNames[qpm]+"5U" , circuitNames[qpm]+"7U" , circuitNames[qpm]+"9U"}));

			// Columns are looked up by identifier, so these names must equal the header strings
			// built just above.
			dataTable.getColumn(new String(circuitNames[qpm]+"1U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"3U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"5U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"7U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"9U")).setCellRenderer(TevQpmTableModel.qduRenderer);

			dataTable.getColumn(new String(circuitNames[qpm]+"1L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"3L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"5L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"7L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"9L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			
			// The blank-named first column holds the row labels and gets its own renderer.
			dataTable.getColumn("").setCellRenderer(TevQpmTableModel.labelRenderer); 			
		}
		else	
		{
			dataTable.setModel(new TevQpmTableModel(new Object[][] {{"Inductance", "", "",  "",  "",  "",  "",  "",  ""},
																	{"AntiQ limit", "", "",  "",  "",  "",  "",  "",  ""},
																	{"Vres Hi", "", "",  "",  "",  "",  "",  "",  ""},
																	{"Vres", "", "",  "",  "",  "",  "",  "",  ""},
																	{"Vres Lo", "", "",  "",  "",  "",  "",  "",  ""},
																	{"Quench limit", "", "",  "",  "",  "",  "",  "",  ""},
							 		 },
					                 new String[] {"", circuitNames[qpm]+"2L" , circuitNames[qpm]+"4L" , circuitNames[qpm]+"6L" , circuitNames[qpm]+"8L" , circuitNames[qpm]+"2U" , circuitNames[qpm]+"4U" , circuitNames[qpm]+"6U" , circuitNames[qpm]+"8U" }));

			dataTable.getColumn(new String(circuitNames[qpm]+"2U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"4U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"6U")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"8U")).setCellRenderer(TevQpmTableModel.qduRenderer);

			dataTable.getColumn(new String(circuitNames[qpm]+"2L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"4L")).setCellRenderer(TevQpmTableModel.qduRenderer);			
			dataTable.getColumn(new String(circuitNames[qpm]+"6L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			dataTable.getColumn(new String(circuitNames[qpm]+"8L")).setCellRenderer(TevQpmTableModel.qduRenderer);
			
			dataTable.getColumn("").setCellRenderer(TevQpmTableModel.labelRenderer);
		}
		setViewportView(dataTable);
			
	}
	
	/**
	 * Runs for any bound property change fired by plotTable, not only finished edits, and re-reads
	 * both device cells each time. Column 1 holds the device name: row 1 for X and row 0 for Y.
	 */
	public synchronized void propertyChange(PropertyChangeEvent e)
	{
		xaxis = plotTable.getValueAt(1, 1).toString(); 
		yaxis = plotTable.getValueAt(0, 1).toString();		
		CirBuffer.getChooser();
	}
	
	/**
	 * Rows 0 and 1 choose the Y and X devices with MIN/MAX limits; column 1 is edited through the
	 * combo box below.
	 */
	public TablePane() 
	{			
		setPreferredSize(new Dimension(400, 86));
		plotTable.setPreferredSize(new Dimension(400, 70));
					
		plotTable.setModel(new CBTableModel(
			new Object[][] {
					{"YAXIS", "Event/Status/Control", "-1.0", "10.0"},
					{"XAXIS", "Time", "-1.0", "1.0"},
					{"Time", "" ,"-1.0", "1.0"},							
	 		 },
	                 new String[] {"", "Device", "MIN", "MAX"}));
		
		// The choice list offered for the Device column; the initial cell values
		// "Event/Status/Control" and "Time" are both in it.
		String[] choices = {"Current", "Cell Volts", "Res Volts", "Power Leads", "Volts to Grnd", "Rel Idot (L)", "Rel Idot (U)", "Trans Idot (L)", "Trans Idot (U)", "Event/Status/Control", "Heater Status", "Time", "Scalers"};

		TableColumn col = plotTable.getColumnModel().getColumn(1);
		col.setCellEditor(new MyComboBoxEditor(choices));
	
		plotTable.setBackground(Color.black);
		plotTable.setForeground(Color.cyan);
		plotTable.setSelectionBackground(Color.black);
		plotTable.setSelectionForeground(Color.cyan);
		// Registers this pane as the table's listener so that choices made in the table reach
		// xaxis, yaxis and CirBuffer.
		plotTable.addPropertyChangeListener(this);
		setViewportView(plotTable);								
	}

	/**
	 * One JComboBox serves every row of the Device column; the edited value is whatever item it
	 * has selected.
	 */
	public class MyComboBoxEditor extends AbstractCellEditor implements TableCellEditor
	{
		private static final long serialVersionUID = 1L;
		final JComboBox axis = new JComboBox();

		public MyComboBoxEditor(String[] items) 
		{
			for(int i=0; i<items.length; i++)
			   axis.addItem(items[i]);	  		   
		}
	
		/**
		 * The cell's current value is not loaded into the box, so editing starts from the box's
		 * last selection.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) 
		{		
			return axis;
		}

		public Object getCellEditorValue() 
		{
			return axis.getSelectedItem();
		}
	}
}
