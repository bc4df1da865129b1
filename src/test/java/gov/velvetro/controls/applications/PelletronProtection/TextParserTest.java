package gov.velvetro.controls.applications.PelletronProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

	/**
	 * A component named "Nested <file>" brings that file's display in under its own id, for the
	 * tab that opens on it; written out again, the drawing holds only its own components.
	 */
	@Test
	public void readsNestedDisplayUnderItsComponent() throws Exception {
		File child = folder.newFile("child");
		TextParser.writeFile(child.getPath(), "Type: Rectangle\nName: inner\nWidth: 5\n");
		String nested = "Nested " + child.getPath();
		HashMap map = TextParser.parse("", "Type: Rectangle\nName: " + nested + "\n");
		assertEquals(5, ((RectangleComponent) map.get("." + nested + ".inner")).width);
		assertFalse(TextParser.display(map).contains("Name: inner"));
	}
}
