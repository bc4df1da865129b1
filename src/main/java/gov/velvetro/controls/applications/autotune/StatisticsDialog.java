/*
 * Shows the servlet's statistics in a table inside a dialog that hides on close. The dialog
 * subscribes to servlet updates. The first update replaces the placeholder model with a
 * StatisticsTableModel and re-sizes the window. Later updates refresh that model in place and then
 * restore the user's row selection by matching first-column values.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.StatisticsTableModel;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableModel;

public class StatisticsDialog extends JControlsDialog0
{
	static final long serialVersionUID = 4420155374722127098L;
	
	private final Component parent;
	private final JTable table;
	
	public StatisticsDialog(Component parent, Servlet servlet)
	{
		super(parent);
		
		this.parent = parent;
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		// Builds the title from the servlet's title and whatever title the dialog holds at this
		// point.
		this.setTitle(servlet.getTitleString() + " - " + getTitle());
		
		servlet.addServletListener(new UpdateServletListener()
		{
			public void servletReceiveUpdate(MessageServletEvent se)
			{
				update(se);
			}
		});
		
		this.getContentPane().setLayout(new BorderLayout());
		
		this.table = new AbstractTable();
		this.getContentPane().add(new JScrollPane(table, 
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
		
		this.pack();
		this.setLocationRelativeTo(parent);
	}
	
	private void update(MessageServletEvent se)
	{
		// The instanceof test tells the first update from later ones, because only update installs
		// a StatisticsTableModel.
		if(table.getModel() instanceof StatisticsTableModel)
		{
			// The selection is saved as column-0 values, not row indexes, because the refreshed
			// model may reorder or resize its rows.
			Object[] vals = getSelectedValues(table);
			
			((StatisticsTableModel)table.getModel()).update(se.getMessage());
			
			setSelectedValues(table, vals);
		}
		else
		{
			table.setModel(new StatisticsTableModel(se.getMessage()));
			// Packs and centres again only here, when the real columns first appear.
			this.pack();
			this.setLocationRelativeTo(parent);
		}
	}
	
	private static Object[] getSelectedValues(JTable table)
	{
		// Returns null, not an empty array, for no selection; setSelectedValues treats null as
		// nothing to restore.
		if(table.getSelectionModel().isSelectionEmpty())
		{
			return null;
		}
		else
		{
			TableModel tm = table.getModel();
			int[] rows = table.getSelectedRows();
			
			Object[] vals = new Object[rows.length];
			
			for(int i = 0; i < rows.length; ++i)
			{
				vals[i] = tm.getValueAt(rows[i], 0);
			}
			
			return vals;
		}
	}
	
	private static void setSelectedValues(JTable table, Object[] vals)
	{
		TableModel tm = table.getModel();
		ListSelectionModel lsm = table.getSelectionModel();
		
		// Clears first, so rows whose saved value is gone stay unselected.
		lsm.clearSelection();
		
		if(vals == null)
		{
			return;
		}
		else
		{
			// Checks every row against every saved value, so the work grows with rows times saved
			// values, and every row with a matching value is reselected, duplicates included.
			for(int i = 0; i < tm.getRowCount(); ++i)
			{
				for(int j = 0; j < vals.length; ++j)
				{
					if(tm.getValueAt(i, 0).equals(vals[j]))
					{
						lsm.addSelectionInterval(i, i);
						break;
					}
				}
			}
		}
	}
}
