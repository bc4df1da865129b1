/*
 * Table model that reads rows straight from the static LogFileIndex, so every instance sees the
 * same rows. The constructor makes sure the index is loaded and registers a listener that turns
 * prepend and append counts into row-insert events. The control file name in column 1 is looked up
 * through ControlFileFactory each time that cell is read. The renderer tints every column of a row
 * according to that row's tune reason.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ControlFileFactory;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.TuneReason;

import java.awt.Component;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LogFileIndexModel extends CommonTableModel
	{
	private static final Logger logger = Logger.getLogger(LogFileIndexModel.class.getName());

	static final long serialVersionUID = -641260056654484916L;
	
	private final Servlet servlet;

	public LogFileIndexModel(Servlet servlet)
		{
		super(new String[] {  "File ID", "Control File", "Time", "Reason" });
		this.servlet = servlet;
		LogFileIndex.initialize(servlet);
		// Field initializers run before the rest of this constructor body, so listener is already
		// non-null here.
		LogFileIndex.addListener(listener);
		}
	
	public void refresh()
		{
		LogFileIndex.refresh();
		}

	public int getRowCount()
		{
		return LogFileIndex.getCount();
		}

	/**
	 * Any exception while reading a cell is logged, and null is returned so painting can continue.
	 */
	public Object getValueAt(int row, int column)
		{
		try
			{
			LogFileHeader logFileHeader = LogFileIndex.getLogFileHeader(row);
			switch (column)
				{
				case 0: return logFileHeader.getFileId();
				case 1: return ControlFileFactory.getFile(servlet, logFileHeader.getFileId()).getFileName();
				case 2: return logFileHeader.getCreateTime();
				case 3: return logFileHeader.getReason();
				default: assert false;	
				}
			}
		catch (Exception e)
			{
			logger.log(Level.WARNING, "Exception accessing table model", e);
			}
		return null;
		}

	@Override
	public void setRenderers(TableColumnModel columnModel)
		{
		columnModel.getColumn(0).setCellRenderer(new ColumnRenderer("Id number of the control file"));
		columnModel.getColumn(1).setCellRenderer(new ColumnRenderer("Name of the control file"));
		columnModel.getColumn(2).setCellRenderer(new ColumnRenderer("Date/time record created"));
		columnModel.getColumn(3).setCellRenderer(new ColumnRenderer("Description"));
		}

	private class ColumnRenderer extends Renderer.Left
		{
		static final long serialVersionUID = -1981922010305944874L;
		
		public ColumnRenderer(String description)
			{
			super(description);
			}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The tint depends on the row's reason, not on the cell value, so all columns of a row
			// share it.
			TuneReason reason = LogFileIndex.getLogFileHeader(row).getReason();
			
			// VMOVE is tested before isMoved, so it takes the alternate colour instead of the
			// general moved one.
			if (reason.isError())
				setBackground(getErrorColor(getBackground()));
			else if (reason.isLow())
				setBackground(getWarningColor(getBackground()));
			else if (reason == TuneReason.VMOVE)
				setBackground(getAlternateGoodColor(getBackground()));
			else if (reason.isMoved())
				setBackground(getGoodColor(getBackground()));
			
			return c;
			}
		}

	private final LogFileIndex.Listener listener = new LogFileIndex.Listener() {
		// Prepended entries occupy rows 0 through count-1.
		public void prepend(int count) { fireTableRowsInserted(0, count - 1); }
		public void append(int count)
			{
			// addBack runs before fireAppend, so n already includes the new rows. For example, 100
			// existing rows plus 20 appended gives n=120 and rows 100 to 119.
			int n = LogFileIndex.getCount();
			fireTableRowsInserted(n - count, n - 1);
			}
		};

	public Date rowToDate(int row)
		{
		return LogFileIndex.getLogFileHeader(row).getCreateTime();
		}
	}
