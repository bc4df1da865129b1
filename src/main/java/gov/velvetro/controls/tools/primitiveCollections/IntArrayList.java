package gov.velvetro.controls.tools.primitiveCollections;

import java.util.Arrays;

/**
 * Class IntArrayList
 *
 *This class stores a list of integers, and can grow as needed.
 *
 *Can use a fixed size array to reduce contention because of large growing arrays.
 *Methods that remove elements are not implemented to reduce complexity.
 */
public class IntArrayList {
	int[] data;
	int used;
	int raise = -1;

	/**
	  *Constructor which creates an array of capacity 'i'
      * @param i the size of the newly allocated array
	  *@see IntArrayList#add
	  */
	 public IntArrayList(int i) {
		data = new int[i];
		used = 0;
	}

	/**
	  *Constructor which creates an array of capacity 'i', that will grow in raise length chunks.
	  *Useful to reduce contention.
      * @param i the size of the newly allocated array
	  * @param raise the size the capacity grows each time
	  *@see IntArrayList#add
	  */
	 public IntArrayList(int i, int raise) {
		data = new int[i];
		used = 0;
		this.raise = raise;
	}

	/**
	  *Constructor which copies the contents of another list.
	  *@param arrayList the list to copy
	  */
	 public IntArrayList(IntArrayList arrayList) {
		// Copies the whole backing array, including the tail past used. raise is not copied, so
		// the copy doubles when it grows.
		data = new int[arrayList.data.length];
		System.arraycopy(arrayList.data, 0, data, 0, data.length);
		used = arrayList.used;
	}

	/**
	  *Constructor which creates an array of capacity 2, that doubles when full.
	 */

	 public IntArrayList() {
		this(2);
	}

	/**
	  *Grows the array by data.length, or by raise if one was given.
      *@see IntArrayList#add
	  *@see IntArrayList#IntArrayList(int)
	  */
	public final void grow() {
		int[] old = data;
		if (raise < 0) {
			data = new int[Math.max(old.length + old.length, 1)];
		} else {
			data = new int[old.length + raise];
		}
		System.arraycopy(old, 0, data, 0, used);
	}

	/**
	  *Method to add int 'c' to the list, will grow the array if needed
      * @param c the integer to be added
	  *@see IntArrayList#IntArrayList(int)
	  */
	 public final void add(int c) {
		if (used >= data.length) {
			grow();
		}
		data[used++] = c;
	}

	/**
	  *Method to retrieve int on 'index' th position, not performing boundary checking
      * @param index the location to get an element from
	  */
	 public final int get(int index) {
		return data[index];
	}


	/**
	  *Method which returns an array containing all the valid ints in the list.
      * @return the array that holds the integers in the list
	  */
	 public final int[] toArray() {
		int[] a = new int[used];
		System.arraycopy(data, 0, a, 0, a.length);
		return a;
	}

	/**
	  *Method that resets the list to an empty list.
	  */
	 public final void clear() {
		// The array and its old entries stay. Capacity is kept and later adds overwrite from index
		// 0.
		used = 0;
	}


	/**
	  *Method that returns how many elements are in the list
      * @return the number of elements in the list
	  */
	 public final int size() {
		return used;
	}


	/**
		Method that sorts the dataset (IntArrayList.data)
		*/
	public final void sort() {
		// Sorts only the first used entries; the tail past used is left as it is.
		Arrays.sort(data, 0 , used);
	}
	
	public final int binarySearch(int key) {
		// The list must already be sorted. Trimming first makes the search see only the used
		// entries.
		trimToSize();
		// A missing key gives a negative result, -(insertion point) - 1.
		int ret = Arrays.binarySearch(data, key);
		if (ret >= used) {
			return -1;
		}
		return ret;
	}
	
	/**
	 * Replaces data with an exact-length copy, so the next add grows it again. For example, 5
	 * entries in 8 slots become 5 slots, then 10 on the next add when doubling.
	 */
	public final void trimToSize() {
		if (used != data.length) {
			data = toArray();	
		}
	}
	
}
