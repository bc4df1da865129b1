package gov.velvetro.controls.applications.display400mevlinebpm.dbaccess;

/**
 * Constants indicating which databases are to be used
 */

final class Postgres {
	 /** Sybase is to be used */
    public static final boolean DO_SYBASE = false;
    /*Postgres is to be used*/
    public static final boolean DO_POSTGRES = true;
    /*Modified Sybase is to be used*/
    public static final boolean DO_SYBASE_MOD = false;
    /*Modified Postgres is to be used*/
    public static final boolean DO_POSTGRES_MOD = true;
}
