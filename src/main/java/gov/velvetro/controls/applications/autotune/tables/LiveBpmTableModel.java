/*
 * Shows live beam position monitor (BPM) data in a Swing table, with one row per BPM. The row
 * count comes from the current ReadingData. Each column has its own inner renderer, and each
 * renderer ignores the cell value it is passed. Instead it reads the row's fields straight from
 * the shared readingData field, which update swaps out before telling listeners to refresh.
 * Renderers colour cells as warnings or errors from flags in ReadingData. The optional "OoS"
 * column shifts every later column index by one, so the header list and setRenderers must stay in
 * the same order.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ReadingData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Each renderer reads this model's readingData field by row index, so a swap through update is
 * seen on the next repaint.
 */
public class LiveBpmTableModel extends CommonTableModel {
    static final long serialVersionUID= 6796677166782683144L;

    /**
     * Replaced as a whole on each update and never edited in place; every row index is taken to be
     * below getBpmCt() of this object.
     */
    private ReadingData readingData;
    /**
     * Fixed at construction; it chooses both the header set and whether setRenderers installs the
     * out-of-service renderer.
     */
    private boolean allowOoS;

    /**
     * The two header arrays differ only in the "OoS" entry at index 1, giving 12 columns when
     * allowOoS is true and 11 otherwise.
     */
    public LiveBpmTableModel(ReadingData rdgData, boolean allowOoS) {
        super(allowOoS
	     ? new String[] {
		 "BPM",
		 "OoS",
		 "Reading",
		 "Nominal",
		 "Tolerance",
		 "Inner Tol.",
		 "Limit",
		 "Conv. Coeff.",
		 "Orientation",
		 "Intensity",
		 "Reading",
		 "Min Inten."
	     }
	     : new String[] {
		 "BPM",
		 "Reading",
		 "Nominal",
		 "Tolerance",
		 "Inner Tol.",
		 "Limit",
		 "Conv. Coeff.",
		 "Orientation",
		 "Intensity",
		 "Reading",
		 "Min Inten."
	     }
	);

	readingData= rdgData;
	this.allowOoS= allowOoS;
    }

    /**
     * The row count follows the BPM count of whichever ReadingData was installed most recently.
     */
    public int getRowCount() {
        int ctr= readingData.getBpmCt();
	return ctr;
    }
    
    /**
     * The running index j keeps renderers aligned with the headers. With allowOoS off, the reading
     * renderer lands on column 1; with it on, the OoS renderer takes column 1 and the reading
     * renderer moves to column 2. Adding or removing a column means editing both the header arrays
     * and this sequence.
     */
    public void setRenderers(TableColumnModel columnModel) {
	int j= 0;
        columnModel.getColumn(j++).setCellRenderer(new BpmNameRenderer("The name of the BPM"));
	if (allowOoS) columnModel.getColumn(j++).setCellRenderer(new BpmOoSRenderer("Device Out of Service"));
        columnModel.getColumn(j++).setCellRenderer(new BpmReadingRenderer("Position reading"));
       	columnModel.getColumn(j++).setCellRenderer(new BpmNominalRenderer("The ideal position"));
        columnModel.getColumn(j++).setCellRenderer(new BpmToleranceRenderer("Permitted drift"));
       	columnModel.getColumn(j++).setCellRenderer(new BpmInnerTolRenderer("Permitted drift (inner)"));
       	columnModel.getColumn(j++).setCellRenderer(new BpmLimitRenderer("Max distance to move beam"));
       	columnModel.getColumn(j++).setCellRenderer(new BpmConvergenceRenderer("Convergence coefficient"));
       	columnModel.getColumn(j++).setCellRenderer(new BpmOrientationRenderer("Horizontal or vertical"));
       	columnModel.getColumn(j++).setCellRenderer(new IntensityNameRenderer("Intensity device"));
       	columnModel.getColumn(j++).setCellRenderer(new IntensityReadingRenderer("Intensity reading"));
       	columnModel.getColumn(j++).setCellRenderer(new IntensityLimitRenderer("Minimum intensity for tuning"));
    }

    /**
     * Swapping the reference and then firing a data-changed event makes the table re-read the row
     * count and repaint every cell from the new data.
     */
    public void update(ReadingData rdgData) {
	readingData= rdgData;
	fireTableDataChanged();
    }

    private class BpmNameRenderer extends Renderer.Left {
        static final long serialVersionUID= -9028300100593446489L;

