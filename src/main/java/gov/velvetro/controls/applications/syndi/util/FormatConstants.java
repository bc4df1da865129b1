/*
 * Shared string constants for marking formatted values: a pair of wrapping markers, a placeholder
 * symbol, and spellings for not-a-number and infinity.
 */
package gov.velvetro.controls.applications.syndi.util;

/******************************************************************************
 * Formatting constants.
 *
 ******************************************************************************
 */
public interface FormatConstants {
    final static String BAD_PREFIX = "\u00AB";
    final static String BAD_SUFFIX = "\u00BB";
    final static String PLACEHOLDER = "\u00A4";
    final static String NAN = "NaN";
    final static String INFINITY = "\u221e";

}
