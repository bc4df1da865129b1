package gov.velvetro.controls.applications.LookupVac;

final class Postgres
{
    /**
     * This class has the variables in one place
     * that are either true or false depending on whether 
     * you are using sybase or postgres.
     */

    /**
     * Sybase setting for compiler
     */
    public static final boolean DO_SYBASE      = false;

    /**
     * Postgres setting for compiler
     *
     * when this is false and DO_SYBASE is true, 
     * it should compile for Sybase version
     */
    public static final boolean DO_POSTGRES    = true;

    /**
     * Being static final, these flags are inlined where read, so changing them requires
     * recompiling every class that uses them.
     */
    public static final boolean DO_SYBASE_MOD      = false;

    /**
     * Should always be opposite of DO_SYBASE_MOD
     */
    public static final boolean DO_POSTGRES_MOD    = true;
}
