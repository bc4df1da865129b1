/*
 * Contract for grid plots, which can be cleared, restored and asked for their settings when the
 * main panel saves.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.util.Properties;

public interface HistogramPanel {
	void clear();
	void restore();
	Properties getProperties();
}
