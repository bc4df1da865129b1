package gov.velvetro.controls.daq.items.fermidata;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * A class which supports maintenance and `firing' of a listener list for Fermi
 * data objects.
 */

public class FermiDataListenerSupport implements Serializable {

    private static final long serialVersionUID = 1L;
    // Note that the listener list contains pairs of objects. The
    // first will be a various class object, and the second will be
    // an object which implements the result interface (or one of
    // its sub-interfaces).
    private final EventListenerList listenerList;
    /**
     * Source handed to every listener. It is fixed at construction and may be any object,
     * including null.
     */
    private final Object item;

    /**
     * Construct a listener support class to be associated with the specified
     * item. Event objects fired by this instance will refer to the item as
     * their source.
     */

    public FermiDataListenerSupport(final Object item) {
        this.item = item;
        listenerList = new EventListenerList();
    }

    /**
     * Add a new listener to the associated listener list. Although the same
     * listener can be added multiple times, each corresponding removal
     * operation will remove only one instance.
     * 
     * @param listener
     *            the listener object
     */

    public void addFermiDataListener(final FermiDataListener listener) {
        // Duplicates are allowed, and each add means one more delivery per event.
        listenerList.add(FermiDataListener.class, listener);
    }

    /**
     * Remove this listener from the associated list. Only one instance will be
     * removed.
     * 
     * @param listener
     *            the listener object
     */

    public void removeFermiDataListener(final FermiDataListener listener) {
        listenerList.remove(FermiDataListener.class, listener);
    }

    public void fireReceiveFermiData(final FermiData fermiData) {
        // A null data object is dropped here, so listeners never receive null.
        if (fermiData == null) {
            return;
        }

        // add and remove replace this array rather than change it, so listeners added or removed
        // during dispatch do not disturb this loop.
        final Object[] listeners = listenerList.getListenerList();
        // Dispatch events to listeners object-by-object (i.e.,
        // two entries in listenerList at a time), from most
        // recently added to least recently added.

        for (int ix = listeners.length - 2; ix >= 0; ix -= 2) {
            // Entries come as class/listener pairs, and the class check guards the cast below.
            if (listeners[ix] == FermiDataListener.class) {
                try {
                    ((FermiDataListener) listeners[ix + 1]).receiveFermiData(item, fermiData);

                } catch (final RuntimeException ex) {
                    // If an exception is thrown in one of the listeners' handlers, catch and report it (here), but
                    // continue with the other listeners.
                    System.out.println("Runtime exception caught while dispatching FermiData");
                    // Only RuntimeException is caught; an Error still stops delivery to the
                    // remaining listeners.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Fires each element in list order. Null elements are skipped, and a null list throws
     * NullPointerException.
     */
    public void fireReceiveFermiData(final List<FermiData> fermiDataList) {
        for (final FermiData fermiData : fermiDataList) {
            fireReceiveFermiData(fermiData);
        }
    }

    /**
     * A null array fails in Arrays.asList, while null entries are skipped further down.
     */
    public void fireReceiveFermiData(final FermiData[] fermiDataArray) {
        fireReceiveFermiData(Arrays.asList(fermiDataArray));
    }
}
