/*
 * Compile-time flag pairs; each DO_POSTGRES value is the negation of its DO_SYBASE partner.
 */
package gov.velvetro.controls.daq.oac;

final class Postgres {

    public static final boolean DO_SYBASE = false;

    public static final boolean DO_POSTGRES = !DO_SYBASE;

    public static final boolean DO_SYBASE_MOD = false;

    public static final boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;

}
