package gov.velvetro.controls.applications.syndi.runtime;

/**
 * Represents a list of resources which have {@link
 * gov.velvetro.controls.tools.timed.identity.LockType LockType LOCK} conflicts
 * (i.e. such that only one subscription to those resources at a time can be
 * established). A resource blocks a display by staying in quarantine so that
 * any data streams from other displays won't be able to capture it.
 *
 * <p>This object is used by some data monitor factories that must coordinate to
 * support displays in the same JVM sharing resources with {@link
 * gov.velvetro.controls.tools.timed.identity.LockType LockType.LOCK}.
 *
 */
public interface Quarantine {
    
    /**
     * Determines whether a resource is in quarantine.
     * @param tag resource identifier
     * @return {@code true} if {@code tag} value is already marked as being in
     * quarantine, {@code false} otherwise
     */
    boolean isQuarantined(String tag);
    
    /**
     * Marks a resource as being in quarantine.
     * @param tag resource identifier
     */
    void quarantine(String tag);
}
