package gov.velvetro.controls.applications.DALE.DataBase;

/**
 *
 * This file is used to control whether the app should write directly
 * to a Postgres DB, or a Sybase DB.
 *
 */
final class Postgres {
    /**
     * Compile-time constants are inlined by the classes that read them, so changing a value needs
     * those classes recompiled.
     */
    public static final boolean DO_SYBASE = false;    
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;    
    public static final boolean DO_POSTGRES_MOD = true;
}
