package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Receives the saved data of the devices of one collection and puts each value into the
 * collection's device element for it, as XMLMapDisposition does. A device element is found by its
 * di, pi, len and off attributes when it has them, otherwise by its name (without a range) and
 * reading or setting property. Once every device of the collection has a value the collection is
 * marked complete="true".
 */
public class XMLScalarsDataDisposition extends XMLMapDisposition {

    private final Element col;

    public XMLScalarsDataDisposition(Element col) {
        super(null);
        this.col = col;
    }

    protected Element find(WhatDaq wd, CollectionContext context) {
        for (Iterator iter = col.getChildren("device").iterator(); iter.hasNext();) {
            Element dev = (Element) iter.next();
            if (dev.getAttributeValue("di") != null && dev.getAttributeValue("pi") != null) {
                if (Integer.toString(wd.getDeviceIndex()).equals(dev.getAttributeValue("di").trim())
                        && Integer.toString(wd.getPropertyIndex()).equals(dev.getAttributeValue("pi").trim())
                        && (dev.getAttributeValue("len") == null || Integer.toString(wd.getLength()).equals(dev.getAttributeValue("len").trim()))
                        && (dev.getAttributeValue("off") == null || Integer.toString(wd.getOffset()).equals(dev.getAttributeValue("off").trim())))
                    return dev;
            } else if (dev.getAttributeValue("name") != null) {
                String name = dev.getAttributeValue("name").trim();
                if (name.indexOf('[') > 0)
                    name = name.substring(0, name.indexOf('['));
                if (name.equalsIgnoreCase(wd.getDeviceName()))
                    return dev;
            }
        }
        return null;
    }

    protected synchronized void fill(Element dev, short type, WhatDaq wd, int error, Date time, double[] values) {
        super.fill(dev, type, wd, error, time, values);
        for (Iterator iter = col.getChildren("device").iterator(); iter.hasNext();) {
            Element d = (Element) iter.next();
            if (d instanceof DeviceElementForCashe && ((DeviceElementForCashe) d).type == -1 && d.getChildren().isEmpty())
                return;
        }
        col.setAttribute("complete", "true");
    }
}
