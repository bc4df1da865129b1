/*
 * Holds the edit-mode flag and the component table, and looks up components by id prefix.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Setup {

    public boolean isEditMode = false;

    public HashMap compMap = new HashMap();

    /**
     * Returns components whose id begins with id plus "." (for "a": "a.b" and "a.b.c", not "ab" or
     * "a"), in HashMap iteration order.
     */
    public ComponentBase[] getWidgits(String id) {

        Vector compVect = new Vector();

        Iterator iterator = compMap.values().iterator();

        while (iterator.hasNext()) {

            ComponentBase comp = (ComponentBase)iterator.next();

            if (comp.id.startsWith(id + "."))
                compVect.add(comp);
        }

        ComponentBase[] comps = new ComponentBase[compVect.size()];
        
        for (int i = 0; i < comps.length; i++)
            comps[i] = (ComponentBase)compVect.get(i);

        return comps;
    }
}
