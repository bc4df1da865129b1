/*
 * Compile-time flags that choose between two database back ends, each Postgres flag being the
 * negation of its Sybase counterpart.
 */
package gov.velvetro.controls.base.util;

final class Postgres
{
	public static final boolean DO_SYBASE      = false;
	public static final boolean DO_POSTGRES    = (! DO_SYBASE);
	public static final boolean DO_SYBASE_MOD  = false;
	public static final boolean DO_POSTGRES_MOD= (! DO_SYBASE_MOD);
	
}
