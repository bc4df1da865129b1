/*
 * Callbacks a data source uses to queue clears, resets and points; Ch13Data passes point arrays as
 * interleaved x, y pairs.
 */
package gov.velvetro.controls.tools.plot;

import java.util.EventListener;

public interface DataListener extends EventListener {
	void queueClear(final Object source);
	void queueReset(final Object source);
	void queuePoints(final Object source, final double px, final double py);
	void queuePoints(final Object source, final double[] points);
}
