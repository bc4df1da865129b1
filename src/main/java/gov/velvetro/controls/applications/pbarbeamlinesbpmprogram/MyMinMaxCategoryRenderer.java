package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.renderer.category.MinMaxCategoryRenderer;

/**
 * Draws the -RMS and +RMS values of each BPM, put on the plot beside the positions, as the lower
 * and upper marks of a min/max renderer joined by a thin line, so each BPM shows its RMS band.
 */
public class MyMinMaxCategoryRenderer extends MinMaxCategoryRenderer {

    private static final long serialVersionUID = 1L;

    public MyMinMaxCategoryRenderer() {
        super();
        setDrawLines(false);
        setGroupPaint(Color.MAGENTA);
        setGroupStroke(new BasicStroke(1.0f));
    }
}
