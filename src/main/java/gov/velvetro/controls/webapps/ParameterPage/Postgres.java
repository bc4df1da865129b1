/*
 * Four compile-time boolean flags: both Postgres ones are true, both Sybase ones false.
 */
package gov.velvetro.controls.webapps.ParameterPage;

final class Postgres {

    public final static boolean DO_SYBASE = false;
    public final static boolean DO_POSTGRES = true;
    public final static boolean DO_SYBASE_MOD = false;
    public final static boolean DO_POSTGRES_MOD = true;

}
