package gov.velvetro.controls.daq.scaling;

/**
 * Switches to flip when there are two variations, one for sybase and one for postgres
 */
final class Postgres {

    /**
     * Compile-time constants; flipping DO_SYBASE flips DO_POSTGRES, so exactly one is true.
     */
    static public final boolean DO_SYBASE = false;
    static public final boolean DO_POSTGRES = !DO_SYBASE;

    static public final boolean DO_SYBASE_MOD = false;
    static public final boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;
}
