/*
 * Maps each integer key to a list of entries; put appends to that key's list, creating the list on
 * first use and keeping duplicates.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirMap extends HashMap<Integer, List<DirEntry>> {

    public void put( Integer key, DirEntry entry ) {
        List<DirEntry> m = get(key);
        if ( m == null ) {
            m = new ArrayList<DirEntry>();
            super.put(key, m);
        }
        m.add( entry);
    }

}
