package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Radial gradient through several colors from the centre of bounds to its edge, stretched to the
 * bounds' width and height. The n+1 colors bound n rings whose widths are in the proportions of
 * fractions.
 */
public class RadialGradientPaintExt implements Paint {

    private final java.awt.RadialGradientPaint paint;

    public RadialGradientPaintExt(Rectangle2D bounds, Color[] colors, float[] fractions) {
        float r = (float) Math.max(bounds.getWidth(), bounds.getHeight()) / 2f;
        // The circle of radius r is scaled to the ellipse inscribed in bounds.
        AffineTransform at = new AffineTransform();
        at.translate(bounds.getCenterX(), bounds.getCenterY());
        at.scale(bounds.getWidth() / (2 * r), bounds.getHeight() / (2 * r));
        paint = new java.awt.RadialGradientPaint(new Point2D.Float(0, 0), r, new Point2D.Float(0, 0),
            stops(fractions, colors.length), colors, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE,
            java.awt.MultipleGradientPaint.ColorSpaceType.SRGB, at);
    }

    /**
     * The color stops in [0,1] for nColors colors from partition proportions: {3,3,1} gives
     * {0, 3/7, 6/7, 1}. Missing proportions count as equal parts.
     */
    static float[] stops(float[] fractions, int nColors) {
        float[] stops = new float[nColors];
        float total = 0;
        for (int i = 1; i < nColors; i++) total += (fractions != null && i - 1 < fractions.length) ? fractions[i - 1] : 1f;
        float sum = 0;
        for (int i = 1; i < nColors; i++) {
            sum += (fractions != null && i - 1 < fractions.length) ? fractions[i - 1] : 1f;
            stops[i] = sum / total;
        }
        // strictly increasing stops, as the java.awt paints require
        for (int i = 1; i < nColors; i++) stops[i] = Math.max(stops[i], Math.nextUp(stops[i - 1]));
        stops[nColors - 1] = Math.min(stops[nColors - 1], 1f);
        return stops;
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return paint.getTransparency();
    }
}
