package gov.velvetro.controls.applications.PelletronProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashMap;

import org.junit.Test;

public class TextParserTest {

	/**
	 * A display text, as PelletronProtection reads it from its file or database, becomes its
	 * components keyed by prefix and name; written out with display and read again it gives the
	 * same component.
	 */
	@Test
	public void parsesAndWritesBackDisplay() {
		String text = "Type: Rectangle\nName: tank\nXstart: 10\nYstart: 20\nWidth: 30\nHeight: 40\n"
				+ "IsFilled: true\nColor: red\nTip: Tank: pressure\n";
		HashMap map = TextParser.parse("", text);
		RectangleComponent tank = (RectangleComponent) map.get(".tank");
		assertEquals(10, tank.xStart);
		assertEquals(20, tank.yStart);
		assertEquals(30, tank.width);
		assertEquals(40, tank.height);
		assertTrue(tank.isFilled);
		assertEquals(Color.red, tank.color);
		assertEquals("Tank: pressure", tank.tip);

		String written = TextParser.display(map);
		RectangleComponent again = (RectangleComponent) TextParser.parse("p", written).get("p.tank");
		assertEquals(40, again.height);
		assertEquals(Color.red, again.color);
		assertEquals("Tank: pressure", again.tip);
	}
}
