package gov.velvetro.controls.tools.primitiveCollections;

import java.io.IOException;

/**
 * Implements basic Map-type operations with keys that are Strings.
 *
 */
public class FastStringHashMap implements Cloneable, java.io.Serializable {
  /**
   * The keys of this Map; null marks an empty slot.
   */
  private transient String[] keys;
  /**
   * The values of this Map, which has as many elements as keys.
   */
  private transient Object[] values;

  /*
   * Number of "used" keys in this Map
   */
  private transient int count;

  private static final int[] collisionDeltas = {
    31791, 39917, 65531, 131091, 524287};
  private static final int collisionDelta = collisionDeltas[3];

  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 362498820763181265L;

  /**
   * Constructs a new, empty Map with the capacity.
   * @param      capacity              the new Map's Initial Capacity.
   * @exception  IllegalArgumentException  if the capacity is less than 1
   */
  public FastStringHashMap(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException("Illegal Initial Capacity: "+
					 capacity);

    // Unlike the int and long maps, the length is exactly capacity, 1023 by default. A null key
    // throws NullPointerException from hashCode.
    keys = new String[capacity];
    values = new Object[capacity];
  }

  /**
   * Constructs a Map with the default capacity.
   */
  public FastStringHashMap() {
    this(1023);
  }

  /**
   * Returns the count of keys in this Map.
   * @return  the count of keys in this Map
   */
  public int size() {
    return count;
  }

  /**
   * Tests if this Map maps any keys to a value.

   * @return  <code>true</code> if this Map maps no keys to values;
   *          <code>false</code> otherwise.
   */
  public boolean isEmpty() {
    return count == 0;
  }

  /**
   * Tests if some key maps into the specified value in this Map.
   * This operation is more expensive than the containsKey method.
   *
   * @param      value   a value to search for.
   * @return     <code>true</code> if and only if some key maps to the
   *						<code>value</code> argument in this Map as
   *						determined by the <tt>equals</tt> method;
   *						<code>false</code> otherwise.
   * @see        #containsKey(String)
   */
  public boolean containsValue(Object value) {
    Object values[] = this.values;

    if (value == null) {
      for (int i = values.length ; i-- > 0 ; ) {
	if (keys[i] != null && values[i] == null) {
	  return true;
	}
      }
    } else {
      for (int i = values.length ; i-- > 0 ; ) {
	if (keys[i] != null && value.equals(values[i])) {
	  return true;
	}
      }
    }
    return false;
  }

  /**
   * Tests if the specified object is a key in this Map.
   * @param          key   possible key
   * @return     <code>true</code> if and only if the specified object
   *             is a key in this Map, as determined by the
   *             <tt>equals</tt> method; <code>false</code> otherwise.
   * @see        #containsValue(Object)
   */
  public boolean containsKey(String key) {
    String[] keys = this.keys;
    // these 2 lines reduce key to be from 0 to keys.length - 1 (inclusive)
    int index = (key.hashCode() & 0x7FFFFFFF) % keys.length;
    int start = index;
    String k;

    // Keys are matched with equals, so a distinct but equal String finds the entry.
    for (k = keys[index]; k != null; k = keys[index]) {
      if (key.equals(k))
	return true;

      // Linear probing: step to the next slot, wrapping at the end. collisionDelta is not used
      // here.
      index = (index + 1) % keys.length;
      if (index == start)
	return false;
    }

    return false;
  }

  /**
   * Returns the value to which the specified key is mapped in this map.
   * @param   key   a key in the Map.
   * @return  the value to which the key is mapped in this Map;
   *          <code>null</code> if the key is not mapped to any value in
   *          this Map.
   * @see     #put(String, Object)
   */
  public Object get(String key) {
    String[] keys = this.keys;
    // these 2 lines reduce key to be from 0 to keys.length - 1 (inclusive)
    int index = (key.hashCode() & 0x7FFFFFFF) % keys.length;
    int start = index;
    String k;

    for (k = keys[index]; k != null; k = keys[index]) {
      if (key.equals(k))
	return values[index];

      index = (index + 1) % keys.length;
      if (index == start)
	return null;
    }

    return null;
  }

  private void rehash() {
    String oldKeys[] = keys;
    Object oldValues[] = values;

    keys = new String[oldKeys.length * 2 + 1];
    values = new Object[keys.length];
    count = 0;
    for (int i = oldKeys.length ; i-- > 0 ; ) {
      if (oldKeys[i] != null)
	put(oldKeys[i], oldValues[i]);
    }
  }

  private void closeGap(int gap) {
    int i = (gap + 1) % keys.length;
    while (keys[i] != null) {
      int home = (keys[i].hashCode() & 0x7FFFFFFF) % keys.length;
      boolean move = (i > gap) ? (home <= gap || home > i) : (home <= gap && home > i);
      if (move) {
	keys[gap] = keys[i];
	values[gap] = values[i];
	keys[i] = null;
	gap = i;
      }
      i = (i + 1) % keys.length;
    }
  }

