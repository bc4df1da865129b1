/*
 * Renders and edits a table of power lead readings and settings, with one renderer instance per
 * slot 0 to 3 and one for the row labels. Only row 5 and rows 15 and up, except 17, are editable.
 * Each slot renderer records its row and column in getTableCellRendererComponent, which then calls
 * setValue through the superclass. setValue compares edited text with that renderer's own cache
 * and, on a change, sends a tolerance or time constant to Qpm.powerLeads for lead getSector()*4
 * plus the slot number; Float values are only formatted and coloured, never sent.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class QpmLeadModel extends DefaultTableModel{

	private static final long serialVersionUID = 1L;

	/**
	 * The renderers index their 6 by 4 caches with the table's own row and column, so editable
	 * String cells must lie in row 5 or rows 15 to 20, and in columns 0 to 3.
	 */
	public QpmLeadModel(Object[][] data, Object[] columnNames){
		setDataVector(data, columnNames);
	}

	/**
	 * Rows 5, 15, 16 and 18 upward are editable; 17 and every other row below 15 are not.
	 */
	public boolean isCellEditable(int row, int column){
		if((row >= 15 && row != 17) || row == 5) return true;
		return false;
	}

	/**
	 * Foreground for Float values outside the yellow rows; all four slot renderers read this one
	 * static field.
	 */
	static Color mygreen = Color.green;
	public static DefaultTableCellRenderer powerLead1Renderer =new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		// Last text seen per editable row, at index row-15 for rows 15 to 20, so index 2 (row 17)
		// is never touched, while row 5 reads and writes index 5 directly, the same entry row 20
		// maps to.
		private String[][] settings = {{"10.0","10.0","10.0","10.0"},{"-15.0","-15.0","-15.0","-15.0"},{"", "", "", ""},{"5.0","5.0","5.0","5.0"},{"10.0", "10.0", "10.0", "10.0"},{"1.0", "1.0", "1.0", "1.0"}};

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			// Row and column must be stored first, because super.getTableCellRendererComponent
			// calls setValue, which has no other way to know which cell it is painting.
			this.row = row;
			this.column = column;
			// Black is reset on every call because this one component paints every cell; the grey
			// that setValue gives rows 0, 6, 10, 14 and 17 would otherwise remain for later cells.
			setBackground(Color.black);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		// Runs each time a cell is painted, so a send happens when the table repaints an edited
		// cell; repainting an unchanged value matches the cache and sends nothing.
		public void setValue(Object value){

			if(value instanceof String)	{		
				if(row >= 15 && row != 17){
					String oldValue = settings[row-15][column];
					// The comparison ignores case, so typing "1E3" over a cached "1e3" sends
					// nothing.
					if(!oldValue.equalsIgnoreCase(value.toString())){

						// Empty text updates the cache but sends nothing. Non-numeric text is
						// cached but not sent. Slot 1's lead
						// is sector*4+1, so sector 2 gives lead 9.
						if(!value.toString().equals(""))
							try {
								// Example: row 16, column 2, cache "-15.0", text "-12" and sector
								// 3 give setLeadTolerance(16, 2, 13, -12.0), after which the cache
								// holds "-12".
								Qpm.powerLeads.setLeadTolerance(row, column, (Qpm.powerLeads.getSector()*4)+1, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						// The cache is written even when parsing failed, so retyping the same bad
						// text does not try again, while any different text does.
						settings[row-15][column] = value.toString();
					}
				}
				// Row 5 sends a time constant instead, passing only column and lead, with no row.
				if(row == 5){
					String oldTC = settings[row][column];
					if(!oldTC.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								Qpm.powerLeads.setLeadTimeConstant(column, (Qpm.powerLeads.getSector()*4)+1, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row][column] = value.toString();
					}

				}

				// Grey header rows are applied only to String cells; Float and other values keep
				// the black set in getTableCellRendererComponent.
				if(row == 0 || row == 6 || row == 10 || row == 14 || row == 17) setBackground(new Color(200,200,200));
				// String cells set no foreground, so when not selected they keep the colour left
				// by the last setForeground call on this renderer.
				setText(value.toString());
			}
			else if(value instanceof Float){	
				Float fvalue = (Float) value;

				// Rows 5 and 15 to 19 show two decimals in yellow, all others three in green; the
				// leading # drops a zero, so 0.5f becomes ".50" here and ".500" below.
				if(row == 5 || row == 15 || row == 16 || row == 17 || row == 18 || row == 19){
					setText(new DecimalFormat("#.00").format(fvalue.floatValue()));
					setForeground(Color.yellow);
				}
				else{
					setText(new DecimalFormat("#.000").format(fvalue.floatValue()));
					setForeground(mygreen);}
			}
			else{
				// Any other value, such as null, blanks the cell with black text on the black
				// background.
				setText("");
				setForeground(Color.black);
			}
		}
	};




	// slot 0
	public static DefaultTableCellRenderer powerLead0Renderer =new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		// Same starting values as slot 1, but a separate array, so edits here are compared only
		// against this slot's own history.
		private String[][] settings = {{"10.0","10.0","10.0","10.0"},{"-15.0","-15.0","-15.0","-15.0"},{"", "", "", ""},{"5.0","5.0","5.0","5.0"},{"10.0", "10.0", "10.0", "10.0"},{"1.0", "1.0", "1.0", "1.0"}};

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			this.row = row;
			this.column = column;
			setBackground(Color.black);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		public void setValue(Object value){

			if(value instanceof String)	{		
				if(row >= 15 && row != 17){
					String oldValue = settings[row-15][column];
					if(!oldValue.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								// Slot 0 uses lead getSector()*4 with no offset, so sector 3 gives
								// lead 12.
								Qpm.powerLeads.setLeadTolerance(row, column, Qpm.powerLeads.getSector()*4, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row-15][column] = value.toString();
					}
				}
				if(row == 5){
					String oldTC = settings[row][column];
					if(!oldTC.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								// Same lead number as the tolerance above, so both kinds of
								// setting from this slot reach one lead.
								Qpm.powerLeads.setLeadTimeConstant(column, Qpm.powerLeads.getSector()*4, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row][column] = value.toString();
					}

				}

				if(row == 0 || row == 6 || row == 10 || row == 14 || row == 17) setBackground(new Color(200,200,200));
				setText(value.toString());
			}
			else if(value instanceof Float){	

				Float fvalue = (Float) value;
				if(row == 5 || row == 15 || row == 16 || row == 17 || row == 18 || row == 19){
					setText(new DecimalFormat("#.00").format(fvalue.floatValue()));
					setForeground(Color.yellow);
				}
				else{
					setText(new DecimalFormat("#.000").format(fvalue.floatValue()));
					setForeground(mygreen);}
			}
			else{
				setText("");
				setForeground(Color.black);
			}
		}
	};


	// slot 2
	public static DefaultTableCellRenderer powerLead2Renderer =new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		private String[][] settings = {{"10.0","10.0","10.0","10.0"},{"-15.0","-15.0","-15.0","-15.0"},{"", "", "", ""},{"5.0","5.0","5.0","5.0"},{"10.0", "10.0", "10.0", "10.0"},{"1.0", "1.0", "1.0", "1.0"}};

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			this.row = row;
			this.column = column;
			setBackground(Color.black);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		public void setValue(Object value){

			if(value instanceof String)	{		
				if(row >= 15 && row != 17){
					String oldValue = settings[row-15][column];
					if(!oldValue.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								// Offset 2: sector 1 gives lead 6.
								Qpm.powerLeads.setLeadTolerance(row, column, (Qpm.powerLeads.getSector()*4)+2, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row-15][column] = value.toString();}}
				if(row == 5){
					String oldTC = settings[row][column];
					if(!oldTC.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								Qpm.powerLeads.setLeadTimeConstant(column, (Qpm.powerLeads.getSector()*4)+2, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row][column] = value.toString();}}
				if(row == 0 || row == 6 || row == 10 || row == 14 || row == 17) setBackground(new Color(200,200,200));
				setText(value.toString());}
			else if(value instanceof Float){	
				Float fvalue = (Float) value;
				if(row == 5 || row == 15 || row == 16 || row == 17 || row == 18 || row == 19){
					setText(new DecimalFormat("#.00").format(fvalue.floatValue()));
					setForeground(Color.yellow);}
				else{
					setText(new DecimalFormat("#.000").format(fvalue.floatValue()));
					setForeground(mygreen);}}
			else{
				setText("");
				setForeground(Color.black);}}};




	// slot 3
	public static DefaultTableCellRenderer powerLead3Renderer =new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		private String[][] settings = {{"10.0","10.0","10.0","10.0"},{"-15.0","-15.0","-15.0","-15.0"},{"", "", "", ""},{"5.0","5.0","5.0","5.0"},{"10.0", "10.0", "10.0", "10.0"},{"1.0", "1.0", "1.0", "1.0"}};

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			this.row = row;
			this.column = column;
			setBackground(Color.black);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		public void setValue(Object value){

			if(value instanceof String)	{		
				if(row >= 15 && row != 17){
					String oldValue = settings[row-15][column];
					if(!oldValue.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								// Offset 3: sector 0 gives lead 3.
								Qpm.powerLeads.setLeadTolerance(row, column, (Qpm.powerLeads.getSector()*4)+3, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row-15][column] = value.toString();}}
				if(row == 5){
					String oldTC = settings[row][column];
					if(!oldTC.equalsIgnoreCase(value.toString())){

						if(!value.toString().equals(""))
							try {
								Qpm.powerLeads.setLeadTimeConstant(column, (Qpm.powerLeads.getSector()*4)+3, new Double(value.toString()));
							} catch (NumberFormatException e) {
								// not a number; nothing is sent
							}
						settings[row][column] = value.toString();}}
				if(row == 0 || row == 6 || row == 10 || row == 14 || row == 17) setBackground(new Color(200,200,200));
				setText(value.toString());}
			else if(value instanceof Float){	
				Float fvalue = (Float) value;
				if(row == 5 || row == 15 || row == 16 || row == 17 || row == 18 || row == 19){
					setText(new DecimalFormat("#.00").format(fvalue.floatValue()));
					setForeground(Color.yellow);}
				else{
					setText(new DecimalFormat("#.000").format(fvalue.floatValue()));
					setForeground(mygreen);}}
			else{
				setText("");
				setForeground(Color.black);}}};


				
				// row labels
				public static DefaultTableCellRenderer powerLeadLabelRenderer =new DefaultTableCellRenderer(){

					private static final long serialVersionUID = 1L;
					private int row;
					private int column;
					
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
							boolean hasFocus, int r, int c) {

						// Same row capture as the slot renderers; setValue reads row to pick the
						// header styling.
						row = r;
						column = c;
						setBackground(Color.black);
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					}
					public void setValue(Object value){

						// Reset here too, so a header row's grey does not carry over to the next
						// label.
						setBackground(Color.black);
						if(value instanceof String)	{	
							setText(value.toString());	
							setForeground(Color.cyan);					
						}
						
						// Uses the same five header rows as the slot renderers, so labels and
						// values line up; the blue text replaces the cyan set just above.
						if(row == 0 || row == 6 || row == 10 || row == 14 || row == 17) {
							setBackground(new Color(200,200,200));
							setForeground(Color.blue);
						}
					}
				};


}
