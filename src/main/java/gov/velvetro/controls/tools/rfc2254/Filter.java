package gov.velvetro.controls.tools.rfc2254;

/**
 * Filter interface
 *
 */
public interface Filter {
}
