package gov.velvetro.controls.webapps.D44;

/** Just a device to have both
  * Sybase and PostgreSQL compile.
  */
final class Postgres
{
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = true;

  public static final boolean DO_SYBASE_MOD = false;
  public static final boolean DO_POSTGRES_MOD = true;
}
