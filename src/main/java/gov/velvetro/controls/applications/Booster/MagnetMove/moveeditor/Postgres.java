package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

/**
 * Compile-time switches that select Postgres and not Sybase, for reads through DO_POSTGRES and for
 * writes through DO_POSTGRES_MOD.
 */
final class Postgres {
    public static final boolean DO_SYBASE      = false;
    public static final boolean DO_POSTGRES    = true;
   
    public static final boolean DO_SYBASE_MOD   = DO_SYBASE;
    public static final boolean DO_POSTGRES_MOD = DO_POSTGRES;

}