  public void stats() {
    int[] counts = new int[keys.length];
    int index;
    int diff;
    int maxUsed = 0;

    for (int i = 0; i < keys.length; i++) {
      if (keys[i] == null) {
	counts[0]++;
	// maxUsed ends as the index of the last empty slot seen.
	maxUsed = i;
      } else {
	// Bucket 0 counts empty slots and bucket 1 counts keys in their home slot. Larger buckets hold
	// the slot distance from home.
	index = (keys[i].hashCode() & 0x7FFFFFFF) % keys.length;
	if (index == i)
	  counts[1]++;
	else {
	  diff = Math.min(Math.abs(index - i), index + keys.length - i);
	  counts[diff]++;
	}
      }
    }
    System.out.println("Table size: " + keys.length + " maxUsed: "+ maxUsed);
    for (int i = 0; i < counts.length; i++) {
      if (counts[i] != 0)
	System.out.println(i + ": " + counts[i]);
    }
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this Map.
   *
   * @param      key     the Map key.
   * @param      value   the value.
   * @see        Object#equals(Object)
   * @see        #get(String)
   */
  public void put(String key, Object value) {
    // Makes sure the key is not already in the Map.
    int index = (key.hashCode() & 0x7FFFFFFF) % keys.length;
    int start = index;
    String k;

    // Ends at an empty slot; a full table grows and the key is put again.
    for (k = keys[index]; k != null; k = keys[index]) {
      // An existing key keeps its slot and the count is unchanged; only the value is replaced.
      if (key.equals(k)) {
	values[index] = value;
	return;
      }
      
      index = (index + 1) % keys.length;
      if (index == start) {
	rehash();
	put(key, value);
	return;
      }
    }

    /*
     * Creates the new entry.
     */
    keys[index] = key;
    values[index] = value;

    ++count;
  }

  /**
   * Removes the key (and its corresponding value) from this Map.
   * This method does nothing if the key is not in the Map.

   * @param   key   the key that needs to be removed.
   * @return  the value to which the key had been mapped in this Map,
   *          or <code>null</code> if the key did not have a mapping.
   */
  public Object remove(String key) {
    int index = (key.hashCode() & 0x7FFFFFFF) % keys.length;
    int start = index;
    String k;

    for (k = keys[index]; k != null; k = keys[index]) {
      if (key.equals(k)) {
	// The key is nulled and later keys of the chain shift back; value references may stay in vacated slots.
	Object oldValue = values[index];
	keys[index] = null;
	count--;
	closeGap(index);
	return oldValue;
      }

      index = (index + 1) % keys.length;
      if (index == start)
	return null;
    }
    return null;
  }

  /**
   * Clears this Map so that it contains no keys.
   */
  public void clear() {
    /*
     * Looping backwards will stop after keys[0] is
     * set to null.
     */
    for (int i = keys.length ; --i >= 0 ; ) {
      // Values are left in place; with every key null, all slots read as empty.
      keys[i] = null;
    }
    count = 0;
  }

  /**
   * Returns a shallow copy of the Map.
   * This method generates a copy of the Map and does
   * not create copies of the keys or values themselves.
   * @return  a clone of the Map.
   */
  public Object clone() {
    try {
      FastStringHashMap t = (FastStringHashMap)super.clone();
      t.keys = new String[keys.length];
      t.values = new Object[values.length];
      // Copies references only. The String keys and the values are shared with this Map.
      System.arraycopy(keys, 0, t.keys, 0, keys.length);
      System.arraycopy(values, 0, t.values, 0, keys.length);
      return t;
    } catch (CloneNotSupportedException e) {
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  }

  /**
   * Save the state of the Map to a stream (i.e., serialize it).
   *
   * @serialData The <i>capacity</i> of the Map (the length of the
   *		bucket array) is emitted (int), followed by size
   *		(int, the number of key-value mappings), followed
   *		by the key (String) and value (Object)
   *		for each key-value mapping represented by the Map
   *		The key-value mappings are emitted in no particular order.
   */
  private void writeObject(java.io.ObjectOutputStream s) 
    throws IOException
  {
    // Write out any hidden stuff
    s.defaultWriteObject();
    
    // Write out capacity and size
    s.writeInt(keys.length);
    // readObject reads the capacity and then the count, in this order.
    s.writeInt(count);

    // Write out keys and values (alternating)
    for (int i = keys.length - 1; i >= 0; i--) {
      if (keys[i] != null) {
	s.writeObject(keys[i]);
	s.writeObject(values[i]);
      }
    }
  }

  /**
   * Reconstitute the Map from a stream (i.e., deserialize it).
   */
  private void readObject(java.io.ObjectInputStream s) 
    throws IOException, ClassNotFoundException
  {
    // Read in any hidden stuff
    s.defaultReadObject();

    // The stored capacity becomes the new length, and entries go back through put, so their slots
    // are recomputed.
    int keyCount = s.readInt();

    // Read the original keys count
    keys = new String[keyCount];
    values = new Object[keyCount];
    String key;
    Object value;

    // Read the number of elements and then all the key/value objects
    for (int elements = s.readInt(); elements > 0; elements--) {
      key = (String)s.readObject();
      value = s.readObject();
      put(key, value);
    }
  }

  int capacity() {
    return keys.length;
  }
}
