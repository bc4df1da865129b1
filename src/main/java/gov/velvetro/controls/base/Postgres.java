/*
 * Compile-time switches that choose the database backend: the Postgres paths are on and the Sybase
 * paths are off.
 */
package gov.velvetro.controls.base;

/**
 * Database backend selection switches.
 */
final class Postgres {
        public static final boolean DO_SYBASE = false;
        public static final boolean DO_POSTGRES = true;
        public static final boolean DO_SYBASE_MOD = false;
        public static final boolean DO_POSTGRES_MOD = true;
        }
