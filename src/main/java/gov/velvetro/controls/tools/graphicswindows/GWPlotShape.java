/*
 * Builds small marker outlines for plotted points, chosen by an integer index and scaled by a size
 * factor, with every marker except POINT centered on the origin. Full-size and small preset
 * instances are each built once when the class loads, by calling createShape. Triangle and diamond
 * markers are integer Polygons whose vertices are truncated by the intArray helpers, while
 * squares, rectangles, circles and ellipses keep double precision.
 */
package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class GWPlotShape implements Serializable {
	static private final long serialVersionUID = 001L;
	
	/**
	 * Index values accepted by createShape, from 0 through 10; any other value produces the
	 * default square.
	 */
	static public final int INDEX_SQUARE = 0;
	static public final int INDEX_CIRCLE = 1;
    static public final int INDEX_TRIANGLE_UP = 2;
    static public final int INDEX_DIAMOND = 3;
    static public final int INDEX_RECTANGLE_HORZ = 4;
	static public final int INDEX_TRIANGLE_DOWN = 5;
	static public final int INDEX_ELLIPSE = 6;
    static public final int INDEX_TRIANGLE_RIGHT = 7;
    static public final int INDEX_RECTANGLE_VERT = 8;
	static public final int INDEX_TRIANGLE_LEFT = 9;
	static public final int INDEX_POINT = 10;

	/**
	 * Factor 1.0 gives an edge length of 6 and a half-edge of 3, so SQUARE spans -3 to 3 on both
	 * axes.
	 */
	static public final Shape SQUARE = createShape(INDEX_SQUARE,1.0);
	static public final Shape CIRCLE = createShape(INDEX_CIRCLE,1.0);
    static public final Shape TRIANGLE_UP = createShape(INDEX_TRIANGLE_UP,1.0);
    static public final Shape DIAMOND = createShape(INDEX_DIAMOND,1.0);
    static public final Shape RECTANGLE_HORZ = createShape(INDEX_RECTANGLE_HORZ,1.0);
	static public final Shape TRIANGLE_DOWN = createShape(INDEX_TRIANGLE_DOWN,1.0);
	static public final Shape ELLIPSE = createShape(INDEX_ELLIPSE,1.0);
    static public final Shape TRIANGLE_RIGHT = createShape(INDEX_TRIANGLE_RIGHT,1.0);
    static public final Shape RECTANGLE_VERT = createShape(INDEX_RECTANGLE_VERT,1.0);
	static public final Shape TRIANGLE_LEFT = createShape(INDEX_TRIANGLE_LEFT,1.0);
	static public final Shape POINT = createShape(INDEX_POINT,1.0);
	
	/**
	 * A factor of 0.67 gives an edge of 4.02 and a half-edge of 2.01 for the SMALL_ presets; no
	 * small POINT is built.
	 */
	static private final double smallFactor = 0.67;
	
	static public final Shape SMALL_SQUARE = createShape(INDEX_SQUARE,smallFactor);
	static public final Shape SMALL_CIRCLE = createShape(INDEX_CIRCLE,smallFactor);
    static public final Shape SMALL_TRIANGLE_UP = createShape(INDEX_TRIANGLE_UP,smallFactor);
    static public final Shape SMALL_DIAMOND = createShape(INDEX_DIAMOND,smallFactor);
    static public final Shape SMALL_RECTANGLE_HORZ = createShape(INDEX_RECTANGLE_HORZ,smallFactor);
	static public final Shape SMALL_TRIANGLE_DOWN = createShape(INDEX_TRIANGLE_DOWN,smallFactor);
	static public final Shape SMALL_ELLIPSE = createShape(INDEX_ELLIPSE,smallFactor);
    static public final Shape SMALL_TRIANGLE_RIGHT = createShape(INDEX_TRIANGLE_RIGHT,smallFactor);
    static public final Shape SMALL_RECTANGLE_VERT = createShape(INDEX_RECTANGLE_VERT,smallFactor);
	static public final Shape SMALL_TRIANGLE_LEFT = createShape(INDEX_TRIANGLE_LEFT,smallFactor);

	/**
	 * The edge length is 6 times factor, and each branch lays its outline out around (0,0) using
	 * that edge and its half. Any index that matches no constant falls through to the final else,
	 * which builds the same square as INDEX_SQUARE.
	 */
	static public Shape createShape(final int index, final double factor) {
		final double defaultSize = 6.0;
		Shape shape = null;
		int[] x=null,y=null;
		double edgeLen = defaultSize*factor;
		double edgeLenHalf = 0.5*edgeLen;
		if (index == INDEX_SQUARE) {
			shape = new Rectangle2D.Double(-edgeLenHalf,-edgeLenHalf,edgeLen,edgeLen);
		} else if (index == INDEX_CIRCLE) {
			shape = new Ellipse2D.Double(-edgeLenHalf,-edgeLenHalf,edgeLen,edgeLen);
		} else if (index == INDEX_TRIANGLE_UP) {
		    //  (0,-half) (half,half) (-half,half) 
			x = intArray(0.0,edgeLenHalf,-edgeLenHalf);
			// The apex has a negative y, which points up on a y-down device such as Java2D's
			// default user space.
			y = intArray(-edgeLenHalf,edgeLenHalf,edgeLenHalf);
			shape = new Polygon(x,y,3);
		} else if (index == INDEX_DIAMOND) {
            // (0,-half) (half,0), (0,half), (-half,0)
            x = intArray(0.0,edgeLenHalf,0.0,-edgeLenHalf);
            y = intArray(-edgeLenHalf,0.0,edgeLenHalf,0.0);
            shape = new Polygon(x,y,4);
		} else if (index == INDEX_RECTANGLE_HORZ) {
            // Full width but half height: at factor 1 it is 6 wide and 3 tall, with y running from
            // -1.5 to 1.5.
            shape = new Rectangle2D.Double(-edgeLenHalf,-0.5*edgeLenHalf,edgeLen,0.5*edgeLen);
		} else if (index == INDEX_TRIANGLE_DOWN) {
		    // (-half,-half) (half,-half) (0,half)
		    x = intArray(-edgeLenHalf,edgeLenHalf,0.0);
		    y = intArray(-edgeLenHalf,-edgeLenHalf,edgeLenHalf);
		    shape = new Polygon(x,y,3);
		} else if (index == INDEX_ELLIPSE) {
		    // Uses the same bounding box as RECTANGLE_HORZ, so the ellipse is inscribed in that
		    // rectangle.
		    shape = new Ellipse2D.Double(-edgeLenHalf,-0.5*edgeLenHalf,edgeLen,0.5*edgeLen);
		} else if (index == INDEX_TRIANGLE_RIGHT) {
		    // (-half,-half) (half,0) (-half,half)
		    x = intArray(-edgeLenHalf,edgeLenHalf,-edgeLenHalf);
		    y = intArray(-edgeLenHalf,0.0,edgeLenHalf);
		    shape = new Polygon(x,y,3);
		} else if (index == INDEX_RECTANGLE_VERT) {
		    // The transpose of RECTANGLE_HORZ: at factor 1 it is 3 wide and 6 tall.
		    shape = new Rectangle2D.Double(-0.5*edgeLenHalf,-edgeLenHalf,0.5*edgeLen,edgeLen);
		} else if (index == INDEX_TRIANGLE_LEFT) {
		    // (-half,0) (half,-half) (half,half)
		    x = intArray(-edgeLenHalf,edgeLenHalf,edgeLenHalf);
		    y = intArray(0.0,-edgeLenHalf,edgeLenHalf);
		    shape = new Polygon(x,y,3);
		} else if (index == INDEX_POINT) {
		    // POINT ignores factor and is not centered: it is a 1 by 1 square whose corner sits at
		    // the origin.
		    shape = new Rectangle2D.Double(0.0,0.0,1.0,1.0);
		} else {
		    shape = new Rectangle2D.Double(-edgeLenHalf,-edgeLenHalf,edgeLen,edgeLen);
		}
		return shape;		
	}
	
	/**
	 * The int casts truncate toward zero. At factor 1 the half-edge of 3.0 is kept exactly, but at
	 * smallFactor 2.01 becomes 2 and -2.01 becomes -2, so small polygons are slightly smaller than
	 * their double-precision counterparts.
	 */
	static private int[] intArray(final double d1, final double d2, final double d3) {
		int[] integers = new int[3];
		integers[0] = (int)d1; integers[1] = (int)d2; integers[2] = (int)d3;
		return integers;
	}

	static private int[] intArray(final double d1, final double d2, final double d3, final double d4) {
		int[] integers = new int[4];
		integers[0] = (int)d1; integers[1] = (int)d2; integers[2] = (int)d3; integers[3] = (int)d4;
		return integers;
	}

}
