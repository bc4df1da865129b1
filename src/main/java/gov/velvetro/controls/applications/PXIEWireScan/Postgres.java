package gov.velvetro.controls.applications.PXIEWireScan;

/**
 * This class allows change between Sybase and Postgres SQL quickly.
 *
 */
final class Postgres
{
    /**
     * Only one of these flags is true, which selects the SQL dialect.
     */
    public final static boolean DO_SYBASE = false;
    public final static boolean DO_POSTGRES = true;
}
