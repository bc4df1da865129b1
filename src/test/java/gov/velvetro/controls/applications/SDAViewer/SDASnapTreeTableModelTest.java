package gov.velvetro.controls.applications.SDAViewer;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class SDASnapTreeTableModelTest {

	/**
	 * The SDA tree as the snapshot servlet sends it: old cases are hidden until switched on, and a
	 * snapshot takes its file, case and set addresses from the elements above it.
	 */
	@Test
	public void hidesOldCasesAndInheritsAddresses() throws Exception {
		Document doc = new SAXBuilder().build(new StringReader("<sda><file fa='5' fi='2'>"
				+ "<case ca='7' case_name='HEP'><set ci='3' sa='11'><snap/></set></case>"
				+ "<case ca='8' case_name='Old' old='true'/></file></sda>"));
		SDASnapTreeTableModel model = new SDASnapTreeTableModel(doc);
		Element file = ((Element) model.getRoot()).getChild("file");
		assertEquals(1, model.getChildCount(file));

		Element snap = file.getChild("case").getChild("set").getChild("snap");
		assertEquals(5, SDASnapTreeTableModel.getFA(snap));
		assertEquals(2, SDASnapTreeTableModel.getFI(snap));
		assertEquals(7, SDASnapTreeTableModel.getCA(snap));
		assertEquals(3, SDASnapTreeTableModel.getCI(snap));
		assertEquals(11, SDASnapTreeTableModel.getSA(snap));
		assertEquals("HEP", SDASnapTreeTableModel.getCaseName(snap));

		model.switchSkipOld();
		assertEquals(2, model.getChildCount(((Element) model.getRoot()).getChild("file")));
	}
}
