package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Deforms a shape into a wave: across the shape's width the points move up and down by a sine of
 * the given number of periods and amplitude.
 */
public class WaveTransform {

    private final int periods;
    private final float amplitude;

    public WaveTransform(int periods, float amplitude) {
        this.periods = periods;
        this.amplitude = amplitude;
    }

    public Shape transform(Shape shape) {
        final Rectangle2D b = shape.getBounds2D();
        if (b.getWidth() == 0) return shape;
        return new PathMapper() {
            void map(Point2D.Float p) {
                double t = (p.x - b.getMinX()) / b.getWidth();
                p.y += (float) (amplitude * Math.sin(2 * Math.PI * periods * t));
            }
        }.mapShape(shape);
    }
}
