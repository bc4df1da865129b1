package gov.velvetro.controls.applications.SDAViewer;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class SDADataTreeTableModelTest {

	/**
	 * A computed column that takes a physical column's value (phColumn) shows that value, and the
	 * physical column keeps showing it too.
	 */
	@Test
	public void computedColumnCopiesAPhysicalValue() throws Exception {
		SDADataTreeTableModel model = new SDADataTreeTableModel(new SAXBuilder().build(new StringReader("<table>"
				+ "<column number='2' ci='3' fa='5' sa='1'/><column number='3' title='copy'>phColumn(2)</column>"
				+ "<row name='Z:OACT01'><reading><colval n='2'>5.0</colval></reading></row></table>")));
		Element row = (Element) model.getChild(model.getRoot(), 0);
		assertEquals("5.0", ((Element) model.getValueAt(row, 3)).getText());
		assertEquals("5.0", ((Element) model.getValueAt(row, 2)).getText());
	}
}
