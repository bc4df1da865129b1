/*
 * Holds compile-time boolean switches that choose Postgres over Sybase, in both a plain and a MOD
 * form.
 */
package gov.velvetro.controls.webapps.MIData;

final class Postgres {
    public static final boolean DO_SYBASE 		= false;
    public static final boolean DO_POSTGRES 	= true;

    public static final boolean DO_SYBASE_MOD 	= false;
    public static final boolean DO_POSTGRES_MOD = true;
}
