/*
 * Subinterface of ServletListener that adds no methods; it only provides a distinct listener type.
 */
package gov.velvetro.controls.applications.autotune;

public interface ControlFileServletListener extends ServletListener {
}
