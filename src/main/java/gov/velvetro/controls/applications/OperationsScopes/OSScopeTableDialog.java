/*
 * Shows a modal, resizable, read-only table of every entry in OSConstants.SCOPES, one row per
 * entry, with its first six fields under the columns Machine through IP/Address. The constructor
 * builds an inner JTable subclass once. That table copies the constant array into a
 * DefaultTableModel, lets the user sort by clicking a header, and blocks editing. Closing the
 * dialog disposes it.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class OSScopeTableDialog extends JDialog
{
	private                      ScopesTable scopesTable;
	private                      JScrollPane scopesTableScrollPane;
	
	public OSScopeTableDialog()
	{
		setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(700, 500);
		setResizable(true);
		
		this.setLayout(new BorderLayout(5, 5));

		setTitle("Operations Scopes:  Scopes Table");
		setModal(true);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		scopesTable = new ScopesTable();
		scopesTableScrollPane = new JScrollPane(scopesTable);
		// With horizontal scrolling turned off, the columns are squeezed to fit the viewport width
		// instead of growing past it.
		scopesTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(scopesTableScrollPane, BorderLayout.CENTER);

		add(panel);
	}
	
	private class ScopesTable extends JTable
	{
		private String[] tableColumnNames = {"Machine", "Manufacturer", "Model", "Location", "Name", "IP/Address"};
		
		private ScopesTable()
		{
			setModel(createTableModel());
			setAutoCreateRowSorter(true);
			setFillsViewportHeight(true);
			setDragEnabled(false);
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			getTableHeader().setReorderingAllowed(false);
			setRowSelectionAllowed(true);
			setRowHeight(25);
		}

		private DefaultTableModel createTableModel()
		{
			DefaultTableModel model = new DefaultTableModel();

			model.setColumnIdentifiers(tableColumnNames);
			// Each SCOPES row needs at least six entries, because indexes 0 to 5 are read
			// directly; any further entries are ignored.
			for (int i = 0; i < OSConstants.SCOPES.length; i++){
				model.insertRow(i,
								new String[] {OSConstants.SCOPES[i][0],
											  OSConstants.SCOPES[i][1],
											  OSConstants.SCOPES[i][2],
											  OSConstants.SCOPES[i][3],
											  OSConstants.SCOPES[i][4],
											  OSConstants.SCOPES[i][5]}
								);
			}

			return model;
		}

	    /**
	     * The default renderer for a column is chosen from the class of the value in the first
	     * displayed row, which is String for the rows built above.
	     */
	    @Override
		public Class getColumnClass(int column)
		{
			return getValueAt(0, column).getClass();
		}
	
	    /**
	     * Returning false for every cell keeps the table read-only, even though DefaultTableModel
	     * would otherwise allow edits.
	     */
	    @Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
		
	}

}
