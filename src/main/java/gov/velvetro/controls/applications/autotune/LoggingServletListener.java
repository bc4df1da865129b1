/*
 * Subtype of ServletListener that declares no methods of its own.
 */
package gov.velvetro.controls.applications.autotune;

public interface LoggingServletListener extends ServletListener {
}
