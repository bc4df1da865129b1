/*
 * Maps device names to trim records in a HashMap; adding a name again replaces its earlier record.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.util.HashMap;
import java.util.Map;

public class ModelTrimMap {
    private final Map<DeviceName, ModelTrimData> map;

    public ModelTrimMap() {
        map = new HashMap<DeviceName, ModelTrimData>();
    }

    public void addTrim(DeviceName name, ModelTrimData trim) {
        map.put(name, trim);
    }

    public boolean containsTrim(DeviceName name) {
        return map.containsKey(name);
    }

    public ModelTrimData getTrim(DeviceName name) {
        return map.get(name);
    }

    /**
     * Copies the entry for each given name from another map. A name missing there is stored with a
     * null record, which containsTrim then reports as present.
     */
    public void addTrim(DeviceName[] names, ModelTrimMap trimMap) {
        for (DeviceName name : names) {
            addTrim(name, trimMap.getTrim(name));
        }
    }
}
