/*
 * Fixed compile-time flags that choose the Postgres variants over the Sybase ones.
 */
package gov.velvetro.controls.webapps.appix2;

final class Postgres {

	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
