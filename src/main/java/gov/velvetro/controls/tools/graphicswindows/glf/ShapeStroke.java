package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Stroke that repeats a list of shapes along the outline of a shape, one every advance units,
 * each centred on the path and turned to its direction. The shapes are used in turn.
 */
public class ShapeStroke implements Stroke {

    private final Shape[] shapes;
    private final float advance;

    public ShapeStroke(Shape[] shapes, float advance) {
        this.shapes = new Shape[shapes.length];
        // Each shape is moved so that its centre is the origin.
        for (int i = 0; i < shapes.length; i++) {
            Rectangle2D b = shapes[i].getBounds2D();
            this.shapes[i] = AffineTransform.getTranslateInstance(-b.getCenterX(), -b.getCenterY()).createTransformedShape(shapes[i]);
        }
        this.advance = advance;
    }

    public ShapeStroke(Shape shape, float advance) {
        this(new Shape[] { shape }, advance);
    }

    public Shape createStrokedShape(Shape shape) {
        final GeneralPath result = new GeneralPath();
        if (shapes.length == 0 || advance <= 0) return result;
        PathMapper.walk(shape, new PathMapper.Segments() {
            float done = 0;
            float next = 0;
            int index = 0;
            public void moveTo(float x, float y) {
            }
            public void lineTo(float x0, float y0, float x1, float y1) {
                float dx = x1 - x0, dy = y1 - y0;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                while (len > 0 && next <= done + len) {
                    float t = (next - done) / len;
                    AffineTransform at = AffineTransform.getTranslateInstance(x0 + t * dx, y0 + t * dy);
                    at.rotate(Math.atan2(dy, dx));
                    result.append(at.createTransformedShape(shapes[index]), false);
                    index = (index + 1) % shapes.length;
                    next += advance;
                }
                done += len;
            }
        });
        return result;
    }
}
