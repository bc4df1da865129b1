/*
 * Shows live auxiliary readings without any value array. getValueAt keeps the base null, and each
 * of the four renderers ignores the value JTable passes and reads its column's data from the
 * current readingData by row. update swaps in a new ReadingData and fires a data change. The row
 * count and every cell are then read from the same object.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ReadingData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * One row per auxiliary device, counted from readingData. As in LiveTrimTableModel, each renderer
 * reads its own column's data from readingData by row.
 */
public class LiveAuxTableModel extends CommonTableModel {
    static final long serialVersionUID= 1L;

    /**
     * Not final, because update replaces it. The inner renderers read this field on each render
     * call, so they use whatever ReadingData is current.
     */
    private ReadingData readingData;

    public LiveAuxTableModel(ReadingData rdgData) {
        // Column indices 0 to 3 in setRenderers depend on this exact order.
        super(new String[]{"Aux", "Reading", "Lower", "Upper"});
	readingData= rdgData;
    }

    public int getRowCount() {
	// The row count follows the held ReadingData, so a reading with more or fewer devices changes
	// the row count after update.
	return readingData.getAuxCt();
    }

    /**
     * Each renderer is an inner class, so it can read the enclosing model's readingData field. The
     * indices 0 to 3 follow the header order.
     */
    public void setRenderers(TableColumnModel columnModel) {
        columnModel.getColumn(0).setCellRenderer(new AuxNameRenderer("The name of the Auxiliary Device"));
        columnModel.getColumn(1).setCellRenderer(new ReadingRenderer("Current reading"));
        columnModel.getColumn(2).setCellRenderer(new LowerLimitRenderer("Lower threshold"));
        columnModel.getColumn(3).setCellRenderer(new UpperLimitRenderer("Upper threshold"));
    }

    public void update(ReadingData rdgData) {
	readingData= rdgData;
	// This event makes JTable query the row count again and repaint the cells from the new data.
	fireTableDataChanged();
    }

    private class AuxNameRenderer extends Renderer.Left {
        static final long serialVersionUID= 1L;

	public AuxNameRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getAuxNames(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class ReadingRenderer extends Renderer.Right {
        static final long serialVersionUID= 1L;

	public ReadingRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // An error entry takes precedence over the reading.
	    Object reading= readingData.getAuxErrors(row);
	    // For example, a row with an error entry shows that entry with the error colour. Otherwise
	    // it shows the reading, which also gets the error colour if it is not a Double.
	    if (reading == null) reading= readingData.getAuxReadings(row);
	    Component renderer= super.getTableCellRendererComponent(
		 table, reading, isSelected, hasFocus, row, column
	    );
	    // This is set after the super call, so this colour replaces whatever background the super
	    // call set.
	    if (!(reading instanceof Double)) setBackground(getErrorColor(getBackground()));
	    return renderer;
	}
    }

    private class LowerLimitRenderer extends Renderer.Right {
        static final long serialVersionUID= 1L;

	public LowerLimitRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // An infinite limit means no limit. It is passed as null, which leaves an empty cell.
	    final double limit= readingData.getAuxLowerLimits(row);
	    Component renderer= super.getTableCellRendererComponent(
		 table, Double.isInfinite(limit) ? null : limit, isSelected, hasFocus, row, column
	    );
	    // The cell turns the warning colour whenever getAuxIntensityLow is true for the row,
	    // whatever limit is shown.
	    if (readingData.getAuxIntensityLow(row)) setBackground(getWarningColor(getBackground()));
	    return renderer;
	}
    }

    private class UpperLimitRenderer extends Renderer.Right {
        static final long serialVersionUID= 1L;

	public UpperLimitRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    final double limit= readingData.getAuxUpperLimits(row);
	    Component renderer= super.getTableCellRendererComponent(
		 table, Double.isInfinite(limit) ? null : limit, isSelected, hasFocus, row, column
	    );
	    // The same applies to the upper limit, driven by getAuxIntensityHigh.
	    if (readingData.getAuxIntensityHigh(row)) setBackground(getWarningColor(getBackground()));
	    return renderer;
	}
    }
}
