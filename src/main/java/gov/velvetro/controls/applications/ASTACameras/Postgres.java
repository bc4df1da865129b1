package gov.velvetro.controls.applications.ASTACameras;

/** Pick Sybase or Postgres, and Modified version of Sybase or Postgres */
 final class Postgres {
    /**
     * These are compile-time constants, so classes that read them inline the values and must be
     * recompiled when a flag changes.
     */
    public static final boolean DO_SYBASE = false; 
    public static final boolean DO_POSTGRES = true; 
    
    /** Do a modified version of Sybase or Postgres */
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
