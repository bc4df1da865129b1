/*
 * Builds the pane for a privileges record with a user node set and reads its table's third row
 * before and after reset(null): the label stays and the value becomes empty.
 */
package gov.velvetro.controls.daq.security;

import static org.junit.Assert.assertEquals;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

import gov.velvetro.controls.daq.acquire.Privileges;

public class PrivilegesTablePaneTest {

	private static JTable table(PrivilegesTablePane pane) {
		// The table is the view of the scroll pane that is the pane's first child.
		return (JTable) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
	}

	/** A pane built for a record labels its rows, and clearing it drops the record's values. */
	@Test
	public void labelsShownAndClearedValuesGone() {
		Privileges p = new Privileges();
		p.setUserNode("NODE1");
		PrivilegesTablePane pane = new PrivilegesTablePane(p);
		assertEquals("User Node", table(pane).getValueAt(2, 0));
		assertEquals("NODE1", table(pane).getValueAt(2, 1));
		pane.reset(null);
		assertEquals("User Node", table(pane).getValueAt(2, 0));
		assertEquals("", table(pane).getValueAt(2, 1));
	}
}
