/*
 * Shows one row per trim from a LogFile: reading, new setting, limit and orientation. cacheData
 * copies the arrays and flags any setting whose magnitude reaches its limit. The inner renderers
 * read those arrays by row to apply error tints, and update recaches and then fires a full data
 * change.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.LogFile;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LogTrimTableModel extends CommonTableModel
	{
	static final long serialVersionUID = 4998541292552539547L;
	
	private DeviceName[] trims;
	/**
	 * Both arrays hold a Double for a usable value or a String otherwise. The renderers tint
	 * String cells as errors.
	 */
	private Object[] readings;
	private Object[] settings;
	private Double[] limits;
	/**
	 * Stays false for any setting that is not a Double.
	 */
	private boolean[] largeSettings;
	private Orientation[] orientations;
	
	public LogTrimTableModel(LogFile logFile)
		{
		super(new String[] { "Trim", "Reading", "Setting", "Limit", "Orientation" });
		cacheData(logFile);
		}

	public int getRowCount()
		{
		return trims.length;
		}

	public Object getValueAt(int row, int column)
		{
		switch (column)
			{
			case 0: return trims[row];
			case 1: return readings[row];
			case 2: return settings[row];
			case 3: return limits[row];
			case 4: return orientations[row];
			default: assert false;	return null;
			}
		}

	@Override
	public void setRenderers(TableColumnModel columnModel)
		{
		columnModel.getColumn(0).setCellRenderer(new Renderer.Left("The name of the Trim"));
		columnModel.getColumn(1).setCellRenderer(new ReadingRenderer("Old Setting value"));
		columnModel.getColumn(2).setCellRenderer(new SettingRenderer("New Setting value"));
		columnModel.getColumn(3).setCellRenderer(new LimitRenderer("Max setting value"));
		columnModel.getColumn(4).setCellRenderer(new Renderer.Center("Horizontal or vertical"));
		}

	private class ReadingRenderer extends Renderer.Right
		{
		static final long serialVersionUID = 4253744511019084935L;
		
		public ReadingRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (readings[row] instanceof String) setBackground(getErrorColor(getBackground()));

			return c;
			}
		}

	private class SettingRenderer extends Renderer.Right
		{
		static final long serialVersionUID = -3038923321892274638L;
		
		public SettingRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (settings[row] instanceof String) setBackground(getErrorColor(getBackground()));
			
			return c;
			}
		}

	private class LimitRenderer extends Renderer.Right
		{
		static final long serialVersionUID = 7876309011086119113L;
		
		public LimitRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	
			// This reads the precomputed flag, not the cell value.
			if (largeSettings[row]) setBackground(getErrorColor(getBackground()));
			
			return c;
			}
		}

	public void update(LogFile logFile)
		{
		cacheData(logFile);
		fireTableDataChanged();
		}

	private void cacheData(LogFile logFile)
		{
		trims = logFile.getTrimNames();
		readings = logFile.getTrimReadings();
		settings = logFile.getTrimSettings();
		limits = toDoubles(logFile.getTrimLimits());
		orientations = logFile.getTrimOrientations();

		// The flags are sized by settings.length, while the limits array is indexed by the same i.
		largeSettings = new boolean[settings.length];
		for (int i = 0; i < settings.length; i ++)
			{
			if (settings[i] instanceof Double)
				{
				double setting = ((Double)(settings[i])).doubleValue();
				// The check uses the absolute setting. For example, a setting of -2.5 against
				// limit 2.0 gives 2.5 >= 2.0, so the row is flagged.
				largeSettings[i] = Math.abs(setting) >= limits[i] ? true : false;
				}
			}
		}
	}
