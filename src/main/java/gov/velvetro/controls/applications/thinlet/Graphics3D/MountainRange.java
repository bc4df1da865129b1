/*
 * Draws a set of numeric traces as a 3D mountain range: each trace becomes a row of filled,
 * outlined strips, and the rows step back along an angled depth axis. The data setters (setPoints,
 * setTimeCounts, clear, setNumberOfTraces) only mark the cached scaling stale through recounted.
 * The next paint calls recount, which rebuilds the value ranges and per-axis scales before
 * paintTable projects every sample to the screen. Changing the angle or the isometric mode
 * recounts and repaints at once. Explicit value extrema from setYExtrema hold only until the next
 * recount.
 */
package gov.velvetro.controls.applications.thinlet.Graphics3D;

/**
 * Panel to show Mountain Range 3D type onto which data can be displayed.
 */
public class MountainRange extends java.awt.Component {
    private static final long serialVersionUID = 1L;

    public MountainRange() {
        super();
        this.setBackground(java.awt.Color.BLACK); // Set default colours.
    }

    java.awt.Color fillColor = java.awt.Color.GREEN;
    java.awt.Color edgeColor = java.awt.Color.RED;
    java.awt.Color axisColor = java.awt.Color.RED;
    /**
     * Drawing area with its origin forced to 0,0; paint replaces it when the component's size
     * changes, so the initial size matters only before the first paint.
     */
    private java.awt.Rectangle rec = new java.awt.Rectangle(640, 350);
    /**
     * Common length in pixels of all three axes; recount fits it so the projected box fills the
     * area less a 5 pixel margin on each side.
     */
    private float scale;

    /**
     * Pixels per trace index, per time unit and per value unit, each derived from scale by
     * recount.
     */
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    /**
     * Depth-axis angle in radians, with its cosine and sine cached beside it; the defaults all
     * match 30 degrees, and setAlpha keeps the three in step.
     */
    private float alpha = (float) (Math.PI / 6);
    private float cosAlpha = (float) Math.cos(Math.PI / 6);
    private float sinAlpha = (float) Math.sin(Math.PI / 6);

    @Override
    public void paint(java.awt.Graphics g) {
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        java.awt.Rectangle r1 = this.getBounds();
        // Only a size change invalidates the scaling; moving the component keeps the cached scale.
        if ((r1.width != this.rec.width) || (r1.height != this.rec.height)) {
            this.rec = r1;
            java.awt.Rectangle rec = this.rec;
            // Both names refer to the same rectangle, and zeroing x and y keeps drawing in the
            // component's own coordinates rather than its parent's.
            this.rec.y = 0;
            rec.x = 0;
            this.recounted = false;
        }
        g2d.setColor(this.getBackground());
        g2d.fillRect(0, 0, this.rec.width, this.rec.height);
        // Returns at once unless data, size, angle or mode changed since the last recount.
        this.recount();
        this.paintTable(g);
    }

