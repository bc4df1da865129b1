package gov.velvetro.controls.tools.primitiveCollections;

import java.io.IOException;

/**
 * Implements basic Set-type operations with keys that are ints.
 *
 */
public class FastIntHashSet implements Cloneable, java.io.Serializable {
  /**
   * The keys of this Set; 0 marks an empty slot.
   */
  private transient int[] keys;

  /*
   * Number of "used" keys in this Set
   */
  private transient int count;

  private static final int[] collisionDeltas = {31791, 39917, 65531, 131091, 524287};
  /**
   * Probe step of one slot, so a probe path reaches every slot for any table length.
   */
  private static final int collisionDelta = 1;

  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 362498820763181263L;

  /**
   * Constructs a new, empty Set with room for 2 * capacity + 1 keys.
   * @param      capacity              the new Set's Initial Capacity.
   * @exception  IllegalArgumentException  if the capacity is less than 1
   */
  public FastIntHashSet(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException("Illegal Initial Capacity: "+
					 capacity);

    // The length is 2 * capacity + 1, so 2047 by default. Key 0 cannot be stored, because it marks
    // an empty slot.
    keys = new int[2 * capacity + 1];
  }

  /**
   * Constructs a Set with the default capacity.
   */
  public FastIntHashSet() {
    this(1023);
  }

  /**
   * Returns the count of keys in this Set.
   * @return  the count of keys in this Set
   */
  public int size() {
    return count;
  }

  /**
   * Tests if this Set contains any keys.

   * @return  <code>true</code> if this Set contains no keys;
   *          <code>false</code> otherwise.
   */
  public boolean isEmpty() {
    return count == 0;
  }

  /**
   * Tests if the specified value is a key in this Set
   * @param          key  value
   * @return     <code>true</code> if and only if the specified
   *             value is a key in this Set;
   *             <code>false</code> otherwise.
   */
  public boolean contains(int key) {
    int[] keys = this.keys;
    // Clearing the sign bit keeps the index non-negative; key -1 maps to 2147483647 % 2047 = 511.
    int index = (key & 0x7FFFFFFF) % keys.length;
    int k = keys[index];
    // The search stops at the first empty slot on the probe path.
    while (k != 0) {
      if (k == key)
	return true;
      index = (index+collisionDelta) % keys.length;
      k = keys[index];
    }

    return false;
  }

  /**
   * Grows to twice the length plus one (2047 to 4095) and places each key again from its home slot
   * under the new length.
   */
  private void rehash() {
    int oldCapacity = keys.length;
    int newCapacity = oldCapacity * 2 + 1;
    int oldKeys[] = this.keys, newKeys[];

    newKeys = new int[newCapacity];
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
    }

    this.keys = newKeys;
  }

  /**
   * Prints a histogram of slot distance from each key's home slot. Bucket 0 counts empty slots and
   * bucket 1 counts keys at home.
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
   * Adds the specified <code>key</code> to this Set.
   *
   * @param      key     the Set key.
   * @see        #contains(int)
   */
  public void add(int key) {
    // Makes sure the key is not already in the Set.
    // Grows first so that at least one slot stays empty after the new key is stored.
    if (count >= keys.length - 1)
      rehash();
    int index = (key & 0x7FFFFFFF) % keys.length;
    int tries = 0;

    // Ends at an empty slot, which the growth above keeps available. A key already
    // present leaves the count unchanged.
    while (keys[index] != 0) {
      if (keys[index] == key)
	return;
      index = (index+collisionDelta) % keys.length;
    }

    /*
     * Creates the new entry.
     */
    keys[index] = key;

    ++count;
  }

  /**
   * Removes the key from this Set.
   * This method does nothing if the key is not in the Set.

   * @param   key   the key that needs to be removed.
   * @return  always <code>null</code>.
   */
  public Object remove(int key) {
    int index = (key & 0x7FFFFFFF) % keys.length;
    int k = keys[index];

    // After a match the loop keeps probing until it reaches an empty slot, and the result is null
    // in every case.
    boolean removed = false;
    while (k != 0) {
      if (k == key) {
	keys[index] = 0;
	count--;
	removed = true;
      } else if (removed) {
	keys[index] = 0;
	count--;
	add(k);
      }
      index = (index + collisionDelta) % keys.length;
      k = keys[index];
    }
    return null;
  }

  /**
   * Clears this Set so that it contains no keys.
   */
  public void clear() {
    /*
     * Looping backwards will stop after keys[0] is
     * set to 0.
     */
    for (int i = keys.length ; --i >= 0 ; ) {
      keys[i] = 0;
    }
    count = 0;
  }

  /**
   * Returns a shallow copy of the Set.
   * This method generates a copy of the Set and its keys.
   * @return  a clone of the Set.
   */
  public Object clone() {
    try {
      FastIntHashSet t = (FastIntHashSet)super.clone();
      // A fresh array lets the copy's slots change independently of this Set.
      t.keys = new int[keys.length];
      for (int i = keys.length; i-- > 0; ) {
	t.keys[i] = keys[i];
      }
      return t;
    } catch (CloneNotSupportedException e) {
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  }

  /**
   * Save the state of the Set to a stream (i.e., serialize it).
   *
   * @serialData The <i>capacity</i> of the Set (the length of the
   *		bucket array) is emitted (int), followed by size
   *		(int, the number of keys), followed
   *		by each key (int) in this Set.
   *		The keys are emitted in no particular order.
   */
  private void writeObject(java.io.ObjectOutputStream s) 
    throws IOException
  {
    // Write out any hidden stuff
    s.defaultWriteObject();
    
    // Write out capacity and size
    s.writeInt(keys.length);
    // readObject expects the capacity first and then the count, in this order.
    s.writeInt(count);

    // Write out keys
    for (int i = keys.length - 1; i >= 0; i--) {
      if (keys[i] != 0) {
	s.writeInt(keys[i]);
      }
    }
  }

  /**
   * Reconstitute the Set from a stream (i.e., deserialize it).
   */
  private void readObject(java.io.ObjectInputStream s) 
    throws IOException, ClassNotFoundException
  {
    // Read in any hidden stuff
    s.defaultReadObject();

    // The stored capacity becomes the new length, and keys go back through add, so their slots are
    // recomputed.
    int keyCount = s.readInt();

    // Read the original keys count
    keys = new int[keyCount];

    // Read the number of elements and then all the key objects
    for (int elements = s.readInt(); elements > 0; elements--) {
      add(s.readInt());
    }
  }

  int capacity() {
    return keys.length;
  }
}
