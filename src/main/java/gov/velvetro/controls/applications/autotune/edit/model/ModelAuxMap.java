/*
 * Maps device names to aux records in a HashMap; adding a name again replaces its earlier record.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.util.HashMap;
import java.util.Map;

public class ModelAuxMap {
    private final Map<DeviceName, ModelAuxData> map;

    public ModelAuxMap() {
        map = new HashMap<DeviceName, ModelAuxData>();
    }

    public void addAux(DeviceName name, ModelAuxData aux) {
        map.put(name, aux);
    }

    public boolean containsAux(DeviceName name) {
        return map.containsKey(name);
    }

    public ModelAuxData getAux(DeviceName name) {
        return map.get(name);
    }

    /**
     * Copies the entry for each given name from another map. A name absent there is stored with a
     * null record, and containsAux then reports true for it.
     */
    public void addAux(DeviceName[] names, ModelAuxMap auxMap) {
        for (DeviceName name : names) {
            addAux(name, auxMap.getAux(name));
        }
    }
}
