package gov.velvetro.controls.webapps.Fsm;

/*****
 * Flags selecting the Sybase or Postgres SQL flavor.
 *****/
final class Postgres
{

    /**
     * Compile-time constants are inlined, so readers must be recompiled after changing them.
     */
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;

}
