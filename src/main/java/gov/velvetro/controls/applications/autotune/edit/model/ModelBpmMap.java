/*
 * Keeps a position record and an intensity record for each device name in two HashMaps. addBpm is
 * the only mutator and fills both maps together, so the two maps always share one key set.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.util.HashMap;
import java.util.Map;

public class ModelBpmMap {
    private final Map<DeviceName, ModelPositionData> positionMap;
    private final Map<DeviceName, ModelIntensityData> intensityMap;

    public ModelBpmMap() {
        positionMap = new HashMap<DeviceName, ModelPositionData>();
        intensityMap = new HashMap<DeviceName, ModelIntensityData>();
    }

    public void addBpm(
            DeviceName name,
            ModelPositionData positionData,
            ModelIntensityData intensityData
    ) {
        positionMap.put(name, positionData);
        intensityMap.put(name, intensityData);
    }

    /**
     * Checks the position map only, so a device added with a null position record still counts as
     * present.
     */
    public boolean containsBpm(DeviceName name) {
        return positionMap.containsKey(name);
    }

    /**
     * Unlike containsBpm, this tests the stored value, so a device added with a null intensity
     * record reports false.
     */
    public boolean containsIntensity(DeviceName name) {
        return intensityMap.get(name) != null;
    }

    public ModelPositionData getPosition(DeviceName name) {
        return positionMap.get(name);
    }

    public ModelIntensityData getIntensity(DeviceName name) {
        return intensityMap.get(name);
    }

    /**
     * Copies both records for each name from another map. Names missing there are stored with null
     * records, which containsBpm then reports as present.
     */
    public void addBpm(DeviceName[] names, ModelBpmMap bpmMap) {
        for (int i = 0; i < names.length; ++i) {
            addBpm(
                    names[i],
                    bpmMap.getPosition(names[i]),
                    bpmMap.getIntensity(names[i])
            );
        }
    }
}
