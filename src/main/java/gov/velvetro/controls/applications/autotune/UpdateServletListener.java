/*
 * Marker subtype of ServletListener used to subscribe to servlet updates.
 */
package gov.velvetro.controls.applications.autotune;

public interface UpdateServletListener extends ServletListener
{
}
