/*
 * Compile-time flags choosing the Postgres path over Sybase; the _MOD pair follows DO_SYBASE.
 */
package gov.velvetro.controls.daq.errors;

final class
Postgres
{
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = !DO_SYBASE;
  
  public static final boolean DO_SYBASE_MOD = DO_SYBASE;
  public static final boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;
}
