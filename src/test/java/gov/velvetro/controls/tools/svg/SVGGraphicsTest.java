package gov.velvetro.controls.tools.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGGraphicsTest {

	/** Images go to the map under prefix$n.png and the SVG refers to that name; tool tips become titles. */
	@Test
	public void imagesAndToolTips() {
		HashMap images = new HashMap();
		SVGGraphics g = new SVGGraphics(null, "PngFile", images);
		g.setToolTip("tip");
		g.fillRect(0, 0, 10, 10);
		g.setToolTip(null);
		g.drawImage(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), 0, 0, null);
		Document doc = g.getDocument();
		assertEquals(1, images.size());
		assertTrue(images.get("PngFile$0.png") instanceof BufferedImage);
		Element image = (Element) doc.getElementsByTagName("image").item(0);
		assertEquals("PngFile$0.png", image.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
		Element rect = (Element) doc.getElementsByTagName("rect").item(0);
		assertEquals("tip", rect.getElementsByTagName("title").item(0).getTextContent());
		assertEquals(1, doc.getElementsByTagName("title").getLength());
	}

	/** Clipping is off until enabled, and copies keep the setting. */
	@Test
	public void clippingSwitch() {
		SVGGraphics g = new SVGGraphics(null, "p", new HashMap());
		assertTrue(!g.isClippingEnabled());
		g.clip(new java.awt.Rectangle(0, 0, 5, 5));
		assertNull(g.getClip());
		g.setClippingEnabled(true);
		assertTrue(((SVGGraphics) g.create()).isClippingEnabled());
	}

	/** Keywords (any case), #rgb, #rrggbb and rgb() parse; anything else gives null. */
	@Test
	public void parsesColors() {
		assertEquals(new Color(34, 139, 34), SVGColor.parseColor("ForestGreen"));
		assertEquals(Color.red, SVGColor.parseColor("#f00"));
		assertEquals(new Color(0x12, 0x34, 0x56), SVGColor.parseColor("#123456"));
		assertEquals(new Color(0, 128, 255), SVGColor.parseColor("rgb(0, 50%, 255)"));
		assertNull(SVGColor.parseColor("notacolor"));
	}
}
