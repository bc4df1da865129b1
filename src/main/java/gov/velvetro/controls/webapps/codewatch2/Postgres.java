package gov.velvetro.controls.webapps.codewatch2;

/**
 * Holds four compile-time boolean flags, of which DO_POSTGRES and DO_POSTGRES_MOD are true.
 */
final class Postgres {
  
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = true;
  public static final boolean DO_SYBASE_MOD = false;
  public static final boolean DO_POSTGRES_MOD = true;
}
