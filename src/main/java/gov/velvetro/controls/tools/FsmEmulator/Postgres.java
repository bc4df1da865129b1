/*
 * Holds fixed flags that select Postgres and not Sybase, for both the plain and MOD settings.
 */
package gov.velvetro.controls.tools.FsmEmulator;

final class Postgres
{
  public static final boolean DO_SYBASE         = false;
  public static final boolean DO_POSTGRES       = true;
  public static final boolean DO_SYBASE_MOD     = false;
  public static final boolean DO_POSTGRES_MOD   = true;
}
