package gov.velvetro.controls.framework.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * Window settings kept by GUIPersistencyManager in its property file (named by frame.property.file).
 * A java.awt.Window cannot be made without a display, so the tests are skipped when headless
 * (run them under Xvfb: DISPLAY=:1).
 */
public class GUIPersistencyManagerTest {

	private static final File FILE;

	/** The manager reads its file once, when first used: this one holds settings of FirstFrame. */
	static {
		try {
			FILE = File.createTempFile("ControlsFrames", ".properties");
			FILE.deleteOnExit();
			Properties p = new Properties();
			String key = FirstFrame.class.getName();
			p.setProperty(key + ".width", "420");
			p.setProperty(key + ".height", "310");
			p.setProperty(key + ".x", "60");
			p.setProperty(key + ".y", "70");
			p.setProperty(key + ".layout", "split");
			try (OutputStream out = new FileOutputStream(FILE)) {
				p.store(out, null);
			}
			System.setProperty("frame.property.file", FILE.getPath());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static class FirstFrame extends Frame {
	}

	static class SecondFrame extends Frame {
	}

	/** Settings found in the file at start are put back on a frame of that class. */
	@Test
	public void restoresWhatTheFileHolds() {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Frame f = new FirstFrame();
		try {
			GUIPersistencyManager.restore(f);
			assertEquals(new Dimension(420, 310), f.getSize());
			assertEquals(new Point(60, 70), f.getLocation());
			assertEquals("split", GUIPersistencyManager.restoreParameter(f, "layout"));
		} finally {
			f.dispose();
		}
	}

	/** A frame's size and place are saved, written to the file, and given to the next frame of its class. */
	@Test
	public void savesToTheFileAndRestores() throws IOException {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Frame f = new SecondFrame();
		Frame g = new SecondFrame();
		try {
			f.setBounds(100, 120, 500, 400);
			GUIPersistencyManager.save(f);
			GUIPersistencyManager.saveAll();

			Properties p = new Properties();
			try (InputStream in = new FileInputStream(FILE)) {
				p.load(in);
			}
			String key = SecondFrame.class.getName();
			assertEquals("500", p.getProperty(key + ".width"));
			assertEquals("120", p.getProperty(key + ".y"));
			assertEquals("420", p.getProperty(FirstFrame.class.getName() + ".width"));

			g.setBounds(0, 0, 200, 100);
			GUIPersistencyManager.restore(g);
			assertEquals(f.getBounds(), g.getBounds());
		} finally {
			f.dispose();
			g.dispose();
		}
	}

	/** A place off the screen is not taken: the frame is put at the default place instead. */
	@Test
	public void offScreenPlaceFallsBackToDefault() {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Frame f = new SecondFrame();
		try {
			f.setBounds(-5000, 100, 300, 200);
			GUIPersistencyManager.saveLocation(f);
			f.setLocation(0, 0);
			GUIPersistencyManager.restoreLocation(f);
			assertEquals(GUIPersistencyManager.getDefaultLocation(f), f.getLocation());
		} finally {
			f.dispose();
		}
	}
}
