/*
 * Sets up a JTable over the beam enable model with fixed per-column widths, no auto-resize, single
 * cell selection and a centered BeamEnableCellRenderer on each column.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

public class  BeamEnableTable extends JTable {
	private static final long serialVersionUID = 1L;
	BeamEnableTableModel model;
	Font boldFont;
	Font plainFont;
	Font italicFont;
	BeamEnableLog frame;
	int colWidth [] = null;
	int frameWidth = 0;
	public int rowSelected = 0;
		
	public BeamEnableTable( BeamEnableLog f, BeamEnableTableModel tm) {
		super();
		setModel(tm);
		init();
	}

	/**
	 * Columns are rebuilt from the model first so that the column model has one TableColumn per
	 * model column; colWidth is indexed by the same number and needs at least getColumnCount
	 * entries.
	 */
	void init() {
		
		createDefaultColumnsFromModel();
		setGridColor( Color.white );
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(true);
		BeamEnableCellRenderer ren = null;

		for( int i = 0; i < getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth( BeamEnableTableModel.colWidth[i]);
			ren = new BeamEnableCellRenderer();
			ren.setHorizontalAlignment(SwingConstants.CENTER);
			column.setCellRenderer(ren );				
		}
	}

	/**
	 * Stores the first index of the changed selection range, which is not always the row now
	 * selected.
	 */
	public void valueChanged(ListSelectionEvent event) {
		
		rowSelected = event.getFirstIndex();

	}

	
}
