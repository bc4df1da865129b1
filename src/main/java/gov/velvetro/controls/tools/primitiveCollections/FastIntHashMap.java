package gov.velvetro.controls.tools.primitiveCollections;

import java.io.IOException;

/**
 * Implements basic Map-type operations with keys that are ints.
 *
 */
public class FastIntHashMap implements Cloneable, java.io.Serializable {
  /**
   * The keys of this Map; 0 marks an empty slot.
   */
  private transient int[] keys;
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
  /**
   * Probe step of one slot, so a probe path reaches every slot for any table length.
   */
  private static final int collisionDelta = 1;

  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 362498820763181263L;

  /**
   * Constructs a new, empty Map with room for 2 * capacity + 1 keys.
   * @param      capacity              the new Map's Initial Capacity.
   * @exception  IllegalArgumentException  if the capacity is less than 1
   */
  public FastIntHashMap(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException("Illegal Initial Capacity: "+
					 capacity);

    // 2 * capacity + 1 keeps the length odd; the default 1023 gives 2047 slots. Keys must be
    // nonzero, because 0 marks an empty slot.
    keys = new int[2 * capacity + 1];
    values = new Object[2 * capacity + 1];
  }

  /**
   * Constructs a Map with the default capacity.
   */
  public FastIntHashMap() {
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
   * @see        #containsKey(int)
   */
  public boolean containsValue(Object value) {
    Object values[] = this.values;
    int keys[] = this.keys;

    if (value == null) {
      // Scans every slot, occupied or empty, so the cost follows the table length rather than the
      // count.
      for (int i = values.length ; i-- > 0 ; ) {
	if (keys[i] != 0 && values[i] == null) {
	  return true;
	}
      }
    } else {
      for (int i = values.length ; i-- > 0 ; ) {
	if (keys[i] != 0 && value.equals(values[i])) {
	  return true;
	}
      }
    }
    return false;
  }

  /**
   * Tests if the specified int is a key in this Map.
   * @param          key   possible key
   * @return     <code>true</code> if and only if the specified int
   *             is a key in this Map; <code>false</code> otherwise.
   * @see        #containsValue(Object)
   */
  public boolean containsKey(int key) {
    // Masking the sign bit keeps the index non-negative. For example, key -1 becomes 2147483647,
    // which is slot 511 in a 2047-slot table.
    int index = (key & 0x7FFFFFFF) % keys.length;
    int k = keys[index];
    // Probing ends at the first empty slot, so a key is found only along an unbroken run of
    // occupied slots from its home slot.
    while (k != 0) {
      if (k == key)
	return true;
      index = (index+collisionDelta) % keys.length;
      k = keys[index];
    }
    return false;
  }

  /**
   * Returns the value to which the specified key is mapped in this map.
   * @param   key   a key in the Map.
   * @return  the value to which the key is mapped in this Map;
   *          <code>null</code> if the key is not mapped to any value in
   *          this Map.
   * @see     #put(int, Object)
   */
  public Object get(int key) {
    int[] keys = this.keys;
    // these 2 lines reduce key to be from 0 to keys.length - 1 (inclusive)
    int index = (key & 0x7FFFFFFF) % keys.length;
    int k = keys[index];
    while (k != 0) {
      if (key == k)
	return values[index];

      index = (index+collisionDelta) % keys.length;
      k = keys[index];
    }

    return null;
  }

  /**
   * Grows to twice the length plus one, e.g. 2047 to 4095. Each key is placed again from its home
   * slot under the new length, and its value moves with it.
   */
  private void rehash() {
    int oldCapacity = keys.length;
    int newCapacity = oldCapacity * 2 + 1;
    int oldKeys[] = this.keys, newKeys[];
    Object oldValues[] = this.values, newValues[];

    newKeys = new int[newCapacity];
    newValues = new Object[newCapacity];
    int index;

    for (int i = oldCapacity ; i-- > 0 ; ) {
      if (oldKeys[i] == 0)
	continue;

      // these 2 lines reduce key to be from 0 to keys.length - 1 (inclusive)
      index = (oldKeys[i] & 0x7FFFFFFF) % newCapacity;

      while (newKeys[index] != 0) {
	index = (index + collisionDelta) % newCapacity;
      }
      
      newKeys[index] = oldKeys[i];
      newValues[index] = oldValues[i];
    }

    this.keys = newKeys;
    this.values = newValues;
  }

  /**
   * Prints how far each key sits from its home slot, measured in slots rather than probe steps.
   * Bucket 0 counts empty slots and bucket 1 counts keys in their home slot.
   */
  public void stats() {
    int[] counts = new int[keys.length];
    int index;
    int diff;
    int maxUsed = 0;

    for (int i = 0; i < keys.length; i++) {
      if (keys[i] == 0)
	counts[0]++;
      else {
	index = (keys[i] & 0x7FFFFFFF) % keys.length;
	if (index == i)
	  counts[1]++;
	else {
	  diff = Math.min(Math.abs(index - i), index + keys.length - i);
	  counts[diff]++;
	}
      }
    }
    System.out.println("Table size: " + keys.length);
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
   * @see        #get(int)
   */
  public void put(int key, Object value) {
    // Makes sure the key is not already in the Map.
    // Grows first so that at least one slot stays empty after the new key is stored.
    if (count >= keys.length - 1)
      rehash();
    int index = (key & 0x7FFFFFFF) % keys.length;
    int tries = 0;

    // Ends at an empty slot, which the growth above keeps available.
    while (keys[index] != 0) {
      // An existing key keeps its slot and the count is unchanged; only the value is replaced.
      if (keys[index] == key) {
	values[index] = value;
	return;
      }
      index = (index+collisionDelta) % keys.length;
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
  public Object remove(int key) {
    int index = (key & 0x7FFFFFFF) % keys.length;
    int k = keys[index];

    while (k != 0) {
      if (k == key) {
	// Only the key is zeroed; the old value stays in the values array.
	keys[index] = 0;
	count--;
	Object old = values[index];
	// Later keys on the same chain are placed again so that none is cut off.
	index = (index + collisionDelta) % keys.length;
	while ((k = keys[index]) != 0) {
	  Object v = values[index];
	  keys[index] = 0;
	  count--;
	  put(k, v);
	  index = (index + collisionDelta) % keys.length;
	}
	return old;
      }
      index = (index + collisionDelta) % keys.length;
      k = keys[index];
    }
    return null;
  }

  /**
   * Clears this Map so that it contains no keys.
   */
  public void clear() {
    /*
     * Looping backwards will stop after keys[0] is
     * set to 0.
     */
    for (int i = keys.length ; --i >= 0 ; ) {
      // Only keys are reset; with count at 0 every slot reads as empty.
      keys[i] = 0;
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
      FastIntHashMap t = (FastIntHashMap)super.clone();
      // Fresh arrays let the copy's slots change independently, while the key ints and value
      // references are copied as they are.
      t.keys = new int[keys.length];
      t.values = new Object[values.length];
      for (int i = keys.length; i-- > 0; ) {
	t.keys[i] = keys[i];
	t.values[i] = values[i];
      }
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
   *		by the key (int) and value (Object)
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
    // readObject reads these two ints in the same order. The capacity sizes the new arrays and the
    // count bounds the read loop.
    s.writeInt(count);

    // Write out keys and values (alternating)
    for (int i = keys.length - 1; i >= 0; i--) {
      if (keys[i] != 0) {
	s.writeInt(keys[i]);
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

    // The stored capacity is reused. Entries go back through put, so slots are recomputed rather
    // than copied.
    int keyCount = s.readInt();

    // Read the original keys count
    keys = new int[keyCount];
    values = new Object[keyCount];
    int key;
    Object value;

    // Read the number of elements and then all the key/value objects
    for (int elements = s.readInt(); elements > 0; elements--) {
      key = s.readInt();
      value = s.readObject();
      put(key, value);
    }
  }

  int capacity() {
    return keys.length;
  }
}
