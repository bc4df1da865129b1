/*
 * Draws a quadratic curve through DOMSVGGraphics2D and checks the d attribute of the first path
 * element in its DOM document.
 */
package gov.velvetro.controls.tools.svgtools;

import static org.junit.Assert.assertEquals;

import java.awt.BasicStroke;
import java.awt.geom.QuadCurve2D;
import java.util.Locale;

import javax.swing.JPanel;

import org.junit.Test;
import org.w3c.dom.Element;

public class DOMSVGGraphics2DTest {

	/** In a component group, a stroke change and a quadratic curve give a plain SVG path. */
	@Test
	public void quadraticPathInComponentGroup() {
		Locale old = Locale.getDefault();
		// Germany's default locale writes a decimal comma, so the expected dots show that
		// coordinates are formatted regardless of the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			DOMSVGGraphics2D g = new DOMSVGGraphics2D();
			g.newRoot(new JPanel(), null);
			g.newGroup("a");
			g.setStroke(new BasicStroke(2));
			g.draw(new QuadCurve2D.Double(0, 0, 5, 10.5, 20, 0));
			Element path = (Element) g.getDocument().getElementsByTagName("path").item(0);
			assertEquals("M0.00000 0.00000 Q5.00000 10.50000 20.00000 0.00000 ", path.getAttribute("d"));
		} finally {
			Locale.setDefault(old);
		}
	}
}
