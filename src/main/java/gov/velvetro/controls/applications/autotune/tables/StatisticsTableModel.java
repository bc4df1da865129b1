/*
 * Shows a key-sorted view of a statistics map from the servlet, one row per key with its value,
 * change time and comment. sortKeys runs from both the constructor and update. It drops list
 * values and map values that lack isStatCounter, then fills parallel arrays indexed by row, plus a
 * timestamp array. Each column has its own renderer that reads those arrays directly and tints the
 * cell with the warning colour when its counter changed less than 10 s before the servlet time.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class StatisticsTableModel extends CommonTableModel {
	/**
	 * Parallel arrays, each of length keys.length and indexed by row, rebuilt together by
	 * sortKeys.
	 */
	private Object[] keys;
	private Object[] values;
	private Object[] times;
	private Object[] comments;

	/**
	 * The times (in ms) values were changed
	 */
	private long[] timestamp;

	/**
	 * The servlet time cached to determine whether values changed recently
	 */
	private long baseTime;

	static final long serialVersionUID = -6781848184811607688L;

	public StatisticsTableModel(Object statistics) {
		super(new String[] { "Key", "Value", "Time", "Comment" });

		sortKeys(statistics);
	}

	@Override
	public int getRowCount() {
		return keys.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return keys[rowIndex];
		case 1:
			return values[rowIndex];
		case 2:
			return times[rowIndex];
		case 3:
			return comments[rowIndex];
		default:
			return null;
		}
	}

	@Override
	public void setRenderers(TableColumnModel columnModel) {
		columnModel.getColumn(0).setCellRenderer(new KeyRenderer());
		columnModel.getColumn(1).setCellRenderer(new ValueRenderer());
		columnModel.getColumn(2).setCellRenderer(new ChangeRenderer());
		columnModel.getColumn(3).setCellRenderer(new CommentRenderer());
	}

	public void update(Object statistics) {
		sortKeys(statistics);

		// fireTableDataChanged also covers a changed row count, since keys can appear or vanish
		// between updates.
		fireTableDataChanged();
	}

	private void sortKeys(Object statistics) {
		// servletTime arrives as bytes that must deserialize to a Date; it is the reference time
		// for the recent-change test in the renderers.
		baseTime = ((Date) Util.deserialize((byte[]) ((Map<?, ?>) statistics)
				.get("servletTime"))).getTime();

		// TreeSet sorts the keys by natural order, so all keys must be mutually comparable; the
		// copy lets entries be removed without touching the caller's map.
		Set<Object> pruned = new TreeSet<Object>(
				((Map<?, ?>) statistics).keySet());

		for (Iterator<Object> i = pruned.iterator(); i.hasNext();) {
			Object key = i.next();
			Object value = ((Map<?, ?>) statistics).get(key);

			// Lists are never shown, and maps are shown only when they carry an isStatCounter key.
			if (value instanceof List<?>) {
				i.remove();
			} else if (value instanceof Map<?, ?>
					&& !((Map<?, ?>) value).containsKey("isStatCounter")) {
				i.remove();
			}
		}

		keys = pruned.toArray(new Object[0]);
		values = new Object[keys.length];
		times = new Object[keys.length];
		comments = new Object[keys.length];
		timestamp = new long[keys.length];
		for (int i = 0; i < keys.length; i++) {
			Object value = ((Map<?, ?>) statistics).get(keys[i]);
			// Counter maps supply value, change, comment and timestamp; any of these that comes as
			// bytes is deserialized.
			if (value instanceof Map<?, ?>) {
				values[i] = ((Map<?, ?>) value).get("value");
				times[i] = ((Map<?, ?>) value).get("change");
				if (times[i] instanceof byte[])
					times[i] = Util.deserialize((byte[]) times[i]);

				comments[i] = ((Map<?, ?>) value).get("comment");
				if (comments[i] instanceof byte[])
					comments[i] = Util.deserialize((byte[]) comments[i]);

				Object time = ((Map<?, ?>) value).get("timestamp");
				if (time instanceof byte[])
					time = Util.deserialize((byte[]) time);

				// A counter map must carry a timestamp that ends up as a Date.
				timestamp[i] = ((Date) time).getTime();
			} else {
				// Plain values keep timestamp 0, which the renderers treat as never changed.
				values[i] = value;
			}

			if (values[i] instanceof byte[])
				values[i] = Util.deserialize((byte[]) values[i]);

			// A single space shows as blank, both for plain values and for counters with no change
			// time or comment.
			if (times[i] == null)
				times[i] = " ";

			if (comments[i] == null)
				comments[i] = " ";
		}
	}

	@SuppressWarnings("hiding")
	private class KeyRenderer extends Renderer.Right {
		static final long serialVersionUID = -5060972708743206266L;

		private KeyRenderer() {
			super(null);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			// Reads the key from the array by rowIndex instead of using the value argument.
			Component comp = super.getTableCellRendererComponent(table,
					keys[rowIndex], isSelected, hasFocus, rowIndex, columnIndex);

			// For example, baseTime 50000 and timestamp 45000 give 5000 < 10000, so the cell is
			// tinted; a timestamp later than baseTime gives a negative difference and is tinted
			// too.
			if (timestamp[rowIndex] != 0
					&& baseTime - timestamp[rowIndex] < 10000)
				setBackground(getWarningColor(getBackground()));

			return comp;
		}
	}

	@SuppressWarnings("hiding")
	private class ValueRenderer extends Renderer.Left {
		static final long serialVersionUID = 5265719327152699741L;

		private ValueRenderer() {
			super(null);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			Component comp = super.getTableCellRendererComponent(table,
					values[rowIndex], isSelected, hasFocus, rowIndex, columnIndex);

			if (timestamp[rowIndex] != 0
					&& baseTime - timestamp[rowIndex] < 10000)
				setBackground(getWarningColor(getBackground()));

			return comp;
		}

	}

	@SuppressWarnings("hiding")
	private class ChangeRenderer extends Renderer.Left {
		static final long serialVersionUID = 7485810353475844992L;

		private ChangeRenderer() {
			super(null);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			Component comp = super.getTableCellRendererComponent(table,
					times[rowIndex], isSelected, hasFocus, rowIndex,
					columnIndex);

			if (timestamp[rowIndex] != 0
					&& baseTime - timestamp[rowIndex] < 10000)
				setBackground(getWarningColor(getBackground()));

			return comp;
		}

	}

	@SuppressWarnings("hiding")
	private class CommentRenderer extends Renderer.Left {
		static final long serialVersionUID = 1010878337820623828L;

		public CommentRenderer() {
			super(null);

			// Sets the preferred width to 160 and keeps the default height.
			setPreferredSize(new Dimension(160, getPreferredSize().height));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			Component comp = super.getTableCellRendererComponent(table,
					comments[rowIndex], isSelected, hasFocus, rowIndex,
					columnIndex);

			if (timestamp[rowIndex] != 0
					&& baseTime - timestamp[rowIndex] < 10000)
				setBackground(getWarningColor(getBackground()));

			return comp;
		}

	}

}
