/*
 * Radial gradient from one color at the centre of the bounds to another at their edge, built by
 * wrapping a two-color RadialGradientPaintExt; both painting calls pass straight through to it.
 */
package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Radial gradient from innerColor at the centre of bounds to outerColor at its edge.
 */
public class RadialGradientPaint implements Paint {

    private final RadialGradientPaintExt paint;

    public RadialGradientPaint(Rectangle2D bounds, Color innerColor, Color outerColor) {
        // The single proportion 1 gives stops {0, 1}, so the gradient runs the full way from the
        // centre to the ellipse inscribed in bounds.
        paint = new RadialGradientPaintExt(bounds, new Color[] { innerColor, outerColor }, new float[] { 1f });
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return paint.getTransparency();
    }
}
