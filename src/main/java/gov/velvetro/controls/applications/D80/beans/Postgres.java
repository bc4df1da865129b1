package gov.velvetro.controls.applications.D80.beans;

/**
 * Postgres, a class to decide whether or not to use postgres sql or sybase sql, and what modifications to make,
 * if any.  The final booleans control whether or not modifications are made.
 */
final class Postgres
{
    ///////////////////////////////////////////
    //////  DO NOT EDIT THIS CODE  ///////////
    ///////////////////////////////////////////
    /** Whether to use SYBASE DB or not **/
    public static final boolean DO_SYBASE = false;
    /** Whether to Use POSTGRES DB or not **/
    public static final boolean DO_POSTGRES = true;
    /** Whether to modify SYBASE SQL or not **/
    public static final boolean DO_SYBASE_MOD = false;
    /** Whether to modify POSTGRES SQL or not **/
    public static final boolean DO_POSTGRES_MOD = true;
    ///////////////////////////////////////////
    //////  DO NOT EDIT THIS CODE  ///////////
    ///////////////////////////////////////////

}
