/*
 * Marker interface that adds no members to ServletListener.
 */
package gov.velvetro.controls.applications.autotune;

public interface AutoModeServletListener extends ServletListener {

}
