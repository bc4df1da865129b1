package gov.velvetro.controls.webapps.dbquery;

/**
 *  Keytab pool, just to make it a singleton.
 *  Private constructor prevents instantiation.
 * 
 */
public class AppixKeytabPool {

    private static DbKeytab dbKeytab = null;

    /**
     * Get single <code>DbKeytab</code> instance, initializing it if necessary.
     * @param jndiKeytabResRef JNDI resource reference to a keytab file 
     * @return <code>DbKeytab</code> instance or <code>null</code> in case of error
     */
    public static DbKeytab getKeytab(String jndiKeytabResRef) {
        // Instantiate singleton once
        if (dbKeytab == null) {
            try { dbKeytab = new DbKeytab(jndiKeytabResRef); }
            catch (Exception e) {
                System.out.println("Can not load DB keytab: " + e.getMessage());
            }
        }
        return dbKeytab;
    }
    
    private AppixKeytabPool() {}

}
