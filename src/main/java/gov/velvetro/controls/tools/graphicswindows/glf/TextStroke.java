package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Stroke that lays a text along the outline of a shape: each glyph is placed on the path at its
 * advance and turned to the path's direction. When repeat is set the text starts again after
 * advance units once it runs out, until the path ends.
 */
public class TextStroke implements Stroke {

    private final GlyphVector glyphs;
    private final boolean repeat;
    private final float advance;

    /**
     * @param text    the text to lay along the path
     * @param font    its font
     * @param frc     the font render context; null uses a default one
     * @param repeat  true repeats the text along the whole path
     * @param advance the space before each (repeated) run of the text
     */
    public TextStroke(String text, Font font, FontRenderContext frc, boolean repeat, float advance) {
        this.glyphs = font.createGlyphVector(frc == null ? new FontRenderContext(null, true, true) : frc, text);
        this.repeat = repeat;
        this.advance = advance;
    }

    public Shape createStrokedShape(Shape shape) {
        final GeneralPath result = new GeneralPath();
        final int n = glyphs.getNumGlyphs();
        if (n == 0) return result;
        PathMapper.walk(shape, new PathMapper.Segments() {
            float done = 0;         // path length walked so far
            float next = advance;   // path position of the next glyph
            int index = 0;
            boolean finished = false;
            public void moveTo(float x, float y) {
            }
            public void lineTo(float x0, float y0, float x1, float y1) {
                float dx = x1 - x0, dy = y1 - y0;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                while (!finished && len > 0 && next <= done + len) {
                    float t = (next - done) / len;
                    Point2D pos = glyphs.getGlyphPosition(index);
                    AffineTransform at = new AffineTransform();
                    at.translate(x0 + t * dx, y0 + t * dy);
                    at.rotate(Math.atan2(dy, dx));
                    at.translate(-pos.getX(), -pos.getY());
                    result.append(at.createTransformedShape(glyphs.getGlyphOutline(index)), false);
                    float width = (float) (glyphs.getGlyphPosition(index + 1).getX() - pos.getX());
                    next += width;
                    index++;
                    if (index == n) {
                        index = 0;
                        next += advance;
                        finished = !repeat;
                    }
                }
                done += len;
            }
        });
        return result;
    }
}