    private void paintTable(java.awt.Graphics g) {
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;

        // Traces are visited from last to first and x counts down with them, so rear rows are
        // drawn first and overdrawn by nearer ones.
        int x = this.tracesData.size() - 1;
        g.setColor(this.axisColor);

        //paint axis
        java.awt.Stroke s = g2d.getStroke();
        g2d.setStroke(new java.awt.BasicStroke(2));
        // Isometric mode draws only the labels, no axis lines.
        if (isometric) {
            if ((labels != null) && (labels[0] != null))
                g2d.drawString(labels[0], this.rec.width - 5 - stringWidth(g2d, labels[0]), this.rec.height - 15);
            if ((labels != null) && (labels[1] != null))
                g2d.drawString(labels[1], 5, this.rec.height - 5);
            if ((labels != null) && (labels[2] != null))
                g2d.drawString(labels[2], stringWidth(g2d, labels[2]), 15);
        } else {
            // Bottom axis, left axis, then the depth axis leaving the corner at alpha with 1.3
            // times the axis length.
            g.drawLine(5, this.rec.height - 5, this.rec.width - 5, this.rec.height - 5);
            g.drawLine(5, this.rec.height - 5, 5, 5);
            g.drawLine(5, this.rec.height - 5,
                    5 + (int) (this.scale * this.cosAlpha * 1.3f),
                    this.rec.height - 5 - (int) (this.scale * this.sinAlpha * 1.3f));
            if ((labels != null) && (labels[0] != null))
                g2d.drawString(labels[0], this.rec.width - 5 - stringWidth(g2d, labels[0]), 15);
            if ((labels != null) && (labels[1] != null))
                g2d.drawString(labels[1], this.rec.width - 5 - stringWidth(g2d, labels[1]), this.rec.height - 15);
            if ((labels != null) && (labels[2] != null))
                g2d.drawString(labels[2], stringWidth(g2d, labels[2]), 15);
        }
        g2d.setStroke(s);

        //paint mountain range
        java.util.ListIterator<Object> li = this.tracesData.listIterator(this.tracesData.size());
        while (li.hasPrevious()) {
            // Null entries, such as those left by setPoints padding, draw nothing but still step x
            // back one row.
            float[] arr = (float[]) li.previous();
            java.awt.Polygon p = null;
            float sx, sy, sy0;
            float oldsx = 5;
            if (arr != null) {
                for (int yi = 0; yi < arr.length; yi++) {
                    // z is height above the lowest value, and y is the offset from the first time
                    // count; without time counts every sample has y 0, and when they are set they
                    // must be at least as long as each trace.
                    float z = arr[yi] - this.ymin;
                    float y = (this.timeCounts == null) ? 0 : this.timeCounts[yi] - this.min;
                    if (Float.isNaN(z) || Float.isInfinite(z))
                        continue; //NaN values are not printable. so skip them
                    if (isometric) {
                        sx = 5 + x * this.scaleX * this.cosAlpha + y * this.scaleY * this.sinAlpha;
                        // The scale*cos term lifts the row so that the last time count, where
                        // y*scaleY equals scale, still sits 5 pixels above the bottom.
                        sy = 5 + x * this.scaleX * this.sinAlpha + z * this.scaleZ - y * this.scaleY * this.cosAlpha + this.scale * this.cosAlpha;
                        sy0 = 5 + x * this.scaleX * this.sinAlpha - y * this.scaleY * this.cosAlpha + this.scale * this.cosAlpha;
                    } else {
                        // At 30 degrees, trace 0 with y 0 and z 0 gives sx 5 and sy 5, the
                        // bottom-left corner; each row back moves 0.87 scaleX right and 0.5 scaleX
                        // up, and time moves right at 0.5 scaleY per unit.
                        sx = 5 + x * this.scaleX * this.cosAlpha + y * this.scaleY * this.sinAlpha;
                        sy = 5 + x * this.scaleX * this.sinAlpha + z * this.scaleZ;
                        sy0 = 5 + x * this.scaleX * this.sinAlpha;
                    }
                    // sy is the top of a sample and sy0 its row's baseline; each is subtracted
                    // from rec.height so larger values go up. A new strip opens with a baseline
                    // point under its first sample.
                    if (p == null) {
                        p = new java.awt.Polygon();
                        oldsx = sx;
                        p.addPoint((int) sx, this.rec.height - (int) sy0);
                    }
                    p.addPoint((int) sx, this.rec.height - (int) sy);
                    // A strip is closed down to the baseline and painted once it spans more than
                    // 10 pixels or reaches the final sample, and the following sample starts the
                    // next strip; with samples 2 pixels apart a strip closes at its seventh
                    // sample, 12 pixels in.
                    if ((sx - oldsx > 10) || (yi == arr.length - 1)) {
                        p.addPoint((int) sx, this.rec.height - (int) sy0);
                        g.setColor(this.fillColor);
                        g.fillPolygon(p);
                        g.setColor(this.edgeColor);
                        g.drawPolygon(p);
                        p = null;
                    }
                }
            }
            x--;
        }
    }

    /**
     * Width of the text in the current font, truncated to whole pixels; used to right-align
     * labels.
     */
    private int stringWidth(java.awt.Graphics2D graphics, String text) {
        java.awt.geom.Rectangle2D strR =
                graphics.getFontMetrics().getStringBounds(text, graphics);
        return (int) strR.getWidth();
    }

    /**
     * Labels for the trace-index, time and value axes, in that order; a null array or null entry
     * is skipped, but a non-null array needs at least three entries.
     */
    private String[] labels = {"Array Index", "Time", "Value"};

    public void setLabels(String[] newLabels) {
        this.labels = newLabels;
    }

    private java.util.List<Object> tracesData = new java.util.ArrayList<Object>();
    private java.util.List<Object> traceNames = new java.util.ArrayList<Object>();
    private boolean recounted = false; // shows whether spatial transformations should be recounted
    private float quant = 3.0F;
    private float min = 0; // smallest value in the range
    private float max = 3600; // largest value in the range
    private float ymin;
    private float ymax;

    /**
     * Time stamps shared by all traces, one per sample index; recount takes the first as min and
     * the last as max, so they are expected in ascending order.
     */
    private float[] timeCounts = null;

    public void setTimeCounts(float[] counts) {
        this.timeCounts = counts;
        this.recounted = false;
    }

    public void clear() {
        this.traceNames.clear();
        this.tracesData.clear();
        this.recounted = false;
    }

    public void setTime(float[] x) {
    }

    /**
     * Pads the list with null traces up to the index, so a sparse index leaves empty rows that
     * still take depth space; traceNames is not padded.
     */
    public void setPoints(int trace, float[] y) {
        while (this.tracesData.size() <= trace)
            this.tracesData.add(null);
        this.tracesData.set(trace, y);
        this.recounted = false;
    }

    /**
     * Only replaces an existing entry, and traceNames grows only in setNumberOfTraces, so a larger
     * index throws IndexOutOfBoundsException.
     */
    public void setTraceName(int trace, String name) {
        this.traceNames.set(trace, name);
    }

