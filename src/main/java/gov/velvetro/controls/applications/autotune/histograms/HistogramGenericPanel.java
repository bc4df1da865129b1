/*
 * Base type for plot editors, whose getProperties result becomes a plot's stored settings.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import javax.swing.JComponent;

abstract public class HistogramGenericPanel extends JComponent {
    public abstract HistogramProperties getProperties();
}
