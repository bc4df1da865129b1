package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint.CycleMethod;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Linear gradient through several colors from (x1,y1) to (x2,y2). The n+1 colors bound n
 * partitions whose lengths are in the proportions of fractions (e.g. 3:3:1). When cyclic is set
 * the gradient repeats back and forth beyond its ends.
 */
public class GradientPaintExt implements Paint {

    private final LinearGradientPaint paint;

    public GradientPaintExt(float x1, float y1, float x2, float y2, float[] fractions, Color[] colors, boolean cyclic) {
        paint = new LinearGradientPaint(x1, y1, x2, y2, RadialGradientPaintExt.stops(fractions, colors.length), colors,
            cyclic ? CycleMethod.REFLECT : CycleMethod.NO_CYCLE);
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return paint.getTransparency();
    }
}
