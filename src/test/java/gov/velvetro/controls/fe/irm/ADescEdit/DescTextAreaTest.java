package gov.velvetro.controls.fe.irm.ADescEdit;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

public class DescTextAreaTest {

	/** The whole area prints on page 0; a printer job asking for page 1 must be told it does not exist. */
	@Test
	public void printsOnePage() throws Exception {
		DescTextArea area = new DescTextArea();
		area.setText("ABC");
		BufferedImage page = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, area.print(page.createGraphics(), new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, area.print(page.createGraphics(), new PageFormat(), 1));
	}
}
