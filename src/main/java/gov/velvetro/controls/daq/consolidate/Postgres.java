package gov.velvetro.controls.daq.consolidate;

/**
 * These are compile-time constants, so every class reading them must be recompiled after a change.
 */
final class Postgres {

    // Do exactly ONE of the following - True or False
    public static final boolean DO_SYBASE =        false;
    public static final boolean DO_POSTGRES =       true;
    
    // Do exactly ONE of the following - True or False
    public static final boolean DO_SYBASE_MOD =     false;
    public static final boolean DO_POSTGRES_MOD =   true;

}
