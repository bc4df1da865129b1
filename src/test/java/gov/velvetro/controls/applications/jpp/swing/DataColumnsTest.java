package gov.velvetro.controls.applications.jpp.swing;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.acquire.Status;

import javax.swing.SwingConstants;

import org.junit.Test;

public class DataColumnsTest {

	/** The model's column names fall on the columns of the matching class. */
	@Test
	public void modelColumnsMatchTheLayout() {
		assertEquals(Boolean.class, DataColumns.COL_CLASS[DataColumns.COL_CHB]);
		assertEquals("NAME", DataColumns.COL_NAMES[DataColumns.COL_DEVICE]);
		assertEquals(Control.class, DataColumns.COL_CLASS[DataColumns.COL_CTRL]);
		assertEquals(Status.class, DataColumns.COL_CLASS[DataColumns.COL_STAT]);
		assertEquals(Boolean.class, DataColumns.COL_CLASS[DataColumns.COL_ABP]);
		assertEquals("A/D", DataColumns.COL_NAMES[DataColumns.COL_READ]);
		assertEquals("SET", DataColumns.COL_NAMES[DataColumns.COL_DAS]);
		assertEquals("UNITS", DataColumns.COL_NAMES[DataColumns.COL_UNIT]);
	}

	/** Numbers are right aligned, flags centered and text left aligned. */
	@Test
	public void alignment() {
		assertEquals(SwingConstants.RIGHT, AbstractCellRenderer.getAlignment(Number.class));
		assertEquals(SwingConstants.RIGHT, AbstractCellRenderer.getAlignment(Double.class));
		assertEquals(SwingConstants.CENTER, AbstractCellRenderer.getAlignment(Boolean.class));
		assertEquals(SwingConstants.LEFT, AbstractCellRenderer.getAlignment(String.class));
	}
}