    /**
     * Appends rather than resizes, so a second call adds that many more traces.
     */
    public void setNumberOfTraces(int traceNumber) {
        for (int i = 0; i < traceNumber; i++) {
            this.traceNames.add("");
            this.tracesData.add(null);
        }
    }

    public int getNumberOfTraces() {
        return this.tracesData.size();
    }

    public final void recount() { // recounts scale etc if necessary
        if (this.recounted) return;

        // Without time counts the range is infinite, so scaleY becomes 0; y is then always 0 as
        // well.
        this.min = (this.timeCounts == null) ? Float.NEGATIVE_INFINITY : this.timeCounts[0];
        this.max = (this.timeCounts == null) ? Float.POSITIVE_INFINITY : this.timeCounts[this.timeCounts.length - 1];
        this.quant = .5f * (this.max - this.min) / (this.rec.width - 10);
        // The range starts inverted so the first sample sets both ends; NaN comparisons are false,
        // so NaN samples never widen it.
        this.ymin = Float.POSITIVE_INFINITY;
        this.ymax = Float.NEGATIVE_INFINITY;

        for (int i = 0; i < this.tracesData.size(); i++) {
            float[] arr = (float[]) this.tracesData.get(i);
            if (arr != null) {
                for (int j = 0; j < arr.length; j++) {
                    if (this.ymin > arr[j]) this.ymin = arr[j];
                    if (this.ymax < arr[j]) this.ymax = arr[j];
                }
            }
        }

        this.recounted = true;
        // The largest axis length whose projection fits: width needs cos+sin axis lengths, height
        // 1+sin, plus cos in isometric mode. For 640x350 at 30 degrees, width gives 630/1.366 ≈
        // 461 and height 340/1.5 ≈ 227, so scale ≈ 227 (isometric 340/2.366 ≈ 144).
        if (isometric)
            this.scale = Math.min((this.rec.width - 10) / (this.sinAlpha + this.cosAlpha), (this.rec.height - 10) / (1f + this.sinAlpha + this.cosAlpha));
        else
            this.scale = Math.min((this.rec.width - 10) / (this.sinAlpha + this.cosAlpha), (this.rec.height - 10) / (1f + this.sinAlpha));
        // Null traces count too; the rearmost row, at index size-1, sits one scaleX short of the
        // full axis.
        this.scaleX = this.scale / this.tracesData.size();
        this.scaleY = this.scale / (this.max - this.min);
        this.scaleZ = this.scale / (this.ymax - this.ymin);
    }

    public float getYMax() {
        return this.ymax;
    }

    public float getYMin() {
        return this.ymin;
    }

    public float getXMin() {
        return this.min;
    }

    public float getXMax() {
        return this.max;
    }

    public void setYExtrema(float ymin, float ymax) { // sets Y axes range
        // Recounts first so a pending recount does not overwrite the new extrema at the next
        // paint; any later change that clears recounted restores the data range.
        this.recount(); // recounts scale etc if necessary
        this.ymin = ymin;
        this.ymax = ymax;
        this.scaleZ = this.scale / (ymax - ymin);
        this.repaint();
    }

    public void setAlpha(float alpha) { // alpha is in radians
        this.alpha = alpha;
        this.cosAlpha = (float) Math.cos(alpha);
        this.sinAlpha = (float) Math.sin(alpha);
        // scale depends on the angle, so the cache is cleared and rebuilt at once.
        this.recounted = false;
        this.recount();
        this.repaint();
    }

    public void setAlphaDeg(float alpha) { // alpha is in degrees
        this.setAlpha((float) Math.toRadians(alpha));
    }

    public float getAlpha() { // alpha is in radians
        return this.alpha;
    }

    public float getAlphaDeg() { // alpha is in degrees
        return (float) Math.toDegrees(this.alpha);
    }

    @Override
    public void print(java.awt.Graphics g) {
        // Draws straight to the given Graphics without the repaint manager's back buffer;
        // buffering is switched on again afterwards, whatever its earlier state.
        this.disableDoubleBuffering();
        this.paint(g);
        this.enableDoubleBuffering();
    }

    public void disableDoubleBuffering() {
        javax.swing.RepaintManager currentManager = javax.swing.RepaintManager.currentManager(this);
        /* Turn off double buffering */
        currentManager.setDoubleBufferingEnabled(false);
    }

    public void enableDoubleBuffering() {
        javax.swing.RepaintManager currentManager =
                javax.swing.RepaintManager.currentManager(this);
        /* Turn on double buffering */
        currentManager.setDoubleBufferingEnabled(true);
    }

    private boolean isometric = false;

    public void setIsometric(boolean flag) {
        this.isometric = flag;
        // Isometric mode uses a different height formula for scale, hence the forced recount.
        this.recounted = false;
        this.recount();
        this.repaint();
    }

    public boolean isIsometric() {
        return this.isometric;
    }
}
