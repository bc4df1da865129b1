package gov.velvetro.controls.applications.autotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The new file name dialog of Commit Auto, run under a display (CI runs tests under Xvfb): it
 * waits for the user, and a window closed by its close button counts as Cancel.
 */
public class AutoFileTitleTest {

	@BeforeClass
	public static void initFramework() {
		ApplicationManager.init(new String[0]);
	}

	/** Shows the dialog for "p1_nominal", types "p1_new" and ends it by the given step. */
	private static String edit(final boolean closeButton) throws Exception {
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			Future<String> name = ex.submit(new Callable<String>() {
				public String call() {
					return AutoFileTitle.showDialog(null, "p1_nominal");
				}
			});
			AutoFileTitle dialog = null;
			for(int i = 0; dialog == null && i < 100; i++ ) {
				Thread.sleep(50);
				for(Window w: Window.getWindows())
					if(w instanceof AutoFileTitle && w.isShowing()) dialog = (AutoFileTitle) w;
			}
			final AutoFileTitle d = dialog;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if(d == null) return;
					find(d).setText("p1_new");
					if(closeButton) d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
					else d.getActionMap().get("OKAction").actionPerformed(null);
				}
			});
			return name.get(5, TimeUnit.SECONDS);
		}
		finally {
			ex.shutdownNow();
		}
	}

	private static JTextField find(java.awt.Container c) {
		for(java.awt.Component k: c.getComponents()) {
			if(k instanceof JTextField) return (JTextField) k;
			if(k instanceof java.awt.Container) {
				JTextField f = find((java.awt.Container) k);
				if(f != null) return f;
			}
		}
		return null;
	}

	@Test
	public void okReturnsTheEditedName() throws Exception {
		assertEquals("p1_new", edit(false));
	}

	@Test
	public void closeButtonCancels() throws Exception {
		assertNull(edit(true));
	}
}
