package gov.velvetro.controls.webapps.Elog;

import java.util.HashMap;

/**
* The {@code Flags} class allows for an Object to have a flag marker
* for a property or to denote state.
**/
public class Flags extends HashMap<String, Boolean>
{
    private static final long serialVersionUID = 1L;
    
	
	/**
	 * Adds a flag to the flags hash map.
	 *
	 * @param key The key flag to add.
	 */
	public void addFlag(String key) {
		// Sets the flag. Adding it twice leaves a single key.
		put(key, true);
	}


	/**
	 * Removes a flag from the flags hash map.
	 *
	 * @param key The key flag to remove.
	 */
	public void removeFlag(String key) {
		remove(key);
	}
	
	
	/**
	 * Clears all flags from the flags hash map.
	 */
	public void clearFlags() {
		clear();
	}
	
	
	/**
	 * Tests for if the the hash map has flags.
	 * 
	 * @return True if at least one flag is set.
	 */
	public Boolean hasFlags() {
		return !this.isEmpty();
	}
	
    
	/**
	 * If the key is in the hash map, true is returned.  If not, false is returned.
	 * 
	 * @param key The key that will be checked in the hash map.
	 * @return True if the key is in the hash map.
	 */
    public Boolean hasFlag(String key)
    {
       return this.containsKey(key);
    }
}
