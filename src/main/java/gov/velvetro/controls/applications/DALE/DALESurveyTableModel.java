package gov.velvetro.controls.applications.DALE;

import javax.swing.table.DefaultTableModel;

/**
 * Rows of survey entries as shown by DALESurveyTable. The table only displays them: no cell is
 * editable.
 */
public class DALESurveyTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
