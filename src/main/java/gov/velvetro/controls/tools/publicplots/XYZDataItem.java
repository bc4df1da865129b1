package gov.velvetro.controls.tools.publicplots;

import java.io.Serializable;

/**
 * One (x, y, z) item of an XYZSeries. Items are ordered, and found, by x alone; y and z may be
 * null and may be changed in place.
 */
public class XYZDataItem implements Cloneable, Comparable, Serializable {
	private final Number x;
	private Number y;
	private Number z;

	public XYZDataItem(Number x, Number y, Number z) {
		if (x == null) {
			throw new IllegalArgumentException("Null 'x' argument.");
		}
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public XYZDataItem(double x, double y, double z) {
		this(new Double(x), new Double(y), new Double(z));
	}
	public Number getX() {
		return this.x;
	}
	public Number getY() {
		return this.y;
	}
	public Number getZ() {
		return this.z;
	}
	public void setY(Number y) {
		this.y = y;
	}
	public void setZ(Number z) {
		this.z = z;
	}
	/**
	 * Compares by x; an object that is not an XYZDataItem counts as smaller.
	 */
	public int compareTo(Object o) {
		if (o instanceof XYZDataItem) {
			return Double.compare(this.x.doubleValue(), ((XYZDataItem) o).getX().doubleValue());
		}
		return 1;
	}
	/**
	 * The x, y and z values are shared with the copy; Numbers do not change.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof XYZDataItem)) {
			return false;
		}
		XYZDataItem that = (XYZDataItem) obj;
		return this.x.equals(that.x)
			&& (this.y == null ? that.y == null : this.y.equals(that.y))
			&& (this.z == null ? that.z == null : this.z.equals(that.z));
	}
	public int hashCode() {
		int result = this.x.hashCode();
		result = 29 * result + (this.y != null ? this.y.hashCode() : 0);
		result = 29 * result + (this.z != null ? this.z.hashCode() : 0);
		return result;
	}
	public String toString() {
		return "[" + this.x + ", " + this.y + ", " + this.z + "]";
	}
}
