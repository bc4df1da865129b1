/*
 * Callbacks for clearing histogram points, adding them and deleting them, each receiving a
 * HistogramEvent.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.util.EventListener;

public interface HistogramListener extends EventListener {

	void histogramClear(HistogramEvent ev);

	void histogramAddPoints(HistogramEvent ev);

	void histogramDeletePoints(HistogramEvent ev);
}
