package gov.velvetro.controls.applications.beamline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * <p>
 * This wraps a HashMap with an ArrayList so that elements will be stored in both a HashMap and an ArrayList.
 * This provides for efficiency in determining membership using the HashMap, and maintains order by using an
 * ArrayList.
 * 
 *
 */

public class HashMapList<K,V> {
	private HashMap<K,V> hashMap = new HashMap<K,V>();
	private ArrayList<K> arrayList = new ArrayList<K>();
	
	
	/**
	 * Returns the live list, so changes made through it bypass the pairing with the map.
	 */
	public ArrayList<K> getArrayList() {
		return arrayList;
	}
	
	public HashMap<K,V> getHashMap() {
		return hashMap;
	}
	
    /**
     * Add an object to the list and map.
     */
	public void put(K key, V value) {
		// A repeated key replaces the map value but adds a second list entry.
		hashMap.put(key,value);
		arrayList.add(key);
	}
	
    /**
     * Get a value from the map by its key.
     */
	public V get(K key) {
		return hashMap.get(key);
	}
    /**
     * Get the size of the list (and map).
     */
	public int size() {
		// Counts list entries, so a key put twice counts twice.
		return arrayList.size();
	}
    /**
     * Get an object from the list.
     */
	public K get(int index) {
		return arrayList.get(index);
	}
    /**
     * Get a ListIterator for the list.
     */
	public ListIterator<K> listIterator() {
		return arrayList.listIterator();
	}
}
