/*
 * Reads XML servlet responses with the connection's URL as the input's system id.
 */
package gov.velvetro.controls.db.xml;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Properties;

import org.xml.sax.InputSource;

public class LongXMLServletServer extends XMLServletServer {
      
    public LongXMLServletServer(final String url, final Properties properties) {
        super(url, null, properties);
    }
    
    @Override
    protected InputSource getInputSource(final URLConnection conn)
        throws IOException
    {
        final InputSource source = super.getInputSource(conn);
        // The system id gives the parser a base against which relative references in the response,
        // such as a DTD path, resolve.
        source.setSystemId(conn.getURL().toString());
        return source;
    }
}
