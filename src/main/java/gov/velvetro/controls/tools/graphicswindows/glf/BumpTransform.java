package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Deforms a shape with a bump: across the shape's width the points are raised by a sine arch that
 * spans the given angle (PI/2 bends a quarter period over the width, PI a full arch), with the
 * height of the shape as amplitude.
 */
public class BumpTransform {

    private final float angle;

    public BumpTransform(float angle) {
        this.angle = angle;
    }

    public Shape transform(Shape shape) {
        final Rectangle2D b = shape.getBounds2D();
        if (b.getWidth() == 0) return shape;
        return new PathMapper() {
            void map(Point2D.Float p) {
                double t = (p.x - b.getMinX()) / b.getWidth();
                p.y -= (float) (b.getHeight() * Math.sin(angle * t));
            }
        }.mapShape(shape);
    }
}
