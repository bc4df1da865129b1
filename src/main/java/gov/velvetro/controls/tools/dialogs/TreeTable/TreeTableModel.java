/*
 * Combines a TreeModel with table-style column access, so each tree node can supply, and accept
 * edits to, one value per column.
 */
package gov.velvetro.controls.tools.dialogs.TreeTable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel
{
	   public int getColumnCount();
	   public String getColumnName(int column);
	   public Class getColumnClass(int column);
	   public Object getValueAt(Object node, int column);
	   public boolean isCellEditable(Object node, int column);
	   public void setValueAt(Object aValue, Object node, int column);
}
