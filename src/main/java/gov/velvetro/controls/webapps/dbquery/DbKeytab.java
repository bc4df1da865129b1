/*
 * Reads database credentials from a file whose path is found through JNDI under java:/comp/env/.
 * The first line is the user name and the second is the password.
 */
package gov.velvetro.controls.webapps.dbquery;

import java.io.FileReader;
import java.io.LineNumberReader;

import javax.naming.InitialContext;

/**
 * 
 * Get database key values.
 */
public class DbKeytab {
    
    private String userName = null;
    private String password = null;
    
    public DbKeytab(String jndiKeytabResRef) throws Exception {
        InitialContext ic = new InitialContext();
        String fileName = (String) ic.lookup("java:/comp/env/"+jndiKeytabResRef);
        FileReader fr = new FileReader(fileName);
        try {
            LineNumberReader lnr = new LineNumberReader(fr);
            // Either value is null when the file ends before its line.
            userName = lnr.readLine();
            password = lnr.readLine();
        }
        catch (Exception e) {
            userName = null;
            password = null;
            throw e;
        }
        finally { fr.close(); }
    }
    
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    
}
