package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import javax.swing.table.TableColumnModel;

public class TrimTableModel extends CommonTableModel {
	static final long serialVersionUID = -8687590027706064459L;

	private final DeviceName[] trims;
	private final Double[] limits;
	private final Orientation[] orientations;

	/**
	 * Construct a new trim table.
	 * 
	 * @param controlFile
	 *            The control file providing the trims
	 */
	public TrimTableModel(ControlFile controlFile) {
		// getValueAt indexes the three arrays by row, so each must hold at least getTrimCt
		// entries.
		super(controlFile.getTrimCt(), new String[] { "Trim", "Limit",
				"Orientation" });

		this.trims = controlFile.getTrimNames();
		this.limits = toDoubles(controlFile.getTrimLimits());
		this.orientations = controlFile.getTrimOrientations();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return trims[rowIndex];
		case 1:
			return limits[rowIndex];
		case 2:
			return orientations[rowIndex];
		default:
			assert false;
		}

		return null;
	}

	@Override
	public void setRenderers(TableColumnModel columnModel) {
		columnModel.getColumn(0).setCellRenderer(
				new Renderer.Left("The name of the Trim"));
		columnModel.getColumn(1).setCellRenderer(
				new Renderer.Right("Max setting value"));
		columnModel.getColumn(2).setCellRenderer(
				new Renderer.Center("Horizontal or vertical"));
	}

}
