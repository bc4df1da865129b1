/*
 * Stand-in for cern.jdve.viewer.DVView of the JDVE charting library (not served by any registry).
 * A named page of data views, laid out vertically, horizontally or in a grid.
 */
package cern.jdve.viewer;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class DVView extends JPanel {
	private static final long serialVersionUID = 1L;
	public static final int VERTICAL_LAYOUT = 0;
	public static final int HORIZONTAL_LAYOUT = 1;
	public static final int GRID_LAYOUT = 2;

	private final List<DataView> dataViews = new ArrayList<DataView>();
	private int layout = VERTICAL_LAYOUT;

	public DVView(String name) {
		this(name, VERTICAL_LAYOUT);
	}

	public DVView(String name, int layout) {
		setName(name);
		this.layout = layout;
		arrange();
	}

	public void setLayout(int layout) {
		this.layout = layout;
		arrange();
	}

	public void addDataView(DataView view) {
		dataViews.add(view);
		add(view.getChart());
		arrange();
	}

	public DataView getDataView(int index) {
		return dataViews.get(index);
	}

	public DataView[] getDataViews() {
		return dataViews.toArray(new DataView[0]);
	}

	public int getDataViewsCount() {
		return dataViews.size();
	}

	private void arrange() {
		int n = Math.max(dataViews.size(), 1);
		int cols = layout == GRID_LAYOUT ? (int) Math.ceil(Math.sqrt(n)) : layout == HORIZONTAL_LAYOUT ? n : 1;
		setLayout(new GridLayout(0, cols));
		revalidate();
	}

	@Override
	public String toString() {
		return getName();
	}
}
