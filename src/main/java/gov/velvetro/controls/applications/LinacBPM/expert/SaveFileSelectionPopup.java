/*
 * Shows a sortable table of saved files, one row per entry, with the description in column 0, the
 * date in column 1 and the file number in column 2, all read from the caller's data array.
 * Selecting a row copies its description and file number into the area below the table and enables
 * the overwrite button. "Save to a new file" scans column 2 for file numbers 1 to 1000 that are
 * not taken and offers them in a spinner inside a confirm dialog. Column widths are sized once,
 * from the header and the rows present at construction.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SaveFileSelectionPopup extends JPanel
{
	private static final long serialVersionUID = -1991046336661985949L;
	private JTable table;
	private JTextField output;
	private JLabel selectedFile = new JLabel("  ");
	private JButton overwrite;
	/**
	 * The caller's array is used directly, so description edits made in the table are written into
	 * it.
	 */
	private Object data[][];
	
	public SaveFileSelectionPopup(Object data[][])
	{
		this.data=data;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		table = new JTable(new MyTableModel())
		{
			private static final long serialVersionUID = -306675223619710828L;
			
			//Implement table cell tool tips.           
			public String getToolTipText(MouseEvent e)
			{
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				
				if (rowIndex >= 0 && rowIndex < table.getRowCount())
					tip = "File "+getValueAt(rowIndex,2)+"-- "+ getValueAt(rowIndex,1);
				
				return tip;
			}
		};
		table.setPreferredScrollableViewportSize(new Dimension(700,200));
		table.setFillsViewportHeight(true);
		// Two listeners are needed because JTable keeps row selection and column selection in
		// separate models; both refresh the output area.
		table.getSelectionModel().addListSelectionListener(new RowListener());
		table.getColumnModel().getSelectionModel().addListSelectionListener(new ColumnListener());
		
		table.setAutoCreateRowSorter(true);
		// Row sorting is on, so indices from getSelectedRow and from the tooltip are view indices,
		// and they are read back through table.getValueAt, which also uses view indices.
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		// Adds a margin of 1 pixel on each side of every column, so each column gets 2 pixels more
		// than its widest content.
		packColumns(1);
				
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(scrollPane);
		
		add(Box.createRigidArea(new Dimension(10,10)));
		
		// A 75-column monospaced field shows the selected row's description; "no file selected"
		// remains until a row is chosen.
		output = new JTextField("no file selected",75);
		output.setOpaque(true);
		output.setBackground(Color.white);
		output.setFont(new Font("Courier", Font.PLAIN, 12));
		output.setBorder(null);
		selectedFile.setOpaque(true);		
		Box panel = Box.createHorizontalBox();
		panel.setOpaque(true);
		panel.setBackground(Color.white);
		panel.setMinimumSize(new Dimension(800,40));
		panel.add(selectedFile);
		panel.add(Box.createRigidArea(new Dimension(5,5)));
		panel.add(output);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),BorderFactory.createEmptyBorder(5,10,5,5)));
		add(panel);
		
		add(Box.createRigidArea(new Dimension(10,10)));
						
		overwrite = new JButton("    Overwrite this file number  ");
		// Disabled until outputSelection runs for a real row.
		overwrite.setEnabled(false);
		overwrite.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
			
		});
		JButton newSaveFile = new JButton("    Save to a new file ...   ");
		newSaveFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{		
						// Free numbers are packed at the front of the array, so with files 1, 2
						// and 7 present, the array begins 3, 4, 5, 6, 8 and the slots after the
						// last free number stay null.
						Object legalFileNumbers[] = new Object[1000];
						int i=0;
						for (int n=1; n<=legalFileNumbers.length; n++) if (!fileExists(n)) legalFileNumbers[i++]=n;
						SpinnerListModel model = new SpinnerListModel(legalFileNumbers);
						JSpinner spinner = new JSpinner(model);
						JTextField description = new JTextField("");
						Box box = Box.createVerticalBox();
						Box p = Box.createHorizontalBox(); 
						p.add(new JLabel("File Number: "));
						p.add(spinner);
						p.add(Box.createRigidArea(new Dimension(350,5)));
						box.add(p);
						box.add(Box.createRigidArea(new Dimension(5,5)));
						p = Box.createHorizontalBox();
						p.add(new JLabel("Desc:"));
						p.add(Box.createRigidArea(new Dimension(5,5)));
						p.add(description);
						box.add(p);
						box.setPreferredSize(new Dimension(500,52));
						// The result is only printed; the chosen number and description are not
						// written back to data.
						int option = JOptionPane.showConfirmDialog(SaveFileSelectionPopup.this, box, "New Save File", JOptionPane.OK_CANCEL_OPTION);
				        if (option == JOptionPane.OK_OPTION) System.out.println("Accepted!!");
				        else                                 System.out.println("Canceled");
					}
					
					// Matches only a column-2 cell that equals the candidate as an Integer,
					// checking every row, so a file number stored as another type never counts as
					// taken.
					private boolean fileExists(Integer file)
					{
						Integer n=0;
						while (n<data.length)
						{
							if (file.equals(data[n][2])) return true;
							n++;
						}
						return false;						
					}
					
				}
			);
		panel = Box.createHorizontalBox();
		panel.add(newSaveFile);
		panel.add(overwrite);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(panel);
	}
		
	private class ColumnListener implements ListSelectionListener
	{
		public void valueChanged( ListSelectionEvent event )
		{
			if ( event.getValueIsAdjusting() ) return;
			outputSelection();
		}
	}
	
	private class RowListener implements ListSelectionListener
	{
		public void valueChanged( ListSelectionEvent event )
		{
			if ( event.getValueIsAdjusting() ) return;
			outputSelection();
		}
	}
	
	/**
	 * Both listeners funnel here after the selection has settled, since adjusting events return
	 * earlier.
	 */
	private void outputSelection()
	{
		int row=table.getSelectedRow();
		if (row < 0) return;	// selection cleared, e.g. after sorting
		output.setText(table.getValueAt(row, 0).toString());
		selectedFile.setText(" "+table.getValueAt(row, 2)+" ");
		overwrite.setEnabled(true);
	}
	
	
	
	/**
	 * Exposes the shared data array as three columns; only the description column is editable.
	 */
	class MyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -4611018009006184844L;
		private String[] columnNames =  {  "Description", "Date", "File #" };
				
		public int      getColumnCount() { return columnNames.length;  }		
		public int      getRowCount()    { return data.length; 		  }
		
		public String   getColumnName(int column)           { return columnNames[column]; }
		public Object   getValueAt(int row, int column)     { return data[row][column]; }
		/**
		 * The column class is taken from the first row's object, so sorting uses that type's
		 * ordering, for example dates for column 1.
		 */
		public Class<? extends Object> getColumnClass(int c){ return getValueAt(0, c).getClass(); }
		public boolean  isCellEditable(int row, int column) { return column == 0;		 }
		
		public void setValueAt(Object value, int row, int column)
		{
			// The write goes straight into the caller's array, then the table is notified so that
			// the cell repaints.
			data[row][column] = value;
			fireTableCellUpdated(row, column);
		}
	}
	
	/**
	 * Runs the panel alone in a frame with ten sample rows for trying it out.
	 */
	public static void main(String args[])
	{
		javax.swing.JFrame frame = new javax.swing.JFrame("Save File selection testing");
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		// Each of the ten rows is then replaced by a three-element array, so the fourth column
		// allocated here is never present.
		Object data[][] = new Object[10][4];
		long now=System.currentTimeMillis();
		data[0] = new Object[] {	"Kathy is a long name for something",					new Date(),						1};
		// 86400000 ms is one day, so this row is dated ten days ago and holds file number 2.
		data[1] = new Object[] {	"John went to the store the other day",				new Date(now-    86400000L*10),	    2};
		data[2] = new Object[] {	"Sue wants to be a great sailor",						new Date(now-    86400000L*12),   3};
		data[3] = new Object[] {	"Jane is about the only person who knows",			new Date(now-    86400000L*25+100033L),4};
		data[4] = new Object[] {	"Incomprehensible things are in the air",				new Date(now-   250*86400000L +100033L), 5};
		data[5] = new Object[] {	"Over the river and thru the woods",					new Date(now-   335*86400000L +100033L), 6};
		data[6] = new Object[] {	"Anything works with anything",							new Date(now-    15*86400000L +55533L),  15};
		data[7] = new Object[] {	"Television programs in the afternoon Television programs in the afternoon",new Date(now-   3135*86400000L),22};
		data[8] = new Object[] {	"Income tax to pay for our common defense",			new Date(now-   115*86400000L +224433),  7};
		data[9] = new Object[] {	"Joe always tries to be friendly",						new Date(now-   28*86400000L),   10};
				
		SaveFileSelectionPopup newContentPane = new SaveFileSelectionPopup(data);
		newContentPane.setOpaque(true); 
		frame.setContentPane(newContentPane); 
		frame.pack();
		frame.setVisible(true);
	}
	
    private void packColumns(int margin) 
    {                   
        for (int c=0; c<table.getColumnCount(); c++) 
        {
            packColumn(c, margin);
        }
    }

    /**
     * The width is the larger of the header's preferred width and every cell's preferred width,
     * plus twice the margin. For example, a 40-pixel header and a widest cell of 300 pixels with
     * margin 1 give 302.
     */
    private void packColumn(int vColIndex, int margin) 
    {
        // The cast assumes the JTable default column model.
        DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
        TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        // A column without its own header renderer falls back to the table header's default
        // renderer.
        if (renderer == null) renderer = table.getTableHeader().getDefaultRenderer();
        Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);
        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for (int r=0; r<table.getRowCount(); r++) 
        {
            // Each cell is measured with the renderer the table would actually use, so the widths
            // match what is drawn.
            renderer = table.getCellRenderer(r, vColIndex);
            comp = renderer.getTableCellRendererComponent( table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2*margin;

        // Set the width
        col.setPreferredWidth(width);
    }
}
