/*
 * Holds four compile-time boolean flags, with both Postgres flags true and both Sybase flags
 * false.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

final class Postgres {
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;

}
