package gov.velvetro.controls.tools.primitiveCollections;

/**
 * Growable list of floats. Entries can be cleared in bulk, but there is no way to remove one.
 */
public class FloatArrayList {

	float[] data;

	int used;

	int raise = -1;

	public FloatArrayList(int i) {
		data = new float[i];
		used = 0;
	}

	public FloatArrayList(int i,int raise) {
		data = new float[i];
		used = 0;
		this.raise = raise;
	}
	public FloatArrayList() {
		this(2);
	}
	/**
	 * With a negative raise the array doubles (2, 4, 8); otherwise it grows by raise slots. A
	 * starting size of 0 first grows to 1.
	 */
	public final void grow() {
		float[] old = data;
		if (raise < 0) {
			data = new float[Math.max(1, old.length + old.length)];
		} else {
			data = new float[old.length + raise];
		}
		System.arraycopy(old, 0, data, 0, used);
		old = null;
	}
	public final void add(float c) {
		if (used >= data.length) {
			grow();
		}
		data[used++] = c;
	}
	/**
	 * Only checked against the array length, so an index at or past size() reads a leftover or
	 * zero entry.
	 */
	public final float get(int i) {
		return data[i];
	}
	public final float[] toArray() {
		float[] a = new float[used];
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
