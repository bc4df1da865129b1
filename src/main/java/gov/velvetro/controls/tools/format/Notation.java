/*
 * Chooses between an exponent only when needed and an exponent always.
 */
package gov.velvetro.controls.tools.format;

public enum Notation { REGULAR, SCIENTIFIC }
