package gov.velvetro.controls.applications.storephysics;

/**
 * <code>Pair</code> represents Index and value pair
 * 
 */
public class Pair {
	/**
	 * Public, mutable fields; nothing checks the index or the value.
	 */
	public int index;
	public double value;

	public Pair(int i, double d) {
		index = i;
		value = d;
	}
}
