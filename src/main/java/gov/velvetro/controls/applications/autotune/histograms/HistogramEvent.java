/*
 * Carries a batch of histogram points and a file id from a HistogramData source to listeners; the
 * points array is stored and returned as given, with no copy.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.util.EventObject;

@SuppressWarnings("serial")
public class HistogramEvent extends EventObject {
    static final long serialVersionUID = 6394149751764367331L;

    private final HistogramPoint[] points;
    private final int fileId;

    public HistogramEvent(final HistogramData source, final HistogramPoint[] points, final int fileId) {
        super(source);
        this.points = points;
        this.fileId = fileId;
    }
    
    public HistogramPoint[] getPoints() { return points; }
    public int getFIleId() { return fileId; }
}
