package gov.velvetro.controls.webapps.EnclosureStatus;

/**
 * The Postgres class contains constants to control how the SQL statements are
 * prepared for either Sybase or Postgres.
 */
final class Postgres {
    /**
     * Boolean that denotes how to process parameters for Sybase database calls.
     */
    public static final boolean DO_SYBASE       = ! true;
    /**
     * Boolean that denotes how to process parameters for Postgres database calls.
     */
    public static final boolean DO_POSTGRES     = true;
    /**
     * Boolean that denotes how to process parameters for Sybase database calls;
     * param or cast(param as timestamp).
     */
    public static final boolean DO_SYBASE_MOD   = ! true;
    /**
     * Boolean that denotes how to process parameters for Postgres database
     * calls; param or cast(param as timestamp).
     */
    public static final boolean DO_POSTGRES_MOD = true;
}
