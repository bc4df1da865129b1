/*
 * Checks on a real display that EventPanel.reload, run on the event thread after the panel has
 * been shown in a packed frame, leaves the panel's first child with a nonzero width and height.
 * The test is skipped when there is no display, and the frame is disposed even when the assertion
 * fails.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventPanelTest {

	/**
	 * An empty timeline shown in a frame and then reloaded: the new scroll pane is laid out, not
	 * left at zero size.
	 */
	@Test
	public void reloadLaysOutTheNewPane() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		final TimelineDisplay timeline = new TimelineDisplay(new Vector<Object>(), new Vector<Object>(), new Vector<Object>(),
			new Vector<Object>(), new Vector<Object>(), new Vector<Object>());
		int[] view = {2, 2, 2, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 12, 16, 16};
		final EventPanel panel = new EventPanel(timeline, new ComputeThread(null), view, null, null);
		final JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.getContentPane().add(panel);
				frame.pack();
				frame.setVisible(true);
			});
			// This is a separate invokeAndWait after the one that packs and shows the frame, so
			// the reload happens on a panel that has already been laid out once.
			SwingUtilities.invokeAndWait(() -> panel.reload(timeline));
			final Component[] pane = new Component[1];
			// A lambda can only capture effectively final locals, so the component read on the
			// event thread is handed back through a one-element array.
			SwingUtilities.invokeAndWait(() -> pane[0] = panel.getComponent(0));
			assertTrue(pane[0].getWidth() > 0 && pane[0].getHeight() > 0);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
