/*
 * Records a list of outlined shapes, filled shapes and text, then replays it onto a Graphics2D in
 * the order the items were added, so later items paint over earlier ones. The public add methods
 * wrap each item in a private Drawable. A shape item applies its own paint only for its own draw
 * call and then puts back the previous paint. A text item sets its font and leaves it set for
 * whatever draws next. Calling clear empties the list before it is refilled.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.util.LinkedList;
import java.util.List;

public class Drawables {

	private static interface Drawable {
		public void draw(Graphics2D g);
	}
	
	private static abstract class ShapeDrawable implements Drawable {
		protected final Shape shape;
		private final Paint paint;

		public ShapeDrawable(Shape shape) {
			this(shape, null);
		}
		
		public ShapeDrawable(Shape shape, Paint paint) {
			this.shape = shape;
			this.paint= paint;
		}
		
		@Override
		public void draw(Graphics2D g) {
			// When no paint was given, setPaint returns null and resetPaint then does nothing, so
			// the shape is drawn with whatever paint is current on the Graphics2D.
			Paint oldPaint = setPaint(g);
			drawImpl(g);
			resetPaint(g, oldPaint);
		}
		
		/**
		 * Applies this drawable's paint, if any, and returns the paint it replaced.
		 */
		private Paint setPaint(Graphics2D g) {
			if (paint == null) {
				return null;
			}
			
			Paint oldPaint = g.getPaint();
			g.setPaint(paint);
			
			return oldPaint;
		}

		private void resetPaint(Graphics2D g, Paint oldPaint) {
			if (oldPaint != null) {
				g.setPaint(oldPaint);
			}
		}

		protected abstract void drawImpl(Graphics2D g);
	}
	
	private static class OutlineShapeDrawable extends ShapeDrawable {
		
		public OutlineShapeDrawable(Shape shape) {
			super(shape);
		}
		
		public OutlineShapeDrawable(Shape shape, Paint paint) {
			super(shape, paint);
		}
		
		@Override
		protected void drawImpl(Graphics2D g) {
			g.draw(shape);
		}
	}
	
	private static class FilledShapeDrawable extends ShapeDrawable {

		public FilledShapeDrawable(Shape shape) {
			super(shape);
		}
		
		public FilledShapeDrawable(Shape shape, Paint paint) {
			super(shape, paint);
		}
		
		@Override
		protected void drawImpl(Graphics2D g) {
			g.fill(shape);
		}
		
	}
	
	private static class TextDrawable implements Drawable {
		private final String text;
		private final float x;
		private final float y;
		private final Font font;
		
		/**
		 * The d and e arguments are the x and y of the text baseline. They are narrowed to float
		 * for drawString.
		 */
		public TextDrawable(String text, double d, double e, Font font) {
			this.text = text;
			this.x = (float) d;
			this.y = (float) e;
			this.font = font;
		}
		
		@Override
		public void draw(Graphics2D g) {
			// The font is not restored afterwards, so it carries over to later text items and to
			// anything the caller draws after draw returns.
			g.setFont(font);
			g.drawString(text, x, y);
		}
		
	}

	/**
	 * Insertion order is the painting order.
	 */
	private final List<Drawable> drawables = new LinkedList<Drawable>();
	
	public void clear() {
		drawables.clear();
	}
	
	public void add(Shape shape) {
		drawables.add(new OutlineShapeDrawable(shape));
	}

	public void add(Shape shape, Paint paint) {
		drawables.add(new OutlineShapeDrawable(shape, paint));
	}

	public void addFilled(Shape shape) {
		drawables.add(new FilledShapeDrawable(shape));
	}

	public void addFilled(Shape shape, Paint paint) {
		drawables.add(new FilledShapeDrawable(shape, paint));
	}

	public void add(String text, double x, double y, Font font) {
		drawables.add(new TextDrawable(text, x, y, font));
	}
	
	public void draw(Graphics2D g) {
		for (Drawable drawable : drawables) {
			drawable.draw(g);
		}
	}
}
