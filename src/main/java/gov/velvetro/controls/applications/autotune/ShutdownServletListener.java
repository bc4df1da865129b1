/*
 * Marker subtype of ServletListener that adds no members of its own.
 */
package gov.velvetro.controls.applications.autotune;

public interface ShutdownServletListener extends ServletListener
{
}
