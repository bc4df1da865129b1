/*
 * Fixed compile-time flags: the Postgres database path is on and the Sybase path is off.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

final class Postgres {

    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
}
