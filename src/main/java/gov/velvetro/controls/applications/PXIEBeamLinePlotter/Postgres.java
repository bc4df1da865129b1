package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

/**
 * Constant flags picking the database; each Sybase flag is the opposite of its Postgres flag.
 */
final class Postgres
{
    // Flag to switch between Sybase and Postgres database operation.
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
};
