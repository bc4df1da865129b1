/*
 * Holds four compile-time boolean constants: the Postgres pair is set true and the Sybase pair
 * false, for both the plain and the _MOD flags.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

/**
 *	Flags for choosing between Sybase and Postgres.
 */
final class Postgres
{

  public static final boolean DO_SYBASE           = false;
  public static final boolean DO_POSTGRES         = true;
  
  public static final boolean DO_SYBASE_MOD       = false;
  public static final boolean DO_POSTGRES_MOD     = true;
  
}
