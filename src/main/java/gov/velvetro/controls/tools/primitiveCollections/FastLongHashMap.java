package gov.velvetro.controls.tools.primitiveCollections;

import java.io.IOException;

/**
 * Implements basic Map-type operations with keys that are longs.
 *
 */
public class FastLongHashMap implements Cloneable, java.io.Serializable {
  /**
   * The keys of this Map; 0 marks an empty slot.
   */
  private transient long[] keys;

	/**
	 * Collects only occupied slots, from the highest index down, then sorts them. The list is
	 * presized to size().
	 */
	public LongArrayList getSortedKeys() {
		LongArrayList keysList = new LongArrayList(size());

		for (int i = keys.length; i-- > 0; ) {
			if (keys[i] != 0) {
				keysList.add(keys[i]);
			}
		}

		keysList.sort();

		return keysList;
	}

	/**
	 * Copies the whole slot array, so the result has the table length and holds 0 for each empty
	 * slot, not just the stored keys.
	 */
	public long[] getKeys() {
		long[] keysCopy = new long[keys.length];
    
    System.arraycopy(keys, 0, keysCopy, 0, keys.length);
    return keysCopy;
	}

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
  private static final long serialVersionUID = 362498820763181267L;

  /**
   * Constructs a new, empty Map with room for 2 * capacity + 1 keys.
   * @param      capacity              the new Map's Initial Capacity.
   * @exception  IllegalArgumentException  if the capacity is less than 1
   */
  public FastLongHashMap(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException("Illegal Initial Capacity: "+
					 capacity);

    // 2 * capacity + 1 slots, 2047 by default. Keys must be nonzero, because 0 marks an empty
    // slot.
    keys = new long[2 * capacity + 1];
    values = new Object[2 * capacity + 1];
  }

