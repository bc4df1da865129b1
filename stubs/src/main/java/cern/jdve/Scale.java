/*
 * Stand-in for cern.jdve.Scale of the JDVE charting library (not served by any registry).
 * The labelled ruler of an axis; its steps come from a steps definition.
 */
package cern.jdve;

import java.awt.Color;
import java.awt.Font;

import cern.jdve.scale.DefaultStepsDefinition;

public class Scale {
	public enum ScalePosition {
		LEFT, RIGHT, TOP, BOTTOM
	}

	private Chart chart;
	private Axis axis;
	private StepsDefinition stepsDefinition;
	private final LabelRenderer labelRenderer = new LabelRenderer();
	private String title;
	private Font titleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
	private Color titleColor = Color.BLACK;
	private Color foregroundColor = Color.BLACK;
	private boolean visible = true;
	private boolean labelVisible = true;
	private boolean titleVisible = true;
	private boolean category;
	private double labelRotation;
	private ScalePosition position;
	private ValueFormat valueFormat;

	public Scale() {
		setStepsDefinition(new DefaultStepsDefinition());
	}

	private final LabelRenderer titleRenderer = new LabelRenderer();
	private int labelOffset;
	private boolean axisVisible = true;
	private int majorTickSize = 5;
	private boolean majorTickVisible = true;
	private int titleAlignment;

	public LabelRenderer getTitleRenderer() {
		return titleRenderer;
	}

	/** Makes the axis logarithmic with steps at the powers of ten (any base gives base-10 steps). */
	public void setLogarithmic(double base) {
		if (axis != null)
			axis.setLogarithmic(true);
		setStepsDefinition(new cern.jdve.scale.LogarithmicStepsDefinition());
	}

	/** Fixed step and sub-step distances; a null step goes back to automatic steps. */
	public void setStepUnit(Double stepUnit, double subStepUnit) {
		DefaultStepsDefinition d = stepsDefinition instanceof DefaultStepsDefinition ? (DefaultStepsDefinition) stepsDefinition
				: new DefaultStepsDefinition();
		if (stepUnit == null)
			d.setAutoStepUnit(true);
		else {
			d.setStepUnit(stepUnit);
			if (subStepUnit > 0)
				d.setSubStepCount((int) Math.max(1, Math.round(stepUnit / subStepUnit)));
		}
		setStepsDefinition(d);
	}

	/** Keeps the other scale's axis on this scale's axis' visible range. */
	public void synchronizeWith(Scale other, boolean status) {
		if (axis != null && other.axis != null)
			axis.synchronizeWith(other.axis, status);
	}

	public int getLabelOffset() {
		return labelOffset;
	}

	public void setLabelOffset(int labelOffset) {
		this.labelOffset = labelOffset;
	}

	public boolean isAxisVisible() {
		return axisVisible;
	}

	public void setAxisVisible(boolean axisVisible) {
		this.axisVisible = axisVisible;
	}

	public int getMajorTickSize() {
		return majorTickSize;
	}

	public void setMajorTickSize(int majorTickSize) {
		this.majorTickSize = majorTickSize;
	}

	public boolean isMajorTickVisible() {
		return majorTickVisible;
	}

	public void setMajorTickVisible(boolean majorTickVisible) {
		this.majorTickVisible = majorTickVisible;
	}

	public int getTitleAlignment() {
		return titleAlignment;
	}

	public void setTitleAlignment(int titleAlignment) {
		this.titleAlignment = titleAlignment;
	}

	public Chart getChart() {
		return chart;
	}

	public Axis getAxis() {
		return axis;
	}

	void connect(Chart chart, Axis axis) {
		this.chart = chart;
		this.axis = axis;
	}

	public StepsDefinition getStepsDefinition() {
		return stepsDefinition;
	}

	public void setStepsDefinition(StepsDefinition stepsDefinition) {
		this.stepsDefinition = stepsDefinition;
		stepsDefinition.setScale(this);
	}

	public LabelRenderer getLabelRenderer() {
		return labelRenderer;
	}

	public Font getLabelFont() {
		return labelRenderer.getFont();
	}

	public void setLabelFont(Font font) {
		labelRenderer.setFont(font);
	}

	public void setLabelForeground(Color color) {
		labelRenderer.setForeground(color);
	}

	public double getLabelRotation() {
		return labelRotation;
	}

	/** Rotation of the labels in degrees. */
	public void setLabelRotation(double labelRotation) {
		this.labelRotation = labelRotation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	public Color getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(Color titleColor) {
		this.titleColor = titleColor;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}

	public boolean isCategory() {
		return category;
	}

	public void setCategory(boolean category) {
		this.category = category;
	}

	public ScalePosition getPosition() {
		return position;
	}

	public void setPosition(ScalePosition position) {
		this.position = position;
	}

	public ValueFormat getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(ValueFormat valueFormat) {
		this.valueFormat = valueFormat;
	}

	/** The label of a value: the value format's text if one is set, else the steps definition's. */
	public String formatValue(double value) {
		return valueFormat != null ? valueFormat.formatValue(value) : stepsDefinition.computeLabel(value);
	}
}
