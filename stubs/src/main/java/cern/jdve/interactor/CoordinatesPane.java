/*
 * Stand-in for the coordinates pane of the JDVE charting library's data picker (not served by any
 * registry): the label that shows the coordinates of a point.
 */
package cern.jdve.interactor;

import cern.jdve.LabelRenderer;

public class CoordinatesPane {
	private final LabelRenderer labelRenderer = new LabelRenderer();
	private boolean displayDataSetName = true;
	private String text;

	public LabelRenderer getLabelRenderer() {
		return labelRenderer;
	}

	public boolean isDisplayDataSetName() {
		return displayDataSetName;
	}

	public void setDisplayDataSetName(boolean v) {
		displayDataSetName = v;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
