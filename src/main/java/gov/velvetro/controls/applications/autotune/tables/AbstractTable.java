package gov.velvetro.controls.applications.autotune.tables;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The table used by every autotune panel: whenever a CommonTableModel is set, its renderers are
 * installed on the new columns.
 */
public class AbstractTable extends JTable {
	static final long serialVersionUID = 1L;

	public AbstractTable() {
		super();
	}

	public AbstractTable(TableModel model) {
		super(model);
	}

	/**
	 * @param visibleRows the number of rows the enclosing scroll pane shows
	 */
	public AbstractTable(int visibleRows, TableModel model) {
		super(model);
		setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width,
				visibleRows * getRowHeight()));
	}

	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		final TableModel model = getModel();
		if (model instanceof CommonTableModel && getColumnModel().getColumnCount() == model.getColumnCount())
			((CommonTableModel)model).setRenderers(getColumnModel());
	}
}
