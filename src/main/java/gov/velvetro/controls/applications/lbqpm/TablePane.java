/*
 * Shows corrector QPM readings in a scrolling table or, when built with no argument, a small table
 * for choosing what the plots show. The circuit constructor lays out six labelled rows and one
 * value column per QDU. The number of QDU columns depends on the circuit code: 0, then 1 or 2,
 * then 3. update fetches a flat array of doubles for a house and circuit, copies fixed blocks of
 * it into those cells, and swaps a column's header renderer when that QDU reports a quench. The
 * no-argument constructor builds plotTable with a combo-box editor and listens to it, so property
 * changes it fires call CirBuffer.getChooser(). update only touches dataTable and expects the same
 * circuit code the pane was built with.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.applications.TevQpm.NormalHeaderRenderer;
import gov.velvetro.controls.applications.TevQpm.QuenchedHeaderRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**TablePane.java - Populate table buffers with values from corrector QPM.
 * <br> - displays data table and interaces with tab menu for plot settings
 */

public class TablePane extends JScrollPane implements PropertyChangeListener
{    
	private static final long serialVersionUID = 1L;
	/**
	 * Filled only by the circuit constructor; the no-argument constructor leaves it with an empty
	 * model.
	 */
	public JTable dataTable = new JTable();
	/**
	 * Set only by the no-argument constructor, so it stays null in panes built for a circuit.
	 */
	public JTable plotTable;
	public static String xaxis;
	public static String yaxis;
	
	/**
	 * update compares each header renderer against these two instances by identity, so a header is
	 * reset only when its quench state changes.
	 */
	NormalHeaderRenderer normalLabel = new NormalHeaderRenderer();
	QuenchedHeaderRenderer quenchedLabel = new QuenchedHeaderRenderer();
	
	/*Get data form QPM and populate table*/
    public synchronized void update(int house, int circuit)
	{   
    	int q = circuit;
		int h = house;
		double[] data = new double[100];

		int cols = 0;
		
		// For a circuit with n QDU columns the array holds six consecutive blocks of n values,
		// starting at index n, and the loops below read block k with offset (k+1)*n-1+i. Quench
		// flags follow from index 79.
		data = Qpm.data.getQpmData(h, q);
		// Circuit 0 has six QDU columns, 1 to 6, since column 0 holds labels. The blocks fill rows
		// in the order Vres, Vres Lo, Vres Hi, Inductance, Quench limit, AntiQ limit, not top to
		// bottom. For U1 (i=1), data[6] goes to Vres, data[12] to Vres Lo and data[24] to
		// Inductance.
		if (q == 0) {
			cols = 7;			
			for (int i=1; i<7; i++)
			{
				dataTable.setValueAt(new Float(data[i+5]),3,i);
				dataTable.setValueAt(new Float(data[i+11]),4,i);
				dataTable.setValueAt(new Float(data[i+17]),2,i); 
				dataTable.setValueAt(new Float(data[i+23]),0,i);
				dataTable.setValueAt(new Float(data[i+29]),5,i); 
				dataTable.setValueAt(new Float(data[i+35]),1,i);
			}
		}
		// Circuits 1 and 2 have four QDU columns, so blocks are four wide: U1 reads data[4], [8],
		// [12], [16], [20] and [24] in the same row order.
		if (q == 1 ||  q == 2) {
			cols = 5;			
			for (int i=1; i<5; i++) 
			{
				dataTable.setValueAt(new Float(data[i+3]),3,i);
				dataTable.setValueAt(new Float(data[i+7]),4,i);
				dataTable.setValueAt(new Float(data[i+11]),2,i);
				dataTable.setValueAt(new Float(data[i+15]),0,i);
				dataTable.setValueAt(new Float(data[i+19]),5,i);
				dataTable.setValueAt(new Float(data[i+23]),1,i);
			}
		}
		// Circuit 3 has eight QDU columns, so blocks are eight wide and cover data[8] to data[55].
		if (q == 3) {		
			cols = 9;			
			for (int i=1; i<9; i++) 
			{
				dataTable.setValueAt(new Float(data[i+7]),3,i);
				dataTable.setValueAt(new Float(data[i+15]),4,i);
				dataTable.setValueAt(new Float(data[i+23]),2,i);
				dataTable.setValueAt(new Float(data[i+31]),0,i);
				dataTable.setValueAt(new Float(data[i+39]),5,i);
				dataTable.setValueAt(new Float(data[i+47]),1,i);
			}
		}
		
		/*Change table rendering in case of quenched QDU */
		for (int i=1; i<cols; i++) {
			// Column i's quench flag is data[78+i], and a value of 1 or more marks it quenched.
			// For circuit 3, cols is 9, so flags data[79] to data[86] drive U1 to D4. Any other
			// circuit code leaves cols at 0 and skips this loop.
			if (data[i+78] >= 1.) {
				if(dataTable.getColumnModel().getColumn(i).getHeaderRenderer()!=quenchedLabel) {
					dataTable.getColumnModel().getColumn(i).setHeaderRenderer(quenchedLabel);
					// Reached only when the renderer actually changed, so steady readings do not
					// repaint the header on every update.
					dataTable.getTableHeader().resizeAndRepaint();
				}
			}
			else {
				if(dataTable.getColumnModel().getColumn(i).getHeaderRenderer()!=normalLabel) {
					dataTable.getColumnModel().getColumn(i).setHeaderRenderer(normalLabel);
					dataTable.getTableHeader().resizeAndRepaint();
				}
			}
		}	
    }

