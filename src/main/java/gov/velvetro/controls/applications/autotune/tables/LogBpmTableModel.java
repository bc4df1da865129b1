/*
 * Displays one row per BPM from a LogFile next to its intensity device. cacheData copies the
 * LogFile arrays into parallel per-row arrays and derives three flag arrays from them: low
 * intensity, out of tolerance, and large delta. getValueAt reads the copied arrays, and the inner
 * renderers read the same arrays and flags by row index to tint cell backgrounds. update re-runs
 * cacheData and then fires a full data change so the table repaints from the new arrays.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.LogFile;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LogBpmTableModel extends CommonTableModel
	{
	static final long serialVersionUID = 6216620505956623343L;
	
	/**
	 * Every array below is indexed by table row. getRowCount uses only bpms.length, so each of the
	 * other arrays must be at least that long.
	 */
	private DeviceName[] bpms;
	private Boolean[] ooS;
	/**
	 * Holds a Double for a valid reading or a String otherwise. The renderer and the delta check
	 * both test the element type.
	 */
	private Object[] bpmReadings;
	private Double[] bpmNominals;
	private Double[] bpmTolerances;
	private Double[] bpmInnerTols;
	private Double[] bpmLimits;
	private Double[] bpmConvergences;
	private Orientation[] bpmOrientations;
	/**
	 * Stays false for a row whose reading is not a Double or whose intensity is low, so no tint is
	 * shown for that row.
	 */
	private boolean[] bpmOutOfTolerances;
	private boolean[] bpmLargeDeltas;
	
	private DeviceName[] intensities;
	private Object[] intensityReadings;
	private Object[] intensityLimits;
	private boolean[] intensityLow;

	public LogBpmTableModel(LogFile logFile)
		{
		// The order of these headers must match the case numbers in getValueAt and the column
		// indexes in setRenderers.
		super(new String[] { "BPM", "OoS", "Reading", "Nominal", "Tolerance", "Inner Tol.", "Limit", "Conv. Coeff.", "Orientation",
							"Intensity", "Reading", "Min Inten." });
		cacheData(logFile);
		}

	public int getRowCount()
		{
		return bpms.length;
		}

	public Object getValueAt(int row, int column)
		{
		switch (column)
			{
			case 0: return bpms[row];
			case 1: return ooS[row];
			case 2: return bpmReadings[row];
			case 3: return bpmNominals[row];
			case 4: return bpmTolerances[row];
			// The inner tolerance shows blank when it equals the tolerance. For example, tolerance
			// 0.5 and inner 0.5 give "", while inner 0.3 shows 0.3.
			case 5: return bpmInnerTols[row].equals(bpmTolerances[row]) ? "" : bpmInnerTols[row];
			case 6: return bpmLimits[row];
			case 7: return bpmConvergences[row];
			case 8: return bpmOrientations[row];
			case 9: return intensities[row];
			case 10: return intensityReadings[row];
			case 11: return intensityLimits[row];
			default: assert false;	return null;
			}
		}

	@Override
	public void setRenderers(TableColumnModel columnModel)
		{
		columnModel.getColumn(0).setCellRenderer(new Renderer.Left("The name of the BPM"));
		columnModel.getColumn(1).setCellRenderer(new BpmOoSRenderer("Device Out of Service"));
		columnModel.getColumn(2).setCellRenderer(new BpmReadingRenderer("Position reading"));
		columnModel.getColumn(3).setCellRenderer(new BpmNominalRenderer("The ideal position"));
		columnModel.getColumn(4).setCellRenderer(new Renderer.Right("Permitted drift"));
		columnModel.getColumn(5).setCellRenderer(new Renderer.Right("Permitted drift (inner)"));
		columnModel.getColumn(6).setCellRenderer(new BpmLimitRenderer("Max distance to move beam"));
		columnModel.getColumn(7).setCellRenderer(new Renderer.Right("Convergence coefficient"));
		columnModel.getColumn(8).setCellRenderer(new Renderer.Center("Horizontal or vertical"));
		columnModel.getColumn(9).setCellRenderer(new Renderer.Left("Intensity device"));
		columnModel.getColumn(10).setCellRenderer(new IntensityReadingRenderer("Intensity reading"));
		columnModel.getColumn(11).setCellRenderer(new Renderer.Right("Minimum intensity for tuning"));
		}
	
	private class BpmOoSRenderer extends Renderer.Center
		{
		static final long serialVersionUID = 4983379720607090519L;
		
		public BpmOoSRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			// The OoS column holds a Boolean. true is drawn as the text "Out" and false as an
			// empty cell.
			boolean v = ((Boolean)value).booleanValue();
			Component c = super.getTableCellRendererComponent(table, v ? "Out" : "", isSelected, hasFocus, row, column);
			
			// The tint is applied after super has configured the component, so it overrides the
			// background the base renderer chose.
			if (v) setBackground(getWarningColor(getBackground()));
			return c;
			}
		}
	
	private class BpmReadingRenderer extends Renderer.Right
		{
		static final long serialVersionUID = 4983379720607090519L;
		
		public BpmReadingRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (bpmReadings[row] instanceof String) setBackground(getErrorColor(getBackground()));
			// The warning tint is computed from whatever background the error step left, so both
			// conditions can affect the same cell.
			if (intensityLow[row]) setBackground(getWarningColor(getBackground()));
			
			return c;
			}
		}

	private class BpmNominalRenderer extends Renderer.Right
		{
		static final long serialVersionUID = 1566986019110135628L;
		
		public BpmNominalRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// The flag comes from cacheData, not from the cell value, so this renderer depends on
			// bpmOutOfTolerances being kept in step with the data.
			if (bpmOutOfTolerances[row]) setBackground(getWarningColor(getBackground()));

			return c;
			}
		}

	private class BpmLimitRenderer extends Renderer.Right
		{
		static final long serialVersionUID = -111377014878778535L;
		
		public BpmLimitRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// A row is flagged when the nominal-to-reading distance is at or beyond the limit.
			if (bpmLargeDeltas[row]) setBackground(getErrorColor(getBackground()));
			
			return c;
			}
		}

	private class IntensityReadingRenderer extends Renderer.Right
		{
		static final long serialVersionUID = -7811704358581931518L;
		
		public IntensityReadingRenderer(String description)
			{
			super(description);
			}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// A String in place of a Double marks an intensity reading that could not be used.
			if (intensityReadings[row] instanceof String) setBackground(getErrorColor(getBackground()));
			if (intensityLow[row]) setBackground(getWarningColor(getBackground()));

			return c;
			}
		}

	public void update(LogFile logFile)
		{
		cacheData(logFile);
		// The arrays are replaced before the event fires, so listeners already see the new row
		// count.
		fireTableDataChanged();
		}

	private void cacheData(LogFile logFile)
		{
		bpms = logFile.getBpmNames();
		ooS = logFile.getOoS();
		bpmReadings = logFile.getBpmReadings();
		bpmNominals = toDoubles(logFile.getBpmNominals());
		bpmTolerances = toDoubles(logFile.getBpmTolerances());
		bpmInnerTols = toDoubles(logFile.getBpmInnerTols());
		bpmLimits = toDoubles(logFile.getBpmLimits());
		bpmConvergences = toDoubles(logFile.getBpmConvergences());
		bpmOrientations = logFile.getBpmOrientations();
		
		intensities = logFile.getIntensityNames();
		intensityReadings = removeNaN(logFile.getIntensityReadings());
		intensityLimits = removeNaN(toDoubles(logFile.getIntensityLimits()));
		// An entry is left false when its reading is not a Double. For example, reading 3.0
		// against limit 5.0 gives true.
		intensityLow = new boolean[intensityReadings.length];
		for (int i = 0; i < intensityReadings.length; i ++)
			{
			if (intensityReadings[i] instanceof Double)
				{
				double reading = ((Double)(intensityReadings[i])).doubleValue();
				intensityLow[i] = reading < (Double)(intensityLimits[i]);
				}
			}
		
		bpmOutOfTolerances = new boolean[bpmReadings.length];
		bpmLargeDeltas = new boolean[bpmReadings.length];
		// This loop indexes intensityLow by the BPM row, so there must be at least as many
		// intensity readings as BPM readings.
		for (int i = 0; i < bpmReadings.length; i ++)
			{
			// The check is skipped for error-string readings and for rows with low intensity,
			// because their deltas are not trusted for flagging.
			if (bpmReadings[i] instanceof Double && !intensityLow[i])
				{
				double reading = ((Double)(bpmReadings[i])).doubleValue();
				// For example, nominal 1.0 and reading 1.4 give a delta of 0.4. With tolerance 0.3
				// the row is out of tolerance; with limit 0.5 it is not a large delta. Both
				// comparisons use >=, so a delta equal to the bound counts.
				double delta = Math.abs(bpmNominals[i] - reading);
				bpmOutOfTolerances[i] = delta >= bpmTolerances[i] ? true : false;
				bpmLargeDeltas[i] = delta >= bpmLimits[i] ? true : false;
				}
			}
		}
	}
