/*
 * Shows a control file's matrix with one row per BPM and one column per trim, plus a leading label
 * column. setInverted swaps between the matrix and its inverse and changes the units shown in the
 * corner header.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ControlFile;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MatrixTableModel extends CommonTableModel
	{
	static final long serialVersionUID = -3345413672624154316L;
	
	private final ControlFile file;
	private double[][] matrix;
	private String unitsHeader; 
	
	public MatrixTableModel(ControlFile file)
		{
		this.file = file;
		// This loads the non-inverted matrix and sets unitsHeader before the table asks for any
		// data.
		setInverted(false);
		}

	public int getRowCount()
		{
		return file.getBpmCt();
		}

	@Override
	public int getColumnCount()
		{
		return file.getTrimCt() + 1;
		}

	@Override
	public String getColumnName(int column)
		{
		// Column 0 carries the units label; trim columns are shifted by one.
		return column == 0 ? unitsHeader : file.getTrimNames(column - 1).getShortName();
		}

	public Object getValueAt(int row, int column)
		{
		return column == 0 ? file.getBpmNames(row).getShortName() : matrix[row][column - 1];
		}
	
	public void setInverted(boolean b)
		{
		if (b)
			{
			unitsHeader = "A/mm";
			matrix = file.getInverseMatrix();
			}
		else
			{
			unitsHeader = "mm/A";
			matrix = file.getMatrix();
			}
		fireTableDataChanged();
		}

	@Override
	public void setRenderers(TableColumnModel columnModel)
		{
		// Precision shrinks as columns are added. For example, 25 columns give min(15/3, 3) = 3,
		// 12 columns give 0, and fewer than 10 columns clamp to 0. The value is passed negated.
		int p = Math.max(Math.min((columnModel.getColumnCount() - 10) / 3, 3), 0);
		for (int i = 0, n = columnModel.getColumnCount(); i < n; i ++)
			{
			TableColumn column = columnModel.getColumn(i);
			column.setHeaderRenderer(new RowHeaderRenderer(-p));
			column.setCellRenderer(i == 0 ? new RowHeaderRenderer(-p) : new MatrixNumericRenderer(-p));
			}
		}
	}
