package gov.velvetro.controls.applications.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AboutFrameTest {

	/** A frame built with its text file shows at once, at its width and height, not collapsed. */
	@Test
	public void frameBuiltWithAFileShowsAtItsSize() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File about = File.createTempFile("about", ".txt");
		about.deleteOnExit();
		Files.write(about.toPath(), "About this program".getBytes());
		AboutFrame frame = new AboutFrame(null, about.getPath(), "About", null);
		try {
			assertEquals(true, frame.isVisible());
			assertEquals(new Dimension(450, 400), frame.getSize());
		} finally {
			frame.dispose();
		}
	}
}
