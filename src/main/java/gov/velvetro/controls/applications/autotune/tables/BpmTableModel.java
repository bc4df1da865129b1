/*
 * Builds a read-only, nine-column table of a control file's BPMs. The constructor boxes each
 * per-BPM array once. getValueAt chooses the array by column and indexes it by row. setRenderers
 * installs a Renderer.Left, Right or Center on columns 0 to 8, in the same order as the header
 * names given to the constructor.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import javax.swing.table.TableColumnModel;

/**
 * The BPMs of a control file with their targets and the intensity device of each; no readings.
 */
public class BpmTableModel extends CommonTableModel {
	static final long serialVersionUID = 1L;

	private final DeviceName[] bpms;
	private final Double[] nominals;
	private final Double[] tolerances;
	private final Double[] innerTols;
	private final Double[] limits;
	private final Double[] convergences;
	private final Orientation[] orientations;
	private final DeviceName[] intensities;
	private final Double[] intensityLimits;

	public BpmTableModel(ControlFile controlFile) {
		// The row count comes from getBpmCt. The arrays read by columns 0 to 6 must hold that many
		// entries, while columns 7 and 8 accept shorter arrays.
		super(controlFile.getBpmCt(), new String[] { "BPM", "Nominal",
				"Tolerance", "Inner Tol.", "Limit", "Conv. Coeff.",
				"Orientation", "Intensity", "Min Inten." });

		this.bpms = controlFile.getBpmNames();
		this.nominals = toDoubles(controlFile.getBpmNominals());
		this.tolerances = toDoubles(controlFile.getBpmTolerances());
		// Unset inner tolerances (NaN) become null cells. Nominals, tolerances, limits and
		// convergences keep any NaN values as they are.
		this.innerTols = removeNaN(toDoubles(controlFile.getBpmInnerTols()));
		this.limits = toDoubles(controlFile.getBpmLimits());
		this.convergences = toDoubles(controlFile.getBpmConvergences());
		this.orientations = controlFile.getBpmOrientations();
		this.intensities = controlFile.getIntensityNames();
		// Intensity limits get the same NaN treatment and may also be fewer than the BPMs.
		this.intensityLimits = removeNaN(toDoubles(controlFile.getIntensityLimits()));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return bpms[rowIndex];
		case 1:
			return nominals[rowIndex];
		case 2:
			return tolerances[rowIndex];
		case 3:
			return innerTols[rowIndex];
		case 4:
			return limits[rowIndex];
		case 5:
			return convergences[rowIndex];
		case 6:
			return orientations[rowIndex];
		case 7:
			// A file may list fewer intensity devices than BPMs.
			return rowIndex < intensities.length ? intensities[rowIndex] : null;
		case 8:
			// For example, with 5 BPMs and 3 intensity limits, rows 3 and 4 give null in columns 7
			// and 8.
			return rowIndex < intensityLimits.length ? intensityLimits[rowIndex] : null;
		default:
			assert false;
		}

		return null;
	}

	/**
	 * The renderer indices must match the constructor's header order. Column 6 holds Orientation
	 * values rather than numbers, so it gets the Center renderer.
	 */
	@Override
	public void setRenderers(TableColumnModel columnModel) {
		columnModel.getColumn(0).setCellRenderer(
				new Renderer.Left("The name of the BPM"));
		columnModel.getColumn(1).setCellRenderer(
				new Renderer.Right("The ideal position"));
		columnModel.getColumn(2).setCellRenderer(
				new Renderer.Right("Permitted drift"));
		columnModel.getColumn(3).setCellRenderer(
				new Renderer.Right("Permitted drift (inner)"));
		columnModel.getColumn(4).setCellRenderer(
				new Renderer.Right("Max distance to move beam"));
		columnModel.getColumn(5).setCellRenderer(
				new Renderer.Right("Convergence coefficient"));
		columnModel.getColumn(6).setCellRenderer(
				new Renderer.Center("Horizontal or vertical"));
		columnModel.getColumn(7).setCellRenderer(
				new Renderer.Left("Intensity device"));
		columnModel.getColumn(8).setCellRenderer(
				new Renderer.Right("Minimum intensity for tuning"));
	}

}
