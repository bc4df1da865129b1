/*
 * Constant flags that choose table names and statement endings; as set, DO_SYBASE_MOD is false and
 * DO_POSTGRES_MOD is true.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

final class Postgres {
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = DO_SYBASE ? DO_POSTGRES : !DO_POSTGRES;
    public static final boolean DO_POSTGRES_MOD = DO_POSTGRES ? DO_POSTGRES : !DO_POSTGRES;
}
