/*
 * Holds a list of XYZDataItem points kept in x order by binary search, a three-value counterpart
 * to a JFreeChart XYSeries. Every add and update path finds the slot with
 * Collections.binarySearch, so the ordering of XYZDataItem decides placement and duplicates. The
 * list also carries an optional size cap that drops index 0. Listeners are notified through
 * fireSeriesChanged after most changes. getXYSeries turns the data into a plain XYSeries of x and
 * y for charting.
 */
package gov.velvetro.controls.tools.publicplots;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.general.Series;
import org.jfree.data.general.SeriesException;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.util.ObjectUtilities;

public class XYZSeries extends Series implements Cloneable, Serializable {
	protected List data;
	private int maximumItemCount = Integer.MAX_VALUE;
	private boolean autoSort;
	private boolean allowDuplicateXValues;

	public XYZSeries(String key) {
		// A series made from just a key sorts its items and accepts repeated x values.
		this(key, true, true);
	}
	public XYZSeries(String key, boolean autoSort, boolean allowDuplicateXValues) {
		super(key);
		this.data = new ArrayList();
		this.autoSort = autoSort;
		this.allowDuplicateXValues = allowDuplicateXValues;
	}
	public boolean getAutoSort() {
		return this.autoSort;
	}
	public boolean getAllowDuplicateXValues() {
		return this.allowDuplicateXValues;
	}
	public int getItemCount() {
		return this.data.size();
	}
	public List getItems() {
		return Collections.unmodifiableList(this.data);
	}
	public int getMaximumItemCount() {
		return this.maximumItemCount;
	}
	public void setMaximumItemCount(int maximum) {
		this.maximumItemCount = maximum;
	}
	public void add(XYZDataItem item) {
		add(item, true);
		XYDataItem it=new XYDataItem(item.getX(),item.getY());
	}
	public void add(XYZDataItem item, boolean notify) {
		if (item == null) {
			throw new IllegalArgumentException("Null 'item' argument.");
		}
		// A negative result encodes the insertion point: -3 means the item belongs at index 2.
		int index = Collections.binarySearch(this.data, item);
		if (index < 0) {
			if (this.autoSort) {
				this.data.add(-index - 1, item);
			} else {
				this.data.add(item);
			}
			if (getItemCount() > this.maximumItemCount) {
				// When the list is sorted, index 0 holds the lowest x, so the cap removes the
				// smallest point rather than the newest one.
				this.data.remove(0);
			}
		} else {
			if (!this.allowDuplicateXValues) {
				throw new SeriesException("X-value already exists.");
			}
			if (this.autoSort) {
				int size = this.data.size();
				// Steps past every item that compares equal, so a repeated x is placed after the
				// items already there.
				while ((index < size) && (item.compareTo(this.data.get(index)) == 0)) {
					index++;
				}

				if (index < this.data.size()) {
					this.data.add(index, item);
				} else {
					this.data.add(item);
				}
			} else {
				this.data.add(item);
			}
			if (getItemCount() > this.maximumItemCount) {
				this.data.remove(0);
			}
		}
		if (notify)
			fireSeriesChanged();
	}
	public void add(double x, double y, double z) {
		add(new Double(x), new Double(y), new Double(z), true);
	}
	public void add(double x, double y,  double z, boolean notify) {
		add(new Double(x), new Double(y), new Double(z), notify);
	}
	public void add(double x, Number y, Number z) {
		add(new Double(x), y, z);
	}
	public void add(double x, Number y, Number z, boolean notify) {
		add(new Double(x), y, z, notify);
	}
	public void add(Number x, Number y, Number z) {
		add(x, y, z, true);
	}
	public void add(Number x, Number y, Number z, boolean notify) {
		if (x == null) {
			throw new IllegalArgumentException("Null 'x' argument.");
		}
		add(new XYZDataItem(x, y, z), notify);
	}
	/**
	 * Each pass removes at start, because the later items shift down to fill the gap.
	 */
	public void delete(int start, int end) {
		for (int i = start; i <= end; i++) {
			this.data.remove(start);
		}
		fireSeriesChanged();
	}
	/**
	 * Neither remove overload fires a change event; a caller that needs listeners notified must do
	 * so itself.
	 */
	public XYZDataItem remove(int index) {
		return (XYZDataItem) this.data.remove(index);
	}
	public XYZDataItem remove(Number x) {
		return remove(indexOf(x));
	}
	public void clear() {
		if (this.data.size() > 0) {
			this.data.clear();
			fireSeriesChanged();
		}
	}
	public XYZDataItem getDataItem(int index) {
		return (XYZDataItem) this.data.get(index);
	}
	public Number getX(int index) {
		return getDataItem(index).getX();
	}
	public Number getY(int index) {
		return getDataItem(index).getY();
	}
	public Number getZ(int index) {
		return getDataItem(index).getZ();
	}
	public void updateY(int index, Number y) {
		getDataItem(index).setY(y);
		fireSeriesChanged();
	}
	public void updateZ(int index, Number z) {
		getDataItem(index).setZ(z);
		fireSeriesChanged();
	}
	/**
	 * Replaces the whole item at the matching x without notifying listeners, and throws when no
	 * item has that x.
	 */
	public void update(Number x, Number y, Number z) {
		XYZDataItem item = new XYZDataItem(x, y, z);
		int index = Collections.binarySearch(this.data, item);
		if (index < 0) {
			throw new SeriesException("No observation for x = " + x);
		}
		this.data.set(index, item);
	}
	/**
	 * Returns a clone of the item before it was changed, or null when the x was new; new items go
	 * to their sorted position whatever autoSort says.
	 */
	public XYZDataItem addOrUpdate(Number x, Number y, Number z) {
		if (x == null) {
			throw new IllegalArgumentException("Null 'x' argument.");
		}
		XYZDataItem overwritten = null;
		XYZDataItem item = new XYZDataItem(x, y, z);
		int index = Collections.binarySearch(this.data, item);
		if (index >= 0) {
			XYZDataItem existing = (XYZDataItem) this.data.get(index);
			try {
				overwritten = (XYZDataItem) existing.clone();
			} catch (CloneNotSupportedException e) {
				throw new SeriesException("Couldn't clone XYZDataItem!");
			}
			existing.setY(y);
			existing.setZ(z);
			fireSeriesChanged();
		} else {
			this.data.add(-index - 1, item);
			if (getItemCount() > this.maximumItemCount) {
				this.data.remove(0);
			}
			fireSeriesChanged();
		}
		return overwritten;
	}
	public int indexOf(Number x) {
		// The probe has null y and z, so it is located by the item ordering alone.
		return Collections.binarySearch(this.data, new XYZDataItem(x, null, null));
	}
	public XYSeries getXYSeries() {
		XYSeries rr=new  XYSeries(super.getKey());
		for(int i=0;i<data.size();i++)rr.add(this.getX(i),this.getY(i));
		return rr;
	}
	public Object clone() throws CloneNotSupportedException {
		// On an empty series end becomes -1, but createCopy skips the loop when the list is empty.
		return createCopy(0, getItemCount() - 1);
	}
	public XYZSeries createCopy(int start, int end) throws CloneNotSupportedException {
		XYZSeries clone = (XYZSeries) super.clone();
		// super.clone copies the field references, so a new list is set up to stop the copy
		// sharing data with this series.
		clone.data = new ArrayList();
		if (this.data.size() > 0) {
			for (int index = start; index <= end; index++) {
				XYZDataItem item = getDataItem(index);
				XYZDataItem clonedItem = (XYZDataItem) item.clone();
				try {
					clone.add(clonedItem);
				} catch (SeriesException e) {
					System.err.println("Unable to add cloned data item.");
				}
			}
		}
		return clone;
	}
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof XYZSeries)) {
			return false;
		}
		XYZSeries s = (XYZSeries) obj;
		if (this.maximumItemCount != s.maximumItemCount) {
			return false;
		}
		if (this.autoSort != s.autoSort) {
			return false;
		}
		if (this.allowDuplicateXValues != s.allowDuplicateXValues) {
			return false;
		}
		// Settings are compared before the lists, which are then compared item by item in order.
		if (!ObjectUtilities.equal(this.data, s.data)) {
			return false;
		}
		return true;
	}
	public int hashCode() {
		int result = super.hashCode();
		result = 29 * result + (this.data != null ? this.data.hashCode() : 0);
		result = 29 * result + this.maximumItemCount;
		result = 29 * result + (this.autoSort ? 1 : 0);
		result = 29 * result + (this.allowDuplicateXValues ? 1 : 0);

		return result;
	}
}
