/*
 * Holds four compile-time boolean flags: both Sybase flags are false and both Postgres flags are
 * true.
 */
package gov.velvetro.controls.daq.oac.clients.pipopc;

final class Postgres {
    
    public final static boolean DO_SYBASE = false;
    public final static boolean DO_POSTGRES = true;
    
    public final static boolean DO_SYBASE_MOD = false;
    public final static boolean DO_POSTGRES_MOD = true;

}
