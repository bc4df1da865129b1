package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Map;

import org.jdom.Element;

/**
 * Receives the saved data of several devices over many collections. The map gives, for each
 * device key ("di,pi,len,off", SDAScalarsCommons.devkey), the device's map of {file index,
 * collection index} to device element; values are put into the elements as by XMLMapDisposition.
 */
public class XMLMap2Disposition extends XMLMapDisposition {

    private final Map ficiMaps;

    public XMLMap2Disposition(Map ficiMaps) {
        super(null);
        this.ficiMaps = ficiMaps;
    }

    protected Element find(WhatDaq wd, CollectionContext context) {
        int[] key = getFiCi(context);
        if (key == null)
            return null;
        Map fici = (Map) ficiMaps.get(wd.getDeviceIndex() + "," + wd.getPropertyIndex() + "," + wd.getLength() + "," + wd.getOffset());
        // With a single device there is no doubt which it is, whatever its key.
        if (fici == null && ficiMaps.size() == 1)
            fici = (Map) ficiMaps.values().iterator().next();
        return fici == null ? null : (Element) fici.get(key);
    }
}
