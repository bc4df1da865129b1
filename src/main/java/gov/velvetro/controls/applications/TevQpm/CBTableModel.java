package gov.velvetro.controls.applications.TevQpm;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the plot choice table: one row per axis with its label, the device chosen in a combo
 * box, and the MIN and MAX of the range. The label column is fixed; the others can be edited.
 */
public class CBTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	public CBTableModel(Object[][] data, String[] columnNames)
	{
		super(data, columnNames);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column > 0;
	}
}
