package gov.velvetro.controls.daq.oac;

/**
 * Marker type with no methods; the client data observer interfaces extend it.
 */
public interface ClientDataObserver {
    /*
     *   implement these interfaces to observe the data from the using applications
     *   perspective
     */
}
