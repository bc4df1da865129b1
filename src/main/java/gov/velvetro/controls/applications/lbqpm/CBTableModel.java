package gov.velvetro.controls.applications.lbqpm;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the plot choice table: one row per axis with its label, the device chosen in a combo
 * box, and the MIN and MAX of the range. Row 0 is the Y axis and row 1 the X axis, as CirBuffer
 * reads them. The label column is fixed; the others can be edited.
 */
public class CBTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	public CBTableModel()
	{
		super(new Object[][] {
				{"YAXIS", "Event/Status/Control", "-1.0", "10.0"},
				{"XAXIS", "Time", "-1.0", "1.0"},
			},
			new String[] {"", "Device", "MIN", "MAX"});
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column > 0;
	}
}
