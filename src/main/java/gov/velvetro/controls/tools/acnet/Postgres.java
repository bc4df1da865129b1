/*
 * Holds four constant flags that turn the Postgres options on and the Sybase ones off.
 */
package gov.velvetro.controls.tools.acnet;

final class Postgres {
    public final static boolean DO_SYBASE = false;
    public final static boolean DO_POSTGRES = true;

    public final static boolean DO_SYBASE_MOD = false;
    public final static boolean DO_POSTGRES_MOD = true;
}
