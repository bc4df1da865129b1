/*
 * Compile-time switches; DeviceProvider reads DO_POSTGRES to pick its Postgres query text and
 * quoting.
 */
package gov.velvetro.controls.service.naming.server;

final class Postgres
{
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
