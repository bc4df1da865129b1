package gov.velvetro.controls.applications.BoosterDT;

/**
 *  <b>Postgres</b> contains Postgres or Sybase flag.
 */


final class Postgres
{
    // Booster Postgres
    //
    public static final boolean  DO_SYBASE        = false;
    /**
     * Postgres is selected over Sybase for the main Booster data.
     */
    public static final boolean  DO_POSTGRES      = true;

    // Booster Postgres MOD
    //
    public static final boolean  DO_SYBASE_MOD    = false;
    /**
     * The MOD pair is set on its own, apart from the pair above.
     */
    public static final boolean  DO_POSTGRES_MOD  = true;

}
