package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Stroke that draws the outline of a shape as a sine wave of the given wave length and amplitude
 * around the path, with lines of the given width.
 */
public class WaveStroke implements Stroke {

    private final BasicStroke line;
    private final float waveLength;
    private final float amplitude;

    /**
     * @param width      width of the wave line
     * @param waveLength length along the path of one period
     * @param amplitude  distance of the crests from the path
     */
    public WaveStroke(float width, float waveLength, float amplitude) {
        this.line = new BasicStroke(width);
        this.waveLength = waveLength;
        this.amplitude = amplitude;
    }

    public Shape createStrokedShape(Shape shape) {
        final GeneralPath wave = new GeneralPath();
        final float step = Math.max(waveLength / 16f, 0.5f);
        PathMapper.walk(shape, new PathMapper.Segments() {
            float done = 0;
            boolean start;
            public void moveTo(float x, float y) {
                wave.moveTo(x, y + offset(done));
                start = true;
            }
            public void lineTo(float x0, float y0, float x1, float y1) {
                float dx = x1 - x0, dy = y1 - y0;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                if (len == 0) return;
                // unit normal of the segment
                float nx = -dy / len, ny = dx / len;
                if (start) {
                    // a repeated moveTo replaces the pending start point
                    float o0 = offset(done);
                    wave.moveTo(x0 + nx * o0, y0 + ny * o0);
                    start = false;
                }
                for (float s = Math.min(step, len); ; s = Math.min(s + step, len)) {
                    float o = offset(done + s);
                    wave.lineTo(x0 + dx * s / len + nx * o, y0 + dy * s / len + ny * o);
                    if (s >= len) break;
                }
                done += len;
            }
            private float offset(float at) {
                return (float) (amplitude * Math.sin(2 * Math.PI * at / waveLength));
            }
        });
        return line.createStrokedShape(wave);
    }
}
