/*
 * Groups entries by integer key: its put appends to a per-key list, creating that list on first
 * use, so duplicate keys keep every entry in insertion order.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirMap extends HashMap<Integer,List<DirEntry>>
{
   public void put(Integer key, DirEntry val)
   {
      List<DirEntry> lst = get(key);
      if (lst == null)
      {
         lst = new ArrayList<DirEntry>();
         super.put(key, lst);
      }
      lst.add(val);
   }
}
