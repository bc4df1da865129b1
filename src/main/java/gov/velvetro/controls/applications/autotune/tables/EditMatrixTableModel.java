/*
 * Reads every cell directly from ControlFileModel and keeps no copy. The row count is the BPM
 * count, the column count is the trim count plus one, and table column c above 0 maps to trim c-1.
 * The listener registered in the constructor turns model property changes into table events. On a
 * structure change, JTable rebuilds its columns through AbstractTable, which reinstalls the
 * renderers.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Editable matrix of the control file being edited: BPM rows by trim columns, column 0 holding
 * the BPM short names. Edits go to the ControlFileModel; a change of its bpm or trim list
 * rebuilds the columns, a matrix change reloads the cells.
 */
public class EditMatrixTableModel extends CommonTableModel
	{
	static final long serialVersionUID = 1L;

	private final ControlFileModel model;

	public EditMatrixTableModel(ControlFileModel model)
		{
		this.model = model;
		model.addPropertyChangeListener(new PropertyChangeListener()
			{
			public void propertyChange(PropertyChangeEvent evt)
				{
				final String name = evt.getPropertyName();
				// A BPM or trim list change alters the row and column counts, so it needs a
				// structure event. A matrix change keeps the shape and only reloads values.
				if (ControlFileModel.BpmListProperty.equals(name) || ControlFileModel.TrimListProperty.equals(name))
					fireTableStructureChanged();
				else if (ControlFileModel.MatrixProperty.equals(name))
					fireTableDataChanged();
				}
			});
		}

	public int getRowCount()
		{
		return model.getBpmCt();
		}

	@Override
	public int getColumnCount()
		{
		return model.getTrimCt() + 1;
		}

	@Override
	public String getColumnName(int column)
		{
		return column == 0 ? "mm/A" : model.getTrimName(column - 1).getShortName();
		}

	@Override
	public Class<?> getColumnClass(int column)
		{
		return column == 0 ? String.class : Double.class;
		}

	public Object getValueAt(int row, int column)
		{
		// Column 0 returns the BPM short name as a String, matching getColumnClass. The other
		// columns box the matrix entry as a Double.
		return column == 0 ? model.getBpmName(row).getShortName() : (Object) model.getMatrix(row, column - 1);
		}

	@Override
	public boolean isCellEditable(int row, int column)
		{
		return column > 0;
		}

	@Override
	public void setValueAt(Object value, int row, int column)
		{
		// Input that is not a Number is ignored and leaves the matrix unchanged. Column 0 never
		// reaches the model.
		if (column > 0 && value instanceof Number)
			model.setMatrix(row, column - 1, ((Number) value).doubleValue());
		}

	public boolean isInvertable()
		{
		return model.isMatrixInvertable();
		}

	@Override
	public void setRenderers(TableColumnModel columnModel)
		{
		// Same precision rule as MatrixTableModel.
		int p = Math.max(Math.min((columnModel.getColumnCount() - 10) / 3, 3), 0);
		// p is clamped to the range 0 to 3 from the column count. For example, 16 columns give
		// (16-10)/3 = 2, 7 columns give -1 and so 0, and 19 or more give 3. The negated value goes
		// to every renderer.
		for (int i = 0, n = columnModel.getColumnCount(); i < n; i ++)
			{
			TableColumn column = columnModel.getColumn(i);
			column.setHeaderRenderer(new RowHeaderRenderer(-p));
			// Every header, and the cells of column 0, use RowHeaderRenderer, so the BPM names
			// look like the trim headers.
			column.setCellRenderer(i == 0 ? new RowHeaderRenderer(-p) : new MatrixNumericRenderer(-p));
			}
		}
	}
