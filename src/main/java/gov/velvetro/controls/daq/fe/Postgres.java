package gov.velvetro.controls.daq.fe;

/** Fixed flags selecting the database flavour used by the front end. */
final class Postgres {
    /**
     * Compile-time constants are inlined into the code that uses them, so changing one means
     * recompiling every user.
     */
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