	public BpmNameRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getBpmNames(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class BpmOoSRenderer extends Renderer.Center {
        static final long serialVersionUID= -9028300100593446489L;

	public BpmOoSRenderer(String tip) {
	    super(tip);
	}

	/**
	 * An out-of-service BPM shows "Out" on a warning background, and an in-service one shows a
	 * blank cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    final boolean outOfService= readingData.getBpmOoSs(row);
	    Component renderer= super.getTableCellRendererComponent(
		table, outOfService ? "Out" : "", isSelected, hasFocus, row, column
	    );
	    if (outOfService) setBackground(getWarningColor(getBackground()));
	    return renderer;
	}
    }

    private class BpmReadingRenderer extends Renderer.Right {
        static final long serialVersionUID= -346053739171252363L;

	public BpmReadingRenderer(String tip) {
	    super(tip);
	}

	/**
	 * Error text, when there is any, is shown instead of the numeric reading. Any value that is
	 * not a Double gets the error colour, and a valid reading whose paired intensity is too low
	 * gets the warning colour. Because of the else, the error colour wins over the warning colour.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Object reading= readingData.getBpmErrors(row);
	    if (reading == null) reading= readingData.getBpmReadings(row);
	    Component renderer= super.getTableCellRendererComponent(
		table, reading, isSelected, hasFocus, row, column
	    );
	    if (!(reading instanceof Double)) {
	        setBackground(getErrorColor(getBackground()));
	    } else if (readingData.getIntensityLow(row)) {
	        setBackground(getWarningColor(getBackground()));
	    }
	    return renderer;
	}
    }

    private class BpmNominalRenderer extends Renderer.Right {
        static final long serialVersionUID= -9070201695636996908L;

	public BpmNominalRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Component renderer= super.getTableCellRendererComponent(
		 table, readingData.getBpmNominals(row), isSelected, hasFocus, row, column
	    );
	    // The out-of-tolerance warning is suppressed while intensity is low, so a drift flag is
	    // not shown for a row whose reading is too weak to tune on.
	    if (!readingData.getIntensityLow(row) && readingData.getBpmOutOfTolerances(row)) {
		setBackground(getWarningColor(getBackground()));
	    }
	    return renderer;
	}
    }

    private class BpmToleranceRenderer extends Renderer.Right {
        static final long serialVersionUID= 2917213211671269057L;

	public BpmToleranceRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getBpmTolerances(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class BpmInnerTolRenderer extends Renderer.Right {
        static final long serialVersionUID= 2917213211671269057L;

	public BpmInnerTolRenderer(String tip) {
	    super(tip);
	}

	/**
	 * The cell is left blank when getBpmInnerTols returns the same value as getBpmTolerances
	 * (compared with ==), so only an inner tolerance that differs is displayed.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, (readingData.getBpmInnerTols(row) == readingData.getBpmTolerances(row))
			? ""
			: readingData.getBpmInnerTols(row),
		 isSelected, hasFocus,
		 row, column
	    );
	}
    }

    private class BpmLimitRenderer extends Renderer.Right {
        static final long serialVersionUID= -5491953775778472739L;

	public BpmLimitRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Component renderer= super.getTableCellRendererComponent(
		 table, readingData.getBpmLimits(row), isSelected, hasFocus, row, column
	    );
	    // A large-delta flag gets the error colour on the limit cell, but only when intensity is
	    // not low, just as the nominal column does.
	    if (!readingData.getIntensityLow(row) && readingData.getBpmLargeDeltas(row)) {
		setBackground(getErrorColor(getBackground()));
	    }
	    return renderer;
	}
    }

    private class BpmConvergenceRenderer extends Renderer.Right {
        static final long serialVersionUID= -5436868608944273404L;

	public BpmConvergenceRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getBpmConvergences(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class BpmOrientationRenderer extends Renderer.Center {
        static final long serialVersionUID= 6521718824711453037L;

	public BpmOrientationRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getBpmOrientations(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class IntensityNameRenderer extends Renderer.Left {
        static final long serialVersionUID= 1555085764675212334L;

	public IntensityNameRenderer(String tip) {
	    super(tip);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return super.getTableCellRendererComponent(
		 table, readingData.getIntensityNames(row), isSelected, hasFocus, row, column
	    );
	}
    }

    private class IntensityReadingRenderer extends Renderer.Right {
        static final long serialVersionUID= 5140108750888356811L;

	public IntensityReadingRenderer(String tip) {
	    super(tip);
	}

	/**
	 * A row with no intensity device renders an empty cell with no colouring. Otherwise the same
	 * precedence as the BPM reading applies: error text first, then the numeric reading, error
	 * colour for anything that is not a Double, and warning colour for low intensity.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    if (readingData.getIntensityNames(row) == null) {
	        return super.getTableCellRendererComponent(
	   	    table, null, isSelected, hasFocus, row, column
		);
	    }
	    Object reading= readingData.getIntensityErrors(row);
	    if (reading == null) reading= readingData.getIntensityReadings(row);
	    Component renderer= super.getTableCellRendererComponent(
		table, reading, isSelected, hasFocus, row, column
	    );
	    if (!(reading instanceof Double)) {
	        setBackground(getErrorColor(getBackground()));
	    } else if (readingData.getIntensityLow(row)) {
	        setBackground(getWarningColor(getBackground()));
	    }
	    return renderer;
	}
    }

    private class IntensityLimitRenderer extends Renderer.Right {
        static final long serialVersionUID= 2118469194556918869L;

	public IntensityLimitRenderer(String tip) {
	    super(tip);
	}

	/**
	 * The limit is hidden for rows without an intensity device, matching the intensity reading
	 * column.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return (readingData.getIntensityNames(row) == null)
	       ? super.getTableCellRendererComponent(
		     table, null, isSelected, hasFocus, row, column
	         )
	       : super.getTableCellRendererComponent(
		     table, readingData.getIntensityLimits(row), isSelected, hasFocus, row, column
	         )
	    ;
	}
    }
}
