package gov.velvetro.controls.tools.primitiveCollections;

/** A replacement for ArrayList<Long> that has a smaller memory print and makes long[] array access
    simpler.
**/
public class  LongArrayList {
    long[] data;
    int used;		// used is the position of the next entry (also the # entries)
    
    public LongArrayList(int initialCapacity) {
        data = new long[initialCapacity];
        used = 0;
    }

    public LongArrayList() {
        this(2);
    }

    /** Copy constructor **/
    public LongArrayList(LongArrayList that) {
        // Copies the whole backing array, unused slots included, so the copy keeps the same
        // capacity.
        this.data = new long[that.data.length];
        System.arraycopy(that.data,0,this.data,0,this.data.length);
        this.used = that.used;
    }

    /** Make the internal array 2x+1 larger **/
    public final void grow() {
        long[] oldData = data;
        // Grows to 2x+1 so that a zero-capacity list still gets room, e.g. 0 becomes 1 and 2
        // becomes 5.
        data = new long[oldData.length + oldData.length + 1];
        // Only the first used entries are copied; the new slots past them start at zero.
        System.arraycopy(oldData, 0, data, 0, used);
    }
        
    /** Append to list, growing as necessary. **/
    public final void add(long value) {
        // used equal to data.length means every slot is filled.
        if (used >= data.length) grow();
        data[used++] = value;
    }

    /** Get the value at the specified index. **/
    public final long get(int index) { return data[index]; }

    /** Get the current contents as a packed long[] array. **/
    public final long[] toArray() {
        long[] result = new long[used];
        System.arraycopy(data,0,result,0,result.length);
        return result;
    }

    /** Clear the contents of the array. This does not 
        reduce the capacity, it just makes it so that you can
        treat it as if it has a length of zero.
    **/
    public final void clear() { used = 0; }

    /** Get the number of elements in the array. **/
    public final int size() { return used; }

    /** Sort the used part of the array in place. **/
    public final void sort() {
        java.util.Arrays.sort(data,0,used);
    }

    /** Trims the array to its used size, then searches it. **/
    public final int binarySearch(long key) {
        // Packs the array to exactly used entries so the search never sees stale slots past the
        // end; the used part must already be sorted.
        data = toArray();
        int i = java.util.Arrays.binarySearch(data, key);
        if (i >= used) return -1;
        else return i;
    }

    public final void trimToSize() {
        if (used != data.length)
            data = toArray();
    }
}
