package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.context.SavedDataContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Map;

import org.jdom.Element;

/**
 * Receives the saved data of one device over many collections and puts each value into the
 * device element of its collection: the map gives the element of each {file index, collection
 * index} (int[] keys, compared by content). A value fills the element's cache fields
 * (DeviceElementForCashe: type, value or values, first element number, time stamp, units),
 * which SDAScalarsCommons writes out; an error status becomes a red row that it writes as an
 * error element.
 */
public class XMLMapDisposition implements ReadingCallback, ReadingArrayCallback, SettingCallback, SettingArrayCallback {

    private final Map fici;
    private int busy = 0;

    public XMLMapDisposition(Map fici) {
        this.fici = fici;
    }

    /**
     * The device element a value of this device and collection goes to, or null.
     */
    protected Element find(WhatDaq wd, CollectionContext context) {
        int[] key = getFiCi(context);
        return key == null ? null : (Element) fici.get(key);
    }

    static int[] getFiCi(CollectionContext context) {
        if (context instanceof SDAContext)
            return new int[] { ((SDAContext) context).getFileIndex(), ((SDAContext) context).getCollectionIndex() };
        return null;
    }

    /**
     * True while a value is being put into its element; waitForJobs waits on this object until
     * it is false.
     */
    public synchronized boolean doingSomething() {
        return busy > 0;
    }

    public void reading(WhatDaq wd, int dataLink, int error, Date time, CollectionContext context, double value) {
        fill(find(wd, context), DeviceElementForCashe.READING, wd, error, time, new double[] { value });
    }

    public void readings(WhatDaq wd, int dataLink, int error, Date time, CollectionContext context, double[] value) {
        fill(find(wd, context), DeviceElementForCashe.READINGS, wd, error, time, value);
    }

    public void setting(WhatDaq wd, int dataLink, int error, Date time, CollectionContext context, double value) {
        fill(find(wd, context), DeviceElementForCashe.SETTING, wd, error, time, new double[] { value });
    }

    public void settings(WhatDaq wd, int arrayLink, int error, Date time, CollectionContext context, double[] value) {
        fill(find(wd, context), DeviceElementForCashe.SETTINGS, wd, error, time, value);
    }

    protected synchronized void fill(Element dev, short type, WhatDaq wd, int error, Date time, double[] values) {
        busy++;
        try {
            if (dev == null)
                return;
            if (error != 0 || values == null) {
                Element row = new Element("r_0000");
                Colval colval = new Colval();
                colval.setText(AcnetError.getText(error));
                colval.color = "#FF0000";
                row.addContent(colval);
                dev.addContent(row);
                return;
            }
            if (!(dev instanceof DeviceElementForCashe))
                return;
            DeviceElementForCashe dev4c = (DeviceElementForCashe) dev;
            dev4c.type = type;
            dev4c.ts = (time == null) ? 0 : time.getTime();
            dev4c.units = wd.getUnitsString("");
            if (type == DeviceElementForCashe.READING || type == DeviceElementForCashe.SETTING) {
                dev4c.value = values[0];
            } else {
                dev4c.values = values;
                dev4c.el = 0;
            }
        } finally {
            busy--;
            notifyAll();
        }
    }
}
