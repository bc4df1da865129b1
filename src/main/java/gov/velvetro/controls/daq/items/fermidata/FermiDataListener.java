package gov.velvetro.controls.daq.items.fermidata;

import java.util.EventListener;

/**
 * A listener interface for data associated with an Fermi data collection item.
 * The item will send data to a listener as soon as updates are received in its
 * callback. The listener is interested only in the status and data.
 */
public interface FermiDataListener extends EventListener {

    /**
     * Called once per data object. item is the event source given to FermiDataListenerSupport, not
     * the data itself.
     */
    void receiveFermiData(final Object item, final FermiData fermiData);

}