  /**
   * Constructs a Map with the default capacity.
   */
  public FastLongHashMap() {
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
   * @see        #containsKey(long)
   */
  public boolean containsValue(Object value) {
    Object values[] = this.values;

    if (value == null) {
      for (int i = values.length ; i-- > 0 ; ) {
	if (values[i] == null && keys[i] != 0) {
	  return true;
	}
      }
    } else {
        for (int j = values.length; j-- > 0; ) {
          if (value.equals(values[j])) {
            return true;
          }
        }
    }
    return false;
  }

  /**
   * Tests if the specified long is a key in this Map.
   * @param          key   possible key
   * @return     <code>true</code> if and only if the specified long
   *             is a key in this Map; <code>false</code> otherwise.
   * @see        #containsValue(Object)
   */
  public boolean containsKey(long key) {
    // The cast applies before %, and only the low 31 bits choose the home slot. For example, 1L
    // and (1L << 32) + 1 both start at slot 1.
    int index = (int) (key & 0x7FFFFFFF) % keys.length;
    long k = keys[index];
    while (k != 0) {
      if (k == key) {
	return true;
      }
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
   * @see     #put(long, Object)
   */
  public Object get(long key) {
    long[] keys = this.keys;
    // these 2 lines reduce key to be from 0 to keys.length - 1 (inclusive)
    int index = (int) (key & 0x7FFFFFFF) % keys.length;
    long k;
    int retries = 0;

    k = keys[index];
    while (k != 0) {
      if (key == k) {
        return values[index];
      }
      // After more than 20 probes, get rebuilds the table and restarts from the key's new home
      // slot. A lookup can therefore change the layout.
      if (retries > 20) {
        System.out.println("rehash !");
        rehash();
        System.out.println("rehash done!");
        keys = this.keys;
        retries = 0;
        index = (int) (key & 0x7FFFFFFF) % keys.length;
        if (keys[index] == key) {
          return values[index];
        }
      }
      index = (index+collisionDelta) % keys.length;
      k = keys[index];
      retries++;
    }
    return null;
  }

  /**
   * Grows to twice the length plus one (2047 to 4095) and places each key again from its
   * low-31-bit home slot; values move with their keys.
   */
  private void rehash() {
    int oldCapacity = keys.length;
    int newCapacity = oldCapacity * 2 + 1;
    long oldKeys[] = this.keys, newKeys[];
    Object oldValues[] = this.values, newValues[];

    newKeys = new long[newCapacity];
    newValues = new Object[newCapacity];
    int index;

    for (int i = oldCapacity ; i-- > 0 ; ) {
      if (oldKeys[i] == 0)
	continue;

      // these 2 lines reduce key to be from 0 to keys.length - 1 (inclusive)
      index = (int)(oldKeys[i] & 0x7FFFFFFF) % newCapacity;

      while (newKeys[index] != 0) {
	index = (index + collisionDelta) % newCapacity;
      }
      
      newKeys[index] = oldKeys[i];
      newValues[index] = oldValues[i];
    }

    this.keys = newKeys;
    this.values = newValues;
  }

  public void stats() {
    int[] counts = new int[keys.length];
    int index;
    int diff;
    int maxUsed = 0;

    for (int i = 0; i < keys.length; i++) {
      if (keys[i] == 0)
	counts[0]++;
      else {
	index = (int)(keys[i] & 0x7FFFFFFF) % keys.length;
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
   * @see        #get(long)
   */
  public void put(long key, Object value) {
    // Makes sure the key is not already in the Map.
    int index = (int) (key & 0x7FFFFFFF) % keys.length;
    long k;
    int tries = 0;

    while (true) {
      k = keys[index];
      if (k == 0) {
        break;
      }
      if (k == key) {
        values[index] = value;
        return;
      }
      // Past 20 probes the table is rebuilt before stepping on. Probing then restarts from the
      // key's home slot in the new table.
      if (tries > 20) {
        rehash();
        tries = 0;
        index = (int) (key & 0x7FFFFFFF) % keys.length;
        continue;
      }
      index = (index+collisionDelta) % keys.length;
      tries++;
    }

    /*
     * Creates the new entry.
     */
    keys[index] = key;
    values[index] = value;

    ++count;
    // grow once the table is more than three quarters full
    if (count > ((keys.length * 3) / 4)) {
      // With 2047 slots the limit is 2047 * 3 / 4 = 1535, so the 1536th key grows the table to
      // 4095.
      rehash();
    }
  }

  /**
   * Removes the key (and its corresponding value) from this Map.
   * This method does nothing if the key is not in the Map.

   * @param   key   the key that needs to be removed.
   * @return  the value to which the key had been mapped in this Map,
   *          or <code>null</code> if the key did not have a mapping.
   */
  public Object remove(long key) {
    int index = (int) (key & 0x7FFFFFFF) % keys.length;
    long k = keys[index];

    while (k != 0) {
      if (k == key) {
	// The key and value are cleared; later keys of the chain are placed again.
	Object oldValue = values[index];
	keys[index] = 0;
	values[index] = null;
	count--;
	long[] table = keys;
	index = (index + collisionDelta) % keys.length;
	while (keys == table && keys[index] != 0) {
	  long movedKey = keys[index];
	  Object movedValue = values[index];
	  keys[index] = 0;
	  values[index] = null;
	  count--;
	  put(movedKey, movedValue);
	  index = (index + collisionDelta) % keys.length;
	}
	return oldValue;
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
      keys[i] = 0;
      values[i] = null;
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
      FastLongHashMap t = (FastLongHashMap)super.clone();
      // Fresh arrays let the copy change independently; the key longs and value references are
      // copied as they are.
      t.keys = new long[keys.length];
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
   *		by the key (long) and value (Object)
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
      if (keys[i] != 0) {
	s.writeLong(keys[i]);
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

    // Entries go back through put. If the count passes three quarters of the stored capacity, the
    // table can grow while it is being read.
    int keyCount = s.readInt();

    // Read the original keys count
    keys = new long[keyCount];
    values = new Object[keyCount];
    long key;
    Object value;

    // Read the number of elements and then all the key/value objects
    for (int elements = s.readInt(); elements > 0; elements--) {
      key = s.readLong();
      value = s.readObject();
      put(key, value);
    }
  }

  int capacity() {
    return keys.length;
  }
}
