/*
 * Declares four boolean constants: the two POSTGRES flags are true and the two SYBASE flags are
 * false.
 */
package gov.velvetro.controls.daq.oac.clients.vacave;

final class Postgres
{
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
