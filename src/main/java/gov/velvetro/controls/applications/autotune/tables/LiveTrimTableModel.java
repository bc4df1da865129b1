/*
 * Shows live trim data in a five-column Swing table, with one row per trim taken from the current
 * ReadingData. Each column has its own renderer, and each renderer ignores the passed cell value
 * and reads the row straight from the readingData field. Calling update replaces that field and
 * refreshes the table. Renderers mark read errors, set errors and over-limit settings with the
 * error background colour.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ReadingData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LiveTrimTableModel extends CommonTableModel {
    static final long serialVersionUID= 6224791100136795191L;

    private ReadingData readingData;

    public LiveTrimTableModel(ReadingData rdgData) {
        super(new String[]{"Trim", "Reading", "Setting", "Limit", "Orientation"});
	readingData= rdgData;
    }

    /**
     * The row count follows the trim count of the ReadingData most recently passed in.
     */
    public int getRowCount() {
        final int ctr= readingData.getTrimCt();
	return ctr;
    }
    
    /**
     * The column indices here are hard-coded to match the order of the five headers given to the
     * constructor.
     */
    public void setRenderers(TableColumnModel columnModel) {
        columnModel.getColumn(0).setCellRenderer(new TrimNameRenderer("The name of the Trim"));
       	columnModel.getColumn(1).setCellRenderer(new ReadingRenderer("Old Setting value"));
       	columnModel.getColumn(2).setCellRenderer(new SettingRenderer("New Setting value"));
       	columnModel.getColumn(3).setCellRenderer(new LimitRenderer("Max setting value"));
       	columnModel.getColumn(4).setCellRenderer(new TrimOrientationRenderer("Horizontal or vertical"));
    }

    /**
     * Listeners are notified only after the reference is replaced, so the redraw that follows
     * reads the new data.
     */
    public void update(ReadingData rdgData) {
	readingData= rdgData;
	fireTableDataChanged();
    }

    private class TrimNameRenderer extends Renderer.Left {
        static final long serialVersionUID= 2647740414033899180L;

	public TrimNameRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getTrimNames(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class ReadingRenderer extends Renderer.Right {
        static final long serialVersionUID= 7315734042846947711L;

	public ReadingRenderer(String tip) {
	    super(tip);
	}

	/**
	 * A read error, when present, is shown in place of the reading. Any value that is not a
	 * Double, including an error string, gets the error background.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Object reading= readingData.getTrimReadErrors(row);
	    if (reading == null) reading= readingData.getTrimReadings(row);
	    Component renderer= super.getTableCellRendererComponent(
		 table, reading, isSelected, hasFocus, row, column
	    );
	    if (!(reading instanceof Double)) setBackground(getErrorColor(getBackground()));
	    return renderer;
	}
    }

    private class SettingRenderer extends Renderer.Right {
        static final long serialVersionUID= 8580775308634129678L;

	public SettingRenderer(String tip) {
	    super(tip);
	}

	/**
	 * A set error string replaces the formatted setting. The error colour is decided by querying
	 * getTrimSetErrors again rather than by checking the displayed text, so a formatted number is
	 * never coloured.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    String setting= readingData.getTrimSetErrors(row);
	    if (setting == null) setting= formatDouble(readingData.getTrimSettings(row));
	    Component renderer= super.getTableCellRendererComponent(
		 table, setting, isSelected, hasFocus, row, column
	    );
	    if (readingData.getTrimSetErrors(row) != null) setBackground(getErrorColor(getBackground()));
	    return renderer;
	}
    }

    private class LimitRenderer extends Renderer.Right {
        static final long serialVersionUID= -194940598560305898L;

	public LimitRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Component renderer= super.getTableCellRendererComponent(
		 table, readingData.getTrimLimits(row), isSelected, hasFocus, row, column
	    );
	    // The limit cell is coloured as an error when the trim's new setting is flagged as too
	    // large.
	    if (readingData.getTrimLargeSettings(row)) setBackground(getErrorColor(getBackground()));
	    return renderer;
	}
    }

    private class TrimOrientationRenderer extends Renderer.Center {
        static final long serialVersionUID= 6680819315615847990L;

	public TrimOrientationRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getTrimOrientations(row), isSelected, hasFocus, row, column
	    );
	}
    }
}
