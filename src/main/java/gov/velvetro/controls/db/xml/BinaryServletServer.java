/*
 * Reads a servlet response as one Java-serialized object and returns it as an Object array. Arrays
 * and exceptions are returned unchanged, and anything else is wrapped in a one-element array.
 */
package gov.velvetro.controls.db.xml;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.net.URLConnection;
import java.util.Properties;

public class BinaryServletServer extends ServletServer {
    
    /**
     * Constructs a new BinaryServletServer object.
     */
    public BinaryServletServer(final String url,
                               final Properties properties) {
        super(url, "binary",properties);
    }
    
    @Override
    protected Object readResponse(final URLConnection conn)
        throws IOException
    {
        final ObjectInput ic = new ObjectInputStream(conn.getInputStream());
        Object retObj = safeReadObject(ic);
        // An Exception is handed back as is for the caller to handle; a single String, for
        // example, comes back as new Object[]{string}.
        if(retObj instanceof Object[] || retObj instanceof Exception)
            return retObj;
        return new Object[]{retObj};
    }

    private Object safeReadObject(final ObjectInput ic)
        throws IOException
    {
        try {
            return ic.readObject();
        }
        catch(final ClassNotFoundException e) {
            throw new RuntimeException("Serialization error", e);
        }
        finally {
            // The stream is closed whether the read succeeds or fails; a failure to close is
            // dropped so it cannot replace the read's result or exception.
            try { ic.close(); } catch(final IOException e) {/*ignored*/}
        }
    }
}