    /**
     * circuit must be 0 to 3. For any other value dataTable keeps its empty model, and the
     * getColumn calls below throw IllegalArgumentException for the missing column names.
     */
    public TablePane(int circuit)
	{
    	setPreferredSize(new Dimension(400,116)); //No columns cut off
    	dataTable.setPreferredSize(new Dimension(400,96)); //No columns cut off

    	if (circuit == 0) {
			dataTable.setModel(new QpmTableModel(
					new Object[][] {
							{"Inductance", "", 	   	   "", 	   "", 		"",	    "",   	   	""},
							{"AntiQ limit",   	"", 	   "", 	   	   "", 		"",	    "",   	   	""},
							{"Vres Hi",    	"", 	   "", 	   	   "",	    "",	    "",   	   	""},
							{"Vres",       	"", 	   "", 	   	   "",	    "",	    "",   	   	""},
							{"Vres Lo",    	"", 	   "", 	   	   "",	    "",	    "",   	   	""},
							{"Quench limit",   	"", 	   "", 	   	   "",	    "",	    "",   	   	"" }},
							new String[] {"", "U1", 	"U2", 	   "U3", 	  "D1",	    "D2",   	"D3"}));
    		// Columns are looked up by header name; U3 and D3 exist only in the circuit 0 and 3
    		// layouts, so they are set inside the branch.
    		dataTable.getColumn("U3").setCellRenderer(QpmTableModel.qduRenderer);
    		dataTable.getColumn("D3").setCellRenderer(QpmTableModel.qduRenderer);
    	}
    	if (circuit == 1 || circuit == 2) {
			dataTable.setModel(new QpmTableModel(
					new Object[][] {
							{"Inductance", "", 	   	   "", 	    "",	 	   ""},
							{"AntiQ limit",   	"", 	   "", 	   	   "",	   ""},
							{"Vres Hi",    	"", 	   "", 	   	   "",	   ""},
							{"Vres",       	"", 	   "", 	   	   "",	   ""},
							{"Vres Lo",    	"", 	   "", 	   	   "",	   ""},
							{"Quench limit",   	"", 	   "", 	   	   "",	    ""}},
							new String[] {"", "U1", 	"U2", 	   "D1", 	 "D2"}));
    	}
    	if (circuit == 3) {
    		dataTable.setModel(new QpmTableModel(
    				new Object[][] {
    						{"Inductance", "", 	   	   "", 	   "", 		 "",		"",   	  	"",	  	   "", 	   ""},
    						{"AntiQ limit",   	"", 	   "", 	   	   "", 		 "",	    "",   	   	"",	  	   "",	   ""},
    						{"Vres Hi",    	"", 	   "", 	   	   "", 		 "",	    "",		    "",	  	   "",	   ""},
    						{"Vres",       	"", 	   "", 	   	   "", 		 "",	    "",   	    "",	  	   "",	   ""},
    						{"Vres Lo",    	"", 	   "", 	   	   "", 		 "",	    "",   	   	"",	  	   "",	   ""},
    						{"Quench limit",   	"", 	   "", 	   	   "", 		 "",	    "",   	   	"",	  	   "",	    ""}},
    						new String[] {"", "U1", 	"U2", 	   "U3", 	  "U4",	    "D1",   	"D2",	   "D3",   "D4"}));
    		dataTable.getColumn("U3").setCellRenderer(QpmTableModel.qduRenderer);
    		dataTable.getColumn("U4").setCellRenderer(QpmTableModel.qduRenderer);
    		dataTable.getColumn("D3").setCellRenderer(QpmTableModel.qduRenderer);
    		dataTable.getColumn("D4").setCellRenderer(QpmTableModel.qduRenderer);
    	}
       	// These five columns exist in all three layouts, so their renderers are set once after the
       	// model is in place.
       	dataTable.getColumn("").setCellRenderer(QpmTableModel.labelRenderer);
    	dataTable.getColumn("U1").setCellRenderer(QpmTableModel.qduRenderer);
    	dataTable.getColumn("U2").setCellRenderer(QpmTableModel.qduRenderer);
    	dataTable.getColumn("D1").setCellRenderer(QpmTableModel.qduRenderer);
    	dataTable.getColumn("D2").setCellRenderer(QpmTableModel.qduRenderer);

		setViewportView(dataTable);
	}
 
