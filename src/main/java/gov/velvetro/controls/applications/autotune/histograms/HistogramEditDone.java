/*
 * Callback interface with one method, called to report that an edit has finished.
 */
package gov.velvetro.controls.applications.autotune.histograms;

public interface HistogramEditDone {

	public void editDone();
}
