package gov.velvetro.controls.tools.JDomPlus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class AttributeComparatorTest {

	/** A row without the name attribute sorts beside named rows instead of failing the sort. */
	@Test
	public void sortsWhenAnElementLacksTheAttribute() {
		List<Element> rows = new ArrayList<Element>();
		rows.add(new Element("row"));
		rows.add(new Element("row").setAttribute("name", "b"));
		Collections.sort(rows, new AttributeComparator("name"));
		assertEquals(2, rows.size());
		assertEquals("b", rows.get(1).getAttributeValue("name"));
	}
}
