package gov.velvetro.controls.webapps.CompositeDevices;

/*
 * Global flags selecting Sybase or Postgres handling.
 */

final class Postgres {

    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;

}
