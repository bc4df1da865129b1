/*
 * Shows auxiliary device readings from a LogFile against their lower and upper thresholds, with
 * one row per auxiliary device. cacheData copies the names, readings and limits into parallel
 * arrays and precomputes a below-lower and an above-upper flag for each row. getValueAt serves
 * cells from those arrays, and the renderers colour cells from the same arrays, so constructing
 * the model or calling update must run cacheData first.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.LogFile;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LogAuxTableModel extends CommonTableModel {
    static final long serialVersionUID= -7213347164709673625L;

    /**
     * The arrays from auxs to upperlimits are parallel, all indexed by row; auxs sets the row
     * count while readings sets the size of the flag arrays.
     */
    private DeviceName auxs[];
    private Object[]   readings;
    private Double[]   lowerlimits;
    private Double[]   upperlimits;

    /**
     * A flag is true only when a numeric reading falls outside its limit; rows whose reading is
     * not a Double keep the default false.
     */
    private boolean[] low;
    private boolean[] high;


    public LogAuxTableModel(LogFile logFile) {
        super(new String[]{"Aux", "Reading", "Lower", "Upper"});
	cacheData(logFile);
    }

    public int getRowCount() {
        return auxs.length;
    }
    
    /**
     * Any column outside 0 to 3 trips the assertion when assertions are enabled, and otherwise
     * yields null.
     */
    public Object getValueAt(int row, int column) {
	switch (column) {
	    case 0: return auxs[row];
	    case 1: return readings[row];
	    case 2: return lowerlimits[row];
	    case 3: return upperlimits[row];
	}
	assert false;
	return null;
    }

    public void setRenderers(TableColumnModel columnModel) {
        columnModel.getColumn(0).setCellRenderer(new Renderer.Left("The name of the Auxiliary Device"));
        columnModel.getColumn(1).setCellRenderer(new ReadingRenderer("Current reading"));
        columnModel.getColumn(2).setCellRenderer(new LowerLimitRenderer("Lower threshold"));
        columnModel.getColumn(3).setCellRenderer(new UpperLimitRenderer("Upper threshold"));
    }

    public void update(LogFile logFile) {
	cacheData(logFile);
        fireTableDataChanged();
    }

    private class ReadingRenderer extends Renderer.Right {
        static final long serialVersionUID= -710512875957019916L;

	public ReadingRenderer(String tip) {
	    super(tip);
	}

	/**
	 * A String in the readings array marks a failed read, so that cell gets the error background.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Component renderer= super.getTableCellRendererComponent(
		 table, value, isSelected, hasFocus, row, column
	    );

	    if (readings[row] instanceof String) setBackground(getErrorColor(getBackground()));

	    return renderer;
	}
    }

    private class LowerLimitRenderer extends Renderer.Right {
        static final long serialVersionUID= -5118512193556802521L;

	public LowerLimitRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Component renderer= super.getTableCellRendererComponent(
		 table, value, isSelected, hasFocus, row, column
	    );

	    // The lower-limit cell is the one coloured when a reading falls below it, and likewise the
	    // upper-limit cell for high readings.
	    if (low[row]) setBackground(getWarningColor(getBackground()));

	    return renderer;
	}
    }

    private class UpperLimitRenderer extends Renderer.Right {
        static final long serialVersionUID= 2340380472641702216L;

	public UpperLimitRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Component renderer= super.getTableCellRendererComponent(
		 table, value, isSelected, hasFocus, row, column
	    );

	    if (high[row]) setBackground(getWarningColor(getBackground()));

	    return renderer;
	}
    }

    private void cacheData(LogFile logFile) {
	this.auxs        = logFile.getAuxNames();
	this.readings    = logFile.getAuxReadings();
	this.lowerlimits = removeInfinity(toDoubles(logFile.getAuxLowerLimits()));
	this.upperlimits = removeInfinity(toDoubles(logFile.getAuxUpperLimits()));

	this.low         = new boolean[readings.length];
	this.high        = new boolean[readings.length];

	// Only Double readings are compared, so a String error leaves both flags false and is flagged
	// by ReadingRenderer instead.
	for (int i= 0; i < readings.length; i++) {
	    if (readings[i] instanceof Double) {
		final double reading= (Double)readings[i];

		low[i]= (reading < lowerlimits[i]);
		high[i]= (reading > upperlimits[i]);
	    }
	}
    }
}
