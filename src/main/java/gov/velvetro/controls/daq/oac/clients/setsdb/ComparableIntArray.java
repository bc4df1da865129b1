/*
 * Orders and compares wrappers around an Object array holding Integer or String elements.
 * compareTo decides order by null checks, then by array length, then element by element. equals
 * and hashCode both build on it. The hash uses only the first element, so arrays that compare
 * equal always share a hash.
 */
package gov.velvetro.controls.daq.oac.clients.setsdb;

public class ComparableIntArray implements Comparable {
    public ComparableIntArray() {
    }

    public ComparableIntArray(Object[] value) {
        this();

        this.value = value;
    }

    public void setValue(Object[] value) {
        this.value = value;
    }

    public Object[] getValue() {
        return value;
    }

    private int hash = 0;
    public Object[] value;

    /**
     * The hash is taken from element 0 only, read as an Integer or else a String. A null array
     * keeps whatever value was cached by the last call, which starts at 0.
     */
    public int hashCode() {
        if (value != null) {
            if (value[0] instanceof Integer)
                hash = ((Integer) value[0]).hashCode();
            else
                hash = ((String) value[0]).hashCode();
        }

        return hash;
    }

    /**
     * Arrays compare by length first, so a 2-element array sorts before any 3-element one whatever
     * their contents. Only same-length arrays are compared element by element, and v2's element is
     * cast to the same type as v1's. For example, {1,"b"} versus {1,"a"} gives 0 at index 0, then
     * "b".compareTo("a") > 0.
     */
    public int compareTo(Object o) {
        ComparableIntArray array1 = this;

        if (array1 == null && o != null) {
            return -1;
        } else if (array1 != null && o == null) {
            return 1;
        } else if (array1 == null && o == null) {
            return 0;
        }

        ComparableIntArray array2 = (ComparableIntArray)o;

        Object[] v1 = array1.getValue();
        Object[] v2 = array2.getValue();

        if (v1 == null && v2 != null) {
            return -1;
        } else if (v1 != null && v2 == null) {
            return 1;
        } else if (v1 == null && v2 == null) {
            return 0;
        } 

        if (v1.length < v2.length) {
            return -1;
        } else if (v1.length > v2.length) {
            return 1;
        } 

        for (int i = 0; i < v1.length; i++) {
            int cmp = 0;
            if (!(v1[i] instanceof String))
                cmp = ((Integer) v1[i]).compareTo((Integer) v2[i]);
            else 
                cmp = ((String) v1[i]).compareTo((String) v2[i]);
            if (cmp != 0) return cmp;
        }

        return 0;
    }

    /**
     * Equality is defined as compareTo returning 0, so it stays consistent with the ordering.
     */
    public boolean equals(Object o) {
        if (this == o) 
            return true;

        if (o instanceof ComparableIntArray && compareTo(o) == 0) 
            return true;

        return false;
    }
}
