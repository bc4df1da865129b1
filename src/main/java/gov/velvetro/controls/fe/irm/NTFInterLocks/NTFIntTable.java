/*
 * A JTable for the interlock status grid that takes its columns from the model, sets each column's
 * width from the model's colWidth array, and gives each column its own centered
 * NTFIntCellRenderer.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

public class NTFIntTable extends JTable {

	private static final long serialVersionUID = 1L;

	public int rowSelected = 0;

	public NTFIntTable(NTFIntTableModel model) {
		super();

		setModel(model);
		init();
	}

	void init() {

		// The columns must exist before the loop below reads them, and colWidth needs an entry for
		// every model column.
		this.createDefaultColumnsFromModel();
		setGridColor(Color.white);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(true);

		NTFIntCellRenderer renderer = null;
		TableColumn column = null;

		for (int i = 0; i < getColumnCount(); i++) {
			column = getColumnModel().getColumn(i);
			column.setPreferredWidth(NTFIntTableModel.colWidth[i]);

			renderer = new NTFIntCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			column.setCellRenderer(renderer);
		}
	}

	/**
	 * Keeps the first row index reported by a selection change.
	 */
	public void valueChanged(ListSelectionEvent e) {
		rowSelected = e.getFirstIndex();
	}

}
