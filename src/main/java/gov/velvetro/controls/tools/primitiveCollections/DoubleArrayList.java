package gov.velvetro.controls.tools.primitiveCollections;

/**
 * Growable list of doubles. Entries can be cleared in bulk, but there is no way to remove one.
 */
public class DoubleArrayList {

	double[] data;

	int used;

	int raise = -1;

	public DoubleArrayList(int i,int raise) {
		data = new double[i];
		used = 0;
		this.raise = raise;
	}
	public DoubleArrayList(int i) {
		data = new double[i];
		used = 0;
	}
	public DoubleArrayList() {
		this(2);
	}
	/**
	 * With a negative raise the array doubles (2, 4, 8); otherwise it grows by raise slots. A
	 * starting size of 0 first grows to 2.
	 */
	public final void grow() {
		double[] old = data;
		if (raise < 0) {
			data = new double[Math.max(2, old.length + old.length)];
		} else {
			data = new double[old.length + raise];
		}
		System.arraycopy(old, 0, data, 0, used);
	}
	public final void add(double c) {
		if (used >= data.length) {
			grow();
		}
		data[used++] = c;
	}
	/**
	 * Only checked against the array length, so an index at or past size() reads a leftover or
	 * zero entry.
	 */
	public final double get(int i) {
		return data[i];
	}
	public final double[] toArray() {
		double[] a = new double[used];
		System.arraycopy(data, 0, a, 0, a.length);
		return a;
	}
	public final void clear() {
		used = 0;
	}
	public final int size() {
		return used;
	}
}