    /**
     * Runs for every property change plotTable fires, whatever its name, including the cell editor
     * being set and cleared around a combo-box edit; the event is not inspected.
     */
    public synchronized void propertyChange(PropertyChangeEvent e)
    {
		CirBuffer.getChooser();

	}


	public TablePane()
	{ 
		JComboBox axis = new JComboBox();
		setPreferredSize(new Dimension(400,86)); //No columns cut off

		// CBTableModel must supply at least four columns, since columns 0 to 3 are fetched by
		// index below.
		plotTable = new JTable(new CBTableModel());
		plotTable.setPreferredSize(new Dimension(400,70));
		String[] choices = {"Current",  "Cell Volts","Res Volts", "Power Leads", "All VTGs", "VTG(0)", "VTG(1)", "VTG(2)", "Rel Idot", "Calc Idot", "Trim Current", "Event/Status/Control", "Heater Status", "Time"};
        for (int i=0; i<choices.length; i++)
        {
			axis.addItem(choices[i]);
		}
		TableColumn col = plotTable.getColumnModel().getColumn(1);
		col.setCellEditor(new DefaultCellEditor(axis)); //plot configuration
		plotTable.getColumnModel().getColumn(0).setCellRenderer(cbRenderer); //tabale renderer
		plotTable.getColumnModel().getColumn(1).setCellRenderer(cbRenderer); //tabale renderer
		plotTable.getColumnModel().getColumn(2).setCellRenderer(cbRenderer); //tabale renderer
		plotTable.getColumnModel().getColumn(3).setCellRenderer(cbRenderer); //tabale renderer

		plotTable.addPropertyChangeListener(this); //to update plot
		setViewportView(plotTable);
	}

	/**
	 * Shared by every table that uses it. The column index is kept in a field because setValue
	 * receives only the value, and the super call invokes setValue right after the field is set.
	 */
	public static DefaultTableCellRenderer cbRenderer = new DefaultTableCellRenderer()
	{
		private static final long serialVersionUID = 1L;
		private int row;
		private int column;
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c)
		{
			row = r;
			column = c;  
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );
		}
		

		// Paints each cell on black with a text colour chosen by column: white for 0, cyan for 1,
		// yellow beyond. value.toString() requires non-null cell values.
		public void setValue(Object value)
		{
			setBackground(Color.black);
			if (column == 0)
			{
				setText(value.toString());
				setForeground(Color.white);
			} 
			if (column == 1)
			{
				setText(value.toString());
				setForeground(Color.cyan);
			}

			if (column > 1)
			{
				setText(value.toString());
				setForeground(Color.yellow);
			}
		}	
		
	};
	
}
