/*
 * Marker type for listeners of MessageServletEvent updates, as MessagesDialog uses.
 */
package gov.velvetro.controls.applications.autotune;

public interface ReadingDataServletListener extends ServletListener {
}
