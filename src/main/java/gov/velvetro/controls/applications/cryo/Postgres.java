/*
 * Constant switches selecting the database; the Postgres flags are true because each Sybase flag
 * is false.
 */
package gov.velvetro.controls.applications.cryo;

final class Postgres {
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = !DO_SYBASE;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;
}
