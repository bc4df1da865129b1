package gov.velvetro.controls.tools.plot;

import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.Test;

public class RandomTraceTest {

	/** With both x clips on, a point left of the plot must not hide the points inside it. */
	@Test
	public void clippedRedrawKeepsVisiblePoints() {
		BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
		RandomTrace trace = new RandomTrace();
		trace.rescale(image, 5);
		trace.setClipLeft(true);
		trace.setClipRight(true);
		// x 0.5 lies at column 5 + 0.5 * 89; y 2 is above the plot, so its mark sits on the top edge.
		trace.queuePoints(this, new double[] {-0.5, 0.5, 0.5, 2.0});
		trace.getPoints(new ArrayList<Trace.Interval>());
		trace.drawAllPoints();
		assertNotEquals(0, image.getRGB(49, 1));
	}
}
