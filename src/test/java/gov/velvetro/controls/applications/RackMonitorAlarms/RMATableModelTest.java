/*
 * Tests RMATableModel's background appending of alarm rows. Each test calls addRows, waits up to
 * ten seconds for a property change whose new value is 100, then flushes the Swing event queue
 * before reading the table. One test checks trimming to the row limit; the other checks where the
 * insert event says the rows went.
 */
package gov.velvetro.controls.applications.RackMonitorAlarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.event.TableModelEvent;

import org.junit.Test;

public class RMATableModelTest {

	/** Alarm rows are appended in the background and the oldest are dropped beyond the row limit. */
	@Test
	public void keepsTheNewestRowsUpToTheLimit() throws Exception {
		RMATableModel model = new RMATableModel();
		model.setColumnCount(10);
		// Five rows against a limit of three: the rows holding 0 and 1 in column 1 are dropped,
		// leaving 2, 3 and 4.
		model.setMaxRowCount(3);
		final CountDownLatch finished = new CountDownLatch(1);
		model.addPropertyChangeListener(e -> {
			if (Integer.valueOf(100).equals(e.getNewValue()))
				finished.countDown();
		});
		Object[][] rows = new Object[5][10];
		for (int i = 0; i < rows.length; i++)
			rows[i][1] = i;
		model.addRows(rows);
		assertTrue(finished.await(10, TimeUnit.SECONDS));
		// Waiting on an empty task lets every update already queued on the event thread run first.
		EventQueue.invokeAndWait(() -> { });
		assertEquals(3, model.getRowCount());
		assertEquals(2, model.getValueAt(0, 1));
		assertEquals(4, model.getValueAt(2, 1));
	}

	/** Rows added to a model that already holds rows are reported where they were appended. */
	@Test
	public void reportsAppendedRowsAtTheEnd() throws Exception {
		RMATableModel model = new RMATableModel();
		model.setColumnCount(10);
		model.addRow(new Object[10]);
		model.addRow(new Object[10]);
		final List<Integer> firstInsertedRows = new ArrayList<Integer>();
		// Added after the two addRow calls, so only the insert from addRows is recorded, expected
		// at index 2.
		model.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.INSERT)
				firstInsertedRows.add(e.getFirstRow());
		});
		final CountDownLatch finished = new CountDownLatch(1);
		model.addPropertyChangeListener(e -> {
			if (Integer.valueOf(100).equals(e.getNewValue()))
				finished.countDown();
		});
		model.addRows(new Object[][] { new Object[10] });
		assertTrue(finished.await(10, TimeUnit.SECONDS));
		EventQueue.invokeAndWait(() -> { });
		assertEquals(3, model.getRowCount());
		assertEquals(Integer.valueOf(2), firstInsertedRows.get(0));
	}
}
