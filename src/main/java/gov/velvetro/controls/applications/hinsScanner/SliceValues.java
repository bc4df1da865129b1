package gov.velvetro.controls.applications.hinsScanner;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Frame with one table of slice results per scanner: column 0 is the slice number, columns
 * 3j+1, 3j+2, 3j+3 the amplitude, center and rms of wire j.
 */
public class SliceValues extends JFrame
{
    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Slice",
	    "Amp 1", "Cnt 1", "Rms 1", "Amp 2", "Cnt 2", "Rms 2", "Amp 3", "Cnt 3", "Rms 3" };

    private final DefaultTableModel[] models;

    public SliceValues(int noScanners)
    {
	super("Slice Values");
	models = new DefaultTableModel[noScanners];
	JTabbedPane tabs = new JTabbedPane();
	for (int i = 0; i < noScanners; i++) {
	    models[i] = new DefaultTableModel(COLUMNS, 0);
	    tabs.addTab("Scanner " + (i + 1), new JScrollPane(new JTable(models[i])));
	}
	getContentPane().add(tabs, BorderLayout.CENTER);
	setSize(700, 400);
	setVisible(true);
    }

    /**
     * Sets one cell of a scanner's table, adding rows (numbered by slice) as needed.
     */
    public void setValueAt(int scanner, Object value, int row, int column)
    {
	DefaultTableModel m = models[scanner];
	while (m.getRowCount() <= row) {
	    m.addRow(new Object[] { Integer.valueOf(m.getRowCount()) });
	}
	m.setValueAt(value, row, column);
    }

    /** Closes the table window. */
    public void close()
    {
	dispose();
    }
}
