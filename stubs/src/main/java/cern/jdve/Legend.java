/*
 * Stand-in for cern.jdve.Legend of the JDVE charting library (not served by any registry).
 * A panel listing the data sets of the chart's renderers: a header panel and an items panel.
 */
package cern.jdve;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.event.LegendEvent;
import cern.jdve.event.LegendListener;

public class Legend extends JPanel {
	private static final long serialVersionUID = 1L;
	public static final String NORTH = BorderLayout.NORTH;
	public static final String SOUTH = BorderLayout.SOUTH;
	public static final String EAST = BorderLayout.EAST;
	public static final String WEST = BorderLayout.WEST;
	public static final String FLOATING = "Floating";

	protected Chart chart;
	protected String position = EAST;
	protected JPanel pnlHeader = new JPanel(new BorderLayout());
	protected JPanel pnlItems = new JPanel();
	private final JLabel title = new JLabel();
	private final List<LegendItem> items = new ArrayList<LegendItem>();
	private final List<LegendListener> listeners = new ArrayList<LegendListener>();

	public Legend() {
		super(new BorderLayout());
		pnlItems.setLayout(new BoxLayout(pnlItems, BoxLayout.Y_AXIS));
		pnlHeader.add(title, BorderLayout.CENTER);
		add(pnlHeader, BorderLayout.NORTH);
		add(pnlItems, BorderLayout.CENTER);
	}

	private float alpha = 255;
	private boolean borderVisible = true;

	public float getAlpha() {
		return alpha;
	}

	/** Opacity of the legend's background, 0 (clear) to 255 (opaque). */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		setOpaque(alpha >= 255);
		repaint();
	}

	private int symbolSize = 10;

	public int getSymbolSize() {
		return symbolSize;
	}

	/** Size in pixels of the style symbol of each item. */
	public void setSymbolSize(int symbolSize) {
		this.symbolSize = symbolSize;
	}

	public boolean isBorderVisible() {
		return borderVisible;
	}

	public void setBorderVisible(boolean borderVisible) {
		this.borderVisible = borderVisible;
		setBorder(borderVisible ? javax.swing.BorderFactory.createLineBorder(java.awt.Color.GRAY) : null);
	}

	@Override
	protected void paintComponent(java.awt.Graphics g) {
		if (alpha < 255 && getBackground() != null) {
			java.awt.Color b = getBackground();
			g.setColor(new java.awt.Color(b.getRed(), b.getGreen(), b.getBlue(), Math.max(0, Math.round(alpha))));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}

	public Chart getChart() {
		return chart;
	}

	void setChart(Chart chart) {
		this.chart = chart;
	}

	public String getPosition() {
		return position;
	}

	void setPosition(String position) {
		this.position = position;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public String getTitle() {
		return title.getText();
	}

	public void moveLegend(int x, int y) {
		setLocation(x, y);
	}

	public void addLegendListener(LegendListener l) {
		listeners.add(l);
	}

	public void removeLegendListener(LegendListener l) {
		listeners.remove(l);
	}

	public LegendItem[] getLegendItems() {
		return items.toArray(new LegendItem[items.size()]);
	}

	public void addLegendItem(final LegendItem item) {
		items.add(item);
		pnlItems.add(item);
		item.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				LegendEvent ev = new LegendEvent(Legend.this, item);
				for (LegendListener l : listeners)
					l.itemClicked(ev);
			}
		});
		revalidate();
	}

	public void clear() {
		items.clear();
		pnlItems.removeAll();
		revalidate();
	}

	/** Rebuilds the items from the data sets of the chart's renderers that show in the legend. */
	public synchronized void update() {
		clear();
		if (chart == null)
			return;
		for (ChartRenderer r : chart.getRenderers()) {
			DataSource ds = r.getDataSource();
			if (!r.isVisibleInLegend() || ds == null)
				continue;
			for (DataSet set : ds.getDataSets())
				addLegendItem(new LegendItem(r, set));
		}
		repaint();
	}
}
