/*
 * Holds four compile-time boolean constants: DO_SYBASE is false, DO_POSTGRES is true, and each
 * _MOD flag equals its base flag because (false || true) is true.
 */
package gov.velvetro.controls.webapps.autotunedb;

final class Postgres
  {
        public static final boolean DO_SYBASE = !true;
        public static final boolean DO_POSTGRES = true;

        public static final boolean DO_SYBASE_MOD = (DO_SYBASE && (false || true));
        public static final boolean DO_POSTGRES_MOD = (DO_POSTGRES && (false || true));
  }
