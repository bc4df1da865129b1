/*
 * Stand-in for cern.jdve.graphic.DefaultDataAnnotation of the JDVE charting library (not served by any registry).
 * A text shown next to a data point by a renderer.
 */
package cern.jdve.graphic;

import cern.jdve.LabelRenderer;

public class DefaultDataAnnotation {
	public static final int NORTH = 1;
	public static final int SOUTH = 2;
	public static final int EAST = 3;
	public static final int WEST = 4;
	public static final int CENTER = 5;

	private String text;
	private int position = NORTH;
	private int offset;
	private final LabelRenderer labelRenderer = new LabelRenderer();

	public DefaultDataAnnotation() {
	}

	public DefaultDataAnnotation(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public LabelRenderer getLabelRenderer() {
		return labelRenderer;
	}
}
