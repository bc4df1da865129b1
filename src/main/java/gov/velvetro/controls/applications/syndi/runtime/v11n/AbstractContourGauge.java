/*
 * Base for gauges that flood their whole area with one colour, chosen from where the value lies
 * between minValue and maxValue and running magenta, blue, cyan, green, yellow, red as the value
 * rises. paint branches on the value: a TimedNaN draws an error cross, a TimedArray goes to the
 * subclass's paintArrayValue, and any other number fills the area through valueToColor. The
 * optional border is then drawn over the result.
 */
package gov.velvetro.controls.applications.syndi.runtime.v11n;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.tools.timed.TimedArray;
import gov.velvetro.controls.tools.timed.TimedNaN;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Iterator;

public abstract class AbstractContourGauge extends AbstractGauge {
	
	protected int borderWidth;
	protected int arraySize;
	protected Stroke borderStroke;
	
	protected AbstractContourGauge() {
		
	}
	
	@Override
	protected Rectangle computeRepaint(Number min, Number max) {
		return new Rectangle(0, 0, getWidth(), getHeight());
	}
	
	@Override
	public void init(PropertyCollection properties) throws Exception {
		super.init(properties);
		double width = properties.getValue(Double.class, "borderWidth", 0.0);
		// The stroke and the integer width exist only for a positive width: 2.6 gives a 2.6 stroke
		// and borderWidth 3, while 0 gives no border.
		borderStroke = width > 0 ? new BasicStroke((float)width) : null;
		borderWidth = width > 0 ? (int)Math.round(width) : 0;
		arraySize = properties.getValue(Integer.class, "arrSize", 0);
	}
	
	/**
	 * Each band ramps one RGB component linearly, and each divisor is that band's width, so every
	 * component stays within 0..1. Example: min 0, max 100 and value 50 give a fraction of 0.5,
	 * which falls in the green-to-yellow band with red (0.5 - 0.481) / 0.26 ≈ 0.07, so the colour
	 * is nearly pure green.
	 */
	public Color valueToColor(double value) {
		if(Double.isNaN(value)) {
			return null;
		}
        // When maxValue equals minValue, a lower value gives negative infinity and magenta, while
        // an equal or higher value gives NaN or infinity, fails every test and ends as red.
        float fract = (float) ((value - minValue)/(maxValue - minValue));
		if (fract < 0) {
			return new Color(1.0F, 0.0F, 1.0F);
		}
		if (fract < 0.222F) {
			return new Color((0.222F - fract) / 0.222F, 0.0F, 1.0F);
		}
		if (fract < 0.407F) {
			return new Color(0.0F, (fract - 0.222F) / 0.185F, 1.0F);
		}
		if (fract < 0.481F) {
			return new Color(0.0F, 1.0F, (0.481F - fract) / 0.074F);
		}
		if (fract < 0.741F) {
			return new Color((fract - 0.481F) / 0.26F, 1.0F, 0.0F);
		}
		if (fract < 1.0F) {
			return new Color(1.0F, (1.0F - fract) / 0.259F, 0.0F);
		}
		return new Color(1.0F, 0.0F, 0.0F);
	}
	
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		boolean hasError = false;
		TimedNumber v = getValue();
		if (v != null) {
			// TimedNaN is tested first, so it only marks the error and paints no fill; a null
			// value paints no fill and no cross.
			if (v instanceof TimedNaN) {
				hasError = true;
			} else if (v instanceof TimedArray) {
				TimedArray ta = (TimedArray) v;
				paintArrayValue(g2d, ta.iterator());
			} else {
				paintValue(g2d, v.doubleValue());
			}
		}
		int width = getWidth();
		int height = getHeight();
	
		if (borderColor != null && borderStroke != null) {
			g2d.setColor(borderColor);
			g2d.setStroke(borderStroke);
			// The stroke is centred on the path, so insetting by half the width keeps it inside
			// the component; a width of 4 puts the rectangle at 2,2.
			g2d.drawRect(borderWidth / 2, borderWidth / 2, width - borderWidth, height - borderWidth);
		}
		if (hasError) {
			g2d.setColor(ERROR_CROSS_COLOR);
			g2d.drawLine(0, 0, width - 1, height - 1);
			g2d.drawLine(0, height - 1, width - 1, 0);
		}
		
	}

	protected void paintValue(Graphics2D g2d, double value) {
		Color c = valueToColor(value);
		// NaN leaves the area unpainted.
		if(c == null) {
			return;
		}
		g2d.setColor(c);
		int width = getWidth();
		int height = getHeight();
		g2d.fillRect(0, 0, width, height);
	}
	
	protected abstract void paintArrayValue(Graphics2D g2d, Iterator<?> it);
}
