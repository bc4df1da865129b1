/*
 * Keeps the selection on editable cells. After each settled selection change it moves to the
 * nearest editable cell at or after the selected one, never in column 0, and starts editing it. It
 * then refocuses the editor that was open when the event arrived and restores that editor's caret
 * where the text allows.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RTPTableCellSelectionListener implements ListSelectionListener {

	private JTable table;

	public RTPTableCellSelectionListener(JTable table) {
		this.table = table;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {

			int selectedCaretPosition = 0;

			int currentRow = table.getSelectedRow();

			int currentColumn = table.getSelectedColumn();

			// The editor is captured before editCellAt, so it is the editor that was open when the
			// event arrived.
			Component editor = table.getEditorComponent();

			if (editor instanceof JTextField) {
				System.out.println("hi");
				selectedCaretPosition = ((JTextField) editor).getCaretPosition();
			}

			while (currentColumn < 1) {
				currentColumn++;
			}

			// advance to the next editable cell, wrapping to column 1 of the next row
			while (!table.isCellEditable(currentRow, currentColumn)) {
				currentColumn++;
				if (currentColumn > table.getColumnCount() - 1) {
					currentColumn = 1;
					// Past the last column the search wraps to column 1 of the next row, and from
					// the last row it wraps to row 1. With four columns, an uneditable cell at row
					// 2, column 3 leads to row 3, column 1.
					currentRow = currentRow == table.getRowCount() - 1 ? 1 : currentRow + 1;
				}
			}

			final int currentRowCopy = currentRow;
			final int currentColumnCopy = currentColumn;

			// The selection change is deferred until this handler returns. It fires this listener
			// again, which then finds the cell editable at once.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					table.changeSelection(currentRowCopy, currentColumnCopy, false, false);
				}

			});

			if (table.isCellEditable(currentRow, currentColumn)) {

				if (currentColumn == table.getColumnCount() - 1) {

					table.editCellAt(currentRow, currentColumn);
					if (currentRow + 1 < table.getRowCount())
						currentRow += 1;
				} else {

					table.editCellAt(currentRow, currentColumn);

				}

				if (editor != null)
					editor.requestFocusInWindow();

				if (editor instanceof JTextField) {

					// setCaretPosition rejects positions beyond the text length, so the position
					// is checked first.
					if (selectedCaretPosition <= ((JTextField) editor).getText().length()) {
						System.out.println("bye");
						((JTextField) editor).setCaretPosition(selectedCaretPosition);
					}

				}
			}

			return;
		}
	}
}
