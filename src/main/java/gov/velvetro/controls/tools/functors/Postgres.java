package gov.velvetro.controls.tools.functors;

final class Postgres {

    /**
     * These are compile-time constants and are inlined into classes that read them. Changing one
     * means recompiling those classes.
     */
    public final static boolean DO_SYBASE = false;
    public final static boolean DO_POSTGRES = !DO_SYBASE;
    
    public final static boolean DO_SYBASE_MOD = false;
    public final static boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;
}
