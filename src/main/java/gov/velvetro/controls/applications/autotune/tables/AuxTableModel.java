/*
 * Builds a read-only, three-column table of a control file's auxiliary devices. The constructor
 * copies the names and limits into arrays once. getValueAt picks an array by column and indexes it
 * by row. setRenderers installs one renderer per column, and AbstractTable calls it once the
 * columns exist.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;

import javax.swing.table.TableColumnModel;

/**
 * The auxiliary devices of a control file with their limits; no readings.
 */
public class AuxTableModel extends CommonTableModel {
	static final long serialVersionUID = 1L;

	private final DeviceName[] auxs;
	private final Double[] lowerlimits;
	private final Double[] upperlimits;

	public AuxTableModel(ControlFile controlFile) {
		// The row count is fixed at getAuxCt, so each array below must hold at least that many
		// entries.
		super(controlFile.getAuxCt(), new String[] { "Aux", "Lower", "Upper" });

		this.auxs = controlFile.getAuxNames();
		// An infinite limit means no limit and becomes a null cell.
		this.lowerlimits = removeInfinity(toDoubles(controlFile.getAuxLowerLimits()));
		this.upperlimits = removeInfinity(toDoubles(controlFile.getAuxUpperLimits()));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return auxs[rowIndex];
		case 1:
			return lowerlimits[rowIndex];
		case 2:
			return upperlimits[rowIndex];
		default:
			// Only columns 0 to 2 exist. With assertions off, any other column falls through to
			// null.
			assert false;
		}

		return null;
	}

	@Override
	public void setRenderers(TableColumnModel columnModel) {
		columnModel.getColumn(0).setCellRenderer(
				new Renderer.Left("The name of the Auxiliary Device"));
		columnModel.getColumn(1).setCellRenderer(
				new Renderer.Right("Lower threshold"));
		columnModel.getColumn(2).setCellRenderer(
				new Renderer.Right("Upper threshold"));
	}

}
