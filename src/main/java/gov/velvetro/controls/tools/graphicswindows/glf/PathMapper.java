package gov.velvetro.controls.tools.graphicswindows.glf;

import java.awt.Shape;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Shared geometry of the glf strokes and transforms: walks the flattened outline of a shape, and
 * rebuilds a shape with every flattened point moved by a mapping.
 */
abstract class PathMapper {

    /** Flatness used when curves are broken into line segments. */
    static final double FLATNESS = 0.5;

    /** Called for each straight piece of the outline; moveTo starts a new subpath. */
    interface Segments {
        void moveTo(float x, float y);
        void lineTo(float x0, float y0, float x1, float y1);
    }

    /** Feeds every flattened segment of shape to out; closing segments included. */
    static void walk(Shape shape, Segments out) {
        PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), FLATNESS);
        float[] p = new float[6];
        float mx = 0, my = 0, lx = 0, ly = 0;
        while (!it.isDone()) {
            switch (it.currentSegment(p)) {
            case PathIterator.SEG_MOVETO:
                mx = lx = p[0];
                my = ly = p[1];
                out.moveTo(mx, my);
                break;
            case PathIterator.SEG_LINETO:
                out.lineTo(lx, ly, p[0], p[1]);
                lx = p[0];
                ly = p[1];
                break;
            case PathIterator.SEG_CLOSE:
                out.lineTo(lx, ly, mx, my);
                lx = mx;
                ly = my;
                break;
            }
            it.next();
        }
    }

    /** Moves one point of the outline in place. */
    abstract void map(Point2D.Float point);

    /** The shape with every flattened point mapped; subpaths and closes are kept. */
    Shape mapShape(Shape shape) {
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), FLATNESS);
        float[] p = new float[6];
        Point2D.Float q = new Point2D.Float();
        while (!it.isDone()) {
            int type = it.currentSegment(p);
            if (type == PathIterator.SEG_CLOSE) {
                path.closePath();
            } else {
                q.setLocation(p[0], p[1]);
                map(q);
                if (type == PathIterator.SEG_MOVETO) path.moveTo(q.x, q.y);
                else path.lineTo(q.x, q.y);
            }
            it.next();
        }
        return path;
    }
}
