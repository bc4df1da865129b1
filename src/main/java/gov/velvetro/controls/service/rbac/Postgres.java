package gov.velvetro.controls.service.rbac;

// these determines whether to use Sybase or Postgres codes.
final class Postgres {

  /** Database data type. */
  public static final boolean DO_SYBASE = false;
  /** Database data type. */
  public static final boolean DO_POSTGRES = true;

  /**
   * Modification based on database change from Sybase to Postgres.
   */
  public static final boolean DO_SYBASE_MOD = false;
  /**
   * Modification based on database change from Sybase to Postgres.
   */
  public static final boolean DO_POSTGRES_MOD = true;

}
