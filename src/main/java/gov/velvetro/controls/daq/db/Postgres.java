/*
 * Groups four compile-time boolean constants, with the POSTGRES flags true and the SYBASE flags
 * false.
 */
package gov.velvetro.controls.daq.db;

final class Postgres
{
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
