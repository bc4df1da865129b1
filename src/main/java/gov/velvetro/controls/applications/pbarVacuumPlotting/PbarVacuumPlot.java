package gov.velvetro.controls.applications.pbarVacuumPlotting;

import java.awt.Font;

import org.jfree.chart.axis.LogarithmicAxis;

/**
 * Logarithmic pressure axis of the vacuum bar chart: its label is drawn in the given font and it
 * starts on the given pressure range.
 */
public class PbarVacuumPlot extends LogarithmicAxis {

    private static final long serialVersionUID = 1L;

    public PbarVacuumPlot(String label, Font labelFont, double minAxisValue, double maxAxisValue) {
        super(label);
        setLabelFont(labelFont);
        // Before the first scaling both values may still be 0; the axis then keeps its default range.
        if (minAxisValue < maxAxisValue) {
            setRange(minAxisValue, maxAxisValue);
        }
    }
}
