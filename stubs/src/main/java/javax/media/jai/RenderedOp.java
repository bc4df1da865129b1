/*
 * Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (not served by any registry).
 * The result of a JAI operation: the operation runs when the image is first asked for.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

public class RenderedOp {
	private final String operation;
	private final Callable<BufferedImage> work;
	private BufferedImage image;

	RenderedOp(String operation, Callable<BufferedImage> work) {
		this.operation = operation;
		this.work = work;
	}

	public synchronized BufferedImage getAsBufferedImage() {
		if (image == null) {
			try {
				image = work.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException("JAI operation \"" + operation + "\" failed: " + e, e);
			}
		}
		return image;
	}
}
