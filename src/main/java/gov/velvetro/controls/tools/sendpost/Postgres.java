/*
 * Fixed switches that choose Postgres over Sybase; as compile-time constants, they are copied into
 * the classes that read them, which keep the old values until recompiled.
 */
package gov.velvetro.controls.tools.sendpost;

final class Postgres   
{
  public static final boolean DO_SYBASE		= false;
  public static final boolean DO_POSTGRES	= true;
  public static final boolean DO_SYBASE_MOD	= false;
  public static final boolean DO_POSTGRES_MOD	= true;
}
